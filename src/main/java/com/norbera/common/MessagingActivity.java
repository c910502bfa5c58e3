/*
 * Base screen for a one-to-one message thread between the current user and another user. The
 * launching intent supplies that user's id, a table name, a record id and a url.
 * BeforeActivityCreated reads those extras, looks up both users' names in the user profile, and
 * stacks a title bar, action bar, optional header cell, message list and bottom message bar in one
 * RelativeLayout. The list gets its rows through GetNumberOfRows and FillRowView, which take
 * message text, photo, names and timestamps from abstract per-position hooks that subclasses
 * implement. If the other user is blocked, the list shows a single notice row, the message bar is
 * disabled and taps open a block/unblock confirmation.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesCellViewHandler;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesMessageBarView;
import com.norbera.common.Defines.DefinesMessageBarViewHandler;
import com.norbera.common.Defines.DefinesMessageItemViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class MessagingActivity extends NorbeRaActivity implements DefinesListViewHandler, DefinesActionBarViewHandler, DefinesMessageBarViewHandler, DefinesMessageItemViewHandler, UserProfile.UserProfileHandler, View.OnClickListener, DefinesCellViewHandler {
   
	/**
	 * Field names of a message record; BeforeActivityCreated puts the same three names into
	 * valAdapterMap.
	 */
	protected static final String MESSAGE_FIELD_ID = "userid";
	protected static final String MESSAGE_FIELD_TS = "ts";
	protected static final String MESSAGE_FIELD_MSG = "msg";
	
	private static final String TAG = "MessagingActivity";
   
	/**
	 * These lists are static, so every instance of every subclass shares them for the life of the
	 * process.
	 */
	protected static ArrayList<String> permList = new ArrayList<String>();
	protected static ArrayList<String> valList = new ArrayList<String>();
	protected static ArrayList<String> typeList = new ArrayList<String>();
	protected static ArrayList<String> tsList = new ArrayList<String>();
	
	/**
	 * These view ids exist so the RelativeLayout rules in BeforeActivityCreated can place the bars
	 * relative to each other, so each must be distinct.
	 */
	private static final int TITLE_BAR_ID 		= 5;
	private static final int ACTION_BAR_ID 	= 1;
	private static final int HEADER_ITEM_ID 	= 2;
	private static final int MESSAGE_BAR_ID 	= 3;
	private static final int LIST_VIEW_ID 	= 4; 
	
	/**
	 * Offset added to a list position to form a row's view id, so position 2 gets id 3102.
	 * showContextMenu adds it and onCreateContextMenu subtracts it to map between row and
	 * position, so row ids must not collide with the small bar ids above.
	 */
	protected static final int ACTION_BAR_VIEW_TAG = 3100;
   
	/**
	 * Item ids for the row context menu; the menu group id carries the row position alongside
	 * them.
	 */
	protected static final int MENU_MARK_AS_SPAM = 1;
	protected static final int MENU_REMOVE = 2;
	
	/**
	 * These start as "" and BeforeActivityCreated turns a missing extra back into "", so the
	 * equals calls elsewhere never run on null.
	 */
	protected String mTable = "";  //table data passed in
	protected String mTid = "";    //tid data passed in
	protected String mTitle = "";    //description of passed in data for title for activity
	protected String urn = "";
	
	protected DefinesTitleButtonHeaderView mDefinesTitleBar = null;
	protected DefinesActionBarView mDefinesActionBar = null;
	protected DefinesMessageBarView mDefinesMessageBar = null;
	protected DefinesListView mDefinesListView = null;

	protected BaseAdapter listViewAdapter = null;
   
   // Information about ME and THEM
	protected String mTheirId = "";    //theirid
	/**
	 * Cached display name; getTheirName fills it when it is still empty.
	 */
	private String mTheirName = "";    //display name to use for them
	protected String mMyId = "";	  //my id
	protected String mMyName = "";		//my display name
	
	protected String myFirst  = ""; 		// my first name
	protected String myLast   = ""; 		// my last name 
	protected String theirFirst  = "";	  //first name of them
	protected String theirLast   = "";	  //last name of them
	   
	/**
	 * Blocked state of the other user, re-read from UserProfileHelper at each decision point
	 * before it is used.
	 */
	protected boolean bCurrentlyBlocked = false;
	
	/**
	 * When mapDataList is non-empty its size sets the row count; when it is empty, GetNumberOfRows
	 * falls back to getMessageCount.
	 */
	protected Map<String, String> valAdapterMap = new HashMap<String, String>();
	protected ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();    
    
	// the max characters toast is shown only once
	protected boolean bMaxCharactersAlertShow = true;   
	
	/**
	 * Returns false, and SetHandler returns null; this class assembles its views directly in
	 * BeforeActivityCreated.
	 */
	protected boolean HasHandler() { return false; }
	
	protected DefinesView SetHandler( DefinesView defView ) { return null; }
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// With no extras at all, every id keeps its "" default.
		Bundle extras = getIntent().getExtras();
		if( extras != null ){
			mTable = extras.getString("table");
			if (mTable == null) {
				mTable = "";
			}
			mTid = extras.getString("tid");
			if (mTid == null) {
				mTid = "";
			}
			mTheirId = extras.getString("userid");
			if (mTheirId == null) {
				mTheirId = "";
			}
			urn = extras.getString("url");
			if (urn == null) {
				urn = "";
			}
		}
	   
		LogUtil.i(TAG, "Init: theirId = " + mTheirId);
	   
		// get my info from the global user data
		UserProfile up = ApplicationData.GetUserProfile(this);
		// Names are set only when the profile has a record for the id; otherwise they keep "", and
		// getTheirName tries the lookup again later.
		mMyId = up.GetMyId();
		UserData ud = new UserData();
		boolean bPayloadRead = up.GetUserDataFromId(mTheirId, ud);
		if( bPayloadRead ) {
			mTheirName = ud.GetName();
			theirFirst = ud.GetFirst();
			theirLast = ud.GetLast();
		}
	   
		UserData myud = new UserData();
		bPayloadRead = up.GetUserDataFromId(mMyId, myud);
		if (bPayloadRead) {
			mMyName = myud.GetName();
			myFirst = myud.GetFirst();
			myLast  = myud.GetLast();
		}
		
		// Registers three field-name pairs; only "msg" is renamed, to "val", and the other two map
		// to themselves.
		valAdapterMap.put("msg", "val");
		valAdapterMap.put("ts", "ts");
		valAdapterMap.put("userid", "userid");
	   
		View v;

		// Make Relative Layout for entire activity to assemble Comment views
		RelativeLayout relLayout = new RelativeLayout(this); 
		relLayout.setBackgroundColor(Color.WHITE);

		// TITLE BAR /////////////////////////////////////////////////////////////////////////////////////////////////
		mDefinesTitleBar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
	   
		mDefinesTitleBar.SetTitle(getActivityTitle());
		// The block button is left out when the thread is with oneself; onClick recognises it by
		// its "user:block" tag.
		if (!mTheirId.equals(mMyId)) {
			mDefinesTitleBar.SetButtonImg(this, "user:block", "menuab_block_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	   
		// The title bar is pinned to the top and the action bar goes BELOW it by id, which is why
		// each view gets its id before it is added.
		v = mDefinesTitleBar.BuildView(this);
		v.setId(TITLE_BAR_ID);
		RelativeLayout.LayoutParams rlpCommentTitleView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlpCommentTitleView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relLayout.addView(v, rlpCommentTitleView);

		// ACTION BAR //////////////////////////////////////////////////////////////////////////////////////////////
		mDefinesActionBar = new DefinesActionBarView(this, this);
		v = mDefinesActionBar.BuildView(this);
		v.setId(ACTION_BAR_ID);
		RelativeLayout.LayoutParams rlpActionBarView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlpActionBarView.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
		relLayout.addView(v, rlpActionBarView);

		// CELL VIEW //////////////////////////////////////////////////////////////////////////////////////////////
		// make the header item view 
		View cellView = createCellView(mTable, mTid);
		// A subclass's header cell is wrapped in a fixed 75dp-high LinearLayout carrying
		// HEADER_ITEM_ID, and the list is anchored below it; with no cell the list sits directly
		// under the action bar.
		if( cellView != null ) {
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, EPUtility.DP(75)));
			ll.setId(HEADER_ITEM_ID);
			ll.addView(cellView);
		 
			RelativeLayout.LayoutParams rlpCellView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlpCellView.addRule(RelativeLayout.BELOW, ACTION_BAR_ID);
			relLayout.addView(ll, rlpCellView);
		}

		// MESSAGE BAR ///////////////////////////////////////////////////////////////////////////////////////////////
		mDefinesMessageBar = new DefinesMessageBarView( this, this, true );
		// MessageMaxCharacters returns 0 here; subclasses override it to give the bar its limit.
		mDefinesMessageBar.SetMaxCharacters(MessageMaxCharacters());
		mDefinesMessageBar.SetFocusOnStart( false );
		mDefinesMessageBar.SetFocus( false );
	   
		v = mDefinesMessageBar.BuildView(this);
		v.setId(MESSAGE_BAR_ID);
		RelativeLayout.LayoutParams rlpMessageBarView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the parent bottom; the list's ABOVE rule refers to this id.
		rlpMessageBarView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relLayout.addView(v, rlpMessageBarView);
	   
		// MESSAGE LIST //////////////////////////////////////////////////////////////////////////////////////////////
		//create a new DefinesListView 
		mDefinesListView = new DefinesListView(this, false);
		mDefinesListView.SetHandler(this);
		// Stacking from the bottom with normal transcript mode keeps the newest messages at the
		// bottom and scrolls to new rows when the last row is already visible.
		mDefinesListView.SetStackFromBottom(true);
		mDefinesListView.SetScrollFromBottom(true);
		mDefinesListView.SetHeaderDivider(true);
		mDefinesListView.SetClickable(true);
		mDefinesListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
      
		v = mDefinesListView.BuildView(this);
		v.setId(LIST_VIEW_ID);
		// The MATCH_PARENT height is bounded by the BELOW and ABOVE rules, so the list fills the
		// space between the header (or action bar) and the message bar.
		RelativeLayout.LayoutParams rlpListView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if( cellView == null ) { // if no header view
			rlpListView.addRule(RelativeLayout.BELOW, ACTION_BAR_ID);
		} else {
			rlpListView.addRule(RelativeLayout.BELOW, HEADER_ITEM_ID);
		}
		rlpListView.addRule(RelativeLayout.ABOVE, MESSAGE_BAR_ID);
		relLayout.addView(v, rlpListView);
	   
		// SET BASE CONTENT VIEW ////////////////////////////////////////////////////////////////////////////////////////////
		setContentView(relLayout);
	   
		return(true);
	}
	
	/**
	 * Looks up the name in the user profile first; for the "speakers" or "members" tables it then
	 * tries the speaker record keyed by mTid. A non-empty result is cached in mTheirName so later
	 * calls skip both lookups. If both fail it returns "".
	 */
	protected String getTheirName() {
		if (mTheirName.equals("")) {
			UserProfile up = ApplicationData.GetUserProfile(this);
			UserData ud = new UserData();
			boolean bPayloadRead = up.GetUserDataFromId(mTheirId, ud);
			if( bPayloadRead ) {
				mTheirName = ud.GetName();
			}
		}
		
		// For speaker name
		if (mTheirName.equals("") && (mTable.equals("speakers") || mTable.equals("members")) ) {
			SpeakerTable table1 = (SpeakerTable)ApplicationData.GetTable(this,mTable);
			SpeakerData sd = new SpeakerData();   
			table1.GetTableData(mTid, sd);
			String tableName = sd.GetName();
			// Only a non-empty name replaces the cached value.
			if( tableName != null && tableName.length() > 0 ) {
				mTheirName = tableName;
			}
		}
		
		return (mTheirName);
	}
	
	protected boolean BuildActivityAfterViewsCreated() { return( true ); }
   
	public int MessageMaxCharacters() { return 0; }
   
	public abstract String TimeStamp( Context context, int msgIndex );
   
	/**
	 * A blocked user yields exactly one row even when messages exist; that row is the notice built
	 * by FillRowView. Otherwise a non-empty mapDataList wins, and an empty one falls back to the
	 * subclass count: with 0 entries and getMessageCount() of 7, the list has 7 rows.
	 */
	public int GetNumberOfRows() {
		// first check if they are blocked
		UserProfile up = ApplicationData.GetUserProfile(this);
		boolean bBlocked = UserProfileHelper.GetUserBlocked(this, up, mTheirId);
		if (bBlocked) {
			return( 1 ); // need to show a blocked view whether empty list or not
		} else {
			if (mapDataList.size() == 0) {
				return getMessageCount();
			} else {
				return mapDataList.size();
			}
		}
	}
   
	public abstract boolean ItemIsMyMessage(int position);
	
	public abstract boolean PhotoPositionLeft(int position);
	
	public View CreateRowView(int pos) {
		View rowView = NorbeRaViewFactory.CreateMessageItemView(this, this);
		return( rowView );
	}
   
	/**
	 * Blocked case: one notice row is built from localized text around the other user's name, with
	 * no photo; it gets no row id and no context menu. Normal case: each field comes from the
	 * subclass hooks, and the row id becomes pos + ACTION_BAR_VIEW_TAG so a context menu can
	 * recover pos.
	 */
	public View FillRowView(int pos, View view) {
		View rowView = null;
		String userPhotoURI;
		boolean bPhotoLeftOrRight;
		boolean bMyMessage;
		boolean bDropShadow;
		String msg;

		String fullname = "";
		String first = "";
		String last  = "";
		// The blocked notice passes this -2 through unchanged; the normal path replaces it with
		// the parsed timestamp.
		int ts = -2;
	   
		boolean bIsNew = false; //not used
	   
		// check for blocked
		UserProfile up = ApplicationData.GetUserProfile(this);
		boolean bBlocked = UserProfileHelper.GetUserBlocked(this, up, mTheirId);
		if( bBlocked ) {
			userPhotoURI = "no_image";
			msg = EPLocal.GetString(517);
			msg += " ";
			msg += getTheirName();
			msg += ". ";
			msg += EPLocal.GetString(519);
			MessageInfo mi = new MessageInfo(msg, fullname, first, last, userPhotoURI, ts, pos, true, false, true, true);
			boolean bHasMessageShadow = true;
			rowView = NorbeRaViewFactory.FillMessageItemView(this, view, mi, bHasMessageShadow, false, this );
		} else {
			bDropShadow = false;
			// MessageInfo receives the negation of PhotoPositionLeft.
			bPhotoLeftOrRight = !PhotoPositionLeft(pos);
			bIsNew = false;
			bMyMessage = ItemIsMyMessage(pos);
			boolean bShowOverflow = ShowActionSheet();
			// use retrieved values to set resulting text strings
			msg = MessageToDisplay(pos);
			userPhotoURI = PhotoToDisplay(pos);
			fullname = NameToDisplay(pos);
			first = FirstNameToDisplay(pos);
			last  = LastNameToDisplay(pos);
			ts = TimeStampToDisplay( pos );

			MessageInfo mi = new MessageInfo(msg, fullname, first, last, userPhotoURI, ts, pos, bMyMessage, bPhotoLeftOrRight, bIsNew, bDropShadow);
			boolean bHasMessageShadow = true;
			rowView = NorbeRaViewFactory.FillMessageItemView(this, view, mi, bHasMessageShadow, bShowOverflow, this );
		
			// Registering each filled row lets a long press open the context menu built in
			// onCreateContextMenu.
			rowView.setId(pos + ACTION_BAR_VIEW_TAG); //set the id for the listitem view so we'll know which one gets the event
			registerForContextMenu(rowView);
		}
	   
		return( rowView );
	}
   
	public abstract String MessageToDisplay( int pos );
	public abstract String PhotoToDisplay( int pos );
	public abstract String NameToDisplay( int pos );
   
	public abstract String FirstNameToDisplay( int pos );
	public abstract String LastNameToDisplay( int pos );
	
	/**
	 * Parses the subclass's string timestamp as a base-10 int. A null timestamp gives 0, and a
	 * non-numeric string throws NumberFormatException.
	 */
	public int TimeStampToDisplay( int pos ) {
		int tsInt = 0;
		String ts = TimeStamp( this, pos );
		if( ts != null ) {
			tsInt = Integer.valueOf(ts);
		}
		return( tsInt );
	}
   
	// Defines List View Methods
	public abstract String getActivityTitle();
	
	public int NumDefinesListViewItems() {
		return( GetNumberOfRows() );
	}
   
	/**
	 * Reuses the recycled view when there is one and always refills it, so no content from a
	 * previous position remains.
	 */
	public View DefinesListViewItemView(View view, int pos) {
		View rowView;
		boolean bNewView = NeedsNewView( 0, view );
		if( bNewView ) {
			rowView = CreateRowView( pos );
		} else {
			rowView = view;
		}
		rowView = FillRowView( pos, rowView );
		
		return( rowView );
	}
   
	@Override
	public void DefinesListViewOnItemClick(View v, int pos) {
		UserProfile up = ApplicationData.GetUserProfile(this);
		bCurrentlyBlocked = UserProfileHelper.GetUserBlocked(this, up, mTheirId);
		if( bCurrentlyBlocked ) {
			PromptBlockToggle();
		} else {
			if( v.getTag().equals("CellView") ) {
			}
		}
	}
   
	/**
	 * A new row is created only when no recycled view is supplied; position is not consulted
	 * because every row uses the same message item layout.
	 */
	protected boolean NeedsNewView( int position, View view ) {
		boolean bNewView = true;
		if( view != null ) {
			bNewView = false;
		}
		return( bNewView );   
	}
   
	/**
	 * Creates the adapter on first use, then asks the list to redraw from current data.
	 */
	protected void UpdateList() {
		BaseAdapter b = GetListViewAdapter();
		b.notifyDataSetChanged();
	}
	
	public BaseAdapter GetListViewAdapter() {
		if( listViewAdapter == null ) {
			listViewAdapter = new CustomViewAdapter( this );
		}
	   
		return( listViewAdapter );
	}
   
	/**
	 * Registers for profile callbacks such as UserProfileUpdate while resumed, then redraws the
	 * rows, refreshes the action bar and reapplies the block state.
	 */
	@Override
	public void onResume() {
		super.onResume();
	   
		UserProfile up;
	   
		up = ApplicationData.GetUserProfile(this);
	   
		up.Register( this );
		
		UpdateList();
		   
		mDefinesActionBar.UpdateActionBar();
	   
		SetBlockedState();
	}

	@Override
	public void onPause() {
		UserProfile up;
	   
		up = ApplicationData.GetUserProfile(this);
		up.UnRegister( this );
	   
		super.onPause();
	}

	public boolean ShowActionSheet() { return( false ); }

	protected void RemoveMessage( int pos ) {
		LogUtil.i(TAG, "RemoveMessage() not implemented");
	}
   
	protected void MarkAsSpam( int pos ) {
		LogUtil.i(TAG, "MarkAsSpam() not implemented" );
	}
   
	@Override
	public boolean ActionBarHidden() {
		boolean bLoggedIn;
	   
		UserProfile up = ApplicationData.GetUserProfile(this);
		bLoggedIn = up.IsLoggedIn(this);
	   
		return( bLoggedIn );
	}

	@Override
	public int ActionBarHeight() { return( 45 ); }

	@Override
	public String ActionBarText() {
		return( EPLocal.GetString(136) );
	}

	@Override
	public String ActionBarIcon() {
		return( "button_login_xml" );
	}

	/**
	 * Returns early when logged in; otherwise it opens the login web page.
	 */
	@Override
	public void ActionBarButtonPressed() {
		// only launch the login page when not logged in
		if( ActionBarHidden() ) {
			return;
		}
		
		NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess" );
	}
   
	/**
	 * Does nothing when the thread is with oneself. Otherwise it marks the title's block button as
	 * selected while blocked and enables the message bar only when logged in and not blocked. It
	 * also redraws the rows so the blocked notice row appears or disappears.
	 */
	protected void SetBlockedState() {
		if (!mTheirId.equals(mMyId)) {
			UserProfile up = ApplicationData.GetUserProfile(this);
			bCurrentlyBlocked = UserProfileHelper.GetUserBlocked(this, up, mTheirId);
			mDefinesTitleBar.SetImgSelected(getBaseContext(), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, bCurrentlyBlocked);
			boolean bEnable = ApplicationData.GetUserProfile(this).IsLoggedIn(this);
			bEnable = bEnable && !bCurrentlyBlocked;
			mDefinesMessageBar.SetEnabled(bEnable);
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void DefinesMessageBarKeyboardShow() {}

	@Override
	public void OnMessageBarButtonClick(String tag, String msg) {}

	public boolean MessageBarSingleLine() { return true; }

	@Override
	public void CallDidYouKnow(Context context, int optionalIndex) {}
   
	/**
	 * The toast appears at most once per activity instance, since nothing in this class sets the
	 * flag back to true.
	 */
	void MaxCharactersReached() {
		if( bMaxCharactersAlertShow ) {
			Toast.makeText(this, EPLocal.GetString(279), Toast.LENGTH_SHORT).show();
			bMaxCharactersAlertShow = false;
		}
	}
	
	/**
	 * Both return false, so onCreateContextMenu adds no items unless a subclass enables them.
	 */
	public boolean CanMarkAsSpam() { return( false ); }
	
	public boolean CanDeleteMsg() { return( false ); }

	@Override
	public void UserProfileSyncSuccess(Context context) {}

	@Override
	public void UserProfileSyncFailure(Context context, int errCode, String errStr) {}

	@Override
	public void showContextMenu(int pos) {
		// Finds the row by its pos + ACTION_BAR_VIEW_TAG id and registers it only long enough to
		// open the menu.
		View view = mDefinesListView.GetLv().findViewById(pos + ACTION_BAR_VIEW_TAG);
		registerForContextMenu(view);
		openContextMenu(view);
		unregisterForContextMenu(view);
	}
  
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Recovers the row position from the id set in FillRowView, so id 3102 gives position 2.
		// The position becomes each item's group id so onContextItemSelected gets it back.
		int pos = v.getId() - ACTION_BAR_VIEW_TAG;
	   
		boolean bMyComment = ItemIsMyMessage( pos );
		// can't report my own comment, can only delete it
		if (CanDeleteMsg() && bMyComment) {
			menu.add(pos, MENU_REMOVE, 0, EPLocal.GetString(280));	
		}
		if (CanMarkAsSpam() && !bMyComment) {
			menu.add(pos, MENU_MARK_AS_SPAM, 0, EPLocal.GetString(281));	
		}
	}
   
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bStatus = true;
		// The group id holds the row position that onCreateContextMenu stored.
		int pos = item.getGroupId();
	   
		switch (item.getItemId()) {
			case MENU_MARK_AS_SPAM:
				MarkAsSpam(pos);
				break;
			case MENU_REMOVE:
				RemoveMessage(pos);
				break;
			default:
				// Unknown item ids go to the superclass so its own menu items still work.
				bStatus = super.onContextItemSelected(item);
				break;
		}
		// Do something with the selected menu item and return true 
		return bStatus;
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		return( true );
	}

	@Override
	public void UserProfileUpdate(Context context, UserProfileItem userProfileItem) {
		// Only a profile photo change forces a redraw, since rows display user photos.
		String type = userProfileItem.GetType();
		if( type.equals("profile") ) {
			String tid = userProfileItem.GetTid();
			if( tid.equals("photo") ) {
				BaseAdapter b = GetListViewAdapter();
				b.notifyDataSetChanged();
			}
		}
	}

	public View createCellView(String table, String tid) {
		// Override to create the cell view
		return null;
	}
   
	public void onClick(View v) {
		// The "user:block" tag is the title bar button set in BeforeActivityCreated; every click
		// is still passed on to the superclass.
		if( v.getTag().equals("user:block") ) {
			PromptBlockToggle();
		}
		super.onClick(v);
	}
   
	public abstract int getMessageCount();

	/**
	 * Builds a question from a localized prefix chosen by the current state plus the other user's
	 * name. On confirmation it flips the stored block state and reapplies SetBlockedState.
	 * setCancelable(false) keeps the back key from dismissing the dialog.
	 */
	public void PromptBlockToggle() {
		//get if this user is blocked
		UserProfile up = ApplicationData.GetUserProfile(this);
		String msg = EPLocal.GetString(9);
		boolean boolBlocked = UserProfileHelper.GetUserBlocked(this, up, mTheirId);
		if( boolBlocked ) {
			msg = EPLocal.GetString(518);
			bCurrentlyBlocked = true;
		}
	   
		msg += " ";
		msg += getTheirName();
		msg += "?";
	   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton( EPLocal.GetString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Re-reads the state when the user confirms and stores its inverse, so the
					// toggle works from the current value rather than the one shown in the prompt.
					UserProfile up = ApplicationData.GetUserProfile(getBaseContext());
					bCurrentlyBlocked = UserProfileHelper.GetUserBlocked(MessagingActivity.this, up, mTheirId);			
					//toggle the user's blocked state
					UserProfileHelper.SetUserBlocked(MessagingActivity.this, up, mTheirId, !bCurrentlyBlocked);
					bCurrentlyBlocked = !bCurrentlyBlocked;
					SetBlockedState();
				}
			})
			.setNegativeButton( EPLocal.GetString(13),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
				}
			}
		);
		AlertDialog alert = builder.create();
		alert.show();
	}
   
	/**
	 * While the user is blocked, tapping a message offers to unblock; otherwise this does nothing.
	 */
	public void onMessageItemClick(int position) {
		UserProfile up = ApplicationData.GetUserProfile(getBaseContext());
		boolean bBlocked = UserProfileHelper.GetUserBlocked(this, up, mTheirId);	
		if( bBlocked ) {
			PromptBlockToggle();
		}
	}

	public void onProfileImageClick(int position) {
	}
}
