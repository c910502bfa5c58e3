/*
 * Configures the shared EPTable setup for the categories table: keyed, searched and filtered by
 * "name" and ordered by "position". The constructor pre-fills 30 row slots and
 * searchMaxRowsToStore search slots with CategoriesData, and CreateDataObject supplies the same
 * type to the base class.
 */
package com.norbera.common;

import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class CategoriesTable extends EPTable {
	private CategoriesData nullData;
	CategoriesTable(NorbeRaDatabase database, String name) {
		super(database, name);
		tablePrimaryKey = "name";
		tableSearchField = "name";
		tableSearchFields.add("name");
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableFilterableFieldList.add("name");
		tableOrderField = "position";
		
		// Must be set before the loop below, which sizes the row pool from it.
		maxRowsToStore = 30;

    	nullData = new CategoriesData();
    	nullData.Init(null);
		
    	AddTable("categories");
		tablePrimaryDataFieldList.add("categoryid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		for(int idx=0;idx<maxRowsToStore;idx++)
			tableDataList.add(new CategoriesData());

		for(int idx=0;idx<searchMaxRowsToStore;idx++)
			searchTableDataList.add(new CategoriesData());
	}

	@Override
	public TableData CreateDataObject() {
		return new CategoriesData();
	}
	
}
