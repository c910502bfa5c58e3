/*
 * Handout button registered under the key "url". Its enabled, disabled and selected icon names
 * switch to the "_2x" variants when NorbeRaActivity reports a high-density screen, and the index
 * argument is ignored.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesUrlHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface
{
	public DefinesUrlHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{ 
		super(context, handler, enabled, "url", 0, true); 
	}

  	public String GetIconEnabledName(int idx) 
	{ return NorbeRaActivity.bHighDensity ? "ep_wwwxml_2x" : "ep_wwwxml"; }
	public String GetIconDisabledName(int idx) 
	{ return NorbeRaActivity.bHighDensity ? "ep_www_dis_2x" : "ep_www_dis"; }
	public String GetIconSelName(int idx) 
	{ return NorbeRaActivity.bHighDensity ? "ep_www_sel_2x" : "ep_www_sel"; }
}
