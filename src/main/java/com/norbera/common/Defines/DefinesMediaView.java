/*
 * A DefinesBasicListView subclass whose BuildView returns null instead of a view; SetIndex only
 * stores an index that nothing here reads.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesMediaView extends DefinesBasicListView {
	int index = 0;
	
	public DefinesMediaView(Context context)
	{
		super(context);
	}
	
	public DefinesMediaView(NorbeRaElement elem, Activity activity, DefinesListViewHandler handler)
	{
		super(elem, activity);
	}
	
	public void SetIndex(int newIndex)
	{
		index = newIndex;
	}
	
	@Override
	public View BuildView(Context context)
	{
		return null;
	}
}
