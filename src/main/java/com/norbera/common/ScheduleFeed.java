/*
 * Lists the sessions from the user's personal schedule that start within the next fifteen minutes
 * of conference-local time. GetMatchingSessions narrows the inherited agendaTable to the scheduled
 * ids and searches that date and time window into the inherited agendaIdList. It then restores the
 * table's filter and calls Notify. GetNumItems and the two timer intervals tell the caller how
 * much to show and how often to refresh.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class ScheduleFeed extends SessionFeed implements NowFeedInterface, ImageReceivedCallback 
{
	ScheduleFeed(Activity ac, NowFeedClass.NowFeedHandler fh)
	{
		super(ac,fh);
	}

	public void SetSearchTerm(Context c, String term)
	{		
	}	

	protected int GetMatchingSessions(Context c)
	{						
			// Example window: minute 600 of the conference-local day gives start and end values
			// built from "600" and "615" through EPUtility.TsiTo24HourTime. Near midnight the end
			// value goes past 1439, and no wrapping is done here.
			UserProfile up = ApplicationData.GetUserProfile(c);

			String date = EPTime.GetDateTime(c, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			int minOfDay = EPTime.GetMinuteOfDay(c, EPTime.LOC_CONF);		
			String startt = EPUtility.TsiTo24HourTime(String.valueOf(minOfDay));			
			String endt = EPUtility.TsiTo24HourTime(String.valueOf(minOfDay + 15));	
			
			ArrayList<String> idList = new ArrayList<String>();
			
			// scheduled session ids
			up.GetFieldArrayFromType("agenda","schedule",idList);
			
			// With no scheduled ids the search is skipped and agendaIdList is left as it was.
			if(idList.size() > 0)
			{        
				ArrayList<String> longNameList = new ArrayList<String>();
				
				if(agendaTable != null)
				{
					// The table's filter is shared, so the restore must follow the search or later
					// queries would see only scheduled ids.
					agendaTable.GetWhereIn(longNameList);		// save value so it can be restored later on
					agendaTable.SetWhereIn(idList);
					
					agendaTable.SearchTimeIds(date,startt,endt,"start",agendaIdList,false);
					// restore original value
					agendaTable.SetWhereIn(longNameList);	
				}
								
							
			}	
			
						
			Notify();
			
			return agendaIdList.size();
	}	
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType type)
	{
		if(type == NowFeedQueryType.NowFeedQueryDateTime)
			return true;
		else
			return false;
	}
		
	@Override
	public View GetBannerView(Context c) 
	{		
		return NorbeRaViewFactory.CreateIconBannerCellView(c, "nav_clock", "Scheduled Sessions");
	}
	
	@Override
	public int GetFirstTimerInterval()
	{
		return 5000;
	}	
	
	@Override
	public int GetTimerInterval()
	{
		return 30000;		// every 30 seconds
	}
	
	@Override
	public int GetNumItems(Context c)
	{
		if(agendaIdList.size() == 0)
			return 0;		
		// Adds one extra item beyond the matches, but none at all when nothing matched.
		return agendaIdList.size() + 1;
	}	
}
