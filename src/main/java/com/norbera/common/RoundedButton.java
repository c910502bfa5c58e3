/*
 * Builds a rounded button from two nested layers: a LinearLayout whose rounded drawable forms the
 * border, and inside it a Button whose own drawable holds the face gradient from gradStartColor to
 * gradStopColor. Both constructors run CreateButton, so setText, setTag and SetTextColor can reach
 * the inner Button afterwards. The text size is set to 13sp at creation and again on each setText
 * call.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Util.EPUtility;

public class RoundedButton extends RelativeLayout {

	/**
	 * Outer layer. Its 1-unit left and top padding lets the border drawable show around the face.
	 */
	LinearLayout buttonBG = null;
	/**
	 * Inner Button that receives clicks, text and tags. It stays null until CreateButton runs.
	 */
	Button downloadButton = null; 
	/**
	 * Applied to the inner Button when CreateButton runs, so at construction it is white.
	 * SetTextColor changes it afterwards.
	 */
	int textColor = Color.WHITE;
	
	public RoundedButton(Context context,View.OnClickListener  listener,
            int gradStartColor, int gradStopColor)
    {
        super(context);
        
        // The short form uses a dark grey border and a 100 by 40 size, both passed through
        // EPUtility.DP.
        CreateButton(context,listener,gradStartColor,gradStopColor,0xff222222,100,40);
    }
	
	public RoundedButton(Context context,View.OnClickListener  listener,
            int gradStartColor, int gradStopColor,int borderColor,int width, int height)
    {
        super(context);
        
        CreateButton(context,listener,gradStartColor,gradStopColor,borderColor,width,height);
    }
	
	private void CreateButton(Context context, View.OnClickListener  listener,
            int gradStartColor, int gradStopColor,int borderColor,int width, int height)
	{		
		int borderpadding = EPUtility.DP(1);
				
		this.setMinimumWidth(EPUtility.DP(width));
		this.setMinimumHeight(EPUtility.DP(height));
				
		this.setGravity(Gravity.CENTER);
		LayoutParams rll = new LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	
		this.setLayoutParams(rll);		
		
		// border layer
		GradientDrawable grad1;
			// The same colour at both ends gives a flat border fill.
			int colorBG[] = new int[] {borderColor,borderColor};
		
			grad1 = new GradientDrawable(Orientation.TOP_BOTTOM, colorBG);			
			// Alpha 204 of 255 leaves both layers about 80% opaque.
			grad1.setAlpha(204);  
			grad1.setShape(GradientDrawable.RECTANGLE);	
			grad1.setCornerRadius(EPUtility.DP(5));	
		
		
		buttonBG = new LinearLayout(context);		
		buttonBG.setGravity(Gravity.CENTER);
		buttonBG.setMinimumWidth(EPUtility.DP(width));
		buttonBG.setMinimumHeight(EPUtility.DP(height));
		buttonBG.setPadding(borderpadding,borderpadding,0,0);	
		buttonBG.setBackgroundColor(Color.BLACK);	
		buttonBG.setBackgroundDrawable(grad1);	
		
		// button face
		GradientDrawable grad;
		
			int color[] = new int[] {gradStartColor,gradStopColor};
			
			grad = new GradientDrawable(Orientation.TOP_BOTTOM, color);
			grad.setAlpha(204);
			grad.setShape(GradientDrawable.RECTANGLE);	
			grad.setCornerRadius(EPUtility.DP(4));					
		

		// The face is two size units smaller than the border layer before EPUtility.DP is applied.
		// For 100 by 40 it gets EPUtility.DP(98) by EPUtility.DP(38).
		int dbWidth = EPUtility.DP(width-2);
		int dbHeight = EPUtility.DP(height-2);
						
		LayoutParams rl1;		
		rl1 = new LayoutParams(dbWidth ,dbHeight);			
		downloadButton = new Button(context);
		downloadButton.setLayoutParams(rl1);
		downloadButton.setMinimumWidth(dbWidth);
		downloadButton.setMinimumHeight(dbHeight);
		downloadButton.setTextColor(textColor);
		downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		downloadButton.setGravity(Gravity.CENTER);	
		downloadButton.setOnClickListener(listener);		
		
		
		downloadButton.setBackgroundDrawable(grad);
		
		buttonBG.addView(downloadButton);	
				
		this.addView(buttonBG);
	}
	
	public void setText(String str)
	{
		this.downloadButton.setText(str);
		this.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	}
	
	public void SetTextColor(int color)
	{
		if(this.downloadButton != null)
		{
			this.downloadButton.setTextColor(color);
		}
		textColor = color;
	}
	
	/**
	 * This takes a String, so it overloads View.setTag(Object) rather than overriding it. String
	 * arguments tag the inner Button, while other objects tag this layout.
	 */
	public void setTag(String str)
	{
		this.downloadButton.setTag(str);
	}
}
