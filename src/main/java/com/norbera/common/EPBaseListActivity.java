package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Adapter.EPBaseExpListAdapter;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.View.EPExpListView;

import java.util.ArrayList;

//
//	EPBaseListActivity
//
//	- Combination of a DefinesTitleButtonHeaderView and an expandable list view
//  - Search is optional and may be: quick search, a link to the full search screen, or not present

public abstract class EPBaseListActivity extends NorbeRaActivity implements PopoverView.PopoverViewHandler, DefinesActionBarViewHandler, DefinesSearchBarViewHandler  {

	protected String									mTitle = "";
    protected EPDataSource mDataSource;
    protected String                                    mHint = "";
	protected String									mUrn = "";
    protected EPBaseExpListAdapter mExpListAdapter;
	private EPExpListView expListView;
    protected DefinesSearchBarView		searchBar = null;
	protected DefinesEPPopoverView		popover = null;
    protected DefinesActionBarView     actionBar = null;
	private View pinnedGroupView;
	
	private Parcelable storeListState = null;								// allows the ListView to store its state when it is set to the background, so we can recover it
	private int storeListPosition = 0;
	private int storeItemPosition = 0;
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";

	@Override public void onResume()
	{
		super.onResume();
		if (popover != null) { popover.GetPopover().UpdateFilterState(this); }
		UpdateList();
		SetFilterButton();
		if (actionBar != null) { actionBar.UpdateActionBar(); }
		
		// restore the list state and scroll position stored in onRestoreInstanceState()
		if (storeListState != null && expListView != null) {
			// Restored only after UpdateList has refilled and expanded the groups, so the saved
			// position points into the same rows; the saved state is reapplied on every resume,
			// not just the first.
			expListView.onRestoreInstanceState(storeListState); 
			expListView.setSelectionFromTop(storeListPosition, storeItemPosition);
		}
	}

	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	BEFORE ACTIVITY CREATED  -- reads the title and urn from the intent extras prior to the CreateList call
	//
	///////////////////////////////////////////////////////////////////////////////
	
	@Override protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{	
		// store the title
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getString returns null when "title" is missing, so mTitle may be null; only mUrn is
			// normalized to an empty string.
			mTitle = extras.getString("title");		// mTitle holds the name of the table, and the view's title.  If the desired title (NOT the popover title) is different, this may need to be overridden by the derived class
			mUrn = extras.getString("url");
            if (mUrn == null)  {
                mUrn = "";
            }
		}
		bList = true;
		return true;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	CREATE LIST
	//   - initializes the DefinesTitleButtonHeaderView for the given type of list view	
	
	@Override protected boolean CreateList(Context context)
	{	
		// create a relative layout to contain the ListView
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		relLayout.setBackgroundColor(Color.WHITE);

		// create a LinearLayout to hold the various components
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// create the DefinesTitleButtonHeaderView	
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(getActivityTitle());
		// SetPopover has to run before SetFilterButton, which does nothing while popover is null.
		SetPopover();
		SetFilterButton();		
		verLayout.addView(resultsHeaderView.BuildView(this));
        actionBar = new DefinesActionBarView(this, this);
        verLayout.addView(actionBar.BuildView(this));

		// initialize the DefinesSearchBarView
		if (showQuickSearch() || showFullSearch()) {
			searchBar = new DefinesSearchBarView(this, this, false);
			searchBar.SetHint(searchHint());
			searchBar.SetFocus(focusOnSearch());
			searchBar.SetBackgroundColor(ApplicationData.Get(this).BANNER_COLOR);
			verLayout.addView(searchBar.BuildView(this));
		}

		//Show a pinned group view if pinnedGroupViewTitle is not null
        if (pinnedGroupViewTitle() != null) {
            pinnedGroupView = NorbeRaViewFactory.CreateGroupViewNoArrow(this);
            NorbeRaViewFactory.FillGroupViewNoArrow(this, pinnedGroupView, pinnedGroupViewTitle());
            verLayout.addView(pinnedGroupView);
        } 
		
		EPBaseExpListAdapter listAdapter = getExpListAdapter();
		
		expListView = new EPExpListView(this, listAdapter);

		expListView.setDivider(null);
		expListView.setDividerHeight(0);	// remove the dividers between list items

        View emptyView;
		if ((emptyView = EmptyView()) != null) {
			verLayout.addView(emptyView);
			// setEmptyView makes the list toggle between itself and this view, depending on
			// whether the adapter is empty.
			expListView.setEmptyView(emptyView);
		}

        if (!allowCollapsibleGroups()) {
            // Without collapsible groups, the list cannot be folded, and ExpandAll keeps every
            // group open.
            expListView.noCollapse();
        }

		verLayout.addView(expListView);

		// add the LinearLayout to the relative layout
		relLayout.addView(verLayout);
			
		// add the PopoverView if present
		if (popover != null) 
			relLayout.addView(popover.BuildView(context));
	
		// allow derived classes to add additional views to the layout
		View additionalViews = getAdditionalViews();
		if(additionalViews != null){
			relLayout.addView(additionalViews);
		}

		// set the content for the activity
		setContentView(relLayout);
		return true;
	}
	
	/////////////////////////////////////////////////////
	//
	//	getAdditionalViews()
	//		- method to be overriden in derived classes to add additional views to the list's view hierarchy
	
	protected View getAdditionalViews(){
		return null;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	SET POPOVER -- loads a popover based on the current table	
	
	private void SetPopover()
	{
		if (hasPopover()) {
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> txts = new ArrayList<String>();
			ArrayList<String> imgs = new ArrayList<String>();
	
			names.add("like");								txts.add(EPLocal.GetString(310));						imgs.add("menu_star");			// like
			names.add("note");								txts.add(EPLocal.GetString(145));						imgs.add("menu_note");			// notes
			if (showScheduleFilterOption()) {
				names.add("schedule");							txts.add(EPLocal.GetString(311));						imgs.add("menu_schedule");		// schedule
			}
			if (showEmailFilterOption()) {
				names.add("email");								txts.add(EPLocal.GetString(37));						imgs.add("menu_send");			// email
			}
			if (showCreditFilterOption()) {
				String cap = EPLocal.GetString(312);
				cap += " ";
				cap += ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
				cap += " ";
				
				names.add("credit");							txts.add(cap);						imgs.add("menu_credits");		// credits
			}
			// numPrimaryFilters counts like and note plus the optional schedule, email and credit
			// entries; date and anything added by FillFilters fall after it. With schedule only,
			// it is 3.
			int numPrimaryFilters = names.size();
			if(showDateFilterOption()){
				names.add("date");								txts.add(EPLocal.GetString(498));					imgs.add("menu_filter");		// date filtering
			}
			ArrayList<Boolean> states = new ArrayList<Boolean>();	
			EPPopoverView.FillFilters(this, getTableName(), names, txts, imgs, states, showSecondaryFilterOption(), storePopoverSetting());
			// numFilters is taken after FillFilters returns, so it counts whatever that call added
			// but not myprofile, which is appended afterwards with its own false state.
			int numFilters = names.size();
			if (showMyProfileFilterOption()) {
				names.add("myprofile");	txts.add(EPLocal.GetString(294));	imgs.add("menu_profile");	states.add(false);
			}
			// resultsHeaderView must already exist, since its height is passed in; CreateList
			// therefore builds it before calling SetPopover.
			popover = new DefinesEPPopoverView(this, names, txts, imgs, states, numPrimaryFilters, numFilters, resultsHeaderView.GetHeight(), getTableName(), storePopoverSetting(), this);
		}
	}

	protected boolean BuildActivityAfterViewsCreated() { return true; }
	protected boolean HasHandler() { return false;	}
	protected DefinesView SetHandler(DefinesView definesView) 	{ return null; } 	
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	DefinesView CLASS
	//	
	
	// override DefinesView::onClick()
	public void onClick(View v) { 
		Context ctx = getBaseContext();
		if (v.getTag().equals("results:filter")) { // popup the filter menu
			popover.GetPopover().Show();	
			NorbeRaActivity.DidYouKnow(ctx, "FilterClick", EPLocal.GetString(207));
		}
		else if (v.getTag().equals("HomeButton")) {	//return to home activity
			super.onClick(v);
		}

	}	
	
	protected boolean showSecondaryFilterOption() {
		// Secondary filters are offered only when the data source has an empty urn.
		return getExpListAdapter().getDataSource().getUrn().length() <= 0; 
	}
	
	
	public void OnFilterClick() {
		String url = ApplicationData.Get(this).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, url);
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	DefinesSearchBarViewHandler CLASS - methods must be implemented

	protected String searchHint() {	
		return EPLocal.GetString(314); 
	}

	// OnSearchBarButtonClick()
	// - called when the search button is pressed with the text that was typed to the edit box
	// - to allow a text search to be performed from the search bar
	public int OnSearchBarButtonClick(String buttonName, String text)   
	{
		// Returning 0 tells the search bar that the data did not change, so no search runs.
		return 0;	// return zero if data unchanged so search will no occur
	}	


	// OnSearchBarButtonKeyInput()
	// - called when user enters a set of characters to the search bar - return > 0 if data has been changed
	public int OnSearchBarButtonKeyInput(String text) 
	{
		return 0;	// return zero if data unchanged so search will no occur
	} 


	// OnSearchBarSelect()
	// - the search bar has been selected; launches the search overlay when quick search is enabled
	public void OnSearchBarSelect(String tid) 
	{
		if (showQuickSearch()) {
			// The where-in restriction is cleared before the overlay opens. With full search
			// alone, selecting the bar does nothing here.
			if (getTable() != null) getTable().ClearWhereIn();
			NorbeRaLaunchFactory.LaunchSearchOverlay(this, getTableName());
		}
	}	

	
	///////////////////////////////////////////////////////////////////////////////
	//
	// Popover Hint
	// - calls the popover if it is the first time the screen is loaded
	public void PopoverHint(String hint)
	{		
		// The same setting key is shared by every list screen, so the hint appears only once
		// across all of them.
		if (!ApplicationData.GetSettingBool("urn:norbera:all:agenda:hide:popover", this))//only show the popover hint the first time
		{
			
			if(hint.length() > 0)//show Toast if text is present
			{
			
					// Two back-to-back toasts with the same text keep the hint on screen for two
					// long toast durations.
					for (int i = 0; i < 2; i++) Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
			}
			if(popover != null)
				popover.GetPopover().Show();
			// The flag is set even when the hint is empty, so neither the toast nor the popover is
			// shown again.
			ApplicationData.SetSettingBool("urn:norbera:all:agenda:hide:popover", true, this);			
		}
	}

	
	///////////////////////////////////////////////////////////////////////////////
	//
	// SetFilterButton()	
	
	protected void SetFilterButton()
	{
		if (popover != null) {
			if (popover.GetPopover().FilterActive())
				resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			else
				resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	}
	

	
	///////////////////////////////////////////////////////////////////////////////
	//
	// PopoverButtonPress()	
	//		- callback from PopoverView
	//		- 'name' is the filter button name
	//		- 'state' is the new state of the button: true = pressed, false = not pressed
	// Returns: True if we launched a new activity from popover filter option click.
	
	public boolean PopoverButtonPress(String name, boolean state) 
	{
		// Assumes popover and actionBar already exist; this callback only comes from the popover.
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, name, state);
		UpdateList();
        actionBar.UpdateActionBar();
        int num = getExpListAdapter().totalChildrenAllGroups();
		// If the new filter leaves no children in any group, it is undone: the table's where-in is
		// cleared, the button is turned off, and the stored profile filter is removed before the
		// list is refreshed again.
		if (num == 0) {		// the search now has no matches so clear the search, restore the previous state, and post a message to the user
			EPTable table = getTable();
			table.ClearWhereIn();
			EPPopoverView popoverView = popover.GetPopover();
			popoverView.SetState(this, name, false);
			ApplicationData.GetUserProfile(this).Remove(this, getTableName(), "filter", name);						
			popoverView.NoMatchingItemsDialog(this);
			UpdateList();
		}
		// The result comes only from ButtonPress; undoing a filter that gave no matches does not
		// change it.
		return bLaunchedPopoverFilter;
		
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	// DefinesActionBarViewHandler implementation	
	
	public void ActionBarButtonPressed() 
	{
		if(popover !=null){
			// Clears the filters first, so UpdateList and the action bar below reflect the
			// unfiltered list.
			popover.ClearAllFilters(this);
			popover.UpdateFilterState(this);
			SetFilterButton();
		}
		UpdateList();
        actionBar.UpdateActionBar();
	}
	
	public boolean ActionBarHidden() {
		// Hidden unless a popover exists and one of its filters is active.
		return popover == null || popover.GetPopover().FilterActive() == false;
	}
	
	public int ActionBarHeight() {
		return 45;
	}

	public String ActionBarIcon() {
		return "button_filter_off_xml";
	}
	
	public String ActionBarText() {
		String text = EPLocal.GetString(257);
		text+= ": ";
		if(popover !=null){
			// Without a popover, the text is just the localized prefix followed by ": ".
			text = popover.GetCurrentFilterString(text);
		}
		return text;
		
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// CALLBACKS TO KEEP STATE OF LISTS - saves states of ListViews so they return to their previous location
	
	// store the saved state so we can restore it in onResume()
	protected void onRestoreInstanceState (Bundle state) {
		super.onRestoreInstanceState (state);
		storeListState = state.getParcelable(LIST_STATE_KEY);
		storeListPosition = state.getInt(LIST_POSITION_KEY); 
		storeItemPosition = state.getInt(ITEM_POSITION_KEY); 
	}

	// store the current state so we can restore it in onResume()
	protected void onSaveInstanceState (Bundle state) { 
		super.onSaveInstanceState(state);
		if (expListView != null) {
			// The fields are filled here as well as in the bundle, so a later onResume in the same
			// instance restores this same position.
			storeListState = expListView.onSaveInstanceState();	// get and save the state of the ListView
			state.putParcelable(LIST_STATE_KEY, storeListState); 
			storeListPosition = expListView.getFirstVisiblePosition(); 
			state.putInt(LIST_POSITION_KEY, storeListPosition); 
			View itemView = expListView.getChildAt(0);
			// The first visible child's top is the pixel offset of a partly scrolled-off row. For
			// example, position 12 with top -30 reopens with row 12 shifted up 30 pixels; with no
			// children the offset is 0.
			storeItemPosition = (itemView == null) ? 0 : itemView.getTop();
			state.putInt(ITEM_POSITION_KEY, storeItemPosition); 
		}
	}


    /////////////////
    //
    // UpdateList()
    //
    // Refreshes the filter state and the list contents
    //

    public void UpdateList()
    {
        if (popover != null) { popover.UpdateFilterState(this); }
        SetFilterButton();
        if (actionBar != null) { actionBar.UpdateActionBar(); }
        // Expanding after the data change also opens groups that the new data added.
        getExpListAdapter().notifyDataSetChanged();
        ExpandAll();
    }

    private void ExpandAll() {
        if (expListView != null) {
            int num = getExpListAdapter().getGroupCount();
            for (int idx = 0; idx < num; idx ++) {
                // Only collapsed groups are expanded; already-open groups are left as they are.
                if (!expListView.isGroupExpanded(idx)) {
                    expListView.expandGroup(idx);
                }
            }
        }
    }

	protected abstract boolean allowCollapsibleGroups();
	protected abstract String getActivityTitle(); //Should set mTitle and return mTitle in derived class
	protected abstract boolean storePopoverSetting(); //Store popover settings?
	protected abstract String getTableName(); //Should return name of table
	protected abstract EPTable getTable(); //Should return table
	protected abstract boolean hasPopover(); //Whether activity has a popover
	protected abstract View EmptyView(); //View for the list when it is empty
	protected abstract boolean showQuickSearch();
	protected abstract boolean showFullSearch();
	protected abstract boolean focusOnSearch();
	protected abstract EPBaseExpListAdapter getExpListAdapter();
	protected abstract EPDataSource getDataSource();
    protected abstract String pinnedGroupViewTitle();

    // Filter popover criteria
	protected abstract boolean showScheduleFilterOption();
	protected abstract boolean showEmailFilterOption();
	protected abstract boolean showCreditFilterOption();
	protected abstract boolean showDateFilterOption();
	protected abstract boolean showMyProfileFilterOption();
}
