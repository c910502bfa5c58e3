/*
 * Configures a single TextView through setters and builds it in BuildView. Most setters only store
 * values for the next BuildView; SetText and SetHidden also act directly once the view exists.
 * Options cover padding, minimum size, text size in dip, bold, single-line ellipsizing, a
 * top-to-bottom gradient background, and text input that switches on only after a touch.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.ApplicationData;

public class DefinesTextView extends DefinesView {

	boolean widthWrap = true;
	boolean heightWrap = true;
	float weight = 0.0f;

	public DefinesTextView(Context context)
	{
		super(context);

		// Field initializers run before this constructor body, so these theme colors replace the
		// Color.WHITE default of textColor.
		bgColor = Color.parseColor( ApplicationData.Get(context).EP_BACKGROUND_COLOR );
		textColor = Color.parseColor( ApplicationData.Get(context).EP_FOREGROUND_COLOR );
	}

	private boolean bGradient = false;
	private String text = "";
	private int textSize = 22;
	private boolean bHidden = false;
	private int textColor = Color.WHITE;
	private int left = 10;
	private int top = 10;
	private int right = 10;
	private int bottom = 10;
	private int minWidth = 0;
	private int minHeight = 0;
	private boolean bBold = true;
	private boolean bSingleLine = false;
	
	private boolean bShowKeyboardImmediate = false;

	String tag = "";
	
	public void SetTag(String tag)
	{
		this.tag = tag;
	}
	
	public void SetPadding( int left, int top, int right, int bottom )
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	public void SetBold( boolean bBold )
	{
		this.bBold = bBold;
	}
	
	public void SetSingleLine( boolean bSingleLine )
	{
		this.bSingleLine = bSingleLine;
	}	
	
	public void SetTextSize( int textSize )
	{
		this.textSize = textSize;
	}

	public void SetMinimumHeight( int minHeight )
	{
		this.minHeight = minHeight;
	}
	
	public void SetMinimumWidth( int minWidth )
	{
		this.minWidth = minWidth;
	}
	
	public void SetShowKeyboard()
	{
		bShowKeyboardImmediate = true;
	}
	
	private TextView tv = null;
	public void SetText( String text )
	{
		// The stored text is kept in step, so a later BuildView shows the same string.
		if ( tv != null ) {
			tv.setText(text);
			this.text = text;
		} else {
			this.text = text;
		}
	}
	
	public void SetGradient( boolean bGradient )
	{
		this.bGradient =  bGradient;
	}
	
	public void SetTextColor( int textColor )
	{
		this.textColor = textColor;
	}
	
	public void SetHidden( boolean bHidden )
	{
		// Once the view exists, only its visibility changes; the stored flag keeps its old value,
		// and a later BuildView uses that value.
		if ( tv != null ) {
			if ( bHidden ) {
				tv.setVisibility(View.INVISIBLE);
			} else {
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			this.bHidden = bHidden;
		}
	}
	
	@Override
	public View BuildView(Context context) {

		tv = new TextView(context);
		tv.setPadding(left, top, right, bottom);
		// Zero means no minimum is applied.
		if ( minWidth != 0 ) {
		    tv.setMinimumWidth(minWidth);
		}
		if ( minHeight != 0 ) {
			tv.setMinimumHeight(minHeight);
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		if ( bBold ) {
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		if ( bSingleLine ) {
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		tv.setTextColor(textColor);
		
		tv.setBackgroundColor(bgColor);			
		
		// Custom Text
		tv.setText(text);

		tv.setGravity( gravity );
		
		if ( bHidden ) {
			tv.setVisibility(View.INVISIBLE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
		
		if ( bShowKeyboardImmediate ) {
			// Enable text input only once the view is touched
			tv.setInputType( InputType.TYPE_NULL );
			// The listener stays registered, so each touch sets text input again and passes the
			// event to the view; returning true consumes it.
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					tv.setInputType( InputType.TYPE_CLASS_TEXT );
					tv.onTouchEvent( event );
					return true;
				}
			});
		}
		
		

		if ( bGradient ) {
			int[] shadowColors = { bgColor, bgColor} ;
			// Masking the alpha byte with 0xdf lowers it: opaque 0xff336699 becomes 0xdf336699 at
			// the top and fades to the full color at the bottom. setAlpha(204) then scales the
			// whole drawable.
			shadowColors[0] = bgColor & 0xdfffffff;
			shadowColors[1] = bgColor;

			
			GradientDrawable gradient = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, shadowColors );
			gradient.setAlpha(204);
			gradient.setShape( GradientDrawable.RECTANGLE );
			// Replaces the plain background color set earlier.
			tv.setBackgroundDrawable( gradient );
        }

		return tv;
	}

}
