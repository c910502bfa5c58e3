package com.norbera.common.Manifest;

import java.util.Arrays;

public class CategoriesXml extends NorbeRaXml {
    final static private String elemNameArray = "Category";

    public CategoriesXml(String manifestURL, String getManifestDateUrl) {
        super(manifestURL, getManifestDateUrl, "Categories",
                Arrays.asList(elemNameArray.split(",")), false);
    }

    /*********************************************************************
     * Purpose: return the category id given the index into the category list.
     * @param idx - index into category list
     * @returns category id
     ********************************************************************/
    public String GetCategoryId(int idx) {
        // Categories are the sub items of the first item. An idx at or past their count returns an
        // empty string.
        int       items = GetNumSubItems(0);
        if (idx < items) {
            NorbeRaElement elem = GetElement(0, idx);
            return (elem.GetAttribute("id"));
        }
        return ("");
    }


    public String GetCategoryPath(int idx) {
        // Same lookup as GetCategoryId(int), reading the path attribute instead.
        int items = GetNumSubItems(0);
        if (idx < items) {
            NorbeRaElement elem = GetElement(0, idx);
            return (elem.GetAttribute("path"));
        }
        return ("");
    }

    /**
     * Matches type against each category's s attribute and returns the id of the first match, or
     * an empty string.
     */
    public String GetCategoryId(String type) {
        int items = GetNumSubItems(0);
        for (int idx=0; idx<items; idx++) {
            NorbeRaElement elem = GetElement(idx);
            String catType = elem.GetAttribute("s");
            if (type.equals(catType)) {
                return (elem.GetAttribute("id"));
            }
        }
        return ("");
    }

    /*********************************************************************
     * Purpose: return the category name if it is in the category list
     * @param category - category name
     * @returns category name, or an empty string if not found
     ********************************************************************/
    public String GetCategoryName(String category) {
        // Returns the matching s attribute, which equals category, so a non-empty result only
        // confirms the name is listed.
        int items = GetNumSubItems(0);
        for (int idx=0; idx<items; idx++) {
            NorbeRaElement elem = GetElement(idx);
            String catName = elem.GetAttribute("s");
            if (category.equals(catName)) {
                return (elem.GetAttribute("s"));
            }
        }
        return ("");
    }

    public String GetCategoryName(int idx) {
        // Looks the category up by position and returns an empty string when there is no element
        // at idx.
        NorbeRaElement elem = GetElement(idx);
        if (elem != null) {
            return (elem.GetAttribute("s"));
        } else {
            return ("");
        }
    }

    /*********************************************************************
     * Purpose: return the category color given the category name
     * @param category - category name
     * @returns category color
     ********************************************************************/
    public String GetCategoryColor(String category) {
        int items = GetNumSubItems(0);
        for (int idx=0; idx<items; idx++) {
            NorbeRaElement elem = GetElement(idx);
            // A null category never matches, so the scan ends with an empty string.
            if (category != null && category.equals(elem.GetAttribute("s"))) {
                return (elem.GetAttribute("color"));
            }
        }
        return ("");
    }

    public String GetCategoryColor(int idx) {
        NorbeRaElement elem = GetElement(idx);
        if (elem != null) {
            return (elem.GetAttribute("color"));
        } else {
            return ("");
        }
    }

}
