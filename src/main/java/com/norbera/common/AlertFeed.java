package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Defines.DefinesImageViewHandler;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Util.EPBoundary;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * AlertFeed provides the functionality to display the text of in-process alert
 *
 */
public class AlertFeed extends NowFeedClass implements Observer, NowFeedInterface, DefinesImageViewHandler, DownloadLibraryHandler {

	private static final String TAG = "AlertFeed";

	/** id list of media items visible in this feed */
	private ArrayList<String> idList = new ArrayList<String>();

	/** ids of alerts that have already been marked as viewed */
	private ArrayList<String> seenIdList = new ArrayList<String>();

	/** whether the seen list should be cleared on the next view request */
	private boolean bRestartIdList;

	private Activity activity = null;

	/**
	 * Constructor
	 *
	 * @param activity
	 * @param resource
	 * @param handler
	 */
	AlertFeed(Activity activity, String resource, NowFeedHandler handler) {
		super(activity, handler);
		idList = new ArrayList<String>();
		this.activity = activity;

	}

	/**
	 * NotifyObservers reaches this feed only while it is registered as an observer, which happens
	 * in Resume and is undone in Pause.
	 */
	public void onStart() {

		AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(activity);
		alertDataMgr.GetAlertDbData().Setup();

		//notify observers so the feed gets populated
		alertDataMgr.GetAlertDbData().NotifyObservers();
	}

	/**
	 * Resume and Pause must stay mirrored: every observer, update-rate and image-library
	 * registration made here is reversed in Pause.
	 */
	@Override
	public void Resume() {
		super.Resume();

		// Setting this makes the next drawn row clear seenIdList, so an alert still showing after
		// a resume is marked viewed again once.
		bRestartIdList = true;
		AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(activity);
		alertDataMgr.GetAlertDbData().addObserver(this);
		alertDataMgr.SetUpdateFast(activity);

		DownloadLibrary imageLibrary = ApplicationData.Get(activity).GetImageLibrary(activity);
		imageLibrary.Register(this);

	}

	/**
	 * Unregistering here stops the alert data and image library from calling back into a feed that
	 * is not on screen.
	 */
	@Override
	public void Pause() {
		super.Pause();

		AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(activity);
		alertDataMgr.GetAlertDbData().deleteObserver(this);
		alertDataMgr.SetUpdateSlow(activity);

		DownloadLibrary imageLibrary = ApplicationData.Get(activity).GetImageLibrary(activity);
		imageLibrary.UnRegister(this);
	}

	@Override
	protected void TimerUpdate(Context context) {

	}

	/**
	 * This feed only answers date/time queries.
	 */
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		if (queryType == NowFeedQueryType.NowFeedQueryDateTime)
			return true;
		return false;
	}

	public View GetView(Context context) {
		return null;
	}

	/**
	 * Set the handler for update notifications
	 *
	 * @param handler
	 *            the new handler
	 */
	@Override
	public void setHandler(NowFeedHandler handler) {
		nowFeedHandler = handler;
	}

	/**
	 * Get the number of alert items to display
	 *
	 * @param context
	 *            the context to use
	 *
	 * @return the number of item
	 */
	@Override
	public int GetNumItems(Context context) {
		return idList.size();
	}

	/**
	 * item selected
	 *
	 * @param activity
	 * 			 the activity
	 * @param context
	 *            the context to use
	 * @param pos
	 *            the position of the view to use
	 * @param selectedId
	 *            not used
	 */
	@Override
	public void Selected(Activity activity, Context context, int pos, String selectedId) {
		// pos indexes the list built by the last update() call, so it must be below GetNumItems().
		String idStr = idList.get(pos);
		AlertTable alertTable = ApplicationData.GetAlertDataManager(context).GetAlertDbData().GetAlertTable();
		AlertData alertData = new AlertData();
		// If the alert row no longer exists, the selection is ignored.
		if (alertTable.GetTableData(idStr, alertData)) {

			UserProfile up = ApplicationData.GetUserProfile(context);
			UserProfileHelper.IncrementClicked(context, up, "privt", "alert", alertData.GetId());

			//handle URL first, and if no URL present, launch the media item
			String alertUrl = alertData.GetURL();
			// An empty URL is treated as no URL, so the media item is launched instead.
			if (alertUrl != null && !alertUrl.equals("")) {
				Bundle extras = new Bundle();
				extras.putString("title", alertData.GetName());
				NorbeRaLaunchFactory.LaunchURN(activity, alertUrl, extras);
			} else {
				NorbeRaLaunchFactory.LaunchMediaItem(activity, alertData);
			}
		}
	}

	/**
	 * Get the View for the item given a position
	 *
	 * @param nowActivity
	 *            the activity showing the feed
	 * @param context
	 *            the context to use
	 * @param pos
	 *            the position of the view to use
	 * @param searchTerm
	 *            not used
	 * @return the view
	 */
	@Override
	public View GetView(NowActivity nowActivity, Context context, int pos, String searchTerm) {
		View view;
		String id = idList.get(pos);

		AlertData alertData = new AlertData();
		AlertTable alertTable = ApplicationData.GetAlertDataManager(context).GetAlertDbData().GetAlertTable();
		if (alertTable.GetTableData(id, alertData)) {
			// The clear is deferred to the first row that actually loads after Resume, not done in
			// Resume itself.
			if (bRestartIdList) {
				seenIdList.clear();
				bRestartIdList = false;
			}

			/* determine if "new", and if so, save off for tracking new items in class */
			/* use Id's to track "new" items instead of date/time */
			boolean bFound = false;
			// Each alert id is counted as viewed at most once per resume cycle.
			for (int idx = 0; idx < seenIdList.size(); idx++) {
				if (seenIdList.get(idx).equals(alertData.GetId())) {
					bFound = true;
				}
			}

			//only add to seen list if current
			String start = alertData.GetStart();
			String stop = alertData.GetStop();
			boolean bCurrent = CurrentlyWithinDateRange(context, start, stop) ;
			// A listed alert whose range has ended since the last rebuild is still drawn but is
			// not marked viewed.
			if (!bFound && bCurrent) {
				seenIdList.add(alertData.GetId());

				//once an alert has been viewed and added to the seen list, send viewed notification
				ApplicationData.GetAlertNotificationMgr(context).MarkAsViewed(context, alertData.GetId());

				UserProfile up = ApplicationData.GetUserProfile(context);
				UserProfileHelper.IncrementViewed(context, up, "privt", "alert", alertData.GetId());
			}

			//build media cell for the alert
			view = NorbeRaViewFactory.CreateMediaCell(nowActivity, alertData, true, this, null);
		}
		else {
			// An empty placeholder keeps this position filled so the row count still matches
			// GetNumItems().
			view = new View(context);
		}
		return view;
	}

	/**
	 * Set the search term
	 *
	 * @param context
	 *            the context to use
	 * @param searchTerm
	 *            the term to search for
	 */
	@Override
	public void SetSearchTerm(Context context, String searchTerm) {
	}

	@Override
	public void OnDefinesImageViewUpdate(String url) {
		if (nowFeedHandler != null) {
			nowFeedHandler.NowFeedUpdate(this);
		}
	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String url) {
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String url) {
		if (nowFeedHandler != null) {
			AlertDataMgr alertDataMgr = ApplicationData.GetAlertDataManager(context);
			AlertTable alertTable = alertDataMgr.GetAlertDbData().GetAlertTable();

			//check db for any alerts using this URL, and if found, redraw
			if ((alertTable != null) && alertTable.AlertWithImgURLExists(url)) {
				nowFeedHandler.NowFeedUpdate(this);
			}
		}
	}

	/**
	 * Determine if the current time is within the dates/times provided
	 * @param context - the context to use
	 * @param start - start date/time as string
	 * @param stop - stop date/time as string
	 * @return true if cur date/time is within start/stop
	 */
	public boolean CurrentlyWithinDateRange(Context context, String start, String stop) {
		boolean inRange = false;

		String startDate = EPUtility.GetDateFromDateTime(start);
		String stopDate = EPUtility.GetDateFromDateTime(stop);
		String curDate = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
		int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);
		// CompareDate2 is read like compareTo here: negative, zero or positive as curDate is
		// before, equal to or after the other date.
		if (compareToStartDate >= 0 && compareToStopDate <= 0) {

			int startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
			int stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);
			int curMin = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
			if (!( (compareToStartDate == 0 && curMin < startMin) || (compareToStopDate == 0 && curMin > stopMin) ) )
					inRange = true;
		}
		return inRange;
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
	}

	/**
	 * The observed alert data has changed; rebuild the list of currently active alerts
	 *
	 * @param observable -- class that stores the alert table
	 * @param data 		 -- not used
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Only alert table changes rebuild the list; other observables are logged and ignored.
		if (observable instanceof AlertDbData) {
			//alert notifications db table
			AlertTable alertTable = ApplicationData.GetAlertDataManager(activity).GetAlertDbData().GetAlertTable();
			String curDate = EPTime.GetDateTime(activity, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			int curMin = EPTime.GetMinuteOfDay(activity, EPTime.LOC_CONF);
			LogUtil.i(TAG, "Current date: " + curDate + " min: " + curMin);

			// Remove old Ids from list
			idList.clear();

			//go through list of alerts and only add active items to the list
			ArrayList<String> alertIdList = new ArrayList<String>();
			if (alertTable.GetAll(alertIdList)) {
				for (int idx = 0; idx < alertIdList.size(); idx++) {
					AlertData alertData = new AlertData();

					if (alertTable.GetTableData(alertIdList.get(idx), alertData)) {
						String start = alertData.GetStart();
						String stop = alertData.GetStop();
						// Ad images are fetched for every ad row, whether or not it is in range
						// yet, so the image is cached before the alert goes live.
						if (alertData.GetType().equals("ad")) {
							//Download image if not already in the library
							String img = alertData.GetImg();
							DownloadLibrary imgLib = ApplicationData.Get(activity).GetImageLibrary(activity);
							if (EPUtility.IsHTTP(img)) {
								DownloadLibraryItem item = imgLib.GetItem(img);
								// A null item means the URL is not in the library yet, so each
								// image is added and downloaded only once.
								if (item == null) {
									LogUtil.i(TAG, "Retrieving Image For Cache: " + img);
									if (imgLib.AddItem(img))
										imgLib.GetItem(img).Download(activity);
									else
										LogUtil.e(TAG, "Failed to add item: " + img);
								}
							}
						}

						// An alert without both a start and a stop time is never listed.
						if (!start.equals("") && !stop.equals("")) {

							int startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
							int stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);

							String startDate = EPUtility.GetDateFromDateTime(start);
							String stopDate = EPUtility.GetDateFromDateTime(stop);
							int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
							int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);
							if (compareToStartDate >= 0 && compareToStopDate <= 0) {

								// This uses the same inclusive boundary rule as
								// CurrentlyWithinDateRange.
								if (!( (compareToStartDate == 0 && curMin < startMin) || (compareToStopDate == 0 && curMin > stopMin) )) {
									// For location alerts the icon field carries the location URN;
									// it must not be null because of trim().
									String location = alertData.GetIcon().trim();
									boolean bLocationAlert = location.startsWith("urn:norbera:all:location:");
									EPBoundary epBoundary = null;
									if (bLocationAlert) {
										epBoundary = new EPBoundary(location, alertData.GetId());
									}

									// A location alert is listed only while its boundary is
									// active; other alerts only need the time check.
									if (!bLocationAlert || (epBoundary != null && epBoundary.IsActive(activity))) {
										idList.add(alertData.GetId());
									}
								}
							}
						} else
							LogUtil.d(TAG, "Alert " + idx + " missing start/stop time");
					}
				}
			}

			//notify Now page that our data has been updated, it should update the listview if needed
			if (nowFeedHandler != null)
				nowFeedHandler.NowFeedUpdate(this);

		}
		else {
			LogUtil.i(TAG, "Unexpected observable type: " + observable.getClass());
		}
	}
}
