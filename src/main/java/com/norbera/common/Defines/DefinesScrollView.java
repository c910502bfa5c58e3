/*
 * Collects child views in a single LinearLayout, created on first use, and gives each view the id
 * passed as index so that GetView can find it again. Width, height and handler are only stored by
 * their setters.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class DefinesScrollView extends DefinesView
{
	private int width = 0;
	private int height = 0;
	
	private HorizontalScrollView sv = null;
	private LinearLayout linLayout = null;
	private DefinesScrollViewHandler handler = null;

	// Constructor
	public DefinesScrollView(Context context) 
	{
		super(context);
	}
	
	public void SetHandler(DefinesScrollViewHandler handler)
	{
		this.handler = handler;
	}
	public void SetWidth(int width)
	{
		this.width = width;
	}
	public void SetHeight(int height)
	{
		this.height = height;
	}
	
	public void AddView(Context context, int posX, int posY, int index, View view)
	{
		linLayout = GetLinearLayout(context);
		// The index becomes the view id; if two views share an id, findViewById returns the first
		// one it finds.
		view.setId(index);
		linLayout.addView(view);
	}
	
	public View GetView(Context context, int index)
	{
		linLayout = GetLinearLayout(context);
		// index must match an id given through AddView, because findViewById returns null when
		// nothing matches.
		View view = linLayout.findViewById(index);
		
		view.invalidate();
		return view;
	}
	
	public LinearLayout GetLinearLayout(Context context)
	{
		// Created lazily, so AddView and GetView share the same layout whichever runs first.
		if (linLayout == null)
		{
			linLayout = new LinearLayout(context);
		}
		return linLayout;
	}
	
	@Override
	public View BuildView(Context context) 
	{
        return sv;
	}
	
}
