/*
 * Shows the stored description as a padded TextView in the application foreground colour, with
 * links made clickable by LinkMovementMethod. BuildView reads the text at build time, so
 * SetDescription must come first.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesDescriptionView extends DefinesView {
	private String desc = "";
	 
	public DefinesDescriptionView(Context context) {
		super(context);
	}
	
	public void SetDescription(String desc) {
		this.desc = desc;
	}
	@Override
	public View BuildView(Context context) {
		int baseDimen = 15;
		int s15 = EPUtility.DP(baseDimen);
	 
		TextView tv = new TextView(context);
		tv.setPadding(s15, s15, s15, s15); 
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		tv.setLineSpacing(0, 1.2f);
		// Without SetDescription the text stays "" and the view is empty; passing null to
		// SetDescription makes trim throw here.
		tv.setText(desc.trim());
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return tv;
	}
	
}
