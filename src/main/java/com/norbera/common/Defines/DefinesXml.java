/*
 * Reads a Defines manifest whose entries are Value elements and exposes them as DefinesValues,
 * which are built lazily on the first GetValues call.
 */
package com.norbera.common.Defines;

import android.util.Log;

import com.norbera.common.ApplicationData;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;

import java.util.Arrays;

public class DefinesXml extends NorbeRaXml {

	private final static String elemNameArray = "Value";
	private DefinesValues definesValues = null;
	
	public DefinesXml(String realFName,String name) {
		// Splitting "Value" on commas gives a list with one entry.
		super(realFName,name,"Defines",Arrays.asList(elemNameArray.split(",")),false);
	}
	
	public DefinesValues GetValues() {
		// The result is cached after the first success; while elem is null, null is returned and
		// construction is tried again on the next call.
		if (definesValues == null) {
			if (elem != null) {
				definesValues = new DefinesValues(new NorbeRaElement(elem));
			} else {
				if (ApplicationData.EP_DEBUG)
					Log.e("DefinesXml","No element available for creating DefinesXml");
			}
		}
		return definesValues;
	}
}
