/*
 * Builds a fixed-height header bar with the application's banner colour as background, a one-line
 * bold title on the left and a right-aligned row holding a Done and a Cancel button. Both buttons
 * send clicks to the listener passed to the constructor, which tells them apart by their tags
 * "results:done" and "results:cancel". BuildView reads the title field when it creates the title
 * view. SetText can be called before or after building, because once BuildView has run the
 * TextView is kept in tv and updated directly.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

public class DefinesTitleDoneCancelHeaderView extends DefinesView
{

	ImageButton iv2 =				null;
	/**
	 * Bar height in pixels, set to 60dp when BuildView runs and 0 until then.
	 */
	int height =				0;

	/**
	 * Text used when the title view is created; SetText keeps it in step with the live view.
	 */
	String title =				"";
	String tagName =				"results:filter";
	/**
	 * BuildView only tests this for emptiness: a non-empty value left-aligns the title column, an
	 * empty one centres it.
	 */
	String buttonImg =				"button_filterxml";
	/**
	 * One listener is shared by both buttons; with null, clicks on them do nothing.
	 */
	View.OnClickListener handler = 	null;
	/**
	 * Created by BuildView and null before that, which is why SetText checks it.
	 */
	TextView tv =					null;
	public DefinesTitleDoneCancelHeaderView(Context context, View.OnClickListener hand) 
	{ 
		super(context);
		handler = hand;
	}
	public void SetText(String val)
	{
		title = val;
		
		// Before BuildView the value is only stored, and it is picked up when the TextView is
		// created.
		if(tv != null)
			tv.setText(val);
	}
	@Override
	public View BuildView(Context context) 
	{
		height = EPUtility.DP(60);
		int spacing = EPUtility.DP(10);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		RelativeLayout relLayout = new RelativeLayout(context);
		// The relative layout carries the banner colour, so the whole header is tinted and not
		// only the button row.
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Full width with right gravity pushes the two button wrappers to the right edge of the
		// 60dp row.
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		horLayout.setGravity(Gravity.RIGHT);
		horLayout.setHorizontalFadingEdgeEnabled(true);
		int bannerColor = ApplicationData.Get(context).BANNER_COLOR;
		
		relLayout.setBackgroundColor(bannerColor);
		
		
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(Color.TRANSPARENT);
		
		Button btnDone = new Button(context);
		btnDone.setTag("results:done");
		btnDone.setText(EPLocal.GetString(26));
		btnDone.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
		btnDone.setGravity(Gravity.CENTER);
		btnDone.setOnClickListener(handler);
		LinearLayout imgVerLayout1 = new LinearLayout(context);
		// Each button sits in its own full-height wrapper with 10dp padding on both sides, which
		// centres it vertically and keeps the two buttons 20dp apart.
		imgVerLayout1.setPadding(spacing, 0, spacing, 0);
		imgVerLayout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		imgVerLayout1.setGravity(Gravity.CENTER_VERTICAL);
		imgVerLayout1.addView(btnDone);
		
		
		Button btnCancel = new Button(context);
		btnCancel.setTag("results:cancel");
		btnCancel.setText(EPLocal.GetString(13));
		btnCancel.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape", context));
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setOnClickListener(handler);
		LinearLayout imgVerLayout2 = new LinearLayout(context);
		imgVerLayout2.setPadding(spacing, 0, spacing, 0);
		imgVerLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		imgVerLayout2.setGravity(Gravity.CENTER_VERTICAL);
		imgVerLayout2.addView(btnCancel);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		if(buttonImg.compareTo("") != 0)
			verLayout.setGravity(Gravity.LEFT);
		else
			verLayout.setGravity(Gravity.CENTER);
		
		 tv = new TextView(context);
		tv.setMaxWidth(EPUtility.DP(width-60));
		tv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		tv.setLayoutParams(p);
		tv.setText(title);
		tv.setLines(1);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setBackgroundColor(Color.TRANSPARENT);
		// The text colour is chosen for contrast: black on a light banner, white on a dark one.
		if(EPUtility.ColorIsLight(bannerColor))
			tv.setTextColor(Color.BLACK);
		else
			tv.setTextColor(Color.WHITE);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(EPUtility.DP(20), EPUtility.DP(2), EPUtility.DP(5), EPUtility.DP(2));
		
		verLayout.addView(tv);

		
		horLayout.addView(imgVerLayout1);
		horLayout.addView(imgVerLayout2);
		// No RelativeLayout rules are set, so both children start at the top-left and overlap. The
		// title column is added first and so is drawn beneath the full-width button row.
		relLayout.addView(verLayout);
		relLayout.addView(horLayout);
		return relLayout;
	}
}
