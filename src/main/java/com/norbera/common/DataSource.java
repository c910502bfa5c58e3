/*
 * Tracks search state for one table. Search hands the term and the list from SetWhereInList to the
 * SearchManager given to SetSearchManager, so that manager must be set first. SearchComplete is
 * the SearchManagerHandler callback: it copies the manager's id list and notifies the handler
 * passed to Search. Subclasses test ids against that list with IDInSearchResults.
 */
package com.norbera.common;

import android.content.Context;

import java.util.ArrayList;

public class DataSource implements SearchManager.SearchManagerHandler
{
	public interface DataSourceHandler
	{
		public void DataUpdateComplete(DataSource ds);
	}

	public DataSource(String table, Context _context, boolean _useSelectorSet)
	{
		tableName = table;
		context = _context;
		bUseSelectorSet = _useSelectorSet;
		
		// The selector slot is allocated here only when asked for, and SetSelectorSet allocates it
		// lazily otherwise, so either order works.
		if(bUseSelectorSet)
			curSelectorSet = new SelectorSet[1];
	}
	
	public void SetSelectorSet(SelectorSet _selectorSet)
	{
		if(curSelectorSet==null)
			curSelectorSet = new SelectorSet[1];

		curSelectorSet[0] = _selectorSet;
	}
	
	public void SetMetafilterList(ArrayList<String> _metafilterList)
	{
		metafilterList = _metafilterList;
	}

	public void Update()
	{

	}
	
	public void ClearData()
	{
		
	}
	
	public void Search(String _searchTerm, String _whereClause, DataSourceHandler handler)
	{
		dataHandler = handler;
		mSearching = true;
		searchManager.SetTableName(_whereClause);
		// The where clause reaches the manager through SetTableName, and whereInList is passed as
		// null unless SetWhereInList was called.
		searchManager.Search(_searchTerm, whereInList);
	}
	
	public void SetWhereInList(ArrayList<String> _whereInList)
	{
		whereInList = _whereInList;
	}
	
	public void SearchComplete()
	{
		mSearching = true;
		// The manager's id list is stored for IDInSearchResults, then the handler from the latest
		// Search call, if any, is told.
		searchIdList = searchManager.GetIdList();
		
		if(dataHandler!=null)
		{
			dataHandler.DataUpdateComplete(this);
		}
	}

	public void ClearSearch()
	{
		mSearching = false;
	}

	public void SetSearchManager(SearchManager _sm)
	{
		searchManager = _sm;
	} 
	
	protected boolean IDInSearchResults(String _id)
	{
		int count = searchIdList.size();
		
		for(int i=0; i<count; i++)
		{
			// Ids of a different length skip the full equals. searchIdList is only set once
			// SearchComplete has run.
			if(searchIdList.get(i).length() != _id.length())
				continue;
			
			if(searchIdList.get(i).equals(_id))
				return true;
		}
		
		return false;
	}

	protected SearchManager 	searchManager = null;
	protected DataSourceHandler dataHandler = null;
	public String 				tableName;
	public String 				searchTerm;

	protected boolean mSearching = false;
	protected boolean mFiltering = false;
	protected boolean bUseSelectorSet = false;
	
	protected ArrayList<String> searchIdList;
	protected ArrayList<String> whereInList = null;
	protected Context context;
	protected SelectorSet[]	curSelectorSet = null;
	protected ArrayList<String> metafilterList = null;
}
