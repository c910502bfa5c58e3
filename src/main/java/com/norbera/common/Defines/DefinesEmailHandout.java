/*
 * Handout button labelled "email" with fixed icon names, choosing the _2x variants when
 * NorbeRaActivity.bHighDensity is set. Count is ignored, and the base class receives a count of 0
 * and true as its final flag, where the credit handout passes false.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesEmailHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface {

	public DefinesEmailHandout(Context context, DefinesHandoutButtonHandler handler, boolean bEnabled) {
		super(context, handler, bEnabled, "email", 0, true);
	}

	@Override
	public String GetIconEnabledName(int count) {
		return (NorbeRaActivity.bHighDensity)?"ep_emailxml_2x":"ep_emailxml";
	}

	@Override
	public String GetIconDisabledName(int count) {
		return (NorbeRaActivity.bHighDensity)?"ep_email_dis_2x":"ep_email_dis";	}

	@Override
	public String GetIconSelName(int count) {
		return (NorbeRaActivity.bHighDensity)?"ep_email_sel_2x":"ep_email_sel";
	}

}
