/*
 * Wraps a DOM element's direct child elements as a NodeList, skipping text, comment and other
 * non-element nodes. The children are copied once at construction, so later DOM changes are not
 * reflected.
 */
package com.norbera.common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementList implements NodeList
{
	private ArrayList<Element> elementList = null;
	
	public ElementList(Element element) {
		
		elementList = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		Node node;
		
		for(int i=0;i<nodes.getLength();i++) {
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				node = nodes.item(i);
				elementList.add((Element)node);
			}
		}
	}
	@Override
	public int getLength() 
	{
		return(elementList.size());
	} // end getLength
	
	@Override
	public Node item(int index)
	{
		// An index out of range throws IndexOutOfBoundsException from the list.
		return(elementList.get(index));
	} // end item
} // end ElementList
