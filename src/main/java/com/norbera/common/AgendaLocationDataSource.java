/*
 * Connects the generic location data source to the agenda table. The constructor sets the location
 * field name and adds one AgendaData holder for search results. Each lookup (locations for ids,
 * items in a map region, location details filtered by where-in lists) is passed to the shared
 * AgendaTable taken from ApplicationData through the inherited context. CreateURNFromIdList turns
 * a comma-separated id list into an agenda URN.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------
public class AgendaLocationDataSource extends LocationDataSource
{
	// methods -------------------------------------------------

	//---------------------------------------------------------------------------------------------
	public AgendaLocationDataSource(String tableNameStr, Context callerContext, boolean bUseSelectorSetFlag)
	{
		super(tableNameStr, callerContext, bUseSelectorSetFlag);
		
		// set the key field name for the desired table name being used
		locationFieldName = "location";
		
		// create the data objects for the table - used to store the data
		for (int idx=0; idx<1; idx++)
		{
			searchTableData.add(new AgendaData());
		}
	}
	
	//---------------------------------------------------------------------------------------------
	protected String CreateURNFromIdList(String idList)
	{
		String linkURN;
		
    	linkURN = "urn:norbera:all:agenda:id:";
        // Commas become pipes, so "12,15" yields "urn:norbera:all:agenda:id:12|15".
        idList = idList.replace(',', '|');
        linkURN += idList;		
		
		return(linkURN);
	}

	//---------------------------------------------------------------------------------------------
	protected int GetLocationsFromIds(ArrayList<String> idList, ArrayList<String> locList)
	{
		int num = 0;
		
		// Returns the count reported by the table, which fills locList for the given ids.
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
		num = agendaTable.GetLocationsFromIds(idList, locList);
		
		return(num);
	}

	//---------------------------------------------------------------------------------------------
	protected String MultipleLocationsTitleName()
	{
		return(EPLocal.GetString(107));
	}

	//---------------------------------------------------------------------------------------------
	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNameList, 
		ArrayList<String> idList, ArrayList<String> locList)
	{
		boolean retVal = false;
		
		// get the first map
		if (mapNameList.size() > 0)
		{
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
			agendaTable.GetRegionItems(region, mapNameList.get(0), idList, locList);
			retVal = true;
		}
		
		return(retVal);
	}

	//---------------------------------------------------------------------------------------------
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn1,
			ArrayList<String> whereIn2, ArrayList<String> idList1, ArrayList<String> titleList,
			ArrayList<String> xList, ArrayList<String> yList, ArrayList<String> mapNameList,
			ArrayList<String> roomNameList)															
	{
		int count;
		// All nine arguments pass straight through, and the table's count is returned unchanged.
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
		
		count = agendaTable.GetLocationInfoFromRegionWhereIn(region, whereIn1,
				whereIn2, idList1, titleList, xList, yList,
				mapNameList, roomNameList);						
				
		return(count);
	}
}
//--------------------------------------------------------------------------------------------
