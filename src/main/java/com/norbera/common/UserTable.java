/*
 * Maps user rows to UserData objects and builds the SQL that lists, searches and indexes users,
 * with each query built here limited to one conference through the confid column. The constructor
 * fills configuration fields inherited from EPTable and preallocates UserData objects for stored
 * and search rows. The query builders append to a one-element string array that the inherited
 * helpers (SelectId, FromSelected, WhereSelectors, WhereIn, GroupBy, OrderBy) also extend, and the
 * finished SQL goes to epDatabase. The id list query excludes the id set through SetMyId, so
 * SetMyId must be called first for that exclusion to apply.
 */
package com.norbera.common;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class UserTable extends EPTable {

	/**
	 * Starts empty and is replaced by SetMyId; BuildIdListQueryCollateUnicode filters this id out.
	 */
	private String myid = "";
	
	UserTable(NorbeRaDatabase epd, String name) {
		super(epd,name);
		
		tablePrimaryKey = "userid";
		tableOrderField = "last";
		// Search and priority lists cover both first and last name, while ordering and the default
		// search field use last name only.
		tableSearchField = "last";
		tableSearchFields.add("first");
		tableSearchFields.add("last");
		tableQuickSearchFields.add("last");
		tableQuickSearchFields.add("first");
		tablePrioritySearchFields.add("last");
		tablePrioritySearchFields.add("first");

		// Sets how many UserData objects are preallocated below for stored rows;
		// searchMaxRowsToStore, used for search rows, is inherited.
		maxRowsToStore = 50;

		AddTable("user");
		
		// build orderby lists here
		tablePrimaryDataFieldList.add(tablePrimaryKey);
		// Empty placeholders give these lists one entry alongside the single primary key entry.
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		int i;
		for (i=0;i < maxRowsToStore;i++)
			tableDataList.add(new UserData());

		for (i=0;i < searchMaxRowsToStore;i++)
			searchTableDataList.add(new UserData());
	}
	
	void SetMyId(String mid) {
		myid = mid;
	}
	
	 /**
	  * Finds user ids in the conference whose search fields contain start_char anywhere, fills
	  * itemidlist through GetList and returns its size afterwards. An empty start_char clears
	  * idList and returns 0 without touching itemidlist. Example: fields [last, first] and
	  * start_char O'B give <alias>.last like '%O''B%' OR <alias>.first like '%O''B%', with each
	  * alias taken from GetTableAliasFromFieldName.
	  */
	 int GetItemIdsFromStartCharWithOrder(final String confid, final String start_char,
	            ArrayList<String> tablesearchfields, ArrayList<String> itemidlist) {
	        int size = 0;
	        if (start_char.equals("")) {
	            idList.clear();
	            size = 0;
	        } else {
	            String sql = "";
	            // A one-element array lets the helper methods append to the same string by
	            // reference.
	            String items[] = {
	                ""
	            };
	            SelectId(tablePrimaryKey, items);
	            FromSelected(items);
	            
	            // restrict to the conference, users can exist in several conferences
	            items[0] += " WHERE " + "confid='";
	            items[0] += confid;
	            // The OR chain of field matches is wrapped in parentheses so the confid condition
	            // applies to every alternative.
	            items[0] += "' AND (";
	            String field;
	            for (int i = 0; i < tablesearchfields.size(); i++) {
	                if (i != 0)	items[0] += " OR ";

	                field = GetTableAliasFromFieldName( tablesearchfields.get(i));
	            	items[0] += field;
	            	items[0] += ".";
	                items[0] += tablesearchfields.get(i);
	                items[0] += " like '%";
	                // Single quotes are doubled so the search text stays inside the SQL literal.
	                items[0] += start_char.replace("'", "''");

	                items[0] += "%'";
	            }
	            items[0] += ") ";
	            if (!SelectorsEmpty()) {
	                items[0] += " AND ";
	                // The false flag matches the state where WHERE is already written;
	                // BuildIdListQueryCollateUnicode passes true only to whichever helper writes
	                // the first clause.
	                WhereSelectors(items,false);
	            }
	            WhereIn(items, false);

	            GroupBy(items);
	            OrderBy(items);
	            sql = items[0];

	            epDatabase.GetList(sql, itemidlist);
	            size = itemidlist.size();
	        }
	        
	        return size;
	    }
	
	/**
	 * Builds the ordered id list: selects a.<primary key>, applies selectors and WhereIn, then
	 * drops the row for myid, rows with an empty name, hidden rows and other conferences. Each
	 * order field becomes UPPER(a.field), so [last, first] ends in ORDER BY UPPER(a.last),
	 * UPPER(a.first) followed by the collation. orderbyfields must hold at least one field for the
	 * ORDER BY to be complete.
	 */
	String BuildIdListQueryCollateUnicode(String confid, ArrayList<String> orderbyfields) {
		// return query for creating idList with a COLLATE UNICODE clause at the end of the ORDER BY clause
	    String sql="";
	    String items[] = {
	        ""
	    };
	    items[0] += "SELECT ";
	    items[0] += "a.";
	    items[0] += tablePrimaryKey;
	    items[0] += " ";
	    FromSelected(items);
	    // Exactly one WHERE is emitted: by the selectors when there are any, otherwise by WhereIn.
	    if (!SelectorsEmpty()) {
	        WhereSelectors(items, true);
	        WhereIn(items, false);
	    } else {
	    	WhereIn(items, true);
	    }

	    // Decides whether the fixed filters below continue an existing WHERE with AND or have to
	    // start one.
	    if (items[0].contains("WHERE"))
	    	items[0] += " AND ";
	    else
	    	items[0] += " WHERE ";
	    
	    items[0] += "userid != '"+myid+"' ";
        items[0] += " AND a.name != '' ";
        items[0] += " AND a.state != 'hide' ";
	    items[0] += " AND a.confid = '"+confid+"' ";
	    
	    // GROUP BY has to come before the ORDER BY that is written by hand below instead of
	    // through OrderBy.
	    GroupBy(items);
        items[0] += "ORDER BY ";
		for (int idx=0; idx < orderbyfields.size(); idx++) {
			if (idx != 0)
				items[0] += ",";
			items[0] +=  " UPPER(a." + orderbyfields.get(idx) +")";
		}
		items[0] += " COLLATE UNICODE";
	    sql = items[0];
	    
	    return sql;
	}
	
	// get id list from the database using the COLLATE UNICODE query
	boolean GetIdListCollateUnicode(String confid, ArrayList<String> orderbyfields, ArrayList<String> itemidlist) {
	    String sql="";
	    sql = BuildIdListQueryCollateUnicode(confid, orderbyfields);
	    
	    // The list is cleared before the query so its results replace earlier content; GetList's
	    // success flag is returned unchanged.
	    itemidlist.clear();
	    boolean okay = false;
	    okay = epDatabase.GetList(sql, itemidlist);
	    return okay;
	}

	/**
	 * queries the main table only, restricted to the given conference
	 * 		@param confid										REQUIRED	conference id.
	 * 		@param item_id										REQUIRED	table id.
	 * 		@param tabledata					 				REQUIRED	the pointer to a table data class.
	 *		@return true or false.
	 */
	boolean GetTableDataMainOnly(String confid, String item_id, TableData tabledata)
	{
		boolean success = false;
	    // Returns false without querying when item_id is null or no database is attached.
	    if (item_id != null && epDatabase != null) 
	    {
	        String sql = BuildQueryForIdMainOnly(item_id); 
	    	// The conference condition is appended so a user present in several conferences yields
	    	// only this conference's row.
	    	sql+=" AND a.confid = '"+confid+"'";

	        success = epDatabase.GetItem(sql, tabledata);
	    }

		return success;
	}

	@Override
	public TableData CreateDataObject() {
		return new UserData();
	}
	

	/**
	 * the title of a user is the name taken from the user data object
	 * */
	@Override
	public String GetTitleFromData(TableData data) {
		String item_data = ((UserData)data).GetName();
		return item_data;
	}
	
	
	/* two search words are matched against the name in either order */
	@Override
	public int GetItemIdsFromSearch(String search, ArrayList<String> tablesearchfields, ArrayList<String> itemidlist) 
	{
		// The conference comes from the application's current setting, unlike the other queries
		// here, which take it as a parameter.
		String confid = ApplicationData.GetCurrentConfid(null);
		int size = 0;
		// Quotes are doubled before splitting, so every word is already escaped.
		String myModifiedSearch = search.replace("'", "''");
		String[] strArray = myModifiedSearch.split(" ");
		// With exactly two words both orders are tried with % between them: Ann Lee builds name
		// LIKE '%Ann%Lee%' OR name LIKE '%Lee%Ann%', which matches both Ann Lee and Lee Ann.
		if(strArray.length == 2) {
			//search for first and last name
			String name1 = strArray[0];
			name1 = name1 + "%";
			name1 = name1 + strArray[1];
			String name2 = strArray[1];
			name2 = name2 + "%";
			name2 = name2 + strArray[0];
			String sql1 = "SELECT userid, name FROM ";
			sql1 = sql1 + tableNameList.get(0);
			sql1 = sql1 + " WHERE (name LIKE '%";
			sql1 = sql1 + name1;
			sql1 = sql1 + "%' OR name LIKE '%";
			sql1 = sql1 + name2;
			sql1 = sql1 + "%')";
			sql1= sql1 + " AND state != 'hide'";
			sql1 = sql1 + " AND confid = '" +confid+"'";
			// Results are capped at the first 15 names in case-insensitive order.
			sql1 = sql1 + " ORDER BY UPPER(name) ASC LIMIT 15 OFFSET 0 ";
			
			epDatabase.GetList(sql1, itemidlist);
	        size = itemidlist.size();
		}	
		else {
			String sql1 = "SELECT userid, name FROM ";
			sql1 = sql1 + tableNameList.get(0);
			sql1 = sql1 + " WHERE name LIKE '%";
			sql1 = sql1 + myModifiedSearch;
			sql1 = sql1 + "%'";
			sql1= sql1 + " AND state != 'hide'";
			sql1 = sql1 + " AND confid = '" +confid+"'";
			sql1 = sql1 + " ORDER BY UPPER(name) ASC LIMIT 15 OFFSET 0 ";
			
			epDatabase.GetList(sql1, itemidlist);
	        size = itemidlist.size();
		}
				
		return size;
	}
	
    /**
     * Returns an AlphabetIndexer over the conference's users sorted by last name then first name,
     * with sections read from the last column and looked up in the order of the alphabet string.
     * The cursor is not closed here, since the indexer reads from it.
     */
    public AlphabetIndexer GetAlphabetIndexer(String confid){
    	final String alphabetString = " ABCDEFGHIJKLMNO\ufffd\ufffd\ufffdPQRSTU\ufffd\ufffd\ufffdVWXYZ";
    	String query = "SELECT " + "last" + ", " + "first" + " FROM " + "user" + " WHERE confid='"+confid+"'" + " ORDER BY UPPER(last), UPPER(first) ASC" ;
    	Cursor cursor = epDatabase.GetCursor(query);
    	AlphabetIndexer alphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("last"), alphabetString);
    	return alphaIndexer;
    	    
    }
    
 }
