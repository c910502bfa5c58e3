/*
 * Shows a single-line banner label whose text and background colours come from colour strings,
 * each falling back to white when its string is null or fails to parse. The constructor parses the
 * colours first, then applies padding, text size and colours, and can replace the flat background
 * with a vertical gradient.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class TrackBannerItemView extends TextView
{
	private final String TAG = "TrackBannerItemView";
	/**
	 * Both default to white, so a banner given neither colour shows white text on white.
	 */
	private int mTextColor = Color.WHITE;
	private int mBgColor = Color.WHITE;;

	public TrackBannerItemView(Context context, String text, String bgColor, String txtColor, boolean bGradient)
	{
		super(context);
		if (bgColor != null)
			setBgColor(bgColor);
		if (txtColor != null)
			setTxtColor(txtColor);
		
		int dp5 = EPUtility.DP(5);
		int dp16 = EPUtility.DP(16);
		// 16 dp on the left, 5 dp top and bottom, none on the right.
		setPadding(dp16, dp5, 0, dp5);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		setSingleLine();
		setEllipsize(TruncateAt.END);
		// Colors were parsed above with a fallback for missing or invalid strings
		setTextColor(mTextColor);
		setBackgroundColor(mBgColor);
		setText(text);
		setGravity(Gravity.LEFT);
		if (bGradient)
		{
			// The top colour clears one bit of the alpha byte, so an opaque colour goes from alpha
			// 0xFF to 0xDF while the bottom stays 0xFF; setAlpha(204) then draws the whole
			// drawable at about 80% opacity.
			int[] shadowColors = { mBgColor, mBgColor };
			shadowColors[0] = mBgColor&0xdfffffff;
			shadowColors[1] = mBgColor;
			GradientDrawable grd = new GradientDrawable(Orientation.TOP_BOTTOM, shadowColors);
			grd.setAlpha(204);
			grd.setShape(GradientDrawable.RECTANGLE);
			setBackgroundDrawable(grd);
		}
	}
	private void setTxtColor(String colorStr)
	{
		// Starts from the current colour so a failed parse leaves it unchanged; parse errors are
		// logged only when the debug flag is set.
		int colorVal = mTextColor;;
		try
		{
			colorVal = Color.parseColor(colorStr);
		}
		catch(IllegalArgumentException e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
		}
		catch(Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		mTextColor = colorVal;

	}
	private void setBgColor(String colorStr)
	{
		int colorVal = mBgColor;
		try
		{
			colorVal = Color.parseColor(colorStr);
		}
		catch(IllegalArgumentException e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
		}
		catch(Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		mBgColor = colorVal;
	}
}
