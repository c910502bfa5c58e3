/*
 * Wraps an EPPopoverView filter popover as a DefinesView, passing the filter lists and settings
 * through to it and delegating filter queries, clearing and state updates. It registers itself as
 * the popover's handler and forwards each button press to the caller's handler, so the caller's
 * return value reaches the popover unchanged.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbera.common.EPPopoverView;
import com.norbera.common.PopoverView;

import java.util.ArrayList;

public class DefinesEPPopoverView extends DefinesView implements PopoverView.PopoverViewHandler {

	protected PopoverView.PopoverViewHandler handler = null;
	protected EPPopoverView popoverView = null;
	
	public DefinesEPPopoverView(Context context, ArrayList<String> filterEntries, ArrayList<String> filterIds,
			ArrayList<String> filterImages, ArrayList<Boolean> filterStates, int numPrimaryFilters, int numFilters,
			int menuBarHeight, String tag, boolean storeSettings, PopoverView.PopoverViewHandler handler) {
		
		super(context);
		this.handler = handler;
		
        // The field initializer has just set popoverView to null, so this check always passes and
        // each wrapper creates exactly one popover.
        if (popoverView == null)
        	popoverView = new EPPopoverView(context,
        			filterEntries, filterIds, filterImages, filterStates, numPrimaryFilters,
        			numFilters, menuBarHeight, tag, this);
        
        popoverView.SetStoreSettings(storeSettings);
	}

	public EPPopoverView GetPopover() {
		return popoverView;
	}
	
	@Override
	public View BuildView(Context context) {
		// The same popover instance is returned on every call, so it can be attached to only one
		// parent at a time.
		return popoverView;
	}
	
	public boolean IsPrimaryFilter(String entry) {
		return popoverView.IsPrimaryFilter(entry);
	}
	
	@Override
	public boolean PopoverButtonPress(String entry, boolean state) {
		// The caller's handler must be non-null, or every button press throws NullPointerException
		// here.
		return this.handler.PopoverButtonPress(entry, state);
	}

	public String GetCurrentFilterString(String delimiter) {
		return popoverView.GetCurrentFilterString(delimiter);
	}
	
	public String GetCurrentMetafilterString() {
		return popoverView.GetCurrentMetafilterString();
	}

	public void ClearAllFilters(Context context) {
		popoverView.ClearAllFilters(context);
	}
	
	public void UpdateFilterState(Activity activity) {
		popoverView.UpdateFilterState(activity);
	}

}
