package com.norbera.common;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------
public class AgendaDayTimeViewActivity extends AgendaTabActivity
{
	// fields ----------------------------------------------------
	private String day = "";
	private String[] categoryList = null;
	private String start = "";
	private String stop = "";
	
	//---------------------------------------------------------------------------------------------
	@Override
	protected boolean hideTabBar()
	{
		return true;
	}

	//---------------------------------------------------------------------------------------------
	// BeforeActivityCreated - called on create before layout created
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// call base first
		super.BeforeActivityCreated(savedInstanceState);
		
		// get the day, categories and time range from intent extras - if there are any
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			day = extras.getString("day");
			categoryList = extras.getStringArray("categoryList");
			start = extras.getString("tsi");
			stop = extras.getString("tei");
			if (ApplicationData.EP_DEBUG) Log.i("AgendaDayTimeViewActivity", "BeforeActivityCreated: Day=" + 
   				day + " start=" + start + " stop=" + stop);
		}

		// The result of the build becomes this method's result.
		return BuildAgendaIdList();
	}    	    

	//---------------------------------------------------------------------------------------------
	// BuildAgendaIdList - build list of arrays of session ids for all sessions  
	public boolean BuildAgendaIdList()
	{
		// get the data
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");

		// temporarily setting the selectors so we can get a value list of the agenda items in this time slot
		// having a primary filter active means that we can't just set the "parent=" filter;
		// instead we need to remove the "parent=" selector
		if ((popover != null) && (popover.GetPopover() != null) && (popover.GetPopover().PrimaryFilterActive()))
			agendaTable.ClearSelector("parent");
		else
			agendaTable.AddSelector("parent", "");	// no subsessions
		// Clears any earlier category selector before the list from the extras is applied.
		agendaTable.ClearSelector("categoryid");
		if(categoryList != null)
		{
			String categorySelector = "";
			// Entries are joined with ";", so ["a","b"] becomes "a;b". A null first entry applies
			// no category filter.
			if(categoryList[0] != null)
			{
				for(int i=0; i < categoryList.length; i++)
				{
					if(i != 0)
						categorySelector = categorySelector + ";";
					categorySelector = categorySelector + categoryList[i];
				}
				agendaTable.AddSelector("categoryid", categorySelector);
			}
			// An empty join result, for example [""], leaves the category unfiltered.
			if(categorySelector.length() == 0)
				agendaTable.ClearSelector("categoryid");
		}

		agendaList.clear();

		ArrayList<String> agendaIdList = new ArrayList<String>();

		// by default, sort by start time, then by session number
		String sortField1 = "sessnum";
		String sortField2 = "title";
		if(ApplicationData.GetDefine(this, "EP_SESSION_ORDERING").equals("Title"))
		{
			sortField1 = "title";
			sortField2 = "sessnum";
		}
		// Matching ids are appended to agendaIdList in start order, then by the two sort fields.
		agendaTable.SearchTimeIds(day, start, stop, "start", sortField1, sortField2, agendaIdList, true);

		// now clean up - need to clear category list
		agendaTable.ClearSelector("categoryid");
		
		if (ApplicationData.EP_DEBUG) Log.i("AgendaDayTimeViewActivity", "SearchTime: " + agendaIdList.size());

		// if no items found, then do not add
		if (agendaIdList.size() > 0)
		{
			// create the inner id array
			agendaList.add(agendaIdList);
		}

		return true;
	}
}
//--------------------------------------------------------------------------------------------
