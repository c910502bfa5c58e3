/*
 * A LinearLayout whose background is a rounded rectangle with the given corner radius. It is
 * filled top to bottom from gradStart to gradStop and drawn at alpha 204 of 255.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.widget.LinearLayout;

public class RoundedLayout extends LinearLayout {

	public RoundedLayout(Context c,int gradStart, int gradStop,int width,int height,int radius)
	{
		super(c);
		int color[] = new int[] {gradStart,gradStop};
		GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM, color);		
		grad.setAlpha(204);
		grad.setShape(GradientDrawable.RECTANGLE);	
		grad.setCornerRadius(radius);	
		setBackgroundDrawable(grad);
	}
	
}
