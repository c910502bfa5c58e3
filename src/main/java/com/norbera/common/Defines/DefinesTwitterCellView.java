/*
 * Builds a list cell for a short post: an author line across the top, then a left column with a
 * 60dp icon above a timestamp, and the post text in four lines to its right. CreateIconImage
 * resolves the icon while the cell is built. An empty name shows the default drawable and a local
 * name is loaded as a bitmap. An http or https address is fetched through the shared
 * DownloadLibrary cache or through an ImageReceiver, depending on the inherited storeImages flag.
 * In the cached path the cell registers itself with the library and remembers the address in url.
 * DownloadLibraryUpdate and DownloadLibraryUpdateFailed act only on that address, unregister the
 * cell, and on success swap the downloaded file into iconIv.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;

public class DefinesTwitterCellView extends DefinesView implements DownloadLibraryHandler,ImageReceivedCallback
{
	private static final String TAG =				"DefinesTwitterCellView";

	boolean putBackgroundBack = false;
	private String title =				"";
	private String author =				"";
	private String time =				"";
	/**
	 * Drawable resource id shown while a remote icon loads and when no icon name is given; it
	 * stays 0 until SetDefaultIconImage is called.
	 */
	private int defaultIconImgRes =		0;
	private String bgImg =				"";
	/**
	 * Kept as a field so the download callback can replace the picture after BuildView has
	 * returned.
	 */
	private ImageView iconIv =			null;
	private TextView titleTv =			null;
	private DownloadLibrary imageLibrary = null;
	/**
	 * Address of the icon awaiting download in the cached path; the callbacks compare their key
	 * against it.
	 */
	private String url =				"";
 	private String iconImg =			"";
	public DefinesTwitterCellView(Context context)
	{
		super(context);
	}
	protected String GetCellBackground()
	{
		return bgImg;
	}
	public void SetBgImg(String bgImgName)
	{
		bgImg = bgImgName;
	}
	public void SetTitle(String text)
	{
		// Unlike SetAuthor and SetTime there is no null check here, so text must be non-null.
		title = text.trim();
	}
	public void SetAuthor(String text)
	{
		if(text != null)
			author = text.trim();
		else
			author = "";
	}
	public void SetTime(String val)
	{
		if(val != null)
			time = val.trim();
		else
			time = "";
	}
	public void SetBackgroundBack()
	{
		putBackgroundBack = true;
	}
	public void SetBackgroundFront()
	{
		putBackgroundBack = false;
	}
	public void SetDefaultIconImage(Context context, String imgName)
	{
		defaultIconImgRes = ApplicationData.GetDrawableResource(imgName, context);
	}
	public void SetIconImage(String img)
	{
		if(img != null)
			iconImg = img;
		else
			iconImg = "";
	}
	/**
	 * Also fixes the holder layout at 60x60dp. The returned view is the same object stored in
	 * iconIv.
	 */
	private ImageView CreateIconImage(Context context, LinearLayout linLayout, String img)
	{
		int width = EPUtility.DP(60);
		int height = EPUtility.DP(60);
		Bitmap bmp = null;
		linLayout.setLayoutParams(new ViewGroup.LayoutParams(width,height));
		iconIv = new ImageView(context);
		iconIv.setPadding(5, 5, 5, 5);
		iconIv.setMaxHeight(height);
		iconIv.setMinimumHeight(height);
		iconIv.setMaxWidth(width);
		iconIv.setMinimumWidth(width);
		iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		linLayout.addView(iconIv);
		
		if(storeImages == true)
		{
			if(img.equals(""))
			{
				try { iconIv.setImageResource(defaultIconImgRes); }
				catch(OutOfMemoryError e)
				{ LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage()); }
			}
			else if(img.startsWith("http://") || img.startsWith("https://"))
			{
				imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
	    		DownloadLibraryItem item = imageLibrary.GetItem(img);
	    		// A missing entry, or one without a file path, means the image is not cached yet.
	    		// In that case the default icon is shown, the address is remembered, the cell
	    		// registers for notifications and the download is queued.
	    		if((item == null) || (item.GetFilePath().equals("")))
	    		{
	    			iconIv.setImageResource(defaultIconImgRes);
	    			
	    			url = img;
	    			
	    			imageLibrary.Register(this);
	    			imageLibrary.AddItem(img);
	    		}
	    		else
	    		{
	    			boolean bStillExists= false;
	    			// If a cached entry's file is gone or is a directory, that is only logged, and
	    			// the icon is left without an image.
	    			File file = new File(item.GetFilePath());
	    			if (file.exists() && !file.isDirectory())
	    				bStillExists = true;
	    			
	    			if(bStillExists == false)
	    				LogUtil.i(TAG, "BuildView2: file does not exists (img:  " + img + "):" + item.GetFilePath());
	    			else
	    			{
	    				try { iconIv.setImageBitmap(ApplicationData.GetBitmapFromPath(item.GetFilePath(), context)); }
	    				catch(OutOfMemoryError e)
	    				{ LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage()); }
	    				catch(Exception e)
	    				{ LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage()); }
	    			}
	    		}
			}
			else
			{
				// Any other name is treated as a local bitmap name and resolved by
				// ApplicationData.
				bmp = ApplicationData.GetBitmap(img, context);
				iconIv.setImageBitmap(bmp);
			}
		}
		else
		{
			if(img.equals(""))
				iconIv.setImageResource(defaultIconImgRes);
			else if(img.startsWith("http://") || img.startsWith("https://"))
			{
	    		// The default icon stays visible until the ImageReceiver delivers the remote
	    		// picture into the same view.
	    		try { iconIv.setImageResource(defaultIconImgRes); }
	    		catch(OutOfMemoryError e)
	    		{ LogUtil.e(TAG, "setImageDrawable out of memory: " + e.getLocalizedMessage()); }
	    		catch(Exception e)
	    		{ LogUtil.e(TAG, "setImageDrawable exception: " + e.getLocalizedMessage()); }

	    		// Request image
				try{
					new ImageReceiver(img, this, iconIv);
				}
				catch(Exception e)
				{
					// A failure to start the request is rethrown unchecked, so it escapes
					// BuildView instead of being logged like the decoding errors.
					throw new RuntimeException(e);
				}
			}
			else
			{
				bmp = ApplicationData.GetBitmap(img, context);
				iconIv.setImageBitmap(bmp);
			}
		}
		
		return iconIv;
	}
	@Override
	public View BuildView(Context context)
	{
		// Create layouts to hold titles and icon
		LinearLayout iconLayout = new LinearLayout(context);
		// The return value is not needed here because CreateIconImage also stores the view in
		// iconIv.
		CreateIconImage(context, iconLayout, iconImg);
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
		
		// author
		TextView authorTv = new TextView(context);
		authorTv.setPadding(5, 2, 5, 0);
		authorTv.setLines(1);
		authorTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		authorTv.setTextSize(10.0f);
		authorTv.setText(author);
		topLayout.addView(authorTv);
		
		// Icon and time are stacked in one column, which sits to the left of the post text in the
		// horizontal row.
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.addView(iconLayout);
		
		// time
		TextView timeTv = new TextView(context);
		timeTv.setPadding(5, 2, 5, 0);
		timeTv.setLines(1);
		timeTv.setTextColor(Color.GRAY);
		timeTv.setTextSize(10.0f);
		timeTv.setText(time);
		verLayout.addView(timeTv); 
		
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.addView(verLayout);
		
		// Title
		titleTv = new TextView(context);
		titleTv.setPadding(5, 2, 5, 0);
		// Four lines are reserved for the post text whatever its length.
		titleTv.setLines(4);
		titleTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		titleTv.setTextSize(14.0f);
		titleTv.setText(title);
		horLayout.addView(titleTv);
		
		topLayout.addView(horLayout);
		return topLayout;
	}
	
	/** DownloadLibraryHandler callbacks **/	
	public void DownloadLibraryUpdate(Context context, String imgUrl)
	{
    	// Notifications for other addresses are ignored. On a match the cell unregisters first so
    	// it gets no further updates, then loads the file straight from its cache path.
    	if(url.equals(imgUrl))
    	{
    		LogUtil.e(TAG, "DownloadLibraryUpdate: " + imgUrl);
    		
    		imageLibrary.UnRegister(this);

    		DownloadLibraryItem item = imageLibrary.GetItem(url);

	    	if(item != null)
	    	{
	    		try
	    		{ 
	    			// Decoding errors, including running out of memory, are only logged and leave
	    			// the default icon in place.
	    			iconIv.setImageDrawable(Drawable.createFromPath(item.GetFilePath())); 
	    		}
	    		catch(OutOfMemoryError e)
	    		{
	    			LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
	    		}
	    		catch(Exception e)
	    		{
	    			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
	    		}
	    	}
    	}
	}
	public void DownloadLibraryUpdateFailed(String key, boolean bNoSpace)
	{
    	// On failure the default icon stays and the cell stops listening.
    	if(url.equals(key))
    	{
    		LogUtil.e(TAG, "DownloadLibraryUpdateFailed: " + url);
    		
    		imageLibrary.UnRegister(this);
    	}
	}
	/**
	 * Progress and authentication or permission notices need no action in this cell.
	 */
	public void DownloadLibraryUpdatePercent(String key, int val) {}
	public void DownloadLibraryAuthenticationError(String key) {}
	public void DownloadLibraryPermissionError(String key) {}	
}
