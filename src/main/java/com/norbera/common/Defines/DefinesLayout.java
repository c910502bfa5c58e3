/*
 * Wraps a manifest element, passed to NorbeRaXml with "Tab", and indexes its direct child elements
 * as tab layouts. Getters read a tab's attributes by position, and sub-layout getters walk the
 * element children of one tab. InsertLayoutItem appends a Tab element created in a new empty DOM
 * document, so the new item is in the list but not in the wrapped element's tree. Titles are
 * swapped for localized strings through EPLocal.
 */
package com.norbera.common.Defines;

import android.util.Log;

import com.norbera.common.ApplicationData;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefinesLayout extends NorbeRaXml 
{
	/**
	 * Tab elements in document order; list indexes are the layoutIndex values that every getter
	 * takes.
	 */
	private List<Element> list = new ArrayList<Element>();
	
	public DefinesLayout(NorbeRaElement element) 
	{
		super(element, "Tab");

		// Gather tab layouts into structure for easy accessing
		Element elem = element.elem;
		NodeList nodeList = elem.getChildNodes();
		int num = nodeList.getLength();
		// Only element nodes are kept, so whitespace between tags does not shift indexes: children
		// text, Tab, text, Tab give a list of size 2.
		for (int index = 0; index < num; index++) 
		{
			Node node = nodeList.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element)node);
		}
	}

	// Return number of layout items
	public int GetNumLayoutItems()
	{
		return list.size();
	}

	// Inserts an element into the layout - appended
	public boolean InsertLayoutItem(String name, String title, String img, String activity, String url)
	{
		Element el;
		// The element is created in a fresh Document rather than the wrapped one, so it is added
		// only to the list.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		try 
		{
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e) 
		{
			if (ApplicationData.EP_DEBUG) Log.e("DefinesLayout", "Unable to create document");
		}

		// Create dummy document
		el = documentBuilder.newDocument().createElement("Tab");
		el.setAttribute("name", name);
		el.setAttribute("title", title);
		el.setAttribute("img", img);
		el.setAttribute("activity", activity);
		el.setAttribute("url", url);
 
		// Add to list
		list.add(list.size(), el);
		
		return true;
	}
	
	// Return Layout element
	private Element GetLayout(int layoutIndex)
	{
		// An index at or past the end gives null, and GetLayoutType(int), GetNumSubLayout and
		// GetSubLayout dereference the result, so they need an index below GetNumLayoutItems().
		if (layoutIndex >= list.size())
			return null;
		
		return list.get(layoutIndex); 
	}
	
	// Used internally to return attributes
	private String GetLayoutAttr(int layoutIndex, String val)
	{
		// An out-of-range index gives "", as does a missing attribute through DOM getAttribute, so
		// callers cannot tell the two apart.
		if (layoutIndex >= list.size())
			return "";
		else
			return list.get(layoutIndex).getAttribute(val); 
	}
	
	/**
	 * The no-argument form reads "type" from the wrapped element itself, not from a tab.
	 */
	public String GetLayoutType()
	{
		return elem.getAttribute("type");
	}
	
	// Return the item type (TABS, etc.)
	public String GetLayoutType(int layoutIndex)
	{
		// Returns the tag name, which is "Tab" for items added by InsertLayoutItem.
		return GetLayout(layoutIndex).getTagName();
	}
	
	public String GetLayoutName(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "name");
	}
	
	public String GetLayoutTitle(int layoutIndex)
	{
		String titleStr = GetLayoutAttr(layoutIndex, "title");
		
		// Look up the title in the string table and use the localized version
		for (int idx = 0; idx < 527; idx++)
			if (EPLocal.GetString(idx, 0).equals(titleStr))
			{
				titleStr = EPLocal.GetString(idx);
				break;
			}
		
		return titleStr;
	}
	
	// Return the tab title from the activity name passed in
	public String GetLayoutTitleFromActivityName(String activityStr)
	{
		// A linear search that returns the localized title of the first tab whose activity equals
		// activityStr, or "" if none does; activityStr must not be null.
		int numTabs = GetNumLayoutItems();
		
		for (int idx = 0; idx < numTabs; idx++)
			if (activityStr.equals(GetLayoutActivity(idx)))
				return GetLayoutTitle(idx);
		
		return "";
	}
	
	public String GetLayoutImg(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "img");
	}
	
	// Returns the URL assigned to the tab (if any)
	public String GetLayoutURL(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "url");
	}
	
	public String GetLayoutActivity(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "activity");
	}

	public int GetNumSubLayout(int layoutIndex)
	{
		int cnt = 0;
		
		NodeList nodeList = GetLayout(layoutIndex).getChildNodes();
		int num = nodeList.getLength();
		for (int index = 0; index < num; index++) 
		{
			Node node = nodeList.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				cnt += 1;
		}
		return cnt;
	}
	
	// Return Sub layout element
	private Element GetSubLayout(int layoutIndex, int index)
	{
		// index counts only element children. For children text, A, text, B, index 1 returns B.
		// When none is found it logs and returns null, which the GetSubLayout getters then
		// dereference.
		int cnt;
		
		cnt = 0;
		NodeList nodeList = GetLayout(layoutIndex).getChildNodes();
		int num = nodeList.getLength();
		for (int i = 0; i < num; i++) 
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				if (cnt == index)
					return (Element)node;

				cnt += 1;
			}
		} 
		
		if (ApplicationData.EP_DEBUG) Log.e("DefinesLayout", "GetSubLayout(" + layoutIndex + ", " + index + ") failed");
		return null;
	}
	
	// Used internally to return attributes
	private String GetSubLayoutAttr(int layoutIndex, int index, String val)
	{
		return GetSubLayout(layoutIndex, index).getAttribute(val); 
	}
	/**
	 * For an element, getNodeName is the tag name.
	 */
	public String GetSubLayoutType(int layoutIndex, int index)
	{
		return GetSubLayout(layoutIndex, index).getNodeName();			
	}
	
	public String GetSubLayoutName(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "name");
	}
	
	public String GetSubLayoutTitle(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "title");
	}
	
	public String GetSubLayoutImg(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "img");
	}
	
	public String GetSubLayoutActivity(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "activity");
	}
}
