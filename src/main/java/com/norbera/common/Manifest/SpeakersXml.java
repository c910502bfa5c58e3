/*
 * The speaker list XML has root Speakers with Speaker entries. Index use is on by default through
 * a static flag that all instances share.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class SpeakersXml extends NorbeRaXml
{	
	protected static boolean useIndex = true;

	private static String elemNameArray = "Speaker";
	
	@Override
	protected boolean UsesIndex() 
	{
		return useIndex;
	}	

	public SpeakersXml(String url, String name)
	{
		super(url, name, "Speakers", Arrays.asList(elemNameArray.split(",")), false);
	}
}
