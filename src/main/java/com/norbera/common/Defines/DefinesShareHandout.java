/*
 * A "share" handout button that passes its name and fixed settings to DefinesHandoutButton and
 * supplies icon resource names for the enabled, disabled and selected states. Each name gets a
 * "_2x" variant when NorbeRaActivity.bHighDensity is set.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesShareHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface{
	public DefinesShareHandout(
			Context context,
			DefinesHandoutButtonHandler handler,
			boolean bEnabled) {
		
		super(context, 
				handler, 
				bEnabled, 
				"share", 
				0, 
				true);
	}
	
	/**
	 * Returns "ep_sharethisxml_2x" on high-density screens and "ep_sharethisxml" otherwise.
	 */
	public String GetIconEnabledName(int ditheringOffset){
		return (NorbeRaActivity.bHighDensity) ? 
				"ep_sharethisxml_2x" : 
				"ep_sharethisxml";
	}
	
	public String GetIconDisabledName(int ditheringOffset){
		return (NorbeRaActivity.bHighDensity) ? 
				"ep_sharethis_dis_2x" : 
				"ep_sharethis_dis";
	}
	
	public String GetIconSelName(int ditheringOffset){
		return (NorbeRaActivity.bHighDensity) ? 
				"ep_sharethis_sel_2x" : 
				"ep_sharethis_sel";
	}
}
