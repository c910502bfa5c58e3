/*
 * Looks up exhibitor entries loaded with root "Orgs" and item name "Org" by position, by uid
 * through the inherited index lookups, or by exact name, and reads each entry's image reference.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class ExhibitorsXml extends NorbeRaXml
{	
	/**
	 * Static, so one setting covers every instance; UsesIndex reports it.
	 */
	protected static boolean useIndex = true;

	private static String elemNameArray = "Org";
	
	@Override
	protected boolean UsesIndex() 
	{
		return useIndex;
	}	

	public ExhibitorsXml(String url, String name)
	{
		super(url, name, "Orgs", Arrays.asList(elemNameArray.split(",")), false);
	}
		
	int GetExhibitorIndexFromName(String name)
	{	
		int num = GetNumSubItems(0);			
		
		for(int idx = 0; idx < num; idx++)
		{
			NorbeRaElement elem = GetElement(0, idx);
			
			if(elem != null)
			{
				// The trimmed Name text must equal name exactly; null elements are skipped, the
				// first match wins, and -1 means nothing matched.
				String title = elem.GetSubElement("Name").GetText().trim();
							
				if(name.equals(title))
				{			
					return idx;
				}
			}
		}
		return -1;
	}
	
	int GetExhibitorIndex(String uid)
	{
		return GetElementIndex(uid);
	}
	
	NorbeRaElement GetExhibitorElement(String uid)
	{
		return GetElement(uid);
	}
	
	NorbeRaElement GetExhibitorElement(int index)
	{
		return GetElement(0, index);
	}
	
	String GetExhibitorImage(int index)
	{		
		NorbeRaElement elem = GetElement(0, index);
		
		if(elem != null)
		{
			NorbeRaElement e = elem.GetSubElement("Img");
		
			if(e != null)
			{
				return e.GetAttribute("s");
			}
		}
		
		// Empty string when the entry or its Img child is missing.
		return "";
	}
}
