/*
 * Builds a fixed-height header bar with a single-line title on the left and a row of image buttons
 * on the right. The two parts are stacked as full-width layers in a RelativeLayout. The title and
 * the button lists are set beforehand through SetText and SetImageArray, and BuildView reads them
 * and creates new widgets on every call. Every button shares the one click listener given to the
 * constructor and carries its tag string, which the listener can read to tell the buttons apart.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class DefinesButtonHeaderView extends DefinesView
{
	int number = 0;
	View.OnClickListener handler = null;
	String txt = "";
	ArrayList<String> imgArray = new ArrayList <String> ();
	ArrayList<String> tagArray = new ArrayList<> ();
	public DefinesButtonHeaderView (Context ctx, View.OnClickListener _handler)
	{
		super (ctx);
		handler = _handler;
	}
	
	public void SetText (String _text)
	{
		txt = _text;
	}
	
	/**
	 * The two lists are parallel: entry i of imgarray names the background of button i, and entry
	 * i of tagarray gives its tag and label. So tagarray must be at least as long as imgarray.
	 */
	public void SetImageArray (ArrayList<String> imgarray, ArrayList<String> tagarray)
	{
		imgArray = imgarray;
		tagArray = tagarray;
	}
	
	
	public View BuildView (Context context)
	{
		int height = EPUtility.DP (65);
		
		RelativeLayout relLayout = new RelativeLayout (context);
		// Both layers get this same height, so the button row lies directly over the title row.
		relLayout.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, (int) height));

		LinearLayout horLayout = new LinearLayout (context);
		horLayout.setOrientation (LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams (new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
		horLayout.setGravity (Gravity.LEFT);

		LinearLayout horLayout2 = new LinearLayout (context);
		horLayout2.setOrientation (LinearLayout.HORIZONTAL);
		horLayout2.setLayoutParams (new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
		horLayout2.setGravity (Gravity.RIGHT);

		int color = ApplicationData.Get (context).BANNER_COLOR;
		// Only the left layer gets the banner colour. The right layer has no background set here,
		// so the colour shows through behind the buttons.
		horLayout.setBackgroundColor (color);

		LinearLayout verLayout = new LinearLayout (context);
		verLayout.setOrientation (LinearLayout.VERTICAL);
		verLayout.setLayoutParams (new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		verLayout.setGravity (Gravity.LEFT);
		
		TextView tv = new TextView (context);
		tv.setGravity (Gravity.CENTER);
		tv.setLayoutParams (new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setText (txt);
		tv.setLines (1);
		tv.setSingleLine (true);
		tv.setEllipsize (TextUtils.TruncateAt.END);
		tv.setBackgroundColor (Color.TRANSPARENT);
		tv.setTextColor (Color.WHITE);
		tv.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 24.0f);
		tv.setTypeface (Typeface.DEFAULT_BOLD);
		// This padding is in raw pixels, unlike the bar height, which goes through EPUtility.DP.
		tv.setPadding (20, 2, 15, 2);
		verLayout.addView (tv);
		horLayout.addView (verLayout);


		for (int idx = 0; idx < imgArray.size (); idx++)
		{
            LinearLayout layout = new android.widget.LinearLayout (context);
            layout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Raw-pixel padding around each button; each button sits in its own vertical wrapper
            // so it is centred vertically in the full-height row.
            layout.setPadding (5, 2, 5, 2);
            layout.setOrientation (LinearLayout.VERTICAL);
            layout.setGravity (Gravity.CENTER_VERTICAL);
			Button button = new Button (context);
			button.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			button.setBackgroundResource (ApplicationData.GetLayoutResource (imgArray.get (idx), context));
			button.setTag (tagArray.get (idx));
			button.setText (tagArray.get(idx));
			button.setGravity (Gravity.CENTER);
			button.setOnClickListener (handler);
			layout.addView (button);
			horLayout2.addView (layout);
		}
		
		relLayout.addView (horLayout);
		relLayout.addView (horLayout2);
		return relLayout;
	}	
}
