/*
 * Shows one speaker or member record as a list: row 0 is a summary cell, row 1 a bar of handout
 * buttons, row 2 the description, then a sessions block and a media block, each led by a banner
 * row. BeforeActivityCreated reads the record and fills sessionDataList and mediaDataList.
 * numSessions and numMedia count each block including its banner, so item building, clicks, long
 * clicks and the row count all share the same index arithmetic. Likes and notes live in the user
 * profile under the current table name, and onResume and image loads redraw the list through one
 * shared adapter.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesAdView;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesHandoutViewHandler;
import com.norbera.common.Defines.DefinesImageViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;

import java.util.ArrayList;

public class SpeakerViewActivity extends BaseDetailActivity implements
	DefinesListViewHandler, 
	DefinesHandoutViewHandler, 
	DefinesImageViewHandler {

	private static final String TAG = "SpeakerViewActivity";

	/**
	 * Caps how many sessions are listed; sessionDataList gets this many empty AgendaData entries
	 * before the agenda lookup runs.
	 */
	static final int MAX_NUM_SPEAKER_SESSIONS = 30;
	/**
	 * Caps how many media items are listed; mediaDataList is pre-filled with this many empty
	 * MediaData entries.
	 */
	static final int MAX_NUM_SPEAKER_MEDIA = 30;

	View mCellView;
	int requestCode;
	AgendaTable agendaTable = null;
	SpeakerTable speakerTable = null;
	MediaTable mediaTable = null;

	SpeakerData speakerData = new SpeakerData();
	/**
	 * Rows in the sessions block, banner included: 0 when nothing matched or the table is not
	 * "speakers", otherwise matches plus one.
	 */
	int numSessions = 0;
	
	boolean foundXpub = false;
	boolean foundBuyMedia = false;

	ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	/**
	 * Rows in the media block, banner included, counted the same way as numSessions.
	 */
	int numMedia = 0;

	String mSpeakerId = "";
	int speakerIndex = 0;
	String url = "";
	String email = "";
	/**
	 * Defaults to "speakers" and can be replaced by the "table" extra, for example "members". It
	 * picks the table the record is read from and the category that likes and notes are stored
	 * under.
	 */
	String mTableName = "speakers";
	String activityTitle = "";

	
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	
	DefinesAdView adView = null;
	DefinesTitleView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Context context = this.getBaseContext();
		
		sessionDataList = new ArrayList<TableData>();
		
		// If the intent carries no extras, the resulting exception is only logged and the field
		// defaults stay in place.
		try {
			Bundle extras = getIntent().getExtras();
			mSpeakerId = extras.getString("speakerId");
			requestCode = extras.getInt("requestCode");

			if (extras.getString("title") != null) {
				activityTitle = extras.getString("title");
			}
			if (extras.getString("table") != null) {
				mTableName = extras.getString("table");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		// Create media data list
		for (int idx = 0; idx < SpeakerViewActivity.MAX_NUM_SPEAKER_MEDIA; idx++) {
			mediaDataList.add(new MediaData());
		}

		mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		speakerTable = (SpeakerTable) ApplicationData.GetTable(this, mTableName);

		// finish() does not end this method: the remaining steps still run on the unfilled
		// speakerData, and the method still returns true.
		if (speakerTable.GetTableData(mSpeakerId,
				speakerData, true) == false) {

			// there is a chance it came back empty because the speaker id is
			// bogus
			Toast.makeText(this, "Invalid Speaker", Toast.LENGTH_SHORT).show();
			finish();
		}

		url = speakerData.GetURL();
		email = speakerData.GetEmail();

		
		// Built once here and reused as row 0 every time the list asks for it.
		mCellView = getCellView(this, mTableName, mSpeakerId);
		
		descriptionView = new DefinesDescriptionView(context);
		descriptionView.SetDescription(speakerData.GetDescription());
		
		// Only speakers get a sessions block; for any other table numSessions stays 0, so no
		// session rows are shown.
		if (mTableName.equals("speakers")) {
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
			for (int idx = 0; idx< MAX_NUM_SPEAKER_SESSIONS; idx++) {
				sessionDataList.add(new AgendaData());
			}
			numSessions = agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList);
			// Adds the banner row. Example: 4 matching sessions give numSessions 5, so rows 3 to 7
			// form the block, with row 3 the banner and rows 4 to 7 mapped to sessionDataList
			// entries 0 to 3.
			if (numSessions > 0) {
				numSessions++;
			}
		}

		
		String mediaIds = speakerData.GetMedia();
		
		MediaTable mediaTable = (MediaTable) ApplicationData
				.GetTable(SpeakerViewActivity.this, "media");
		// Media ids come from the speaker record as one string; the returned count becomes
		// numMedia, plus one for the banner when non-zero.
		numMedia = mediaTable.GetListFromOrderedIds(mediaIds, mediaDataList, false);
		if (numMedia > 0) {
			numMedia++;
		}
		
		
		// Queries sessionDataList again, ordered by date and start, then by session number or
		// title depending on EP_SESSION_ORDERING. The count it returns is ignored, so numSessions
		// still comes from the first lookup.
		if (ApplicationData.GetDefine(this, "EP_SESSION_ORDERING").equals("Session Number")) {
			agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS,
					"personid",
					speakerData.GetId(),
					sessionDataList,
					"date", "start", "sessnum"); 
		} else {
			agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS,
					"personid",
					speakerData.GetId(),
					sessionDataList,
					"date", "start", "title"); 
		}

		
		return true;
	}
	
	
	/**
	 * Looks the record up again in tableName, fills a SpeakerItemView holder from it and calls
	 * hideCarrot; clicks on row 0 do nothing.
	 */
	protected View getCellView(Context context, String tableName, String tid) {
		SpeakerData tableData = new SpeakerData();
		SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(context, tableName);
		speakerTable.GetTableData(tid, tableData);
		View view = SpeakerItemView.ViewHolder.CreateView(context, null);
		SpeakerItemView.ViewHolder speakerVh = (SpeakerItemView.ViewHolder) view.getTag();
		speakerVh.fill(context, tableName, tableData);
		speakerVh.hideCarrot();
		return view;		
	}
	

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int Activity) {
	}

	
	@Override
	protected boolean HasHandler() {
		return true;
	}
	
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {

		Context context = getBaseContext();
		definesListView = (DefinesListView) definesView;
		definesListView.SetSeparator(false);
		((DefinesListView) definesView).SetHandler(this);
		
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this,
				IsRoot());
		// An empty title is replaced by the configured Speakers or Members title. In every case
		// the SetTitle call after this block decides the shown title from activityTitle.
		if (activityTitle != null && activityTitle.equals("") && mTableName.equals("speakers")) {
			activityTitle = ApplicationData.GetActivityTitle(context,
					"Speakers");
		} else if ((activityTitle).equals("") && mTableName.equals("members")) {
			activityTitle = ApplicationData.GetActivityTitle(context,
					"Members");
		} else {
			resultsHeaderView.SetTitle("");	
		}
		resultsHeaderView.SetTitle(activityTitle);
		
		verLayout.AddDefinesView(resultsHeaderView, context);
		verLayout.AddDefinesView(definesListView, context);
		
		return verLayout;
	}

	
	@Override
	public View DefinesListViewItemView(View v, int index) {
		Context context = this.getBaseContext(); 
		View mCellView = null;
		
		// Rows 0 to 2 are fixed: summary, handout bar, description. Any index past the media block
		// leaves mCellView null, and null is returned.
		if (index == 0) {
			mCellView = this.mCellView;  
		} else if (index == 1) {
			// A new handout bar is built each time this row is requested, so like and note state
			// is read again after every redraw.
			handoutView = new DefinesHandoutView(context, this);

			String val = NoteGet(this.mSpeakerId);
			
			if (!ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS) {
				if (LikeExists(this.mSpeakerId)) {
					handoutView.AddLike(context, true, 1);
				} else {
					handoutView.AddLike(context, true, 0);
				}
			}
			
			if (!ApplicationData.Get(context).EP_HIDE_ALL_NOTE_HANDOUTS) {
				// NoteGet returns "" when no note item exists, so the notes button shows state 0
				// only in that case and 1 when a note value is stored.
				if (val != null && val.equals("")) {
					handoutView.AddNotes(context, true, 0);
				} else {
					handoutView.AddNotes(context, true, 1);
				}
			}
			
			// With no URL, a disabled button is still added unless
			// EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE is set; email below follows the same rule.
			if (url != null && !url.equals("")) {
				handoutView.AddUrl(context, true, 0);
			} else if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				handoutView.AddUrl(context, false, 0);
			}
			
			if (email != null && !email.equals("")) {
				handoutView.AddEmail(context, true);
			} else if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				handoutView.AddEmail(context, false);
			}

			if (showMessageHandout()) {	
				UserProfile up = ApplicationData.GetUserProfile(this);
	    		// Marks the message button when the profile reports new messages from this
	    		// speaker's profile id.
	    		boolean bNewMessages = UserProfileHelper.newMessagesFromUser(up, this, speakerData.GetUpId());
				handoutView.AddMessage(this, true, bNewMessages);
			}
			
			mCellView = handoutView.BuildView(context);
		} else if (index == 2) {
			mCellView = descriptionView.BuildView(context);
		} else if (index >= 3 && index < numSessions +3){
			
			// Position 0 of the block is the banner, so data rows read entry sessionPos - 1.
			int sessionPos = index - 3;
			if (sessionPos == 0) {
				String sessionsTitle = EPUtility.CaptionOverride(context, "EP_CAPTION_SESSIONS", EPLocal.GetString(107));
				mCellView = NorbeRaViewFactory.CreateIconBannerCellView(
						context, "nav_clock", sessionsTitle);
			} else {
				AgendaData agendaData = (AgendaData)sessionDataList.get(sessionPos - 1);
				mCellView = SessionItemView.ViewHolder.CreateView(this,v);
				SessionItemView.ViewHolder sessionVh = (SessionItemView.ViewHolder) mCellView.getTag();
				sessionVh.fill(this, agendaData);
			}
			
		} else if (index >= (numSessions+3) && index < (numSessions+3) + numMedia){

			// Example: numSessions 5 and numMedia 3 put the media banner at row 8, and rows 9 and
			// 10 show mediaDataList entries 0 and 1. With no sessions the banner sits at row 3.
			int mediaPos = index - (numSessions+3);
			if (mediaPos == 0) {
				String mediaTitle = ApplicationData.GetActivityTitle(this, "Media");
				mCellView = NorbeRaViewFactory.CreateIconBannerCellView(
						context, "nav_media", mediaTitle);
			} else {
				String uid = mediaDataList.get(mediaPos - 1).GetId();
				// Media like and note flags are checked under the "media" category, not under
				// mTableName.
				boolean bNote = ApplicationData.GetUserProfile(this).ItemExists(this, "media", "note", uid);
				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(this, "media", "like", uid);
				mCellView = NorbeRaViewFactory.CreateMediaCell(
						this,
						(MediaData)mediaDataList.get(mediaPos - 1),
						true, bLike, bNote, this); 
			}
			
		}
		
		return mCellView;
		
	}

	
	@Override
	public void DefinesListViewOnItemClick(View v, int index) {
		// Fixed rows and banner rows do nothing on click; the ranges here match those in
		// DefinesListViewItemView.
		if (index >= 3 && index < numSessions +3){
			int sessionPos = index - 3;
			if (sessionPos != 0) {
				AgendaData agendaData = (AgendaData)sessionDataList.get(sessionPos - 1);
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, agendaData.GetId(), null);
			}
			
		} else if (index >= (numSessions+3) && index < (numSessions+3) + numMedia){

			int mediaPos = index - (numSessions+3);
			if (mediaPos != 0) {
				// CURRENTID is set just before the media launch and cleared right after it.
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mSpeakerId);
				NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData)mediaDataList.get(mediaPos - 1)); 
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
			
		}		
	}

	
	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created lazily and kept, so onResume, image updates and long clicks all notify the same
		// adapter instance.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	
	@Override
	public int NumDefinesListViewItems() {
		// Three fixed rows plus both blocks; with no sessions and no media the list has exactly 3
		// rows.
		return numSessions + 3 + numMedia;
	}
	
	
	@Override
	public int OnHandoutButtonClick(Context context, String key, int OnOff, int index) {

		if (key.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, this.mTableName, "note",
					this.mSpeakerId);
		} else if (key.equals("url")) {
			NorbeRaLaunchFactory.LaunchExternalWebActivity(this, this, this.url);
		} else if (key.equals("email")) {
			
			// With rerouting on, mail goes to the configured global address and the speaker's full
			// name is passed as the next argument. If either name part is empty, an empty string
			// is passed instead.
			if (ApplicationData.GetDefine(context, "REROUTE_GLOBAL_EMAILS_ENABLED").equals("true")) {
				String first = speakerData.GetFirstName();
				String last = speakerData.GetLastName();
				if (first.equals("") || last.equals("")) {
					LogUtil.i("SpeakerViewActivity", "Either the speaker first or the last name is not defined");
					NorbeRaLaunchFactory.LaunchEmailActivity(this, context, ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"), "", "");
				} else {
					NorbeRaLaunchFactory.LaunchEmailActivity(this, this, ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"), first + " " + last, "");
				}
			} else {
				NorbeRaLaunchFactory.LaunchEmailActivity(this, context, this.email, "", "");
			}
			
		} else if (key.equals("like")) {
			return OnHandoutButtonClickLike(OnOff, index);
		} else if (key.equals("message")) {
			return OnHandoutButtonClickMessage();
		}
		
		return 0;
	}
	
	
	/**
	 * OnOff 0 means not yet liked: the like is added and 1 is returned as the new state. Otherwise
	 * the like is removed and 0 is returned. The like or unlike operation is launched only when
	 * the profile change reports success.
	 */
	public int OnHandoutButtonClickLike(int OnOff, int index) {

		// The login launch does not stop this method; the like is toggled whether or not the user
		// logs in.
		if (ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true")) {
			NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
		}

		int results = 0;
			
		if (OnOff == 0) {
			if (LikeAdd(this.mSpeakerId)) {
				NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), mSpeakerId);
			}
			results = 1;
		} else {
			if (LikeRemove(this.mSpeakerId)) {
				NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), mSpeakerId);
			}
		}
		
		return results;
	}
	
	
	/**
	 * Always returns 0. Messaging is refused while the current user's own state is "hide".
	 */
	private int OnHandoutButtonClickMessage() {
		UserProfile up = ApplicationData.GetUserProfile(this);
		UserData userData = new UserData();
		if (up.GetUserDataFromId(up.GetMyId(), userData) && userData.GetState().equals("hide")) {
			// User state is currently "hide".  No communications messaging is allowed.  Toast error instead!
			//
			Toast.makeText(this, "You are currently invisible. In order to message other users, toggle visible to ON in your profile settings.", 
					Toast.LENGTH_LONG).show();
			return 0;
		}
		
		// Opens the login page when logged out. Messaging then starts only if IsLoggedIn is true
		// when checked again.
		if (!up.IsLoggedIn(this)) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}
		
		if (up.IsLoggedIn(this)) {
			String uid = speakerData.GetUpId();
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, uid, this.mTableName, this.mSpeakerId);
		}

		return 0;
	}
	
	 
	@Override 
	public void onResume() {
		super.onResume();
		
		Context context = this.getBaseContext();
		
		// Rebuilds the rows so the handout bar shows like and note changes made on other screens.
		GetListViewAdapter().notifyDataSetChanged();
		
		// Update Filtering indicator if needed
		// 
		if ((mTableName.equals("speakers") && ApplicationData.Get(context).EP_ENABLE_SPEAKERS_FILTERING)
		||	(mTableName.equals("members") && ApplicationData.Get(context).EP_ENABLE_MEMBERS_FILTERING)) {
			
			// Shows the plain filter icon when both the speaker selector metaid1 and the agenda
			// selector metaid2 are empty, and the filter-on icon when either has a value.
			if (speakerTable.GetSelectorValue("metaid1").equals("") &&
				agendaTable.GetSelectorValue("metaid2").equals("")) {
				
				if (resultsHeaderView != null) {
					resultsHeaderView.SetImg(context, "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
				
			} else {
				
				if (resultsHeaderView != null) {
					resultsHeaderView.SetImg(context, "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
				
			}
		}
	}
	
	
	/**
	 * Notes are keyed by mTableName, "note" and uid in the user profile; NoteRemove and NoteGet
	 * use the same key.
	 */
	public boolean NoteAdd(String uid) {
		return ApplicationData.GetUserProfile(this).Add(this,
				this.mTableName,
				"note",
				uid,
				"0",
				"store",
				uid);
	}

	
	public boolean NoteRemove(String uid) {
		return ApplicationData.GetUserProfile(this).Remove(this, this.mTableName, "note", uid);
	}

	
	/**
	 * Returns "" when the profile has no note item for uid, otherwise the item's stored value.
	 */
	public String NoteGet(String uid) {
		String results = "";
		UserProfileItem upi =
			ApplicationData.GetUserProfile(this).GetItem(this.mTableName, "note", uid);
		if (upi != null) {
			results = upi.GetVal();
		}
		return results;
	}
	

	/**
	 * Likes use the same key scheme as notes with type "like". LikeExists sets the like button's
	 * state on row 1.
	 */
	public boolean LikeAdd(String uid) {
		return ApplicationData.GetUserProfile(this).Add(this, this.mTableName, "like", uid, "0", "store", uid);
	}

	
	public boolean LikeRemove(String uid) {
		return ApplicationData.GetUserProfile(this).Remove(this, this.mTableName, "like", uid);
	}

	
	public boolean LikeExists(String uid) {
		return ApplicationData.GetUserProfile(this).ItemExists(this, this.mTableName, "like", uid);
	}	

	
	@Override
	public void OnDefinesImageViewUpdate(String src) {
	  	GetListViewAdapter().notifyDataSetChanged();		
	}
	
	
	@Override
	public void OnDefinesImageViewUpdateFailed(String src) {
	}  
	
	
	@Override
	protected String GetTable() {
		return mTableName;
	}
	
	@Override
	protected String GetUid() {
		return mSpeakerId;
	}
	
	 
	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int index) {
		if (index >= 3 && index < numSessions +3){
			int sessionPos = index - 3;
			if (sessionPos != 0) {
				AgendaData agendaData = (AgendaData)sessionDataList.get(sessionPos - 1);
				
				if (SessionDetailActivity.ScheduleSessionExists(this, agendaData.GetId())) {
			    	SessionDetailActivity.ScheduleSessionRemove(this, agendaData.GetId());
				} else {
					SessionDetailActivity.ScheduleSessionAdd(this, agendaData.GetId());
			    }			
			}
			
		} else if (index >= (numSessions+3) && index < (numSessions+3) + numMedia){

			int mediaPos = index - (numSessions+3);
			if (mediaPos != 0) {
				
				String uid = mediaDataList.get(mediaPos - 1).GetId();
				
				if (ApplicationData.GetUserProfile(this).ItemExists(this, "media", "like", uid)) {
					ApplicationData.GetUserProfile(this).Remove(this, "media", "like", uid);
				} else {
					ApplicationData.GetUserProfile(this).Add(this, "media", "like", uid, "0", "store", uid);
				}
			}
			
		}	
		
		
		listViewAdapter.notifyDataSetChanged();		
		return true;
	}
	
	
	/**
	 * True only when the record is linked to a profile id that is non-empty and not the current
	 * user's, and that user is either not found or not in the "hide" state.
	 */
	protected boolean showMessageHandout() {
		UserProfile up = ApplicationData.GetUserProfile(this);
		String upid = speakerData.GetUpId();
		if (upid != null 
		&& !upid.equals("")
		&& !upid.equals(up.GetMyId())) {
			
			UserData userData2 = new UserData();
			if (!up.GetUserDataFromId(upid, userData2) || !userData2.GetState().equals("hide")) {
				return true;
			}
		}
		
		return false;
	}

}
