/*
 * Reads image entries loaded with root "Images" and item name "Image", either from a URL or
 * straight from a file path, and returns each entry's name and path attributes.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class ImagesXml extends NorbeRaXml
{
	private static StringBuffer uidStr = new StringBuffer();		
	private static boolean useIndex = false;
	private static String elemNameArray = "Image";
	
	@Override
	public boolean UsesIndex() {
		return useIndex;
	}	

	public ImagesXml(String url, String name)
	{	
		super(url, name, "Images", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	protected ImagesXml(String fileNamePath)
	{
		super(fileNamePath, "Images", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	NorbeRaElement GetImageElement(int index)
	{
		// bUseIndex picks the lookup: GetElement(index) when set, otherwise GetElement(0, index).
		return bUseIndex ? GetElement(index) : GetElement(0, index);
	}
	
	public String GetImageName(int index)
	{	 
		if(!bUseIndex)
		{	
	 		NorbeRaElement elem = GetElement(index);
	 		
	 		if(elem != null)
	 		{
	 			return elem.GetAttribute("name");
	 		}
		}
		
		// Reached when bUseIndex is set or no element exists at index, so callers get an empty
		// string rather than null.
		return "";
	}
	
	public String GetImagePath(int index)
	{	 
		if(!bUseIndex)
		{	
	 		NorbeRaElement elem = GetElement(index);
	 		
	 		if(elem != null)
	 		{
	 			return elem.GetAttribute("path");
	 		}
		}
		
		return "";
	}
}
