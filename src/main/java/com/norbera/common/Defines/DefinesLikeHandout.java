/*
 * Provides the like button variant of the handout button, passing "like" and false to the parent
 * and picking drawable names by size and by NorbeRaActivity.bHighDensity, which adds the "_2x"
 * suffix.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesLikeHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface
{
	public DefinesLikeHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled, int size) 
	{
		super(context, handler, enabled, "like", size, false);
	}
	
	@Override
	public String GetIconEnabledName(int size) 
	{
		// Size 0 picks the "likexml" icon and any other size the "likeon" icon; the disabled and
		// selected names ignore size.
		if (size == 0)
			return NorbeRaActivity.bHighDensity ? "ep_likexml_2x" : "ep_likexml";
		else	
			return NorbeRaActivity.bHighDensity ? "ep_likeon_2x" : "ep_likeon";
	}

	@Override
	public String GetIconDisabledName(int size) 
	{
		return NorbeRaActivity.bHighDensity ? "ep_like_dis_2x" : "ep_like_dis";
	}
	
	@Override
	public String GetIconSelName(int size) 
	{
		return NorbeRaActivity.bHighDensity ? "ep_like_sel_2x" : "ep_like_sel";
	}
}
