/*
 * Shows a picture chosen by the form of its string: an http URL goes through the shared image
 * download library, a leading slash means a file path, any other slash means an asset path, and a
 * bare name means a drawable. A URL whose file is already local is decoded at once. Otherwise the
 * view registers with the library, and the download callbacks decode the file, unregister the view
 * and tell the Interface. bHasImage says whether the last loadImage call has put a picture up yet.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Util.LogUtil;

import java.io.File;

//
// EPImageView
//
// ImageView that loads its picture by name (drawable), asset path or URL (image library)
// and tells its Interface when a downloaded picture arrives
//
public class EPImageView extends ImageView implements DownloadLibraryHandler
{
	private static final String TAG = "EPImageView";

	/**
	 * Called with the URL once a downloaded picture has been decoded and shown; never called for
	 * local files, assets or drawables.
	 */
	public interface Interface
	{
		void onIconImageViewUpdate(String iconImg);
	}

	public enum CustomScaleType
	{
		CENTER_CROP,
		FILL_CENTER
	}

	private Interface mInterface;
	private String mImg = "";
	private boolean bHasImage = false;
	private DownloadLibrary mImageLibrary = null;

	public EPImageView(Context context, Interface epImageViewInterface)
	{
		super(context);
		mInterface = epImageViewInterface;
	}

	public void setCustomScaleType(CustomScaleType type)
	{
		if (type == CustomScaleType.CENTER_CROP)
		{
			setScaleType(ScaleType.CENTER_CROP);
		}
		else
		{
			// FILL_CENTER keeps the whole picture and lets the view's bounds follow the picture's
			// aspect ratio.
			setAdjustViewBounds(true);
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	public boolean hasImage()
	{
		return bHasImage;
	}

	public void loadImage(Context context, String img)
	{
		// Drops the registration left by an earlier URL load, so a view reused for another picture
		// is not still on the library's listener list.
		if (mImageLibrary != null)
		{
			mImageLibrary.UnRegister(this);
		}
		mImg = (img == null) ? "" : img;
		bHasImage = false;

		if (mImg.equals(""))
		{
			return;
		}
		// Tested before the slash cases, since every URL also contains a slash.
		if (mImg.startsWith("http"))
		{
			mImageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
			DownloadLibraryItem item = mImageLibrary.GetItem(mImg);
			// A known item whose file exists is shown at once with no registration; the isFile
			// check covers an item marked local whose file is gone.
			if (item != null && item.GetLocal() && new File(item.GetFilePath()).isFile())
			{
				SetBitmap(BitmapFactory.decodeFile(item.GetFilePath()));
				return;
			}
			// Registered before the download starts; an item that is already downloading is only
			// listened to, not started again.
			mImageLibrary.Register(this);
			if (item == null)
			{
				mImageLibrary.AddItem(mImg);
			}
			else if (!item.isDownloading())
			{
				item.Download(context);
			}
		}
		else if (mImg.startsWith("/"))
		{
			SetBitmap(BitmapFactory.decodeFile(mImg));
		}
		else if (mImg.contains("/"))
		{
			SetBitmap(ApplicationData.GetBitmapFromAssetImages(mImg, context));
		}
		else
		{
			int resID = ApplicationData.GetDrawableResource(mImg, context);
			// 0 is taken as no such drawable, and bHasImage then stays false.
			if (resID != 0)
			{
				setImageResource(resID);
				bHasImage = true;
			}
		}
	}

	private void SetBitmap(Bitmap bmp)
	{
		if (bmp != null)
		{
			setImageBitmap(bmp);
			bHasImage = true;
		}
		else
		{
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "No picture for " + mImg);
		}
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		// Callbacks for other URLs, including an earlier mImg that a later loadImage replaced, are
		// ignored.
		if (url.equals(mImg) && mImageLibrary != null)
		{
			mImageLibrary.UnRegister(this);
			DownloadLibraryItem item = mImageLibrary.GetItem(url);
			if (item != null)
			{
				SetBitmap(BitmapFactory.decodeFile(item.GetFilePath()));
			}
			// The Interface hears only of a decode that worked.
			if (bHasImage && mInterface != null)
			{
				mInterface.onIconImageViewUpdate(url);
			}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		// A failed download leaves bHasImage false and ends the wait by unregistering.
		if (url.equals(mImg) && mImageLibrary != null)
		{
			mImageLibrary.UnRegister(this);
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "Download failed: " + url);
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) { }

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		// Authentication and permission errors end the wait the same way as a failed download,
		// with no picture.
		DownloadLibraryUpdateFailed(url, false);
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
		DownloadLibraryUpdateFailed(url, false);
	}
}
