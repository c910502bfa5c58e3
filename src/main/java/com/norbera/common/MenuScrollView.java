/*
 * Horizontal scroll view that copies its latest horizontal scroll position into a static field
 * shared by every instance, and scrolls by posting to its message queue.
 */
package com.norbera.common;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class MenuScrollView extends HorizontalScrollView
{
	/**
	 * Shared by all instances, so the last one scrolled sets it.
	 */
	public static int xOffset = 0;
	
	public MenuScrollView(Context context)
	{
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
    	xOffset = l;
	}

	public void SetScrollX(final int offset)
	{
		this.post(new Runnable()
		{
			public void run()
			{
				scrollTo(offset, 0);
			}
		});
	}
	
	public int GetXOffset()
	{
    	return xOffset;
	}
}
