/*
 * Base for row objects. Subclasses implement cursor loading, id and title, and may store columns
 * in two maps: one from column name to string, and one from column name to a comma list that is
 * split when first read. InitHelper fills both maps from a cursor by column name, CopyHelper
 * copies them into another instance, and Set and Get give keyed access. TableLookup maps separated
 * codes through two parallel lists, and TimeSinceMidnight turns a time string into minutes.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class TableData {
    public abstract boolean Init(Cursor cur);
    public abstract String GetId();
    public abstract String GetTitle();
    
	protected Map<String, String> tableMap = new HashMap<String, String>();
	protected Map<String, TableDataListItem> tableListMap = new HashMap<String, TableDataListItem>();
    
	/**
	 * The cursor must already be on a row. A column the cursor lacks (getColumnIndex gives -1) is
	 * skipped, and any earlier value in the map stays.
	 */
	protected void InitHelper(Cursor cur, String[] vals, String[] listVals) {
    	// string values
    	for (String val : vals) {
    		if (cur.getColumnIndex(val) != -1) {
   				tableMap.put(val, cur.getString(cur.getColumnIndex(val)));
    		}
    	}
    	// string list values
    	for (String val : listVals) {
    		if (cur.getColumnIndex(val) != -1) {
    			tableListMap.put(val, new TableDataListItem(cur.getString(cur.getColumnIndex(val))));
    		}
    	}
	}
	
	/**
	 * String values go through Set on the target, so keys the target has not seen are still
	 * stored. List entries are put in directly, so the same TableDataListItem object ends up
	 * shared by both instances. Keys this instance lacks are copied as null.
	 */
	protected void CopyHelper(TableData tableData, String[] vals, String[] listVals) {
    	// string values
    	for (String val : vals) {
			tableData.Set(val, tableMap.get(val));
    	}
    	// string list values
    	for (String val : listVals) {
    		tableData.tableListMap.put(val, tableListMap.get(val));
    	}
	}
	
	/**
	 * Returns true when the key already existed in either map; a key in the list map gets a fresh
	 * list item built from the text. An unknown key is added to the string map and the method
	 * returns false.
	 */
	public boolean Set(String key, String val) {
		boolean bRet = true;
		if (tableMap.containsKey(key)) {
			tableMap.put(key, val);
		} else if (tableListMap.containsKey(key)) {
			tableListMap.put(key, new TableDataListItem(val));
		} else {
			tableMap.put(key, val);
			bRet = false;
		}
		return bRet;
	}
	
    public String Get(String key) { 
    	return tableMap.get(key); 
    }
    
    public TableDataListItem GetListItem(String key) {
    	return tableListMap.get(key);
    }
    
    /**
     * Subclasses that export fields override this together with GetValList so that the two lists
     * line up by position, as UserProfileItem does.
     */
    public ArrayList<String> GetFieldList() {
    	return null;
    }
    
    public ArrayList<String> GetValList() {
    	return null;
    }
    
    /**
     * Splits val on separator, which is a regular expression. For each piece, adds the lookup
     * entry at every position where reference holds that piece; for example "a;c" with reference
     * [a,b,c] and lookup [x,y,z] adds x, then z. A piece with no match adds nothing, and a null
     * val adds one empty string. reference and lookup must be aligned by index, and lookup must be
     * at least as long.
     */
    void TableLookup(String val, String separator, ArrayList<String> reference, ArrayList<String> lookup, ArrayList<String> output) {
        if (val == null) {
            output.add("");
        } else {
            String[] vals = val.split(separator);
            if (vals.length != 0) {
                for (int idx = 0; idx < vals.length; idx++) {
                    for (int rIdx = 0; rIdx < reference.size(); rIdx++) {
                        if (vals[idx].equals(reference.get(rIdx))) {
                            output.add(lookup.get(rIdx));
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts "HH:MM:SS", or a date and "HH:MM:SS" separated by one space, and returns
     * hours*60+minutes with seconds ignored; for example "14:30:00" gives 870. Null or any other
     * shape gives 0. Non-numeric hour or minute parts throw NumberFormatException.
     */
    public int TimeSinceMidnight(String fieldValue) {
        int minutes = 0;
        if (fieldValue != null) {
            String[] dateTimeElems = fieldValue.split(" ");
            if (dateTimeElems.length == 1) {
                String[] timeElems = dateTimeElems[0].split(":");
                if (timeElems.length == 3) {
                    minutes = (Integer.parseInt(timeElems[0]) * 60) + Integer.parseInt(timeElems[1]);
                }
            } else if (dateTimeElems.length == 2) {
                String[] timeElems = dateTimeElems[1].split(":");
                if (timeElems.length == 3) {
                    minutes = (Integer.parseInt(timeElems[0]) * 60) + Integer.parseInt(timeElems[1]);
                }
            }
        }
        return  minutes;
    }
}
