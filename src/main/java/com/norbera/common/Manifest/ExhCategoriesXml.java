/*
 * Gives positional access to a category list loaded with root "Categories" and item name
 * "Category": the count comes from GetNumSubItems(0), and each item's "s" and "type" attributes
 * are read through GetElement(0, index).
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class ExhCategoriesXml extends NorbeRaXml
{
	private static String elemNameArray = "Category";
	
	protected ExhCategoriesXml(String url, String name)
	{
		super(url, name, "Categories", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	public int GetNumCategories()
	{
		return GetNumSubItems(0);
	}
	
	public String GetTypeName(int index)
	{
		return GetElement(0, index).GetAttribute("s");
	}
	
	String GetId(int index)
	{
		return GetElement(0, index).GetAttribute("type");
	}

	public String GetType(int index)
	{
		return GetElement(0, index).GetAttribute("type");
	}
	
	boolean HasType(String type)
	{
		int num = GetNumCategories();
		
		// Linear, case-sensitive scan; returns false when the list is empty.
		for(int idx = 0; idx < num; idx++)
		{
			if(GetType(idx).equals(type))
			{
				return true;
			}
		}
		
		return false;
	}
}
