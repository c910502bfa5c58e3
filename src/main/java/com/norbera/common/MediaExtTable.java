/*
 * Reconfigures the inherited MediaTable to read extended media. The key becomes mediaid, search
 * and order use name, and four tables are attached: mediaext and three metadata index tables,
 * paired in order with the data fields mediaid and metaid1 to metaid3. MediaData slots are then
 * added for the table and search lists.
 */
package com.norbera.common;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class MediaExtTable extends MediaTable
{
	MediaExtTable(NorbeRaDatabase epd, String name)
	{
		super(epd, name);
		
		tablePrimaryKey = "mediaid";
		tableSearchField = "name";
	    tableOrderField = "name";
		maxRowsToStore = 50;
		
		// Drops the tables registered by the MediaTable constructor, so only the four below are
		// used.
		tableNameList.clear();  // Now rebuild our own information for extended media

		AddTable("mediaext");
		AddTable("mediaext_metadata1_index");
		AddTable("mediaext_metadata2_index");
		AddTable("mediaext_metadata3_index");
		
		// Cleared so that the entry at each index matches the table at the same index in
		// tableNameList.
		tablePrimaryDataFieldList.clear();
		tableAlternateNameFieldList.clear();
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		for (int i = 0; i < maxRowsToStore; i++)
		{
			tableDataList.add(new MediaData());
		}
		
		for (int i = 0; i < searchMaxRowsToStore; i++)
		{
			searchTableDataList.add(new MediaData());
		}

	}
}
