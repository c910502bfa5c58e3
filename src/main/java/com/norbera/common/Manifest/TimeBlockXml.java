/*
 * The time block list XML, with root TimeBlocks and one TimeBlock element per entry.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class TimeBlockXml extends NorbeRaXml
{	
	private static String elemNameArray = "TimeBlock";

	public TimeBlockXml(String url, String name)
	{
		super(url, name, "TimeBlocks", Arrays.asList(elemNameArray.split(",")), false);
	}
}
