/*
 * Parses an XML stream with DOM and lets callers walk it one level at a time through a stack of
 * element lists. Open parses the stream and seeds the stack with the element children of the first
 * "Maps" element below the root. PushList descends into one item's element children, and PopList
 * goes back up a level. All getters index into the list on top of the stack. The stack is static,
 * so every instance shares it, each Open resets it, and no getter or push/pop can be used before
 * the first Open.
 */
package com.norbera.common;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MapDataXml extends BaseFeedParser {    
    private Document doc=null;
    private DocumentBuilderFactory factory;
    private ArrayList<Node> itemList;
    /**
     * Stack of levels whose last entry is the current level. Entries hold only element nodes.
     */
    private static ArrayList<ArrayList<Node>> itemListList;

    public MapDataXml()
    {
        super("http://www.yahoo.com");

    }
    /**
     * Any failure is rethrown as a RuntimeException, so this method either returns true or throws.
     * That includes a parse error or a document with no "Maps" element below the root, where
     * nm.item(0) is null.
     */
    private boolean parseXmlFile(InputStream _is, boolean validating){
        try {
                factory = DocumentBuilderFactory.newInstance(  );

                // Keep the parser from resolving external entities; unsupported features are ignored
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                } catch (Exception ignored) {
                }
                try {
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                // Entity references stay as reference nodes instead of being replaced by their
                // content.
                factory.setExpandEntityReferences(false);

                DocumentBuilder builder = factory.newDocumentBuilder();            
                doc=builder.parse(_is);

                // getElementsByTagName searches only descendants of the root, so a root element
                // that is itself named "Maps" is not matched. Only the first match in document
                // order is used.
                NodeList nm=doc.getDocumentElement().getElementsByTagName("Maps");

                itemList=new ArrayList<Node>(  );
                
                for(int i=0;i<nm.item(0).getChildNodes().getLength();i++)
                {
                    Node node_i=nm.item(0).getChildNodes().item(i);
                    // Whitespace, text and comment nodes between tags are dropped, so the indices
                    // used by the getters count elements only.
                    if(node_i.getNodeType()==Node.ELEMENT_NODE) {
                        itemList.add(nm.item(0).getChildNodes().item(i));                        
                    }
                }

                // Replaces any earlier navigation state with a single base level.
                itemListList = new ArrayList<ArrayList<Node>>();
                itemListList.add(itemList);
                
            	
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * The base level is never removed; at the base this returns false and the stack is left as it
     * is.
     */
    public boolean PopList()
    {
        boolean bRet=false;
        if(itemListList.size() > 1)
        {
           itemListList.remove(itemListList.size()-1);
           bRet=true;
        }
        return bRet;
    }

    /**
     * Only the upper bound of index is checked, so a negative index reaches ArrayList.get and
     * throws. A level is pushed whenever the item has any child node. If those children are only
     * text, the pushed level is empty and GetNumItems returns 0 until PopList is called.
     */
    public boolean PushList(int index)
    {
        boolean bRet=false;
        if( index < itemListList.get(itemListList.size()-1).size() )
        {
            ArrayList<Node> tmpList = new ArrayList<Node>();

            // The cast holds because only ELEMENT_NODE entries are ever placed in a level.
            NodeList nm=((Element)itemListList.get(itemListList.size()-1).get(index)).getChildNodes();
            if(nm.getLength()>0)
            {
                for(int i=0;i<nm.getLength();i++)
                {
                    Node node_i=nm.item(i);
                    if(node_i.getNodeType()==Node.ELEMENT_NODE) {
                        tmpList.add(nm.item(i));
                    }
                }
                itemListList.add(tmpList);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Returns the tag name of the item at index on the current level, or "" when index is past the
     * end.
     */
    public String GetType(int index)
    {
        String strName = "";
        if( index < itemListList.get(itemListList.size()-1).size() )
        {
            Node item=itemListList.get(itemListList.size()-1).get(index);
            if(ApplicationData.EP_DEBUG) Log.i("item.value", item.getNodeName());
            strName = item.getNodeName();
        }
        return strName;
    }

    /**
     * DOM's getAttribute returns "" for a missing attribute, so a missing attribute and an
     * out-of-range index both give "".
     */
    public String GetAttr(int index, String attr)
    {
        String strValue="";
        if( index < itemListList.get(itemListList.size()-1).size() )
        {
            Node item= itemListList.get(itemListList.size()-1).get(index);

            // Make sure we have an ELEMENT_NODE
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                // Cast the node to an Element to read its attributes.
                Element itemElement = (Element) item;

                return itemElement.getAttribute(attr);
            }
        }

        return strValue;
    }

    /**
     * Searches only the direct child elements of the item and returns the attribute from the first
     * one whose tag equals nm.
     */
    public String GetSubItemAttr(int index, String nm, String attr)
    {
        String strValue="";
        if( index < itemListList.get(itemListList.size()-1).size() )
        {
            Node item= itemListList.get(itemListList.size()-1).get(index);

            // Make sure we have an ELEMENT_NODE
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                NodeList nm_item=((Element)item).getChildNodes();
                if(nm_item.getLength()>0){
                    for(int location=0;location<nm_item.getLength();location++)
                    {
                        Node node_location=nm_item.item(location);
                        if(node_location.getNodeType()==Node.ELEMENT_NODE&&node_location.getNodeName().equals(nm))
                            return ((Element)node_location).getAttribute(attr);
                    }
                }
            }
        }
        return strValue;
    }

    /**
     * Returns the data of the first text node directly under a child element named name. If the
     * first such child has no text node, later siblings with the same name are tried. A CDATA
     * section has its own node type and is not read here, and text split around nested elements is
     * not joined.
     */
    public String GetSubItemText(int index, String name)
    {
        String strValue="";
        if( index < itemListList.get(itemListList.size()-1).size() )
        {
            Node item= itemListList.get(itemListList.size()-1).get(index);

            // Make sure we have an ELEMENT_NODE
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                NodeList nm_item=((Element)item).getChildNodes();
                if(nm_item.getLength()>0){
                    for(int location=0;location<nm_item.getLength();location++)
                    {
                        Node node_location=nm_item.item(location);
                        if(node_location.getNodeType()==Node.ELEMENT_NODE&&node_location.getNodeName().equals(name)) {
                            NodeList inodes = ((Element) node_location).getChildNodes();
                            if (inodes.getLength() > 0) {
                                for (int i = 0; i < inodes.getLength(); i++) {
                                    Node tnode = inodes.item(i);
                                    if (tnode.getNodeType() == Node.TEXT_NODE) {
                                        return ((Text) tnode).getData();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return strValue;
    }

    /**
     * Must be called before any other method, because it creates the shared stack the others read.
     */
    public boolean Open(InputStream _is)
    {
        boolean bRet=false;
        bRet = parseXmlFile(_is, true);
        return bRet;
    }

    /**
     * Count of elements on the current level, which is the valid range of index for the getters.
     */
    public int GetNumItems()
    {
        return itemListList.get(itemListList.size()-1).size();
    }
}
