/*
 * Supplies speaker search results to a now-feed list. SetSearchTerm runs a table search over last
 * name, first name and description, writing into a reused list of speaker records, and the feed
 * reports one banner row plus one row per match. Positions are offset by one because row 0 is the
 * banner. Image downloads trigger a feed update through the handler while the feed is not in use.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.View.SpeakerItemView;

import java.util.ArrayList;

public class SpeakerSearchFeed extends NowFeedClass implements NowFeedInterface, ImageReceivedCallback  {
	private String searchTerm = "";
	private int timeInterval = 0;
	private int numSpeakers = 0;
	protected ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
	protected SpeakerTable speakerTable;
	
	SpeakerSearchFeed(Activity _parent, NowFeedClass.NowFeedHandler _handler) {
		super(_parent, _handler);
		speakerTable = (SpeakerTable) ApplicationData.GetTable(_parent, "speakers");
		// Thirty empty records are allocated up front and passed to GetTableSearch as its result
		// list.
		for(int i=0; i<30; i++) {
			speakerDataList.add(new SpeakerData());
		}
	}
	
	public void SetSearchTerm(Context context, String term) {
		searchTerm = term;
		GetMatchingSpeakers(context);
	}
	
	protected int GetMatchingSpeakers(Context context) {
		if (ApplicationData.EP_DEBUG)
			Log.i("SpeakerSearchFeed","Searching");
		
		String[] SearchField;
		String[] SearchVal;
		String [] OrderByField;
		
		SearchField = new String[3];
		SearchVal = new String[3];
		SearchField[0] = "lastname";
		SearchField[1] = "firstname";
		SearchField[2] = "description";
		SearchVal[0] = searchTerm;
		SearchVal[1] = searchTerm;
		SearchVal[2] = searchTerm;
		OrderByField = new String[2];
		OrderByField[0] = "lastname";
		OrderByField[1] = "firstname";
		
		// numSpeakers takes the search's return value, which GetNumItems and the row offsets in
		// Selected and GetView depend on.
		numSpeakers = speakerTable.GetTableSearch(SearchField, SearchVal, OrderByField, speakerDataList);
		
		return numSpeakers;
	}

	public int GetFirstTimerInterval() {
		return 0;
	}
	
	public int GetTimerInterval() {				
		return timeInterval;
	}
	
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		if (queryType == NowFeedQueryType.NowFeedQuerySearch)
			return true;
		else
			return false;
	}

	public View GetBannerView(Context context) {
		String title = ApplicationData.GetLayoutTitle(context, EPLocal.GetString(115));
		// An empty title, or one equal to the literal "Speakers", falls back to the localized
		// string.
		if (title.length() == 0 || title.equals("Speakers")) title = EPLocal.GetString(115);  
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_speaker", title);
	}
	
	public void setHandler(NowFeedClass.NowFeedHandler _handler)
	{
		nowFeedHandler = _handler;
	}
	
	/**
	 * Example: 4 matches give 5 rows, the banner plus speakers at positions 1 to 4; with no
	 * matches the result is 0, so the banner is hidden too.
	 */
	public int GetNumItems(Context context){
		// one extra row for the banner
		if (numSpeakers > 0)
			return numSpeakers + 1;		
		return 0;
	}
	
	public void Selected(Activity activity, Context context, int position, String idStr) {
		if (position == 0) return;
		// Row n maps to record n-1 because the banner takes row 0; tapping the banner does
		// nothing.
		SpeakerData speaker = (SpeakerData) speakerDataList.get(position-1);
    	NorbeRaLaunchFactory.LaunchSpeakerViewActivity(activity, speaker.GetId(), null);    	
	}	
	
	public View GetView(NowActivity nowActivity, Context context, int position, String idStr) {
		View v;		
		if (position == 0) { // banner in first line
			v = GetBannerView(context);
		} else {
			SpeakerData speakerData = (SpeakerData)speakerDataList.get(position-1);
			// A new view is created on every call, and its tag is the ViewHolder that fill uses to
			// show the record.
			v = SpeakerItemView.ViewHolder.CreateView(context, null);
			((SpeakerItemView.ViewHolder) v.getTag()).fill(context, "speakers", speakerData);
		}

		return v;		
	}
	
	protected void TimerUpdate(Context context) {
		// no action required
	}

	@Override
	public void onImageReceived(Activity activity,
			ImageDisplayer imageDisplayer) {
		// Whenever an image is downloaded, refresh the feed if it is not in use
		if (!InUse())
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SpeakerSearchFeed", "onImageReceived");
			nowFeedHandler.NowFeedUpdate(this); // Call the handler to update the feed
		}
	}		
}
