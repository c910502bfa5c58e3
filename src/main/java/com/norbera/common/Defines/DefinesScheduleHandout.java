/*
 * Supplies the schedule button's icon resource names to DefinesHandoutButton, picking the _2x
 * variants when NorbeRaActivity.bHighDensity is set.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesScheduleHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface
{
	public DefinesScheduleHandout(Context context, DefinesHandoutButtonHandler handler, boolean isInFavoriteList, int index)
	{	
		super(context, handler, isInFavoriteList, "schedule", index, false);
	}
	
	@Override
	public String GetIconEnabledName(int index)
	{
		// Index 0 gives the add icon and any other index the remove icon; the disabled and
		// selected names ignore the index.
		if (index == 0)
			return NorbeRaActivity.bHighDensity ? "ep_addtoschedulexml_2x" : "ep_addtoschedulexml";
		else
			return NorbeRaActivity.bHighDensity ? "ep_removefromschedulexml_2x" : "ep_removefromschedulexml";
	}
	
	@Override
	public String GetIconDisabledName(int index)
	{
		return NorbeRaActivity.bHighDensity ? "ep_addtoschedule_dis_2x" : "ep_addtoschedule_dis";
	}

	@Override
	public String GetIconSelName(int index)
	{
		return NorbeRaActivity.bHighDensity ? "ep_addtoschedule_sel_2x" : "ep_addtoschedule_sel";
	}
}
