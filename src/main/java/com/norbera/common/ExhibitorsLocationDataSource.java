/*
 * Provides exhibitor-specific data for the shared LocationDataSource logic that builds the
 * facilities menu. Each hook sends its query to the "exhibitors" table and returns its results in
 * the lists passed in. The constructor sets the location field name and gives the search list one
 * ExhibitorData slot.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

/**
 * The <code>ExhibitorsLocationDataSource</code> class is used to populate the menu that lists the facilities for exhibitors
 */
public class ExhibitorsLocationDataSource extends LocationDataSource {
	
	public ExhibitorsLocationDataSource(String tableNameStr, Context callerContext, 
			boolean bUseSelectorSetFlag) {
		super(tableNameStr, callerContext, bUseSelectorSetFlag);
		locationFieldName = "location";
		
		// allocate the table data list
		for (int idx = 0; idx < 1; idx++) {
			searchTableData.add(new ExhibitorData());
		}
	}
	
	protected String CreateURNFromIdList(String idList) {
		String linkURN = "urn:norbera:all:expo:id:";
		// Joins ids with "|" instead of ",", so "a,b" becomes "urn:norbera:all:expo:id:a|b".
		String idList2 = idList.replace(',', '|');
		linkURN = linkURN + idList2;
		return linkURN;
	}
	
	protected int GetLocationsFromIds(ArrayList<String> idList, ArrayList<String> locList) {
		// access table
		ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(context, "exhibitors");

		// get all the id's in one call	
		return exhibitorsTable.GetLocationsFromIds(idList, locList);
		
	}
	
	
	protected String TableNameToFilterMapsBy() {
		// filter the MapsTable by this table
		return tableName;
	}

	protected String MultipleLocationsTitleName() {
		return EPLocal.GetString(45);
	}
	
	/**
	 * Only the first map name is used for the region lookup. Returns false, leaving the lists
	 * unchanged, when no map names are given.
	 */
	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNameList, ArrayList<String>idList, ArrayList<String>locList) {
		if (mapNameList.size() > 0) {
			// access table
			ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(context, "exhibitors");
			exhibitorsTable.GetRegionItemsByCatPosition(region, mapNameList.get(0), idList, locList);
			return true;
		}
		return false;
	}
	
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn1, ArrayList<String> whereIn2, ArrayList<String>locList, ArrayList<String>titleList, ArrayList<String>xPosList, ArrayList<String>yPosList, ArrayList<String>mapNameList, ArrayList<String>roomNameList) {
		ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(context, "exhibitors");
		// Passes the region and both where-in lists straight to the exhibitor table, which fills
		// the parallel output lists; returns the table's result.
		return exhibitorsTable.GetLocationInfoFromRegionWhereIn(region, whereIn1, whereIn2, locList, titleList, xPosList, yPosList, mapNameList, roomNameList);
	}
	
}
