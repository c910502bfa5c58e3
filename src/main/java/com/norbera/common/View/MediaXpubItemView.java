/*
 * Defines the list row for an Xpub media item with a subtitle and no lock badge. Before the base
 * fill runs, the holder points the item's icon at a fixed slide image path under the item's URL,
 * so that path is in place when the base row fills. Unlike the PDF and HTML rows, CreateView
 * passes the caller's handler into a newly built row instead of null.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaXpubItemView extends BaseMediaItemView {

    /*
     * Constructor
     */

    public MediaXpubItemView(Context parentContext, EPListItemHandler handler, boolean bDisclosure) {
        super(parentContext, handler, bDisclosure);
    }
    
    /*
     * Implement virtual methods for BaseItemView
     */

    @Override
    protected String GetDrawableName() {
        return "default_slide_loading_w";
    }

    @Override
    protected boolean ShowSubtitle() {
        return true;
    }
    
    @Override
    protected boolean ShowLock() {
        return false;
    }
    
    /*
     * Nested class ViewHolder
     */
    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        public static MediaXpubItemView CreateView(Context parentContext, EPListItemHandler handler, View v) {
            MediaXpubItemView mediaXpubItemView;
            if (v != null && v.getTag() != null && v.getTag() instanceof MediaXpubItemView.ViewHolder) { // re-use
                mediaXpubItemView = (MediaXpubItemView) v;
            } else { // create new view
                View tmpView = mediaXpubItemView = new MediaXpubItemView(parentContext, handler, true);
                MediaXpubItemView.ViewHolder viewHolder = new MediaXpubItemView.ViewHolder(tmpView);
                mediaXpubItemView.setTag(viewHolder);
            }

            return mediaXpubItemView;
        }
        
       /*
        * Constructors
        */

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIA_XPUB);
        }

        /*
         * Implement virtual methods
         */

        @Override
        public void fill(Context context, String listviewName, MediaData mediaData) {
            // A URL ending in /pub/42 gives /pub/42/OEBPS/images/slide1.jpg. SetIcon changes the
            // caller's MediaData object itself, and it is called before super.fill so the base
            // fill gets the item with this path.
            String iconURL = mediaData.GetURL();
            iconURL += "/OEBPS/images/slide1.jpg";
            mediaData.SetIcon(iconURL);
            super.fill(context, listviewName, mediaData);
        }
    }
}
