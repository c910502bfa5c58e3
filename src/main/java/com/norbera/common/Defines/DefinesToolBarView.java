/*
 * Builds a horizontal toolbar from the views added through AddDefinesButton, giving each an equal
 * share of the width. Buttons are held in the inherited list and are only turned into child views
 * when BuildView runs, so buttons, background and the landscape flag must be set beforehand.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

// Container of toolbar buttons

public class DefinesToolBarView extends DefinesView
{
	private String bgImg =				"";

	private boolean bLandscape = false;
	
	public DefinesToolBarView(Context context)
	{
		super(context);
	}
	
	/**
	 * Returns false and adds nothing for a null button. Duplicates are not checked, so a button
	 * added twice is built twice.
	 */
	public boolean AddDefinesButton(DefinesView button, Context context)
	{
		boolean bOK = false;
		if(button == null)
		{
			// nothing to add
		}
		else
		{
			list.add(button);
			bOK = true;
		}
		
		return bOK;
	}
	
	public void SetBackgroundImage(String bgImgFile)
	{
		bgImg = bgImgFile;
	}
	
	public void SetOrientLandscape(boolean bL) { bLandscape = bL; }
	
	@Override
	public View BuildView(Context context)
	{
		// This is a 48dp bar height in pixels. In the Kindle Fire landscape case, 20 raw pixels
		// are added both to the height and as bottom padding, so the button area itself stays
		// 48dp.
		int heightDp = EPUtility.DP(48);
		view = new LinearLayout(context);
		view.setBackgroundResource(ApplicationData.GetDrawableResource(bgImg, context));
		((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
		
		// Extra bottom padding on Kindle Fire in landscape
		if(Build.MANUFACTURER.equals("Amazon") && ((Build.MODEL.equals("Kindle Fire") || Build.MODEL.equals("KFOT")) && (bLandscape == true)))
		{
			((LinearLayout)view).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, heightDp + 20));
			((LinearLayout)view).setPadding(0,0,0,20);
		}
		else
			((LinearLayout)view).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, heightDp));
			
		int num = list.size();
		// Every child gets FILL_PARENT with weight 1, so the buttons split the width equally; for
		// example, four buttons each get a quarter.
		LinearLayout.LayoutParams layParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layParms.weight = 1;
		for(int i = 0; i < num; ++i)
		{
			DefinesView button = list.get(i);
			View buttonView = button.BuildView(context);
			((LinearLayout)view).addView(buttonView, layParms);
		}
		
		return (LinearLayout)view;
	}
}
