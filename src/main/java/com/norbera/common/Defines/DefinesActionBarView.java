/*
 * Builds and refreshes a horizontal bar that holds a clickable icon and a bold title. The icon
 * name, text, height and hidden flag are read from a DefinesActionBarViewHandler each time the bar
 * is built or updated. BuildView creates the widgets once and reuses them on later calls, and
 * UpdateActionBar only touches widgets that BuildView has already created. Clicks on the icon go
 * back to the handler's ActionBarButtonPressed.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesActionBarView extends DefinesView implements View.OnClickListener
{
	/**
	 * Supplies all content and receives clicks; the constructor calls it straight away, so it must
	 * be non-null when passed in.
	 */
	DefinesActionBarViewHandler handler = null;

	LinearLayout actionBarLayout = null;
	LinearLayout horLayout = null;
	TextView tv = null;
	DefinesActionBarIconView iconIv = null;
	
	String iconImg = null;
	String msg = null;

	int abHeight = 0;
	boolean hidden = false;
	
	public DefinesActionBarView (Context ctx, DefinesActionBarViewHandler _handler)
	{
		super (ctx);
		handler = _handler;
		
		// Has no visible effect here, because actionBarLayout stays null until BuildView runs;
		// BuildView applies the hidden state again.
		SetHidden (handler.ActionBarHidden ());
	}
	
	public void SetHidden (boolean _hidden)
	{
		// Before BuildView there is no layout, so the call does nothing and the flag is not stored
		// for later.
		if (actionBarLayout != null)
		{
			if (_hidden)
				actionBarLayout.setVisibility (View.GONE);
			else
				actionBarLayout.setVisibility (View.VISIBLE);
		}
	}
	
	public void UpdateActionBar ()
	{
		SetHidden (handler.ActionBarHidden ());
		
		if (tv != null)
			tv.setText (handler.ActionBarText ());
		
		if (iconIv != null)
			iconIv.setImageResource (ApplicationData.GetDrawableResource (handler.ActionBarIcon (), context));
		
		// Changes the height on the existing params object of the inner row only; the outer layout
		// keeps the height it was given in BuildView.
		if (horLayout != null)
		{
			ViewGroup.LayoutParams params = horLayout.getLayoutParams ();
			params.height = EPUtility.DP (handler.ActionBarHeight ());
		}
	}

	@Override
	public View BuildView (Context ctx)
	{
		// Widgets are created only on the first call; later calls reuse them and refresh just
		// visibility, height, icon and text.
		if (actionBarLayout == null)
		{
			actionBarLayout = new LinearLayout (ctx);
			actionBarLayout.setOrientation (LinearLayout.VERTICAL);
			
			horLayout = new LinearLayout (ctx);

			int p10 = EPUtility.DP (10);
			int p3 = EPUtility.DP (3);
			horLayout.setPadding (p10, p3, p10, p3);
			horLayout.setLayoutParams (new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			horLayout.setGravity (Gravity.CENTER_VERTICAL);
			actionBarLayout.addView (horLayout);

			int startColor = Color.parseColor ("#BCBEC0");
	        int endColor   = Color.parseColor ("#E6E7E8");
	        
	        int[] gradientColor = {startColor, endColor};

	        GradientDrawable gd = new GradientDrawable (GradientDrawable.Orientation.BOTTOM_TOP, gradientColor);

			horLayout.setBackgroundDrawable (gd);

			iconIv = new DefinesActionBarIconView (ctx);
			iconIv.setScaleType (ImageView.ScaleType.CENTER_INSIDE);
			iconIv.setOnClickListener (this);
			horLayout.addView (iconIv);

			tv = new TextView (ctx);
			tv.setBackgroundColor (Color.TRANSPARENT);
			tv.setGravity (Gravity.LEFT);
			tv.setTypeface (null, Typeface.BOLD);
			tv.setTextColor (Color.parseColor ("#6D6E71"));
			tv.setPadding (p10, 0, 0, 0);

			
			horLayout.addView (tv);
			
		}
		
		SetHidden (handler.ActionBarHidden ());

		// The outer layout's height comes from the handler on every build, while the inner row is
		// set to fill it.
		actionBarLayout.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, EPUtility.DP (handler.ActionBarHeight ())));
		
		iconImg = handler.ActionBarIcon ();
		
		// A null or empty icon name leaves the current image in place, whereas UpdateActionBar
		// looks a resource up whatever the name is.
		if (iconImg != null && iconImg.length () > 0)
			iconIv.setImageResource (ApplicationData.GetDrawableResource (iconImg, context));
		
		msg = handler.ActionBarText ();
		tv.setText (msg);
		
		return actionBarLayout;
	}
	
	public void ActionBarButtonPressed ()
	{
		handler.ActionBarButtonPressed ();
	}
	
	public void onClick (View v)
	{
		if (handler != null)
			handler.ActionBarButtonPressed ();
	}	
}
