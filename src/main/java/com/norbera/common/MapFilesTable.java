/*
 * Configures a table over "mapfiles" rows, keyed and searched by mapname and ordered by position.
 * It registers "mapfiles" twice, once for the mapname field and once for the mapid field, and
 * preallocates MapFilesData slots for the table and search lists. Two queries are provided: all
 * map names in position order, and map rows limited to a list of names and, optionally, to one
 * eptable.
 */
package com.norbera.common;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class MapFilesTable extends EPTable
{
    private MapFilesData nullData;
	
	MapFilesTable(NorbeRaDatabase epd, String name)
	{
		super(epd, name);	
		
		tablePrimaryKey = "mapname";
		tableSearchField = "mapname";
		tableOrderField = "position";
		
		tableQuickSearchFields.add("mapname");	
	    tablePrioritySearchFields.add("mapname");	
	    tableSearchFields.add("mapname");
	    
	    tableFilterableFieldList.add("maps");  // Filterable field for the maps
	    
	    maxRowsToStore = 50;
	    
	    nullData = new MapFilesData();
	    nullData.Init(null);
			
		// Attach to the proper MAPFILES table
	    AddTable("mapfiles");
		// Each AddTable call is paired with exactly one entry in each of the three parallel lists,
		// so their indexes stay aligned.
		tablePrimaryDataFieldList.add("mapname");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		AddTable("mapfiles");	// the table of the secondary field
		tablePrimaryDataFieldList.add("mapid");  // Add a secondary field for the id
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
	    // Setup the data list 
		for (int i = 0; i < maxRowsToStore; i++)
		{
			// Fills 50 reusable row objects, matching maxRowsToStore.
			tableDataList.add(new MapFilesData());
		}
		for (int i = 0; i < searchMaxRowsToStore; i++)
		{
			searchTableDataList.add(new MapFilesData());
		}
	}
	
	@Override
	public TableData CreateDataObject()
	{
		return(new MapFilesData());
	}
	
	public int GetAllMapNames(ArrayList<String> mapNames)
	{
		String q = "SELECT mapname FROM mapfiles ORDER by position ASC";
		epDatabase.GetList(q, mapNames, false);
		
		// The count is the list's size after GetList, so any entries the caller already had in the
		// list are counted too.
		return(mapNames.size());
	}

	public int GetMapFilesForMapNamesBasedOnTable(ArrayList<String> names, String eptable, ArrayList<TableData> mapList) // Passing a single mapname for name is ok
	{
	   // SetWhereIn must come first, because WhereIn builds its IN clause from these names.
	   SetWhereIn(names);
	   
	   // The query is held in a one-element array so the helper methods can append to it in place.
	   String[] sql = new String[1];
	   sql[0] = "SELECT * FROM mapfiles a";
	   WhereIn(sql, true);
	   
	   if (eptable != null)
	   {
		 // This text starts with AND, so it expects the clause built by WhereIn to come before it.
		 sql[0] += " AND a.eptable='";
		 sql[0] += eptable;
		 sql[0] += "' ";
	   }
	   
	   OrderBy(sql);
	   
	   // The caller's list size is passed as the row limit, so mapList must already hold as many
	   // entries as rows wanted; an empty list passes a limit of zero.
	   return(epDatabase.GetItemList(sql[0], "", 0, mapList.size(), mapList));
	}
	
}
