/*
 * Loads an issue document from a file path, with root "issue" and element names "category" and
 * "item".
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class IssueXml extends NorbeRaXml
{		
	private static String elemNameArray = "category,item";
	
	public IssueXml(String fileNamePath)
	{		
		super(fileNamePath, "issue", Arrays.asList(elemNameArray.split(",")), true);
	}
}
