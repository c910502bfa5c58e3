/*
 * Creates a new Button on each BuildView call, with the stored text, the tag string as its view
 * tag, and the shared click listener. Its layout weight of 1 lets several such buttons split the
 * leftover width of a horizontal LinearLayout.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class DefinesButtonView extends DefinesView
{
	String text = "";
	String tagName = "";
	View.OnClickListener handler;
	public DefinesButtonView (Context ctx, String _text, String _tag, View.OnClickListener _handler)
	{
		super (ctx);
		text = _text;
		tagName = _tag;
		handler = _handler;
	}
	
	public View BuildView (Context context)
	{
		Button btn = new Button (context);
		btn.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btn.setText (text);
		btn.setTag (tagName);
		btn.setOnClickListener (handler);
		return btn;
	}
}
