/*
 * Parses an XML feed into a DOM and answers lookups on the Item elements found under its first
 * Media element. Open must succeed first: it parses the stream and caches the Item list, and
 * GetNumItems, GetElemText and GetElemItem all read that list. Each lookup takes an item index and
 * a child element name, scans that item's direct children in document order, and returns the first
 * match's text or its "s" attribute. It returns an empty string when nothing matches, while a
 * parse failure is thrown as a RuntimeException instead of giving a false result.
 */
package com.norbera.common;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppDataXml extends BaseFeedParser {
	private DocumentBuilderFactory factory;
	private Document doc;
	private NodeList itemList;

	protected AppDataXml(String feedUrl) {
	super(feedUrl);
	}
	private boolean parseXmlFile(InputStream is, boolean bInternal){
		try {
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
			// getElementsByTagName searches every depth below the root, and only the first Media
			// element in document order is used; if there is none, item(0) is null, the next line
			// throws, and the catch rethrows it wrapped.
			Element mediaList = (Element)doc.getDocumentElement().getElementsByTagName("Media").item(0);
			// Item elements are matched at any depth inside Media, so nested Items are counted and
			// indexed too, in document order.
			itemList = mediaList.getElementsByTagName("Item");
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private boolean saveXmlFile(String filename)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Message> messages = new ArrayList<Message>();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(this.getInputStream());
			 
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("tag");
			for (int i = 0; i < items.getLength(); i++) {
				Message message = new Message();
				Node item = items.item(i);
				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++) {
				}
				messages.add(message);
			}
			return true;						
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
	
	public String GetElemText(String name, int index) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("name", name);
		}
		// An index equal to or beyond the item count skips the scan and yields the empty string.
		if (index < itemList.getLength()) {
			Node item = itemList.item(index);
			if (ApplicationData.EP_DEBUG) {
				Log.i("item.value", item.getNodeName());
			}
			NodeList properties = item.getChildNodes();
			for (int j = 0; j < properties.getLength(); j++) {
				Node property = properties.item(j);
				if (ApplicationData.EP_DEBUG) {
					Log.i("prop.name", property.getNodeName());
				}
				String propName = property.getNodeName();
				// A match whose children include no text node does not end the search: later
				// siblings with the same name are still tried, so <title/><title>A</title> yields
				// "A".
				if (name.equals(propName)) {
					// the property may have no inner text
					NodeList textProp = property.getChildNodes();
					
					if (textProp.getLength() > 0) {
						for (int z=0; z < textProp.getLength(); z++) {
							if (ApplicationData.EP_DEBUG) {
								Log.i("prop.name", textProp.item(z).getNodeValue());
							}
							// Only TEXT_NODE counts, so CDATA sections and comments are passed
							// over, and for <title>Hi<b/>there</title> just "Hi" is returned.
							if (textProp.item(z).getNodeType() == Node.TEXT_NODE) {
								return textProp.item(z).getNodeValue();
							}
						}
					}
				} 
			}
		}
		return "";
	}
	public String GetElemItem(String name, int index) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("name", name);
		}
		if (index < itemList.getLength()) {
			Node item = itemList.item(index);
			if (ApplicationData.EP_DEBUG) {
				Log.i("item.value", item.getNodeName());
			}
			NodeList properties = item.getChildNodes();
			for (int j = 0; j < properties.getLength(); j++) {
				Node property = properties.item(j);
				if (ApplicationData.EP_DEBUG) {
					Log.i("prop.name", property.getNodeName());
				}
				String propName = property.getNodeName();
				if (name.equals(propName)) {
					// A matching element without an "s" attribute is skipped, and the scan goes on
					// to later siblings with the same name.
					Node attrNode = property.getAttributes().getNamedItem("s"); 
					if (attrNode != null) {
						return attrNode.getNodeValue();
					}
				} 
			}
		}
		return "";
	}
	/**
	 * Returns true when parsing succeeds; on failure parseXmlFile throws instead of returning
	 * false.
	 */
	public boolean Open(InputStream is) {
		return parseXmlFile(is, true);
	}
	public int GetNumItems() {
		return itemList.getLength();
	}
	public boolean Save(String filename) {
		return saveXmlFile(filename);
	}
}
