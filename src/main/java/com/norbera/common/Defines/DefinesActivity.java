/*
 * Wraps one activity entry of the parsed manifest and, when the entry has a sub-element, asks
 * NorbeRaViewFactory for the view named by the first sub-element's tag. A failed creation, or an
 * entry with no sub-elements, is only logged, so GetDefinesView then returns null.
 */
package com.norbera.common.Defines;

import android.app.Activity;

import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Util.LogUtil;

public class DefinesActivity extends NorbeRaXml
{
	private static final String TAG = "DefinesActivity";
	
	private DefinesView definesView = null;
	public DefinesActivity (NorbeRaElement _elem, Activity activity)
	{
		super (_elem);
		if (GetNumSubItems (0) > 0)
		{
			// The tag name of the first sub-element names the view to create
			String name = GetElement (0).GetTagName ();
			if ((definesView = NorbeRaViewFactory.CreateDefinesView (activity, name)) == null)
			{
				LogUtil.e (TAG, "Unable to create definesView");
			}
		}
		else
		{
			LogUtil.i (TAG, "No DefinesView associated with this Activity");
		}
	}

	public DefinesView GetDefinesView()
	{
		return definesView;
	}
}
