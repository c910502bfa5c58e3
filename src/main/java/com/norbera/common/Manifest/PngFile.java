/*
 * Loads an image item as a Bitmap or Drawable from the stream supplied by the inherited
 * OpenInputStream. The stream is closed after decoding, and errors on close are ignored. Both
 * getters return null when no stream can be opened, logging only when debug is on; OpenFile is
 * overridden to return false.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norbera.common.ApplicationData;

import java.io.IOException;
import java.io.InputStream;

public class PngFile extends ManifestItem
{
	public PngFile(String name)
	{
		super(null, name);
	}

	public PngFile(String url, String name)
	{
		super(url, name);
	}

	@Override
	public boolean OpenFile(Context context)
	{
		return(false);
	}
	
	public Bitmap GetBitmap(Context context)
	{
		Bitmap map = null;
		
		InputStream is = OpenInputStream(context);
		if(is != null)
		{
			try
			{
				// BitmapFactory.decodeStream returns null when the data cannot be decoded, so
				// callers must handle null even when the stream opened.
				map = BitmapFactory.decodeStream(is);
			}
			finally
			{
				try { is.close(); } catch(IOException e) { }
			}
		}
		else
		{
			if(ApplicationData.EP_DEBUG)
			Log.e("PngFile", "InputStream Invalid for: " + GetName());
		}
		
		return(map);
	}
	
	public Drawable GetDrawable(Context context)
	{
		Drawable d = null;
		
		InputStream is = OpenInputStream(context);
		if(is != null)
		{
			try
			{
				// The item name is passed as the source name of the created Drawable.
				d = Drawable.createFromStream(is, GetName());
			}
			finally
			{
				try { is.close(); } catch(IOException e) { }
			}
		}
		else
		{
			if(ApplicationData.EP_DEBUG)
			Log.e("PngFile", "InputStream Invalid for: " + GetName());
		}
		
		return(d);
	}
	
}
