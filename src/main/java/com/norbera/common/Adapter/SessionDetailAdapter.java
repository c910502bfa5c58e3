/*
 * Backs the expandable session detail screen: it loads the session's agenda record and two media
 * items at construction, then builds group header views and routes child taps and long-presses by
 * region to launchers or to toggles in the user profile. Handout buttons are dispatched by name in
 * OnHandoutButtonClick, which hands the schedule, credit, like and comment cases to helpers whose
 * int result is returned to the caller. The ad region shares adIndex and adUpdated across calls:
 * createAdView picks one ad at random and keeps it, onChildClick opens that same ad, and
 * AdDataUpdate queues each ad image for download at most once per adapter.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norbera.common.AdData;
import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.MapsTable;
import com.norbera.common.MediaTable;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.View.EPImageView;
import com.norbera.common.View.EPItemViews;

import java.util.ArrayList;
import java.util.Random;

public class SessionDetailAdapter extends EPBaseDetailAdapter implements EPImageView.Interface {
	private static final String TAG = "SessionDetailAdapter";
	/**
	 * Set by OnLocationButtonPress to whether the maps table holds an entry for the session's
	 * location.
	 */
	private boolean foundMapLocation = false;

	/**
	 * Created on the first ad-row tap in onChildClick, with this adapter as its listener.
	 */
	private AdData adData = null;
	/**
	 * Once true, AdDataUpdate skips its download pass; createAdView also sets it when the shown ad
	 * image is already stored locally.
	 */
	private boolean adUpdated = false;
	/**
	 * -1 means no ad has been picked yet; createAdView picks one and keeps it, so redraws and taps
	 * use the same ad.
	 */
	private int adIndex = -1;
	
	private AgendaData mAgendaData = new AgendaData();
	private MediaData xpubMediaData;
	private MediaData buyMediaData;

	public SessionDetailAdapter(Activity activity,
			SessionDetailDataSource sessionDetailDataSource) {
		super(activity, sessionDetailDataSource);

		// Fills mAgendaData from the agenda row whose id is the data source's detail id; every
		// later button handler reads date, times and location from it.
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(mContext, "agenda");
		agendaTable.GetTableData(sessionDetailDataSource.getDetailId(), mAgendaData);
		
		//Collect first available XPUB media of a session for "slides"
		xpubMediaData = new MediaData();
		// The boolean result is discarded, so xpubMediaData is kept whether or not a match was
		// found; the "slides" button passes it to LaunchMediaItem either way.
		if (MediaIdForSession("xpub", xpubMediaData)) {
			// Success
		}
		
		//Collect first available BUY media of a session for "mic"
		buyMediaData = new MediaData();
		if (MediaIdForSession("ext/html", buyMediaData)) {
			// Success
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		View v = null;

		// A group with no children gets an empty FrameLayout, so no banner is drawn for an empty
		// region.
		if (((SessionDetailDataSource)mDataSource).getChildrenCount(groupPosition) == 0) {
			v = (FrameLayout) 
				new FrameLayout(mContext);
		}
		else {

			switch (((SessionDetailDataSource)mDataSource).getRegion(groupPosition)) {
			case SubsessionRegion:

				String bannerMsg;

				if (mAgendaData != null) {
					// An empty parent id marks a top-level session, whose children are
					// subsessions; a session with a parent lists its main session instead. With
					// captions enabled and EP_SUBSESSION_TITLE set to "Talk", the banner reads
					// "Talks".
					if (mAgendaData.GetParentId().equals("")) {
						if (ApplicationData.GetDefine(mContext, "EP_ENABLE_CAPTIONS").equals("true")) {
							bannerMsg = ApplicationData.Get(mContext).EP_SUBSESSION_TITLE + "s"; 
						} else {
							bannerMsg = "Subsessions";
						}
					} else {
						bannerMsg = EPUtility.CaptionOverride(mContext, "EP_MAIN_SESSION_TITLE", EPLocal.GetString(208));
					}
				}
				else {
					bannerMsg = EPUtility.CaptionOverride(mContext, "EP_MAIN_SESSION_TITLE", EPLocal.GetString(208));
				}

				v = NorbeRaViewFactory.CreateIconBannerCellView(mContext,
						"nav_clock",
						bannerMsg);
				break;
			case CommentRegion:
				// The comment count is fetched each time the header is built and shown as the
				// banner's count text.
				int numComments = ((SessionDetailDataSource)mDataSource).FetchComments();
				
				v = NorbeRaViewFactory.CreateIconBannerCellView(mContext,
						"tab_comments_sta_w",
						EPLocal.GetString(469),
						String.valueOf(numComments));
				
				break;
			default:
				v = (FrameLayout) 
					new FrameLayout(mContext);
				break;
			}
		}

		return v;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		boolean success = false;
		
		SessionDetailDataSource ds = ((SessionDetailDataSource)mDataSource);
		TableData td = ds.getTableData(groupPosition, childPosition);
		// The row's record id is used by the subsession, speaker and exhibitor launches; the
		// comment and media cases use mTid or the record itself instead.
		String tid = td.GetId();

		switch (ds.getRegion(groupPosition)) {
		case SubsessionRegion:
			success = NorbeRaLaunchFactory.LaunchSessionViewActivity(mActivity, tid, null);
			break;
		case CommentRegion:
			success = NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, ApplicationData.GetUserProfile(mContext).GetMyId(), "agenda", mTid);
			break;
		case AdRegion:
			if (adData == null) {
				adData = new AdData(
						mContext,
						this);
			}

			// Opens the ad at adIndex, the one createAdView chose, so the tap matches the ad the
			// user saw.
			AdXml adXml = AdData.GetAdXml(mContext, adData);

			if (adXml != null) {
				NorbeRaElement elem = adXml.GetElement(0, adIndex);

				NorbeRaElement urlElem = elem.GetSubElement("URL");
				if (urlElem != null) {
					String url = elem.GetSubElement("URL").GetAttribute("s");
					String adId = elem.GetAttribute("id");
					
					// increment the number of ads clicked for this ad
					UserProfile up = ApplicationData.GetUserProfile(mContext);
					// Counts the click against the ad's id in the profile before launching, so the
					// click is recorded even when the URL is neither HTTP nor a URN.
					UserProfileHelper.IncrementClicked(
							mContext,
							up,
							"privt",
							"ad",
							adId
							);
					
					// An HTTP URL opens in an external web view; a URN goes through the URN
					// launcher; any other URL launches nothing and success stays false.
					if (EPUtility.IsHTTP(url)) {
						success = NorbeRaLaunchFactory.LaunchExternalWebActivity(
								mActivity,
								mContext,
								url);
					}
					else if (EPUtility.IsURN(url)) {
						success = NorbeRaLaunchFactory.LaunchURN(mActivity, url);
					}
				}
			}

			break;
		case MediaRegion:
			// CURRENTID carries the session id to the media launch and is cleared right after, so
			// later launches do not see this session's id.
			NorbeRaLaunchFactory.SetLaunchHashCodes(
					"CURRENTID",
					mTid);
			success = NorbeRaLaunchFactory.LaunchMediaItem(
					mActivity,
					(MediaData)td);
			NorbeRaLaunchFactory.ClearLaunchHashCodes();
			break;
		case SpeakerRegion:
			success = NorbeRaLaunchFactory.LaunchSpeakerViewActivity(mActivity, tid, "speakers", null);
			break;
		case ExhibitorRegion:
			success = NorbeRaLaunchFactory.LaunchExhibitorViewActivity(mActivity, tid, null);
			break;
		case TimeLocRegion: break;
		default: break;
		}
		return success;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The long-click id is a packed expandable-list position, so the group and child indexes
		// are unpacked from it rather than taken from the flat position.
		int childPosition = ExpandableListView.getPackedPositionChild(id);
		int groupPosition = ExpandableListView.getPackedPositionGroup(id);

		boolean success = false;
		
		SessionDetailDataSource ds = ((SessionDetailDataSource)mDataSource);
		TableData td = ds.getTableData(groupPosition, childPosition);
		String tid = td.GetId();

		switch (ds.getRegion(groupPosition))
		{
		case SubsessionRegion:
			// Toggles the subsession on the user's schedule: removed if present, added otherwise.
			if (SessionDetailActivity.ScheduleSessionExists(mContext, tid)) {
				SessionDetailActivity.ScheduleSessionRemove(mContext, tid);
			}
			else {
				SessionDetailActivity.ScheduleSessionAdd(mContext, tid);
			}

			// Redraws the rows so the toggled schedule or like state shows at once.
			notifyDataSetChanged();
			success = true;
			break;
		case MediaRegion:
			// Same toggle for media likes, stored in the user profile with the record id as both
			// item and store key.
			if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "media", "like", tid)) {
				ApplicationData.GetUserProfile(mContext).Remove(mContext, "media", "like", tid);
			}
			else {
				ApplicationData.GetUserProfile(mContext).Add(mContext, "media", "like", tid, "0", "store", tid );
			}

			notifyDataSetChanged();
			success = true;
			break;
		case SpeakerRegion:
			if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "speakers", "like", tid)) {
				ApplicationData.GetUserProfile(mContext).Remove(mContext, "speakers", "like", tid);
			}
			else {
				ApplicationData.GetUserProfile(mContext).Add(mContext, "speakers", "like", tid, "0", "store", tid);
			}

			notifyDataSetChanged();
			success = true;
			break;
		}

		return success;
	}

	@Override
	public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition)
	{
		// Delegates to the data source, which decides each child row's view type.
		return ((SessionDetailDataSource)mDataSource).getChildEnum(groupPosition, childPosition);
	}

	//Handout button callbacks
	@Override
	public int OnHandoutButtonClick(Context context, String name, int index, int itemIndex) {
		
		// Compares the button name against each known handout name in turn; names not matched are
		// only logged. Only the schedule, credit, like and comment cases can return anything but
		// 0.
		if (name.equals("notes")) { 		
			String msgStr1;
			String[] ret = new String[1];
			
			// The hint is shown only when a favorites title is available; it is inserted into
			// localized string 500 and prefixed by string 30.
			if (ApplicationData.GetFavoritesTitle(mContext, ret)) {
				 msgStr1 = String.format(EPLocal.GetString(500), ret[0]);
				 String msgStr2 = String.format("%s %s", EPLocal.GetString(30), msgStr1);
				 NorbeRaActivity.DidYouKnow(mContext, "LaunchNote", msgStr2);
			}
			
			NorbeRaLaunchFactory.LaunchNotesActivity(
					mActivity,
					mContext,
					"agenda",
					"note",
					mTid);
		} 
		else if (name.equals("slides")) {
			//Launch first available XPUB media item
			NorbeRaLaunchFactory.LaunchMediaItem(
					mActivity,
					xpubMediaData);
		} 
		else if (name.equals("mic")) {
			//Launch first available BUY media item
			NorbeRaLaunchFactory.LaunchMediaItem(
					mActivity,
					buyMediaData);
		}
		else if (name.equals("share")) {
			// The share URN ends with the session id, for example
			// "urn:norbera:all:share:session:42" for session 42.
			String urn = "urn:norbera:all:share:session:" + mTid;
			NorbeRaLaunchFactory.LaunchURN(mActivity, urn, null);
		}
		else if (name.equals("schedule")) { 		
			return OnHandoutButtonClickSchedule(context, index, itemIndex);
		}
		else if (name.equals("credit")) {
			return OnHandoutButtonClickCredit(index, itemIndex);
		}
		else if (name.equals("like")) { 		
			return OnHandoutButtonClickLike(index, itemIndex);
		}
		else if ( name.equals( "map" ) ){
			// Uses the session location unchecked here; OnLocationButtonPress first checks that
			// the maps table knows the location.
			LogUtil.i( TAG, "LaunchMapActivity: " + mAgendaData.GetLocation() );			
			String urn = "urn:norbera:all:mapview:agenda_location:";
			urn = urn + mAgendaData.GetLocation();
			NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, urn);
		}
		else if (name.equals("nearme")) {
			// Passes the session's date, start, stop and location so the launched screen can look
			// for sessions near this one.
			NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(
					mActivity,
					mContext,
					mAgendaData.GetDate(),
					mAgendaData.GetStart(),
					mAgendaData.GetStop(),
					mAgendaData.GetLocation());
		}
		else if (name.equals("comment")) {
			return OnHandoutButtonClickComment();
		}
		else {
			LogUtil.i(TAG, "No handout button found");
		}
		
		return 0;
	}

	public int OnHandoutButtonClickLike(int index, int itemIndex) {
		// The login screen is launched whenever user profiles are enabled, before the like is
		// changed.
		if ( ApplicationData.GetDefine( mContext, "EP_USERPROFILE_ENABLED" ).equals( "true" ) )
		{
			NorbeRaLaunchFactory.LaunchUserProfileLogin( mActivity );
		}

		int result;

		// Index 0 adds a like and returns 1; any other index removes it and returns 0. The like or
		// unlike operation is launched only if the profile change succeeded.
		if (index == 0) {
			if (SessionDetailActivity.LikeAdd(mContext, mTid)) {
				NorbeRaLaunchFactory.LaunchLikeOperation(mActivity, mContext, mTid);
			}
			result = 1;
		}
		else {
			if (SessionDetailActivity.LikeRemove(mContext, mTid)) {
				NorbeRaLaunchFactory.LaunchUnLikeOperation(mActivity, mContext, mTid);
			}
			result = 0;
		}

		return result;
	}

	public void ConfirmCreditAddDialog(){
		
		String title  = ApplicationData.GetDefine( mContext, "EP_CREDIT_TRACKING_CAPTION" );
		String msg    = ApplicationData.GetDefine( mContext, "EP_CREDIT_TRACKING_DLG_DESC" );

		// The translucent, title-less theme wraps the activity only for this dialog's look.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				mActivity,
				android.R.style.Theme_Translucent_NoTitleBar));

		builder.setMessage(msg)
		.setCancelable(true)
		.setTitle(title)
		.setPositiveButton( EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Confirming adds the credit, syncs the profile in "normal" mode and then opens
				// the credit URN for this session; Cancel does nothing.
				SessionDetailActivity.CreditSessionAdd(mActivity, mTid);
				ApplicationData.GetUserProfile(mActivity).Sync(mActivity, "normal");

				String urn = "urn:norbera:all:agenda:credit:";
				urn = urn + mTid;
				NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
			}
		})
		.setNegativeButton( EPLocal.GetString(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void ConfirmCreditRemoveDialog(){
		
		String title  = ApplicationData.GetDefine( mContext, "EP_CREDIT_REMOVE_TRACKING_CAPTION" );
		String msg    = ApplicationData.GetDefine( mContext, "EP_CREDIT_REMOVE_TRACKING_DLG_DESC" );

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				mActivity,
				android.R.style.Theme_Translucent_NoTitleBar));

		builder.setMessage(msg)
		.setCancelable(true)
		.setTitle(title)
		.setPositiveButton( EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Mirror of the add dialog: confirming removes the credit, syncs, and opens the
				// same credit URN.
				SessionDetailActivity.CreditSessionRemove(mActivity, mTid);
				ApplicationData.GetUserProfile(mActivity).Sync(mActivity, "normal");

				String urn = "urn:norbera:all:agenda:credit:";
				urn = urn + mTid;
				NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
			}
		})
		.setNegativeButton( EPLocal.GetString(13), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private int OnHandoutButtonClickCredit(int index, int itemIndex) {
		int result = 0;

		UserProfile up = ApplicationData.GetUserProfile(mContext);
		// Credit needs a logged-in user; otherwise a toast explains why and, when profiles are
		// enabled, the login screen opens. The method always returns 0, since the outcome is
		// decided later in the dialog.
		if (up.IsLoggedIn(mContext)) {
			if (index == 0) {
				ConfirmCreditAddDialog();

			}
			else {
				ConfirmCreditRemoveDialog();
			}
		}
		else {
			Toast toast = Toast.makeText(mContext, "You must login to claim CME credits. See the Settings tab.", Toast.LENGTH_LONG);
			toast.show();

			if ( ApplicationData.GetDefine( mContext, "EP_USERPROFILE_ENABLED" ).equals( "true" ) )
			{
				NorbeRaLaunchFactory.LaunchUserProfileLogin( mActivity );
			}
		}

		return result;
	}

	private int OnHandoutButtonClickSchedule(Context context, int index, int itemIndex) {
		int result = 0;

		// Index 0 schedules the session and any other index unschedules it. The result is 1 when
		// the add succeeds or the removal fails, and 0 otherwise.
		if (index == 0) {
			if (SessionDetailActivity.ScheduleSessionAdd(context, mTid) == false) {
				LogUtil.i(TAG, "Unable to schedule session: " + mTid);
			}
			else
				result = 1;
		}
		else {
			if (SessionDetailActivity.ScheduleSessionRemove(context, mTid) == false) {
				LogUtil.i(TAG, "Unable to un-schedule session: " + mTid); 
				result = 1;
			}
			else
				result = 0;
		}

		((SessionDetailDataSource)mDataSource).RunICS(); 

		if ( ApplicationData.GetDefine( mContext, "EP_USERPROFILE_ENABLED" ).equals( "true" ) )
		{
			NorbeRaLaunchFactory.LaunchUserProfileLogin( mActivity );
		}

		return result;
	}

	private int OnHandoutButtonClickComment() {	
		
		UserProfile up = ApplicationData.GetUserProfile( mContext );
		UserData userData = new UserData();
		// A known user with an empty or null name is stopped with an info dialog and 0 is returned
		// before any login or comment screen opens.
		if (up.GetUserDataFromId(
				up.GetMyId(),
				userData)) {
			String myName = userData.GetName();

			if ( myName == null || myName.equals( "" ) ) {		
				AlertDialog alertDialog= new AlertDialog.Builder(mContext).create();

				alertDialog.setTitle( EPLocal.GetString(41) );
				alertDialog.setMessage( EPLocal.GetString(283) );

				alertDialog.setButton(EPLocal.GetString(82),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				alertDialog.show();

				return 0;
			}
		}

		
		// An unlogged user is sent to the login page; login is checked again afterwards, so the
		// commenting screen opens only if the user is logged in at that point.
		if ( !ApplicationData.GetUserProfile(mContext).IsLoggedIn(mContext) ) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(
					mActivity,
					"urn:norbera:all:webview:link:login_login.html",
					"error_logintoaccess");
		}

		if (ApplicationData.GetUserProfile(mContext).IsLoggedIn(mContext)) {
			NorbeRaLaunchFactory.LaunchEPCommentingActivity(
					mActivity,
					ApplicationData.GetUserProfile(mContext).GetMyId(),
					"agenda",
					mTid);
		}

		return 0;
	}
	
	private boolean MediaIdForSession(String type, MediaData tmpMediaData) {
		boolean success = false;

		// In large data mode the lookup is skipped and false is returned.
		if( !ApplicationData.GetDefine( mContext, "EP_LARGE_DATA_MODE" ).equals( "true" ) ) {
			ArrayList<TableData> tmpMediaDataList = new ArrayList<TableData>();
			// The caller's MediaData is placed in the list that GetListFromIds fills, and the
			// method reports success when at least one record matched.
			tmpMediaDataList.add(tmpMediaData);
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(mContext, "media");
			// The mediatype selector narrows the lookup to the wanted type and is cleared
			// afterwards, so it does not stay on the table object returned by GetTable.
			mediaTable.AddSelector("mediatype", type);
			int tmpNumRecs = mediaTable.GetListFromIds(mAgendaData.GetMedia(), tmpMediaDataList, true);
			if (tmpNumRecs > 0) {
				success = true;
			}
			mediaTable.ClearSelector("mediatype");
		}

		return success;
	}
	
	@Override
	public void OnDefinesImageViewUpdate(String iconImg) {
	}

	@Override
	public void OnTimeButtonPress() {

		String date = mAgendaData.GetDate();
		String start = mAgendaData.GetStart();
		String stop = mAgendaData.GetStop();

		// Opens the agenda time block for this session's date and its own start and stop times.
		NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(
				mActivity,
				date,
				null,
				start,
				stop);
	}

	@Override
	public void OnDateButtonPress() {
		String date = mAgendaData.GetDate();
		String start = "00:00:00";
		String stop = "23:23:59";

		NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(
				mActivity,
				date,
				null,
				start,
				stop);
	}

	@Override
	public void OnLocationButtonPress() {

		if (!mAgendaData.GetLocation().equals("")) {

			// The maps link opens only when the location is non-empty and found in the maps table.
			foundMapLocation = ((MapsTable)ApplicationData.GetTable(mContext, "maps")).GetTableData(mAgendaData.GetLocation(), new MapsData());
			if (foundMapLocation)
			{
				String urn = "urn:norbera:all:mapview:agenda_location:";
				urn = urn + mAgendaData.GetLocation();
				NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, urn);
			}
		}
	}

	@Override
	public void AdDataUpdate(Context context) {
		// Runs at most once per adapter; for each ad element it adds the image to the image
		// library and downloads it only if the library has no entry for it yet.
		if (adUpdated == false) {
			adUpdated = true;
			AdXml adXml = AdData.GetAdXml(context, adData);

			if (adXml != null) {
				int size = adXml.GetNumSubItems(0);
				for (int idx = 0; idx < size; idx++) {
					String img = adXml.GetElement(0, idx).GetSubElement("Img").GetAttribute("s");
					DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);

					// Make sure to download the ad image first
					DownloadLibraryItem item = imageLibrary.GetItem(img);
					if (item == null) {
						if (imageLibrary.AddItem(img)) {
							imageLibrary.GetItem(img).Download(context);
						}
					}
				}
			}
		}
	}

	@Override
	public View createAdView(final Context context, AdXml adXml) {
		if (adXml != null) {
			int size = adXml.GetNumSubItems(0);

			Random r = new Random();

			// With several ads one is chosen at random once, for example nextInt(3) gives 0, 1 or
			// 2, and kept in adIndex for later calls; a single ad always gets index 0.
			if (size > 0) {
				if (adIndex == -1) {
					if (size > 1) {
						adIndex = r.nextInt(size);
					} else {
						adIndex = 0;
					}
				}
				
				NorbeRaElement elem = adXml.GetElement(0, adIndex);
				if (elem != null) {
					
					String id = "";
					// Missing id, Img element or color leave the empty-string defaults, so a
					// malformed ad still produces a cell.
					if(elem.GetAttribute("id") != null) {
						id = elem.GetAttribute("id");
					}
					
					String img = "";
					String color = "";
					if (elem.GetSubElement("Img") != null) {
						img = elem.GetSubElement("Img").GetAttribute("s");
						color = elem.GetSubElement("Img").GetAttribute("c");
					}

					int colorVal = Color.WHITE;
					LogUtil.i(TAG, "Color: " + color + "    Ad: " + img);
					// Only values starting with '#' are parsed; anything else, or a value
					// parseColor rejects, leaves the background white.
					if (color != null && (!color.equals("")) && color.startsWith("#")) {
						try {
							colorVal = Color.parseColor(color);
						} catch (IllegalArgumentException exc) {
							LogUtil.e(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());
							colorVal = Color.WHITE;
						}
					}

					Display display = mActivity.getWindowManager().getDefaultDisplay();
					int w = display.getWidth();
					// The ad cell spans the display width and is 80 dp tall.
					int h = EPUtility.DP(80);

					// If the image is in the library, it's already been downloaded
					DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
					DownloadLibraryItem item = imageLibrary.GetItem(img);
					// An image already stored locally needs no download, so adUpdated is set and
					// AdDataUpdate's download pass is skipped.
					if (item != null && item.GetLocal() == true) {
						adUpdated = true;
					}
					
					// increment the number of ads viewed for this ad
					UserProfile up = ApplicationData.GetUserProfile(mContext);
					// Counts a view for this ad's id every time its cell is built, including on
					// redraws.
					UserProfileHelper.IncrementViewed(
							mContext,
							up,
							"privt",
							"ad",
							id
							);
					
					return NorbeRaViewFactory.CreateAdCell(mContext, img, colorVal, w, h, this);
				}
			}
		}

		// Without ad XML, ads or a matching element, an empty View is returned so the row still
		// has a view.
		return new View(context);
	}

	@Override
	public void onIconImageViewUpdate(String iconImg) {
		// Redraws the list once an icon image has been updated.
		notifyDataSetChanged();
	}

	@Override
	public void onMessageItemClick(int index) {
		// Opens commenting for this session under the current user's id, without the name and
		// login checks done by the comment handout button.
		NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, ApplicationData.GetUserProfile(mContext).GetMyId(), "agenda", mTid);
		
	}
}
