/*
 * Standard media view variant that calls ShowAccessory(true) when it is constructed.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesEvaluationView extends DefinesStandardMediaView {
	public DefinesEvaluationView(Context context) {
		super(context);
		ShowAccessory(true);
	}
}
