/*
 * Holds a comma-separated id string and splits it on first use, caching the array until Init
 * replaces the text.
 */
package com.norbera.common.Data;

public class TableDataListItem {

	private String ids = "";
    private String[] idList;
    private String idListStr;

	TableDataListItem() {}
	
	TableDataListItem(String val) {
		Init(val);
	}
	
	void Init(String val) {
		ids = val;
		idList = null;
		idListStr = "";
	}
	
	public int GetNum() {
		Get(0);
		return (idList != null) ? idList.length : 0;
	}
	
	/**
	 * An empty or null string yields no ids. An index at or past the end returns an empty string
	 * instead of throwing.
	 */
	public String Get(int index) {
    	if (idList == null && ids != null) {
    		if (ids.length() == 0) 
    			idList = null;
    		else
    			idList = ids.split(",");
    	}
		return (idList != null && index < idList.length) ? idList[index] : "";
	}
	
    /**
     * Rebuilds the quoted, comma-joined string on every call.
     */
    String Get() {
    	idListStr = "";
    	for (int idx=0; idx < GetNum(); ++idx){
    		if (idx > 0) idListStr +=  ",";
    		idListStr +=  "'" + Get(idx) + "'";
    	}
    	return idListStr;
    }

}
