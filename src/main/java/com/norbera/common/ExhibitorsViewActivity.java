/*
 * Shows exhibitors in three tabs: a type list, a map web page and a location list, each fed by its
 * own data source, with all three sources sharing one SearchManager. BeforeActivityCreated reads
 * the "title" and "url" extras; a URN that parses as an exhibitors filter becomes a SelectorSet,
 * which is installed as an override on the shared exhibitors table and turns off the filter and
 * search buttons and the action bar. CreateList builds the layout and must run before onResume
 * does any work. Reload and Search first turn the popover's active filter into a where-in id list
 * for the sources, then act only on the current tab's view. The search bar slides in and out, and
 * onAnimationEnd finishes whichever move was started.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

/**
 * The activity passes itself as the handler to its views, data sources, search bar, popover and
 * adapters, so their callbacks all land in the methods below.
 */
public class ExhibitorsViewActivity extends NorbeRaActivity implements  PopoverView.PopoverViewHandler,
		DefinesActionBarViewHandler, 
		TabBar.TabBarHandler,
		View.OnClickListener, 
		DefinesSearchBarViewHandler, 
		EPListView.EPListViewSelectionHandler, 
		Animation.AnimationListener,
		ActivityIndicatorInterface,
		ToastHandler,
		DataSource.DataSourceHandler,
		DownloadLibraryHandler
{
	
	protected TabBar  					tabBar 			= null;
	/**
	 * Holds only the current tab's view; SetActiveTab empties it and attaches another.
	 */
	protected LinearLayout				viewContainer 	= null;
	protected LinearLayout				mainLayout 		= null;
	protected DefinesEPPopoverView		popover			= null;
	protected DefinesActionBarView		actionBar		= null;
	protected DefinesSearchBarView 		searchBar 		= null;

	protected EPListView				typeView    	= null;
	protected EPListView 				locsView    	= null;
	protected EPWebView 				mapView 		= null;
	
	/**
	 * Indexed by the tab constants, so CreateList must add type, map, locs in that order to match
	 * ea_type_view, ea_map_view and ea_locs_view.
	 */
	ArrayList<EPViewInterface> childViews = new java.util.ArrayList<EPViewInterface>();

	
	protected ExhibitorListViewAdapter 	typeViewAdapter = null;
	protected ExhibitorListViewAdapter 	locsViewAdapter = null;

	protected ListDataSource					typeDataSource = null;
	protected ListDataSource					locsDataSource = null;
	protected ExhibitorsLocationDataSource	        mapDataSource = null;
	protected ExhibitorTable            exhibitorsTable = null;
	
	/**
	 * Used as the table name for searches and for the user-profile lookups behind the like, note,
	 * schedule and credit filters.
	 */
	protected String   tableName = "exhibitors";
	
	protected boolean  	bSearching       = false;
	protected boolean 	bInitialized     = false;
	/**
	 * These two flags tell onAnimationEnd whether the finished animation was the search bar
	 * opening or closing.
	 */
	protected boolean 	bOpeningSearch   = false;
	protected boolean 	bClosingSearch   = false;
	/**
	 * Stops the map page from being loaded again each time the map tab is shown.
	 */
	protected boolean   bLoadedMaps      = false;
	
	protected   DefinesActivityIndicatorView				activityIndicatorView;

	boolean runningExpensiveOperation = false;
	
	String title = "";

	/**
	 * These values are both tab indices and childViews indices; they follow the order in which
	 * CreateTabBar adds the tabs.
	 */
	private final int   ea_type_view= 0;
	private final int   ea_map_view = 1;
	private final int   ea_locs_view= 2;
	private       int   currentTab  = ea_type_view;
	
	protected String   searchTerm;
	
	/**
	 * Both lists are refilled by RetrieveWhereInListFromPopoverState on every Reload and Search.
	 */
	protected ArrayList<String> whereInList    = new ArrayList<String>();
	protected ArrayList<String> metafilterList = new ArrayList<String>();
	/**
	 * True only when the launch URN parses as an exhibitors filter; it then stays true for the
	 * life of the activity.
	 */
	boolean bUseSelectorSet = false;
	SelectorSet selectorSet = new SelectorSet();
	
	/**
	 * In URN filter mode this returns the activity's own set; otherwise it fetches the table
	 * again, which also reassigns exhibitorsTable, and returns the table's global selector set.
	 */
	SelectorSet GetSelectorSet()
	{
		if (bUseSelectorSet)
			return selectorSet;
		
		exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");        
        return exhibitorsTable.GetGlobalSelectorSet();
	}
		
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		//Called before the activity is created.
        Bundle extras = getIntent().getExtras(); 
        
        // The title falls back in three steps: the extra, then the layout title for "Exhibitors",
        // then a caption override whose default is a localized string.
        title = extras.getString("title");
        if (title == null)
        	title = "";
        if (title.equals(""))
        	title = ApplicationData.GetLayoutTitle(this, "Exhibitors");
        if (title.equals(""))
        	title = EPUtility.CaptionOverride(this, "EP_CAPTION_EXHIBITOR", EPLocal.GetString(45));
 
        // The URN comes from the "url" extra and becomes empty when that extra is absent.
        urn = extras.getString("url");
        if (urn == null)
        	urn = "";
        
     	ArrayList<String> valueList = new ArrayList<String>();
 		// Only a URN that ParseURN accepts for "exhibitors" and "filter" switches the activity
 		// into selector-set mode.
 		if (EPUtility.ParseURN(urn, "exhibitors", "filter", valueList))
 		{
 			bUseSelectorSet = true;
 		
 			exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");     
 			// The set is built from the URN and limited to the table's filterable fields.
 			selectorSet.initWithURN(urn, exhibitorsTable.FilterableFieldList());
 			
 			if (bUseSelectorSet) {
 				final SelectorSet[] selectorSetOverride = new SelectorSet[] {selectorSet};
 				// The override is placed on the shared table; onPause clears it and onResume puts
 				// it back, so it applies only while this activity is in front.
 				exhibitorsTable.SetOverrideSelectorSet(selectorSetOverride);
 			}
 		}		

		return true;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		//Called after the views are created.
		return true;
	}
	@Override
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState)
	{
		//report if there is an expensive operation
		return false;
	}
	@Override
	protected boolean HasHandler()
	{
		//Called to check for a view handler
		return false;
	}
	@Override
	protected DefinesView SetHandler(DefinesView parentView)
	{
		//Called to get the handler view
		return parentView;
	}

	//The adapters are created before the views, which take them as a parameter.
	protected void CreateAdapters()
	{
		//type adapter reports downloads back to this activity
		typeViewAdapter = new ExhibitorListViewAdapter(this);
		// Download callbacks from this adapter arrive in DownloadLibraryUpdate, which redraws the
		// type list.
		typeViewAdapter.SetDownloadHandler(this);

		//locs adapter just shows text
		locsViewAdapter = new ExhibitorListViewAdapter(this);
		locsViewAdapter.SetTextOnly(true);
	}
	
	protected void CreateDataSources()
	{
		// The type and location sources differ only in their second argument: "title" for the type
		// list, empty for the location list.
		typeDataSource  = new ListDataSource("exhibitors", "title", bUseSelectorSet, this);
		locsDataSource  = new ListDataSource("exhibitors", "", bUseSelectorSet, this);
		mapDataSource   = new ExhibitorsLocationDataSource("exhibitors", this, bUseSelectorSet);

		ArrayList<SearchManager.SearchManagerHandler> searchHandlers = new ArrayList<SearchManager.SearchManagerHandler>();
		searchHandlers.add(typeDataSource);
		searchHandlers.add(locsDataSource);
		searchHandlers.add(mapDataSource);
		// One SearchManager serves all three sources, and each source is also given a reference
		// back to it.
		SearchManager sm = new SearchManager(this,searchHandlers);
		
		typeDataSource.SetSearchManager(sm);
		locsDataSource.SetSearchManager(sm);
		mapDataSource.SetSearchManager(sm);
		
		// The sources are restricted by the activity's selector set only in URN filter mode.
		if (bUseSelectorSet) {
			typeDataSource.SetSelectorSet(selectorSet);
			locsDataSource.SetSelectorSet(selectorSet);
			mapDataSource.SetSelectorSet(selectorSet);
		}
	}

	protected void CreateTabBar()
	{
		//Tab bar		
		tabBar = new TabBar(this, this);
		tabBar.Initialize();
		
		//Tab 1
		String tabCaption = ApplicationData.GetDefine(this, "EP_CAPTION_EXPO_TAB_TYPE");
		// A define equal to the built-in English word is replaced by the localized string; any
		// other custom caption is kept as it is.
		if (tabCaption.equals("Type"))
			tabCaption  = EPLocal.GetString(507);

		String tabIcon;
		if (NorbeRaActivity.bHighDensity)
			tabIcon = "tab_list_sta_b_xml";
		else
			tabIcon = "tab_list_sta_b_xml";

		// Tabs must be added in this order (type, map, list) so their indices match the ea_
		// constants.
		tabBar.AddTab(tabCaption, tabIcon, 22);

		//Tab 2
		tabCaption = ApplicationData.GetDefine(this, "EP_CAPTION_EXPO_TAB_MAP");
		if (tabCaption.equals("Map"))
			tabCaption = EPLocal.GetString(57);
		
		if (NorbeRaActivity.bHighDensity)
			tabIcon = "tab_maps_sta_b_xml";
		else
			tabIcon = "tab_maps_sta_b_xml";
		tabBar.AddTab(tabCaption, tabIcon, 22);

		//Tab 3
		tabCaption     = ApplicationData.GetDefine(this, "EP_CAPTION_EXPO_TAB_LIST");
		if (tabCaption.equals("List"))
			tabCaption = EPLocal.GetString(508);

		if (NorbeRaActivity.bHighDensity)
			tabIcon = "tab_listsort_sta_b_xml";
		else
			tabIcon = "tab_listsort_sta_b_xml";
		tabBar.AddTab(tabCaption, tabIcon, 22);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, tabBar.GetHeight()); 

		// The tab bar fills the width and takes its height from its own GetHeight.
		tabBar.setLayoutParams(params);			
		
	}
	
	@Override
	protected boolean CreateList(Context context)
	{
		//Called to create the List presented from the activity
		CreateActivityIndicator();

		// A RelativeLayout is used as the root so the popover, added after the content, is drawn
		// on top of it.
		RelativeLayout relLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rp = 
			    new RelativeLayout.LayoutParams(
			    	RelativeLayout.LayoutParams.MATCH_PARENT,
			    	RelativeLayout.LayoutParams.MATCH_PARENT);
		relLayout.setLayoutParams(rp);
		relLayout.setBackgroundColor(0xFFFFFFFF);
		
		
		LinearLayout parentLayout = new LinearLayout(context);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rp2 = 
			    new RelativeLayout.LayoutParams(
			    	RelativeLayout.LayoutParams.MATCH_PARENT,
			    	RelativeLayout.LayoutParams.MATCH_PARENT);
		parentLayout.setLayoutParams(rp2);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT)); 

		// In URN filter mode SetFilterButton and SetSearchButton do nothing, so the header shows
		// no filter or search buttons.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		((DefinesTitleButtonHeaderView)resultsHeaderView).SetTitle(title);
		SetFilterButton();
		SetSearchButton();
		topLayout.addView(resultsHeaderView.BuildView(this));
		
		actionBar = new DefinesActionBarView(this, this);
		topLayout.addView(actionBar.BuildView(this));

		parentLayout.addView(topLayout);
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT)); 
		
		searchBar = new DefinesSearchBarView( context, this, false);
		searchBar.SetHint(SearchHint());
		searchBar.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		searchBar.SetFocus(false);
		// The search bar sits above the tabs inside mainLayout and stays GONE until ShowSearch.
		mainLayout.addView(searchBar.BuildView(context));
		searchBar.GetView().setVisibility(View.GONE);
		
		// Data sources come before adapters and adapters before views, because each EPListView and
		// EPWebView takes them as constructor arguments.
		CreateDataSources();
		CreateAdapters();

		typeView = new EPListView(this, true, typeDataSource, typeViewAdapter, this);
		typeView.SetNumViewTypes(2);
		typeView.Initialize();
		// The add order here sets the childViews index of each view.
		childViews.add(typeView);

		mapView = new EPWebView(this, mapDataSource, this, this); 
		mapView.Init(this);
		mapView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT)); 
		childViews.add(mapView);
		
		locsView = new EPListView(this, false, locsDataSource, locsViewAdapter, this);
		locsView.SetNumViewTypes(1);
		locsView.Initialize();
		childViews.add(locsView);
		
		CreateTabBar();   // creates tabBar member variable
		
		mainLayout.addView(tabBar);
		
		viewContainer = new LinearLayout(context);
		viewContainer.setBackgroundColor(0);
	    viewContainer.setLayoutParams(new LinearLayout.LayoutParams(
	  	           LinearLayout.LayoutParams.MATCH_PARENT,
			  	       LinearLayout.LayoutParams.MATCH_PARENT)); 
	    // Only the type list is attached at first, because currentTab starts at ea_type_view.
	    viewContainer.addView(typeView.GetListView());
			
	    mainLayout.addView(viewContainer);			

		parentLayout.addView(mainLayout);
		relLayout.addView(parentLayout);
		
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("like");
		nameList.add("note");
		ArrayList<String> labelList = new ArrayList<String>();
		labelList.add(EPLocal.GetString(310));
		labelList.add(EPLocal.GetString(145));		
		ArrayList<String> iconList = new ArrayList<String>();
		iconList.add("menu_star");
		iconList.add("menu_note");
 		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		// FillFilters receives the like and note entries and the lists to fill, so the popover
		// below is sized by nameList after this call.
		EPPopoverView.FillFilters(this, "exhibitors", nameList, labelList, iconList, stateList, true, !bUseSelectorSet);

		// The popover is positioned under the header by passing the header's height.
		popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, 2, nameList.size(),
			resultsHeaderView.GetHeight(), "exhibitors", !bUseSelectorSet, this);
		relLayout.addView(popover.BuildView(context));
		
		setContentView(relLayout);

		// onResume does nothing until this is set.
		bInitialized = true;
		
		return true;
	}
	
	/**
	 * Only the two list views are switched on or off; the map view is left as it is.
	 */
	protected void SetViewsActive(boolean bActive)
	{
		if (typeView != null) 
			typeView.ViewActive(bActive);
		if (locsView != null)
    		locsView.ViewActive(bActive);
	}

	@Override
	public void onPause()
	{
		super.onPause();		
		SetViewsActive(false);
		// Clearing the override here keeps the URN filter off the shared table while other screens
		// are in front.
		if (bUseSelectorSet)
			exhibitorsTable.ClearOverrideSelectorSet();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();		
		
		if (bInitialized)
		{
			// The table is fetched again and the override set or cleared to match this activity's
			// mode, undoing what onPause did.
			exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");   
			if (bUseSelectorSet) {
				final SelectorSet[] selectorSetOverride = new SelectorSet[] {selectorSet};
				exhibitorsTable.SetOverrideSelectorSet(selectorSetOverride);
			} else 
			{
				exhibitorsTable.ClearOverrideSelectorSet();
			}
 			
			SetFilterButton();
			if (popover != null) 
				popover.GetPopover().UpdateFilterState(this);
 			actionBar.UpdateActionBar(); 
			SetViewsActive(true);
			// The reload must come before ExpandCurView so the expand state is applied to the
			// fresh rows.
			Reload();
			ExpandCurView(); 
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		//Clear the where in list
		exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");   
		// The where-in restriction on the shared table is cleared when the activity is destroyed.
		exhibitorsTable.ClearWhereIn();
	}
	
	public void Redraw () {
		// Uses currentTab as an index into childViews.
		final EPViewInterface curView = childViews.get(currentTab);		
		curView.Redraw();
	}

	public void Reload() {

		// Sources get the where-in list only when a primary filter is active outside URN mode;
		// otherwise they get null, while the map always gets the metafilter list.
		boolean bUseWhereInList = RetrieveWhereInListFromPopoverState();
		
		typeDataSource.SetWhereInList(bUseWhereInList ? whereInList : null);
		locsDataSource.SetWhereInList(bUseWhereInList ? whereInList : null);
		mapDataSource.SetWhereInList (bUseWhereInList ? whereInList : null);
		mapDataSource.SetMetafilterList(metafilterList);
		
		// Only the visible tab is reloaded; the other tabs reload when SetActiveTab switches to
		// them.
		final EPViewInterface curView = childViews.get(currentTab);		
		curView.Reload();
	}
	
	public void ExpandCurView() {
		
		// The map tab keeps no expand state, so nothing happens for it.
		switch (currentTab) {
		case ea_type_view:
			typeView.RestoreExpandState();
			typeView.GetListView().invalidate();
			break;
		case ea_locs_view:
			locsView.ExpandAll();
			break;
		default:
			break;
		}
	}	
	
 	@Override
	public void OnListItemSelection(TableData tableData) 
	{
		// The selected row opens the exhibitor detail screen, with the exhibitor's type as its
		// title.
		ExhibitorData ed = (ExhibitorData) tableData;
		final String idStr = ed.GetId();
		final String expoType = ed.GetType();
		Bundle options = new Bundle();
		options.putString("title", expoType);
    	NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, idStr, options);
	}
	
	@Override
	public void OnListItemLongPress(TableData tableData) 
	{
		if (tableData != null) {
			ExhibitorData ed = (ExhibitorData) tableData;
			final String idStr = ed.GetId();
			
			// A long press toggles "like": it is removed when present, or added with value "0" and
			// "store", then all three views reload because the like filter can change each of
			// them.
			if (ApplicationData.GetUserProfile(this).ItemExists(this, "exhibitors","like", idStr)) 
				ApplicationData.GetUserProfile(this).Remove(this, "exhibitors","like", idStr);
			else
				ApplicationData.GetUserProfile(this).Add(this, "exhibitors","like", idStr, "0","store",idStr);

			typeView.Reload();
			locsView.Reload();
			mapView.Reload();
		}
	}

	@Override
	public void DataUpdateComplete(DataSource d)
	{
		//Called when data source has been refreshed
		if ((d == typeDataSource) && (currentTab == ea_type_view)) {
  			typeView.Reload(); 
		} else 	if ((d == locsDataSource) && (currentTab == ea_locs_view)) {
  			locsView.Reload(); 
		} else if ((d == mapDataSource) && (currentTab == ea_map_view)) {
  			mapView.Reload(); 
		}

		ExpandCurView();
	}
	
	@Override
	public void SetActiveTab(int selectedTab) {
		// Selecting the tab that is already shown reloads the map page for the map tab and does
		// nothing for the list tabs.
		if (currentTab == selectedTab)
		{
			if (currentTab == ea_map_view)
				mapView.LoadPage("", "urn:norbera:all:mapview:exhibitors:", "", "");
			return;
		}
	    currentTab = selectedTab;  	
 
	    viewContainer.removeAllViews();
	    switch (currentTab) {
	    case ea_type_view:
		    viewContainer.addView(typeView.GetListView());
	    	break;
	    case ea_map_view:
		    viewContainer.addView(mapView);
	    	// The map page is loaded the first time its tab is shown; later reloads come from
	    	// selecting the tab again.
	    	if (!bLoadedMaps) {  // Load maps on first display
		    	mapView.LoadPage("", "urn:norbera:all:mapview:exhibitors:", "", "");
		    	bLoadedMaps = true;
	    	}
	    	break;
	    case ea_locs_view:
		    viewContainer.addView(locsView.GetListView());
	    	break;
	    default:
	    	break;
	    };

		// While the search bar is open with a non-empty term, the new tab's source is searched
		// instead of reloaded.
		if (bSearching && searchTerm != null && searchTerm.length() > 0)
			Search();
	    else {
	    	Reload();
	    	ExpandCurView();
	    }
	}

	@Override
	public void ActionBarButtonPressed()
	{
		//Clear all filters and refresh
			popover.ClearAllFilters(this);
			popover.UpdateFilterState(this);
			SetFilterButton();
		if (bSearching) {
  			Search();
		} else {
			Reload();
			ExpandCurView(); 
		}
		actionBar.UpdateActionBar();
	}
	
	@Override
	public boolean ActionBarHidden() {
		// The bar is hidden in URN filter mode, when the popover is not yet built, or when no
		// filter is active.
		return (bUseSelectorSet || popover == null || !popover.GetPopover().FilterActive());
	}

	@Override
	public int ActionBarHeight()
	{
		return 45;
	}

	@Override
	public String ActionBarIcon()
	{
 		return "button_filter_off_xml";
	}
	
	@Override
	public String ActionBarText()
	{
		// Without a popover the text is empty; otherwise the localized prefix plus ": " is passed
		// to GetCurrentFilterString, which returns the full text.
		String msg = "";
		if (popover != null) {
			msg = EPLocal.GetString(257);
			msg += ": ";
			msg = popover.GetCurrentFilterString(msg);
		}
		return msg;
	}

	@Override
	public boolean PopoverButtonPress(String name, boolean state)
	{
		//Called when the user selects a popover button
		boolean bReload = popover.GetPopover().ButtonPress(this, name, state);

		SetFilterButton();

		// Only the like and note buttons trigger a search or reload here; other buttons only
		// update the filter button and the action bar.
		if (name.equals("like") || name.equals("note")) {
			if (bSearching) {
  				Search();
			} else {
				Reload();
				ExpandCurView();
			}
		}
		actionBar.UpdateActionBar();		
		
		return bReload;
	}

	void SetFilterButton () {
		if (!bUseSelectorSet) {
			Context context = getBaseContext();
			// The filter button shows its "on" image while any popover filter is active.
			if (popover != null && popover.GetPopover().FilterActive())
				((DefinesTitleButtonHeaderView)resultsHeaderView).SetButtonImg(context, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_2);
			else
				((DefinesTitleButtonHeaderView)resultsHeaderView).SetButtonImg(context, "results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_2);
		}
	}
	
	void SetSearchButton () {
		if (!bUseSelectorSet) {
			((DefinesTitleButtonHeaderView)resultsHeaderView).SetButtonImg(this, "Search", "tab_header_search_sta_b_2x_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		final Context context = getBaseContext();

		// Clicks are dispatched by the view's tag, which SetButtonImg sets to "results:filter" or
		// "Search"; "HomeButton" goes to the base class.
		if(v.getTag().equals("results:filter"))
		{
			popover.GetPopover().Show();
			SetFilterButton();
			NorbeRaActivity.DidYouKnow(context, "FilterClick", EPLocal.GetString(295));
		}
		else if (v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
		} 
	    else if (v.getTag().equals("Search"))
		{
			// The search button toggles the search bar open and closed.
			if (bSearching)
				HideSearch();
			else
				ShowSearch();
		}
		
	}

	@Override
	public int OnSearchBarButtonClick(String buttonName, String searchTerm) {
		if (buttonName.equals("ok")) {
			this.searchTerm = searchTerm;
			// An empty term from "ok" is stored, but no search is run.
			if (this.searchTerm.length() > 0)
				Search();
		} else if (buttonName.equals("cancel")) {
			CancelSearch();
		}
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm) {
		// Erasing the text ends search mode and reloads all sources unsearched, while leaving the
		// bar open.
		if (searchTerm.length() == 0) {
			bSearching = false;
			typeDataSource.ClearSearch();
			locsDataSource.ClearSearch();
			mapDataSource.ClearSearch();
			Reload();
		}
		return 0;
	}
	
	@Override
	public void OnSearchBarSelect(String searchTerm) {
	}
	
	protected String SearchHint() {
		return EPLocal.GetString(102);
	}
	
	protected void Search() {
		ShowActivityIndicator(EPLocal.GetString(103));

		boolean useWhereInList = RetrieveWhereInListFromPopoverState();
		
		// Only the current tab's source is searched; unlike the lists, the map source always gets
		// whereInList, even when useWhereInList is false.
		switch (currentTab) {
		case ea_type_view:
			typeDataSource.SetWhereInList(useWhereInList ? whereInList : null);
			typeDataSource.Search(searchTerm, tableName, this);
			break;
		case ea_map_view:
			mapDataSource.SetWhereInList(whereInList);
			mapDataSource.Search(searchTerm, tableName, this);
			break;
		case ea_locs_view:
			locsDataSource.SetWhereInList(useWhereInList ? whereInList : null);
			locsDataSource.Search(searchTerm, tableName, this);
			break;
		}
	}
	
	protected void CancelSearch() {
		// onAnimationEnd calls this while bClosingSearch is still true, so no second close
		// animation starts.
		if (!bClosingSearch)
			HideSearch();

		typeDataSource.ClearSearch();
		locsDataSource.ClearSearch();
		mapDataSource.ClearSearch();
		Reload();
		ExpandCurView();
	}
	
	protected void ShowSearch() {
		// The bar slides down 60dp over 500 ms; bSearching is set at once, not when the animation
		// ends.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -EPUtility.DP((int)60), 0);   
		ta.setDuration(500);
		ta.setAnimationListener(this);
		bOpeningSearch = true;
		searchBar.GetView().startAnimation(ta);
		searchBar.GetView().setVisibility(View.VISIBLE);
		bSearching = true;
	}
	
	protected void HideSearch() {
		//Make sure the keyboard is gone first
		searchBar.HideKeyboard(this);

		//Slide the search bar up out of view
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -EPUtility.DP(60));   
		ta.setDuration(500);
		ta.setAnimationListener(this);
		bClosingSearch = true;
		searchBar.GetView().startAnimation(ta);
		bSearching = false;
	}

	/**
	 * Returns true only outside URN mode when like, note, schedule or credit is the active primary
	 * filter; for example, with "like" active, whereInList holds the liked exhibitor ids ordered
	 * by timestamp and the result is true, while in URN mode the same list is cleared and the
	 * result is false.
	 */
	protected boolean RetrieveWhereInListFromPopoverState() {
		//The `where in` list is only populated on filtering.
		boolean result = false;
		boolean bUseWhereInList = false;

		// Cleared on every call so ids from an earlier filter do not carry over.
		whereInList.clear();

		// A one-element array lets GetActivePrimaryFilter return the filter name.
		String[] name = new String[1];
		ArrayList<String> tsList = new ArrayList<String>();
		
		boolean bIsFiltering = false;
 		if (popover.GetPopover().GetActivePrimaryFilter(name)) {
			UserProfile up = ApplicationData.GetUserProfile(this);

			if (name[0].equals("like")) {
				bUseWhereInList = true;
				bIsFiltering = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs(
					tableName,
		/* like */	"like",	
	 	/*whereInList*/ whereInList,
	 	/*    tsList */ tsList);
			} else if (name[0].equals("note")) {
				bUseWhereInList = true;
				bIsFiltering = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs(
					tableName,
		/* note */	"note",	
	 	/*whereInList*/ whereInList,
	 	/*    tsList */ tsList);
			} else if (name[0].equals("schedule")) {
				// Schedule and credit fill the list but, unlike like and note, do not count as
				// filtering for the map.
				bUseWhereInList = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs(
					tableName,
		/* schedule */	"schedule",	
	 	/*whereInList*/ whereInList,
	 	/*    tsList */ tsList);
			} else if (name[0].equals("credit")) {
				bUseWhereInList = true;
				up.GetDistinctFieldArrayFromTypeOrderedByTs(
					tableName,
		/* credit */	"credit",	
	 	/*whereInList*/ whereInList,
	 	/*    tsList */ tsList);
			}
		}

    	// A non-empty metafilter string fills metafilterList and whereInList with the ids of
    	// exhibitors that have locations.
    	metafilterList.clear(); 
		String metafilterString = popover.GetCurrentMetafilterString();
		if (metafilterString.length() > 0)
		{
			bIsFiltering = true;
			exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");   
			exhibitorsTable.GetCurrentIdsWithLocations(metafilterList, whereInList);
		}
		
		// The map is told it is filtering whenever a like, note or metafilter is active, or a URN
		// selector set is in use.
		mapDataSource.SetIsFiltering(bIsFiltering || bUseSelectorSet);

		// if the selector set is set then perform the query with it without using the where in list
		if (bUseSelectorSet)
			whereInList.clear();
		else
			result = bUseWhereInList;
		
		return result;
	}

	/**
	 * Notes are stored with an empty value and likes with "0"; NoteGet returns an empty string
	 * when no note item exists.
	 */
	public static boolean NoteAdd(Context context, String uid) {
        return ApplicationData.GetUserProfile(context).Add(context, "exhibitors", "note", uid, "", "store", uid);
	}

	public static boolean NoteRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "note", uid);
	}
	
	public static String NoteGet(Context context, String uid) {
		UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("exhibitors", "note", uid);
		return item != null ? item.GetVal() : "";
	}

	public static boolean LikeAdd(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Add(context, "exhibitors", "like", uid, "0", "store", uid);
	}

	public static boolean LikeRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "like", uid);
	}

	public static boolean LikeExists (Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "exhibitors", "like", uid);
	}

	
	/**
	 * CreateList ignores the returned view and keeps only the activityIndicatorView field.
	 */
	DefinesView CreateActivityIndicator() 
	{
		activityIndicatorView = new DefinesActivityIndicatorView(this);
		activityIndicatorView.SetHeader(EPLocal.GetString(103));
		activityIndicatorView.SetLabel("");
			
		return activityIndicatorView;
	}

	void ShowActivityIndicator(String title) {
		activityIndicatorView.SetLabel(title);
		activityIndicatorView.SetVisible(true);
	}

	void HideActivityIndicator() {
		activityIndicatorView.SetVisible(false);
	}

	@Override
	public void StartActivityIndicator(String msg)
	{
		// Data sources report their progress through these two callbacks, which show and hide the
		// same indicator.
		ShowActivityIndicator(msg);
	}

	@Override
	public void StopActivityIndicator()
	{
		HideActivityIndicator();		
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// Closing is checked first; CancelSearch runs before the flag is reset so it does not
		// start another hide.
		if (bClosingSearch) {
			searchBar.GetView().setVisibility(View.GONE);
			CancelSearch();
			bClosingSearch = false;
		} else if (bOpeningSearch) {
			bOpeningSearch = false;
			// Once the bar has opened, text already in it is searched at once.
			searchBar.Activate();
			String curSearchBarText = searchBar.GetText();
			if (curSearchBarText.length() > 0) {
				searchTerm = curSearchBarText;
				Search();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0)
	{
	}

	@Override
	public void onAnimationStart(Animation arg0)
	{
	}

	@Override
	public void DisplayToast(String msg, View sender) {
		switch (currentTab) {
		// A toast is shown only when it comes from the current tab's view; messages from hidden
		// tabs are dropped.
		case ea_type_view: if (sender != typeView.GetListView()) return; break;
		case ea_map_view : if (sender !=              mapView ) return; break;
		case ea_locs_view: if (sender != locsView.GetListView()) return; break;
		default:
			return;
		}
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	public void DownloadLibraryUpdate(Context context, String fileName) {
		// Download progress redraws the type list only while it is visible.
		if (currentTab == ea_type_view)
			typeView.Redraw();
	}

	/**
	 * Progress, failure and error reports from downloads are ignored.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String fileName, int percent) {}
	@Override
	public void DownloadLibraryUpdateFailed(String fileName, boolean bNoSpace) {}
	@Override
	public void DownloadLibraryAuthenticationError(String fileName) {}
	@Override
	public void DownloadLibraryPermissionError(String fileName) {}

	@Override
	public void CallDidYouKnow(Context context, int actionIdx)
	{
	}
}
