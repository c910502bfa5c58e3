/*
 * Shows the detail screen for one row of the "agenda" table. It also offers static helpers that
 * record the user's schedule, notes, likes and credit flags as user-profile items under "agenda".
 * The adapter and data source are built lazily and cached in base-class fields, and the adapter
 * wraps that same data source. The static handler shows toasts for the added and removed messages.
 * Adding one session also sets an alarm for it, and removing one drops the alarm; the list
 * variants only change the profile.
 */
package com.norbera.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Manager.EPConnectDataMgr;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class SessionDetailActivity extends EPBaseDetailActivity implements IcsManager.IcsManagerHandler
{
	private static final String TAG = "SessionDetailActivity";
	
	public static final int MSG_SCHEDULE_ADDED		= 0;
	public static final int MSG_SCHEDULE_REMOVED	= 1;
		
	static Context mContext;
	
	static ArrayList<String> uidList = null;
	
	/**
	 * Uses the static mContext, so a valid context must be stored there before either message is
	 * posted.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	        switch(msg.what) {
	        case MSG_SCHEDULE_ADDED:
	        	Toast.makeText(mContext, EPLocal.GetString(272), Toast.LENGTH_LONG).show(); // Session added
	        	break;
	        case MSG_SCHEDULE_REMOVED:
				Toast.makeText(mContext, EPLocal.GetString(499), Toast.LENGTH_LONG).show();// Session removed
				break;
	        }
	    }
	};
	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		super.BeforeActivityCreated(savedInstanceState);
		
		return true;
	}
	
	@Override
	protected String getActivityTitle()
	{	
		// The title is resolved once and kept. A caption override for EP_CAPTION_SESSION wins over
		// the localized default.
		if (mTitle.equals(""))
		{
			mTitle = EPUtility.CaptionOverride(this, "EP_CAPTION_SESSION", EPLocal.GetString(105));
		}
		return mTitle;
	}
	
	@Override
	protected EPTable getTable()
	{	
		return ApplicationData.GetTable(this,"agenda");
	}
	
	@Override
	protected String getTableName()
	{	
		return "agenda";
	}
	
	@Override
	protected SessionDetailAdapter getExpListAdapter(){
		// Created on first use with the shared data source; later calls return the same adapter.
		if(mExpListAdapter == null){
			mExpListAdapter = new SessionDetailAdapter(this,(SessionDetailDataSource)getDataSource());
		}
		return (SessionDetailAdapter)mExpListAdapter;
	}
	@Override
	protected boolean storePopoverSetting()
	{
		return false;
	}
	/**
	 * Builds three parallel arrays so a whole list goes through one MergeItems call, with every
	 * entry stamped with the same UTC time. For example, ["a","b"] with "store" gives ids {a,b},
	 * tss {ts,ts} and opers {store,store}. A null list shows an error toast and returns false; an
	 * empty list merges nothing and returns true.
	 */
	private static boolean ScheduleSessionSync(Context context, ArrayList<String> uidList, String oper) {
		// This static function will share functionality useful for schedule list functionality while
		// still providing single-item-at-a-time support.
		boolean success = false;
		
		if (uidList != null) {
			// Store/remove the given sessions in the user profile schedule
			String ids[] = new String[uidList.size()];
			String tss[] = new String[uidList.size()];
			String opers[] = new String[uidList.size()];

			String ts = String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));
			for (int i = 0; i < uidList.size(); i++) {
				ids[i] = uidList.get(i);
				tss[i] = ts;
				opers[i] = oper;
			}
			UserProfile up = ApplicationData.GetUserProfile(context);
			up.MergeItems("user", "privt", "agenda", "schedule", ids, "0", tss, opers); 
			success = true;
	    } else {
	    	Toast.makeText(context, "Error: Invalid itinerary list.", Toast.LENGTH_SHORT).show();
	    }
		
		return(success);
	}
	
	public static boolean ScheduleSessionAdd(Context context, ArrayList<String> uidList) {
	    Toast.makeText(context, EPLocal.GetString(273), 2).show();// Adding to schedule
		return( ScheduleSessionSync(context, uidList, "store") );
	}
	
	public static boolean ScheduleSessionRemove(Context context, ArrayList<String> uidList) {
		Toast.makeText(context, EPLocal.GetString(274), 2).show();// Removing from schedule
		return( ScheduleSessionSync(context, uidList, "remove") );
	}
	
	/**
	 * Loads the agenda row first so the alarm can use its date, start, title and description. The
	 * profile item stores the uid as its value.
	 */
	public static boolean ScheduleSessionAdd(Context context, String uid) {
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context,"agenda");
		AgendaData agendaData = new AgendaData();
		agendaTable.GetTableData(uid,  agendaData);
		EPConnectDataMgr epConnectDataMgr = ApplicationData.GetEPConnectDataManager(context);
		epConnectDataMgr.AgendaAlarm(context, agendaData.GetId(), agendaData.GetDate(), agendaData.GetStart(), agendaData.GetTitle(), agendaData.GetDesc());
		return ApplicationData.GetUserProfile(context).Add(context, "agenda", "schedule", uid, "0", "store", uid); 
	}
	
	/**
	 * The alarm is removed before the profile item, so removal leaves no reminder behind even if
	 * the profile call returns false.
	 */
	public static boolean ScheduleSessionRemove(Context context, String uid) {
		EPConnectDataMgr epConnectDataMgr = ApplicationData.GetEPConnectDataManager(context);
		epConnectDataMgr.RemoveAlarm(context, uid);
		return ApplicationData.GetUserProfile(context).Remove(context, "agenda", "schedule", uid);
	}
	
	public static boolean ScheduleSessionExists(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "schedule", uid);
	}
	
	public static boolean NoteAdd(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Add(context, "agenda", "note", uid,"0", "store", uid); 
	}

	public static boolean NoteRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "agenda", "note",uid);
	}
	
	public static String NoteGet(Context context, String uid) {
		UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("agenda", "note", uid);
		// Returns an empty string when no note exists, so callers need not check for null.
		return item!=null?item.GetVal():"";
	}
	
	public static boolean LikeAdd(Context context, String uid) {
		// Only the item's existence matters for likes; "true" is stored as its value.
		return ApplicationData.GetUserProfile(context).Add(context, "agenda", "like", uid,"0", "store", "true"); 
	}

	public static boolean LikeRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "agenda", "like", uid);
	}
	
	public static boolean LikeExists(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "like",uid);
	}
	
	public static boolean NewComment(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExistsWithPerm("nfrom", "comment",uid);
	}
	
	public static boolean CreditSessionAdd(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Add(context, "agenda", "credit", uid,"0", "store", uid);// Existence of an item indicates that it is flagged as a "for credit" agenda item.
	}

	public static boolean CreditSessionRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "agenda", "credit",uid);
	}

	public static boolean CreditSessionExists(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "credit",uid);
	}

		
	@Override
	public void IcsManagerUpdated(boolean val) {
		// Refreshes the list only when the update reports true.
		if(val)getExpListAdapter().notifyDataSetChanged();
	}
	@Override
	protected SessionDetailDataSource getDataSource() {
		// Built once with this activity as both context and listener, and kept for later calls.
		if(mDataSource == null)
			mDataSource = new SessionDetailDataSource(this,mTid,this,"");
		return (SessionDetailDataSource)mDataSource;
	}
}
