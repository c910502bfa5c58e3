/*
 * Searches the agenda table for sessions whose number, title or description match a term, and
 * keeps the matching ids ordered by title. Setting a term runs the search at once, refilling the
 * inherited id list from the reusable data list. The feed answers only search queries, reports one
 * item more than the matches when any exist, and shows a clock banner.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class SessionSearchFeed extends SessionFeed {
	
	String searchTerm = "";
    int curDay = 0;
    int timeInterval = 0;
    int numSessions = 0;
    protected ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
    
	SessionSearchFeed(Activity pactivity, NowFeedHandler pnowFeedHandler) {
		super(pactivity, pnowFeedHandler);
		
		// Preload the data list with empty entries
		for (int idx = 0; idx < 30; idx++)
			agendaDataList.add(new AgendaData());
	}

	@Override
	public void SetSearchTerm(Context context, String term) {
		searchTerm = term;
		// The search runs at once, so the ids reflect the new term when this returns.
		GetMatchingSessions(context);
	}
	
	protected int GetMatchingSessions(Context context) {
		if (ApplicationData.EP_DEBUG)
			Log.i("SessionSearchFeed", "Searching");
		String [] fields = {"sessnum","title","description"}; // List of fields to search
		// Each field is paired with the same term, so a match in any one field is enough.
		String [] terms = {searchTerm, searchTerm, searchTerm}; // OR terms in order of fields list above
		String orderby = "title";
		numSessions = agendaTable.GetTableSearch(fields, terms, orderby, agendaDataList);
		// Cleared first so ids from an earlier search don't linger; with 3 matches only entries 0
		// to 2 are read.
		agendaIdList.clear();
		for (int idx = 0; idx < numSessions; idx++)
			agendaIdList.add(agendaDataList.get(idx).GetId());
		return numSessions;
	}
	
	public int GetNumItems() {
		// For example, 3 matches give 4 items, while no matches give 0 with no extra item.
		if (numSessions > 0)
			return numSessions + 1;
		else
			return 0;
	}

	@Override
	public int GetFirstTimerInterval() {
		return 0;
	}

	@Override
	public int GetTimerInterval() {
		return timeInterval;
	}

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType type) {
		return type == NowFeedQueryType.NowFeedQuerySearch;
	}

	@Override
	public View GetBannerView(Context context) {
		// The caption key may replace the localized default string.
		String epCaption = EPUtility.CaptionOverride(context, "EP_CAPTION_SESSIONS", EPLocal.GetString(107));
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", epCaption);
	}

}
