package com.norbera.common;

import android.content.Context;
import android.widget.Gallery;

//
// EPGalleryView
//
// The Gallery of DefinesGalleryView
//
public class EPGalleryView extends Gallery
{
	public EPGalleryView(Context context)
	{
		super(context);
	}
}
