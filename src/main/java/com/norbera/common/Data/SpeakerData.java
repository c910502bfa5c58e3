/*
 * Loads a speaker row from a cursor by column name into the inherited string map, and loads the
 * comma-separated media id column into a list item. Getters read the map by key and return null
 * for columns the cursor lacked, except first and last names, which fall back to empty strings.
 * The media getters count, index or quote the media ids, and return 0 or an empty string when no
 * media column was loaded.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class SpeakerData extends TableData {
	/**
	 * Column names looked up in the cursor; a name the cursor does not have is simply not stored.
	 */
	private String vals[] = {"personid", "firstname", "lastname", "title", "org", "description", "email", "image", "url", "active", "country", "degree", "upid"};
	private String listVals[] = {"mediaid"};
	
    public boolean Init(Cursor cur) {
    	InitHelper(cur, vals, listVals);
    	// Valid only when a non-empty personid was found.
    	return (GetId() != null && !GetId().equals(""));
    }
    
	public String GetId() 			{ return tableMap.get("personid"); }
    /**
     * With only a first name "Ana" this returns "Ana " with a trailing space.
     */
    public String GetName() 		{ return GetFirstName() + " " + GetLastName(); }
    public String GetFirstName() 	{ return (tableMap.get("firstname") == null) ? "" : tableMap.get("firstname"); }
    public String GetLastName() 	{ return (tableMap.get("lastname") == null) ? "" : tableMap.get("lastname"); }
    public String GetTitle() 		{ return tableMap.get("title"); }
    public String GetOrg() 			{ return tableMap.get("org"); }
    public String GetDescription() 	{ return tableMap.get("description"); }
    public String GetEmail() 		{ return tableMap.get("email"); }
    public String GetImage() 		{ return tableMap.get("image"); }
    public String GetURL() 			{ return tableMap.get("url"); }
    public String GetActive() 		{ return tableMap.get("active"); }
    public String GetCountry() 		{ return tableMap.get("country"); }
    public String GetDegree() 		{ return tableMap.get("degree"); }
    public String GetUpId() 		{ return tableMap.get("upid"); }
    public int GetNumMedia() { return (tableListMap.get("mediaid") == null) ? 0 : tableListMap.get("mediaid").GetNum(); }
	public String GetMedia(int index) { return (tableListMap.get("mediaid") == null) ? "" : tableListMap.get("mediaid").Get(index); }
    /**
     * Returns all media ids quoted and comma-joined; for example "3,7" becomes "'3','7'".
     */
    public String GetMedia() { return (tableListMap.get("mediaid") == null) ? "" : tableListMap.get("mediaid").Get(); }
}
