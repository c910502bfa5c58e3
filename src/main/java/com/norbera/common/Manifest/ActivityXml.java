/*
 * Wraps the manifest handled by the NorbeRaXml base, passing "ActivityList" and the single name
 * "Activity", and builds a DefinesActivityList from its current root element.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Defines.DefinesActivityList;

import java.util.Arrays;

public class ActivityXml extends NorbeRaXml {
    final static private String elemNameArray = "Activity";
    private static DefinesActivityList definesActivityList = null;
    private static Object definesActivityListElem = null;

    public ActivityXml(String manifestURL, String getManifestDateUrl) {
        super(manifestURL, getManifestDateUrl, "ActivityList",
                Arrays.asList(elemNameArray.split(",")), false);
    }

    public DefinesActivityList GetActivityList() {
        // The cache is static and shared by all instances; it is rebuilt only when elem is a
        // different object from the one it was built from.
        if (definesActivityList == null || definesActivityListElem != elem) {
            definesActivityList = new DefinesActivityList(new NorbeRaElement(elem));
            definesActivityListElem = elem;
        }
        return definesActivityList;
    }

}
