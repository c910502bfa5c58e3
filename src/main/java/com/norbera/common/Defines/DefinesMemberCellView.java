/*
 * Builds one list row for a person: an icon on the left, and on the right name, title and subtitle
 * labels over email and URL buttons. BuildIconImageView fills the icon in one of four ways: from a
 * cached download, by queuing a download and waiting for DownloadLibraryUpdate, through an
 * ImageReceiver, or from a bundled drawable. BuildView must run before ReuseView, which refreshes
 * the same widgets with new text and image instead of creating new ones. Destroy clears the
 * references that the constructor and BuildView set.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.ImageReceiver;

import java.io.File;

public class DefinesMemberCellView extends DefinesView implements DownloadLibraryHandler {

	private static final String TAG = "DefinesMemberCellView";
	
	int pos = 0;
	String first = "";
	String last = "";
	String name = "";
	String title = "";
	String subTitle = "";
	ImageView bgIv = null;
	ImageView iconIv = null;
	LinearLayout horLayout = null;
	String iconImg = "";  
	TextView nameTv = null;
	TextView titleTv = null;
	TextView subtitleTv = null;
	DownloadLibrary imageLibrary = null;
	/**
	 * URL this cell waits on from the image library; DownloadLibraryUpdate acts only when the
	 * finished URL equals it.
	 */
	String url = "";
	int defaultSpeakerImgRes = 0;
	String defaultSpeakerImgStr = "";
	DefinesHandoutViewHandler handler = null;

	Bitmap defaultSpeakerImg;
	
	boolean hasEmailButton = false;
	boolean hasUrlButton = false;
	
	public DefinesMemberCellView(Context context, DefinesHandoutViewHandler newHandler)
	{
		super(context);
		handler = newHandler;
		defaultSpeakerImgStr = "default_speaker_w";
		
		defaultSpeakerImg = ApplicationData.GetBitmap("default_speaker_w", context);
	}
	
	/**
	 * The name is first and last joined by one space, then trimmed by SetName, so ("First", "")
	 * gives "First".
	 */
	public void SetParameters(String newFirst, String newLast, String title, String org)
	{
		first = newFirst;
		last = newLast;
		SetName(first+" "+last);
		SetTitle(title);
		SetSubTitle(org);
	}
	public String GetFirst()
	{
		return first;
	}
	public String GetLast()
	{
		return last;
	}
	
	/**
	 * An empty string means no background image; a subclass returning a drawable name gets that
	 * image added over the icon.
	 */
	protected String GetCellBackground()
	{
		return "";
	}

	public void SetHasEmailButton(boolean val)
	{
		hasEmailButton = val;
	}
	
	public void SetHasUrlButton(boolean val)
	{
		hasUrlButton = val;				
	}
	
	/**
	 * Null is not accepted here: trim() would throw, so callers pass empty strings instead.
	 */
	public void SetName(String value)
	{
		name = value.trim();
	}
	
	public void SetTitle(String value)
	{
		title = value.trim();
	}
	
	public void SetPos(int pos)
	{
		this.pos = pos;
	}
	
	public void SetSubTitle(String value)
	{
		subTitle = value.trim();
	}
	
	protected void SetIconImage(String img)
	{
		iconImg = img;
	}
	
	/**
	 * Shows the default speaker drawable first, so the icon has a picture while a real image loads
	 * or if loading fails.
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iv, String img)
	{
		iv.setBackgroundColor(Color.TRANSPARENT);
		defaultSpeakerImgRes = ApplicationData.GetDrawableResource(defaultSpeakerImgStr, context);
		iv.setImageResource(defaultSpeakerImgRes);
		
		// With no image name the default stays, and the local iv is set to null, so this returns
		// null.
		if(img.equals(""))
		{
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "No image to load");
			iv = null;
		}
		else if(storeImages)
		{
			// When storeImages is set, http images go through the shared image library, which
			// keeps downloaded files by URL.
			if(img.startsWith("http"))
			{	
				if (ApplicationData.EP_DEBUG)
					Log.i(TAG, "Loading: "+img);
				
				imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
				DownloadLibraryItem item = imageLibrary.GetItem(img);
				
				// Uses the library's file only if the item has a non-empty path and is marked
				// local; otherwise this cell registers and queues the URL.
				if(item != null && !item.GetFilePath().equals("") && item.Local())
				{
					File file = new File(item.GetFilePath());
					if(file.exists() && ! file.isDirectory())
					{
						Drawable drw = null;
						
						try
						{
							// Decoding can throw or run out of memory; either way drw stays null,
							// and the item is then marked not local and queued again.
							drw = Drawable.createFromPath(item.GetFilePath());
						}
						catch(Exception ex)
						{
							if (ApplicationData.EP_DEBUG)
								Log.e(TAG, "Exception: "+ex);
						}
						catch(OutOfMemoryError error)
						{
							if (ApplicationData.EP_DEBUG)
								Log.e(TAG, "OutOfMemoryError: "+error);
							System.gc();
						}
						
						if(drw != null)
						{
							iv.setImageDrawable(drw);
						}
						else
						{
							item.SetLocal(false);
							imageLibrary.AddItem(img);
						}						
					}
					else
					{
						// The library lists the file, but it is missing or is a directory, so the
						// entry is reset; nothing is queued here and the default image stays.
						imageLibrary.ResetItem(item.GetURL());
						if (ApplicationData.EP_DEBUG)
							Log.i(TAG, "BuildView2: file does not exists - " + item.GetFilePath());
					}
				}
				else
				{
					// The URL is stored before registering so that DownloadLibraryUpdate can pick
					// this cell's download out of the others.
					url = img;
					imageLibrary.Register(this);
					imageLibrary.AddItem(img);
				}
			}
			else
			{		
				// A name that does not start with http is taken as a drawable resource name.
				int resID = ApplicationData.GetDrawableResource(img, context);
				iv.setImageResource(resID);
			}
		}
		else
		{
			// Do dynamic async load
			if(img.startsWith("http"))
			{
				if (ApplicationData.EP_DEBUG)
					Log.i(TAG, "Loading: "+img);
				
				try 
				{
					// Only construction is needed here; any exception it throws is rethrown as a
					// RuntimeException.
					new ImageReceiver(img, this, iv, defaultSpeakerImgRes);
				}
				catch (Exception e) 
				{
					throw new RuntimeException(e);
				}
			}
			else
				iv.setImageBitmap(ApplicationData.GetBitmap(img, context));
		}	
		
		return iv;
	}
	
	/**
	 * Ignores the return value of BuildIconImageView, so it always returns the new view, even when
	 * no image name was given.
	 */
	protected ImageView CreateIconImage(Context context, String img)
	{
		ImageView iv = new ImageView(context);
		
		BuildIconImageView(context, iv, img);
		return iv;
	}
	
	/**
	 * The RelativeLayout holds the icon box and any border and background images stacked over it,
	 * and a vertical column beside it holds the three labels and the handout buttons.
	 */
	@Override 
	public View BuildView(Context context)
	{
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setMinimumWidth(100);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Cell background
		if(!GetCellBackground().equals(""))
		{
			bgIv = new ImageView(context);
			int resID = ApplicationData.GetDrawableResource(GetCellBackground(), context);
			bgIv.setImageResource(resID);
		}
		
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBaselineAligned(false);
		// Fixed box of 100 by 80 pixels with the icon centred in it.
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(100, 80));
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setGravity(Gravity.CENTER);
		
		// Add cell icon
		iconIv = CreateIconImage(context, iconImg);
		iconIv.setId(100);
		// Compared to the exact string "true"; any other value, or none, gives centre-inside
		// scaling with 2 px top and bottom padding and no border image.
		String borderEnabled = ApplicationData.GetDefine(context, "EP_SPEAKER_IMAGE_BORDER_ENABLED");
		if(borderEnabled != null && borderEnabled.equals("true"))
		{
			iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else
		{
			iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iconIv.setPadding(0,2,0,2);
		}
		
		iconLayout.addView(iconIv);
		
		relLayout.addView(iconLayout);
		
		// Image border
		if (borderEnabled != null && borderEnabled.equals("true")) {
			// Added after the icon layout, so the corner image draws over the photo.
			ImageView speakerBorderIv = new ImageView(context);
			int cornerId = ApplicationData.GetDrawableResource("default_corner_bg", context);
			speakerBorderIv.setImageResource(cornerId);
			
			relLayout.addView(speakerBorderIv);
		}
		
		if(!GetCellBackground().equals(""))
			relLayout.addView(bgIv);
		
		horLayout = new LinearLayout(context);
		horLayout.setBaselineAligned(false);
		// Lets code that holds only the row view get this cell object back with getTag().
		horLayout.setTag(this);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setBaselineAligned(false);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Cell labels
		nameTv = new TextView(context);
		nameTv.setPadding(10, 5, 10, 3);
		nameTv.setTextSize(18);
		nameTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		nameTv.setText(name);
		nameTv.setId(101);
		nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		titleTv = new TextView(context);
		titleTv.setPadding(10, 0, 10, 0);
		titleTv.setTextSize(14);
		titleTv.setTextColor(Color.GRAY);
		titleTv.setText(title);
		titleTv.setId(102);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		subtitleTv = new TextView(context);
		subtitleTv.setPadding(10, 0, 10, 3);
		subtitleTv.setTextSize(14);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(103);
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Email and URL buttons
		DefinesHandoutView handoutView = new DefinesHandoutView(context, handler);
		
		// AddEmail and AddUrl are called on every build; only the flag passed to them changes.
		if (hasEmailButton == true)
		{
			handoutView.AddEmail(context, true);
		}
		else
		{
			handoutView.AddEmail(context, false);
		}
		
		if (hasUrlButton == true)
		{
			handoutView.AddUrl(context, true, 0);			
		}
		else
		{
			handoutView.AddUrl(context, false, 0);			
		}
		
		verLayout.addView(nameTv);
		verLayout.addView(titleTv);
		verLayout.addView(subtitleTv);
		verLayout.addView(handoutView.BuildView(context));
		
		horLayout.addView(relLayout);
		horLayout.addView(verLayout);
		
		return horLayout;
	}
	
	/**
	 * Clears url first so a download finishing for the previous image is ignored, then reloads the
	 * icon into the same ImageView and resets the texts; BuildView must have run.
	 */
	public View ReuseView(Context context)
	{
		url = "";
		BuildIconImageView(context, iconIv, iconImg);
		
		nameTv.setText(name);
		titleTv.setText(title);
		subtitleTv.setText(subTitle);
		
		return horLayout;
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String updatedUrl) {
		// Runs for downloads the library finishes; the URL check keeps other cells' images out of
		// this one.
		if(url.equals(updatedUrl))
		{	
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "DownloadLibraryUpdate: "+updatedUrl);
			
			if(imageLibrary != null)
			{
				// Unregisters before decoding, so no further updates reach this cell until it
				// registers again; if decoding fails the default image stays.
				imageLibrary.UnRegister(this);
				DownloadLibraryItem item = imageLibrary.GetItem(url);
				if(item != null)
				{
					Drawable drw = null;
					try
					{
						drw = Drawable.createFromPath(item.GetFilePath());
					}
					catch(Exception ex)
					{
						if (ApplicationData.EP_DEBUG)
							Log.e(TAG, "Exception: "+ex);
					}
					catch(OutOfMemoryError error)
					{
						if (ApplicationData.EP_DEBUG)
							Log.e(TAG, "OutOfMemoryError: "+error);
						System.gc();
					}
					if(drw != null)
						iconIv.setImageDrawable(drw);
				}
			}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String failedUrl, boolean bNoSpace)
	{
		// A failed download is only logged; the default image set by BuildIconImageView stays.
		if(url.equals(failedUrl))
		{
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "DownloadLibraryUpdateFailed: "+url);
		}
	}
	
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	}
	
	/**
	 * Drops the widget, library and default bitmap references, so a later ReuseView has no widgets
	 * to refresh.
	 */
	public void Destroy()
	{
		bgIv = null;
		iconIv = null;
		horLayout = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
		defaultSpeakerImg = null;
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
	}
}
