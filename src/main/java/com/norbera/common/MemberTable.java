/*
 * Adapts the speaker table for members. After the SpeakerTable constructor runs, it sets personid
 * as the key, orders and searches by last name, adds search fields and two filterable metadata
 * fields, and registers five member tables with their parallel field lists. The .add calls append
 * to whatever lists the parent constructor has already filled. GetAlphabetIndexer builds a letter
 * index over last names for fast scrolling.
 */
package com.norbera.common;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.norbera.common.Data.MemberData;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class MemberTable extends SpeakerTable
{
 	MemberTable(NorbeRaDatabase epDatabase, String memberURI)
 	{
 		super(epDatabase, memberURI);
        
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
		orderNoCase = true;		
 		
		// Metadata Filters
		tableFilterableFieldList.add("metaid1");
		tableFilterableFieldList.add("metaid2");
		
		// Set up tables for querying
		AddTable("members");
		AddTable("members_upid_index");
		AddTable("members_media_index");
		AddTable("members_metadata1_index");
		AddTable("members_metadata2_index");
		
		tablePrimaryDataFieldList.add("personid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("upid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		// Initialize data objects
        for( int i = 0; i < maxRowsToStore; i++ ) {
            MemberData memberData = new MemberData();
            tableDataList.add(memberData);
        }

        for( int i = 0; i < searchMaxRowsToStore; i++ ) {
            MemberData memberData = new MemberData();
            searchTableDataList.add(memberData);
        }
 	}

 	@Override
    public AlphabetIndexer GetAlphabetIndexer(){
        // AlphabetIndexer needs rows sorted on the indexed column, so the query sorts by
        // uppercased last name and then first name. It reads the "members" table by name rather
        // than memberURI.
        String qs = "SELECT lastname, firstname FROM members ORDER BY UPPER(lastname), UPPER(firstname) ASC"; 
	 	Cursor crs = epDatabase.GetCursor( qs );
	 	// The alphabet begins with a space, so last names starting with a space get their own
	 	// section ahead of A.
	 	AlphabetIndexer alphaIndexer = new AlphabetIndexer(crs, crs.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
      	return alphaIndexer;
    }
}
