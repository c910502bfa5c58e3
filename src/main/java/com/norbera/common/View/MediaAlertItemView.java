/*
 * Row for alert media that reuses the base media row with a subtitle and ShowLock false, and whose
 * icon path is derived from the media URL before the base fill runs.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaAlertItemView extends BaseMediaItemView {

    public MediaAlertItemView(Context context, EPListItemHandler handler, boolean disclosureIndicator) {
        super(context, handler, disclosureIndicator);
    }

    @Override
    protected String GetDrawableName() {
        return "default_slide_loading_w";
    }

    @Override
    protected boolean ShowSubtitle() { return true;}

    @Override
    protected boolean ShowLock() { return false;}

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        public static MediaAlertItemView CreateView(Context context, View convertView) {

            MediaAlertItemView rowView;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                rowView = new MediaAlertItemView(context, null, true);
                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }
            else {
                rowView = (MediaAlertItemView) convertView;
            }
            return rowView;
        }

        public ViewHolder(View view) {
            super(view, EPItemViews.TYPE.MEDIA_ALERT);
        }

        /**
         * Rewrites the caller's MediaData icon before delegating, so super.fill receives the
         * derived path; a URL of "a/b" gives the icon "a/b/OEBPS/images/slide1.jpg". A null URL
         * gives the text null followed by the suffix, since Java string concatenation turns null
         * into "null".
         */
        @Override
        public void fill(Context context, String table, MediaData mediaData) {

            // The icon is the first slide image below the media URL path
            String url = mediaData.GetURL();

            url += "/OEBPS/images/slide1.jpg";
            mediaData.SetIcon(url);


            super.fill(context, table, mediaData);
        }

    }
}
