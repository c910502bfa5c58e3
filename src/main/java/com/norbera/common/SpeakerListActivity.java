/*
 * Lists speakers from the "speakers" table through a SpeakerAdapter and a SpeakerDataSource, each
 * created lazily and reached through its getter. When CanDisplay is false, a grey overlay asks the
 * user to log in, and onResume opens the login web page once; the displayedLogin and loggingIn
 * flags stop that prompt from repeating when the user comes back from it. A filter popover drives
 * the action bar: its button presses refresh the list, and a "myprofile" press checks the user's
 * name and login state before opening their profile.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.SpeakerAdapter;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.SpeakerDataSource;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

public class SpeakerListActivity extends EPBaseListActivity {
	protected SpeakerTable mSpeakerTable;
	/**
	 * displayedLogin stops onResume from opening login again; loggingIn marks that the next pause
	 * comes from this activity's own login launch, so that pause keeps displayedLogin set.
	 */
	protected boolean displayedLogin = false;
	protected boolean loggingIn = false;
	protected FrameLayout disabledView;
	
	// default implementation
	protected boolean CanDisplay() {
		return true;
	}
	
	protected SpeakerAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new SpeakerAdapter(this, getDataSource());
		}
		return (SpeakerAdapter)mExpListAdapter;
	}
	
	protected SpeakerDataSource getDataSource() {
		if (mDataSource == null) {
			mDataSource = new SpeakerDataSource(this, mUrn);
		}
		return (SpeakerDataSource)mDataSource;
	}
	
	@Override
	protected EPTable getTable() {
		// Also stores the table in mSpeakerTable; the cast requires the table registered under
		// getTableName to be a SpeakerTable.
		mSpeakerTable = (SpeakerTable) ApplicationData.GetTable(this, getTableName());
		return mSpeakerTable;
	}
	
	@Override
	protected String getActivityTitle() {
		// The title falls back in this order: the "title" intent extra, the layout title for
		// "Speakers", then a caption override of a localized default; the result is kept in
		// mTitle, so the lookup runs only while it is empty.
		if (mTitle == null || mTitle.equals(""))
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				mTitle = extras.getString("title");
			// check for localization
			if (mTitle == null || mTitle.equals("")) {
				mTitle = ApplicationData.GetLayoutTitle(this, "Speakers");
			}
			if (mTitle == null || mTitle.equals("")) {
				mTitle = EPUtility.CaptionOverride(this, "EP_CAPTION_SPEAKER", EPLocal.GetString(115));
			}
		}
		return mTitle;
	}
	
	@Override
	protected String getTableName() {
		return "speakers";
	}
	
	@Override
	protected boolean allowCollapsibleGroups() {
		return false;
	}
	
	@Override
	protected String pinnedGroupViewTitle() {
		return null;
	}
	
	@Override
	protected View EmptyView() {
		return null;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int index) {

	}
	
	@Override
	public void onPause() {
		// Trace: resume with CanDisplay false sets both flags and opens login; the pause that
		// follows keeps displayedLogin true and clears loggingIn, so the next resume does not open
		// login again. Any other pause clears displayedLogin, so a later resume prompts again.
		if (!loggingIn) 
			displayedLogin = false;
		loggingIn = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// The overlay is refreshed first because the login state may have changed while the
		// activity was away.
		SetDisabledVisibility();
		if (!CanDisplay() && !displayedLogin) {
			displayedLogin = true;
			loggingIn = true;
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}
		super.onResume();
	}
	
	protected void SetDisabledVisibility() {
		if (disabledView != null) {
			if (CanDisplay())
				disabledView.setVisibility(View.INVISIBLE);
			else
				disabledView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected boolean storePopoverSetting() {
		// Popover settings are stored only when the data source does not use a selector set.
		return !getDataSource().useSelectorSet();
	}
	
	@Override
	protected boolean hasPopover() {
		return true;
	}
	
	@Override
	protected boolean showSecondaryFilterOption() {
		return !getDataSource().useSelectorSet();
	}
	
	@Override
	protected boolean showScheduleFilterOption() {
		return false;
	}
	
	@Override
	protected boolean showEmailFilterOption() {
		return false;
	}
	
	@Override
	protected boolean showCreditFilterOption() {
		return false;
	}
	
	@Override
	protected boolean showDateFilterOption() {
		return false;
	}
	
	@Override
	public boolean PopoverButtonPress(String id, boolean filterIsOn) {
		// The popover handles the press first; its result is returned unless the myprofile branch
		// returns earlier.
		boolean result = popover.GetPopover().ButtonPress(this, id, filterIsOn);
		if (id.equals("like") || id.equals("note")) {
			getExpListAdapter().notifyDataSetChanged();
		} 
		else if (id.equals("myprofile")) {
			UserProfile up = ApplicationData.GetUserProfile(this);
			String myId = up.GetMyId();
			UserData userData = new UserData();
			if (up.GetUserDataFromId(myId, userData)) {				
			    String m = userData.GetName();
			    // A name that is empty after trimming shows an alert and returns false, so the
			    // profile screen is not opened.
			    m = m.trim();
			    String myMsg = "";
			    boolean showAlert = false;
			    if (m.equals("")) {
			        myMsg += EPLocal.GetString(283);
			        showAlert = true;
			    }
			      
			    if (showAlert) {		  
			        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			        alertDialog.setTitle(EPLocal.GetString(41));					      
			        alertDialog.setMessage(myMsg);
			        alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			        	    }
			        	  });                                                
			          alertDialog.show();
			          
			          return false;
				 }
			} 
			// When the user's data is not found, or the name is present, the login check decides:
			// logged-out users get the login page, logged-in users with a non-empty id get their
			// profile, and true is returned in both cases.
			if (!up.IsLoggedIn(this)) {
				NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");				
			} else {
				if (myId != null && !myId.isEmpty()) {
					NorbeRaLaunchFactory.LaunchUserProfileActivity(this, getBaseContext(), myId, "user");
				}
			}
			return true;
		}
		// The press may have changed the filter state, so the filter button and the action bar are
		// refreshed.
		SetFilterButton();
		actionBar.UpdateActionBar();
		return result;
	}
	
	@Override
	public void onClick(View v) {
		// Only the overlay text carries the "login" tag; setting loggingIn keeps the pause caused
		// by this launch from clearing displayedLogin.
		if (v.getTag().equals("login")) {
			loggingIn = true;
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}
		else
			super.onClick(v);
	}
	
	protected View getAdditionalViews() {
		TextView tv = new TextView(getBaseContext());
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setPadding(EPUtility.DP(40), 0, EPUtility.DP(40), 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		tv.setTextColor(Color.DKGRAY);
		tv.setTag("login");
		tv.setClickable(true);
		tv.setOnClickListener(this);
		
		String text = EPLocal.GetString(513);
		text += "\n\n";
		text += EPLocal.GetString(525);
		tv.setText(text);
		
		// The overlay sits below a top padding and is hidden at once when CanDisplay is true;
		// until this runs disabledView is null and SetDisabledVisibility does nothing.
		disabledView = new FrameLayout(getBaseContext());
		disabledView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		disabledView.setPadding(0, EPUtility.DP(50), 0, 0);
		disabledView.addView(tv);
		SetDisabledVisibility();
		return disabledView;
	}
	
	@Override
	public boolean ActionBarHidden() {
		// The bar stays hidden unless the action bar and popover both exist and a filter is
		// active, the same test that ActionBarText uses.
		return (actionBar == null || popover == null || !popover.GetPopover().FilterActive());
	}
	
	@Override
	public String ActionBarIcon() {
		return "button_filter_off_xml"; 
	}
	
	@Override
	public String ActionBarText() {
		String msg = "";
		if (actionBar != null && popover != null && popover.GetPopover().FilterActive()) {
			
			msg += EPLocal.GetString(257);
			msg += ": ";
			msg = popover.GetCurrentFilterString(msg);
		}
		return msg;
	}
	
	@Override
	public void ActionBarButtonPressed() {
		// Filters are cleared and the popover state updated before the button and list refresh;
		// the action bar is updated even when no filter was active.
		if (popover.GetPopover().FilterActive()) {
			popover.ClearAllFilters(this);
			popover.UpdateFilterState(this);
			SetFilterButton();
			getExpListAdapter().notifyDataSetChanged();
		}
		actionBar.UpdateActionBar();
	}
	
	@Override
	protected boolean showQuickSearch() {
		return true;
	}
	
	@Override
	protected boolean showFullSearch() {
		return false;
	}
	
	@Override
	protected String searchHint() {
		if (mHint == null || mHint.equals("")) {
			mHint = EPLocal.GetString(335);
			mHint = EPUtility.CaptionOverride(this, "EP_CAPTION_QK_SPEAKERS", mHint);
		}
		return mHint;
	}
	
	@Override
	protected boolean focusOnSearch() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs after the base class is destroyed; if no data source existed yet,
		// getDataSource creates one here first.
		getDataSource().cleanup();
	}
	
	@Override
	protected boolean showMyProfileFilterOption() {
		// With this class's table name "speakers" this returns false; the option shows only for a
		// "members" table that is used as networking.
		return (getTableName().equals("members") && useActivityAsNetworking());
	}
	
	protected boolean useActivityAsNetworking() {
		return (((SpeakerTable)getTable()).useAsNetworking());
	}
}
