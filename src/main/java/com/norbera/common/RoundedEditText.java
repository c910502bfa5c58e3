/*
 * Wraps a single-line EditText in a LinearLayout whose rounded drawable forms a border. The field
 * is two units smaller in each direction and has a corner radius one less, so a thin rim of the
 * border colour shows around it. Width, height and radius are used as given, with no unit
 * conversion. GetText and GetEditTextView both read the inner field that CreateEditText sets.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RoundedEditText extends RelativeLayout {
	
	private EditText et = null;
	private StringBuilder text;
	
	private LinearLayout buttonBG = null;
	
	public RoundedEditText(Context c,int bdrColor,int bgColor,int width,int height,int radius)
	{
		super(c);
		
		
		CreateEditText(c,bdrColor,bgColor,width,height,radius);
	}
	
	/**
	 * Each call adds another bordered layer to this layout; the constructor calls it once.
	 */
	public void CreateEditText(Context c,int bdrColor,int bgColor,int width,int height,int radius)
	{		
		// border layer
		GradientDrawable grad1;
			int colorBG[] = new int[] {bdrColor,bdrColor};
			grad1 = new GradientDrawable(Orientation.TOP_BOTTOM, colorBG);
			grad1.setShape(GradientDrawable.RECTANGLE);	
			grad1.setCornerRadius(radius);	
						
		buttonBG = new LinearLayout(c);		
		
		buttonBG.setLayoutParams(new LayoutParams(width,height));
		buttonBG.setGravity(Gravity.CENTER);
		buttonBG.setMinimumWidth(width);
		buttonBG.setMinimumHeight(height);
		
		buttonBG.setPadding(0,0,0,0);	
		buttonBG.setBackgroundColor(Color.BLACK);
		
		buttonBG.setBackgroundDrawable(grad1);		
		
		// text field background
		GradientDrawable grad;
			int color[] = new int[] {bgColor,bgColor};
			grad = new GradientDrawable(Orientation.TOP_BOTTOM, color);
			grad.setShape(GradientDrawable.RECTANGLE);	
			// One less than the outer radius, so the inner curve sits inside the border's curve.
			grad.setCornerRadius(radius-1);				
		
		et = new EditText(c);
		
		et.setSingleLine();
		
		et.setVerticalScrollBarEnabled(false);
		// The field asks for focus as soon as it is built.
		et.requestFocus();		
		et.setBackgroundColor(Color.GREEN);
		
		// For 200 by 40, the field gets 198 by 38 inside the 200 by 40 border layer.
		LayoutParams lllET = new LayoutParams(width-2,height-2);
			
		et.setLayoutParams(lllET);
		
		et.setMinimumWidth(width-2);
		et.setMinimumHeight(height-2);
		
		et.setTextColor(Color.BLACK);
		// Text sits at the lower left of the field.
		et.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		
		et.setBackgroundDrawable(grad);		

		buttonBG.addView(et);			
		
		this.addView(buttonBG);
	}
	
	public EditText GetEditTextView()
	{
		return et;
	}

	public String GetText()
	{
		return et.getText().toString();
	}
}
