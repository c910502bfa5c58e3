/*
 * Sets up a text view as a category banner: trimmed text at size 13, left-aligned, with padding, a
 * gradient, and a text colour parsed from a string.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesCategoryBannerView extends DefinesTextView
{
	public DefinesCategoryBannerView (Context ctx, String _cat, String txtColor)
	{
		super (ctx);
		
		// _cat must not be null, because trim is called on it.
		SetText (_cat.trim ());
		SetTextSize (13);
		SetGravity (Gravity.LEFT);
		
		int dp5	= EPUtility.DP (5);
		int dp16= EPUtility.DP (16);
		
		SetPadding (dp16, dp5, 0, dp5);
		SetGradient (true);
		SetBold (false);

		int txtColorVal = Color.WHITE;
		// A null or unparsable colour string leaves the text white, and the error is logged only
		// when EP_DEBUG is set.
		try
		{
			txtColorVal = Color.parseColor(txtColor);
		}
		catch (IllegalArgumentException iae)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e ("DefinesCategoryBannerView", "IllegalArgumentException: " + iae.getLocalizedMessage ());
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG)
				Log.e ("DefinesCategoryBannerView", "Exception: " + e.getLocalizedMessage ());
		}

		SetTextColor (txtColorVal);
		// A white background by default; the other two constructors replace it after this one
		// runs.
		SetBackgroundColor (Color.WHITE);
	}

	public DefinesCategoryBannerView (Context ctx, String _cat, String approvedColor, String txtColor)
	{
		this (ctx, _cat, txtColor);
		SetBackgroundColor (approvedColor);
	}

	public DefinesCategoryBannerView (Context ctx, String _cat, int approvedColor, String txtColor)
	{
		this (ctx, _cat, txtColor);
		SetBackgroundColor (approvedColor);
	}
}
