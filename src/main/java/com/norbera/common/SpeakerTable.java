/*
 * Provides the speaker table: the column setup, the loads and lookups of speaker rows, and the
 * text built from them. The constructor must run first, because it fills the field lists, the
 * index tables and the pooled SpeakerData rows that later reads depend on. The list, count and
 * search methods build SQL strings that epDatabase or epTableHandle run. The count and the item
 * lookups build the same id query, so count positions and item positions agree.
 */
package com.norbera.common;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.widget.AlphabetIndexer;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.ManifestUtil;

import java.util.ArrayList;

/*
	speakers table
*/
public class SpeakerTable extends EPTable
{
	SpeakerTable(NorbeRaDatabase pDb, String _name)
	{
		super(pDb, _name);

		/*
		 * initialize vals before use
		 */

    	epTableHandle = new NorbeRaTableHandle(epDatabase);

    	// speaker constructor
    	if (_name.equals("speakers"))
    	{
    		// Only the "speakers" name gets keys, search fields, index tables and row pools; any
    		// other name keeps just what the super constructor set.
    		tablePrimaryKey = "personid";
    		tableOrderField = "lastname";
    		tableSearchField = "lastname";
    		tableQuickSearchFields.add("lastname");
    		tableQuickSearchFields.add("firstname");
    		tablePrioritySearchFields.add("lastname");
    		tablePrioritySearchFields.add("firstname");
    		tableSearchFields.add("lastname");
    		tableSearchFields.add("firstname");
    		tableSearchFields.add("title");
    		tableSearchFields.add("org");
    		tableSearchFields.add("description");
    		tableOrderField = "lastname";
    		orderNoCase = true;

    		tableFilterableFieldList.add("metaid1");
    		tableFilterableFieldList.add("metaid2");
    		AddTable("speakers");
    		if (ManifestUtil.localManifestVersionAtLeast("7.0.9"))
    		{
    			AddTable("speakers_upid_index");
    		}
    		AddTable("speakers_media_index");
    		AddTable("speakers_metadata1_index");
    		AddTable("speakers_metadata2_index");
    		
    		// for loading of table
    		tablePrimaryDataFieldList.add("personid");
    		// These three lists grow together, one entry per loaded field. Index i in each one
    		// describes the same field, so every add below comes as a triple.
    		tableAlternateNameFieldList.add("");
    		tableOrderByFieldList.add("");
    		// The upid field is added under the same manifest check as speakers_upid_index, so the
    		// field lists stay in line with the tables.
    		if (ManifestUtil.localManifestVersionAtLeast("7.0.9"))
    		{
    			tablePrimaryDataFieldList.add("upid");
    			tableAlternateNameFieldList.add("");
    			tableOrderByFieldList.add("position");
    		}
    		tablePrimaryDataFieldList.add("mediaid");
    		tableAlternateNameFieldList.add("");
    		tableOrderByFieldList.add("position");
			tablePrimaryDataFieldList.add("metaid1");
			tableAlternateNameFieldList.add("");
    		tableOrderByFieldList.add("");
			tablePrimaryDataFieldList.add("metaid2");
			tableAlternateNameFieldList.add("");
    		tableOrderByFieldList.add("");
    		for (int i=0; i < maxRowsToStore; i++)
    			tableDataList.add(new SpeakerData());
    		for (int i=0; i < searchMaxRowsToStore; i++)
    			searchTableDataList.add(new SpeakerData());
    		// speakerListSize already holds 20 here, because field initializers run after super()
    		// and before the rest of this body.
    		for (int i=0; i < speakerListSize; i++)
    			speakerDataList.add(new SpeakerData());
    	}
	}

	/*
	 * table data access (epTableHandle)
	 */
    public String GetSpeakerListItem(int position)
    {
    	String idListQuery = BuildIdListQueryCollateUnicode(
    		"lastname", "firstname");
    	return epTableHandle.Get(idListQuery, position);
    }
    public int GetSpeakerListCount()
    {
    	// bRefresh is true when any selector is set or WhereInSet() reports true.
    	boolean bRefresh = false || !SelectorsEmpty() || WhereInSet();
    	String idListQuery = BuildIdListQueryCollateUnicode(
    		"lastname", "firstname");
    	return epTableHandle.GetCount(idListQuery, bRefresh);
    }
	// clear the table handle
	public void ClearHandle()
	{
		epTableHandle.Clear();
	}
    
	// EPTableHandle unit
	NorbeRaTableHandle epTableHandle = null;

	
    int GetDistinctStartCharacters(ArrayList<String> list) 
    {
    	// Upper-casing the first character merges case, so the last names "adams", "Allen" and
    	// "Baker" give just "A" and "B".
    	String query = "SELECT DISTINCT UPPER(SUBSTR(lastname, 1,1)) as letter FROM ";
        query += GetTableName();
        query += " ORDER BY letter";
        epDatabase.GetList(query, list);
        return list.size();
    }
    int speakerListSize = 20;
    ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
    public String GetSpeakersStringForSession(AgendaData ad)
    {
    	String speakerString = "";
        // Names come in agenda_speaker_index position order and are joined with ", ", so three
        // speakers give "A, B, C".
        String query = "SELECT b.* FROM agenda_speaker_index a LEFT OUTER JOIN speakers b ON a.personid=b.personid WHERE a.sessionid=";
        query += DatabaseUtils.sqlEscapeString(String.valueOf(ad.GetId()));
        query += " ORDER BY a.position";
        int num = epDatabase.GetItemList(query, "", 0, speakerDataList.size(), speakerDataList);
        for (int i=0; i < num; i++)
        {
        	if (i > 0)
        		speakerString += ", ";
        	SpeakerData sd = (SpeakerData)speakerDataList.get(i);
        	speakerString += sd.GetName();
        }
        return speakerString;
    }

    public AlphabetIndexer GetAlphabetIndexer()
    {
    	// Sorting by UPPER(lastname) gives the indexer's binary search a cursor ordered without
    	// regard to case.
    	Cursor cursor = epDatabase.GetCursor(
    		"SELECT lastname, firstname FROM speakers ORDER BY UPPER(lastname), UPPER(firstname) ASC");
    	AlphabetIndexer alphaIndexer = new AlphabetIndexer(cursor,
    	    cursor.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    	return alphaIndexer;
    }
    /*
     * overrides
     */
    @Override /* EPTable */
    String BuildIdListQuery(String orderField)
    {
    	// The query sits in a one-element array so that helpers such as FromSelected and WhereIn
    	// can append to the same string in place.
    	String[] query = new String[] { "SELECT a." }; 
    	query[0] += tablePrimaryKey;
    	query[0] += " ";
    	FromSelected(query);
    	if (!SelectorsEmpty())
    	{
    		// Whichever clause helper is called first gets true, and any later one gets false.
    		WhereSelectors(query, true);
    		WhereIn(query, false);
    	}
    	else
    		WhereIn(query, true);
    	GroupBy(query);
    	// With orderField "lastname", the result ends in "ORDER BY UPPER(a.lastname),
    	// UPPER(a.firstname) ".
    	query[0] += " ORDER BY UPPER(a.";
    	query[0] += orderField;
    	query[0] += "), UPPER(a.firstname) ";
    	return query[0];
    }
    @Override /* EPTable */
	public TableData CreateDataObject()
	{
		return new SpeakerData();
	}
	@Override /* EPTable */
    public String GetTitleFromData(TableData data)
    {
		SpeakerData pd = (SpeakerData)data;
		return pd.GetName();
    }
    public boolean useAsNetworking()
    {
    	// For the "speakers" table this counts rows in speakers_upid_index, and any count of 1 or
    	// more returns true.
    	String query = "SELECT COUNT(*) as cnt FROM " + name + "_upid_index";
    	int count = epDatabase.GetNumItems(query);
    	return count > 0;
    }

	@Override /* EPTable */
    public int GetItemIdsFromSearch(
    	String searchString, 
    	ArrayList<String> fieldList, 
    	ArrayList<String> idList)
    {
    	// escape quotes so the term stays inside the SQL literal
    	String term = searchString == null ? null : searchString.replace("'", "''");
    	String query;
        // From SDK 11 the full-text table is matched by prefix, so "smi" becomes fullname MATCH
        // 'smi*'. Before that, two LIKE patterns are used: '% smi%' matches a word after a space
        // and 'smi%' matches the start.
        if(Build.VERSION.SDK_INT >= 11)
        {
	        query = "SELECT personid FROM ";
	        query += GetTableName();
	        query += "_fts WHERE fullname MATCH '";
	        query += term;
	        query += "*'";
	        query += " ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0 ";        	
        }
        else
        {
	        query = "SELECT personid, firstname || ' ' || lastname AS fullname FROM ";
	        query += GetTableName();
	        query += " WHERE ";
	        query += "(fullname LIKE '% ";
	        query += term;
	        query += "%' OR fullname LIKE '";
	        query += term;
	        query += "%' ) ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0";
        }
        // only lookup by starting characters of string
        epDatabase.GetList(query, idList, true);
        // The raw searchString is passed on here, and GetItemIdsFromOrg conditions it itself. The
        // returned count is idList's size after both lookups.
        GetItemIdsFromOrg(searchString, idList);
        return idList.size();
    }

    int GetItemIdsFromOrg(
        	String id, 
        	ArrayList<String> list) 
     {
    	// A null or empty term returns 0 without running any query.
    	if (id == null || id.equals(""))
    	{
        	idList.clear();
        	return 0;
    	}
       	id = EPUtility.ConditionSearchTermForQuery(id);
    	String[] query = new String[] { "" } ;
    	if(Build.VERSION.SDK_INT >= 11)
        {
            query[0] = "";
            SelectId(tablePrimaryKey, query);
            query[0] += " FROM ";
            query[0] += GetTableName();
            query[0] += "_fts ";
            query[0] += " a WHERE a.org MATCH '";
            query[0] += id;
            query[0] += "*' ORDER BY a.org LIMIT 30 OFFSET 0";        	
        }
        else
        {
            query[0] = "";
            SelectId(tablePrimaryKey, query);
            query[0] += " FROM ";
            query[0] += GetTableName();
            query[0] += " a WHERE a.org LIKE '";
            query[0] += id;
            query[0] += "%' ORDER BY a.org LIMIT 30 OFFSET 0";
        }            
         // The conditioned term must be longer than 2 characters. For "ab" no query runs, and the
         // method returns list's size unchanged.
         if (id.length() > 2)
        	 epDatabase.GetList(query[0], list, false);
         return list.size();
     }
 }
