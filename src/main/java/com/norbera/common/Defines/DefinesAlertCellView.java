/*
 * A message cell that uses its own background name and adds a detail button image. It picks
 * high-density or normal resource names from NorbeRaActivity.bHighDensity.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.widget.ImageView;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaActivity;

public class DefinesAlertCellView extends DefinesMessageCellView
{
	public DefinesAlertCellView (Context ctx)
	{
		super (ctx);
	}
    
	protected String GetCellBackground ()
	{
		// The @2x name is used when bHighDensity is set, and the plain name otherwise.
		return NorbeRaActivity.bHighDensity ? "bg_cell_alert_view@2x" : "bg_cell_alert_view";
	}


	public ImageView DetailButton (Context ctx)
	{
		ImageView iv = new ImageView (ctx);
		
		if (NorbeRaActivity.bHighDensity)
			iv.setImageBitmap (ApplicationData.GetBitmap ("detaildisclosurebutton@2x", ctx));
		else
			iv.setImageBitmap (ApplicationData.GetBitmap ("detaildisclosurebutton@2x", ctx));
		
		return iv;
	}

	public int DetailButtonWidth ()
	{
		return 25;
	}
	
}
