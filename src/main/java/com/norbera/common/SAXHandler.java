package com.norbera.common;

import org.xml.sax.helpers.DefaultHandler;

// SAX handler for the well-formedness checks of NorbeRaXml and DownloadLibraryItem:
// the parse itself throws SAXException on a malformed file, nothing is collected.
public class SAXHandler extends DefaultHandler
{
}
