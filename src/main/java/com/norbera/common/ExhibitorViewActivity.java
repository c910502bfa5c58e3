/*
 * Shows one exhibitor's detail screen as a single list: a title row, a row of handout buttons, a
 * description row, then optional location, media and session sections that each start with a
 * header row. BeforeActivityCreated loads the exhibitor and the related data from the tables and
 * sets the section counts. The list callbacks then use those counts to turn a row position into a
 * section and an index. Handout buttons, long clicks and the static note and like helpers read and
 * write the user profile under the "exhibitors", "media" and session keys.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesAdView;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesHandoutViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

/**
 * The <code>ExhibitorViewActivity</code> class is the view activity for an exhibitor entry
 */
public class ExhibitorViewActivity extends BaseDetailActivity implements DefinesListViewHandler, ImageReceivedCallback, DefinesHandoutViewHandler {

	/**
	 * Caps on how many media and session entries are pre-allocated and queried for one exhibitor.
	 */
	static final int MAX_NUM_ORG_MEDIA = 30;
	static final int MAX_NUM_ORG_SESSIONS = 30;

	String mTid = "";
	String name = "";
	int exhibitorIndex = -1;
	/**
	 * Each of these counts includes its section's header row once data exists, and is 0 when the
	 * section is hidden, so the position ranges in the list callbacks can be built from them
	 * directly.
	 */
	int numMediaData = 0;
	int numLocations = 0;
	int numSessions = 0;

	ExhibitorData exhibitorData = null;

	/**
	 * Declared but shadowed by a local of the same name in BeforeActivityCreated.
	 */
	ArrayList<NorbeRaElement> mediaList = new ArrayList<NorbeRaElement>();
	ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	ArrayList<String> locationList = new ArrayList<String>();

	String activityTitle = "";

	String loc = "";
	String mapName = "";

	String url = "";
	String email = "";

	// pointers to common Defines views
	protected DefinesListView definesListView = null;
	/**
	 * Created lazily by GetListViewAdapter; the long-click handler calls notifyDataSetChanged on
	 * it.
	 */
	private BaseAdapter listViewAdapter = null;

	// defines views
	DefinesAdView adView = null;
	DefinesStandardMediaView titleView = null;
	DefinesTimeLocCellView locationView = null;
	/**
	 * Rebuilt each time list row 1 is drawn; onResume reads its notes button, so it stays null
	 * until that row has been shown.
	 */
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;

	// data arrays
	protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();

	/**
	 * Resolves the exhibitor from the intent extras, builds the title and description views, and
	 * fills the location, session and media counts that NumDefinesListViewItems and the position
	 * mapping depend on. Returns true in every path, including when reading the extras throws.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Context context = getBaseContext();
		// data tables
		ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");

		// allocate
		int idx;
		for (idx = 0; idx < MAX_NUM_ORG_MEDIA; idx++) {
			exhibitorDataList.add(new ExhibitorData());
		}
		for (idx = 0; idx < MAX_NUM_ORG_MEDIA; idx++) {
			mediaDataList.add(new MediaData());
		}
		try {
			// Any failure reading the extras, such as a missing bundle, is only logged, so mTid
			// and name can stay empty or become null and both lookup branches below are skipped.
			Bundle extras = getIntent().getExtras();
			mTid = extras.getString("exhibitorUID");
			name = extras.getString("exhibitorName");
			exhibitorIndex = extras.getInt("exhibitorIndex");
			if (extras.getString("title") != null) {
				activityTitle = extras.getString("title");
			}
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("ExhibitorViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
			}
		}
		exhibitorData = new ExhibitorData();
		// An exhibitor UID takes priority. Locations and media are loaded separately from the main
		// row and attached to exhibitorData.
		if ((mTid != null) && (!mTid.equals(""))) {
			// use TID if set
			exhibitorsTable.GetTableDataMainOnly(mTid, exhibitorData);
			ArrayList<String> locList = new ArrayList<String>();
			exhibitorsTable.GetLocationsFromId(mTid, locList);
			exhibitorData.SetLoc(locList);
			ArrayList<String> mediaList = new ArrayList<String>();
			exhibitorsTable.GetMediaFromId(mTid, mediaList);
			exhibitorData.SetMedia(mediaList);
		} else if ((name != null) && (!name.equals(""))) {
			// use name, find tid
			exhibitorsTable.GetTableData(mTid, exhibitorData);
			if (ApplicationData.EP_DEBUG) {
				Log.i("ExhibitorViewActivity", "Looking up exhibitor: " + name);
			}
			// find exhibitor name in table
			String[] searchField = {
				"title"
			};
			String[] searchVal = {
				name
			};
			// The search matches the "title" field against the name passed in; the first result
			// then replaces exhibitorData and supplies mTid for the session query and the profile
			// keys.
			exhibitorsTable.GetTableSearch(searchField, searchVal, "name", exhibitorDataList);
			// use first exhibitor
			if (exhibitorDataList.size() > 0) {
				exhibitorData = (ExhibitorData) exhibitorDataList.get(0);
				mTid = exhibitorData.GetId();
			}
		}
		url = exhibitorData.GetURL();
		email = exhibitorData.GetEmail();

		numLocations = exhibitorData.GetNumLoc();
		// A single location gets no section of its own. Two or more get one row each plus a
		// header, so 3 locations give 4 rows and 1 location gives 0.
		if (numLocations > 1) {
			numLocations = numLocations + 1;
		} else {
			numLocations = 0;
		}

		// generate all views

		// Title view
		titleView = new DefinesStandardMediaView(this);
		titleView.SetStoreImages(this, false);
		titleView.SetDefaultIconImage(context, "default_expo");

		titleView.SetIconImage(exhibitorData.GetImg());

		// The rounded background image is used only when the configured background colour is not
		// white.
		if (Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) != Color.WHITE) {
			titleView.SetBgImg("default_roundedcornerbg");
		}

		titleView.SetBackgroundBack();

		titleView.SetTitle(exhibitorData.GetTitle());
		titleView.SetSubTitle(exhibitorData.GetLoc());

		// info views

		// description view
		descriptionView = new DefinesDescriptionView(context);
		descriptionView.SetDescription(exhibitorData.GetDesc());

		// Sessions
		// events data tables
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		// allocate
		for (idx = 0; idx < MAX_NUM_ORG_SESSIONS; idx++) {
			sessionDataList.add(new AgendaData());
		}
		// EP_SESSION_ORDERING picks whether sessnum or title is the last ordering field passed
		// after date and start.
		if (ApplicationData.GetDefine(this, "EP_SESSION_ORDERING").equals("Session Number")) {
			// Returns how many AgendaData slots were filled, at most MAX_NUM_ORG_SESSIONS, with
			// orgid matched against mTid.
			numSessions = agendaTable.GetItemFromId(0, MAX_NUM_ORG_SESSIONS, "orgid", mTid, sessionDataList, "date", "start", "sessnum");
		} else {
			numSessions = agendaTable.GetItemFromId(0, MAX_NUM_ORG_SESSIONS, "orgid", mTid, sessionDataList, "date", "start", "title");
		}
		if (numSessions > 0) {
			// for header
			numSessions += 1;
		}

		// get related media

		// get string of media ids for this exhibitor
		String mediaIds = exhibitorData.GetMedia();

		// get a data table from manifest
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");

		// prune list of invalid tids, returns pruned contents and count
		numMediaData = mediaTable.GetListFromOrderedIds(mediaIds, mediaDataList, false);

		if (numMediaData > 0) {
			// for header
			numMediaData += 1;
		}

		return true;
	}

	/**
	 * Used by MarkViewed as the profile category for view counting.
	 */
	protected String GetTable() {
		return "exhibitors";
	}

	protected String GetUid() {
		return mTid;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int adRow) {
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	/**
	 * Refreshes the notes button after returning from other screens, such as the notes editor. It
	 * shows index 1 when a note is stored for this exhibitor and index 0 otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (handoutView != null) {
			DefinesHandoutButton button = handoutView.GetButton(this, "notes");
			if (button != null) {
				if (ExhibitorViewActivity.NoteGet(this, mTid).equals("")) {
					button.SetIndex(0);
				} else {
					button.SetIndex(1);
				}
			}
		}
	}

	/**
	 * Puts a title header above the list passed in, inside a vertical layout, and registers this
	 * activity as the list's row handler.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		// DefinesListView should be the view that was passed in, but cast it to be sure.
		definesListView = ((DefinesListView) definesView);
		definesListView.SetSeparator(false);

		((DefinesListView) definesView).SetHandler(this);
		//
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// Falls back to the configured "Expo" activity title when the intent gave no title.
		if (activityTitle.equals("")) {
			activityTitle = ApplicationData.GetActivityTitle(context, "Expo");
		}
		String title = activityTitle;
		//
		resultsHeaderView.SetTitle(title);

		//
		verLayout.AddDefinesView(resultsHeaderView, context);
		verLayout.AddDefinesView(definesListView, context);

		//
		return verLayout;
	}

	// rows: title, handouts, description, then locations, media and sessions, each with a header row
	public View DefinesListViewItemView(View convertView, int position) {
		Context context = getBaseContext();

		View defnConvView = null;

		if (position == 0) {
			// title
			titleView.SetSubTitleColor(ApplicationData.Get(context).BANNER_COLOR);
			defnConvView = titleView.BuildView(this);

		} else if (position == 1) {
			// handout view

			handoutView = new DefinesHandoutView(context, this);

			// The map button is enabled only when the first location resolves to a map name.
			// Otherwise it is shown disabled, or left out when
			// EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE is set.
			if (exhibitorData.GetNumLoc() > 0) {
				loc = exhibitorData.GetLoc(0);

				// map button
				MapsXml xml = ApplicationData.GetMapsXml(context);

				if (xml != null) {
					if (!xml.FindMapNameForLocation(exhibitorData.GetLoc(0)).equals("")) {
						handoutView.AddMap(context, true);
					} else {
						if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
							handoutView.AddMap(context, false);
						}
					}
				} else {
					// map button
					if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
						handoutView.AddMap(context, false);
					}
				}
			} else {
				// map button
				if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddMap(context, false);
				}
			}
			// like button
			if (!ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS) {
				// Like and notes buttons start at index 1 when the profile already holds a like or
				// a note for this exhibitor, and at index 0 otherwise.
				if (ExhibitorViewActivity.LikeExists(context, mTid)) {
					handoutView.AddLike(context, true, 1);
				} else {
					handoutView.AddLike(context, true, 0);
				}
			}

			if (!ApplicationData.Get(context).EP_HIDE_ALL_NOTE_HANDOUTS) {
				String val = ExhibitorViewActivity.NoteGet(context, mTid);
				if (val.equals("")) {
					handoutView.AddNotes(context, true, 0);
				} else {
					handoutView.AddNotes(context, true, 1);
				}
			}

			if (!email.equals("")) {
				handoutView.AddEmail(context, true);
			} else {
				if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddEmail(context, false);
				}
			}

			// Only a URL beginning with "http" enables the web button.
			if ((url != null) && (!url.equals("")) && (url.startsWith("http"))) {
				handoutView.AddUrl(context, true, 0);
			} else {
				if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddUrl(context, false, 0);
				}
			}

			defnConvView = handoutView.BuildView(this);

		} else if (position == 2) {
			defnConvView = descriptionView.BuildView(this);
		} else if ((position >= 3) && (position < (3 + numLocations))) {
			int locPosition = position - 3;
			// Offset 0 is the header. Offset n shows location n-1, because the header takes the
			// first slot.
			if (locPosition == 0) {
				defnConvView = NorbeRaViewFactory.CreateIconBannerCellView(context,
						"tab_maps_sta_w", "Locations");
			} else {
				defnConvView = NorbeRaViewFactory.CreateIconTitleCellView(context, "tab_maps_sta_w",
						exhibitorData.GetLoc(locPosition - 1), true);
			}
		} else if ((position >= (3 + numLocations)) && (position < (3 + numLocations + numMediaData))) {
			int mediaPosition = position - (3 + numLocations);
			if (mediaPosition == 0) {
				String mediaTitle = ApplicationData.GetActivityTitle(context, "Media");
				defnConvView = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media",
						mediaTitle);
			} else {
				String mediaid = mediaDataList.get(mediaPosition - 1).GetId();
				// The like and note flags are read from the profile on every draw, so a long-click
				// toggle shows after notifyDataSetChanged.
				boolean bNote = ApplicationData.GetUserProfile(this).ItemExists(this, "media", "note", mediaid);
				boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(this, "media", "like", mediaid);

				defnConvView = NorbeRaViewFactory.CreateMediaCell(this, (MediaData) mediaDataList.get(mediaPosition - 1), true, bLike, bNote, null);
			}
		} else if (position >= (3 + numLocations + numMediaData)) {
			int sessionPosition = position - (3 + numLocations + numMediaData);
			if (sessionPosition == 0) {
				String sessionTitle = EPUtility.CaptionOverride(context, "EP_CAPTION_SESSIONS", EPLocal.GetString(107));
				defnConvView = NorbeRaViewFactory.CreateIconBannerCellView(context,
						"nav_clock", sessionTitle);
			} else {
				AgendaData agendaData = (AgendaData) sessionDataList.get(sessionPosition - 1);
				// The last argument flips with each session row, giving alternate rows a different
				// flag.
				defnConvView = NorbeRaViewFactory.CreateSessionCellView(this, agendaData,
						(sessionPosition % 2) == 0);
			}
		}

		return defnConvView;
	};

	/**
	 * Uses the same section ranges as DefinesListViewItemView. Header rows and rows 1 and 2 do
	 * nothing.
	 */
	public void DefinesListViewOnItemClick(View view, int position) {
		if (position == 0) {
			// title pressed
			launchLocation(0);
		} else if ((position >= 3) && (position < (3 + numLocations))) {
			int locPosition = position - 3;
			if (locPosition == 0) {
				// do nothing for header
			} else {
				// data position is location position - 1 since header
				launchLocation(locPosition - 1);
			}
		} else if ((position >= (3 + numLocations)) && (position < (3 + numLocations + numMediaData))) {
			int mediaPosition = position - (3 + numLocations);

			if (mediaPosition == 0) {
				// do nothing for header
			} else {
				// data position is media position - 1 since header
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mTid);
				NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) mediaDataList.get(mediaPosition - 1));
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
		} else if (position >= (3 + numLocations + numMediaData)) {

			int sessionPosition = position - (3 + numLocations + numMediaData);

			if (sessionPosition == 0) {
				// do nothing for header
			} else {
				// data position is session position - 1 since header
				AgendaData agendaData = (AgendaData) sessionDataList.get(sessionPosition - 1);
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, agendaData.GetId(), null);
			}
		}
	}

	public BaseAdapter GetListViewAdapter() {
		// The adapter is created once and reused on later calls.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}

		return listViewAdapter;
	}

	/**
	 * Three fixed rows (title, handouts, description) plus each section's count, which already
	 * includes its header.
	 */
	public int NumDefinesListViewItems() {
		return 1 + 2 + numLocations + numMediaData + numSessions;
	}

	public void onImageReceived(Activity activity, ImageDisplayer imageDisplayer) {
		// The displayer is posted to the UI thread, because Android views may only be changed from
		// that thread.
		activity.runOnUiThread(imageDisplayer);
	}

	/**
	 * Notes and likes are stored in the user profile under category "exhibitors", keyed by the
	 * exhibitor UID, which is also passed as the stored value.
	 */
	public static boolean NoteAdd(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Add(context, "exhibitors", "note", uid, "0", "store", uid);
	}

	public static boolean NoteRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "note", uid);
	}

	/**
	 * Returns the empty string when no note item exists. onResume and the handout row treat that
	 * as "no note".
	 */
	public static String NoteGet(Context context, String uid) {
		UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("exhibitors", "note", uid);
		if (item != null) {
			return item.GetVal();
		}
		return "";
	}

	//
	public static boolean LikeAdd(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Add(context, "exhibitors", "like", uid, "0", "store", uid);
	}

	public static boolean LikeRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "like", uid);
	}

	public static boolean LikeExists(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "exhibitors", "like", uid);
	}

	//
	public int OnHandoutButtonClick(Context context, String string, int value, int index) {
		if (string.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, "exhibitors", "note", mTid);
		} else if (string.equals("url")) {
			NorbeRaLaunchFactory.LaunchExternalWebActivity(this, this, url);
		} else if (string.equals("email")) {
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, email, "", "");
		} else if (string.equals("like")) {
			// When user profiles are enabled, the login screen is launched first, and the like is
			// still changed locally right after.
			if (ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true")) {
				NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
			}

			if (value == 0) {
				if (ExhibitorViewActivity.LikeAdd(this, mTid)) {
					NorbeRaLaunchFactory.LaunchLikeOperation(this, context, mTid);
				}
				return 1;
			} else {
				if (ExhibitorViewActivity.LikeRemove(this, mTid)) {
					NorbeRaLaunchFactory.LaunchUnLikeOperation(this, context, mTid);
				}
			}

		} else if (string.equals("map")) {

			// GetLoc(-1) is split on commas as the full location list. If every location maps to
			// one map name, that map opens with the ids joined by "|". Otherwise the list scrolls
			// to row 3 plus the location count, capped at 5, so 8 locations scroll to position 8.
			if (exhibitorData.GetNumLoc() > 0) {

				MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(this, "maps");
				ArrayList<String> mapNames = new ArrayList<String>();

				String[] splitIdList = exhibitorData.GetLoc(-1).split(",");
				ArrayList<String> splitLocList = new ArrayList<String>();
				for (int idx = 0; idx < splitIdList.length; idx++) {
					splitLocList.add(splitIdList[idx]);
				}
				mapsTable.GetMapNamesForLocations(splitLocList, mapNames);
				// if all locations are on one map, then launch it
				if (mapNames.size() == 1) {
					//
					if (ApplicationData.EP_DEBUG) {
						Log.i("ExhibitorViewActivity", "LaunchMapActivity: " + loc);
					}
					String urn = "urn:norbera:all:mapview:exh_location:";
					String locStr = exhibitorData.GetLoc(-1);
					urn += locStr.replaceAll(",", "|");
					NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn);

				} else {
					// scroll to the location list, but not by too much
					int numLocs = splitIdList.length;
					if (numLocs > 5) {
						numLocs = 5;
					}
					definesListView.GetLv().smoothScrollToPosition(3 + numLocs);
				}

			}
		} else if (string.equals("message")) {
			return OnHandoutButtonClickMessage();
		}

		return 0;
	}

	//
	public void MarkViewed() {
		// get user profile
		UserProfile up = ApplicationData.GetUserProfile(this);
		// The view count is kept under "privt". It is skipped when the UID is empty, for example
		// when no exhibitor was resolved.
		if (!(GetTable().equals("")) && (!(GetUid().equals("")))) {
			UserProfileHelper.IncrementViewed(this, up, "privt", GetTable(), GetUid());
		}
	}

	/**
	 * Long press toggles a like on a media row, or adds or removes a session row from the
	 * schedule. Then the adapter redraws so the cells pick up the new state. Always reports the
	 * event as handled.
	 */
	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int position) {

		if ((position >= (3 + numLocations)) && (position < (3 + numLocations + numMediaData))) {
			int mediaPosition = position - (3 + numLocations);

			if (mediaPosition == 0) {
				// do nothing for header
			} else {
				String mediaid = mediaDataList.get(mediaPosition - 1).GetId();
				if (ApplicationData.GetUserProfile(this).ItemExists(this, "media", "like", mediaid)) {
					ApplicationData.GetUserProfile(this).Remove(this, "media", "like", mediaid);
				} else {
					ApplicationData.GetUserProfile(this).Add(this, "media", "like", mediaid,
							"0", "store", mediaid);
				}
			}
		} else if (position >= (3 + numLocations + numMediaData)) {
			int sessionPosition = position - (3 + numLocations + numMediaData);

			if (sessionPosition == 0) {
				// do nothing for header
			} else {
				AgendaData agendaData = (AgendaData) sessionDataList.get(sessionPosition - 1);
				if (SessionDetailActivity.ScheduleSessionExists(this, agendaData.GetId())) {
					SessionDetailActivity.ScheduleSessionRemove(this, agendaData.GetId());
				} else {
					SessionDetailActivity.ScheduleSessionAdd(this, agendaData.GetId());
				}
			}
		}

		listViewAdapter.notifyDataSetChanged();

		return true;
	}

	//
	private int OnHandoutButtonClickMessage() {

		UserProfile up = ApplicationData.GetUserProfile(this);

		UserData userData = new UserData();

		// messaging needs a user name
		if (up.GetUserDataFromId(up.GetMyId(), userData)) {
			String myName = userData.GetName();
			if (myName == null || myName.equals("")) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(EPLocal.GetString(41));
				alertDialog.setMessage(EPLocal.GetString(283));
				alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				return 0;
			}
		}

		// ask for login first
		if (!ApplicationData.GetUserProfile(this).IsLoggedIn(this)) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}

		if (ApplicationData.GetUserProfile(this).IsLoggedIn(this)) {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, exhibitorData.GetUpId(), "exhibitors", mTid);
		}

		return 0;
	}
	
	/**
	 * Opens the map for one location only when its id is non-empty and has an entry in the maps
	 * table. Otherwise a short toast is shown.
	 */
	private void launchLocation(int index) {
		String locId;
		if (exhibitorData != null) {
			locId = exhibitorData.GetLoc(index);
			if (locId != null && locId.length() != 0 && locationExists(locId)) {
				String urn = "urn:norbera:all:mapview:exh_location:" + locId;

				NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn);
			}
			else Toast.makeText(this, EPLocal.GetString(246), Toast.LENGTH_SHORT).show();
		}
	}

	private boolean locationExists(String locId) {
		MapsData mapsData = new MapsData();
		MapsTable mapsTable = (MapsTable) ApplicationData.GetTable(this, "maps");
		// The MapsData object is used only to receive the row; the boolean result is all the
		// caller uses.
		return mapsTable.GetTableData(locId, mapsData);
	}

}
