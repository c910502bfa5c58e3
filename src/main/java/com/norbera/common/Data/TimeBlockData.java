/*
 * Stores a time block row in the inherited string map by column name; the row is loaded from a
 * cursor through InitHelper, and copy duplicates it through CopyHelper. Getters return the stored
 * strings. Column position, column count and count are parsed into integers on each call,
 * blocktype defaults to "normal" when the column was never loaded, and the category column is
 * split on commas. Print joins the main fields into one comma-separated line and puts the quoted
 * categories at the end.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class TimeBlockData extends TableData {
	/**
	 * Column names read from the cursor and copied by copy; a column not listed here is never
	 * loaded.
	 */
	private String vals[] = {"confid" ,"timeblockid" ,"name" ,"type" ,"starttime" ,"endtime" ,"date", "colpos", "numcol", "edited", "added", "active", "color", "subtitle", "category", "count", "blocktype"};
	private String listVals[] = {};
	
	public TimeBlockData copy() {
		TimeBlockData tmpAgendaData = new TimeBlockData();
		CopyHelper(tmpAgendaData, vals, listVals);
		return tmpAgendaData;
	}
	
    public boolean Init(Cursor cur) {
    	InitHelper(cur, vals, listVals);
    	return (GetId() != null && !GetId().equals(""));
    }
    
	public String GetId()  		{ return tableMap.get("timeblockid"); }
    public String GetTitle()    { return GetName(); }
    public String GetSubtitle() { return tableMap.get("subtitle"); }
    public String GetName() 	{ return tableMap.get("name"); }
    public String GetDate() 	{ return tableMap.get("date"); }
    public String GetStart() 	{ return tableMap.get("starttime"); }
    public String GetEnd() 		{ return tableMap.get("endtime"); }
    /**
     * This and the other Integer getters throw NumberFormatException when the column was not
     * loaded or is not a number.
     */
    public Integer GetColPos() 	{ return Integer.parseInt(tableMap.get("colpos")); }
    public Integer GetNumCol() 	{ return Integer.parseInt(tableMap.get("numcol")); }
    public String GetColor() 	{ return tableMap.get("color"); }
    public String GetBlocktype() 	{
        String blocktype;
        // containsKey is checked, so a loaded blocktype column holding null returns null rather
        // than "normal".
        if (tableMap.containsKey("blocktype")) {
            blocktype = tableMap.get("blocktype");
        } else {
            blocktype = "normal";
        }
        return blocktype;
    }
    public Integer GetCount() 	{ return Integer.parseInt(tableMap.get("count")); }
    public int GetNumCategories() { return GetCategoryList().length; }
    public String[] GetCategoryList() {
    	// With no category value the result is a one-element array whose entry is null, so
    	// GetNumCategories gives 1; "a,b" gives two entries.
    	return (tableMap != null && tableMap.get("category") != null) ? tableMap.get("category").split(","): new String[1];
	}

    public String Print() {
        return 	GetId() + ","
                + GetName() + ","
                + GetDate() + ","
                + GetStart() + ","
                + GetEnd() + ","
                + GetColPos() + ","
                + GetNumCol() + ",'"
                + tableMap.get("category") + "'";
    }
}
