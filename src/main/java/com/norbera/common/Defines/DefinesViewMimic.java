/*
 * Wraps an already built View as a DefinesView so it can be added as a child.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

public class DefinesViewMimic extends DefinesView {

	private View mView;
	
	public DefinesViewMimic(Context aContext, View aView) {
		super(aContext);
		mView = aView;
		
	}

	@Override
	public View BuildView(Context context) {
		return mView;
	}

}
