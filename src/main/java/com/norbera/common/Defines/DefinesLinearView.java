/*
 * Builds a LinearLayout whose orientation comes from the manifest element's "orientation"
 * attribute or, when there is no element, from the constructor's horizontal flag and the gravity
 * field. The setters must run before BuildView, which reads them to set size, weight, background,
 * padding, tag and click listener. Child DefinesViews added through AddDefinesView are built in
 * the order they were added.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesLinearView extends DefinesView 
{
	/**
	 * When a wrap flag is false, that dimension becomes FILL_PARENT.
	 */
	boolean		widthWrap		= true;
	boolean		heightWrap 		= true;
	float 		weight			= 0;
	boolean		horiz = false;
	boolean		alignBottom		= false;
	String		tag = "";
	Drawable	drawable = null;
	View.OnClickListener onClickListener = null;
	/**
	 * Padding is applied only when at least one side is non-zero, so all zeros leave the view's
	 * default padding.
	 */
	int			left = 0;
	int			top = 0;
	int			right = 0;
	int			bottom = 0;
	
	public DefinesLinearView(Context activity, boolean horizontal)
	{
		super(activity);
		horiz = horizontal;
	}
	
	@Override
	public boolean AddDefinesView(DefinesView definesView, Context context) 
	{
		// A null view is rejected with false; any other is appended and built in insertion order.
		if (definesView != null)
		{
			list.add(definesView);
			return true;
		}
		else
			return false;
	}

	/**
	 * This constructor leaves horiz false, but in BuildView the element's orientation attribute is
	 * used instead.
	 */
	public DefinesLinearView(NorbeRaElement element, Context activity) 
	{
		super(element, activity);
	}

	public void SetBgDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}
	
	public void SetPadding(int left, int top, int right, int bottom)
	{
		this.left		= left;
		this.top		= top;
		this.right		= right;
		this.bottom		= bottom;
	}
	
	public void SetWidthWrap(boolean val)
	{
		widthWrap	= val;
	}
	
	public void SetHeightWrap(boolean val)
	{
		heightWrap	= val;
	}
	
	public void SetAlignBottom(boolean val)
	{
		alignBottom = val;
	}
	
	public void SetWeight(float newWeight)
	{
		weight = newWeight;
	}
	
	public void SetTag(String tag)
	{
		this.tag = tag;
	}
	
	public void SetOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}
	
	@Override
	public View BuildView(Context context)
	{
		String orientation;
		
		// LinearView
		view = new LinearLayout(context);
		
		// What kind do I have
		if (elem != null)
		{
			// Horizontal or Vertical?
			orientation = elem.getAttribute("orientation");
			// "vertical" gives VERTICAL, and any other non-empty value gives HORIZONTAL. An empty
			// attribute leaves the LinearLayout default, and gravity is not applied on this path.
			if (orientation.length() > 0)
			{
				if (orientation.equals("vertical"))
					((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
				else
					((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
			}
		}
		else
		{
			((LinearLayout)view).setGravity(gravity);
			// Horizontal or Vertical?
			if (horiz)
				((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
			else
				((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
		}

		// Proper Width and Height
		int wWrap = LinearLayout.LayoutParams.FILL_PARENT;
		// For example, widthWrap false, heightWrap true and weight 1 give params of (FILL_PARENT,
		// WRAP_CONTENT, 1).
		int hWrap = LinearLayout.LayoutParams.FILL_PARENT;
		if (widthWrap)
			wWrap = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (heightWrap)
			hWrap = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		((LinearLayout)view).setLayoutParams(new LinearLayout.LayoutParams(wWrap, hWrap, weight));
		
		// This replaces the params just set with WRAP_CONTENT RelativeLayout params, discarding
		// the width, height and weight settings; it only has an effect under a RelativeLayout
		// parent.
		if (alignBottom)
		{
			ViewGroup.LayoutParams params;
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((LinearLayout)view).setLayoutParams(params);
		}
		
		((LinearLayout)view).setBackgroundColor(bgColor);
		
		// Children
		int num = list.size();
		// Each child's BuildView runs again on every call, so a rebuilt layout gets new child
		// views.
		for (int idx = 0; idx < num; idx++)
			((LinearLayout)view).addView(list.get(idx).BuildView(context));
		
		// Background image
		if (drawable != null)
			((LinearLayout)view).setBackgroundDrawable(drawable);
		
		// Padding
		if (left != 0 || top != 0 || right != 0 || bottom != 0)
			view.setPadding(left, top, right, bottom);
		
		// Tag
		if (!tag.equals(""))
			view.setTag(tag);
		
		// Listener
		if (onClickListener != null)
			view.setOnClickListener(onClickListener);
		
		return view;
	}
}
