package com.norbera.common.Manifest;

import android.util.Log;

import com.norbera.common.ApplicationData;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Wraps a DOM Element. elem may be null, in which case the attribute and tag accessors return an
 * empty string and the sub-element lookups return null or leave the list unchanged.
 */
public class NorbeRaElement {
    public Element              elem;
    protected Document          doc;

    public NorbeRaElement(Element currEl) {
        elem = currEl;
    }

    private DocumentBuilderFactory factory;
    /**
     * Parses the stream and keeps only its root element. If parsing fails, the error is logged or
     * printed rather than thrown, and elem stays null.
     */
    public NorbeRaElement(InputStream is) {
        Element nextChildElement = null;
        DocumentBuilder parser = null;
        try {
            parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        }
        Document xmlDocument = null;
        try {
            xmlDocument = parser.parse(is);
        } catch (DOMException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaElement", "DOMException: " + e.getLocalizedMessage());
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(xmlDocument != null) {
            nextChildElement = xmlDocument.getDocumentElement();

            elem = nextChildElement;
            xmlDocument = null;
        }
    }

    public NorbeRaElement GetParent() {
        if (elem == null) return null;
        return (new NorbeRaElement((Element) (elem.getParentNode())));
    }

    public String GetAttribute(String element) {
        // Do not return null string in case they use it as some point and crash
        if (elem == null) return "";
        return (elem.getAttribute(element));
    }

    public String GetTagName() {
        if (elem == null) return "";
        return (elem.getTagName());
    }

    /****************************************************************
     * Purpose - parse each item in a description to look for newlines
     * and bullets. The Description (desc) element in the XML files
     * may contain text mixed with br, ul and li elements, e.g.:
     *  <desc html="1" item="3" s="">
     *  Some descriptions:
     *  <ul><li>First item
     *   <li>Second item
     *  </ul>
     *  A line of text<br>
     *  Another line of text<br>
     *</desc>
     *
     * The desc typically has a number of ul and li encodings. The lis are items and
     * the uls mark the beginning and end of lists.
     *
     * The method below pulls out the text and puts in newlines for br items,
     * bullets for items and newline before bullets on entering lists, i.e
     * <  ul><li>Item1<li>Item2</ul>
     * becomes:
     * <newline><bullet>Item1<bullet>Item2
     *
     */

    public String GetDescItem(Node item) {
        StringBuilder    retStr = new StringBuilder();

        NodeList            liList = item.getChildNodes();
        int                 numLis = liList.getLength();

        for (int li_idx=0; li_idx<numLis; li_idx++) {
            // lidesc is the same child node as liList.item(li_idx).
            Node            lidesc = item.getChildNodes().item(li_idx);

            // Only element and text nodes add output. Comments and CDATA sections are dropped, and
            // so are elements other than br, ul and li, together with all their text.
            if (liList.item(li_idx).getNodeType() == Node.ELEMENT_NODE)  {
                Element el = (Element) liList.item(li_idx);
                if (el.getTagName().equals("br")) {
                    retStr.append("\n");
                }
                else if (el.getTagName().equals("ul")) {
                    // A list starts on a new line, and its li children are handled by the
                    // recursive call. For example, Intro<ul><li>A</li><li>B</li></ul> becomes
                    // Intro, a newline, then "•A•B".
                    retStr.append("\n");
                    String subStr = GetDescItem(lidesc);
                    retStr.append(subStr);
                }
                else if (el.getTagName().equals("li")) {
                    String bullet = "\u2022";               // Bullet character
                    retStr.append(bullet);
                    String subStr = GetDescItem(lidesc);
                    retStr.append(subStr);
                }
            }
            else if (liList.item(li_idx).getNodeType() == Node.TEXT_NODE) {
                // Text is appended as is, so whitespace and line breaks from the source XML are
                // kept.
                retStr.append(lidesc.getNodeValue());
            }
        }

        return(retStr.toString());
    }

    public String GetText() {
        // Flattens this element's own content with GetDescItem.
        return(GetDescItem(elem));
    }

    /****************************************************************
     * Purpose - case-insensitive search of the serialized XML of
     * this element for the given text
     ****************************************************************/
    public boolean Search(String srchStr) {
        if (elem == null) {  // Don't search an empty element
            return(false);
        }
        String xmlValue = "";
        try {
            // On IOException, xmlValue stays an empty string and the search runs over that.
            xmlValue = NorbeRaXml.getStringFromNode(elem);
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaElement", "Search: IOException: " + e.getLocalizedMessage());
            }
        }
        // Both sides are lowercased so the match ignores case. The text searched is the string
        // from getStringFromNode, not only the element's text content.
        xmlValue = xmlValue.toLowerCase();
        srchStr = srchStr.toLowerCase();
        return (xmlValue.contains(srchStr));
    }

    public NorbeRaElement GetSubElement(String tag) {
        if (elem != null) {
            // getElementsByTagName searches all descendants in document order, so the first match
            // may be nested below other children.
            NodeList   nlList = elem.getElementsByTagName(tag);
            if (nlList.getLength() > 0) {
                return(new NorbeRaElement((Element)nlList.item(0)));
            }
        }
        return(null);
    }

    public List<NorbeRaElement> GetSubElements(String tag, List<NorbeRaElement> subElements) {
        if (elem != null) {
            // Appends every descendant with this tag to the caller's list and returns that same
            // list. If elem is null, the list is returned untouched.
            NodeList nlList = elem.getElementsByTagName(tag);
            for (int itemIdx=0; itemIdx<nlList.getLength(); itemIdx++) {
                NorbeRaElement norbeRaElement = new NorbeRaElement((Element)nlList.item(itemIdx));
                subElements.add(norbeRaElement);
            }
        }
        return(subElements);
    }

    public List<NorbeRaElement> GetSubElementsNonRecursive(String tag, List<NorbeRaElement> subElements) {
        if (elem != null) {
            // Unlike GetSubElements, this looks only at direct children, and it also appends to
            // and returns the caller's list.
            NodeList nlList = elem.getChildNodes();
            int length = nlList.getLength();
            for (int itemIdx=0; itemIdx<length; itemIdx++) {
                if (nlList.item(itemIdx).getNodeType() == Node.ELEMENT_NODE)  {
                    if (((Element)nlList.item(itemIdx)).getTagName().equals(tag)) {
                        NorbeRaElement norbeRaElement = new NorbeRaElement((Element)nlList.item(itemIdx));
                        subElements.add(norbeRaElement);
                    }
                }
            }

        }
        return(subElements);
    }

}
