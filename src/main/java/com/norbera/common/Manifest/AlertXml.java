package com.norbera.common.Manifest;

public class AlertXml extends MediaXml {
    /**
     * Tells MediaXml that this manifest does not use an index.
     */
    protected boolean UsesIndex() {
        return false;
    }

    public AlertXml(String manifestURL, String getManifestDateUrl) {
        super(manifestURL, getManifestDateUrl);
    }

    /*************************************************************************
     * Purpose: get the id from the Alert.xml element
     * @param idx - index of the element to parse
     * @return - id of the element
     ************************************************************************/
    public String GetId(int idx) {
        // Returns an empty string rather than null when there is no element at idx.
        String retStr = "";
        if (bUseIndex) {
            NorbeRaElement epElem = GetElement(idx);
            if (epElem != null) {
                return (epElem.GetAttribute("id"));
            }
        } else {
            NorbeRaElement epElem = GetElement(idx);
            if (epElem != null) {
                return (epElem.GetAttribute("id"));
            }
        }
        return (retStr);
    }

    /*************************************************************************
     * Purpose: get the url from the Alert.xml element
     * @param idx - index of the element to parse
     * @return - URL
     ************************************************************************/
    public String GetURL(int idx) {
        String retStr = "";
        // Takes the s attribute of the first URL element anywhere under the alert, searching
        // nested elements too. Returns an empty string when there is none.
        NorbeRaElement epElem = GetElement(idx).GetSubElement("URL");
        if (epElem != null) {
            return (epElem.GetAttribute("s"));
        }
        return (retStr);
    }
    /*************************************************************************
     * Purpose: get the icon filename from the Alert.xml element
     * @param idx - index of the element to parse
     * @return - filename of the icon
     ************************************************************************/
    public String GetIcon(int idx) {
        String retStr = "";
        // Takes the s attribute of the first Icon element under the alert. Returns an empty string
        // when there is none.
        NorbeRaElement epElem = GetElement(idx).GetSubElement("Icon");
        if (epElem != null) {
            return (epElem.GetAttribute("s"));
        }
        return (retStr);
    }

    /*************************************************************************
     * Purpose: get the desc from the Alert.xml element
     * @param idx - index of the element to parse
     * @return - desc
     ************************************************************************/
    public String GetDesc(int idx) {
        String retStr = "";
        // Returns the first Desc element flattened to plain text, with br and list markup turned
        // into newlines and bullets.
        NorbeRaElement epElem = GetElement(idx).GetSubElement("Desc");
        if (epElem != null) {
            return (epElem.GetText());
        }
        return (retStr);
    }
}
