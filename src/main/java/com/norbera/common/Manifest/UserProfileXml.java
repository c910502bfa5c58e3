/*
 * SetHeader writes the root attributes and GetHeader reads them back, including err, log and user,
 * which the server adds. AddItem builds an Item element with nine attributes and hands it to the
 * base class. GetItem reads one back into a UserProfileItem, taking confid from the header and not
 * from the item.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Data.UserProfileItem;

import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The EP Connect sync document: UserProfile.BuildOutputXml writes it (header and items),
// the server answers with the same document plus err, log and user on the header.
public class UserProfileXml extends NorbeRaXml
{	
	private static String elemNameArray = "Item";
	
    public UserProfileXml(String path)
    {
    	super(path, "UserProfile", Arrays.asList(elemNameArray.split(",")), false);
    }
    
    /**
     * Sets attributes on the document element directly and overwrites any earlier values.
     */
    public void SetHeader(String confid, String queue, String curTs, String lastTs, String rate)
    {
    	Element top = doc.getDocumentElement();
    	top.setAttribute("confid", confid);
    	top.setAttribute("queue", queue);
    	top.setAttribute("ts", curTs);
    	top.setAttribute("lastTs", lastTs);
    	top.setAttribute("rate", rate);
    }
    
    private String GetHeader(String attr)
    {
    	String ret = "";
    	
    	// Finds the root by the base-class tag name. Zero matches, or more than one, give an empty
    	// string, and a missing attribute reads as an empty string under DOM rules.
    	NodeList list = doc.getElementsByTagName(top);
    	if(list.getLength() == 1)
    	{
    		ret = ((Element)list.item(0)).getAttribute(attr);
    	}
    	
    	return(ret);
    }
    
    public String GetQueue()	{ return GetHeader("queue"); }
    public String GetLastTS()	{ return GetHeader("lastTs"); }
    public String GetRate()		{ return GetHeader("rate"); }
    public String GetErr()		{ return GetHeader("err"); }
    public String GetLog()		{ return GetHeader("log"); }
    public String GetUser()		{ return GetHeader("user"); }
    
    public void AddItem(String user, String perm, String table, String type, String tid, String idx, String ts, String oper, String val)
    {
    	Element el = doc.createElement("Item");

    	el.setAttribute("user", user);
    	el.setAttribute("perm", perm);
    	el.setAttribute("table", table);
    	el.setAttribute("type", type);
    	el.setAttribute("tid", tid);
    	el.setAttribute("idx", idx);
    	el.setAttribute("ts", ts);
    	el.setAttribute("oper", oper);
    	el.setAttribute("val", val);
    	
    	// The base class places the element in the document.
    	InsertElement(el);
    }
    
    public UserProfileItem GetItem(int index)
    {
    	Element elem = GetElem(index);
    	// An index with no element gives null, not an empty item.
    	if(elem == null)
    		return(null);
    	
    	UserProfileItem pi = new UserProfileItem();
    	// Every item takes the document's confid from the header.
    	pi.Init(GetHeader("confid"), elem.getAttribute("user"), elem.getAttribute("perm"), elem.getAttribute("table"), elem.getAttribute("type"),
    			elem.getAttribute("tid"), elem.getAttribute("idx"), elem.getAttribute("ts"), elem.getAttribute("oper"), elem.getAttribute("val"));
    	
    	return(pi);
    }
}
