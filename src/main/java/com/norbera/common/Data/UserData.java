/*
 * Reads a user row from a cursor by column position into private fields, and derives first name,
 * last name and display name from a colon-separated name column.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class UserData extends TableData {

	private String confid = "";
	private String idVal = "";
	private String first = "";
	private String last = "";
	private String image = "";
	private String name = "";
	private String state = "";

    /**
     * Columns 1, 4, 5 and 6 must hold id, image, name and state. A null name column makes SetName
     * throw.
     */
    public boolean Init(Cursor cur) {
    	idVal  	= cur.getString(1);
    	image 	= cur.getString(4);
    	SetName(cur.getString(5));
    	state	= cur.getString(6);
    	return (idVal != null && !idVal.equals(""));
    }
    
    /**
     * A "last:first" value such as "Lee:Ann" sets first to "Ann", last to "Lee" and name to "Ann
     * Lee". A value with no colon sets only last and appends it to name. Any other number of parts
     * changes nothing.
     */
    void SetName(String ename) {
        String[] nameParts = ename.split(":");
        if (nameParts.length == 2) {
        	first = nameParts[1];
        	last = nameParts[0];
            name = first;
            name += " ";
            name += last;
        } else if (nameParts.length == 1) {
            last = nameParts[0];
            name += last;
        }    	
    }
    
    public String GetConfId() 	{ return confid; }
	public String GetId() 	{ return idVal; }
    public String GetTitle()    { return name; }
    public String GetFirst() 	{ return first; }
    public String GetState() 	{ return state; }
    public String GetLast() 	{ return last; }
    public String GetImage() 	{ return image; }
    public String GetName() 	{ return first + " " + last; }
}
