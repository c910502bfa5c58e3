package com.norbera.common;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------
public class AgendaCategoryViewActivity extends AgendaViewActivity
{
	// fields --------------------------------------------------
	private String category = "";

	// methods -------------------------------------------------

	// BeforeActivityCreated - called on create before layout created
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		super.BeforeActivityCreated(savedInstanceState);

		// get the category from intent extras - if there is one
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			category = extras.getString("type");
			if (category == null) category = "";
			if (ApplicationData.EP_DEBUG) Log.i("AgendaCategoryViewActivity", "BeforeActivityCreated: " + category);
		}

		return true;
	}    	    

	//---------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		// An empty category, as sent by the glance row, means no category selector.
		if (category.length() > 0)
		{
			// add the selector for list items
			GetSelectorSet().Add("categoryid", category);	
		}

		// selector is added before the base onResume so the id list is built with it
		super.onResume();
	}

    @Override
	public void onPause()
	{
		super.onPause();

		// Paired with onResume, so the category selector is only present while this screen is
		// resumed.
		if (category.length() > 0)
		{
			// remove the selector for list items
			GetSelectorSet().Clear("categoryid");
		}
	}

	//---------------------------------------------------------------------------------------------
	// BuildAgendaIdList - build list of arrays of session ids for all sessions  
	protected boolean BuildAgendaIdList()
	{
		int tdCnt;
		
		// get the data
		agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");

		// set the selectors 
		GetSelectorSet().Clear("date");

		// show indicates of subsession data
		SetShowSubsessions();

		agendaList.clear();
		// With a where-in list, the parent selector is dropped and the rows are limited by that
		// list instead.
		if (whereInList.size() > 0)
		{
			GetSelectorSet().Clear("parent");
			agendaTable.SetWhereIn(whereInList);
		}

		// get the list of all days
		tdCnt = 0;
		agendaTable.ClearCachedResults();
		ArrayList<String> tmpArray = agendaTable.GetValueListFromCurrentSelectors("date"); 
		dateArray.clear();
		for (int idx=0; idx<tmpArray.size(); idx++)
		{
			// Null or empty dates are skipped, so every dateArray entry yields exactly one
			// agendaList group and tdCnt equals dateArray.size().
			if (tmpArray.get(idx) == null) continue;
			if (tmpArray.get(idx).equals("")) continue;
			
			// ok add the valid date
			dateArray.add(tmpArray.get(idx));
		}
		
		for (int idx=0; idx<dateArray.size(); idx++)
		{
			// setup the selector for the day to show
			// and get the keys for all items on the given date
			// - show in correct sequence on day
			agendaTable.ClearTableData();
			GetSelectorSet().Add("date", dateArray.get(idx));
			// by default, sort by start time, then by session number
			String sortField1 = "sessnum";
			String sortField2 = "title";
			// With "Title", sessions in the same start slot sort by title, then session number.
			if(ApplicationData.GetDefine(this, "EP_SESSION_ORDERING").equals("Title"))
			{
				sortField1 = "title";
				sortField2 = "sessnum";
			}
			ArrayList<String> idList = agendaTable.GetIdListBlankLast("start", sortField1, sortField2);

			// 1st create the inner id array
			agendaList.add(new ArrayList<String>());

			for (int idx2=0; idx2<idList.size(); idx2++)
			{
				agendaList.get(tdCnt).add(idList.get(idx2));
			}
			
			tdCnt++;
		}

		// No dates means no groups, and the user sees string 343.
		if (tdCnt == 0)
		{
			Toast.makeText(this, EPLocal.GetString(343), Toast.LENGTH_LONG).show();
		} 
		
		return true;
	}

}
//--------------------------------------------------------------------------------------------
