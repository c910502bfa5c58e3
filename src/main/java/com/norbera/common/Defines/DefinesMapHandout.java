/*
 * A map handout button, created by passing the name "map" and fixed values to
 * DefinesHandoutButton. Its icon getters ignore the width and pick drawable names by
 * NorbeRaActivity.bHighDensity, using the 2x names on high-density screens.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesMapHandout extends DefinesHandoutButton implements
		DefinesHandoutButtonInterface {
	public DefinesMapHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled) {
		super(context, handler, enabled, "map", 0, true);
	}
	
	@Override
	public String GetIconEnabledName(int width)
	{
		return NorbeRaActivity.bHighDensity ? "ep_mapxml_2x" : "ep_mapxml";
	}
	
	@Override
	public String GetIconDisabledName(int width)
	{
		return NorbeRaActivity.bHighDensity ? "ep_map_dis_2x" : "ep_map_dis";
	}
	
	@Override
	public String GetIconSelName(int width)
	{
		return NorbeRaActivity.bHighDensity ? "ep_map_sel_2x" : "ep_map_dis";
	}
}
