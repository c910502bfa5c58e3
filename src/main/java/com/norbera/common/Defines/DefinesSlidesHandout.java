/*
 * A "slides" handout button that passes its name and fixed settings to DefinesHandoutButton and
 * supplies icon resource names for the enabled, disabled and selected states. Each name uses a
 * "_2x" variant when NorbeRaActivity.bHighDensity is set.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesSlidesHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface{
	public DefinesSlidesHandout(
			Context context,
			DefinesHandoutButtonHandler handler,
			boolean bEnabled) {
		
		super(context, 
				handler, 
				bEnabled, 
				"slides", 
				0, 
				true);		
	}
	
	/**
	 * Returns "ep_slidesxml_2x" on high-density screens and "ep_slidesxml" otherwise.
	 */
	public String GetIconEnabledName(int ditheringOffset){
		return (NorbeRaActivity.bHighDensity) ? 
				"ep_slidesxml_2x" : 
				"ep_slidesxml";
	}
	
	public String GetIconDisabledName(int ditheringOffset){
		return (NorbeRaActivity.bHighDensity) ? 
				"ep_slides_dis_2x" : 
				"ep_slides_dis";
	}
	
	public String GetIconSelName(int ditheringOffset){
		return (NorbeRaActivity.bHighDensity) ? 
				"ep_slides_sel_2x" : 
				"ep_slides_sel";
	}
}
