package com.norbera.common;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fields keep their defaults (false, empty, empty) when parsing fails early.
 */
public class ResponseXml {
	boolean success = false;
	String msg = "";
	String data = "";

	protected ResponseXml() {

	}

	/**
	 * Parse( response )
	 * 
	 * Description:<br>
	 * <P>This function is called to parse the response xml file </P>
	 * 
	 * @param fin
	 *            - File to parse
	 * 
	 * @Pre
	 * @Post
	 * @return boolean true if successful parse
	 */
	boolean Parse(InputStream fin) {
		boolean rc = false;
			
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not expand entity references from the response
			factory.setExpandEntityReferences(false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document doc = builder.parse(fin);

			// Parse closes the stream itself, so callers must not read it afterwards.
			fin.close();
			
			if (doc == null){
				if (ApplicationData.EP_DEBUG) Log.e("ResponseXml", "Unable to parse input file");
				return rc;
			}

			final NodeList ways = doc.getElementsByTagName("Response");

			// Exactly one Response element is required. Its first child is cast to Element, so
			// whitespace text ahead of it throws, and that is caught as a failed parse.
			if (ways.getLength() == 1) { // Should only be 1
				final Element el = (Element)ways.item(0).getFirstChild();
				
				msg = el.getAttribute("msg");	
				// Only the exact string "true" counts as success.
				success = el.getAttribute("success").equals("true"); // Return true if string is = "true"
				
				final Node node = el.getFirstChild();
				if (node != null) {
					
					// data is set only when the element's first child is text; otherwise it stays
					// empty.
					if (node.getNodeType() == Node.TEXT_NODE)
						// Just save off the value
						data = node.getNodeValue();
				}
				else{
					if (ApplicationData.EP_DEBUG) Log.e("ResponseXml", "Unable to get element");
				}
				// Returned true even when no data was found.
				rc = true;
			}
		} 
		catch (final ParserConfigurationException pce) {
			if (ApplicationData.EP_DEBUG) Log.e("DefinesLayout", "Unable to create document");

		}
		catch(OutOfMemoryError e1){
			if (ApplicationData.EP_DEBUG) Log.e("ResponseXml", "parseXmlFile: OutOfMemoryError: "+e1.getLocalizedMessage());
			return false; 
		}
		catch(Exception e2){
			if (ApplicationData.EP_DEBUG) Log.e("ResponseXml", "parseXmlFile: Exception: "+e2.getLocalizedMessage());
			return false; 
		}

		return rc;
	}

	public boolean IsSuccess() {
		return success;
	}

	public String GetMsg() {
		return msg;
	}
	
	public String GetData() {
		return data;
	}

}
