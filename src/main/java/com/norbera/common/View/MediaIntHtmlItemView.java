/*
 * Defines the list row for an internal HTML media item on top of the base media row, with the
 * paper icon, no subtitle and no lock badge. CreateView recycles a row only when its tag is this
 * class's ViewHolder; otherwise it builds one with no handler and disclosure on, and tags it with
 * a new holder.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaIntHtmlItemView extends BaseMediaItemView {
    public MediaIntHtmlItemView(Context parentContext, EPListItemHandler handler, boolean bDisclosure) {
        super(parentContext, handler, bDisclosure);
    }

    @Override
    protected String GetDrawableName() {
        return "icon_paper_2x";
    }

    @Override
    protected boolean ShowSubtitle() {
        // MediaExtItemView uses the same paper icon, but this row hides both the subtitle and the
        // lock.
        return false;
    }

    @Override
    protected boolean ShowLock() {return false;}

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        public static MediaIntHtmlItemView CreateView(Context parentContext, View v) {
            MediaIntHtmlItemView mediaIntHtmlItemView;
            if (v != null && v.getTag() != null && v.getTag() instanceof MediaIntHtmlItemView.ViewHolder) { // re-use
                mediaIntHtmlItemView = (MediaIntHtmlItemView)v;
            }
            else { // create new view
                View tmpView = mediaIntHtmlItemView = new MediaIntHtmlItemView(parentContext, null, true);
                MediaIntHtmlItemView.ViewHolder viewHolder = new MediaIntHtmlItemView.ViewHolder(tmpView);
                mediaIntHtmlItemView.setTag(viewHolder);
            }

            return mediaIntHtmlItemView;
        }

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIA_INT_HTML);
        }

        @Override
        public void fill(Context context, String listviewName, MediaData mediaData) {
            // The override adds no step of its own, so this row is filled exactly like the base
            // media row.
            super.fill(context, listviewName, mediaData);
        }
    }
}
