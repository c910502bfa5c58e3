/*
 * Row for cache/html media: the base media row with a subtitle, ShowLock false and the
 * icon_paper_2x drawable name.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaCacheHtmlItemView extends BaseMediaItemView {

    public MediaCacheHtmlItemView(Context context, EPListItemHandler handler, boolean disclosureIndicator) {
        super(context, handler, disclosureIndicator);
    }

    @Override
    protected String GetDrawableName() {
        return "icon_paper_2x";
    }

    @Override
    protected boolean ShowSubtitle() { return true;}

    @Override
    protected boolean ShowLock() { return false;}

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        /**
         * Reuses a row only when its tag is this ViewHolder, then casts it to
         * MediaCacheHtmlItemView; otherwise it builds a row with no handler and a disclosure
         * indicator, and tags it with a new holder so later calls can reuse it.
         */
        public static MediaCacheHtmlItemView CreateView(Context context, View convertView) {

            MediaCacheHtmlItemView rowView;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                rowView = new MediaCacheHtmlItemView(context, null, true);
                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }
            else {
                rowView = (MediaCacheHtmlItemView) convertView;
            }
            return rowView;
        }

        public ViewHolder(View view) {
            super(view, EPItemViews.TYPE.MEDIA_CACHE_HTML);
        }
    }
}
