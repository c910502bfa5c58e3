/*
 * A DefinesWebView whose only addition is a black background set when it is constructed.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.graphics.Color;

public class DefinesMessageView extends DefinesWebView {

	/**
	 * DefinesMessageView
	 * @param activity
	 */
	public DefinesMessageView(Activity activity) {
		super(activity);
		SetBackgroundColor(Color.BLACK);
	}

}
