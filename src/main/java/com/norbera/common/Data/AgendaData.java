/*
 * Holds one session row of an agenda table. Scalar columns listed in vals are read through
 * tableMap, and multi-valued columns listed in listVals are read through tableListMap. Start and
 * stop times and the category list are derived lazily and cached in fields. Init clears those
 * caches for each new row.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class AgendaData extends TableData
{
    /**
     * Keys read from tableMap; GetId, and so Init's success, depends on "sessionid".
     */
    private String[] vals = new String[] {"confid", "sessionid", "sessnum", "title", 
			"description", "start", "stop", "location", "active", 
			"parent", "date", "edited", "added", "categoryid", "metaid1", "metaid2"};
    private String[] listVals = new String[] {"orgid", "personid", "mediaid", "children"};
    
    private String[] categoryList;
    
    /**
     * -1 means the value has not been computed yet. If the computed value is itself -1, it is
     * computed again on every call.
     */
    private int startInt = -1;
    private int stopInt = -1;

    public AgendaData() {
    	super();
    }
    
    public AgendaData copy() {
    	AgendaData tmpAgendaData = new AgendaData();
    	// Only the mapped values are copied. The new object's caches start empty and are rebuilt
    	// when first read.
    	CopyHelper(tmpAgendaData, vals, listVals);
    	return tmpAgendaData;
    }

    public boolean Init(Cursor cursor) {
    	// Clearing the caches first keeps an object reused across cursor rows from returning the
    	// last row's times or categories.
    	startInt = -1;
    	stopInt = -1;
    	categoryList = null;
		InitHelper(cursor, vals, listVals);
		return (GetId() != null && !GetId().equals(""));
    }

	public String GetId() {
		return tableMap.get("sessionid");
	}
	
	public String GetSessionNum() {
		return tableMap.get("sessnum");
	}

	public String GetTitle() {
		return tableMap.get("title");
	}

    public String GetDesc() {
    	return tableMap.get("description");
    }
    
    public String GetStart() {
    	return tableMap.get("start");
    }

    public int GetStartInt() {
    	if (startInt == -1) {
    		startInt = TimeSinceMidnight(GetStart());
    	}
    	return startInt;
    }

    public String GetStop() {
    	return tableMap.get("stop");
    }
    
    public int GetStopInt() {
    	if (stopInt == -1) {
    		stopInt = TimeSinceMidnight(GetStop());
    	}
    	return stopInt;
    }
    
    public String GetLocation() {
    	String loc = tableMap.get("location");
    	return loc==null ? "" : loc;
    }

    public String GetActive() {
    	return tableMap.get("active");
    }
    
    public String GetDate() {
    	return tableMap.get("date");
    }
    
    public String GetParentId() {
    	return tableMap.get("parent");
    }
    
    public int GetNumCategories() {
    	// Calls GetCategory(0) only to fill categoryList from "categoryid" before counting.
    	GetCategory(0);
    	return categoryList==null ? 0 : categoryList.length;
    }
    
    public String GetCategory(int index) {
    	// Splits "categoryid" on commas once. For example, "4,7" gives GetCategory(1) = "7", and
    	// GetCategory(2) = "" because it is out of range. The index must not be negative.
    	if (categoryList == null && tableMap.get("categoryid") != null) {
    		categoryList = tableMap.get("categoryid").split(",");
    	}
    	return (categoryList == null || index >= categoryList.length) ? "" : categoryList[index];
    }
    public String GetCategory() {
    	return tableMap.get("categoryid");
    }
    
    public int GetNumOrg() {
    	// A missing list column counts as 0 entries, and its getters return "".
    	return tableListMap.get("orgid")==null ? 0 : tableListMap.get("orgid").GetNum();
    }
    public String GetOrg(int x) {
    	return tableListMap.get("orgid") == null ? "" : tableListMap.get("orgid").Get(x);
	}
    public String GetOrg() {
		return tableListMap.get("orgid") == null ? "" : tableListMap.get("orgid").Get();
	}
    
    public int GetNumMedia() {
    	return tableListMap.get("mediaid")==null ? 0 : tableListMap.get("mediaid").GetNum();
    }
    public String GetMedia(int x) {
    	return tableListMap.get("mediaid") == null ? "" : tableListMap.get("mediaid").Get(x);
	}
    public String GetMedia() {
		return tableListMap.get("mediaid") == null ? "" : tableListMap.get("mediaid").Get();
	}
    
    public int GetNumSpeaker() {
    	return tableListMap.get("personid")==null ? 0 : tableListMap.get("personid").GetNum();
    }
    public String GetSpeaker(int x) {
    	return tableListMap.get("personid") == null ? "" : tableListMap.get("personid").Get(x);
	}
    public String GetSpeaker() {
		return tableListMap.get("personid") == null ? "" : tableListMap.get("personid").Get();
	}
    
    public int GetNumSubSession() {
		return tableListMap.get("children")==null ? 0 : tableListMap.get("children").GetNum();
	}
    public String GetSubSession(int x) {
    	return tableListMap.get("children") == null ? "" : tableListMap.get("children").Get(x);
	}
    public String GetSubSession() {
		return tableListMap.get("children") == null ? "" : tableListMap.get("children").Get();
	}
}
