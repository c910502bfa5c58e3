/*
 * Lists sessions around the current time in the conference's local time for the Now screen's
 * date-time query. Each search covers today's date from the current minute of day to 15 minutes
 * later. Two defines control whether subsessions are included and whether they are ordered by
 * title. The first search runs 5 seconds after construction, then every 50 seconds.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

public class SessionTimeFeed extends SessionFeed implements NowFeedInterface, ImageReceivedCallback {
	
	SessionTimeFeed(Activity pactivity, NowFeedHandler pnowFeedHandler) {
		super(pactivity, pnowFeedHandler);
	}

	@Override
	public void SetSearchTerm(Context context, String term) {		
	}

	@Override
	protected int GetMatchingSessions(Context context) {
		
		String curDate = EPTime.GetDateTime(context,EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		int curMinuteOfDay = EPTime.GetMinuteOfDay(context,EPTime.LOC_CONF);
		
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context,"agenda");
		
		// Use the current time as the approximate start and stop times for the session search
		String startVal = EPUtility.TsiTo24HourTime(String.valueOf(curMinuteOfDay)); 
		// For example, minute 600 gives a window from 600 to 615, both converted by
		// TsiTo24HourTime.
		String stopVal = EPUtility.TsiTo24HourTime(String.valueOf(curMinuteOfDay + 15));
		
		boolean bIncludeSubSessions = false;
		String show = ApplicationData.GetDefine(context, "EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS");
		if (show.equals("true"))
			bIncludeSubSessions = true;

		boolean bSubSessionOrderingByTitle = false;
		String ordering = ApplicationData.GetDefine(context, "EP_SUBSESSION_ORDERING");
		if (ordering.equals("Title"))
			bSubSessionOrderingByTitle = true;

		// Perform the search
		agendaIdList.clear();
		agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart(curDate, startVal, stopVal, bIncludeSubSessions, bSubSessionOrderingByTitle, agendaIdList, false);

		// The returned count matches the ids the base class uses for rows 1 onward.
		return agendaIdList.size();
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType type) {
		return type == NowFeedQueryType.NowFeedQueryDateTime;
	}

	@Override
	public View GetBannerView(Context context) {
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(131));  
	}

	@Override
	public int GetFirstTimerInterval() {
		// Milliseconds: the first search runs 5 seconds after construction.
		return 5 * 1000;
	}

	@Override
	public int GetTimerInterval() {
		return 50 * 1000; // 50 seconds
	}
	

}
