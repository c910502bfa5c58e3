/*
 * Horizontal tab strip that places its tabs by hand. onLayout splits the width evenly between
 * tabs, with tabGap between them and at both ends, and draws a banner-colored highlight under the
 * selected tab plus a 1-pixel black bottom line. Initialize must run before the first layout,
 * because onLayout positions highlightView and bottomBorder without checking them. A tap reads the
 * tab's index from its tag, triggers a relayout and notifies the handler.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class TabBar extends LinearLayout implements View.OnClickListener {
	protected Context context;
	
	public interface TabBarHandler {
		public void SetActiveTab(int tabNum);
	}

	protected TabBarHandler handler = null;
	
	protected ArrayList<LinearLayout> tabs = new ArrayList<LinearLayout>();
	protected View highlightView = null;
	protected View bottomBorder = null;
	
	/**
	 * Index into tabs of the highlighted tab; starts at the first tab and is changed only by
	 * onClick.
	 */
	protected int curSelectedTab = 0; 
	
	protected int tabGap = EPUtility.DP(5);
	protected int tabHeight = EPUtility.DP(38);
	protected int tabBarHeight = EPUtility.DP(50);
	protected int highlightHeight = EPUtility.DP(5);
	
	public TabBar(Context parentContext, TabBarHandler tbHandler) {
		super(parentContext);
	
		context = parentContext;
		handler = tbHandler;
	}
	
	public int GetHeight() {
		return tabBarHeight;
	}
	
	public void Initialize() {
		highlightView = new View(context);
		int bannerColor = ApplicationData.Get(context).BANNER_COLOR;
		highlightView.setBackgroundColor(bannerColor);
		addView(highlightView);
		
		bottomBorder = new View(context);
		bottomBorder.setBackgroundColor(Color.BLACK);
		addView(bottomBorder);
	}
	
	public void AddTab(String text, String icon, int iconSize) {
		LinearLayout newTab = new LinearLayout(context);
		// The initial size, four tab heights wide by one tall, is replaced when onLayout sets each
		// tab's bounds.
		newTab.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(tabHeight * 4, tabHeight)));
		newTab.setOrientation(LinearLayout.HORIZONTAL);
		newTab.setBackgroundColor(Color.TRANSPARENT);
		newTab.setGravity(Gravity.CENTER);
		newTab.setOnClickListener(this);
		// The tab's position in tabs, read back in onClick.
		newTab.setTag(tabs.size());

		// Add the tab icon
		final ImageView iv = new ImageView(context);
		iv.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(iconSize), EPUtility.DP(iconSize)));
		newTab.addView(iv);		
	    if (icon != null && icon.length() > 0){    	
	        int resID = ApplicationData.GetDrawableResource(icon, context);
	        iv.setImageResource(resID);	        		
			iv.setScaleType(ScaleType.FIT_CENTER);
	    }

		TextView tv = new TextView(context);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(15, 0, 0, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		// Labels are cut to 8 characters before display.
		text = EPUtility.TruncateString(text, 8, true);
		tv.setText(text);

		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		newTab.addView(tv);

		tabs.add(newTab);
		addView(newTab);
	}
	
	@Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		int height = b - t;
		
		// Example: width 400, tabGap 10 and 3 tabs give (400 - 20 - 20) / 3 = 120, so the tabs
		// start at x = 10, 140 and 270.
		int newTabWidth = (width - ((tabs.size() - 1) * tabGap) - (tabGap * 2)) / tabs.size(); 
		
		// Centers the tabs vertically; the highlight sits along the bottom edge instead.
		int buttonTopY = (height - tabHeight) / 2;
		for (int i = 1; i <= tabs.size(); i++) {
			int x = tabGap + ((i - 1) * (tabGap + newTabWidth));
			tabs.get(i - 1).layout(x, buttonTopY, x + newTabWidth, buttonTopY + tabHeight);
			
			if ((i - 1) == curSelectedTab) {
				highlightView.layout(x, height - highlightHeight, x + newTabWidth, height);
			}
		}
		
		bottomBorder.layout(0, height - 1, width, height);
	}

	@Override
	public void onClick(View v) {
		// requestLayout lets onLayout move the highlight under the newly selected tab.
		curSelectedTab = (Integer)v.getTag();
		requestLayout();
		
		if (handler != null) {
			handler.SetActiveTab(curSelectedTab);
		}
		
	}
}
