/*
 * A DefinesStandardMediaView that calls ShowAccessory(true) as soon as its parent constructor
 * finishes.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesPdfView extends DefinesStandardMediaView {

	//------------------------------------------------------------------------------
	/**
	 * DefinesPdfView
	 * @param context
	 */
	public DefinesPdfView(Context context) {
		super(context);
		ShowAccessory(true);
	}
}
