/*
 * Builds thin rows for list views: BuildView gives a one-pixel dark gray divider, and
 * BuildGroupHeaderNullView gives a zero-height row that takes no space.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DefinesSeparatorView extends DefinesView
{
	protected int index = -1;
	protected int num = -1;

	protected FrameLayout frameLayout = null;
	protected ImageView imageBgView = null;
	protected ImageView imageFgView = null;
	
	// Constructor
	public DefinesSeparatorView(Context context)
	{
		super(context);
	}

	@Override
	public View BuildView(Context context) 
	{
        LinearLayout linLayout = new LinearLayout(context);
        // AbsListView.LayoutParams let the row be returned directly as a list item, one pixel high
        // across the full width.
        linLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1));
        linLayout.setBackgroundColor(Color.DKGRAY);

		return linLayout;
	}

	public View BuildGroupHeaderNullView(Context context) 
	{
        LinearLayout linLayout = new LinearLayout(context);
        // A height of 0 hides the row, so its light gray color never shows.
        linLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0));
        linLayout.setBackgroundColor(Color.LTGRAY);
        
        return linLayout;
	}
}
