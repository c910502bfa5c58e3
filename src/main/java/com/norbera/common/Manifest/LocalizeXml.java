/*
 * Turns the localization element's children into a table: each child element gives one String[],
 * which holds the text of each of its own child elements in document order.
 */
package com.norbera.common.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalizeXml extends NorbeRaXml
{
    private final static String elemNameArray = "String";

    public LocalizeXml(String url, String name)
    {
        super(url, name, "Localization", Arrays.asList(elemNameArray.split(",")), false);
    }

    public List<String[]> GetStrings()
    {
     	List<String[]> stringTable = new ArrayList<String[]>();

        NodeList nodeList = elem.getChildNodes();
        int num = nodeList.getLength();

        for(int i = 0; i < num; i++)
        {
        	Node current = nodeList.item(i);

        	if(current.getNodeType() == Node.ELEMENT_NODE)
    		{
        		List<String> strList = new ArrayList<String>();

        		NodeList langs = current.getChildNodes();
        		int numLangs = langs.getLength();

        		for(int j = 0; j < numLangs; j++)
        		{
        			// Reusing current here is harmless because the outer loop fetches item(i)
        			// afresh on each pass.
        			current = langs.item(j);

        			if(current.getNodeType() == Node.ELEMENT_NODE)
            		{    			
        				Node string = current.getFirstChild();
        				// An empty language element gives "", so <String><en>Hi</en><fr/></String>
        				// yields {"Hi", ""} and the columns stay aligned.
        				strList.add(string != null ? string.getNodeValue() : "");
            		}

        		}
        		stringTable.add(strList.toArray(new String[0]));
    		}
        }

        return stringTable;
    }
}
