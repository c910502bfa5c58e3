/*
 * Configures an agenda-session table on top of EPTable and builds the SQL that finds sessions by
 * day, time window, parent session, map region and location. The constructor fills the inherited
 * search, filter, join-table and field-name lists, and it preallocates AgendaData rows for
 * database calls to fill. The query methods build their text with inherited helpers such as
 * FromAll, WhereSelectors, WhereIn and GroupBy, then pass it to epDatabase, which writes results
 * into lists the caller supplies. Several searches call AddSelector("date", ...) on the shared
 * selector state before building their query, and that selector stays set after they return.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

//-----------------------------------------------------------
//AgendaTable Subclass of Table base class
//-----------------------------------------------------------
public class AgendaTable extends EPTable
{
    //--------------------------------------------------
    //--------------------------------------------------
    AgendaTable(NorbeRaDatabase ID,String TableName)
    {
        super(ID,TableName);

		// Five characters are appended to the inherited precedingSearchChar list, in this order;
		// how they are used is decided by EPTable.
		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");

		// sessionid is the key that GetIndexList filters on; results sort by date and then by
		// start.
		tablePrimaryKey = "sessionid";
        tableSearchField = "title";
        tableOrderField = "date";
        tableOrderField2 = "start";

        //Set list of fields used for quick search
        tableQuickSearchFields.add("title");
        tablePrioritySearchFields.add("title");
        tableSearchFields.add("title");
        tableSearchFields.add("description");
        tableSearchFields.add("sessnum");
        tableSearchFields.add("location");

        //Set list of default filterable fields (fields with lists linked to the filter list)
        tableFilterableFieldList.add("date");
        tableFilterableFieldList.add("parent");
        tableFilterableFieldList.add("categoryid");
        tableFilterableFieldList.add("metaid1");
        tableFilterableFieldList.add("metaid2");
        tableFilterableFieldList.add("metaid3");

        //Create list of associated index tables
        AddTable("agenda");      //Data is also in main table
        AddTable("agenda_category_index");
        AddTable("agenda_exhibitor_index");
        AddTable("agenda_media_index");
        AddTable("agenda_speaker_index");
        AddTable("agenda_metadata1_index");
        AddTable("agenda_metadata2_index");
        AddTable("agenda_metadata3_index");

		// This ninth table entry sits at the same list position as the ninth field entry, parent,
		// added below.
		AddTable("agenda");

		//Create list of fields with alternate names
        tablePrimaryDataFieldList.add("sessionid");
        tableAlternateNameFieldList.add("");  
		tableOrderByFieldList.add("");

        tablePrimaryDataFieldList.add("categoryid");
        tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

        tablePrimaryDataFieldList.add("orgid");
        tableAlternateNameFieldList.add("");
		// orgid, mediaid and personid carry "position" as their order-by column; the other fields
		// leave it empty.
		tableOrderByFieldList.add("position");

        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("position");

        tablePrimaryDataFieldList.add("personid");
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

        tablePrimaryDataFieldList.add("parent");
        // parent is the only field given an alternate name, "children".
        tableAlternateNameFieldList.add("children");
		tableOrderByFieldList.add("");
		
        AgendaData data;
        int i;
        //Add an item to table - used by SQLite to return result set
        for(i=0;i<maxRowsToStore;i++)
        {
            data = new AgendaData();
            tableDataList.add(data);
        }
        //Add an item to search table - used by SQLite to return result set
        for(i=0;i<searchMaxRowsToStore;i++)
        {
            data = new AgendaData();
            searchTableDataList.add(data);
        }
    }
    //--------------------------------------------------
    //Number of distinct days
    //--------------------------------------------------
    public int GetNumDays()
    {
        ArrayList<String> Days;
        // The result is the count of distinct date values, so an empty table gives 0.
        Days = GetDistinctValueList("date");
        return(Days.size()); 
    }
    //--------------------------------------------------
    //Find index of a day by date
    //--------------------------------------------------
    int GetDayIndex(String date)
    {
        ArrayList<String> days;
        int i=0;
		// A linear scan returns the position of the first equal string. For example, days [d1, d2,
		// d3] and a date equal to d2 return 1, and no match returns -1.
		days = GetDistinctValueList("date");
        for (String day : days) {
            if(day.equals(date)) {
                return(i);
            }
            i++;
        }
        return(-1);			//Not found
    }
    //--------------------------------------------------
    //--------------------------------------------------
    public String GetDayDate(int dayIndex)
    {
        ArrayList<String> days;
        // Dates come in ascending order here. A null list, an empty list or an index at or past
        // the end yields "", so with three dates a dayIndex of 3 returns "".
        days = GetDistinctValueListAsc("date");
		if(days == null) {
			return("");
		}
        if(dayIndex < days.size() && days.size() > 0) {
            return(days.get(dayIndex));
        }
        return("");
    }
   //--------------------------------------------------
    //--------------------------------------------------
    public int GetSubSessionList(String uid, String secondaryOrdering, ArrayList<TableData> dataList)
	{
		String[] query;

        int num=0;

		if(epDatabase != null) {
			// The query is a one-element array so the helper methods can append to query[0] in
			// place.
			query = new String[] {""};
			SelectAllConcat(query, "sessionid");
			FromAll(query);
			// Only child sessions whose parent column equals uid are selected.
			query[0] += "WHERE a.parent = '" + uid + "' ";
			// Any selectors are joined to the parent condition with AND, and the WhereIn clause is
			// appended in both branches.
			if(!SelectorsEmpty()) {
				query[0] += " AND ";
				WhereSelectors(query, false);  //No alias names
				WhereIn(query, false);
			} else {
				WhereIn(query, false);
			}
			GroupBy(query);
			// Rows sort by start. Among equal starts, the CASE puts rows whose secondaryOrdering
			// value is '' after non-empty ones, then sorts by that value. For example, titles "",
			// "B" and "A" at one start come out as A, B, "".
			query[0] += " ORDER BY a.start, CASE WHEN ";   //Regardless of parent-child ordering, use secondary ordering which is sometimes the "OrderBy" field or title.
			query[0] +=	GetTableAliasFromFieldName(secondaryOrdering) + "." + secondaryOrdering;
			query[0] += " = '' THEN 1 ELSE 0 END, ";
			query[0] +=	GetTableAliasFromFieldName(secondaryOrdering) + "." + secondaryOrdering;
			// dataList.size() is the row limit, so the caller's preallocated list sets how many
			// children can be returned; the count from GetItemList is passed back.
			num = epDatabase.GetItemList(query[0], "", 0, dataList.size(), dataList);
		}
		return(num);
	}
    //--------------------------------------------------
    //--------------------------------------------------
    int SearchTime(String date, String startTime, String stopTime, ArrayList<TableData> dataList, boolean useSelectorsFlag)
    {
        String query;
        int num=0;

        if(epDatabase == null) {
            return(0);
        }
        // Both time bounds are checked against the start field, so a session matches on when it
        // begins, whatever its stop time.
        query = BuildTimeSearchQuery("date", date, "start", startTime, "start", stopTime, useSelectorsFlag);
        num = epDatabase.GetItemList(query,"start", 0, dataList.size(), dataList);
        return(num);
    }
    //--------------------------------------------------
    //--------------------------------------------------
    int SearchConcurrentTime(String date, String startTime, String stopTime, ArrayList<TableData> dataList, boolean useSelectorsFlag)
    {
        String query;
        int num=0;

        if(epDatabase == null) {
            return(0);
        }
        // Unlike SearchTime, the second bound uses the stop field, so the comparison involves each
        // session's end time as well as its start.
        query = BuildTimeConcurrentQuery("date", date, "start", startTime, "stop", stopTime, useSelectorsFlag);
		num = epDatabase.GetItemList(query, "start", 0, dataList.size(), dataList);
        return(num);
    }
    //--------------------------------------------------
    //--------------------------------------------------
    @SuppressWarnings("unused")
	boolean SearchDateTimeIds(String date1, String startTime, String stopTime, String distinctField, String parentField1, String parentField2, ArrayList<String> idList, boolean useSelectorsFlag )
    {
        String query;
        boolean result = false;

        if(epDatabase == null) {
            return(false);
        }
        query = BuildDateTimeSearchQueryForIds("date", date1, "start", startTime, "start", stopTime, useSelectorsFlag);
        // GetList writes the values of distinctField, together with the two parent fields, into
        // idList; its boolean result is returned unchanged.
        result = epDatabase.GetList(query, distinctField, parentField1, parentField2, idList, true); 
		return(result);
    } 
    //--------------------------------------------------
    //Find all items for a given date/time
    //--------------------------------------------------
    boolean SearchTimeIds(String date1, String startTime, String stopTime, String distinctField, ArrayList<String> idList, boolean useSelectorsFlag)
    {
        String query;
        boolean result = false;

        if(epDatabase == null) {
            return(false);
        }
        // This overload passes the date straight to the query builder and leaves the selector
        // state unchanged.
        query = BuildTimeSearchQueryForIds("date", date1, "start", startTime, "start", stopTime, useSelectorsFlag);
        result = epDatabase.GetList(query, distinctField, idList, true); 
		return(result);
    } 
    //--------------------------------------------------
    //Find all items for a given date/time
    //--------------------------------------------------
     boolean SearchTimeIds(String date1, String startTime, String stopTime, String distinctField, String parentField1, String parentField2, ArrayList<String> idList, boolean useSelectorsFlag)
    {
        String query;
        boolean result = false;

        if(epDatabase == null) {
            return(false);
        }
        // Here the date goes in through a selector instead, and it remains set on the table after
        // this call.
        AddSelector("date", date1);
        query = BuildTimeSearchQueryForIds("start", startTime, "start", stopTime, useSelectorsFlag);
        result = epDatabase.GetList(query, distinctField, parentField1, parentField2, idList, true); 
		return(result);
    }
    //--------------------------------------------------
    //Find all items that are in progress at the given time
    //--------------------------------------------------
    boolean SearchInTimeIds(String date1, String time, String distinctField, String parentField1, String parentField2, ArrayList<String> idList, boolean useSelectorsFlag)
    {
        String query;
        boolean result = false;

        if(epDatabase == null) {
            return(false);
        }
        AddSelector("date", date1);
        // A single time is checked against both start and stop, selecting sessions in progress at
        // that moment.
        query = BuildInTimeSearchQueryForIds("start", "stop", time, useSelectorsFlag);
        result = epDatabase.GetList(query, distinctField, parentField1, parentField2, idList, true);
		return(result);
    }

    //--------------------------------------------------
    //--------------------------------------------------
    int SearchConcurrentTimeCount(String date, String startTime, String stopTime) 
    {
        // The two-argument form runs with its flag set to false.
        return SearchConcurrentTimeCount(date,startTime,stopTime, false);
    }
    int SearchConcurrentTimeCount(String date, String startTime, String stopTime, boolean bUseSelectors) {
        String query;
        int num=0;

        if (epDatabase == null) {
            return (0);
        }
        // The date is added as a selector before the count query is built, and it is left in place
        // afterward.
        AddSelector("date", date);
        query = BuildConcurrentTimeCountQuery("start", startTime, "stop", stopTime);
        
        // GetNumItems returns the number of rows counted for the window.
        num = epDatabase.GetNumItems(query);
        return (num);
    }
    //--------------------------------------------------
    //--------------------------------------------------
    boolean GetTableDataWithPrimaryAndCategory(String uid, AgendaData data)
    {
        String[] query = new String[] {""};

        // The left outer join keeps sessions that have no category rows. GROUP_CONCAT(DISTINCT
        // ...) folds all of a session's category ids into one categoryid column, and that column
        // is NULL when there are none.
        query[0] += "SELECT a.*, GROUP_CONCAT(DISTINCT b.categoryid) AS categoryid FROM ";
        query[0] += tableNameList.get(0) + " a LEFT OUTER JOIN agenda_category_index b ON a.sessionid = b.sessionid ";
        // WhereId appends the condition that limits the row to uid.
        WhereId(uid,query);
        return(epDatabase.GetItem(query[0], data));
    }
    //-----------------------------------------------------------
	//Get Sublist from primary and alternate fields
	//This is a distinct list
	//-----------------------------------------------------------
	public boolean GetIndexList(String id, String summaryField, ArrayList<String> itemList)
	{
		String query = "";
		query += "SELECT DISTINCT a.";
		query += summaryField;
		query += " FROM ";
		// The source table is whichever one GetTableNameFromFieldName maps summaryField to; rows
		// are filtered by the session key and DISTINCT drops repeated values.
		query += GetTableNameFromFieldName(summaryField);
		query += " a WHERE a.";
		query += this.tablePrimaryKey;
		query += " = '";
		query += id;
		query += "'";

		return epDatabase.GetList(query, itemList);
	}
	//--------------------------------------------------
    //--------------------------------------------------
    public int GetLocationsFromIds(ArrayList<String> idList, ArrayList<String> titleList) {
		String query[] = new String[1];

	    // SetWhereIn stores idList in the table's state, and WhereIn(query, true) then turns it
	    // into the IN clause on the agenda query.
	    SetWhereIn(idList);
		query[0] = "SELECT a.location FROM agenda a";
		WhereIn(query, true);
        epDatabase.GetList(query[0], titleList, false);
		return(titleList.size());
    }
    //--------------------------------------------------
    //Get the session ids and locations in a region
	//--------------------------------------------------
    public int GetRegionItems(LocationRegion region, String mapName, ArrayList<String> titleList, ArrayList<String> roomNames) {
	    String query = "SELECT a.sessionid,a.location FROM agenda a ";
        query += "LEFT OUTER JOIN maps b ON a.location=b.roomname ";
        query += " WHERE ";
        // Both axes use inclusive bounds. For example, x=100 and xLen=50 accept mapx from 100 to
        // 150.
        query += "b.mapx >= ";
        query += region.x;
        query += " AND b.mapx <= ";
        query += region.x + region.xLen;
        query += " AND ";    										//Y
        query += "b.mapy >= ";  
        query += region.y;
        query += " AND b.mapy <= ";
        query += region.y + region.yLen;
        // Because the WHERE tests columns of maps, sessions with no matching map row fail these
        // comparisons and do not appear.
        query +=" AND b.mapname = \"";
        query += mapName;
        query += "\" ORDER BY a.title";

        // Each row's sessionid goes to titleList and its location to roomNames; the returned count
        // is the size of roomNames.
        epDatabase.GetTwoLists(query, titleList, roomNames);
		return(roomNames.size());
    }
 	//-----------------------------------------------------------
	//Get the items for a list of items in a region where location matches
	//-----------------------------------------------------------
    public int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> exhibitorList, ArrayList<String>speakerList, ArrayList<String> idList, ArrayList<String> titleList, ArrayList<String> xPosList, ArrayList<String> yPosList, ArrayList<String> mapNameList, ArrayList<String> roomNameList) {
        String[] query = new String[] {""};

		// Rows are grouped by room below, so each result row is one room and GROUP_CONCAT lists
		// every matching session id in it.
		query[0] += "SELECT GROUP_CONCAT(DISTINCT a.sessionid), a.title, i.mapx, i.mapy, i.mapname, i.roomname ";
		FromAll(query); 
		query[0] += " LEFT OUTER JOIN maps i ON i.roomname = a.location ";
        query[0] += " WHERE ";
        query[0] += "i.mapx >= ";
        query[0] += region.x;
        query[0] += " AND i.mapx <= ";
        query[0] += region.x + region.xLen;
        query[0] += " AND ";    										//Y
        query[0] += "i.mapy >= ";
        query[0] += region.y;
        query[0] += " AND i.mapy <= ";
        query[0] += region.y + region.yLen;
		// exhibitorList is read without a null check, while speakerList may be null; either list,
		// when non-empty, further restricts a.sessionid.
		if (exhibitorList.size() > 0) {
			query[0] += " AND ";
			InSpecifiedField(query, exhibitorList, "a.sessionid");
		}
		if (speakerList != null && speakerList.size() > 0) {
			query[0] += " AND ";
			InSpecifiedField(query, speakerList, "a.sessionid");
		}
		if(!SelectorsEmpty()) {
		    query[0] += " AND ";
		    WhereSelectors(query, false);
		}
		// The names become one parenthesised OR group, for example AND ( i.mapname='m1' OR
		// i.mapname='m2' ). The closing bracket is added on the last index, and an empty list adds
		// no map condition.
		for (int i=0;i<mapNameList.size();i++) {
			query[0] += (i == 0) ? " AND ( " : " OR ";
        	query[0] += " i.mapname = '";
        	query[0] += mapNameList.get(i);
        	query[0] += "' ";
			if (i == mapNameList.size() - 1) {
				query[0] += ") ";
			}
		}
		// At most 20 rooms are returned.
		query[0] += " GROUP BY i.roomname LIMIT 20";   //Max of 20 items

        return epDatabase.GetFiveLists(query[0], idList, titleList, xPosList, yPosList, roomNameList);
    }
    //--------------------------------------------------
    //Get all items within a given  date/time who do not match the parent id start
	//Sub sessions are either excluded or listed after the parent.  This removes overlapping sub sessions
    //--------------------------------------------------
    public int SearchTimeFromIdsExcludeSubMatchingParentStart(String date, String startTime, String stopTime, boolean bIncludeSubSessions, boolean bSubSessionOrderingByTitle, ArrayList<String> idList, boolean useSelectorsFlag)
    {
		String query[] = new String[] {""};
		// The date selector is added before FromSelected and WhereSelectors read the selector
		// state, and it is still set after the method returns.
		AddSelector("date", date);
		query[0] = "SELECT a.sessionid FROM agenda a ";
		if(useSelectorsFlag) {
			 FromSelected(query, false);
		}
		// Alias z is each session's parent row in the same conference. For top-level sessions the
		// join finds no row, so z.start is NULL for them.
		query[0] += "LEFT OUTER JOIN agenda z ON a.parent = z.sessionid AND a.confid = z.confid ";
		// The window is half-open: start >= startTime and start < stopTime.
		query[0] += "WHERE a.start >= '" + startTime + "' AND a.start < '" + stopTime + "' AND a.date='" + date + "' ";
		if(!bIncludeSubSessions) {
			// When sub sessions are not wanted, only rows with an empty parent remain.
			query[0] += " AND a.parent='' ";
		}
		if(useSelectorsFlag) {
			if(!SelectorsEmpty()) { 
				query[0] += " AND ";
				WhereSelectors(query, false);
			}
			WhereIn(query, false);
		}
		// Top-level sessions are kept, and children are kept only if they start at a different
		// time from their parent. A parent at 09:00 drops a child starting at 09:00 but keeps one
		// starting at 09:30. Sessions at the same date and start are then ordered by title or by
		// sessnum.
		query[0] += " AND (a.parent='' OR a.start <> z.start) GROUP BY a.sessionid ORDER BY a.date, a.start";
		if(bSubSessionOrderingByTitle) {
		    query[0] += ", a.title";
		}
		else {
		    query[0] += ", a.sessnum";
		}
        // The matching ids go into idList, and the method returns the list's size.
        epDatabase.GetList(query[0], idList, false);
		return(idList.size());
    } 
}
