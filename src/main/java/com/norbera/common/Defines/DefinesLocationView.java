/*
 * Stores a date, time and location string through SetParameters, but BuildView ignores them and
 * returns an empty LinearLayout. Both constructors only defer to DefinesView.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesLocationView extends DefinesView {

	String date = "";
	String time = "";
	String location = "";
	
	public DefinesLocationView(Context context)
	{
		super(context);
	}
	
	public DefinesLocationView(NorbeRaElement elem, Context context)
	{
		super(elem, context);
	}
	
	public void SetParameters(String newDate, String newTime, String newLocation)
	{
		date = newDate;
		time = newTime;
		location = newLocation;
	}
	
	@Override
	public View BuildView(Context context)
	{
		LinearLayout linLayout = new LinearLayout(context);
		return linLayout;
	}
}
