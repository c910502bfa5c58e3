/*
 * Renders a home page in two web views from an HTML template. Its ##NAME## tokens are replaced
 * with sections built here: alerts, alert banners, sessions starting soon, the user's scheduled
 * sessions, message links, a tweet feed, an email notes link and a color. Each section sits in a
 * div with a matching id, so later refreshes push new content through jQuery calls run as
 * javascript: URLs instead of reloading the page. A section is pushed only when its script differs
 * from the one last sent, and the page's Initialize() is then called once per changed batch. A
 * 10-second timer rebuilds sessions and messages, a slower timer at the app query rate clears
 * those caches and rebuilds alerts, and callbacks from the alert store, the tweet loader and the
 * image download library trigger the same refresh. Both timers start in onResume and stop in
 * onPause, where the alert observer is also removed.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class HomeCustomIntHtmlViewActivity extends CustomIntHtmlViewActivity
implements Observer,
		   TwitterData.TwitterDataHandler,
		   NowFeedClass.NowFeedHandler,
		   DownloadLibraryHandler
{
	private static final String TAG = "HomeCustomIntHtmlViewActivity";
	TwitterData twitterData = null;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * and both timer tasks run on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Rebuilt from scratch on every refresh; it is empty when no session falls in its window,
	 * which clears that section on the page.
	 */
	private String upcomingSessions = "";
	private String myScheduledSessions = "";
	/**
	 * Shared by both alert getters, so only the first of them to run sets up the alert store.
	 */
	private boolean bFirstLoad = true;

	/**
	 * Delay between passes of the short timer, in milliseconds (10 seconds).
	 */
	private final int SHORT_REFRESH_RATE_MS = 10000;

	// HTML fragment strings corresponding to Java elements to be updated
	private String alertsHtml = "";
	/**
	 * Both alert fragments are stored already escaped, with single quotes as &#39; and newlines
	 * removed, ready to be placed in a quoted script.
	 */
	private String alertBannersHtml = "";

	// previously constructed HTML fragment strings for each feed
	private String lastTwitterHtml = "";
	/**
	 * Each of these holds the whole jQuery statement last sent for its section, not just the
	 * fragment; resetting one to "" forces that section to be resent on the next refresh.
	 */
	private String lastAlertsHtml = "";
	private String lastAlertBannersHtml = "";
	/**
	 * Starts true so the first non-empty banners are sent; UpdateFeeds clears it after sending and
	 * TimerUpdate sets it again, so banners are sent at most once per slow timer tick.
	 */
	private boolean bAlertBannersHtmlReload = true;
	private String lastUpcomingSessionsHtml = "";
	private String lastScheduledSessionsHtml = "";
	private String lastMessagesHtml = "";

	/**
	 * URLs of category images queued for download; DownloadLibraryUpdate checks this list to
	 * decide whether a finished download should trigger a refresh.
	 */
	private ArrayList<String> mImgDls = new ArrayList<String>();

	@Override
	public void onPause()
	{
		super.onPause();
		// Both timers are cancelled and the observer is removed so no pending tick or alert
		// callback refreshes the page while paused; the alert manager then switches to slow
		// updates until onResume makes them fast again.
		TimerStop();
		ShortTimerStop();
		AlertDataMgr adm = ApplicationData.GetAlertDataManager(this);
		AlertDbData adbd = adm.GetAlertDbData();
		adbd.deleteObserver(this);
		adm.SetUpdateSlow(this);
	}

    @Override
	public void onStart()
	{
		super.onStart();
		AlertDataMgr adm = ApplicationData.GetAlertDataManager(this);
        AlertDbData adbd = adm.GetAlertDbData();
        // The store is set up, this activity registered, and observers notified in that order, so
        // the notification can reach this activity's update.
        adbd.Setup();
		adbd.addObserver(this);
		adbd.NotifyObservers();
		adm.Run(this);

		// Tweets are requested and read only when neither hide define is exactly "true"; any other
		// value, including an empty one, leaves the feed on.
		if (!ApplicationData.GetDefine(this, "EP_HIDE_TWEET_FEED_ON_NOW").equals("true") &&
				!ApplicationData.GetDefine(this, "EP_HIDE_ALL_TWITTER").equals("true"))
		{
			GetTwitterData().Request(this, ApplicationData.GetDefine(this, "TWITTER_SEARCH_URL"));
			GetTwitterData().ReadTwitterData(this);
		}

	}

	@Override
    public void onResume()
    {
    	super.onResume();
		// Runs before the timers restart, so the page shows current data at once instead of after
		// the first 10-second wait.
		UpdateFeeds();
		
		AlertDataMgr adm = ApplicationData.GetAlertDataManager(this);
        AlertDbData adbd = adm.GetAlertDbData();
		adbd.addObserver(this);
		adm.SetUpdateFast(this);
		adm.Run(this);
    	// The first slow tick waits the value returned by GetQueryRate, taken as milliseconds;
    	// each later tick is rescheduled by mUpdateTimeTask.
    	TimerStart(ApplicationData.GetQueryRate(this));
		ShortTimerStart(SHORT_REFRESH_RATE_MS);
    	super.PromptToRateApp();
    }

    public void UpdateTwitterFeed()
    {
		if (!ApplicationData.GetDefine(this, "EP_HIDE_TWEET_FEED_ON_NOW").equals("true")) {
			// The markup is pasted inside a single-quoted JavaScript string, so a raw quote would
			// end the literal and a newline would break the script.
			String tweetStr = GetTwitterData().GetTwitterAsHtmlRotating(this).replace("'", "&#39;").replace("\n", "");
			String str = "$('#TWITTER_FEED').html('" + tweetStr + "');";
			// Nothing is sent when the statement matches the last one or when either view is
			// missing; noTweetsHide is called only if the page defines it.
			if (!str.equals(lastTwitterHtml) && webView1 != null && webView2 != null) {
				lastTwitterHtml = str;
				RunJavascript(webView1, str);
				RunJavascript(webView2, str);
				RunJavascript(webView1, "if (typeof noTweetsHide == 'function') {noTweetsHide();}");
				RunJavascript(webView2, "if (typeof noTweetsHide == 'function') {noTweetsHide();}");
			}
		}
    }
    
	public void ShortTimerUpdate()
	{
		// Runs every 10 seconds from mUpdateShortTimeTask. Session windows and messages are
		// recomputed here, and the tweet section is pushed only if its markup changed.
		UpdateFeeds();
		if (!ApplicationData.GetDefine(this, "EP_HIDE_TWEET_FEED_ON_NOW").equals("true")) {
			UpdateTwitterFeed();
		}
	}

	private Runnable mUpdateShortTimeTask = new Runnable() {
		@Override
		public void run()
		{
			ShortTimerUpdate();
			// Reposting at the end of each run makes the task repeat; ShortTimerStop breaks the
			// chain by removing the pending post.
			ShortTimerStart(SHORT_REFRESH_RATE_MS);
		}
	};

	void ShortTimerStart(int ms)
	{
		// Removing first leaves at most one pending copy, so repeated starts, such as one on each
		// onResume, do not stack timers.
		mHandler.removeCallbacks(mUpdateShortTimeTask);
		mHandler.postDelayed(mUpdateShortTimeTask, ms);
	}

	void ShortTimerStop()
	{
		mHandler.removeCallbacks(mUpdateShortTimeTask);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run()
		{
			TimerUpdate();
			// The rate is read again on each run, so a changed query rate applies from the next
			// tick; for example, a rate of 60 reposts the task 60000 ms later.
			int queryRate = ApplicationData.GetQueryRate(thisActivity);
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(this, queryRate * 1000);
		}
	};

    public void TimerUpdate()
    {
    	LogUtil.i("HomeCustomIntHtmlViewActivity", "Timer Update Has Occurred");

    	LogUtil.i("HomeCustomIntHtmlViewActivity", "Request Twitter Feed");
		// A new tweet request is made only after TwitterCycled returns true, and the flag is then
		// reset, so the next request waits for another cycle.
		if (!ApplicationData.GetDefine(this, "EP_HIDE_TWEET_FEED_ON_NOW").equals("true") &&
				!ApplicationData.GetDefine(this, "EP_HIDE_ALL_TWITTER").equals("true") &&
				GetTwitterData().TwitterCycled()) {
			GetTwitterData().Request(this, ApplicationData.GetDefine(this, "TWITTER_SEARCH_URL"));
			GetTwitterData().ResetTwitterCycled();
		}

		// mark all previously built HTML as "old"
		lastTwitterHtml = "";
		lastAlertsHtml = "";
		bAlertBannersHtmlReload = true;
		lastUpcomingSessionsHtml = "";
		lastScheduledSessionsHtml = "";
		lastMessagesHtml = "";
		// With all caches cleared, the UpdateFeeds call inside UpdateAlerts resends alerts,
		// sessions and messages, plus banners when any exist, and calls Initialize() even if
		// nothing changed.
		UpdateAlerts();
    }

	void TimerStart(int ms)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);
	}

	void TimerStop()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public AlertDbData GetAlertData(Context context)
	{
		// Fetches the store from the application-wide alert manager on each call; nothing is
		// cached here.
		return ApplicationData.GetAlertDataManager(context).GetAlertDbData();
	}

	@Override
	public void NowFeedUpdate(NowFeedInterface feed)
	{

	}
	
    void RunJavascript(WebView webView, String script)
    {
    	// Wrapped in an immediately invoked function and loaded as a javascript: URL, which runs
    	// the script in the page already shown instead of navigating away.
    	webView.loadUrl("javascript:(function() { " + script + "})()");
    }

	void UpdateFeeds()
	{
		boolean bChanged = false;  // assume no change until proven otherwise
		// Session fragments are rebuilt on every call, while the alert fragments are only read
		// here; they change only when UpdateAlerts or the page build runs.
		GetUpcomingAndScheduledSessionsAsHtml();

		// Each section follows the same pattern: build the jQuery statement, compare it with the
		// last one sent, and push it to both views only if it differs.
		String str = "$('#ALERTS').html('" + alertsHtml.replace("'", "&#39;").replace("\n", "") + "');";
		if (!str.equals(lastAlertsHtml)) {
			lastAlertsHtml = str;
			RunJavascript(webView1, str);
			RunJavascript(webView2, str);
			bChanged = true;
		}

		if (alertBannersHtml != null) {
			str = "$('#ALERT_BANNERS').html('" + alertBannersHtml.replace("'", "&#39;").replace("\n", "") + "');";
			// update (increment seen count) only once per callback (on transitions)
			if (alertBannersHtml.length() > 0 && bAlertBannersHtmlReload) {
				// Empty banner markup is never sent, so the page keeps its last banners until one
				// of these passes sends new ones.
				bAlertBannersHtmlReload = false;

				// The viewed count grows only when the banner markup differs from the last one
				// sent; identical banners resent after a slow tick do not count another view.
				if (!str.equals(lastAlertBannersHtml)) {
					AlertDbData adbd = ApplicationData.GetAlertDataManager(this).GetAlertDbData();
					adbd.incrementNowBannersViewed(this);
				}

				lastAlertBannersHtml = str;
				RunJavascript(webView1, str);
				RunJavascript(webView2, str);
				bChanged = true;
			}
		}

		str = "$('#UPCOMING_SESSIONS').html('" + upcomingSessions.replace("'", "&#39;").replace("\n", "") + "');";
		if (!str.equals(lastUpcomingSessionsHtml)) {
			lastUpcomingSessionsHtml = str;
			RunJavascript(webView1, str);
			RunJavascript(webView2, str);
			bChanged = true;
		}

		str = "$('#SCHEDULED_SESSIONS').html('" + myScheduledSessions.replace("'", "&#39;").replace("\n", "") + "');";
		if (!str.equals(lastScheduledSessionsHtml)) {
			lastScheduledSessionsHtml = str;
			RunJavascript(webView1, str);
			RunJavascript(webView2, str);
			bChanged = true;
		}

		str = "$('#MESSAGES').html('" + GetMessagesAsHtml().replace("'", "&#39;").replace("\n", "") + "');";
		if (!str.equals(lastMessagesHtml)) {
			lastMessagesHtml = str;
			RunJavascript(webView1, str);
			RunJavascript(webView2, str);
			bChanged = true;
		}

		// Initialize() runs once after all changed sections are in place, rather than once per
		// section.
		if (bChanged && webView1 != null && webView2 != null) {
			LogUtil.i(TAG, "Initialize");
			RunJavascript(webView1, "Initialize()");
			RunJavascript(webView2, "Initialize()");
		}
	}

	public String GetAlertsAsHtml(Context context)
	{
		AlertDataMgr adm = ApplicationData.GetAlertDataManager(this);
		AlertDbData adb = adm.GetAlertDbData();
		// Whichever of the two alert getters runs first sets up the store and notifies observers;
		// the flag is cleared before notifying, so an update callback that re-enters these getters
		// skips the setup.
		if (bFirstLoad) {
			adb.Setup();
			bFirstLoad = false;
			adb.NotifyObservers();
		}
	    // The fragment is built with the context argument, while the store itself is fetched
	    // through this activity.
	    return GetAlertData(this).GetAlertItemsAsHtmlFragment(context);
	}
	
	public String GetAlertBannersAsHtml(Context context)
	{
		AlertDataMgr adm = ApplicationData.GetAlertDataManager(this);
		AlertDbData adb = adm.GetAlertDbData();
		if (bFirstLoad) {
			adb.Setup();
			bFirstLoad = false;
			adb.NotifyObservers();
		}

		// Banner images are resolved through the shared image download library.
		DownloadLibrary dlLibrary = ApplicationData.Get(this).GetImageLibrary(this);
	    return GetAlertData(this).GetAlertBannersAsHtmlFragment(this, dlLibrary);
	}

	// builds the upcoming sessions (next 15 minutes) and the user's scheduled sessions (within reminder time) as HTML
	public void GetUpcomingAndScheduledSessionsAsHtml()
	{
		// Both strings are cleared first so sessions that have left their windows drop off the
		// page. The search covers today's conference date and the 15 minutes starting now; at
		// minute 600, the range is built from 600 and 615.
		upcomingSessions = "";
		myScheduledSessions = "";
		boolean bSessionInUpcoming = false;
		boolean bSessionInMySchedule = false;
		String curDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

		int curMin = EPTime.GetMinuteOfDay(this, EPTime.LOC_CONF);
		String startTime = EPUtility.TsiTo24HourTime(String.valueOf(curMin));
		String stopTime = EPUtility.TsiTo24HourTime(String.valueOf(curMin + 15));

		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
		CategoriesTable categories_table = (CategoriesTable) ApplicationData.GetTable(this, "categories");

		// configure Subsession options
		boolean bIncludeSubSessions = false;
		// Subsessions join the search only when this define is exactly "true"; the same string
		// also decides whether the override selector set is cleared after the search.
		String show_subsessionsupcoming = ApplicationData.GetDefine(this, "EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS");
		if (show_subsessionsupcoming.equals("true")) {
			bIncludeSubSessions = true;
		}

		boolean bSubSessionOrderingByTitle = false;
		boolean bParentSessionsOnly = false;
		ArrayList<String> sessionIdList = new ArrayList<String>(30);
		String subSessionOrdering = ApplicationData.GetDefine(this, "EP_SUBSESSION_ORDERING");
		// Only the exact value "Title" turns on title ordering; bParentSessionsOnly stays false
		// here.
		if (subSessionOrdering.equals("Title")) {
			bSubSessionOrderingByTitle = true;
		}
		sessionIdList.clear();
		agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart(curDate, startTime, stopTime, bIncludeSubSessions, bSubSessionOrderingByTitle, sessionIdList, bParentSessionsOnly);
		if (!show_subsessionsupcoming.equals("true")) {
			agendaTable.ClearOverrideSelectorSet();
	    }

        // build list of event images from assets directory
        List<String> assetsImgList = null;
        try {
            // Asset names are listed once before the loop, so each category lookup checks a list
            // in memory; if listing fails, the list stays null and URN images keep their original
            // value.
            assetsImgList = Arrays.asList(getAssets().list("event_images"));
        } catch (IOException e) {
            LogUtil.e(TAG, "Could not load event_images asset list");
        }

		for (int i = 0; i < sessionIdList.size(); i++) {
			AgendaData agendaData = new AgendaData();
			String uid = sessionIdList.get(i);
			if (agendaTable != null && agendaTable.GetTableData(uid, agendaData)) {
				int startMin = agendaData.GetStartInt();
				int stopMin = agendaData.GetStopInt();
	    		// Read for each session and parsed with Integer.valueOf, so a non-numeric define
	    		// throws NumberFormatException and ends the whole build.
	    		int minutesUntilSession = Integer.valueOf(ApplicationData.GetDefine(this, "EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));
				// Sessions on a date other than today's conference date are left out of both
				// lists.
				if (curDate.equals(agendaData.GetDate())) {
					String categoryid = "";
					String categorycolor = "";
					String categoryimg = "";
					String cat = agendaData.GetCategory();
					// Category title, color and image are looked up only for a non-empty category
					// id; otherwise all three stay empty.
					if(cat != null && cat.length() > 0)
					{
						CategoriesData categoryData = new CategoriesData();
						if(categories_table.GetTableData(cat, categoryData))
						{						
							categoryid = categoryData.GetTitle();
							categorycolor = categoryData.GetColor();
                            String img = categoryData.GetImage(this);
                            Log.i(TAG, "Loading img = " + img);
                            if(EPUtility.IsURN(img)) {
                                ArrayList<String> resourceString = new ArrayList<>();
                                if(EPUtility.ParseURN(img, "file", "res", resourceString)) {
                                    if (resourceString.size() == 1) {
                                        String imageFileName = resourceString.get(0) + "@2x.png";
                                        Log.i(TAG, "Checking assets event_images for: " + imageFileName);
                                        if (assetsImgList != null && assetsImgList.contains(imageFileName)) {
                                            img = "event_images/" + imageFileName;
                                            Log.i(TAG, "Loading urn img = " + img);
                                        } else {
                                            Log.w(TAG, "Assets event_image not found for:" + imageFileName);
                                        }
                                    }
                                }
                            } else if(EPUtility.IsHTTP(img)) {
                                // An HTTP image uses its downloaded file when one is present.
                                // Otherwise the image is queued, this activity registers for
                                // callbacks, and the image stays empty until a finished download
                                // triggers a rebuild.
                                DownloadLibrary img_lib = ApplicationData.Get(this).GetImageLibrary(this);
                                DownloadLibraryItem dItem = img_lib.GetItem(img);
                                if (dItem != null && dItem.Local()) {
                                    img = dItem.GetFilePath();
                                }
                                else {
                                    if (img_lib.AddItem(img)) {
                                        img_lib.Register(this);
                                        mImgDls.add(img);
                                        Log.i(TAG, "Add to waiting for image list: " + img);
                                    }
                                    else {
                                        Log.e(TAG, "Unable to download event image " + img);
                                    }
                                    img = "";
                                }
                            }
                            categoryimg = img;
                            Log.i(TAG, "Loading categoryimg = " + img);
                        }
					}
					String speaker="";
			   		// With SESSION_CELL_SPEAKER set to "true", the last line shows speaker names;
			   		// otherwise it shows the session location, and both go in the location div.
			   		if (ApplicationData.GetDefine(this, "SESSION_CELL_SPEAKER").equals("true")) {		    			
						SpeakerTable spktbl = (SpeakerTable)ApplicationData.GetTable(this, "speakers");
						if(spktbl != null) {
							speaker = spktbl.GetSpeakersStringForSession(agendaData);
						}
			   		}
			   		else {
			   			speaker = agendaData.GetLocation();
			   		}
			   		String date_time;
			   		// 15 minutes before session and through the session +5 minutes
					if (curMin >= (startMin - 15) && curMin < (stopMin + 5)) {
	
						// Reached from 15 minutes before the start until 5 minutes after the stop;
						// a session from minute 600 to 660 shows from 585 through 664. The wrapper
						// div opens only for the first match.
						if (!bSessionInUpcoming) {
							upcomingSessions += "<div class=\"home_sessions\">";
							bSessionInUpcoming = true;
						}
						EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
						// An empty start gets the start-stop form; any other start shows only the
						// start time and the short date.
						if (agendaData.GetStart().equals("")) {
							// TBD
							date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) +
									"-" +
									EPUtility.GetLocalizedTime2(this, agendaData.GetStop()) +
									" " + EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
						}
						else {
							date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) +
									" " + EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
						}
	
						// The id, category and title go through escapeHtml4. The id inside onclick
						// first goes through escapeEcmaScript, so it stays valid as quoted
						// JavaScript within the attribute; date_time is appended as built.
						upcomingSessions += "<div class=\"home_session\" data-id=\"";
								upcomingSessions += StringEscapeUtils.escapeHtml4(agendaData.GetId());
								upcomingSessions += "\" ";
								upcomingSessions +=" onclick=\"window.location.href='urn:norbera:all:agenda:id:";
								upcomingSessions += StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(agendaData.GetId())); upcomingSessions += "'\">";

								// A non-empty parent id marks the session as a subsession and adds
								// a label.
								if (!agendaData.GetParentId().equals("")) {
									upcomingSessions += "<div class=\"subsession\">";
									upcomingSessions += "Subsession";
									upcomingSessions += "</div>";
								}
								upcomingSessions += "<img class=\"home_session_category categoryimg\" data-id=\"";
								upcomingSessions += StringEscapeUtils.escapeHtml4(categoryid);
								upcomingSessions += "\" data-color=\"";
								upcomingSessions += StringEscapeUtils.escapeHtml4(categorycolor);
								upcomingSessions += "\" src=\"";
								upcomingSessions += StringEscapeUtils.escapeHtml4(categoryimg);
								upcomingSessions += "\"/>";
								upcomingSessions += "<div class=\"home_session_title\">";
								upcomingSessions += StringEscapeUtils.escapeHtml4(agendaData.GetTitle());
								upcomingSessions += "</div>";
								upcomingSessions += "<div class=\"home_session_date_time\">";
								upcomingSessions += date_time;
								upcomingSessions += "</div>";
								upcomingSessions += "<div class=\"home_session_location\">";
								upcomingSessions += StringEscapeUtils.escapeHtml4(speaker);
								upcomingSessions += "</div>";
								upcomingSessions += "</div>";
					}

					// Uses the alert lead time instead of the fixed 15 minutes and ends at the
					// stop time. With 10 minutes, a session from 600 to 660 is listed from 590
					// through 659, and only if it is in the user's agenda schedule.
					if ((curMin >= (startMin - minutesUntilSession)) && (curMin < stopMin)) {
					if (ApplicationData.GetUserProfile(this).ItemExists(this, "agenda", "schedule", agendaData.GetId())) {
						if (!bSessionInMySchedule) {
							myScheduledSessions += "<div class=\"home_schedule\">";
							bSessionInMySchedule = true;
						}
						EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY_HH_MM);
						if (agendaData.GetStart().equals("")) {
							// TBD
							date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) +
									"-" +
									EPUtility.GetLocalizedTime2(this, agendaData.GetStop()) +
									" " + EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
						}
						else {
							date_time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart()) +
									" " + EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
						}
						
						// Same markup as an upcoming item, plus a data-parent attribute carrying
						// the parent id.
						myScheduledSessions +="<div class=\"home_schedule_item\" data-id=\"";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(agendaData.GetId());
								myScheduledSessions += "\" data-parent=\"";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(agendaData.GetParentId());
								myScheduledSessions += "\" onclick=\"window.location.href='urn:norbera:all:agenda:id:";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(agendaData.GetId()));
								myScheduledSessions += "'\">";
								if (!agendaData.GetParentId().equals("")) {
									myScheduledSessions += "<div class=\"subsession\">";
									myScheduledSessions += "Subsession";
									myScheduledSessions += "</div>";
								}
								myScheduledSessions += "<img class=\"home_schedule_category categoryimg\" data-id=\"";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(categoryid);
								myScheduledSessions += "\" data-color=\"";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(categorycolor);
								myScheduledSessions += "\" src=\"";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(categoryimg);
								myScheduledSessions += "\"/>";
								myScheduledSessions += "<div class=\"home_schedule_item_title\">";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(agendaData.GetTitle());
								myScheduledSessions += "</div>";
								myScheduledSessions += "<div class=\"home_schedule_item_date_time\">";
								myScheduledSessions += date_time;
								myScheduledSessions += "</div>";
								myScheduledSessions += "<div class=\"home_schedule_item_location\">";
								myScheduledSessions += StringEscapeUtils.escapeHtml4(speaker);
								myScheduledSessions += "</div>";
								myScheduledSessions += "</div>";
					}
				}
			}
		}
		}
		// Wrappers are closed only if they were opened, so a list with no matches stays an empty
		// string.
		if (bSessionInUpcoming)
			upcomingSessions += "</div>";
		if (bSessionInMySchedule)
			myScheduledSessions += "</div>";
	}
	
	String GetMessagesAsHtml()
	{
		String html = "";
		
		ArrayList<String> fromIds = new ArrayList<String>();
		
		UserProfile up = ApplicationData.GetUserProfile(this);
		// Nothing is shown while the current user is blocked. With one unblocked sender, the link
		// opens that conversation; with several, it opens the new-message filter once at least one
		// sender is unblocked.
		if (!UserProfileHelper.GetUserBlocked(this, up, up.GetMyId())) {
			up.GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", fromIds);
			if (fromIds.size() == 1) {
				if (!UserProfileHelper.GetUserBlocked(this, up, fromIds.get(0))) {
	        		// If only one conversation, show inside of it
					UserData conversationUser = new UserData();
					up.GetUserDataFromId(fromIds.get(0), conversationUser);
					html += "<div class=\"message\" onclick=\"";
					html += "window.location.href='";
					html += "urn:norbera:all:messaging:id:";
					html += StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(conversationUser.GetId()));
					html += "'\">";
					html += EPLocal.GetString(277);
					html += "</div>";
				}
			} else if (fromIds.size() > 1) {
				int nNotBlocked = 0;
				for (String id : fromIds)
					if (!UserProfileHelper.GetUserBlocked(this, up, id))
						nNotBlocked++;
				if (nNotBlocked > 0) {
					html += "<div class=\"message\" onclick=\"";
					html += "window.location.href='";
					html += "urn:norbera:all:network:filter:newmsg'\">";
					// The count shown is the number of distinct senders, blocked ones included.
					html += fromIds.size();
					html += " ";
					html += EPLocal.GetString(278);
					html += "</div>";
				}
			}
		}
		return html;
	}
	
    // provide option for Email Notes on the last day of the conference, one-time dismissal
	public String GetEmailNotesAsHtml()
	{
		String html = "";
		UserProfile up = ApplicationData.GetUserProfile(this);
        	
		// The link appears only until it has been viewed once, and only when the conference date
		// equals EP_STOP_DATE; WebViewOnClick records the view, so later page builds leave it out.
		if (!UserProfileHelper.HasBeenViewed(this, up, "emailnotes", "")) {
			String curDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			if (ApplicationData.GetDefine(this, "EP_STOP_DATE").equals(curDate)) {
				html += "<div class='email_notes'>";
				html += "<a href='urn:norbera:all:emailnotes::'>";
				html += EPLocal.GetString(37);
				html += "</a></div>";
			}
		}
		return html;
	}

	@Override
	public void TwitterDataUpdate(Context context)
	{
		LogUtil.i(TAG, "TwitterDataUpdate");
		// The change check in UpdateTwitterFeed keeps identical tweet data from being resent.
		UpdateTwitterFeed();
	}

	@Override
	public void TwitterDataUpdateFailed()
	{
		LogUtil.i(TAG, "TwitterDataUpdateFailed");
	}

	TwitterData GetTwitterData() {
		// Created on first use, so every path shares one loader.
		if (twitterData == null) {
			twitterData = new TwitterData(this);
		}
		return twitterData;
	}

	@Override
	public void PageFinished(WebView view, String url) {
		super.PageFinished(view, url);
		// Once a page finishes loading, current sections are pushed so the views reflect data that
		// changed since the template was filled.
		UpdateFeeds();
	}

	@Override
	public boolean WebViewOnClick(WebView view, String url)
	{
		boolean bLoaded = false;

		// wrap http in webview and let super handle all others
		if (EPUtility.IsHTTP(url))
			bLoaded = NorbeRaLaunchFactory.LaunchWebActivity(thisActivity, getBaseContext(), url);
		else {
			// The email notes link is marked viewed before the superclass handles the URN, so
			// GetEmailNotesAsHtml leaves it out from then on.
			if (url.equals("urn:norbera:all:emailnotes::")) {
				UserProfile up = ApplicationData.GetUserProfile(this);
				UserProfileHelper.IncrementViewed(this, up, "privt", "emailnotes", "");
			}
			bLoaded = super.WebViewOnClick(view, url);
		}
		return bLoaded;
	}
    
	@Override
	public boolean BuildActivityAfterViewsCreated()
	{
		super.BuildActivityAfterViewsCreated();

		return true;
	}

	@Override
	protected String DoStringReplacements(String data, boolean bDo)
	{
		// The pair lists are emptied before the superclass call so pairs from an earlier build do
		// not accumulate.
		origStrings.clear();
		replStrings.clear();
		data = super.DoStringReplacements(data, false);

        // Sessions are built before their placeholders are filled. Alerts are fetched here and
        // stored, so later UpdateFeeds calls compare against this content.
        GetUpcomingAndScheduledSessionsAsHtml();

        alertsHtml = GetAlertsAsHtml(this).replace("'", "&#39;").replace("\n", "");
        String alertsHTML = "<div id=\"ALERTS\">";
        alertsHTML += alertsHtml;
        alertsHTML += "</div>";

        alertBannersHtml = GetAlertBannersAsHtml(this).replace("'", "&#39;").replace("\n", "");
        String alertBannersHTML = "<div id=\"ALERT_BANNERS\">";
        alertBannersHTML += alertBannersHtml;
        alertBannersHTML += "</div>";

		// The tweet div is always present so UpdateTwitterFeed has a target, even when the feed is
		// hidden and the div stays empty.
		String twitterFeedHtml = "<div id=\"TWITTER_FEED\">";
		if (!ApplicationData.GetDefine(this, "EP_HIDE_TWEET_FEED_ON_NOW").equals("true")) {
			GetTwitterData().ReadTwitterData(this);
			twitterFeedHtml += GetTwitterData().GetTwitterAsHtmlRotating(this);
			twitterFeedHtml = twitterFeedHtml.replace("'", "&#39;").replace("\n", "");
		}
		twitterFeedHtml += "</div>";
		
		String upcomingSessionsHtml = "<div id=\"UPCOMING_SESSIONS\">";
		upcomingSessionsHtml += upcomingSessions.replace("'", "&#39;").replace("\n", "");
		upcomingSessionsHtml += "</div>";

		String myScheduledSessionsHtml = "<div id=\"SCHEDULED_SESSIONS\">";
		myScheduledSessionsHtml += myScheduledSessions.replace("'", "&#39;").replace("\n", "");
		myScheduledSessionsHtml += "</div>";

		String msgsHtml = "<div id=\"MESSAGES\">";
		msgsHtml += GetMessagesAsHtml().replace("'", "&#39;").replace("\n", "");
   		msgsHtml += "</div>";

   		// BANNER_COLOR is inserted unescaped wherever ##PRIMARY_COLOR## appears.
   		String primaryColor = ApplicationData.GetDefine(this, "BANNER_COLOR");


		origStrings.add("##ALERTS##");
		replStrings.add(alertsHTML);

		origStrings.add("##ALERT_BANNERS##");
		replStrings.add(alertBannersHTML);

        origStrings.add("##UPCOMING_SESSIONS##");
        replStrings.add(upcomingSessionsHtml);

        origStrings.add("##SCHEDULED_SESSIONS##");
        replStrings.add(myScheduledSessionsHtml);
        
        origStrings.add("##MESSAGES##");
        replStrings.add(msgsHtml);
        
    	origStrings.add("##TWITTER_FEED##");
    	replStrings.add(twitterFeedHtml);
    	
    	origStrings.add("##EMAIL_NOTES##");
    	replStrings.add(GetEmailNotesAsHtml());
    	
    	origStrings.add("##PRIMARY_COLOR##");
    	replStrings.add(primaryColor);

		// replaceEach applies all pairs in one pass and does not search inside inserted text, so a
		// token inside fetched content is left as it is. With bDo false, the pairs are only
		// recorded in the lists.
		if (bDo) {
			String[] origArr = origStrings.toArray(new String[0]);
			String[] replArr = replStrings.toArray(new String[0]);
			data = StringUtils.replaceEach(data, origArr, replArr);
		}
		return data;
	}

	void UpdateAlerts()
	{
		LogUtil.i(TAG, "UpdateAlerts");
		// Together with the page build, this is the only place the alert fragments change; every
		// section is then checked for changes.
		alertsHtml = GetAlertsAsHtml(this).replace("'", "&#39;").replace("\n", "");
		alertBannersHtml = GetAlertBannersAsHtml(this).replace("'", "&#39;").replace("\n", "");
		UpdateFeeds();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof AlertDbData) {
			LogUtil.i(TAG, "update: AlertDbData");
			// Alert store changes rebuild alerts; TwitterData notifications are only logged, since
			// new tweets arrive through TwitterDataUpdate.
			UpdateAlerts();
		}
		else if (o instanceof TwitterData) {
			LogUtil.i(TAG, "update: TwitterData");
		}
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String localPath) {
		LogUtil.i(TAG, "DownloadLibraryUpdate: " + localPath);
		// A refresh runs only when the reported path is in the waiting list. The entry is removed
		// first, so the same path triggers at most one refresh, and the rebuilt sessions can then
		// use the downloaded file.
		if (mImgDls.contains(localPath)) {
			mImgDls.remove(localPath);
			LogUtil.i(TAG, "DownloadLibraryUpdate: Update Alerts: " + localPath);
			UpdateAlerts();
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String localPath, int downloadPercent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String localPath, boolean bNoSpace)
	{
	}

	@Override
	public void DownloadLibraryAuthenticationError(String localPath)
	{
	}

	@Override
	public void DownloadLibraryPermissionError(String localPath)
	{
	}
}
