/*
 * getView binds the name at a position, then its icon. An "http" address takes its icon from the
 * shared image library, and any other non-empty string is read as an asset image. A remote icon
 * that is not yet local leaves the row blank and is requested. When the library reports one of
 * this list's addresses, notifyDataSetChanged runs getView again, which then finds the file local.
 * Failed downloads are only logged.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;

//
// CustomDownloadIconTextAdapter
//
// Rows of icon and text (layout list_item_icon_text: ImageView "icon", TextView "text") for the
// More list. An icon is an asset image ("images/...") or a URL fetched through the image library;
// the list is redrawn when a fetched icon arrives.
//
public class CustomDownloadIconTextAdapter extends BaseAdapter implements DownloadLibraryHandler
{
	private static final String TAG = "CustomDownloadIconTextAdapter";

	/**
	 * Parallel to urls by position. urls needs at least as many entries as names, since getView
	 * indexes both.
	 */
	private ArrayList<String> names;
	private ArrayList<String> urls;
	/**
	 * Fetched and registered on the first remote icon only, so this adapter receives download
	 * callbacks once.
	 */
	private DownloadLibrary imageLibrary = null;

	public CustomDownloadIconTextAdapter(ArrayList<String> names, ArrayList<String> urls)
	{
		this.names = names;
		this.urls = urls;
	}

	@Override
	public int getCount()
	{
		return names.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return names.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
		Context context = parent.getContext();
		if (v == null)
		{
			v = LayoutInflater.from(context).inflate(ApplicationData.GetResourceByName("list_item_icon_text", "layout", context), parent, false);
		}
		TextView tv = (TextView) v.findViewById(ApplicationData.GetResourceByName("text", "id", context));
		ImageView iv = (ImageView) v.findViewById(ApplicationData.GetResourceByName("icon", "id", context));

		tv.setText(names.get(pos));
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));

		String url = urls.get(pos);
		// Cleared first so that a recycled row never shows the previous row's icon while a new one
		// is pending.
		iv.setImageBitmap(null);
		// The prefix test also treats "https" addresses as remote.
		if (url.startsWith("http"))
		{
			if (imageLibrary == null)
			{
				imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
				imageLibrary.Register(this);
			}
			DownloadLibraryItem item = imageLibrary.GetItem(url);
			// An unknown address is requested. A known one that is not yet local is still in
			// progress and stays blank.
			if (item == null)
			{
				imageLibrary.AddItem(url);
			}
			else if (item.GetLocal())
			{
				iv.setImageBitmap(BitmapFactory.decodeFile(item.GetFilePath()));
			}
		}
		else if (url.length() > 0)
		{
			iv.setImageBitmap(ApplicationData.GetBitmapFromAssetImages(url, context));
		}
		return v;
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		// The library is shared, so addresses that belong to other lists are ignored.
		if (urls.contains(url))
		{
			notifyDataSetChanged();
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "Icon download failed: " + url);
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) { }

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		// Handled as an ordinary failure, which is only logged.
		DownloadLibraryUpdateFailed(url, false);
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
		// Handled the same way as the authentication error.
		DownloadLibraryUpdateFailed(url, false);
	}
}
