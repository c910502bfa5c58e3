/*
 * Holds one profile change record as ten string fields. The fields are loaded from a cursor by
 * column name or set directly, and exported as two parallel lists of column names and values.
 * GetFieldList and GetValList cover the same ten columns in the same order, so entry i of one
 * names entry i of the other; the table field corresponds to the "eptable" column both when
 * reading and when exporting. GetId returns the tid value, and the title is always empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;

public class UserProfileItem extends TableData {

	String confid = "";
	String user = "";
	String perm = "";
	String table = "";
	String type = "";
	String tid = "";
	String idx = "";
	String ts = "";
	String oper = "";
	String val = "";
	
    /**
     * Every column must exist, because getColumnIndex returns -1 for a missing name, which is not
     * a valid index for getString. Valid only when confid is non-empty.
     */
    public boolean Init(Cursor cur) {
    	confid = cur.getString(cur.getColumnIndex("confid"));
    	user   = cur.getString(cur.getColumnIndex("user"));
    	perm   = cur.getString(cur.getColumnIndex("perm"));
    	table  = cur.getString(cur.getColumnIndex("eptable"));
    	type   = cur.getString(cur.getColumnIndex("type"));
    	tid    = cur.getString(cur.getColumnIndex("tid"));
    	idx    = cur.getString(cur.getColumnIndex("idx"));
    	ts     = cur.getString(cur.getColumnIndex("ts"));
    	oper   = cur.getString(cur.getColumnIndex("oper"));
    	val    = cur.getString(cur.getColumnIndex("val"));
    	return (confid != null && !confid.equals(""));
    }

    /**
     * Assigns all ten fields without checks; unlike the cursor form, it reports nothing back.
     */
    public void Init(String _confid, String _user, String _perm, String _table, String _type, String _tid, String _idx, String _ts, String _oper, String _val) {
    	confid = _confid;
    	user = _user;
    	perm = _perm;
    	table = _table;
    	type = _type;
    	tid = _tid;
    	idx = _idx;
    	ts = _ts;
    	oper = _oper;
    	val = _val;
    }
    
    public String GetId() 		{ return GetTid(); }
    public String GetTitle()    { return ""; }
    public String GetConfid() 	{ return confid; }
    public String GetUser() 		{ return user; }
    public String GetPerm() 		{ return perm; }
	public String GetTable()		{ return table; }
	public String GetType()		{ return type; }
	public String GetTid()		{ return tid; }
	public String GetIdx()		{ return idx; }
	public String GetTS()		    { return ts; }
	public String GetOper()		{ return oper; }
	public String GetVal()		{ return val; }
	
	public void SetConfid(String confid) {
		this.confid = confid;
	}

	public void SetUser(String user) {
		this.user = user;
	}

	public void SetPerm(String perm) {
		this.perm = perm;
	}

	public void SetTS(String ts) { this.ts = ts; }

	public void SetVal(String val) {this.val = val; }

	/**
	 * The order must match GetValList entry for entry, because callers pair the two lists by
	 * position.
	 */
	public ArrayList<String> GetFieldList() {
		 ArrayList<String> fieldList = new ArrayList<String>();
    	fieldList.add("confid");
    	fieldList.add("user");
    	fieldList.add("perm");
    	fieldList.add("eptable");
    	fieldList.add("type");
    	fieldList.add("tid");
    	fieldList.add("idx");
    	fieldList.add("ts");
    	fieldList.add("oper");
    	fieldList.add("val");
		return fieldList;
	}

	/**
	 * Entries can be null when a field was loaded or set as null.
	 */
	public ArrayList<String> GetValList() {
		 ArrayList<String> valList = new ArrayList<String>();
		 valList.add(confid);
		 valList.add(user);
		 valList.add(perm); 
		 valList.add(table);
		 valList.add(type);
		 valList.add(tid);
		 valList.add(idx);
		 valList.add(ts);
		 valList.add(oper);
		 valList.add(val);
		return valList;
	}

}
