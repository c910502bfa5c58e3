/*
 * Shows the user's network as a name-sorted, alphabet-indexed list of user ids taken from the user
 * profile's table, with a title header, login/filter action bar, search bar and a popover of
 * filters. BeforeActivityCreated reads the title and URN, then fills the list. SetHandler builds
 * the views and the popover. onResume registers for profile updates, presses again the active
 * filters and the URN's message filter, then refreshes. UpdateList is the one place that reloads
 * userTable, alphaIndexer and userList. The list callbacks index into userList, so they depend on
 * it. Profile updates, filter presses and action bar presses all end in UpdateList or an adapter
 * refresh.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesIndexedListViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.View.EPListItemHandler;
import com.norbera.common.View.NetworkItemView;

import java.util.ArrayList;

public class NetworkActivity extends NorbeRaActivity
		implements DefinesIndexedListViewHandler,
		DefinesSearchBarViewHandler,
		PopoverView.PopoverViewHandler,
		DefinesActionBarViewHandler,
		UserProfile.UserProfileHandler,
		EPListItemHandler
{
	private static final String TAG = "NetworkActivity";

	private String title = "";
	private String hint = "";
	private UserTable userTable =  null;
	protected String table = "user";

	private DefinesEPPopoverView popover = null;
	private DefinesActionBarView actionBar = null;
	private DefinesSearchBarView searchBar = null;
	protected DefinesListView definesListView = null;

	private static ArrayList<Integer> indexArray = new ArrayList<Integer>();

	private DefinesRelativeView rootLayout;
	private AlphabetIndexer alphaIndexer;

	private CustomIndexedViewAdapter listViewAdapter = null;

	/**
	 * Ordered user ids filled by UpdateList; positions in the list view are positions in this
	 * list.
	 */
	protected ArrayList<String> userList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		try {
			// If the intent has no extras, the exception is caught and title stays at its initial
			// empty value, so the fallbacks below still apply.
			Bundle extras = getIntent().getExtras();
			title = extras.getString("title");
			urn = extras.getString("urn");

			if (title == null) {
				title = "";
			}
			if (urn == null) {
				urn = "";
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + ex.getLocalizedMessage());
		}
		// Title falls back from the intent extra to the layout title for "Network", then to the
		// literal "Network".
		if (title.equals("")) {
			title = ApplicationData.GetLayoutTitle(this, "Network");
		}

		if (title.equals("")) {
			title = "Network";
		}

		hint = EPLocal.GetString(282);

		// Fills userTable, alphaIndexer and userList before any views exist; popover is still null
		// here, so SetMyId ends up as "".
		UpdateList();
		indexArray.add(0);

		return true;
	}

	public UserTable GetUserTable() {
		UserProfile up = ApplicationData.GetUserProfile(this);
		UserTable userTable = up.GetTable();
		return userTable;
	}

	@Override
	public void onResume() {
		super.onResume();
		NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
		ApplicationData.GetUserProfile(this).Register(this);
		UpdateList();

		// A three-slot array that GetActivePrimaryFilter fills when it returns true. Each name
		// other than myprofile is pressed again to reapply its filter; myprofile is skipped
		// because pressing it opens the profile screen.
		String [] nameList = new String[3];
		if (popover != null && popover.GetPopover().GetActivePrimaryFilter(nameList)) {
			for (int i = 0; i < nameList.length; i++) {
				if (nameList[i] != null && !nameList[i].equals("myprofile")) {
					PopoverButtonPress(nameList[i], true);
				}
			}
		}

		// Records which message filter the URN asked for: 0 none, 1 msg, 2 newmsg.
		int nUrnFilter = 0;
		if (urn != null) {
			ArrayList<String> valueList = new ArrayList<String>();
			// If parsing fails the list is emptied, and only a single value of msg or newmsg is
			// acted on.
			if (!EPUtility.ParseURN(urn, "network", "filter", valueList))
				valueList.clear();

			if (valueList.size() == 1) {
				if (valueList.get(0).equals("msg")) {
					PopoverButtonPress("msg", true);
					nUrnFilter = 1;
				} else if (valueList.get(0).equals("newmsg")) {
					PopoverButtonPress("newmsg", true);
					nUrnFilter = 2;
				}
			}
		}

		// Both message filters are switched off only when the URN set neither; with "newmsg" in
		// the URN, nUrnFilter is 2 and msg keeps its current state.
		if (nUrnFilter == 0) {
			PopoverButtonPress("msg", false);
			PopoverButtonPress("newmsg", false);
		}

		if (actionBar != null) {
			actionBar.UpdateActionBar();
		}

		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int tid) {

	}

	protected boolean HasHandler() {
		return true;
	}

	protected DefinesView SetHandler(DefinesView rootLayout) {
		Context context = this.getBaseContext();
		ApplicationData ad = ApplicationData.Get(context);
		int bgColor = Color.parseColor(ad.EP_BACKGROUND_COLOR);

		// The relative root holds the vertical column of header, action bar, search bar, separator
		// and list, with the popover added after it as a second child.
		this.rootLayout = new DefinesRelativeView(context);

		DefinesLinearView verLayout = new DefinesLinearView(context, false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, this.IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, context);

		actionBar = new DefinesActionBarView(context, this);
		verLayout.AddDefinesView(actionBar, context);

		searchBar = new DefinesSearchBarView(context, this, false);
		// The localized hint from BeforeActivityCreated is replaced when a caption override exists
		// for EP_CAPTION_QK_NETWORK.
		hint = EPUtility.CaptionOverride(this, "EP_CAPTION_QK_NETWORK", hint);
		searchBar.SetHint(hint);
		searchBar.SetFocus(false);
		verLayout.AddDefinesView(searchBar, context);

		verLayout.AddDefinesView(new DefinesSeparatorView(context), context);

		definesListView = new DefinesListView(context);
		definesListView.SetBackgroundColor(bgColor);
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		definesListView.SetScrollFast(true);
		verLayout.AddDefinesView(definesListView, context);

		this.rootLayout.AddDefinesView(verLayout, context);
		// nameList, labelList and iconList are parallel: entry k of each describes the same filter
		// button.
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("msg");
		nameList.add("newmsg");
		nameList.add("myprofile");
		ArrayList<String> labelList = new ArrayList<String>();
		labelList.add(EPLocal.GetString(292));
		labelList.add(EPLocal.GetString(293));
		labelList.add(EPLocal.GetString(294));
		ArrayList<String> iconList = new ArrayList<String>();
		iconList.add("menu_messages");
		iconList.add("menu_messages");
		iconList.add("menu_profile");
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		EPPopoverView.FillFilters(context, table, nameList, labelList, iconList, stateList);
		// nameList.size() is read after FillFilters, so the count matches the lists as they stand
		// after that call.
		this.popover = new DefinesEPPopoverView(this, nameList, labelList,
				iconList, stateList, 2,
				nameList.size(), resultsHeaderView.GetHeight(), table, true, this);
		this.rootLayout.AddDefinesView(popover, context);

		SetFilterButton();

		return this.rootLayout;
	}

	/**
	 * index must be below userList.size(), which is the count NumDefinesListViewItems reports.
	 */
	@Override
	public View DefinesListViewItemView(View v, int index) {
		LogUtil.i(TAG, "GetTableData: " + index);

		UserData userData = new UserData();
		// Loads only the main user data for the id at this position into a fresh UserData.
		userTable.GetTableDataMainOnly(ApplicationData.GetCurrentConfid(this), userList.get(index), userData);

		// CreateView is given the recycled view v and returns a view whose tag holds its
		// ViewHolder, which the cast on the next line relies on.
		v = NetworkItemView.ViewHolder.CreateView(getBaseContext(), v);
		NetworkItemView.ViewHolder userVh = (NetworkItemView.ViewHolder)v.getTag();
		userVh.fill(getBaseContext(), "user", userData);

		return v;
	}

	/**
	 * Tapping your own entry opens your profile and any other entry opens messaging with that
	 * user; SearchOverlayItemSelected applies the same rule.
	 */
	@Override
	public void DefinesListViewOnItemClick(View v, int index) {
		String myId = ApplicationData.GetUserProfile(this).GetMyId();

		/* Click on my profile to see up to date profile in network */
		if (userList.get(index).equals(myId)) {
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, this.getBaseContext(), myId, table);
		} else {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, userList.get(index));
		}
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created once on first use and reused, so every notifyDataSetChanged call reaches the
		// same adapter.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomIndexedViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		return userList.size();
	}

	/**
	 * alphaIndexer is set in UpdateList, which runs in BeforeActivityCreated, so these index
	 * callbacks need that call to have run first.
	 */
	@Override
	public int DefinesIndexedListViewPositionForSection(int section) {
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int DefinesIndexedListViewSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] DefinesIndexedListViewSections() {
		return alphaIndexer.getSections();
	}

	@Override
	public int OnSearchBarButtonClick(String tid, String searchTerm) {
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm) {
		return 0;
	}
	
	@Override
	public void OnSearchBarSelect(String tid) {
		// Clears the table's where-in restriction before opening the search overlay for this table
		// with the same hint.
		this.userTable.ClearWhereIn();
		NorbeRaLaunchFactory.LaunchSearchOverlay(this, this.table, hint, false, true);
	}

	@Override
	public void onClick(View v) {
		Context context = this.getBaseContext();
		// The "results:filter" tag is the one SetFilterButton puts on the header's right button;
		// the popover opens and a tip is shown, and every click still goes on to the parent
		// handler.
		if (v.getTag() != null && v.getTag().equals("results:filter")) {
			popover.GetPopover().Show();

			NorbeRaActivity.DidYouKnow(context, "FilterClick", EPLocal.GetString(295));
		}

		super.onClick(v);
	}

	private void SetFilterButton() {
		resultsHeaderView.SetButtonImg(this, "results:filter", "tab_settings_sta_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
	}

	public boolean PopoverButtonPress(String tid, boolean value) {
		boolean result = true;

		// myprofile opens a screen instead of toggling a filter; every other tid goes to the
		// popover.
		if (tid.equals("myprofile")) {
			/*
			 * Verify profile / allow empty profile
			 */
			UserProfile up = ApplicationData.GetUserProfile(this);
			String myId = up.GetMyId();

			boolean bShowMessage = false;
			String message = "";
			UserData userData = new UserData();

			// The blank-name warning is shown only when the user's data is found; if the lookup
			// fails, the code goes straight to the launch checks.
			if (up.GetUserDataFromId(myId, userData)) {
				String myName = userData.GetName();

				if (myName.trim().equals("")) {
					message = EPLocal.GetString(283);
					bShowMessage = true;
				}
			}

            if (bShowMessage) {
                AlertDialog alertDialog = new AlertDialog.Builder(NetworkActivity.this).create();
                alertDialog.setTitle(EPLocal.GetString(41));
                alertDialog.setMessage(message);
                alertDialog.setButton(EPLocal.GetString(82),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialog.show();

                // Returns false and opens nothing while the profile name is blank.
                return false;
            }

			// A known id opens the profile. With no id, a logged-out user gets the login page, and
			// a logged-in user gets nothing.
			if (myId != null && !myId.isEmpty()) {
				NorbeRaLaunchFactory.LaunchUserProfileActivity(this, this.getBaseContext(), myId, table);
			} else if (!up.IsLoggedIn(this)) {
				NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
			}
		} else {
			// The popover's result is returned. Only primary filters reload the list, but the
			// action bar is refreshed after every press, since its text and visibility depend on
			// the active filters.
			result = popover.GetPopover().ButtonPress(this, tid, value);
			if (popover.IsPrimaryFilter(tid)) {
				UpdateList();
			}
			actionBar.UpdateActionBar();
		}

		return result;
	}

	/*
	 * Launched from the search overlay: my own entry opens my profile, others open messaging.
	 */
	public void SearchOverlayItemSelected(String id) {
		String myId = ApplicationData.GetUserProfile(this).GetMyId();
		if (id.equals(myId)) {
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, this, id, table);
		} else {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, id);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops any where-in restriction left on the table, such as one from the search overlay.
		this.userTable.ClearWhereIn();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with Register in onResume, so updates arrive only while the activity is in the
		// foreground.
		ApplicationData.GetUserProfile(this).UnRegister(this);
	}

	@Override
	public void UserProfileUpdate(Context context, UserProfileItem upi) {
		// Table checks come before the type check, so an item for the message or user table never
		// reaches the profile branch. Message changes only redraw rows; user changes reload the id
		// list.
		if (upi.GetTable().equals("message")) {
			GetListViewAdapter().notifyDataSetChanged();
		} else if (upi.GetTable().equals("user")) {
			UpdateList();
		} else if (upi.GetType().equals("profile")) {
			if (upi.GetTid().equals("photo")) {
				GetListViewAdapter().notifyDataSetChanged();
			}
		}
	}

	public void UpdateList() {
		// Takes the table fresh from the user profile on every call rather than reusing the field.
		this.userTable = GetUserTable();
		alphaIndexer = userTable.GetAlphabetIndexer(ApplicationData.GetCurrentConfid(this));
		userTable.SetMyId(ApplicationData.GetUserProfile(this).GetMyId());

		ArrayList<String> orderList = new ArrayList<String>();
		orderList.add("name");

		// The SetMyId call above is overridden here: my id is kept only while a popover filter is
		// active, otherwise it is set to "".
		if (popover != null && popover.GetPopover().FilterActive()) {
			userTable.SetMyId(ApplicationData.GetUserProfile(this).GetMyId());
		} else {
			userTable.SetMyId("");
		}
		
		// Fills userList with ids ordered by name, using the current conf id.
		userTable.GetIdListCollateUnicode(ApplicationData.GetCurrentConfid(this), orderList, userList);
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncSuccess(Context context) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncFailure(Context context, int error_code, String error_message) {

	}

	/**
	 * Logged out, the button opens the login page. Logged in, it clears any active filters,
	 * updates the popover's state, reloads the list and resets the filter button. Both paths
	 * refresh the bar and the list.
	 */
	@Override
	public void ActionBarButtonPressed() {
		UserProfile up = ApplicationData.GetUserProfile(this);
		if (!up.IsLoggedIn(this)) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		} else {
			if (popover != null) {
				if (popover.GetPopover().FilterActive()) {
					popover.ClearAllFilters(this);
				}
				popover.GetPopover().UpdateFilterState(this);
				UpdateList();
				SetFilterButton();
			}
		}
		actionBar.UpdateActionBar();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public boolean ActionBarHidden() {
		// The bar is hidden before it exists and when a logged-in user has no active filter; it
		// shows while logged out or while a filter is active, matching ActionBarIcon and
		// ActionBarText.
		if (actionBar == null)
			return true;
		if (ApplicationData.GetUserProfile(this).IsLoggedIn(this)
				&& (popover == null || !popover.GetPopover().FilterActive())) {
			return true;
		}
		return false;
	}

	@Override
	public int ActionBarHeight() {
		return 45;
	}

	@Override
	public String ActionBarIcon() {
		String iconStr = null;
		if (!ApplicationData.GetUserProfile(this).IsLoggedIn(this)) {
			iconStr = "button_login_xml";
		} else {
			iconStr = "button_filter_off_xml";
		}
		return iconStr;
	}

	@Override
	public String ActionBarText() {
		// Stays null for a logged-in user with no active filter, which is when ActionBarHidden
		// hides the bar.
		String textStr = null;
		if (!ApplicationData.GetUserProfile(this).IsLoggedIn(this)) {
			textStr = EPLocal.GetString(136);
		} else if (popover != null && popover.GetPopover().FilterActive()) {
			String filterString = EPLocal.GetString(257);
			filterString += ": ";
			// The label is the localized filter word followed by ": ", passed to
			// GetCurrentFilterString to build the full text.
			textStr = popover.GetCurrentFilterString(filterString);
		}
		return textStr;
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		return true;
	}

	@Override
	public void OnListItemClick(Activity activity, String id) {
		// Do nothing yet
	}

	@Override
	public void OnListItemImageUpdate(String url) {
		// Redraws the rows so a newly loaded image shows up in its row.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnListItemImageUpdateFailed(String url) {

	}

	@Override
	public void OnListItemImageClick() {
		// Do nothing
	}
}
