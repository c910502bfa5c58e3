/*
 * Builds a video cell by stacking three layers in a RelativeLayout. The bottom layer is the still
 * image set through SetBackgroundImage, rendered by a DefinesImageView with image storing switched
 * on. Above it sit a corner overlay bitmap named by GetCellBackground and then a play icon centred
 * in its own area. With no layout rules, all three start at the top-left, so later layers draw
 * over earlier ones. The DownloadLibraryHandler callbacks act only on notifications whose key
 * equals url; they unregister the view and load the downloaded file into bgIv.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;

public class DefinesVideoView extends DefinesView implements DownloadLibraryHandler
{
	  ImageView playIv =				null;
	  ImageView cornerIv = 				null;
	  ImageView bgIv =					null;
	  String url =						"";
	  DownloadLibrary imageLibrary =	null;
      String img =			"";
	  /**
	   * Subclasses can override this to use another overlay bitmap name.
	   */
	  protected String GetCellBackground() { return "bg_cell_video"; }
      public DefinesVideoView(Context context)
      {
    	  super(context);
    	  
    	  bgIv = new ImageView(context);
      }
      public void SetBackgroundImage(Context context, String imgVal)
      {
    	  // The value is only stored here; BuildView hands it to the DefinesImageView, which does
    	  // the loading.
    	  img = imgVal;
      }
	  @Override
	  public View BuildView(Context context) 
	  {
		  Bitmap bitmap = null;
		  RelativeLayout relLayout = new RelativeLayout(context);

		  cornerIv = new ImageView(context);
		  bitmap = ApplicationData.GetBitmap(GetCellBackground(), context);
		  cornerIv.setImageBitmap(bitmap);
		  
		  DefinesImageView definesIv = new DefinesImageView(context, null);
		  definesIv.SetImage(img);
		  definesIv.SetStoreImages(activity, true);
		  
		  LinearLayout cornerLayout = new LinearLayout(context);
		  // The sizes 320 and 80 are raw pixels, not converted with EPUtility.DP, so their size on
		  // screen depends on the display density.
		  cornerLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
		  cornerLayout.addView(cornerIv);

		  LinearLayout cornerwrapper = new LinearLayout(context);
		  cornerwrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		  cornerwrapper.setGravity(Gravity.LEFT);
		  cornerwrapper.addView(cornerLayout);
		  
		  LinearLayout playLayout = new LinearLayout(context);
		  playLayout.setLayoutParams(new ViewGroup.LayoutParams(320, 80));
		  playLayout.setGravity(Gravity.CENTER);
		  playIv = new ImageView(context);
		  bitmap = ApplicationData.GetBitmap("button_play", context);
		  playIv.setImageBitmap(bitmap);
		  // The play icon does not take clicks itself.
		  playIv.setClickable(false);
		  playLayout.addView(playIv);
		  
		  // Added first so that it lies beneath the corner overlay and the play icon.
		  View viewToUse = definesIv.BuildView2(context);
		  relLayout.addView(viewToUse);
		  relLayout.addView(cornerwrapper);
		  relLayout.addView(playLayout);
		  
		  return relLayout;
	  }

		/** DownloadLibraryHandler callbacks **/	
		public void DownloadLibraryUpdate(Context context, String imgUrl)
		{
	    	if(url.equals(imgUrl))
	    	{
	    		if(ApplicationData.EP_DEBUG == true)
	    			Log.e("DefinesImageView", "DownloadLibraryUpdate: " + imgUrl);
	    		
	    		// Unregistering on the first matching notification means later notifications for
	    		// the same key are not received.
	    		imageLibrary.UnRegister(this);
	
	    		DownloadLibraryItem item = imageLibrary.GetItem(url);
	
		    	if(item != null)
		    	{
		    		bgIv.setImageDrawable(Drawable.createFromPath(item.GetFilePath())); 
		    	}
	    	}
		}
		public void DownloadLibraryUpdateFailed(String key, boolean bNoSpace)
		{
	    	if(url.equals(key))
	    	{
	    		if(ApplicationData.EP_DEBUG == true)
	    			Log.e("DefinesImageView", "DownloadLibraryUpdateFailed: " + url);
	    		
	    		imageLibrary.UnRegister(this);
	    	}
		}
		
		public void DownloadLibraryUpdatePercent(String key, int val) {}
		public void DownloadLibraryAuthenticationError(String key) {}
		public void DownloadLibraryPermissionError(String key) {}	
}
