/*
 * Wraps a DOM document that has a fixed top element name and a list of descendant tag names
 * (midArray), and keeps cached NodeLists of the matching elements so callers can fetch elements by
 * list and position or by their "id" attribute. A document comes from parsing a stream opened
 * through the inherited OpenInputStream or OpenFileInputStream, or from Create for a new in-memory
 * tree. parseXmlFile and the PopulateItemList helpers then fill itemList, and in deep mode topList
 * as well. InsertElement, RemoveElement and SetAttribute change the tree and then rebuild the
 * cached lists. When a subclass returns true from UsesIndex, lookups can go to a NorbeRaXmlIndexer
 * once GetIndex sets bUseIndex, and Save and GetXmlAsString write the tree out through the
 * recursive getStringFromNode.
 */
package com.norbera.common.Manifest;

import android.content.Context;

import com.norbera.common.ElementList;
import com.norbera.common.NorbeRaXmlIndexer;
import com.norbera.common.SAXHandler;
import com.norbera.common.Util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class NorbeRaXml extends ManifestItem implements NorbeRaXmlIndexer.NorbeRaXmlIndexerHandler {
	
	private static final String TAG = "NorbeRaXml";
	/**
	 * Character buffer size for the BufferedWriter in saveXmlFile, 4 * 1024 = 4096.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	/**
	 * When true, parseXmlFile builds a two-level view: topList holds the midArray.get(0) elements
	 * under the top element, and itemList holds the midArray.get(1) elements of each topList
	 * entry; GetElem and GetElement(int) then index topList instead of the first list.
	 */
	boolean bStoreDeep = false;
	/**
	 * Set to true only by GetIndex when it creates an indexer; while true, counts and element
	 * lookups go to indexer and the DOM lists are not consulted.
	 */
	boolean bUseIndex = false;
	NorbeRaXmlIndexer indexer = null;

	/**
	 * Current root of the working tree: set from a wrapped element or by Create, and reset to the
	 * document element whenever the XML is parsed or the lists are rebuilt.
	 */
	protected Element elem = null;
	String path = "";
	/**
	 * Filled only by the deep branch of parseXmlFile; read by GetElem and GetElement(int) when
	 * bStoreDeep is set.
	 */
	private NodeList topList;
    /**
     * Cached element lists; getElementsByTagName matches all descendants with the tag, not only
     * direct children.
     */
    private List<NodeList> itemList;

	/**
	 * Descendant tag names searched under the top element, in order; a shallow rebuild makes one
	 * itemList entry per name, so itemList.get(x) matches midArray.get(x).
	 */
	List<String> midArray;
	protected Document doc;
	private DocumentBuilderFactory factory;
	/**
	 * Tag name that must occur exactly once in the document for the lists to be rebuilt, and the
	 * root tag that Create makes.
	 */
	String top;

	/**
	 * Target path for Save(); while it is empty, Save() returns false without writing.
	 */
	String fileNamePath = "";	
	
	// Constructors
	public NorbeRaXml(NorbeRaElement epElem) {
		// Wraps an existing element: list 0 becomes an ElementList built from that element. No
		// Document is held, so any method that touches doc needs Create or a parse first.
		super(null, null);

        midArray = new ArrayList<String>();
        itemList = new ArrayList<NodeList>();

		if (epElem != null) {
			elem = epElem.elem;
            PopulateItemListFromElement();
		}
	}

    public NorbeRaXml(NorbeRaElement epElem, String name) {

        // Like the constructor above, but caches every descendant of the element with the given
        // tag as list 0; for example, name "entry" on an element holding three entry elements
        // gives a list of length 3.
        super(null, null);

        midArray = new ArrayList<String>();
        itemList = new ArrayList<NodeList>();

        if(epElem != null) {
            elem = epElem.elem;
            PopulateItemListFromElement(name);
        }
    }

    /*
     * Use this constructor if you intend to save XML to a new file, freshly created using strictly in memory ops
     */
	public NorbeRaXml(String fileName, String name, String mid) {

        // For building a new file in memory: no document exists until Create is called, and
        // midArray holds only the tag name mid, so later rebuilds produce a single list.
        super(null, null);

		fileNamePath = fileName;
		top = name;

		itemList = new ArrayList<NodeList>();
		midArray = new ArrayList<String>();
		midArray.add(mid);
	}	

	/**
	 * @param name		top level node name
	 */
	public NorbeRaXml(String url, String hashKey, String name, List<String> mid, boolean storeDeep) {

		// The mid list is kept by reference, so later changes the caller makes to that list change
		// which tags the rebuilds search for.
		super(url, hashKey);
		
		top = name;
		
		midArray = mid;
		
		itemList =  new ArrayList<NodeList>();
		
		bStoreDeep = storeDeep;
	}
	
	/**
	 * Same as the URL form but with no URL or hash key, and with fileNamePath set so that Save()
	 * writes back to fileName.
	 */
	public NorbeRaXml(String fileName, String name, List<String> mid, boolean storeDeep) {

        super(null, null);

		top = name;
		midArray = mid;
		itemList =  new ArrayList<NodeList>();
		bStoreDeep = storeDeep;
		
		fileNamePath = fileName;
	}

    /**
     * Same as the NorbeRaElement-and-name constructor, but takes a bare DOM element.
     */
    public NorbeRaXml(Element source, String name) {

        super(null, null);

        midArray = new ArrayList<String>();
        itemList = new ArrayList<NodeList>();

        if(source != null) {
            elem = source;
            PopulateItemListFromElement(name);
        }
    }

	/**
	 * Returns false here, so GetIndex and Index only log and return null or false, and
	 * parseXmlFile always parses the stream; a subclass must override this to use an indexer.
	 */
	@Override
	protected boolean UsesIndex() {
		return false;
	}

    /**
     * Makes a fresh empty document whose only child is a new top element; this replaces any
     * previous doc and elem but leaves itemList as it was. Returns false only if the parser
     * configuration fails.
     */
    public boolean Create() {

        boolean success = true;

        try {
            factory = DocumentBuilderFactory.newInstance();
            doc = factory.newDocumentBuilder().newDocument();
            elem = doc.createElement(top);
            doc.appendChild(elem);
        } catch (ParserConfigurationException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }
	
	/**
	 * Returns the empty string when no element is held; DOM getAttribute also gives an empty
	 * string for a missing attribute, so the result alone can't tell the two cases apart.
	 */
	public String GetAttr(String name) {

		String ret = "";
		
		if (elem != null) {
			ret = elem.getAttribute(name);
		} else {
            LogUtil.i(TAG, "GetAttr, no elem");
        }			
		
		return ret;
	}	
	
	/**
	 * Counts lists, not elements: in shallow mode there is one per midArray name, in deep mode one
	 * per midArray.get(0) element, and with an index it is the indexer's count.
	 */
	public int GetNumItems() {
		
		if(bUseIndex) {		

			return indexer.GetNumIndices();
		} else {		

            return itemList.size();
        }
	}
	
	/**
	 * With an index the argument is ignored and the total count is returned; otherwise an i at or
	 * past itemList.size() gives 0.
	 */
	public int GetNumSubItems(int i) {

		if (bUseIndex) {

			return indexer.GetNumIndices();
            
		} else {

            if(i < itemList.size()) {
            	return itemList.get(i).getLength();
            }
		}
		return 0;
	}

    /**
     * Needs doc from Create or a parse; the element is created but not attached, so pass it to
     * InsertElement to add it to the tree.
     */
    public Element CreateElement(String tag) {

        return doc.createElement(tag);
    }

    /**
     * The lists are rebuilt after the change, so the result reports whether every midArray list is
     * non-empty, not whether the attribute was set.
     */
    public boolean SetAttribute(NorbeRaElement thisElem, String attr, String val) {

        thisElem.elem.setAttribute(attr, val);

        // rebuild internal lists and indices
        return PopulateItemListFromXml();
    }

    /**
     * Appends newElement as the last child of the top element, creating that element first when
     * the document has no children. If there is no top element or more than one, nothing is added
     * and an error is logged. Returns true on every path, so callers learn of a failure only from
     * the log.
     */
    public boolean InsertElement(Element newElement) {

        if(doc != null) {

            Element elem = null;

            if(doc.getChildNodes().getLength() == 0) {
                elem = doc.createElement(top);
                doc.appendChild(elem);
            } else {

                NodeList list = doc.getElementsByTagName(top);
                if (list.getLength() == 1) {
                    elem = (Element)list.item(0);
                }
            }

            if( elem != null ) {

                try{
                    // The DOM throws here if newElement came from another Document, so make it
                    // with CreateElement on this one.
                    elem.appendChild(newElement);
                } catch( DOMException e ) {

                    LogUtil.e(TAG, "DOMException: " + e.getLocalizedMessage());
                } catch( Exception e ) {

                    LogUtil.e(TAG, e.getLocalizedMessage());
                }

                // rebuild internal lists and indices now
                PopulateItemListFromXml();
            } else {

                LogUtil.e(TAG, "Could not create element");
            }
        } else {

            LogUtil.e(TAG, "Has not been initialized");
        }

        return true;
    }

    /**
     * Mirrors InsertElement: it finds or creates the top element, detaches deleteElement from it
     * and rebuilds the lists, and always returns true.
     */
    public boolean RemoveElement(Element deleteElement) {

        if(doc != null) {

            Element elem = null;

            if(doc.getChildNodes().getLength() == 0) {
                elem = doc.createElement(top);
                doc.appendChild(elem);
            } else {

                NodeList list = doc.getElementsByTagName(top);
                if (list.getLength() == 1) {
                    elem = (Element)list.item(0);
                }
            }

            if( elem != null ) {

                try{
                    // removeChild works only on a direct child of the top element; for a deeper
                    // descendant the DOM throws, the exception is logged and the tree is left as
                    // it was.
                    elem.removeChild(deleteElement);
                } catch( DOMException e ) {

                    LogUtil.e(TAG, "DOMException: " );
                } catch( Exception e ) {

                    LogUtil.e(TAG, e.getLocalizedMessage());
                }

                // rebuild internal lists and indices now
                PopulateItemListFromXml();
            } else {

                LogUtil.e(TAG, "Could not create element");
            }
        } else {

            LogUtil.e(TAG, "Has not been initialized");
        }

        return true;
    }

	/**
	 * Returns the cached indexer or creates one, and sets bUseIndex to true only when it creates
	 * one; every failing path ends with bUseIndex false and a null result. The index file name is
	 * the last '/'-separated segment of the URL, for example "data/sets/items.xml" gives
	 * "items.xml". An index is used only when midArray holds exactly one name.
	 */
	public NorbeRaXmlIndexer GetIndex() {

		if(UsesIndex()) {

			if(indexer != null) {
				return indexer;
			} else {
				
				String url = GetURL();
				if(url != null) {
					String[] filepart = url.split("/");
					String xmlName = filepart[(filepart.length - 1)];
					
					if(NorbeRaXmlIndexer.IndexExists(xmlName)) {
						
						if(midArray.size() == 1) {
							
							if(indexer == null) {
								
								bUseIndex = true;
								
								indexer = new NorbeRaXmlIndexer(xmlName, top, midArray.get(0), "", this);
								
								return indexer;
							}
						} else {
							
							LogUtil.e(TAG, "GetIndex: Invalid XML for index, contains too many element levels");	
						}	
					} else {
						
						LogUtil.e(TAG, "GetIndex: Index file does not exist: " + xmlName);
					}						
				}

				bUseIndex = false;
			}		
		} else {
			
			LogUtil.e(TAG, "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
		}
		
		return null;
	}

    /**
     * Builds a new index for the file named by the last URL segment and returns true if
     * indexer.Index() succeeds. It refuses when an indexer already exists or when midArray does
     * not hold exactly one name. It leaves bUseIndex unchanged, so lookups switch to the index
     * only after GetIndex sets it.
     */
    public boolean Index() {

        if (UsesIndex()) {

            if(indexer == null) {

                if (midArray.size() == 1) {

                    String[] filepart = GetURL().split("/");
                    String xmlName = filepart[filepart.length - 1];

                    indexer = new NorbeRaXmlIndexer(xmlName, top, midArray.get(0), "", this);

                    if(indexer != null && indexer.Index()) {
                        return true;
                    } else {
                        LogUtil.e(TAG, "GetIndex: Index failed");
                    }
                } else {
                    LogUtil.e(TAG, "GetIndex: Invalid number of element levels");
                }
            } else {
                LogUtil.e(TAG, "GetIndex: indexer already allocated");
            }
        } else {
            LogUtil.e(TAG, "GetIndex: XML File not capable of supporting indexes, override UsesIndex()");
        }

        return false;
    }

    /**
     * Checks that the file at fStr parses through SAX with a SAXHandler; true means the parse
     * finished without an exception, and every exception is logged and gives false.
     */
    public static boolean XmlValidate(String fStr) {

        boolean valid = false;

        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {

            SAXParser sp = spf.newSAXParser();

            File file = new File(fStr);
            FileInputStream fis = new FileInputStream(file);

            SAXHandler saxh = new SAXHandler();

            sp.parse(fis, saxh);

            valid = true;

        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "ValidateFile: IllegalArgumentException: " + e.getLocalizedMessage());
        } catch (SAXException e) { // this is the class we are actually interested in validating
            LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
        } catch (Exception e) { // includes ParserConfigException
            LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
        }

        return valid;
    }

    /**
     * These flags select the check used by ValidateFile; the DOM branch wins when both DOM and SAX
     * are set, and with these values the SAX branch runs.
     */
    private boolean verifyWithDOM = false;
    private boolean verifyWithSAX = true;
    private boolean verifyWithXSD = false;

	/**
	 * Parses the inherited filePath, either into a DOM tree or through SAX, and returns true only
	 * if that parse completes; the parsed result is discarded and the cached lists are not
	 * touched.
	 */
	@Override
	public boolean ValidateFile() {

		LogUtil.i(TAG, "ValidateFile");

		boolean valid = false;

		if (verifyWithDOM) {

			try {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder parser = dbf.newDocumentBuilder();

				Document d = parser.parse(new File(filePath));

				if (d != null) {
					valid = true;
					LogUtil.i(TAG, "ValidateFile: parse valid for: " + filePath);
				}
			} catch (ParserConfigurationException e) {
				LogUtil.e(TAG,	"ValidateFile: ParserConfigurationException: " + e.getLocalizedMessage());
			} catch (FactoryConfigurationError e) {
				LogUtil.e(TAG, "ValidateFile: FactoryConfigurationError: " + e.getLocalizedMessage());
			} catch (SAXException e) {
				LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
			} catch (IOException e) {
				LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
			} catch (Exception e) {
				LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
			}

		} else if (verifyWithSAX) {

			SAXParserFactory spf = SAXParserFactory.newInstance();

			try {

				SAXParser sp = spf.newSAXParser();

				File file = new File(filePath);
				FileInputStream fis = new FileInputStream(file);

				SAXHandler saxh = new SAXHandler();

				sp.parse(fis, saxh);

				valid = true;

			} catch (IllegalArgumentException e) {
				LogUtil.e(TAG,	"ValidateFile: IllegalArgumentException: " + e.getLocalizedMessage());
			} catch (SAXException e) { // this is the class we are actually interested in validating
				LogUtil.e(TAG, "ValidateFile: SAXException: " + e.getLocalizedMessage());
			} catch (IOException e) {
				LogUtil.e(TAG, "ValidateFile: IOException: " + e.getLocalizedMessage());
			} catch (Exception e) { // includes ParserConfigException
				LogUtil.e(TAG, "ValidateFile: Exception: " + e.getLocalizedMessage());
			}
		}

		return valid;
	}

    // Utility helper
    protected boolean PopulateItemListFromElement(String element) {

        // Appends rather than replaces, yet success tests list 0, so the result describes the new
        // list only when itemList was empty beforehand, as it is in the constructors.
        boolean success = true;

        NodeList list = elem.getElementsByTagName(element);
        itemList.add(list);
        if (itemList.get(0).getLength() <= 0) {
            success = false;
        }

        return success;
    }

    protected boolean PopulateItemListFromElement() {

        // Stores an ElementList over elem as a list, and fails when elem is null or list 0 is
        // empty.
        boolean success = true;

        if(elem == null) {
            success = false;
            LogUtil.e(TAG, "PopulateItemListFromElement(elem==null): " + name);
        } else {

            ElementList list = new ElementList(elem);
            itemList.add(list);
            if (itemList.get(0).getLength() <= 0) {
                success = false;
            }
        }

        return success;
    }

    // Utility helper for InsertElement, RemoveElement, etc
    protected boolean PopulateItemListFromXml() {

        // Rebuilds itemList from doc, so doc must exist. Only when exactly one top element exists
        // is the list cleared and refilled with one list per midArray name, and success turns
        // false if any list is empty. Example: top "catalog" and midArray ["book","author"], with
        // three book elements and no author elements, gives lists of length 3 and 0 and returns
        // false. With zero or several top elements, the old lists stay and true is returned.
        boolean success = true;

        elem = doc.getDocumentElement();

        NodeList list = doc.getElementsByTagName(top);

        if (list.getLength() == 1) {

            itemList.clear();

            for (int x=0; x<midArray.size(); x++) {

                Element topElem = (Element)list.item(0);

                NodeList midList = topElem.getElementsByTagName(midArray.get(x));

                itemList.add(midList);

                if (itemList.get(x).getLength() <= 0) {
                    success = false;
                }
            }
        }

        return success;
    }

    protected boolean PopulateItemListFromXml2() {

        // Same rebuild as PopulateItemListFromXml, but success reflects only whether exactly one
        // top element was found; empty lists are allowed.
        boolean success = false;

        elem = doc.getDocumentElement();

        NodeList list = doc.getElementsByTagName(top);

        if (list.getLength() == 1) {

            itemList.clear();

            success = true;
            for (int x=0; x<midArray.size(); x++) {

                Element topElem = (Element)list.item(0);

                NodeList midList = topElem.getElementsByTagName(midArray.get(x));

                itemList.add(midList);
            }
        }

        return success;
    }

	/**
	 * Parses the stream into doc and rebuilds the lists as PopulateItemListFromXml2 does: true
	 * when exactly one top element exists, even if a midArray list is empty. Any exception or
	 * out-of-memory error gives false, and doc keeps its earlier value if the parse throws.
	 */
	public boolean parseXmlFileValid(InputStream is) {
		
		boolean success = false;
		try {
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			doc = db.parse(is);
			is.close();
			
			if(doc != null) {
			
				elem = doc.getDocumentElement();

				NodeList list = doc.getElementsByTagName(top);
				
				if (list.getLength() == 1)	{
				
					itemList.clear();
					success = true;
					for (int x=0; x<midArray.size(); x++) {
					
						Element topElem = (Element)list.item(0);
						
						NodeList midList = topElem.getElementsByTagName(midArray.get(x));
						
				        itemList.add(midList);
					}
				}
			
			} else {
			
				LogUtil.e(TAG, "Unable to parse input file");
				success = false;
			}
			
		} catch(OutOfMemoryError oome) {
			
			success = false;
			LogUtil.e(TAG, "parseXmlFile: OutOfMemoryError: " + oome.getLocalizedMessage());
			
		} catch (Exception e) {
			
			success = false;
			LogUtil.e(TAG, "parseXmlFile: Exception: " + e.getLocalizedMessage());
		}
		
		return success;
	}

    // Utility helper, used by below parsers
    public boolean parseXmlFile(InputStream is, boolean FullValidation) {

        // Main loading path. A usable index makes it return true without reading the stream.
        // Otherwise it parses into doc and fills the lists, either in deep mode or through
        // PopulateItemListFromXml; any exception, including one from a null stream or malformed
        // XML, gives false.
        if(UsesIndex()) {
            if(GetIndex() != null) {
                return true;
            } else {
                LogUtil.e(TAG, "parseXmlFile: Unable to retrieve index, opening file normally");
            }
        }

        boolean success = true;

        try {

            factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder parser = factory.newDocumentBuilder();

            doc = parser.parse(is);

            is.close();

            elem = doc.getDocumentElement();

            if(bStoreDeep) {

                NodeList list = doc.getElementsByTagName(top);

                if (list.getLength() == 1)	{

                    // Deep mode reads midArray.get(1), so it needs at least two names. Example:
                    // top "root" and midArray ["group","entry"], with two groups holding 3 and 1
                    // entries, gives a topList of length 2 and an itemList of [3 entries, 1
                    // entry].
                    if(bStoreDeep && midArray.size() > 0) {

                        topList = ((Element)list.item(0)).getElementsByTagName(midArray.get(0));

                        int typeCount = topList.getLength();

                        itemList.clear();
                        success = true;

                        for(int x=0; x<typeCount; x++) {

                            Element topElem = (Element)topList.item(x);

                            NodeList midList = topElem.getElementsByTagName(midArray.get(1));

                            itemList.add(midList);
                        }
                    }
                } else {
                    LogUtil.e(TAG, "no " + top + " element found!");
                }

            } else {
                success = PopulateItemListFromXml();
            }
        } catch(OutOfMemoryError oome) {

            success = false;
            LogUtil.e(TAG, "parseXmlFile: OutOfMemoryError: " + oome.getLocalizedMessage());

        } catch (Exception e) {

            success = false;
            LogUtil.e(TAG, "parseXmlFile: Exception: " + e.getLocalizedMessage());
        }

        return success;
    }

    /**
     * Writes doc only when it has exactly one child node, overwriting the file at the fileNamePath
     * parameter (not the field). The text comes from getStringFromNode(doc), so it starts with the
     * XML declaration. Returns false on an I/O error or when the child count is not one.
     */
    public boolean saveXmlFile(String fileNamePath) {

        boolean success = false;

        // ----- Write XML to file -----
        NodeList children = doc.getChildNodes();
        if(children.getLength() == 1) {

            try {

                FileWriter writer = new FileWriter(fileNamePath, false);
                BufferedWriter out = new BufferedWriter(writer, IO_BUFFER_SIZE);
                String xml = getStringFromNode(doc);
                out.write(xml);
                out.close();
                success = true;

            } catch (IOException e) {

                success = false;
                LogUtil.i(TAG, "Error! file open error: " + e.getLocalizedMessage());
            }
        }

        return success;
    }

    /**
     * Returns the raw DOM element at position j of topList in deep mode, or of list 0 otherwise,
     * with no index path and no range check; DOM item gives null for a position past the end.
     */
    public Element GetElem(int j) {

        Element e;

        if(bStoreDeep) {

            e = (Element)topList.item(j);
        } else {

            e = (Element)itemList.get(0).item(j);
        }
        return e;
    }

    /**
     * Scans list 0 for the first element whose id attribute equals id and returns its position, or
     * -1 if none matches; with an index, the lookup goes to the indexer.
     */
    protected int GetElementIndex(String id) {

        int ret = 0;

        if(!bUseIndex) {

            for(ret=0; ret<GetNumSubItems(0); ret++) {
                NorbeRaElement epElem = GetElement(0, ret);
                if(epElem.GetAttribute("id").equals(id)) {
                    return ret;
                }
            }

            ret = -1;

        } else {

            ret = indexer.GetElementIndex(id);
        }


        return ret;
    }

    /**
     * Same scan as GetElementIndex, but returns the wrapped element, or null when no id matches.
     */
    public NorbeRaElement GetElement(String id) {

        NorbeRaElement epElem;

        if(!bUseIndex) {

            for(int x=0; x<GetNumSubItems(0); x++) {
                epElem = GetElement(0, x);
                if(epElem.GetAttribute("id").equals(id)) {
                    return epElem;
                }
            }

            epElem = null;

        } else {

            epElem = indexer.GetElement(id);
        }


        return epElem;
    }

	/**
	 * Position i refers to topList in deep mode and to list 0 otherwise; with an index, the lookup
	 * goes to the indexer.
	 */
	public NorbeRaElement GetElement(int i) {

        NorbeRaElement epElem = null;

        if(bUseIndex) {
            epElem = indexer.GetElement(i);
        } else {
            if (bStoreDeep)	{
                epElem = new NorbeRaElement((Element) topList.item(i));
            } else {
                epElem = new NorbeRaElement((Element) itemList.get(0).item(i));
            }
        }

        return epElem;
	}	
	
	/**
	 * In index mode i is ignored and j is passed to the indexer; otherwise an i outside itemList
	 * gives null.
	 */
	public NorbeRaElement GetElement(int i, int j) {

		NorbeRaElement epElem = null;
		
		if(bUseIndex) {		
            epElem = indexer.GetElement(j);
		} else {
			if(i < itemList.size() && i >= 0) {
				epElem = new NorbeRaElement((Element)itemList.get(i).item(j));
			}
		}
		
		return epElem;
	}	
	
	/**
	 * Finds a single element named sub at list i, position j: the element itself if its tag is
	 * sub, or else its only descendant with that tag. With an index, the indexed element's only
	 * matching descendant is returned, and when there is none the list path is tried. Zero matches
	 * or several matches give null.
	 */
	public NorbeRaElement GetSubElement(String sub, int i, int j) {

		NorbeRaElement epElem = null;		
		
		if(bUseIndex) {		
	        epElem = indexer.GetElement(j);
			if(epElem != null) {
				if(epElem.elem != null) {
					NodeList list = epElem.elem.getElementsByTagName(sub);
					if (list.getLength() == 1) {
						epElem = new NorbeRaElement((Element)list.item(0));
						return epElem;
					}
				}
			}
		}
		
		if(i < itemList.size()) {
	        Element elem = (Element)itemList.get(i).item(j);
			if(elem != null) {
				if(elem.getNodeName().equals(sub)) {
					epElem =  new NorbeRaElement(elem);
					if(epElem != null) {				
						return epElem;
					}	
				}
				NodeList list = elem.getElementsByTagName(sub);
				if (list.getLength() == 1) {
					epElem =  new NorbeRaElement((Element)list.item(0));
					if(epElem != null) {				
						return epElem;
					}	
				}
	        }
		}
		
		return null;
	}	

	/**
	 * Looks up the element at list i, position j (through the indexer in index mode), passes
	 * epList to NorbeRaElement.GetSubElements and returns that result, or null when no element is
	 * found.
	 */
	public List<NorbeRaElement> GetSubElements(String sub, int i, int j, List<NorbeRaElement> epList) {

		NorbeRaElement epElem;
		Element elem;
		
		if(bUseIndex) {		
            epElem = indexer.GetElement(j);
			if(epElem != null) {
				if(epElem.elem != null) {
					epElem = new NorbeRaElement(epElem.elem);
					if(epElem != null) {
						return epElem.GetSubElements(sub, epList);
					}
				}	
			}
		}
		
		if(i < itemList.get(i).getLength()) {
            elem = (Element)itemList.get(i).item(j);	
			if(elem != null) {
				epElem = new NorbeRaElement(elem);
				if(epElem != null) {
					return epElem.GetSubElements(sub, epList);
				}	
			}
		}
		
		return null;
	}	
	
	// Non-Recursive Get of Sub-Elements
	public List<NorbeRaElement> GetSubElementsNonRecursive(String sub, int i, int j, List<NorbeRaElement> epList) {

		// Same lookup as GetSubElements, but hands on to GetSubElementsNonRecursive.
		if(bUseIndex) {		
            NorbeRaElement epElem = indexer.GetElement(j);
			if(epElem != null) {
				Element elem = epElem.elem;
				if(elem != null) {
					epElem = new NorbeRaElement(elem);
					return epElem.GetSubElementsNonRecursive(sub, epList);
				}	
			}
		}
		
		if(i < itemList.get(i).getLength()) {
            Element elem = (Element)itemList.get(i).item(j);
			NorbeRaElement epElem = new NorbeRaElement(elem);
			return epElem.GetSubElementsNonRecursive(sub, epList);
		}
		
		return null;
	}	
	
	// returns true if anything loaded
	public boolean Open(Context cx) {

		// bUseIndex stays false until GetIndex succeeds, so a first call skips this check;
		// parseXmlFile still tries the index itself when UsesIndex is true.
		if(bUseIndex) {
			
			NorbeRaXmlIndexer	indexer = GetIndex();
			if(indexer != null) {
				return true;
			} else {	
				LogUtil.e(TAG, "parseXmlFile: Unable to retrieve index, opening file normally");
			}
		}			
		
		InputStream is = OpenInputStream(cx);
		return parseXmlFile(is, true);
	}

	// Saves the XML to the given path
	public boolean Save(String savedFilePath) {
		
		// Writes to the given path; fileNamePath is not changed.
		return saveXmlFile(savedFilePath);
	}
	
	public boolean Save() {
		
		if(!fileNamePath.equals("")) {	
			return this.Save(fileNamePath);
		} else {
			return false;
		}
	}

    /**
     * Same steps as Open, with a different log message.
     */
    @Override
    public boolean OpenFile(Context cx) {

        if(bUseIndex) {

            NorbeRaXmlIndexer	indexer = GetIndex();
            if(indexer != null) {
                return true;
            } else {
                LogUtil.e(TAG, "OpenFile: Unable to retrieve index, opening file normally");
            }
        }

        return parseXmlFile(OpenInputStream(cx), true);
    }

    /**
     * Reads the named file through OpenFileInputStream and returns false when no stream comes
     * back, rather than passing null to the parser.
     */
    public boolean OpenFile(Context cx, String filename) {

        if(bUseIndex) {

            NorbeRaXmlIndexer	indexer = GetIndex();
            if(indexer != null) {
                return true;
            } else {
                LogUtil.e(TAG, "OpenFile: Unable to retrieve index, opening file normally");
            }
        }

        boolean success = true;

        InputStream is = OpenFileInputStream(cx, filename);
        if(is != null) {

            success = parseXmlFile(is, true);

        } else {

            LogUtil.e(TAG, "OpenFile failed: " + filename);
            success = false;
        }

        return success;
    }

    public static String getStringFromNode(Node root) throws IOException {
		return getStringFromNode(root, 0);
	}
	
	/**
	 * Serializes a node recursively; depth counts nesting only for a log line past five levels.
	 * Text nodes escape '&' before '<' so that the '&' of a new '&lt;' is not escaped again:
	 * "a<b&c" becomes "a&lt;b&amp;c". The document node writes the UTF-8 declaration and then its
	 * children without tags. Every other node becomes an opening tag with its attributes, then its
	 * children, then a closing tag, each tag followed by a newline.
	 */
	public static String getStringFromNode(Node root, int depth) throws IOException {
		
		depth++;
        if (depth > 5) {
            LogUtil.i(TAG, "getStringFromNode depth: " + depth);
        }
		String xml;
	
		StringBuilder result = new StringBuilder();

		if (root.getNodeType() == Node.TEXT_NODE) {

			result.append(root.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));

		} else {

			if (root.getNodeType() != Node.DOCUMENT_NODE) {

		        StringBuffer attrs = new StringBuffer();

		        NamedNodeMap map = root.getAttributes();

		        if (map != null) {
					for (int i = 0; i < map.getLength(); i++) {
						attrs.append(" ").append(root.getAttributes().item(i).getNodeName()).append("=\"").append(root.getAttributes().item(i).getNodeValue().replace("&", "&amp;").replace("<", "&lt;")).append("\" ");
					}
		        }

		        // Each attribute carries a leading and a trailing space, so an element item with
		        // id 7 gives <item  id="7" > followed by a newline.
		        result.append("<").append(root.getNodeName()).append(" ").append(attrs).append(">\n");

			} else {

				result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}

			NodeList nodes = root.getChildNodes();
			for (int i = 0, j = nodes.getLength(); i < j; i++) {

				Node node = nodes.item(i);
				xml = getStringFromNode(node, depth);
				result.append(xml);
			}

			if (root.getNodeType() != Node.DOCUMENT_NODE) {

				result.append("</").append(root.getNodeName()).append(">\n");
			}
		}

		return result.toString();
	}	
	
	/**
	 * Serializes only the single child of doc, without the XML declaration; returns an empty
	 * string when doc has other than one child or when writing fails.
	 */
	public String GetXmlAsString() {
		
		NodeList children = doc.getChildNodes();
		
		if(children.getLength() == 1) {
			
			try {
				
				return getStringFromNode(children.item(0));
				
			} catch (IOException e) {
				
				LogUtil.e(TAG, "GetXmlAsString Error: " + e.getLocalizedMessage());
			} 
		}
		
		return "";
	}
	
	/**
	 * Logs the file path and then the same text GetXmlAsString builds; doc must exist.
	 */
	public void Print() {
		
		LogUtil.i(TAG, "Print: " + fileNamePath);

		NodeList children = doc.getChildNodes();
		
		if(children.getLength() == 1) {
			
			try {
				
				LogUtil.i(TAG, getStringFromNode(children.item(0)));
				
			} catch (IOException e) {
				
				LogUtil.e(TAG, "Print Error: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Uses the first attribute value as the id, or "end" when no value list is given.
	 */
	@Override
	public String CreateUID(String elemName, ArrayList<String>attrNameList, ArrayList<String>attrValList, int uidCnt) {

        String uid;

        if(attrValList != null) {

            uid = attrValList.get(0);
        } else {

            uid = "end";
        }

        return uid;
    }
}
