/*
 * Builds a vertical block of two single-line, end-ellipsized text views: a bold 14dp black title
 * above a 12dp subtitle in a configurable colour. The setters only store values, and BuildView
 * reads them when it creates the views, so they must be called before building to take effect.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Util.EPUtility;

public class DefinesTitleSubTitleView extends DefinesView {
	String title = "";
	String subTitle = "";
	int subtitleColor = Color.BLACK;
	/**
	 * Height in pixels for the whole block; 0 leaves the layout parameters unset so the parent
	 * decides the size.
	 */
	int height = 0;
	public DefinesTitleSubTitleView(Context context) {
		super(context);
	}
	public void SetTitle(String val) { title = val; }
	public void SetSubTitle(String val) { subTitle = val; }
	public void SetSubtitleColor (int val) { subtitleColor = val; }
	public void SetHeight(int val) { height = val; }
	
	@Override
	public View BuildView(Context context) {
		int indent = EPUtility.DP(10);
		int spacing = EPUtility.DP(5);
		// The 30dp right padding on each text view comes on top of the container's 10dp right
		// padding, so ellipsized text stops 40dp short of the right edge.
		int rightindent = EPUtility.DP(30);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setPadding(0, 0, EPUtility.DP(10), 0); // gap on the right
		if(height != 0)
			linLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		
		TextView titleTv = new TextView(context);
		titleTv.setTextColor(Color.BLACK);
		// The title has the full indent above it and a 5dp gap below, and the subtitle mirrors
		// this, so the two lines are 10dp apart.
		titleTv.setPadding(indent, indent, rightindent, spacing);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setText(title);
		titleTv.setSingleLine();
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView subtitleTv = new TextView(context);
		subtitleTv.setTextColor(subtitleColor);
		subtitleTv.setPadding(indent, spacing, rightindent, indent);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		subtitleTv.setText(subTitle);
		subtitleTv.setSingleLine();
		subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
		// Filling the parent's height lets the subtitle take whatever space a fixed block height
		// leaves under the title.
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		linLayout.addView(titleTv);
		linLayout.addView(subtitleTv);
		return linLayout;
	}
}
