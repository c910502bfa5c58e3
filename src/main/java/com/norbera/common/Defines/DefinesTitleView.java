/*
 * Title view that trims surrounding whitespace and turns null into an empty string before passing
 * the value to the inherited SetText.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesTitleView extends DefinesTextView
{
	public DefinesTitleView(Context context) 
	{ 
		super(context); 
	}
	public void SetTitle(String value)
	{ 
		SetText(value == null ? "" : value.trim()); 
	}
}
