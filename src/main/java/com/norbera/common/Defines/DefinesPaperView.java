/*
 * A DefinesStandardMediaView subclass that adds nothing; it is built exactly as its parent is.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesPaperView extends DefinesStandardMediaView {

	//------------------------------------------------------------------------------
	/**
	 * DefinesPaperView
	 * @param context
	 */
	public DefinesPaperView(Context context) {
		super(context);
	}
}
