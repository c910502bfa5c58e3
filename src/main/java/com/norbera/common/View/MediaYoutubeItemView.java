/*
 * Defines the list row for YouTube links with a subtitle and no lock. Before the base media row
 * fills, the holder pulls the video id out of the item's URL and, when one is found, sets the
 * item's icon to that video's preview image on the ytimg host. CreateView passes the caller's
 * handler into newly built rows.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaYoutubeItemView extends BaseMediaItemView {

    /*
     * Constructor
     */

    public MediaYoutubeItemView(Context parentContext, EPListItemHandler handler, boolean bDisclosure) {
        super(parentContext, handler, bDisclosure);
    }
    
    /*
     * Implement virtual methods for BaseItemView
     */

    @Override
    protected String GetDrawableName() {
        return "icon_youtube";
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

        public static MediaYoutubeItemView CreateView(Context parentContext, EPListItemHandler handler, View v) {
            MediaYoutubeItemView mediaYoutubeItemView;
            if (v != null && v.getTag() != null && v.getTag() instanceof MediaYoutubeItemView.ViewHolder) { // re-use
                mediaYoutubeItemView = (MediaYoutubeItemView) v;
            } else { // create new view
                View tmpView = mediaYoutubeItemView = new MediaYoutubeItemView(parentContext, handler, true);
                MediaYoutubeItemView.ViewHolder viewHolder = new MediaYoutubeItemView.ViewHolder(tmpView);
                mediaYoutubeItemView.setTag(viewHolder);
            }

            return mediaYoutubeItemView;
        }
        
       /*
        * Constructors
        */

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIA_YOUTUBE);
        }

        /*
         * Implement virtual methods
         */

        @Override
        public void fill(Context context, String listviewName, MediaData mediaData) {
        	// The id is the text after the first "v=" up to the next "&". For example,
        	// watch?v=abc123&t=30 gives abc123, and with no "&" after it the whole remainder is
        	// used. A URL without "v=" leaves the item's icon unchanged.
        	int pos = mediaData.GetURL().indexOf("v=");
        	if (pos > -1) {
        		String urlFragment = mediaData.GetURL().substring(pos+2).split("&")[0];
        		String ytPreviewImg = "http://i1.ytimg.com/vi/"+urlFragment+"/default.jpg";
        		mediaData.SetIcon(ytPreviewImg);
        	}
            
            super.fill(context, listviewName, mediaData);
        }
    }
}
