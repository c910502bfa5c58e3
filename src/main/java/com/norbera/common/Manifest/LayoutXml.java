package com.norbera.common.Manifest;

import com.norbera.common.Defines.DefinesLayout;

import java.util.Arrays;

public class LayoutXml extends NorbeRaXml
{
    private final static String elemNameArray = "Tab";
   
    /**
     * Static cache shared by every LayoutXml. The first GetLayout call builds it from that
     * instance's elem, and it stays until ClearLayout.
     */
    private static DefinesLayout definesLayout = null;

    public LayoutXml(String url, String name)
    {
        super(url, name, "Layout", Arrays.asList(elemNameArray.split(",")), false);
    }
    
    public DefinesLayout GetLayout()
    {
    	if(definesLayout == null)
    	{
    		definesLayout = new DefinesLayout(new NorbeRaElement(elem));
    	}
    	return definesLayout;
    }

    // Drops the layout read for the current event, so the next GetLayout reads the new one
    public static void ClearLayout()
    {
    	definesLayout = null;
    }


}
