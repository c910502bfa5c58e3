/*
 * Adapts a PopoverView to the DefinesView interface. The constructor creates the popover from the
 * given lists and passes this object as its handler. BuildView hands back that same popover on
 * every call. Each button press arrives at PopoverButtonPress and is forwarded unchanged to the
 * handler given to the constructor, whose answer is returned.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.PopoverView;
import com.norbera.common.PopoverView.PopoverViewHandler;

import java.util.ArrayList;

public class DefinesPopoverView extends DefinesView implements PopoverViewHandler {

	private PopoverView popover = null;

	private PopoverViewHandler handler = null;
	
	//------------------------------------------------------------------------------
	/**
	 * Wraps a PopoverView and forwards its button presses to the given handler.
	 *
	 * @param context
	 * @param nameList
	 * @param labelList
	 * @param iconList
	 * @param stateList
	 * @param headerLabel
	 * @param numSections
	 * @param navbarHeight
	 * @param _handler
	 */

	public DefinesPopoverView(Context context, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList,
			ArrayList<Boolean> stateList, String headerLabel, int numSections, int navbarHeight, PopoverViewHandler _handler) {
		super(context);
		
		handler = _handler;
		// nameList must be non-null, since its size is passed as the item count; this object, not
		// _handler, becomes the popover's handler.
		popover = new PopoverView(context, nameList, labelList, iconList, stateList, headerLabel, numSections, nameList.size(), navbarHeight, this); 
	}

	//------------------------------------------------------------------------------
	public PopoverView GetPopover(){
		return popover;
	}
	
	//------------------------------------------------------------------------------
	@Override
	public View BuildView(Context context) {
		// No new view is made, so repeated calls return the same popover, which Android lets have
		// only one parent at a time.
		return popover;
	}

	//------------------------------------------------------------------------------
	public boolean PopoverButtonPress(String popupLabel, boolean creating){
		// _handler must be non-null by the time a button is pressed, or this call throws.
		return handler.PopoverButtonPress(popupLabel, creating);
	}

}
