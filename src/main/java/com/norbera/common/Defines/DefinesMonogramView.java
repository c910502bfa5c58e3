/*
 * Draws a square initials tile. The first-name initial is centered in white, and the last-name
 * initial sits in the lower-right corner in black at alpha 70 of 255. The background is one of 26
 * colors, picked by the last-name initial. SetName records both letters and the color index;
 * BuildView makes a tile from the current state, and BuildViewFromTags repaints an existing tile.
 * A tile built before SetName is therefore refreshed by calling SetName and then
 * BuildViewFromTags.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Util.EPUtility;

public class DefinesMonogramView extends DefinesView {
	/**
	 * Has 26 entries, so each offset 0 to 25 that SetName can store picks exactly one of them.
	 */
	String[] colorRef = {"#89031A","#AA091C","#C61C28","#CE4C24","#D89339","#8CC63F","#39B54A","#009245",
			"#006837","#014422","#017F73","#02665C","#03617A","#227A99","#0071BC","#046296","#03537F","#404ABC",
			"#2E3192","#1B1464","#54297A","#5E195E","#7C0150","#5B0F2E","#603813","#534741"};
	/**
	 * One-character buffers that String.getChars copies each initial into.
	 */
	char[] firstLetter = new char[1];
	char[] lastLetter = new char[1];
	String first;
	String last;
	/**
	 * Color index. It stays 0 until a last-name initial maps into 1..25, and later SetName calls
	 * that do not map keep the old value.
	 */
	int index = 0;
	private static final int BG_VIEW = 1009;
	private static final int FIRST_LETTER_VIEW = 1010;
	private static final int SECOND_LETTER_VIEW = 1020;
	/**
	 * Initials; they are the char with code 0 until set, and keep the old letter when SetName gets
	 * an empty name.
	 */
	char l1;
	char l2;
	
	public DefinesMonogramView(Context context) {
		super(context);
	}
	
	//------------------------------------------------------------------------------
	public void SetName(String firstName, String lastName){
		first = firstName;
		last = lastName;
		// Both names must be non-null; an empty name leaves its initial unchanged.
		if(first.length()>0){
			first.getChars(0, 1, firstLetter,0);
			l1 = firstLetter[0];
		}
		if(last.length()>0){
			last.getChars(0, 1, lastLetter,0);
			l2 = lastLetter[0];
			
			// background color is picked by the letter of the last name
			int val = (Character.getNumericValue(l2) - Character.getNumericValue('A'));
			if(val > 0 && val < 26)
				index = val;
		}
	}
	
	//------------------------------------------------------------------------------
	@Override
	public View BuildView(Context context){
		// Reads index, l1 and l2 as they are at this call.
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setId(BG_VIEW);
		relLayout.setBackgroundColor(Color.parseColor(colorRef[index]));
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(75), EPUtility.DP(75)));
		TextView tv2 = new TextView(context);
		tv2.setPadding(0, 0, EPUtility.DP(8), 0);
		tv2.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		tv2.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(75), EPUtility.DP(75)));
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 54);
		tv2.setText(String.valueOf(l2));
		tv2.setTextColor(Color.argb(70, 0, 0, 0));
		tv2.setId(SECOND_LETTER_VIEW);
		relLayout.addView(tv2);
		
		// Added after the second letter, so in the RelativeLayout the first initial is drawn on
		// top of it.
		TextView tv1 = new TextView(context);
		tv1.setGravity(Gravity.CENTER);
		tv1.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(75), EPUtility.DP(75)));
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 54);
		tv1.setText(String.valueOf(l1));
		tv1.setTextColor(Color.WHITE);
		tv1.setId(FIRST_LETTER_VIEW);
		relLayout.addView(tv1);
			
		return relLayout;
	}
	
	//------------------------------------------------------------------------------
	public void BuildViewFromTags(View v){
		// v must be the RelativeLayout made by BuildView, whose letter views carry the ids
		// searched for below.
		RelativeLayout relLayout = (RelativeLayout)v;
		if(relLayout != null){
			relLayout.setBackgroundColor(Color.parseColor(colorRef[index]));
			relLayout.setVisibility(View.VISIBLE);
		}
		
		TextView tv1 = (TextView)v.findViewById(FIRST_LETTER_VIEW);
		if(tv1 != null){
			tv1.setText(String.valueOf(l1));
		}
		TextView tv2 = (TextView)v.findViewById(SECOND_LETTER_VIEW);
		if(tv2 != null){
			tv2.setText(String.valueOf(l2));
		}
	}
}
