/*
 * A DefinesView wrapper whose BuildView returns the inherited view field unchanged, so whatever
 * the base constructor set up is what gets shown.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesSlideView extends DefinesView {

	public DefinesSlideView(Context context) {

		super(context);

		LinearLayout linLayout = new LinearLayout(context);
		ImageView iv = new ImageView(context);
		TextView tv = new TextView(context);
		
		linLayout.addView(iv);
		linLayout.addView(tv);
	}

	/**
	 * Hands the manifest element to the base constructor, which is where any view content for this
	 * wrapper comes from.
	 */
	public DefinesSlideView( Context context,
							 NorbeRaElement elem
					)
	{
		super(elem, context);
	}
	
	public View BuildView(Context context)
	{
		return view;	
	}
}
