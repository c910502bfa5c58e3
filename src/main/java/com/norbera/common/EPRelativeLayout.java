package com.norbera.common;

import android.content.Context;
import android.widget.RelativeLayout;

//
// EPRelativeLayout
//
// RelativeLayout that keeps its current width and height (MapActivity sizes the map with them)
//
public class EPRelativeLayout extends RelativeLayout
{
	public int width = 0;
	public int height = 0;

	public EPRelativeLayout(Context context)
	{
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
}
