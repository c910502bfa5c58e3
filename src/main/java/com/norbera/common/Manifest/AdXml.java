/*
 * MediaXml subclass whose only change is that UsesIndex returns false.
 */
package com.norbera.common.Manifest;

public class AdXml extends MediaXml {
    protected boolean UsesIndex() {
        return false;
    }

    public AdXml(String manifestURL, String getManifestDateUrl) {
        super(manifestURL, getManifestDateUrl);
    }

}
