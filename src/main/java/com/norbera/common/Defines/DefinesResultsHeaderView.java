/*
 * Draws a banner-coloured header bar with a count line and a hint line on the left, and filter and
 * search image buttons on the right. Each button is separated by a pair of 1-pixel lines, one
 * black and one white. Both buttons share the click handler passed in and can be told apart by
 * their tags, "results:filter" and "results:search". Sizes here are raw pixel values, not
 * converted to dp.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPLocal;

public class DefinesResultsHeaderView extends DefinesView {

	int number = 0;
	OnClickListener handler = null;
	/**
	 * Set by BuildView so that a later SetNumber can update the count text in place.
	 */
	TextView tv = null;
	
	public DefinesResultsHeaderView(Context context, OnClickListener clickHandler) {
		super(context);
		handler = clickHandler;
	}
	
	/**
	 * Before BuildView this only stores the value, and BuildView then uses it for the first text.
	 */
	public void SetNumber(int val) {
		number = val;
		if (tv != null) {
			tv.setText(number + " " + EPLocal.GetString(253) + ":");
		}
	}
	
	@Override
	public View BuildView(Context context) {
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, 55));

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, 55));
		// The button row spans the full width with right gravity, so it overlaps the left-aligned
		// text column in the RelativeLayout without hiding it.
		horLayout.setGravity(Gravity.RIGHT);

		int color = ApplicationData.Get(context).BANNER_COLOR;
		relLayout.setBackgroundColor(color);
		
		ImageView iv = null;
		
		iv = new ImageView(context);
		iv.setBackgroundColor(Color.TRANSPARENT);
		ImageButton iv2 = new ImageButton(context);
		iv2.setBackgroundColor(Color.TRANSPARENT);
		ImageButton iv3 = new ImageButton(context);
		iv3.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		verLayout.setGravity(Gravity.LEFT);
		
		DefinesTextView definesTextView = new DefinesTextView(context);
		definesTextView.SetText(number + " " + EPLocal.GetString(357) + ":");
		definesTextView.SetPadding(10,2,10,2);
		definesTextView.SetTextColor(Color.BLACK);
		definesTextView.SetBackgroundColor(color);
		definesTextView.SetGravity(Gravity.LEFT);
		definesTextView.SetTextSize(16);
		tv = (TextView)definesTextView.BuildView(context);
		
		DefinesTextView definesTextView2 = new DefinesTextView(context);
		definesTextView2.SetText(EPLocal.GetString(254));
		definesTextView2.SetPadding(10,2,10,2);
		definesTextView2.SetTextColor(Color.BLACK);
		definesTextView2.SetBackgroundColor(color);
		definesTextView2.SetGravity(Gravity.LEFT);
		definesTextView2.SetTextSize(12);
		TextView tv2 = (TextView)definesTextView2.BuildView(context);
		
		verLayout.addView(tv);
		verLayout.addView(tv2);
		
		iv = new ImageView(context);
		iv.setBackgroundColor(Color.BLACK);
		iv.setLayoutParams(new ViewGroup.LayoutParams(1,
				55));
		horLayout.addView(iv);
		
		iv = new ImageView(context);
		iv.setBackgroundColor(Color.WHITE);
		iv.setLayoutParams(new ViewGroup.LayoutParams(1,
				55));
		horLayout.addView(iv);
		
		int resID = ApplicationData.GetDrawableResource("button_filterxml", context);
		iv2.setImageResource(resID);
		iv2.setLayoutParams(new ViewGroup.LayoutParams(55,
				44));
		iv2.setPadding(5, 10, 5, 5);
		// The tag is how the shared click handler tells this button apart from the search button.
		iv2.setTag("results:filter");
		iv2.setOnClickListener(handler);
		horLayout.addView(iv2);

		
		iv = new ImageView(context);
		iv.setBackgroundColor(Color.BLACK);
		iv.setLayoutParams(new ViewGroup.LayoutParams(1,
				55));
		horLayout.addView(iv);
		
		iv = new ImageView(context);
		iv.setBackgroundColor(Color.WHITE);
		iv.setLayoutParams(new ViewGroup.LayoutParams(1,
				55));
		horLayout.addView(iv);

		resID = ApplicationData.GetDrawableResource("button_searchxml", context);
		iv3.setImageResource(resID);
		iv3.setLayoutParams(new ViewGroup.LayoutParams(55,
				44));
		iv3.setPadding(5, 10, 5, 5);
		iv3.setTag("results:search");
		iv3.setOnClickListener(handler);
		horLayout.addView(iv3);

		// Both rows are added without layout rules, so both start at the top-left; the text column
		// comes first and the button row is drawn above it.
		relLayout.addView(verLayout);
		relLayout.addView(horLayout);
		
		return relLayout;
	}
	
}
