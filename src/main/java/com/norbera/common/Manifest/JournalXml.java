/*
 * Loads a journal document from a file path, with root "journal" and element names "vol" and
 * "issue".
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class JournalXml extends NorbeRaXml
{
	private static String elemNameArray = "vol,issue";
		
	public JournalXml(String fileNamePath)
	{		
		super(fileNamePath, "journal", Arrays.asList(elemNameArray.split(",")), true);
	}
}
