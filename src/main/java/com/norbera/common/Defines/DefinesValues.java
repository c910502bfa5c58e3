/*
 * Collects the direct child elements of a manifest element in document order and reads their "val"
 * and "s" attributes by position. Text, comment and other non-element children are skipped, so
 * indexes count elements only.
 */
package com.norbera.common.Defines;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefinesValues extends NorbeRaXml
{
	private List<Element> list = new ArrayList<Element>();
	public DefinesValues(NorbeRaElement ep)
	{
		super(ep, "Value");
		Element elem = ep.elem;
		NodeList nl = elem.getChildNodes();
		int num = nl.getLength();
		for(int i = 0; i < num; ++i)
		{
			Node node = nl.item(i);
			int type = node.getNodeType();
			if(type == Node.ELEMENT_NODE)
			{
				Element group = (Element)node;
				list.add(group);
			}
		}
	}

	public int GetNumValuesItems() { return list.size(); }
	
	/**
	 * An index outside 0 to GetNumValuesItems()-1 throws IndexOutOfBoundsException, and a missing
	 * attribute yields an empty string under the DOM rules.
	 */
	private String GetValuesAttr(int ValuesIndex, String attrName)
	{ return list.get(ValuesIndex).getAttribute(attrName); }
	public String GetValuesValue(int ValuesIndex)
	{ return GetValuesAttr(ValuesIndex, "val"); }
	public String GetValuesName(int ValuesIndex)
	{ return GetValuesAttr(ValuesIndex, "s"); }
}
