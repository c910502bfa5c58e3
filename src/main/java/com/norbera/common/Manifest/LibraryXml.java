/*
 * Keeps a library document of "Item" elements, each recording a type, local and download flags, a
 * url and a path. AddLibraryItem builds a new element, first creating an empty document if none is
 * loaded, and hands it to InsertElement. SetLibraryItem finds an existing element by url and
 * rewrites its flags and path in place.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LibraryXml extends NorbeRaXml
{
	private static String elemNameArray = "Item";

	public LibraryXml(String fileNamePath)
	{
		super(fileNamePath, "Library", Arrays.asList(elemNameArray.split(",")), false);
	}

	/**
	 * Changes the inherited fileNamePath and does nothing else, so the loaded document stays as it
	 * is.
	 */
	public void SetFilePath(String fileNamePath)
	{
		this.fileNamePath = fileNamePath;
	}

	public NorbeRaElement AddLibraryItem(String type, boolean local, boolean download, String url, String path)
    {
    	// Generate an empty document if it doesn't exists yet
   	 	if(doc == null)
   	   	{
   	   		DocumentBuilderFactory factory;
   			try 
   			{
   				factory = DocumentBuilderFactory.newInstance();
   		        DocumentBuilder builder = factory.newDocumentBuilder();
   		        doc = builder.newDocument();
   		    }
   			catch (ParserConfigurationException e) 
   			{
   				e.printStackTrace();
   			}
   	   	}

        Element em = doc.createElement("Item");
        em.setAttribute("path", name);
        em.setAttribute("type", type);
        if(local)
        {
        	em.setAttribute("local", "true");
        }
        else
        {
        	em.setAttribute("local", "false");
        }

        if(download)
        {
        	em.setAttribute("download", "true");
        }
        else
        {
        	em.setAttribute("download", "false");
        }

        em.setAttribute("url", url);
        // Replaces the value set from name above, so the stored path is the path argument.
        em.setAttribute("path", path);

        // The wrapper is returned only if InsertElement accepts the element; otherwise the result
        // is null.
        return InsertElement(em) ? new NorbeRaElement(em) : null;
	}

    public boolean SetLibraryItem(String url, String local, String download, String path)
    {
   	 	NodeList nodeList = doc.getChildNodes();
   	 	// Expects exactly one top-level node, the root; any other count returns false.
   	 	if(nodeList.getLength() != 1)
   	 	{
   	 		return false;
   	 	}

   	 	// We only support one item
   	 	Element em = (Element)nodeList.item(0);
   	 	NodeList nodeList2 = em.getChildNodes();

   	 	// Only element children are compared, so whitespace text nodes are skipped, and the first
   	 	// element whose url attribute equals url is updated.
   	 	for(int idx=0; idx < nodeList2.getLength(); ++idx)
   	 	{
   	 		Node node = nodeList2.item(idx);
   	 		if(node.getNodeType() == Node.ELEMENT_NODE)
   	 		{
   	 			Element elem = (Element)node;
   	 			String elemUrl = elem.getAttribute("url");
   	 			if(elemUrl.equals(url))
   	 			{
   	   	 			// Values are stored as given, unlike AddLibraryItem, which writes only "true"
   	   	 			// or "false".
   	   	 			elem.setAttribute("local", local);
   	   	 			elem.setAttribute("download", download);
   	   	 			elem.setAttribute("path", path);
   	   	 			return true;
   	 			}
   	 		}
   	 	}

   	 	return false;
    }
}
