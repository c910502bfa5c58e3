package com.norbera.common;

import android.os.Bundle;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class AgendaNowViewActivity extends AgendaViewActivity
{
	protected boolean bShown = false;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Set before calling the base method so it runs with these values.
		bIncludePopover = true;
		bPopoverDialog = false;

		super.BeforeActivityCreated(savedInstanceState);
		
		return true;
	}

	@Override
	protected boolean ShowSecondaryFilters()
	{
		return true;
	}

	@Override
	protected String GetTitle()
	{
		return EPLocal.GetString( 81 );
	}

	@Override
	public void onResume()
	{
		// Rebuilt on every resume, before the base class resumes, so the list follows the current
		// conference time.
		BuildAgendaIdList();
	
		super.onResume();
	}

	@Override
	public boolean BuildAgendaIdList()
	{
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		
		//set the selectors for get the right info
		//for this activity we want the sessions that are taking place right now according to local conference time
		int nMinutes = EPTime.GetMinuteOfDay(this, EPTime.LOC_CONF);
		String strTime = EPUtility.TsiTo24HourTime(String.valueOf(nMinutes));
		String strDate = EPTime.GetDateTime(this, EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);

		// Cleared first so agendaList holds at most this one result list.
		agendaList.clear();
		
		ArrayList<String> idList = new ArrayList<String>();
		String strPrimSortTag = "sessnum";
		String strSecSortTag = "title";
			
		//if a config setting says to order sessions by title
		//do that instead of by sesssion number
		boolean bContains = ApplicationData.GetDefine(this, "EP_SUBSESSION_ORDERING").equals( "Title");
		
		if( bContains)
		{
			strPrimSortTag = "title";
			strSecSortTag = "sessnum";
		}
		
		//add optional support of showing subsessions in upcoming session
		//basically remove parent constraint if EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS is true
		boolean bShowSubsession = ApplicationData.GetDefine(this, "EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true");
		
		// Both branches set the parent selector, so each build decides it afresh.
		if( bShowSubsession)
		{
			agendaTable.ClearSelector( "parent");
		}
		else
		{
			//not showing subsessions, only top level
			agendaTable.AddSelector( "parent", "" );
		}

		agendaTable.SearchInTimeIds( strDate, strTime, "start", strPrimSortTag, strSecSortTag, idList, true );
		
		// When nothing is running now, agendaList stays empty.
		if( idList.size() > 0)
		{
			agendaList.add(idList);
		}
		
		return true;
	}//BuildAgendaIdList

}//AgendaNowViewActivity
