/*
 * Base list adapter that builds icon image views whose images may arrive by download, and that
 * serves as a DownloadLibraryHandler whose callbacks do nothing unless a subclass overrides them.
 * CreateIconImage stores each view in urlMap keyed by its image string, so a subclass can find the
 * view when that image arrives. ViewActive(true) fetches the image library from ApplicationData,
 * and SetDownloadHandler can redirect image callbacks away from this adapter.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Util.EPUtility;

import java.util.HashMap;

public class DownloadViewAdapter extends  ViewAdapter implements DownloadLibraryHandler
{
	/**
	 * Fixed ids for child views; this class itself assigns only ICON_IMG_VIEW.
	 */
	protected final static int ICON_IMG_VIEW = 100;
	protected final static int TITLE_VIEW = 101;
	protected final static int SUB_VIEW = 102;
	protected final static int ACCESSORY_VIEW = 103;
	protected final static int MINI_LIKE_VIEW = 104;
	protected final static int MINI_NOTE_VIEW = 105;
	
	protected boolean viewActive;

	
	protected DownloadLibrary imageLibrary;
	protected HashMap<String,ImageView> urlMap=new HashMap<String,ImageView>();
	protected DownloadLibraryHandler downloadHandler = null;
	
	
	public DownloadViewAdapter(Context context)
	{
		super(context);
		downloadHandler = this;
	}

	/**
	 * A null argument is ignored, so downloadHandler is never null after construction.
	 */
	public void SetDownloadHandler(DownloadLibraryHandler handler)
	{
		if(handler != null)
		{
			downloadHandler = handler;
		}
	}
	
	public void ViewActive(boolean val)
	{
		viewActive=val;
		if(viewActive)
		{
			imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		}
	}
	
	/**
	 * Builds a 120×80 dp icon that shows a "default_expo" drawable until the image is ready.
	 * Reusing the same img string overwrites its urlMap entry, so only the newest view is kept for
	 * that key. A BuildImageView failure is only logged, and the view is still returned.
	 */
	protected ImageView CreateIconImage(Context context, String img)
	{
		int w=EPUtility.DP(120);
		int h=EPUtility.DP(80);
		ImageView iconIv=new ImageView(context);
		iconIv.setMinimumWidth(w);
		iconIv.setMinimumHeight(h);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(w,h));
		iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconIv.setBackgroundColor(Color.TRANSPARENT);
		iconIv.setPadding(EPUtility.DP(10), EPUtility.DP(5), EPUtility.DP(10), EPUtility.DP(5));
		iconIv.setAdjustViewBounds(true);
		
		urlMap.put(img,iconIv);
		
		int defaultImgRes = ApplicationData.GetDrawableResource("default_expo", context);
	
		DefinesImageView definesImageView=new DefinesImageView();
		definesImageView.SetScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		if(!definesImageView.BuildImageView(context, img, iconIv, true, defaultImgRes, null, downloadHandler, false))
			if(ApplicationData.EP_DEBUG) Log.e("DownloadViewAdapter", "BuildImageView Failed "+img);
		
		iconIv.setId(ICON_IMG_VIEW);
		return iconIv;
	}

	public void SetMiniIcon(Context context, ImageView iv, boolean bVisible)
	{
		// INVISIBLE keeps the icon's space in the layout, unlike GONE.
		if (!bVisible) {
			iv.setVisibility(View.INVISIBLE);
		}
		else
		{
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty by default so subclasses override only the callbacks they need.
	 */
	@Override
	public void DownloadLibraryUpdate(Context context,  String url)
	{
		
	}
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val)
	{
		
	}
	@Override
	public void DownloadLibraryUpdateFailed( String url, boolean bNoSpace)
	{
		
	}
	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		
	}
	@Override
	public void DownloadLibraryPermissionError(String url)
	{
		
	}

	
}
