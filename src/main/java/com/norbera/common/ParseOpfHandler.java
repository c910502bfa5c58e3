package com.norbera.common;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseOpfHandler extends DefaultHandler{
	
	//============================================================
    // Our DataSet to be filled during parsing of the XML.
    //============================================================
    // This should be an instance of the class where the parsed data should be stored
    private ParsedOpfDataSet myParsedExampleDataSet = new ParsedOpfDataSet();
    
    /** Could be called to get at the parsed data */
    public ParsedOpfDataSet getParsedData() {
            return this.myParsedExampleDataSet;
    }
    
    
    //===========================================================
    // Methods
    //===========================================================
    
    @Override
    public void startDocument() throws SAXException {
            // A new data set for each document, so reusing the handler does not add to earlier
            // counts.
            this.myParsedExampleDataSet = new ParsedOpfDataSet();
    }
    
    @Override
    public void endDocument() throws SAXException {
            // Nothing to do
    }
    
    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">*/
    @Override
    public void startElement(String namespaceURI, String localName,
                    String qName, Attributes atts) throws SAXException {
            // Elements are matched by localName, which needs a namespace-aware parser. Each
            // itemref counts as one chapter.
            if (localName.equals("itemref")) {
    		    this.myParsedExampleDataSet.itemRefCnt++;
            } else if (localName.equals("item") && atts.getValue("media-type").equals("image/png")) {
            	this.myParsedExampleDataSet.imagePngList.add(atts.getValue("href"));
            } else if (localName.equals("item") && (atts.getValue("media-type").equals("image/jpg") || atts.getValue("media-type").equals("image/jpeg"))) {
            	this.myParsedExampleDataSet.imageJpgList.add(atts.getValue("href"));
            } else if (qName.equals("dc:title")) {
            	startElemChar=true;
            }
    }
    
    boolean startElemChar;
  
    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
                    throws SAXException {
            // Any closing tag ends title capture.
            startElemChar=false;
    }
    
    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void characters(char[] ch, int start, int length) {
            // Each call replaces title rather than appending to it.
            if(startElemChar)
               	myParsedExampleDataSet.title = new String(ch, start, length);
    }
}
