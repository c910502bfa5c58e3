/*
 * A handout button whose icons are picked by screen density. Its constructor passes the key
 * "nearme", mode 0 and a true flag to DefinesHandoutButton, which decides how they are used. Each
 * of the three icon getters ignores its int argument. Each returns the _2x name when
 * NorbeRaActivity.bHighDensity is set and the plain name otherwise.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesNearMeHandout extends DefinesHandoutButton implements
                                                            DefinesHandoutButtonInterface{
    
	//------------------------------------------------------------------------------
    /**
     * DefinesNearMeHandout Constructor
     * @param context
     * @param handler
     * @param enabled
     */
	public DefinesNearMeHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled) {
		// Fixed mode 0 here; unlike some other handouts, callers cannot choose a mode.
		super(context, handler, enabled, "nearme", 0, true);
	}
    
	//------------------------------------------------------------------------------
	@Override
    /**
	 * GetIconEnabledName
	 * 
     * @return image name
     */
	public String GetIconEnabledName(int valStr){
        // The static flag is read on every call, so a change to it affects every later icon
        // lookup.
        return NorbeRaActivity.bHighDensity ? "ep_nearmexml_2x" : "ep_nearmexml";
    }
    
	//------------------------------------------------------------------------------
	@Override
    /**
     * GetIconDisabledName
     * 
     * @return image name
     */
	public String GetIconDisabledName(int mode){
        return NorbeRaActivity.bHighDensity ? "ep_nearme_dis_2x" : "ep_nearme_dis";
    }
    
	//------------------------------------------------------------------------------
	@Override
    /**
     * GetIconSelName
     * 
     * @return image name
     */
	public String GetIconSelName(int mode){
        return NorbeRaActivity.bHighDensity ? "ep_nearme_sel_2x" : "ep_nearme_sel";
    }
}
