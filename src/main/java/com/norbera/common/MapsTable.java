/*
 * Configures a table over "maps" rows, each placing a room name at mapx and mapy on a named map,
 * keyed and searched by roomname and ordered by position. It provides queries for the row of one
 * room, the distinct map names (optionally filtered by the current selectors), the map names for a
 * set of locations, and the room names inside a rectangle on one map.
 */
package com.norbera.common;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class MapsTable extends EPTable
{
    private MapsData nullData;
	
	MapsTable(NorbeRaDatabase epd, String name)
	{
		super(epd, name);	
		
		tablePrimaryKey = "roomname";
		tableSearchField = "roomname";
		tableSearchFields.add("roomname");
	    tableQuickSearchFields.add("roomname");	
	    tablePrioritySearchFields.add("roomname");
	    
	    tableFilterableFieldList.add("maps");  // Filterable field for the maps
	    
	    tableOrderField = "position";
	    maxRowsToStore = 50;
	    
	    nullData = new MapsData();
	    nullData.Init(null);
		
		// Attach to the proper MAPS table
	    AddTable("maps");
	    tablePrimaryDataFieldList.add("mapname");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
	    
	    // Setup the data list 
		for (int i = 0; i < maxRowsToStore; i++)
		{
			tableDataList.add(new MapsData());
		}
		for (int i = 0; i < searchMaxRowsToStore; i++)
		{
			searchTableDataList.add(new MapsData());
		}
	}
	
	@Override
	public TableData CreateDataObject()
	{
		return(new MapsData());
	}
	
	public boolean GetItemFromRoomname(String roomname, MapsData mapData)
	{
		boolean gotItem = false;
		// The room name is placed directly between double quotes in the query text.
		String qString = "SELECT * FROM maps WHERE roomname=\"";
		qString += roomname;
		qString += "\"";
	
		gotItem = epDatabase.GetItem(qString, mapData);

		return(gotItem);
	}

	public boolean GetAllMapNames(ArrayList<String> mapNames)
	{	
		String qString[] = new String[1];
		
		qString[0] = "SELECT DISTINCT mapname FROM maps a ";
		
		// With no selectors set, every distinct map name is returned.
		if (!SelectorsEmpty())
		{
		  WhereSelectors(qString, true);
		}
		
		return(epDatabase.GetList(qString[0], mapNames, false));
	}
	
	public boolean GetMapNamesForLocations(ArrayList<String> locations, ArrayList<String> mapNames)
	{	
		ArrayList<String> preparedLocationList = new ArrayList<String>();
		
		for (int i = 0; i < locations.size(); i++)
		{
			// Each location is passed through ConditionSearchTermForQuery before it goes into the
			// IN list.
			preparedLocationList.add(EPUtility.ConditionSearchTermForQuery(locations.get(i)));
		}
		
		SetWhereIn(preparedLocationList);
		
		String qString[] = new String[1];
		
		qString[0] = "SELECT DISTINCT mapname FROM maps a WHERE ";
		
		// The IN list is built from the prepared locations and applied to a.roomname.
		InSpecifiedField(qString, preparedLocationList, "a.roomname");

		return(epDatabase.GetList(qString[0], mapNames, false));
	}
	
	public boolean GetLocationsFromRegion(LocationRegion region, String mapName, ArrayList<String> locList)
	{
		// Bounds are inclusive; with x=10, xLen=5, y=20 and yLen=5, rooms with mapx from 10 to 15
		// and mapy from 20 to 25 match.
		String qString = "SELECT a.roomname FROM maps a WHERE a.mapName = \"";
		qString += mapName;
		qString += "\" AND a.mapx >= ";
		qString += region.x;
		qString += " AND a.mapx <= ";
		qString += (region.x + region.xLen);
		qString += " AND ";
		qString += "a.mapy >= ";
		qString += region.y;
		qString += " AND a.mapy <= ";
		qString += (region.y + region.yLen);
		
		boolean gotList = epDatabase.GetList(qString, locList, true);
		
		// True only when the query succeeds and locList holds at least one room.
		return(gotList && (locList.size() > 0));
	}
	
}
