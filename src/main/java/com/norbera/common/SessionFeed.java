/*
 * Base for Now-screen feeds that list agenda sessions. Row 0 is a banner, or an empty-schedule
 * alert, and each row n after it shows agendaIdList[n-1]. Subclasses fill agendaIdList in
 * GetMatchingSessions, which the timer reruns. The constructor starts the first timer when
 * GetFirstTimerInterval is positive. TimerUpdate reschedules only while GetTimerInterval stays
 * positive, so returning 0 stops the cycle.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Defines.DefinesAlertCellView;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

public abstract class SessionFeed extends NowFeedClass implements NowFeedInterface, ImageReceivedCallback {
	
	protected ArrayList<String> sessionIdList = new ArrayList<String>();
	protected ArrayList<String> agendaIdList = new ArrayList<String>();
	boolean bEmptySchedule = false;
	protected AgendaTable agendaTable;
	
	SessionFeed(Activity pactivity, NowFeedHandler pnowFeedHandler) {
		super(pactivity, pnowFeedHandler);
		// Called from the base constructor before the subclass body runs, so this interval must
		// not depend on subclass fields.
		if (GetFirstTimerInterval() > 0)
			TimerStart(GetFirstTimerInterval());
		agendaTable = (AgendaTable)ApplicationData.GetTable(pactivity,"agenda");
	}
	
	@Override
	public void Pause() {
		super.Pause();
		// Cleared so the next GetNumItems reloads the schedule from the profile.
		sessionIdList.clear();
	}
	
	@Override
	protected void TimerUpdate(Context context) {
		if (GetTimerInterval() > 0) {
			GetMatchingSessions(context);
			TimerStart(GetTimerInterval());
		}
	}
	
	public abstract int GetFirstTimerInterval();
	public abstract int GetTimerInterval();
	
	protected abstract int GetMatchingSessions(Context context);
		
	public void setHandler(NowFeedHandler newHandler) {
		nowFeedHandler = newHandler;
	}

	/**
	 * The schedule ids are read from the profile only when the cached list is empty. With 3
	 * matches the count is 4, counting the banner. With no matches and an empty schedule, the
	 * define can give 1 row in the empty state; otherwise the count is 0.
	 */
	public int GetNumItems(Context context) {
		int items = 1;
		bEmptySchedule = false;
		UserProfile up = ApplicationData.GetUserProfile(context);
		if (sessionIdList.size() == 0)
			up.GetFieldArrayFromType("agenda", "schedule", sessionIdList);
		if (agendaIdList.size() > 0)
			items += agendaIdList.size();
		else if (sessionIdList.size() == 0 && ApplicationData.GetDefine(context, "EP_SHOW_SCHEDULE_EMPTY_ON_NOW").equals("true"))
			bEmptySchedule = true;
		else
			items = 0;
		return items;
	}
	
	public void Selected(Activity activity, Context context, int pos, String menuString) {
		if (pos == 0) {
			if (bEmptySchedule)
				NorbeRaLaunchFactory.LaunchScheduleActivity(activity, context, new Bundle());
		}
		else
			NorbeRaLaunchFactory.LaunchSessionViewActivity(activity, agendaIdList.get(pos - 1), null);
	}
	
	public View GetView(NowActivity nowActivity, Context context, int pos, String menuString) {
		View v = null;
		// The empty state takes precedence over the row position.
		if (bEmptySchedule) {
			DefinesAlertCellView alertView = new DefinesAlertCellView(nowActivity);
			alertView.SetTitle(EPLocal.GetString(99)); // Empty Schedule
			alertView.SetMessage(EPLocal.GetString(10));
			v = alertView.BuildView(nowActivity);			

		} else if (pos == 0) {
			v = GetBannerView(context);
		} else {
			AgendaData adata = new AgendaData();
			agendaTable.GetTableData(agendaIdList.get(pos-1), adata);
			v = NorbeRaViewFactory.CreateSessionCellView(nowActivity, adata, false);
		}
		return v;
	}
	
	public abstract View GetBannerView(Context context);
	
	@Override
	public abstract boolean RespondsToQueryType(NowFeedQueryType type);
	
	@Override
	public void onImageReceived(Activity activity, ImageDisplayer displayer) {
		// Runs the displayer on the UI thread, where view changes must be made.
		activity.runOnUiThread(displayer);
	}

}
