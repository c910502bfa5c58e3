/*
 * Handout button labelled "credit" whose icon names come from NorbeRaActivity.bHighDensity, which
 * selects the _2x variants. The enabled icon switches to the "on" variant once count is nonzero.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesCreditHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface {

	public DefinesCreditHandout(Context context, DefinesHandoutButtonHandler handler, boolean bEnabled, int count) {
		super(context, handler, bEnabled, "credit", count, false);
	}

	@Override
	public String GetIconEnabledName(int count) {
		// Only an exact zero picks the plain icon; any other count, including a negative one,
		// picks the "on" icon.
		if (count == 0) {
			return (NorbeRaActivity.bHighDensity)?"ep_cme_2x":"ep_cmexml";
		} else {
			return (NorbeRaActivity.bHighDensity)?"ep_cmeon_2x":"ep_cmeonxml";
		}
	}

	@Override
	public String GetIconDisabledName(int count) {
		return (NorbeRaActivity.bHighDensity)?"ep_cmeon_dis_2x":"ep_cmeon_dis";
	}

	@Override
	public String GetIconSelName(int count) {
		return (NorbeRaActivity.bHighDensity)?"ep_cmeon_sel_2x":"ep_cmeon_sel";
	}

}
