/*
 * Configures the media table and builds its SQL. The constructor registers the main table at index
 * 0 and three metadata index tables at indexes 1 to 3. The query and AddMetadataN methods rely on
 * those indexes. Each registered table gets one entry in each of the three parallel field lists,
 * in the same order. Writes follow an insert-then-update pattern keyed by confid and mediaid.
 * Values are escaped with DatabaseUtils.sqlEscapeString, but field and column names are
 * concatenated as given.
 */
package com.norbera.common;

import android.database.DatabaseUtils;
import android.util.Log;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.Map;

public class MediaTable extends EPTable
{
 	/**
 	 * This separate handle runs the id-list, count and existence queries below.
 	 */
 	NorbeRaTableHandle epTableHandle = null;
 	MediaTable(NorbeRaDatabase epDatabase, String mediaURI)
 	{
 		super(epDatabase, mediaURI); 
        epTableHandle = new NorbeRaTableHandle(epDatabase);
        
		// Set up search fields
		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");
        
		// Quick and priority search use "name", full search covers name and description, and
		// results are ordered by name.
		tablePrimaryKey = "mediaid";
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableSearchFields.add("name");
		tableSearchFields.add("description");
		tableSearchField = "name";
		tableOrderField = "name";	 			
		// Fifty MediaData rows are preallocated below to match this limit.
		maxRowsToStore = 50;
		
		// Set up tables for querying
		AddTable(mediaURI);
		// Order matters: tableNameList.get(1), get(2) and get(3) are the metadata1, metadata2 and
		// metadata3 index tables used by AddMetadata1, AddMetadata2 and AddMetadata3.
		AddTable(mediaURI+"_metadata1_index");
		AddTable(mediaURI+"_metadata2_index");
		AddTable(mediaURI+"_metadata3_index");
		
		// The entries here line up by index with the tables added above; only the main table has
		// an order-by field, "position".
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("position");

		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
				
		// The three metadata ids are the fields that can be filtered on.
		tableFilterableFieldList.add("metaid1");
		tableFilterableFieldList.add("metaid2");
		tableFilterableFieldList.add("metaid3");

		// Initialize data objects
        for( int i = 0; i < maxRowsToStore; i++ ) {
            MediaData mediaData = new MediaData();
            tableDataList.add(mediaData);
        }
		for (int i = 0; i < searchMaxRowsToStore; i++)
		{
			searchTableDataList.add(new MediaData());
		}

 	}
 	
 	public String GetMediaListItem(int pos)
 	{
	 	// pos selects one row of the id-list query result.
	 	String SQLStmt = BuildIdListQuery( "name" );
        return epTableHandle.Get(SQLStmt, pos);
 	}

 	public int GetMediaListCount()
 	{
 		// bRefresh is false only when no selectors are set and no where-in list is set. If either
 		// kind of filter is active, it is true.
 		boolean bRefresh = SelectorsEmpty() && !WhereInSet() ? false : true;
		long startTime = System.currentTimeMillis();
	 	String SQLStmt = BuildIdListQuery( "name" );
		// The query-build time is logged only in debug builds.
		if (ApplicationData.EP_DEBUG) Log.i("MediaTable", "Build Id List Query took : " + (System.currentTimeMillis() - startTime) + "ms");
 		return epTableHandle.GetCount(SQLStmt, bRefresh);
 	}

	public void ClearHandle()
	{
		epTableHandle.Clear();
	}

	@Override 
		protected void ExcludeFromSearch(String[] qsArr)
        {
			// qsArr[0] is the search query, and alias "a" is the main table in it; rows whose
			// mediatype is 'ad' are left out of search results.
			qsArr[0] += " AND a.mediatype != 'ad' ";
        }
     
	 boolean GetTableSearchId(String search, String content, ArrayList<String> idList)
	 {
		 String qs = "SELECT mediaid";
		 // The search column is inserted unquoted, while content is escaped. For example, search
		 // "mediatype" and content "video" give SELECT mediaid FROM <name> WHERE mediatype =
		 // 'video'.
		 qs += " FROM " + name + " WHERE "; 
		 qs += search;
		 qs += " = ";
		 qs += quoteValue(content);
		 return epDatabase.GetList(qs, tableOrderField, idList, false);
	 }

	private static String quoteValue(String value)
	{
		// String.valueOf turns a null value into the text "null", so null becomes the literal
		// 'null' rather than SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public TableData CreateDataObject(){return new MediaData();}

	@Override
	public String GetTitleFromData(TableData tableData){
		return ((MediaData) tableData).GetName();
	}

	public int GetDistinctFieldMapFromIds(String field, ArrayList<String> idList, Map<String,String> dataMap)
	{
		// Example: field "mediatype" with ids m1 and m2 gives SELECT DISTINCT mediatype FROM <main
		// table> WHERE mediaid IN ('m1','m2'). An empty idList leaves the IN list empty.
		String SQLStmt = "SELECT DISTINCT ";
		SQLStmt += field;
		SQLStmt += " FROM ";
		SQLStmt += tableNameList.get(0);
		SQLStmt += " WHERE ";
		SQLStmt += tablePrimaryKey;
		SQLStmt += " IN (";
        String val;
        for( int i = 0; i < idList.size(); i++ ) {
        	val = idList.get(i);
        	SQLStmt += quoteValue(val);
        	if( i < idList.size()-1 ) SQLStmt += ",";
   		}
		SQLStmt += ") ";
		return epDatabase.GetMap(SQLStmt,dataMap);
	}

	boolean ItemExists(String confid, String mediaid)
	{
		String SQLStmt = "SELECT COUNT(mediaid) FROM ";
		SQLStmt += tableNameList.get(0);
		SQLStmt += " WHERE confid = ";
		SQLStmt += quoteValue(confid);
		SQLStmt += " AND mediaid = ";
		SQLStmt += quoteValue(mediaid);
		// The count is always requested with refresh set to true, and any count above zero means
		// the item exists.
		int count = epTableHandle.GetCount(SQLStmt, true);
		return (count > 0);
	}
	 
	public boolean GetTableDataOnlyNameAndMeta3(String id, MediaData data)
	{
		// primary table
		String qs = "SELECT a.mediaid";
		// The LEFT OUTER JOIN keeps a media row that has no metaid3 rows. GROUP_CONCAT folds all
		// of its distinct metaid3 values into one comma-separated column.
		qs += ", a.name, a.endtime, a.mediaurl, GROUP_CONCAT(DISTINCT d.metaid3) AS metaid3 FROM ";
		qs += tableNameList.get(0);
		qs += " a LEFT OUTER JOIN ";
		qs += tableNameList.get(0);
		qs += "_metadata3_index d ON a.mediaid = d.mediaid WHERE a.mediaid = ";
		qs += quoteValue(id);
		   		 
		boolean bRet = false;
		ArrayList<String> idA = new ArrayList<String>();
		ArrayList<String> nameA = new ArrayList<String>();
		ArrayList<String> endA = new ArrayList<String>();
		ArrayList<String> urlA = new ArrayList<String>();
		ArrayList<String> metaA = new ArrayList<String>();
		int numData = epDatabase.GetFiveLists(qs,
					idA,
					nameA,
					endA,					 
					urlA,
					metaA);
		// Success requires exactly one row; the five lists are filled in the SELECT column order
		// that Init expects.
		if (numData == 1)
		{
			data.Init(idA.get(0), nameA.get(0), endA.get(0), urlA.get(0), metaA.get(0));
			bRet = true;
		}
		return bRet;
	} 
	 
	/**
	 * Each meta id is inserted first; if the insert fails, the row keyed by confid and mediaid is
	 * updated instead. The first failed update returns false, and earlier rows stay written. An
	 * empty metaList returns true.
	 */
	boolean AddMetadata1(String confid, String mediaid, ArrayList<String> metaList) {
		ArrayList<String> keyList = new ArrayList<String>(); 
		keyList.add("confid");
		keyList.add("mediaid");
		ArrayList<String> keyValList = new ArrayList<String>();
		keyValList.add(confid);
		keyValList.add(mediaid);
		for( int i = 0; i < metaList.size(); i++ ) {
	    	ArrayList<String> metaIdList = new ArrayList<String>();
	    	metaIdList.add("metaid1");
	    	ArrayList<String> metaIdVal = new ArrayList<String>();
	    	metaIdVal.add(metaList.get(i));			
			if(!epDatabase.InsertItem(tableNameList.get(1),metaIdList,metaIdVal,keyList,keyValList)) {
				if(!epDatabase.UpdateItem(tableNameList.get(1),metaIdList,metaIdVal,keyList,keyValList)) {
					return false;
				}
            }
        }
		return true;
    }

	boolean AddMetadata2(String confid, String mediaid, ArrayList<String> metaList) {
		// Listed Metadata
		ArrayList<String> keyList = new ArrayList<String>(); 
		keyList.add("confid");
		keyList.add("mediaid");
		ArrayList<String> keyValList = new ArrayList<String>();
		keyValList.add(confid);
		keyValList.add(mediaid);
		for( int i = 0; i < metaList.size(); i++ ) {
	    	ArrayList<String> metaIdList = new ArrayList<String>();
	    	metaIdList.add("metaid2");
	    	ArrayList<String> metaIdVal = new ArrayList<String>();
	    	metaIdVal.add(metaList.get(i));			
			// This is the same insert-then-update loop as AddMetadata1, writing metaid2 to the
			// table at index 2.
			if(!epDatabase.InsertItem(tableNameList.get(2),metaIdList,metaIdVal,keyList,keyValList))
			{
				if(!epDatabase.UpdateItem(tableNameList.get(2),metaIdList,metaIdVal,keyList,keyValList))
				{
					return false;
				}
			}
		}
		return true;
	}
		 
	boolean AddMetadata3(String confid, String mediaid, ArrayList<String> metaList) {
		// Metadata
        ArrayList<String> keyList = new ArrayList<String>(); 
        keyList.add("confid");
        keyList.add("mediaid");
        ArrayList<String> keyValList = new ArrayList<String>();
        keyValList.add(confid);
        keyValList.add(mediaid);
		for( int i = 0; i < metaList.size(); i++ ) {
	        ArrayList<String> metaIdList = new ArrayList<String>();
	        metaIdList.add("metaid3");
	        ArrayList<String> metaIdVal = new ArrayList<String>();
	        metaIdVal.add(metaList.get(i));			
        	// This is the same loop again, writing metaid3 to the table at index 3.
        	if( !epDatabase.InsertItem(tableNameList.get(3),metaIdList,metaIdVal,keyList,keyValList) ) {
        		if(!epDatabase.UpdateItem(tableNameList.get(3),metaIdList,metaIdVal,keyList,keyValList)) {
        			return false;
				}
            }
        }
        return true;
    }

	boolean AddItem(String confid, MediaData chm)
	{
        ArrayList<String> keyList = new ArrayList<String>(); 
        keyList.add("confid");
        keyList.add("mediaid");
        ArrayList<String> keyValList = new ArrayList<String>();
        keyValList.add(confid);
        keyValList.add(chm.GetId());
        
        // infoList and infoValList are parallel by index, so a column and its value must be added
        // at the same position.
        ArrayList<String> infoList = new ArrayList<String>();
        infoList.add("name");
        infoList.add("starttime");		
        infoList.add("endtime");		
        infoList.add("description");	
        infoList.add("mediatype");	
        infoList.add("mediaurl");	
        infoList.add("mediaimg");	
        infoList.add("mediaicon");	
        infoList.add("position");	
        infoList.add("active");
        infoList.add("color");
        infoList.add("height");
        infoList.add("width");	
        infoList.add("edited");	
        infoList.add("added");	
        
        ArrayList<String> infoValList = new ArrayList<String>();
        infoValList.add(chm.GetName());
        infoValList.add(chm.GetStart());
        infoValList.add(chm.GetStop());
        infoValList.add(chm.GetDesc());
        infoValList.add(chm.GetType());
        infoValList.add(chm.GetURL());
        infoValList.add(chm.GetImg());
        infoValList.add(chm.GetIcon());
        infoValList.add(chm.GetPos());
        // Fixed defaults are stored for the remaining columns: active 1, color FFFFFF, height 80,
        // width 320, edited 0 and added 0.
        infoValList.add("1");
        infoValList.add("FFFFFF");
        infoValList.add("80");
        infoValList.add("320");	
        infoValList.add("0");	
        infoValList.add("0");	
        // The insert passes the key lists first, while the update passes the info columns as the
        // values to set and the key pair as its match.
        if(!epDatabase.InsertItem(tableNameList.get(0),keyList,keyValList,infoList,infoValList))
        {
        	if(!epDatabase.UpdateItem(tableNameList.get(0),infoList,infoValList,keyList,keyValList))
        	{
        		return false;
        	}
        }

        return true;
	 }

	/**
	 * This overload takes each field separately and writes the same columns and defaults as
	 * AddItem(String, MediaData).
	 */
	boolean AddItem(String confid, String mediaid, String name, String stime, String etime, String desc, String type, String url, String img, String icon, String pos )
	{
        ArrayList<String> keyList = new ArrayList<String>(); 
        keyList.add("confid");
        keyList.add("mediaid");
        ArrayList<String> keyValList = new ArrayList<String>();
        keyValList.add(confid);
        keyValList.add(mediaid);
        
        ArrayList<String> infoList = new ArrayList<String>();
        infoList.add("name");
        infoList.add("starttime");		
        infoList.add("endtime");		
        infoList.add("description");	
        infoList.add("mediatype");	
        infoList.add("mediaurl");	
        infoList.add("mediaimg");	
        infoList.add("mediaicon");	
        infoList.add("position");	
        infoList.add("active");
        infoList.add("color");
        infoList.add("height");	
        infoList.add("width");	
        infoList.add("edited");	
        infoList.add("added");	
        
        ArrayList<String> infoValList = new ArrayList<String>();
        infoValList.add(name);
        infoValList.add(stime);
        infoValList.add(etime);
        infoValList.add(desc);
        infoValList.add(type);
        infoValList.add(url);
        infoValList.add(img);
        infoValList.add(icon);
        infoValList.add(pos);
        infoValList.add("1");
        infoValList.add("FFFFFF");
        infoValList.add("80");
        infoValList.add("320");	
        infoValList.add("0");	
        infoValList.add("0");	
        if(!epDatabase.InsertItem(tableNameList.get(0),keyList,keyValList,infoList,infoValList))
        {
        	if(!epDatabase.UpdateItem(tableNameList.get(0),infoList,infoValList,keyList,keyValList))
        	{
        		return false;
        	}
        }
        return true;
	 }
}
