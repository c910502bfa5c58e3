/*
 * Extends DefinesXml with view lookups by name or tag and index; as written, CreateView and
 * GetView return null and AddViews returns false for any input.
 */
package com.norbera.common;

import android.view.View;

import com.norbera.common.Defines.DefinesXml;

public class NorbeRaContentFactory  extends DefinesXml {

    public NorbeRaContentFactory(String xml, String name){
        // Both arguments go unchanged to DefinesXml; this class adds no fields.
        super(xml, name);
    }

    public View CreateView( String name){
        View newView = null;

        return newView;
    }

    public boolean AddViews(String tag, int index){
        boolean bAdded = false;

        return bAdded;
    }

    public View GetView(String tag, int index){
        View newView = null;
        
        return newView;
    }

}
