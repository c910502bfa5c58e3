/*
 * Builds the list row for a media item that puts a small lock badge over the base icon and fades
 * the icon until the file is downloaded. getImageLayout places the badge under LOCK_IV_ID, and the
 * ViewHolder finds it again by that id. fill then sets the icon's alpha from the download library
 * and the badge's visibility by comparing the item's stop date with today.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

public class MediaExtItemView extends BaseMediaItemView {

    /**
     * Must match between getImageLayout, which gives the badge this id, and the ViewHolder lookup;
     * otherwise findViewById returns null and fill cannot set mLockIv.
     */
    public static int LOCK_IV_ID = 11010;

    /*
     * Constructor
     */

    public MediaExtItemView(Context parentContext, EPListItemHandler handler, boolean bDisclosure) {
        super(parentContext, handler, bDisclosure);
    }

    /*
     * Implement virtual methods for BaseItemView
     */

    @Override
    protected String GetDrawableName() {
        return "icon_paper_2x";
    }

    @Override
    protected boolean ShowSubtitle() {return true;}
    
    @Override
    protected boolean ShowLock() {return true;}

    @Override
    protected RelativeLayout getImageLayout(Context context) {
        RelativeLayout imageRv = super.getImageLayout(context);

        int alpha = 255;

        // add lock 
        int pwLock = EPUtility.DP(14);
        int phLock = EPUtility.DP(14);
        int pwOffset = EPUtility.DP(24);
        // The vertical offset is ROW_HEIGHT minus 20 dp, which is the 14dp badge height plus a 6dp
        // margin; the horizontal offset is a fixed 24dp.
        int phOffset = EPUtility.DP(ROW_HEIGHT - 6 - 14);
        NorbeRaViewFactory.AddAbsoluteBitmap(context, imageRv, "mini_lock", "lock", pwOffset, phOffset, false, pwLock, phLock, alpha, false, LOCK_IV_ID);

        return imageRv;
    }

    @Override
    public int getLeftIconPad() {return 0;}

    /*
     * Nested class ViewHolder
     */
    public static class ViewHolder extends BaseMediaItemView.ViewHolder {
    	
    	public static MediaExtItemView CreateView(Context parentContext, View v) {
    		MediaExtItemView mediaExtItemView;
    		// A recycled view is cast only when its tag is this class's ViewHolder. Otherwise a
    		// new row is built with no handler and disclosure on, and its holder is created
    		// afterwards so the lock child already exists.
    		if (v != null && v.getTag() != null && v.getTag() instanceof MediaExtItemView.ViewHolder) { // re-use
    			mediaExtItemView = (MediaExtItemView)v;
    		}
    		else { // create new view
    			View tmpView = mediaExtItemView = new MediaExtItemView(parentContext, null, true);
    			MediaExtItemView.ViewHolder viewHolder = new MediaExtItemView.ViewHolder(tmpView);
    			mediaExtItemView.setTag(viewHolder);
    		}
    			
    		return mediaExtItemView;
    	}

        /*
         * Constructors
         */

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIAEXT);

            mLockIv = (ImageView) v.findViewById(LOCK_IV_ID);
        }

        /*
         * Implement virtual methods
         */

        @Override
        public void fill(Context context, String listviewName, MediaData mediaData) {
            super.fill(context, listviewName, mediaData);


            // set transparency when file is not locally stored (not yet downloaded)
            boolean bDownloaded = false;
            // The item counts as downloaded only when the library has an entry for its URL and
            // that entry is marked local.
            DownloadLibraryItem dli = ApplicationData.Get(context).GetDownloadLibrary(context).GetItem(mediaData.GetURL());
            if (dli != null && dli.GetLocal()) {
                bDownloaded = true;
            }

            // Show lock icon while within the authorized date range
            boolean bAuth = false;
            String stopDate = mediaData.GetStop();
            String currDate = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
            // An empty stop date keeps the lock hidden. Otherwise the lock shows while
            // CompareDate2(today, stop) is zero or negative, with today read from the LOC_CONF
            // clock.
            if (stopDate.length() > 0 && EPUtility.CompareDate2(currDate, stopDate) <= 0) {
                bAuth = true;
            }

            // Not yet downloaded means drawn at 100 of 255, about 39 percent opacity.
            int alpha = bDownloaded ? 255 : 100;
            mIconIv.setAlpha(alpha);
            // INVISIBLE rather than GONE keeps the badge's space, so locked and unlocked rows keep
            // the same layout.
            if (bAuth)
                mLockIv.setVisibility(View.VISIBLE);
            else
                mLockIv.setVisibility(View.INVISIBLE);

        }
    }
}
