package com.norbera.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads an OPF package document into a count of itemref elements, the image hrefs by type, and the
 * title.
 */
public class ParseOpf  {
	private ParsedOpfDataSet opfData;
	public int itemRefCnt;
	
	/**
	 * Keeps only itemRefCnt. opfData stays null, so GetTitle returns "" and GetNumChapters returns
	 * 0. Any failure leaves itemRefCnt at 0.
	 */
	ParseOpf(String url){
		try{
			URL aURL = new URL(url);
			
           
            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
        
            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            // Turning off external entities stops the parser from reading resources named inside
            // the document. Parsers without these features still continue.
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            
            /* Create a new ContentHandler and apply it to the XML-Reader*/
            ParseOpfHandler opfHandler = new ParseOpfHandler();
            xr.setContentHandler(opfHandler);
            
           /* Parse the xml-data from our URL. */
             xr.parse(new InputSource(aURL.openStream()));
                    /* Parsing has finished. */
            /* The handler now provides the parsed data to us. */
            ParsedOpfDataSet dataSet = opfHandler.getParsedData();
            itemRefCnt=dataSet.itemRefCnt;
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("ParseOpf",e.getLocalizedMessage());
		}

	}
	ParseOpf () {
	}
	/**
	 * Returns false on a parse, I/O or other failure. In that case opfData and itemRefCnt keep
	 * their earlier values.
	 */
	public boolean Parse(String opfFile) {
		try 
		{
	
			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);	// Android's parser is; ParseOpfHandler reads localName
			SAXParser sp = spf.newSAXParser();
		
			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			// Same external-entity setting as the URL constructor.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			ParseOpfHandler opfHandler = new ParseOpfHandler();
			xr.setContentHandler(opfHandler);
	
	            
			/* Parse the xml-data from the file. */
			File file = new File(opfFile);
			InputStream inputStream = new FileInputStream(file);
		
			InputSource is = new InputSource(inputStream);
			xr.parse(is);       
	            /* The handler now provides the parsed data to us. */
			opfData = opfHandler.getParsedData();
			itemRefCnt = opfData.itemRefCnt;
		} catch (SAXException e){
			if (ApplicationData.EP_DEBUG)
				Log.e("ParseOpf",e.getLocalizedMessage());
			return false;
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("ParseOpf",e.getLocalizedMessage()+"  "+opfFile);
			return false;
		} catch (Exception e) {
				if (ApplicationData.EP_DEBUG)
					Log.e("ParseOpf",e.getLocalizedMessage());
				return false;
		}	
		return true;
	}
	
	/**
	 * Empties the counts and image lists but keeps the opfData object and its title.
	 */
	void Clear() {
		if (opfData!=null)
			opfData.Clear();
		itemRefCnt=0;
	}
	
	ParsedOpfDataSet GetOpfData() {
		return opfData;
	}
	
	/**
	 * These two calls tolerate a missing parse; the image getters below need opfData set.
	 */
	public String GetTitle() {
		return opfData != null ? opfData.GetTitle() : "";
	}

	public int GetNumChapters() {
		return opfData != null ? opfData.GetNumChapters() : 0;
	}

	public String GetPngFile(int index) {
		return opfData.GetPngFile(index);
	}
	
	public String GetJpgFile(int index) {
		return opfData.GetJpgFile(index);
	}
}
