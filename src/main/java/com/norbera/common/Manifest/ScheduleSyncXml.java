/*
 * Builds and reads a "ScheduleSync" document made of header attributes on the root element and a
 * list of Item elements, each with "id", "oper" and "ts". SetHeader and AddItem write the
 * document. The header getters read from the element whose tag is the inherited top name and
 * return "" unless exactly one such element exists. The item getters go through GetElem by
 * position, and GetItem turns an item into a UserProfileItem.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Data.UserProfileItem;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleSyncXml extends NorbeRaXml
{	
	private static String elemNameArray = "Item";
	
    public ScheduleSyncXml(String path)
    {
    	super(path, "ScheduleSync", Arrays.asList(elemNameArray.split(",")), false);
    }
    
    /**
     * Writes straight onto the root element and always returns true.
     */
    public boolean SetHeader(String confid, String curTs, String lastTs)
    {
    	boolean ret = true;
    	
    	doc.getDocumentElement().setAttribute("confid", confid);
    	doc.getDocumentElement().setAttribute("ts", curTs);
    	doc.getDocumentElement().setAttribute("lastTs", lastTs);

    	return(ret);
    }
    
    /**
     * Returns the text of the document's leading comment, or "" when the first child node is of
     * any other type.
     */
    public String GetComment()
    {
    	String ret = "";
    	
    	Node node = doc.getFirstChild();
    	if(node.getNodeType() == Node.COMMENT_NODE)
    		ret = ((Comment)node).getData();
    	
    	return(ret);
    }
    
    public String GetConfid()
    {
    	String ret = "";
    	
    	NodeList list = doc.getElementsByTagName(top);
    	// An absent or repeated top element yields "", and DOM getAttribute also yields "" for a
    	// missing attribute; the other header getters follow the same pattern.
    	if(list.getLength() == 1)
    	{
    		ret = ((Element)list.item(0)).getAttribute("confid");
    	}
    	
    	return(ret);
    }
    
    public String GetTs()
    {
    	String ret = "";
    	
    	NodeList list = doc.getElementsByTagName(top);
    	if(list.getLength() == 1)
    	{
    		ret = ((Element)list.item(0)).getAttribute("ts");
    	}
    	
    	return(ret);
    }
    
    public String GetError()
    {
    	String ret = "";
    	
    	NodeList list = doc.getElementsByTagName(top);
    	if(list.getLength() == 1)
    	{
    		ret = ((Element)list.item(0)).getAttribute("err");
    	}
    	
    	return(ret);
    }

    public String GetLastTS()
    {
    	String ret = "";
    	
    	NodeList list = doc.getElementsByTagName(top);
    	if(list.getLength() == 1)
    	{
    		ret = ((Element)list.item(0)).getAttribute("lastTs");
    	}
    	
    	return(ret);
    }
    
    /**
     * Returns "" when there is no element at idx; GetItemOper and GetItemTs use the same pattern.
     */
    public String GetItemId(int idx)
    {
    	String ret = "";
    	
    	Element elem = GetElem(idx);
    	if(elem != null)
    	{
        	String tmp = elem.getAttribute("id");
        	if(tmp != null)
        		ret = tmp;
    	}
    	return(ret);
    }

    public String GetItemOper(int idx)
    {
    	String ret = "";
    	
    	Element elem = GetElem(idx);
    	if(elem != null)
    	{
        	String tmp = elem.getAttribute("oper");
        	if(tmp != null)
        		ret = tmp;
    	}
    	
    	return(ret);
    }
    
    public String GetItemTs(int idx)
    {
    	String ret = "";
    	
    	Element elem = GetElem(idx);
    	if(elem != null)
    	{
        	String tmp = elem.getAttribute("ts");
        	if(tmp != null)
        		ret = tmp;
    	}
    	
    	return(ret);
    }
    
    /**
     * val is stored as the item's "id"; the new element goes to InsertElement, whose result is
     * returned.
     */
    public boolean AddItem(String ts, String oper, String val)
    {
    	Element el = doc.createElement("Item");

    	el.setAttribute("oper", oper);
    	el.setAttribute("ts", ts);
    	el.setAttribute("id", val);
    	
    	return (InsertElement(el));
    }
    
    /**
     * Fills a UserProfileItem from the item's "id", "ts" and "oper", passing "id" in two positions
     * alongside fixed strings.
     */
    public UserProfileItem GetItem(int index)
    {
    	Element elem = GetElem(index);
    	
    	UserProfileItem pi = new UserProfileItem();
    	pi.Init("", "", "privt", "agenda", "schedule", elem.getAttribute("id"), "0", elem.getAttribute("ts"), elem.getAttribute("oper"), elem.getAttribute("id"));
    	
    	return(pi);
    }
}
