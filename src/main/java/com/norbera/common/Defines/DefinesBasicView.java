/*
 * Leaves view creation to a DefinesBasicViewHandler. BuildView stores the handler's view in the
 * inherited view field and returns it, so SetHandler must be called before building.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

public class DefinesBasicView extends DefinesView
{
	private DefinesBasicViewHandler handler;
	public DefinesBasicView (Context context)
	{
		super (context);
	}

	public void SetHandler (DefinesBasicViewHandler _handler)
	{
		handler = _handler;
	}

	@Override
	public View BuildView(Context context)
	{
		view = handler.DefinesBasicViewItemView ();
		return view;
	}
}
