/*
 * Row for ext/html media: the base media row with a subtitle, ShowLock false and the icon_exthtml
 * drawable name.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaExtHtmlItemView extends BaseMediaItemView {

    public MediaExtHtmlItemView(Context context, EPListItemHandler handler, boolean disclosureIndicator) {
        super(context, handler, disclosureIndicator);
    }

    @Override
    protected String GetDrawableName() {
        return "icon_exthtml";
    }

    @Override
    protected boolean ShowSubtitle() { return true;}

    @Override
    protected boolean ShowLock() { return false;}

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        /**
         * A convertView is reused only if tagged with this ViewHolder and is then cast to
         * MediaExtHtmlItemView; any other view is replaced by a new row without a handler, with a
         * disclosure indicator, tagged with its own holder for later reuse.
         */
        public static MediaExtHtmlItemView CreateView(Context context, View convertView) {

            MediaExtHtmlItemView rowView;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                rowView = new MediaExtHtmlItemView(context, null, true);
                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }
            else {
                rowView = (MediaExtHtmlItemView) convertView;
            }
            return rowView;
        }

        public ViewHolder(View view) {
            super(view, EPItemViews.TYPE.MEDIA_EXT_HTML);
        }
    }
}
