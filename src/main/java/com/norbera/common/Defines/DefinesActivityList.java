/*
 * Looks up an activity entry by its name attribute and wraps the first match in a new
 * DefinesActivity. When nothing matches, it logs and returns null.
 */
package com.norbera.common.Defines;

import android.app.Activity;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Util.LogUtil;

public class DefinesActivityList extends NorbeRaXml
{
	private static final String TAG = "DefinesActivityList";
	public DefinesActivityList (NorbeRaElement _elem)
	{
		super (_elem);
	}
	
	public DefinesActivity GetActivity (String _activity, Activity activity)
	{
		int num = GetNumSubItems (0);
		for (int idx = 0; idx < num; idx++)
		{
			if (GetElement (idx).GetAttribute ("name").equals (_activity))
				return new DefinesActivity (GetElement (idx), activity);
		}
		
		LogUtil.i (TAG, "GetActivity not found");
		return null;
	}
}
