/*
 * Holds one exhibitor row. Scalar columns are read through tableMap. Media ids and locations are
 * also kept as raw comma-separated strings and split lazily into arrays. Setters rebuild the raw
 * strings and clear the split arrays so the next read splits again.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;

public class ExhibitorData extends TableData
{
    private String[] vals = new String[] {"orgid", "title", "description", "type", "url", "email", "img"};
    private String[] listVals = new String[] {"mediaid", "location"};

    private String media;
    private String loc;

    /**
     * Column indexes are looked up once and reused, so later cursors must have the same column
     * layout.
     */
    private int mediaCol = -1;
    private String mediaListStr;
    private String[] mediaList = null;
    private int locCol = -1;
    private String[] locList = null;

    public ExhibitorData copy() {
    	ExhibitorData tmpExhibitorData = new ExhibitorData();
    	// Copies the mapped values and the raw media and location strings. The split arrays are
    	// rebuilt on first use.
    	CopyHelper(tmpExhibitorData, vals, listVals);
    	tmpExhibitorData.media = media;
    	tmpExhibitorData.loc = loc;
    	return tmpExhibitorData;
    }

    public boolean Init(Cursor cursor) {
		InitHelper(cursor, vals, listVals);
		mediaList = null;
		locList = null;

		if (mediaCol == -1) {
			mediaCol = cursor.getColumnIndex("mediaid");
		}
		if (locCol == -1) {
			locCol = cursor.getColumnIndex("location");
		}
		
		// A column is read only when its index is above 0 and below the column count. Otherwise
		// media or loc keeps its earlier value.
		if (mediaCol > 0 && mediaCol < cursor.getColumnCount()) {
			media = cursor.getString(mediaCol);
		}
		if (locCol > 0 && locCol < cursor.getColumnCount()) {
			loc = cursor.getString(locCol);
		}
		
		return (GetId() != null && !GetId().equals(""));
    }

	public String GetId() {
		return tableMap.get("orgid");
	}

	public String GetTitle() {
 		return tableMap.get("title");
 	}

    public String GetDesc() {
    	return tableMap.get("description");
    }
    
    public String GetType() {
    	return tableMap.get("type");
    }
    
    public String GetURL() {
    	return tableMap.get("url");
    }
    public String GetImg() {
    	return tableMap.get("img");
    }
    
    public String GetEmail() {
    	return tableMap.get("email");
    }
    
    public String GetUpId() {
		return "";
	}

    public void SetMedia(ArrayList<String> list) {
    	// Joins the list with commas. For example, ["a","b"] gives "a,b", and an empty list gives
    	// "".
    	media = "";
    	mediaList = null;
    	for (int x = 0; x < list.size(); x++) {
    		if (x != 0) {
    			media += ",";
    		}
    		media += list.get(x);
    	}
    }
    
    /**
     * Rebuilds mediaListStr on every call. For example, media "a,b" gives "'a','b'", and no media
     * gives "".
     */
    public String GetMedia() {
    	// return 'mediaid1','mediaid2' ...
    	mediaListStr = "";
    	for (int x = 0; x < GetNumMedia(); x++) {
    		if (x > 0) {
    			mediaListStr += ",";
    		}
    		mediaListStr += "'";
    		mediaListStr += GetMedia(x);
    		mediaListStr += "'";
    	}
    	return mediaListStr;
    }

    public int GetNumMedia() {
    	// Calls GetMedia(0) only to split media into mediaList before counting.
    	GetMedia(0);
    	return mediaList==null ? 0 : mediaList.length;
    }
    public String GetMedia(int index) {
   	if (mediaList == null && media != null && !media.equals("")) {
   		mediaList = media.split(",");
   	}
   	return (mediaList == null || index >= mediaList.length) ? "" : mediaList[index];
    }
    
    public void SetLoc(ArrayList<String> list) {
    	loc = "";
    	locList = null;
    	for (int x = 0; x < list.size(); x++) {
    		if (x != 0) {
    			loc += ",";
    		}
    		loc += list.get(x);
    	}
    }
    
    public String GetLoc() {
    	return loc==null ? "" : loc;
    }
    
    public int GetNumLoc() {
    	GetLoc(0);
    	return locList==null ? 0 : locList.length;
    }
    public String GetLoc(int index) {
    	if (locList == null && loc != null && !loc.equals("")) {
    		locList = loc.split(",");
    	}
    	// An index of -1 returns the raw comma-separated string, which may be null.
    	if (index == -1) {
    		return loc;
    	}
    	return (locList == null || index >= locList.length) ? "" : locList[index];
    }
}
