package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the standard NorbeRa list view used to display lists of items that
 * have common attributes.  
 * @see NorbeRaActivity
 *
 */

public class NorbeRaListActivity extends NorbeRaActivity implements DefinesExpListViewHandler, View.OnClickListener, 
																PopoverView.PopoverViewHandler, DefinesActionBarViewHandler, DefinesSearchBarViewHandler {
	/**
	 * Both default to empty and stay empty when the intent carries no extras, so neither is ever
	 * null when read later.
	 */
	String title = "";
	String urn = "";

	//popup window
	protected DefinesEPPopoverView popover = null;
	protected DefinesActionBarView actionBar = null;
	protected DefinesExpListView expListView = null;
	protected ExpListAdapter expListViewAdapter = null;
	protected DefinesSearchBarView searchBar = null;
	
	/**
	 * One inner list per section is the intended shape; nothing in this class reads or fills it.
	 */
	List<List<String>> idListList = new ArrayList<List<String>>();
	
	/**
	 * Bundle keys for the list's scroll state; the values are also kept in the fields below so
	 * onResume can restore them.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * Null means no state was saved or restored yet, and onResume then leaves the scroll position
	 * alone.
	 */
	private Parcelable storeListState = null;
	private int storeListPosition = 0;
	private int storeItemPosition = 0;

	/**
    * Whether to show the quick search BAR.
    * @return returns true if quick search should be shown by default
    */
   protected boolean ShowQuickSearch(){
   	return false;
   }

   /**
    * Whether to show the full search screen.
    * @return returns true if full search should be shown by default
    */
   protected boolean ShowFullSearch(){
   	return false;
   }
   
   /**
    * The hint to display in the search bar
    * @return returns the hint text
    */
   protected String SearchHint(){
   	return EPLocal.GetString(314);
   }
	
    /**
     * If a filter URN was passed in to replace the built in filter option and
     * a filter is clicked the command is passed off to the launch factory.
     */
    public void OnFilterClick(){
		// This local urn hides the urn field; the session filter URN is launched, not the one
		// passed in the intent.
		String urn = ApplicationData.Get(this).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, urn);
    }
    
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		//read in the title of the top container to display
		Bundle extras = this.getIntent().getExtras();
		// A missing "title" falls back to a localized default, and a missing "url" becomes empty
		// so ShowSecondaryFilterOption can call length() on it.
		if( extras != null ){
			title = extras.getString("title");
			if(title == null){
				title = EPLocal.GetString(107);
			}	
			urn = extras.getString("url");
			if(urn == null){
				urn = "";
			}
		}
		return true;
	}


	/**
	 * This is used to indicate to the super class that our logic has a handler defined
	 * for a single view it has defined.
	 * @return returns true if the Activity logic has defined a handler for a view
	 */
	protected boolean HasHandler(){
		return true;
	}


	/**
	 * This is used to indicate the view has been built successfully.
	 * @return returns true the activity view was successfully created and initialized.
	 */
	protected boolean BuildActivityAfterViewsCreated(){
		return true;
	}
	
	/**
	 * This method is used by the NorbeRaActivity to give the logic the 
	 * custom view it can place into the top level view from the Device
	 * abstraction layer.
	 * @param view the top level view provided by the device abstraction layer
	 * @return returns a view the lowest level view that has been fully initialized and populated.
	 */
	protected DefinesView SetHandler(DefinesView view){
    	// Builds header, action bar, optional search bar and list stacked vertically, then adds
    	// the popover to the outer relative layout after that stack.
    	Context context = this.getBaseContext();

		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		
		DefinesLinearView verLayout = new DefinesLinearView(context, false);	//create vertical linear layout
		verLayout.SetHeightWrap(false);
		// Must be created before the popover below, which is given this header's height.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, context);	

		actionBar = new DefinesActionBarView(context, this);
		verLayout.AddDefinesView(actionBar, context);	
		
		//if search is enabled add searchBar
		if( this.ShowQuickSearch() || this.ShowFullSearch() ){
			searchBar = new DefinesSearchBarView(context, this, false);
			searchBar.SetHint(SearchHint());
			searchBar.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
			verLayout.AddDefinesView(searchBar, context);	
		}
		
		expListView = new DefinesExpListView(context);
		expListView.SetHandler(this);
		
		//set empty view for list
		View emptyView = EmptyView();
		if( emptyView != null ){
			expListView.SetEmptyView(emptyView);
		}
		
		verLayout.AddDefinesView(expListView, context);
		relLayout.AddDefinesView(verLayout, context);

		//Create the popover
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<String> icons = new ArrayList<String>();
        tags.add("like");
        labels.add(EPLocal.GetString(310));
        icons.add("menu_star");
        tags.add("note");
        labels.add(EPLocal.GetString(145));
        icons.add("menu_note");
        if( ShowScheduleFilterOption() ){
            tags.add("schedule");
            labels.add(EPLocal.GetString(311));
            icons.add("menu_schedule");
        }
        if( ShowEmailFilterOption() ){
            tags.add("email");
            labels.add(EPLocal.GetString(37));
            icons.add("menu_send");    
        }
        if( ShowCreditFilterOption() ){
        	// The label is the localized word, a space, the tracking caption and a trailing space.
        	String temp = EPLocal.GetString(312);	//Credit 
    		temp += " ";
    		temp += ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
    		temp += " ";
            tags.add("credit");
            labels.add(temp);
            icons.add("menu_credits");
        }
        //capture the number of tags at this time.
        int iLastPrimaryFilter = tags.size();
        
        //add date sorter to bottom of list
        if( ShowDateFilterOption() ){
            tags.add("date");
            labels.add(EPLocal.GetString(498));
            icons.add("menu_filter");
        }
        ArrayList<Boolean> states = new ArrayList<Boolean>();
        // tags.size() is read again after this call, so the popover gets the list length as it
        // stands after FillFilters.
        EPPopoverView.FillFilters(this, this.GetTableName(), tags, labels, icons, states, this.ShowSecondaryFilterOption(), this.ShowSecondaryFilterOption());
        popover = new DefinesEPPopoverView(this, tags, labels, icons, states, iLastPrimaryFilter, tags.size(),
                                    resultsHeaderView.GetHeight(), GetTableName(), ShowSecondaryFilterOption(), this);
        
        relLayout.AddDefinesView(popover, context);
        
        //update the filter button image to indicate if it is on or not
        SetFilterButton();

		return relLayout;
	}


	/**
	 * This defined stub method is used to indicate to the framework whether or not 
	 * the popover state should be retained from previous selections.  If set to false
	 * the popover filters will be cleared as the framework loads.
	 * @return returns true to retain the previous popover filter settings, false to clear settings.
	 */
	protected boolean StorePopoverSetting(){
		return true;
	}

	/**
	 * This defined stub method is used by the framework to acquire the 
	 * EPTable object used by the activity.
	 * @return returns the EPTable object defined by the activity
	 */
	protected EPTable GetTable(){
		return null;
	}
	
	/**
	 * This defined stub method is used by the framework to acquire the 
	 * name of the table used by the activity.
	 * @return returns the table name defined by the activity
	 */
	protected String GetTableName(){
		return "";
	}
	
	/** 
	 * This defined method is used to indicate to the framework wether or not to show
	 * the schedule filter option in one of its popovers.
	 *  
	 * @return returns true if the schedule filter should be visible in the popover.
	 */
	protected boolean ShowScheduleFilterOption(){
		return false;
	}
	
	/**
	 * This defined method is used to indicate to the framework wether or not to show
	 * the email filter option in one of its popovers.
	 * 
	 * @return returns true if the email filter should be visible in the popover.
	 */
	protected boolean ShowEmailFilterOption(){
		return false;
	}

	/**
	 * This defined method is used to indicate to the framework wether or not to show
	 * the credit filter option in one of its popovers.
	 * 
	 * @return returns true if the credit filter should be visible in the popover.
	 */
	protected boolean ShowCreditFilterOption(){
		return false;
	}
	
	/**
	 * This defined method is used to indicate to the framework wether or not to show
	 * the secondary filter options in one of its popovers.
	 * 
	 * @return returns true if no URN was passed in, so the secondary filters should be visible.
	 */
	protected boolean ShowSecondaryFilterOption(){
		// Secondary filters are hidden whenever a URN was passed in the intent.
		if( urn.length() > 0){
			return false;
		}
		return true;
	}
	
	/**
	 * This defined method is used to indicate to the framework wether or not to show
	 * the date filter option in one of its popovers.
	 * 
	 * @return returns true if the date filter should be visible in the popover.
	 */
	protected boolean ShowDateFilterOption(){
		return false;
	}

	/**
	 * This method is called when a filter button has been clicked
	 */
	public void onClick ( View v ){
		Context context = this.getBaseContext();
		// Every view routed here must carry a tag; a null tag throws on equals.
		if( v.getTag().equals("results:filter")){
			popover.GetPopover().Show();
			
			//show a did you know hint for the agenda list
			if( GetTableName().equals("agenda") ){
				//and there are entries in the list
				if( NumDefinesExpListViewItemsAllGroups() > 0 ){
					NorbeRaActivity.DidYouKnow(context, "FilterClick", EPLocal.GetString(207));
				}
			}

		}
		else if( v.getTag().equals("HomeButton")){
			super.onClick(v);
		}
	}
	
	/**
	 * This method is called when the list view needs an adapter object to bind the view to a list adapter.
	 * @return returns a ExpListAdapter object
	 */
	public ExpListAdapter GetExpListViewAdapter(){
		// Created once on first request and reused, so every refresh notifies the same adapter the
		// list is bound to.
		if( expListViewAdapter == null ){
			expListViewAdapter = new ExpListAdapter( this );
		}
		return expListViewAdapter;
	}
	
	/**
	 * This method is called when the ExpListView requests a group item view.
	 * @param convertView the previous view to recycle
	 * @param groupPosition the position of the group item to display
	 * @param isExpanded whether or not the group is expanded
	 * @return returns a view object
	 */
	public View DefinesExpListViewGroupItemView (View convertView, int groupPosition, boolean isExpanded ){
		// Group views have no child, so 0 is passed to let NeedsNewView share one signature with
		// row views.
		int childPosition = 0;
		View v = null;
		//determine if the list view needs to create a new view object
		if( NeedsNewView(groupPosition, childPosition, convertView) ){
			//create the view
			v = CreateGroupView( groupPosition, isExpanded );
		}
		else{
			//relabel the view
			v = convertView;
		}
		
		//now populate the view object with the groups data
		v = FillGroupView( groupPosition, v, isExpanded );
		
		return v;
	}

	/**
	 * This method is called from DefinesExpListViewGroupItemView to determine
	 * if a new view for a group/child position needs created or if the view needs
	 * to just be relabeled.
	 * @param groupPosition the position of the group the view is going into.
	 * @param childPosition the position of the child in the group the view is going into
	 * @param convertView the view that will be relabeled if it doesn't need created.
	 * @return returns if the view needs created.
	 */
	protected boolean NeedsNewView(int groupPosition, int childPosition, View convertView ){
		// By default any recycled view is reused; a subclass mixing different row layouts must
		// override this to force new views.
		if( convertView == null ){
			return true;
		}

		return false;
	}
	
	/**
	 * This method is called when the ExpListView requests a item view.
	 * @param convertView the previous view to recycle
	 * @param groupPosition the position of the group item to display
	 * @param childPosition the position of the item within the group
	 * @param isLastChild whether or not the item is the last in its group
	 * @return returns a view object
	 */
	public View DefinesExpListViewItemView (View convertView, int groupPosition, int childPosition, boolean isLastChild ){
		View v = null;
		
		//determine if the list view needs to create a new view object
		if( NeedsNewView(groupPosition, childPosition, convertView) ){
			//create the view
			v = CreateRowView( groupPosition, childPosition );
		}
		else{
			//relabel the view
			v = convertView;
		}
		
		//now populate the view object with the groups data
		v = FillRowView( groupPosition, childPosition, v );
		
		return v;
	}
	
	/**
	 * This method is called when the ExpListView requests the number of groups
	 * in the underlying list datastructure 
	 * @return returns the number of group items
	 */
	public int NumDefinesExpListViewGroupItems(){
		return GetNumberOfSections();
	}

	/**
	 * This method is used to check whether the list has any entries
	 * @return returns the number of sections
	 */
	public int NumDefinesExpListViewItemsAllGroups(){
		// Returns the section count, not the row total, so it is zero only when there are no
		// groups.
		return GetNumberOfSections();
	}
	
	/**
	 * This method is called when the ExpListView requests the number of items
	 * for a given group in the underlying list datastructure 
	 * @param groupPosition the position of the group item for which the number of items are desired.
	 * @return returns the number of items in the group.
	 */
	public int NumDefinesExpListViewItems(int groupPosition){
		return GetNumberOfRows(groupPosition);
	}
	
	/**
	 * This method is called by NorbeRaLogic objects to refresh the view.
	 */
	protected void UpdateList(){
		// Refreshing the button first keeps it in step with the filter state the reloaded data
		// uses.
		SetFilterButton();
		if( popover != null && popover.GetPopover() != null && popover.GetPopover().PrimaryFilterActive() ){
		}

		//now notify the list view that it should relaod its data from the data structure.
		GetExpListViewAdapter().notifyDataSetChanged();
		// Re-expands every group after the reload; expListView must already exist, so this may
		// only run after SetHandler.
		expListView.ExpandAll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    //refresh the popover filter state
	    if( popover != null ){
	    	// Filter state is refreshed before UpdateList so the list and button reflect it.
	    	popover.GetPopover().UpdateFilterState(this);
	    }	    

	    UpdateList();
		
		//update title button
		this.SetFilterButton();	
		
		if(actionBar != null) {
			actionBar.UpdateActionBar();
		}
		
		// Restores the list and then moves it to the saved first visible item with its pixel
		// offset from the top.
		if( storeListState != null ){
			expListView.GetLv().onRestoreInstanceState(storeListState);
			expListView.GetLv().setSelectionFromTop(storeListPosition, storeItemPosition);
		}
	}	

	/**
	 * This method is used to show the first popover hint
	 * @param strHintText the hint text to display before the popover is shown
	 */
	public void PopoverHint(String strHintText){
		// The hint and popover appear only once; the setting is written right after showing them.
		if( false == ApplicationData.GetSettingBool("urn:norbera:all:agenda:hide:popover", this) )
		{
			if(strHintText.length() > 0){
				// Two identical long toasts queue one after the other, keeping the hint on screen
				// about twice as long.
				for(int i=0; i < 2; i++)
					Toast.makeText(NorbeRaListActivity.this, strHintText, Toast.LENGTH_LONG).show();
			}
			
			popover.GetPopover().Show();
			ApplicationData.SetSettingBool("urn:norbera:all:agenda:hide:popover", true, this);
		}
	}
	
	/**
	 * This method is used to set the filter button image depending whether or not it is active
	 */
	void SetFilterButton(){
		//turn filter button blue when contains filters
	    if( popover != null ){
	   		// Needs resultsHeaderView, which SetHandler creates before the popover.
	   		if( popover.GetPopover().FilterActive() ){
	   			//filter is on
				resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);	
	   		}
	   		else{
	   			//filter is off
				resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);	
	   		}
	    }
	}
	
	/**
	 * This method is called when the filter buttons are pressed
	 */
	public boolean PopoverButtonPress(String tag, boolean selected){
		//The EPPopoverView logic will make the necessary changes to the popover view based upon this button
		//press.  If it returns true ti means a new window has been launched from this button selection.
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, tag, selected);
		
		// The list is reloaded before the count check so the count reflects the newly applied
		// filter.
		UpdateList();
		actionBar.UpdateActionBar();
		
		// A filter that leaves no sections is undone: table filter cleared, button state reset,
		// saved profile entry removed, the user warned, and the list reloaded once more.
		if( NumDefinesExpListViewItemsAllGroups() == 0 ){
			//user has selected a filter which results in no matchs
			if( GetTable() != null )
				GetTable().ClearWhereIn();
			
			//turn off this filter again and warn about no items
			EPPopoverView popoverView = popover.GetPopover();
			popoverView.SetState(this, tag, false);
			ApplicationData.GetUserProfile(this).Remove(this, this.GetTableName(), "filter", tag );

			popoverView.NoMatchingItemsDialog(this);
			UpdateList();
		}
		
		return bLaunchedPopoverFilter;
	}

	/**
	 * This method is called when the user click on the selected filter badge in the 
	 * action bar to remove the filter(s)
	 */
	public void ActionBarButtonPressed (){
		//clear the filter
		if( popover != null ){
			// Filters are cleared before the state is refreshed, so the refreshed state shows none
			// active.
			popover.ClearAllFilters(this);
			popover.UpdateFilterState(this);
			//turn filter button back to normal state
	    	SetFilterButton();
		}
	    
		//redraw table without search results
		UpdateList();
		actionBar.UpdateActionBar();
	}
	
	/**
	 * This method is called to determine if the Action bar is hidden
	 * @return returns true if hidden or false if not.
	 */
	public boolean ActionBarHidden (){
		// Hidden when there is no popover or no filter is active, so the filter badge shows only
		// while filtering.
		return ((popover == null) || (!popover.GetPopover().FilterActive()));
	}
	
	/**
	 * This method is called to determine the height of the Action Bar in
	 * logical pixels, not relative to the underlying OS so that the Framework
	 * can hide it.
	 * @return returns the system independent integer height of the action bar
	 */
	public int ActionBarHeight (){
		// Fixed height of 45 in logical units, independent of screen density.
		return 45;
	}
	
	/**
	 * This method is called to determine the name of the icon that is used by the action bar.
	 * @return returns the filename of the icon to be used
	 */
	public String ActionBarIcon (){
		return "button_filter_off_xml";
	}
	
	/**
	 * This method is called to get the text to be displayed by the action bar.
	 * @return returns the text to be displayed
	 */
	public String ActionBarText (){
		//get the latest text that indicates the current filer settings
		String msg = EPLocal.GetString( 257 );
		msg += ": ";
		
		// The localized label plus ": " is handed over as the prefix of the filter description.
		return popover.GetCurrentFilterString(msg);
	}
	
	@Override
	protected void onRestoreInstanceState ( Bundle savedInstanceState ){
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys give null and 0, which onResume treats as nothing to restore or the top of
		// the list.
		storeListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
		storeListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
		storeItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
	}
	
	@Override
	protected void onSaveInstanceState ( Bundle outState ){
	   	super.onSaveInstanceState(outState);
	    
	   	// Stored in the fields as well as the bundle, so a later onResume in the same instance
	   	// restores the same position.
	   	storeListState = this.expListView.GetLv().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, storeListState);
        
        //get current top list view position
	    storeListPosition = expListView.GetLv().getFirstVisiblePosition();
	    outState.putInt(LIST_POSITION_KEY, storeListPosition);
	    
	    //gets the position of top item
	    View v = expListView.GetLv().getChildAt(0);
	    // getTop is the first visible child's offset from the list top, often negative; first
	    // visible 12 and top -30 reopen at item 12 shifted 30 pixels up. With no children the
	    // offset is 0.
	    storeItemPosition = (v == null) ? 0 : v.getTop();
	    outState.putInt(ITEM_POSITION_KEY, storeItemPosition);
	}

	/**
	 * Defaults give an empty list; subclasses override these to supply sections, rows and their
	 * views.
	 */
	int GetNumberOfSections(){ return 0;  }
	String GetSectionTitle(int section){ return ""; }
	int GetSectionColor(int section){ return Color.parseColor("#EEEEEE"); }
	String GetSectionRightTitle(int section){ return ""; }
	int GetNumberOfRows(int section){ return 0; }
	int GetRowHeight (){ return 40; }
	View CreateGroupView(int section, boolean isExpanded){ return NorbeRaViewFactory.CreateGroupView(this.getBaseContext(),isExpanded); }
	/**
	 * The row count of the section is passed as text for the group view.
	 */
	View FillGroupView(int section, View v, boolean isExpanded){ return NorbeRaViewFactory.FillGroupView(this.getBaseContext(), v, this.GetSectionTitle(section), "" + this.GetNumberOfRows(section), isExpanded); }
	View CreateRowView(int section, int row){ return new View(this); }

	View FillRowView(int section, int row, View v){ return v; }
	void OnRowSelect(int section, int row){  }

	/**
	 * This method is called when a list item is selected.  This method fires the 
	 * OnRowSelect() method in the underlying list view class.
	 * @param v The view that was selected.
	 * @param groupPosition The position of the group of the selected item.
	 * @param childPosition The position of the selected item within its group.
	 */
	public void DefinesExpListViewOnItemClick ( View v, int groupPosition, int childPosition ){
			OnRowSelect(groupPosition, childPosition);     
	}

	/**
	 * This method is called when a list item is selected and held.  This method fires the 
	 * OnRowLongPress() method in the underlying list view class.
	 * @param v The view that was selected.
	 * @param groupPosition The position of the group of the selected item.
	 * @param childPosition The position of the selected item within its group.
	 */
	public void DefinesExpListViewOnItemLongClick ( View v, int groupPosition, int childPosition ){
			OnRowLongPress(groupPosition, childPosition);   
	}

	/**
	 * This method can defined to be called when a long click action is detected by the system
	 * on an item in the list.  The passed positions can be used to acquire relevant data from
	 * the underlying data structure.  Currently a long click does nothing by default.
	 * @param groupPosition the group of the item that was long clicked.
	 * @param childPosition the index of the item within its group.
	 */
	protected void OnRowLongPress ( int groupPosition, int childPosition ){}

	/**
	 * Search bar button and key input callbacks; they do nothing by default.
	 */
	public int OnSearchBarButtonClick ( String value, String hint ){ return 0; }
	public int OnSearchBarButtonKeyInput ( String value ){ return 0; }
	
	
	/**
	 * Called when the search bar is selected.
	 * @param value the current search term
	 */
	public void OnSearchBarSelect( String value ){
		// The search overlay opens only in quick search mode; with full search alone, selecting
		// the bar does nothing here.
		if( ShowQuickSearch() ){
			//clear where in fields to set back into search mode
			if( GetTable() != null )
				GetTable().ClearWhereIn();
			
			NorbeRaLaunchFactory.LaunchSearchOverlay(this, GetTableName());
		}
	}
	
	public void CallDidYouKnow(Context context, int identifier){
	}
	
	/**
	 * This method can be defined to supply the view shown when the list is empty.
	 * @return returns the empty view, or null for none
	 */
	protected View EmptyView(){
		return null;
	}
	
    /**
     * Whether to show subsessions in the list on this view.
     * @return returns true if subsession should be shown at the end of each session item
     */
    protected boolean ShowSubsessions(){
    	return false;
    }	

}
