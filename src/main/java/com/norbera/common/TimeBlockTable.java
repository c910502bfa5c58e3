/*
 * Looks up time blocks for the current conference from the "timeblock" and
 * "timeblock_category_index" tables. The constructor sets up the key, ordering and row buffers on
 * the inherited EPTable state. Each query method builds an SQL string filtered by the current
 * confid and passes it to epDatabase through GetList, GetValue or GetItem.
 */
package com.norbera.common;

import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class TimeBlockTable extends EPTable
{
	/**
	 * Sets "timeblockid" as key, orders by starttime and keeps up to 50 rows. Each add to
	 * tablePrimaryDataFieldList is paired with one add to each of the other two lists, so index i
	 * refers to the same field in all three lists.
	 */
	TimeBlockTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);		
		tablePrimaryKey = "timeblockid";
		tableOrderField = "starttime";
		maxRowsToStore = 50;		
		AddTable("timeblock");
		AddTable("timeblock_category_index");
		
		tablePrimaryDataFieldList.add("timeblockid");
		tableAlternateNameFieldList.add("");	
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("category");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");		

				
		// Preallocates one UserData per row slot, giving tableDataList 50 entries; the search list
		// is sized by the inherited searchMaxRowsToStore.
		for (int i = 0; i < maxRowsToStore; i++) {
			tableDataList.add(new UserData());
		}

		for (int i = 0; i < searchMaxRowsToStore; i++) {
			searchTableDataList.add(new UserData());
		}
	}






	/**
	 * Appends the ids of the current conference's time blocks to ids, limited to one date unless
	 * date is empty. The return value is ids.size(), which also counts any entries ids held before
	 * the call.
	 */
	int GetIdsWithDate(String date, ArrayList<String> ids)
	{
		// A one-element array lets the inherited SelectId, FromSelected and OrderBy helpers change
		// the same string in place.
		String[] statement = {""};
		SelectId(tablePrimaryKey, statement);
		FromSelected(statement);
		statement[0] += " WHERE a.confid='";
		statement[0] += ApplicationData.GetCurrentConfid(null);
		statement[0] += "' ";
		
		if (!date.equals(""))
		{
			statement[0] += "AND a.date='";	
			statement[0] += date;    		
			statement[0] += "' ";
		}
		
		OrderBy(statement);
		epDatabase.GetList(statement[0], ids);	
		
		return ids.size();
	}





	/**
	 * Sorting by starttime ascending with LIMIT 1 returns the earliest start time on that date in
	 * the current conference.
	 */
	String GetFirstStartTime(String date)
	{
		String statement = "";
		statement += "SELECT a.starttime ";
		statement += "FROM timeblock a ";
		statement += "WHERE a.confid='" + ApplicationData.GetCurrentConfid(null) + "' AND ";
		statement += "a.date='" + date + "' ";
		statement += "ORDER BY a.starttime ASC ";
		statement += "LIMIT 1";
		return epDatabase.GetValue(statement);
	}
	
	
	/**
	 * Returns false without querying when id or epDatabase is null; otherwise returns the result
	 * of GetItem.
	 */
	boolean GetTableDataMainOnly(String confid, String id, TableData tableData)
	{
		boolean ok = false;
		
		if ((id != null) && (epDatabase != null)) {
			String statement = BuildQueryForIdMainOnly(id);  //  Add a confid qualification to the query
			// The clause starts with AND, so the base query must already end in a WHERE condition.
			statement = statement + " AND a.confid = '" + confid + "'";
			ok = epDatabase.GetItem(statement, tableData);
		}

		return ok;
	}

	public int GetIds(ArrayList<String> ids) {
		return 0;
	}
	

}
