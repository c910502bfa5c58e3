/*
 * Exposes message fields by reading the shared key-value map by name. It has no id or title, and
 * its cursor Init stores nothing and returns false.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MessageData extends TableData {

	
    public String GetId() 		{ return ""; }
    public String GetTitle()    { return ""; }
	
    public String GetMsg() { 
    	return Get("val");
    }
    
    public String GetType() { 
    	return Get("type");
    }

    public String GetTs() { 
    	return Get("ts");
    }
    
    public String GetPerm() { 
    	return Get("perm");
    }
    
    /**
     * Needs a stored "perm" value; returns true only when that value is "nfrom".
     */
    public boolean GetIsNew() { 
    	return Get("perm").equals("nfrom");
    }

	@Override
	public boolean Init(Cursor cur) {
		return false;
	}

}
