/*
 * Defines the list row for web-page media items, reusing the base media row with a web icon, a
 * subtitle and no lock badge. CreateView either reuses a recycled row tagged with this class's
 * ViewHolder or builds and tags a new one.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaHtmlItemView extends BaseMediaItemView {
    public MediaHtmlItemView(Context parentContext, EPListItemHandler handler, boolean bDisclosure) {
        super(parentContext, handler, bDisclosure);
    }

    @Override
    protected String GetDrawableName() {
        return "ep_www_dis_3x";
    }

    @Override
    protected boolean ShowSubtitle() {return true;}

    @Override
    protected boolean ShowLock() {return false;}

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        public static MediaHtmlItemView CreateView(Context parentContext, View v) {
            MediaHtmlItemView mediaHtmlItemView;
            // The instanceof check on the tag guards the cast that follows. A new row gets no
            // handler and has disclosure on.
            if (v != null && v.getTag() != null && v.getTag() instanceof MediaHtmlItemView.ViewHolder) { // re-use
                mediaHtmlItemView = (MediaHtmlItemView) v;
            } else { // create new view
                View tmpView = mediaHtmlItemView = new MediaHtmlItemView(parentContext, null, true);
                MediaHtmlItemView.ViewHolder viewHolder = new MediaHtmlItemView.ViewHolder(tmpView);
                mediaHtmlItemView.setTag(viewHolder);
            }

            return mediaHtmlItemView;
        }

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIA_HTML);
        }
    }
}
