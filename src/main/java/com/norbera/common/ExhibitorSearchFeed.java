/*
 * Supplies exhibitor search results to a feed. SetSearchTerm stores the term and reruns the query
 * against the "exhibitors" table, which refills exhibitorDataList and numExhibitors. GetNumItems,
 * GetView and Selected then read those values, with position 0 reserved for a banner and position
 * p mapping to list index p-1. Static helpers add, remove and read per-exhibitor likes and notes
 * in the user profile, and GetView uses them to set the note and like flags on preview rows. When
 * a download completes, the feed asks its handler to refresh.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;

import java.util.ArrayList;

public class ExhibitorSearchFeed extends NowFeedClass implements NowFeedInterface, ImageReceivedCallback, DownloadLibraryHandler {

	private String searchTerm = "";
	private int timeInterval = 0;
	/**
	 * Used to post image display to the UI thread. GetView replaces it with the NowActivity
	 * whenever it builds a non-banner row.
	 */
	private Activity activity1 = null;
	/**
	 * This is the match count from the last search; it drives GetNumItems and therefore bounds the
	 * positions read from exhibitorDataList.
	 */
	int numExhibitors = 0;
	protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();

	
	ExhibitorSearchFeed(Activity activity, NowFeedHandler theNowFeedHandler) {
		super(activity, theNowFeedHandler);
		this.activity1 = activity; 
	}

	@Override
	public void SetSearchTerm(Context context, String theSearchTerm) {
		this.searchTerm = theSearchTerm;
		GetMatchingExhibitors(activity1);
	}
	
	protected int GetMatchingExhibitors(Context context) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("ExhibitorSearchFeed","Searching");
		}
		// Clearing first discards the results of the previous term before the new search runs.
		exhibitorDataList.clear();
		
		// Pre-fill the list with empty items for the table search to populate
		for (int i = 0; i < 30; i++) {
			exhibitorDataList.add(new ExhibitorData());
		}

		ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(context, "exhibitors");
		
		// The same term is matched against title, description and location at once.
		String[] fieldSearchKeys = {"title", "description", "location"};
		String[] fieldSearchVals = {searchTerm, searchTerm, searchTerm};
		// The table search fills the pre-built items and returns how many matched.
		numExhibitors = exhibitorsTable.GetTableSearch(fieldSearchKeys, fieldSearchVals, "a.title", exhibitorDataList);
		
		if (ApplicationData.EP_DEBUG) {
			Log.i("SessionSearchFeed","Matching Exhibitors: " + numExhibitors);
		}
		
		return numExhibitors;
	}
	
	public int GetFirstTimerInterval() {
		return 0;
	}

	public int GetTimerInterval() {
		return timeInterval;
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType cardType) {
		// Only search queries are answered by this feed.
		if (cardType == NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch) {
			return true;
		}
		return false;
	}
	
	public View GetBannerView(Context context) {
		String title = ApplicationData.GetActivityTitle(context, "Expo");
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_expo", title);
	}
	

	@Override
	protected void TimerUpdate(Context context) {
	}


	@Override
	public void setHandler(NowFeedHandler theNowFeedHandler) {
		super.nowFeedHandler = theNowFeedHandler;
	}

	@Override
	public int GetNumItems(Context context) {
		// For example, 5 matches give 6 items, and positions 1 to 5 map to list indices 0 to 4.
		// Zero matches give 0 items, so even the banner is hidden.
		if (numExhibitors > 0) {
			return numExhibitors + 1; // reserve 0 for banner
		} else {
			return 0;
		}
	}
	
	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		if (pos != 0) { // 0 is the banner
			// The position is shifted down by one to skip the banner row.
			String exhibitorId = ((ExhibitorData) exhibitorDataList.get(pos-1)).GetId();
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(activity, exhibitorId, null);
		}
	}
	
	@Override
	public View GetView(NowActivity nowActivity, Context context, int pos, String id) {
		View result = null;

		if (pos == 0) {
		 result = GetBannerView(context);
		} else {
			activity1 = nowActivity;
			int index = pos - 1;
			ExhibitorData exhibitorData = (ExhibitorData) exhibitorDataList.get(index);
			String title = exhibitorData.GetTitle();
			String imgUrl = exhibitorData.GetImg();
		String location = exhibitorData.GetLoc();
		String exhibitorId = exhibitorData.GetId();
		String note = NoteGet(context, exhibitorId);
		// NoteGet returns "" when no note is stored, so any non-empty value means a note exists.
		boolean bNote = (!note.equals("")) ? true : false;
		boolean bLike = (LikeExists(context, exhibitorId) == true) ? true : false;
		result = NorbeRaViewFactory.CreateExhibitorPreviewView(nowActivity, imgUrl, title, location, bNote, bLike);
		}
		return result;
	}
	
	public static boolean NoteAdd(Context context, String exhibitorId) {
		// The note is stored in the user profile under category "exhibitors", type "note" and the
		// exhibitor id, with an empty value.
		boolean bSuccess = ApplicationData.GetUserProfile(context).Add(context, "exhibitors","note",exhibitorId,"","store",exhibitorId);
		return bSuccess;
	}
	
	public static boolean NoteRemove(Context context, String exhibitorId) {
		boolean bSuccess = ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "note", exhibitorId);
		return bSuccess;
	}

	/**
	 * Returning "" rather than null when no profile item exists lets callers compare the result
	 * without a null check.
	 */
	public static String NoteGet(Context context, String exhibitorId) {
		UserProfileItem upi = ApplicationData.GetUserProfile(context).GetItem("exhibitors","note",exhibitorId);
		String result = "";
		if (upi != null) {
			result = upi.GetVal();
		}
		return result;
	}
	
	public static boolean LikeAdd(Context context, String exhibitorId) {
		// A like is stored under the same category and id keys as a note, with the value "0".
		boolean bSuccess = ApplicationData.GetUserProfile(context).Add(context, "exhibitors","like",exhibitorId,"0","store",exhibitorId);
		return bSuccess;
	}
	
	public static boolean LikeRemove(Context context, String exhibitorId) {
		boolean bSuccess = ApplicationData.GetUserProfile(context).Remove(context, "exhibitors","like",exhibitorId);
		return bSuccess;
	}
	
	public static boolean LikeExists(Context context, String exhibitorId) {
		boolean bSuccess = ApplicationData.GetUserProfile(context).ItemExists(context, "exhibitors","like",exhibitorId);
		return bSuccess;
	}

	@Override
	public void onImageReceived(Activity activity, ImageDisplayer imageDisplayer) {
		// The displayer is posted through activity1 rather than the activity passed in, so it runs
		// on that activity's UI thread.
		activity1.runOnUiThread(imageDisplayer); 
		
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String url) {
		// Every completed download asks the handler to refresh this feed.
		nowFeedHandler.NowFeedUpdate(this);
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percentage) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean space) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
	}

}
