package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

/**
 * Notes handout button whose enabled icon depends on the index it is given.
 */
public class DefinesNotesHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface{
	
	//------------------------------------------------------------------------------
    /**
     * DefinesNotesHandout Constructor
     * @param context
     * @param handler
     * @param enabled
     * @param _mode
     */
	public DefinesNotesHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled, int _mode) {
		super(context, handler, enabled, "notes", _mode, false);
	}

	//------------------------------------------------------------------------------
	@Override
    /**
     * GetIconEnableName
     * 
	 * @param index - array index
     * @return image name
     */
	public String GetIconEnabledName(int index){
		// Index 0 gives the compose icon, and any other index gives the notes icon.
		if(index == 0){
			return NorbeRaActivity.bHighDensity ? "ep_composexml_2x" : "ep_composexml";
		}else{
			return NorbeRaActivity.bHighDensity ? "ep_notesxml_2x" : "ep_notesxml";
		}
	}
	
	//------------------------------------------------------------------------------
	@Override
    /**
     * GetIconDisabledName
     * 
	 * @param mode - notes
     * @return image name
     */
	public String GetIconDisabledName(int mode){
    	// Always the compose icon, whatever the mode.
    	return NorbeRaActivity.bHighDensity ? "ep_compose_dis_2x" : "ep_compose_dis";
    }
    
	//------------------------------------------------------------------------------
	@Override
    /**
     * GetIconSelName
     * 
	 * @param mode - notes
     * @return image name
     */
	public String GetIconSelName(int mode){
		return NorbeRaActivity.bHighDensity ? "ep_notes_sel_2x" : "ep_notes_sel";
    }

}
