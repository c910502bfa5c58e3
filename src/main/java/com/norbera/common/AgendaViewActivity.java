/*
 * Shows the sessions of the shared "agenda" table as an expandable list, one group per entry of
 * agendaList, with a title header, a filter popover and an action bar that lists the active
 * filters. BeforeActivityCreated reads the "title" and "url" extras, and ResetDataBasedOnUrn turns
 * the URN into mode flags: an id list, the user's schedule or credits, or a URN-defined selector
 * set. SetHandler builds the views. Each onResume pushes the selector override onto the table,
 * rebuilds the list, restores scroll state and sets the where-in list. onPause and onDestroy
 * remove these settings from the table again.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaViewActivity extends NorbeRaActivity implements DefinesExpListViewHandler, View.OnClickListener, PopoverView.PopoverViewHandler, DefinesActionBarViewHandler
{
	/**
	 * Scratch record reused by the group-header code when a header date is not in dateArray; it
	 * keeps whatever the last read left in it.
	 */
	AgendaData agendaData = new AgendaData();
	AgendaTable agendaTable = null;
	CategoriesXml catXml = null;
	/**
	 * Header date strings indexed by group position; when an index is present it wins over reading
	 * the group's first session.
	 */
	ArrayList<String> dateArray = new ArrayList<String>();
	EPPopoverView popoverView = null;
	/**
	 * Session ids that restrict the table. They come from an id URN, from the user profile's
	 * schedule or credit lists, or are read back from the table after a popover press.
	 */
	ArrayList<String> whereInList = new ArrayList<String>();
	Map<String, AgendaData> map = new HashMap<String, AgendaData>();
	String title = "";
	String urn = "";
	/**
	 * Set only for "agenda"/"id" URNs; SetShowSubsessions then always clears the "parent"
	 * selector.
	 */
	boolean bIdList = false;
	/**
	 * When true, GetSelectorSet returns the private selectorSet instead of the table's global one,
	 * and onResume installs it as the table's override. It is set for id and filter URNs.
	 */
	boolean bUseWhereIn = false;
	/**
	 * Cleared for id, schedule and credit URNs before SetHandler runs, so no popover is built and
	 * popover stays null.
	 */
	boolean bIncludePopover = true; 
	boolean bPopoverDialog = true;
	/**
	 * Makes the no-matching-items check in onResume run at most once.
	 */
	boolean bViewStarted = false;
	boolean bUseSelectorSet = false;
	SelectorSet selectorSet = new SelectorSet();
	
	protected DefinesEPPopoverView popover = null;
	
	DefinesActionBarView actionBar = null;
	
	DefinesExpListView expListView = null;
	
	ExpListAdapter expListViewAdapter = null;
	
	/**
	 * Outer index is the group position and inner entries are session webids, so list positions
	 * map straight onto this structure.
	 */
	List<List<String>> agendaList = new ArrayList<List<String>>();

	SelectorSet GetSelectorSet() {
		// With bUseSelectorSet false this needs agendaTable, which BeforeActivityCreated assigns.
		return ( bUseSelectorSet ? selectorSet : agendaTable.GetGlobalSelectorSet() );
	}
	
	public void ClearSessions()
	{
		// Empties each group before dropping the outer list.
		for ( int idx = 0; idx < agendaList.size(); idx++ )
		{
			agendaList.get( idx ).clear();
		}
		
		agendaList.clear();
	}
	
	public void OnFilterClick()
	{
		Context lContext = getBaseContext();
		// The date selector is cleared before the filter screen opens, and the table data is
		// cleared after the launch.
		agendaTable.ClearSelector( "date" );
		String urn = ApplicationData.Get( lContext ).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN( this, urn );
		agendaTable.ClearTableData();
	}

	protected boolean BuildAgendaIdList() {
		return true;
	}
	
	protected boolean HasHandler() {
		return true;
	}
	
	protected boolean ShowSecondaryFilters() {
		// Secondary filters are offered only when the screen was opened without a URN.
		return (urn.length() <= 0);
	}
	
	protected DefinesView SetHandler(DefinesView pSuperView)
	{
		DefinesRelativeView relLayout = new DefinesRelativeView( this );
		DefinesLinearView verLayout = new DefinesLinearView( this, false );
		verLayout.SetHeightWrap( false );
		resultsHeaderView = new DefinesTitleButtonHeaderView( this, this, IsRoot() );
		resultsHeaderView.SetTitle( title );
		verLayout.AddDefinesView( resultsHeaderView, this );
		
		actionBar = new DefinesActionBarView( this, this );
		verLayout.AddDefinesView( actionBar, this );
		
		expListView = new DefinesExpListView( this );
		expListView.SetHandler( this );
		verLayout.AddDefinesView( expListView, this );
		
		relLayout.AddDefinesView( verLayout, this );
		
		// count ends as the number of fixed primary filters: "like" and "note" always, plus
		// "schedule" and "credit" when enabled. With the schedule button shown and credit tracking
		// off, count is 3. FillFilters may add further entries, so the full list size is passed
		// separately.
		boolean bShowSecondaryFilters = ShowSecondaryFilters();
		int count = 0;
		ArrayList<String> filterNameList = new ArrayList<String>();
		ArrayList<String> filterLabelList = new ArrayList<String>();
		ArrayList<String> filterIconList = new ArrayList<String>();
		filterNameList.add( "like" );
		filterLabelList.add( EPLocal.GetString( 310 ) );
		filterIconList.add( "menu_star" );
		count++;
		
		filterNameList.add( "note" );
		filterLabelList.add( EPLocal.GetString( 145 ) );
		filterIconList.add( "menu_note" );
		count++;
		
		if ( !ApplicationData.Get(this).EP_HIDE_SCHEDULE_BUTTON )
		{
			filterNameList.add( "schedule" );
			filterLabelList.add( EPLocal.GetString( 311 ) );
			filterIconList.add( "menu_schedule" );
			count++;
		}
		
		if ( ApplicationData.GetDefine( this, "EP_CREDIT_TRACKING_ENABLED" ).equals("true") )
		{
			String itemStr = com.norbera.common.Util.EPLocal.GetString( 312 );
			// The credit label reads as the localized text, a space, the configured caption and a
			// trailing space.
			itemStr = itemStr + " ";
			itemStr = itemStr + ApplicationData.GetDefine( this, "EP_CREDIT_TRACKING_CAPTION" );
			itemStr = itemStr + " ";
			filterNameList.add( "credit" );
			filterLabelList.add( itemStr );
			filterIconList.add( "menu_credits" );
			count++;
		}
		
		ArrayList<Boolean> filterStateList = new ArrayList<Boolean>();
		EPPopoverView.FillFilters( this, "agenda", filterNameList, filterLabelList, filterIconList, filterStateList, bShowSecondaryFilters, !bUseSelectorSet );
		
		if ( bIncludePopover )
		{
			popover = new DefinesEPPopoverView( this, filterNameList, filterLabelList, filterIconList, filterStateList, count, filterNameList.size(), resultsHeaderView.GetHeight(), "agenda", !bUseSelectorSet, this );
			relLayout.AddDefinesView( popover, this );
			// SetFilterButton reads popover and resultsHeaderView, so it runs only after both
			// exist.
			SetFilterButton();
		}
		
		
		return relLayout;
	}
	
	protected String GetTitle()
	{
		return EPUtility.CaptionOverride(this, "EP_CAPTION_SESSIONS", com.norbera.common.Util.EPLocal.GetString(107));
	}
	
	@Override
	protected boolean BeforeActivityCreated( Bundle savedInstanceState ) 
	{
		// The categories and table are loaded first because ResetDataBasedOnUrn uses agendaTable
		// in its filter branch and through GetSelectorSet.
		catXml		= ApplicationData.GetCategoriesXml(getBaseContext());		
		agendaTable = (AgendaTable) ApplicationData.GetTable( this, "agenda" );
		
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) 
		{ 
			title = extras.getString( "title" );
			urn = extras.getString( "url" );
			ResetDataBasedOnUrn();
		}
		
		// A missing or empty title falls back to the caption override.
		if ( title == null || title.equals( "" ) )
		{
			title = GetTitle();
		}
		
		if ( urn == null )
		{
			urn = "";
		}
		
		return true;
	}
	
	public void ResetDataBasedOnUrn()
	{
		ArrayList<String> pArray = new ArrayList<String>();
		String[] urnStr = new String[1];
		String[] typeStr = new String[1];
		
		// The URN is split into activity name, type and parameters, and only "agenda" URNs are
		// handled. This runs from BeforeActivityCreated, onResume and ActionBarButtonPressed, so
		// each call reapplies the mode. For example, parsed parts "agenda", "id" and parameters
		// ["12","34"] give whereInList [12,34], the private selector set and no popover.
		if ( EPUtility.ParseURNForTypeAndActivity( urn, urnStr, typeStr, pArray ) )
		{
			if ( urnStr[0].equals("agenda") && typeStr[0].equals( "day" ) && pArray.size() > 0 )
			{
				String urnVar = (String)pArray.get( 0 );
				if ( urnVar.length() > 0 )
				{
					// A "day" URN whose first parameter is "all" removes the category selector.
					if ( urnVar.equals( "all" ) )
					{
						GetSelectorSet().Clear( "categoryid" );
					}					
				}
			}
			else if ( urnStr[0].equals( "agenda" ) && typeStr[0].equals( "id" ) && pArray.size() > 0 )
			{
				bIdList = true;
				bUseSelectorSet = true;
				whereInList.clear();
				for ( int idx = 0; idx < pArray.size(); idx++ )
				{
					whereInList.add(  (String)pArray.get( idx ) );
				}
				
				bIncludePopover = false;
			}
			else if ( urnStr[0].equals( "agenda" ) && typeStr[0].equals( "schedule" ) )
			{
				ArrayList<String> pArray2 = new ArrayList<String>();		
				ApplicationData.GetUserProfile(this).GetFieldArrayFromType( "agenda", "schedule", pArray2 );
				whereInList = pArray2;
				bUseWhereIn = true;								
			
				// With nothing scheduled, a nested screen closes after the toast, while a root
				// screen stays open with an empty list.
				if ( whereInList.size() == 0 )
				{
					Toast toast = Toast.makeText(this, com.norbera.common.Util.EPLocal.GetString( 99 ), Toast.LENGTH_LONG);
					toast.show();
					if ( !IsRoot() )
					{
						finish();
					}
					else
					{
						ClearSessions();
					}
				}											
				
				bIncludePopover = false;
				
			}
			else if ( EPUtility.ParseURN( urn, "agenda", "credit", pArray ) )
			{
				ArrayList<String> pArray2 = new ArrayList<String>();		
				ApplicationData.GetUserProfile(this).GetFieldArrayFromType( "agenda", "credit", pArray2 );
				whereInList = pArray2;
			
				if ( whereInList.size() == 0 )
				{
					Toast toast = Toast.makeText(this, "You have no credit", Toast.LENGTH_LONG);
					toast.show();
					finish();
				}											
				
				bIncludePopover = false;
				
			}
			else if ( urnStr[0].equals( "agenda" ) && typeStr[0].equals( "filter" ) )
			{
				bUseSelectorSet = true;
				// The selector set is built from the URN, limited to the table's filterable
				// fields.
				selectorSet.initWithURN( urn, agendaTable.FilterableFieldList() );
			}
		}
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		if ( popover != null )
		{
			// popoverView stays null when no popover was built, which turns off the first-resume
			// no-match check.
			popoverView = popover.GetPopover();
		}
		
		return true;
	}
	
	@Override
  public void onClick(View w)
  {
		final Context lContext = getBaseContext();
		
		// Dispatch is by view tag, so a clicked view must carry a non-null tag. Tags other than
		// these two are ignored.
		if ( w.getTag().equals( "results:filter" ) )
    {
      popover.GetPopover().Show();
      NorbeRaActivity.DidYouKnow( lContext, "FilterClick", com.norbera.common.Util.EPLocal.GetString( 207 ) );
      return;
    }
		else if ( w.getTag().equals( "HomeButton" ) )
    {
      super.onClick(w);
    }
	}
	
	public void CallDidYouKnow(Context context, int idx)
	{
	}
	
	public String GetCategoryId( String cat )
	{
    // Linear scan over the first GetNumSubItems(0) category elements, matching attribute "s" and
    // returning that element's "id", or null when none matches. cat must be non-null.
    int total = catXml.GetNumSubItems( 0 );
    for ( int idx = 0; idx < total; idx++ )
    {
  		NorbeRaElement el = catXml.GetElement( idx );
  		if ( cat.equals( ( el.GetAttribute( "s" ) ) ) )
  		{
  			return el.GetAttribute( "id" );

  		}
    }

    return null;
	}
	
	@Override
  public ExpListAdapter GetExpListViewAdapter()
  {
    if ( expListViewAdapter == null )
    {
    	expListViewAdapter = new ExpListAdapter( this );
    }

    return expListViewAdapter;
  }
	
	public View DefinesExpListViewGroupItemView(View  view, int i, boolean bExpanded )
  {
    final View retView;
    String dateStr = "";
    // The date comes from dateArray, else from the first session of the group. For an empty or
    // out-of-range group, agendaData keeps the previous header's date.
    if ( dateArray != null && i < dateArray.size() )
    {
    	dateStr = dateArray.get( i );
    }
    else
    {
    	if ( i < agendaList.size() )
    	{
    		if ( agendaList.get( i ).size() > 0 )
    		{
    			agendaTable.GetTableData(agendaList.get( i ).get( 0 ), agendaData );
    		}
    	}
    	
      dateStr = agendaData.GetDate();
    }

    if ( dateStr != null && ( dateStr.equals( "1.0 Credit" ) || dateStr.equals( "Advanced" ) ) )
    {
      dateStr = "1.0";
    }
    
    // The raw date string is turned into the localized long date used as the header title.
    String title = EPUtility.GetLocalizedLongDate2( this, dateStr );
    if ( ApplicationData.EP_DEBUG && ApplicationData.EP_DEBUG )
    {
      Log.i( "AgendaViewActivity", "Agenda Date Title: " + title ); //$NON-NLS-1$
    }

    
    
    // Android passes a recycled view when it has one, and only a null view creates a new one.
    if ( view == null )
    {
      retView = NorbeRaViewFactory.CreateGroupView( getBaseContext(), bExpanded );
    }
    else
    {
      retView = view;
    }

		return NorbeRaViewFactory.FillGroupView( getBaseContext(), retView, title, "", bExpanded ); 
  }
  
  public View DefinesExpListViewItemView(View view, int groupPosition, int childPosition, boolean bIsLastChild )
  {
    final View myView;

    // The cache is checked first. On a miss the row is always read from the table, even when it is
    // not stored in map.
    final String webid = agendaList.get( groupPosition ).get( childPosition );
    AgendaData data = map.get( webid );
    if ( data == null )
    {
      data = new AgendaData();
      // only the first 20 loaded sessions are kept in the cache
      if ( map.size() < 20 )
      {
        agendaTable.GetTableData( webid, data );
        map.put( webid, data );
      }
      else
      {
        agendaTable.GetTableData( webid, data );

      }
    }

    // Odd child positions (1, 3, 5…) get the dark background, so rows alternate.
    boolean bDarkBkColor = ((( childPosition % 2) == 1) ? true : false);

    if ( view == null  )
    {
      myView = NorbeRaViewFactory.CreateSessionCellView( this, data, bDarkBkColor );

      return NorbeRaViewFactory.FillSessionCellView( this, myView, data, bDarkBkColor );
    }
    else
    {
      myView = view;
    }
    return NorbeRaViewFactory.FillSessionCellView( this, myView, data, bDarkBkColor );
  }
	
  public void DefinesExpListViewOnItemClick(View  view, int groupPosition, int childPosition )
  {
  	NorbeRaLaunchFactory.LaunchSessionViewActivity( this, agendaList.get( groupPosition ).get( childPosition ), null );
  }
  
	/**
	 * A long press toggles the session's schedule entry, then redraws the list so the row reflects
	 * the change.
	 */
	public void DefinesExpListViewOnItemLongClick(View view, int groupPosition, int childPosition )
	{
		String eventID = agendaList.get( groupPosition ).get( childPosition );
	  if ( SessionDetailActivity.ScheduleSessionExists( this, eventID ) )
	  {
	  	SessionDetailActivity.ScheduleSessionRemove( this, eventID );
	  }
	  else
	  {
	  	SessionDetailActivity.ScheduleSessionAdd( this, eventID );
	  }

		GetExpListViewAdapter().notifyDataSetChanged();
	}
	
	public int NumDefinesExpListViewGroupItems()
	{
		// The schedule URN with an empty id list reports no groups, whatever agendaList holds.
		if ( urn.equals( "urn:norbera:all:agenda:schedule:" ) && whereInList.size() == 0 ) 
		{
			return 0;
		}
		else
		{
			return agendaList.size();
		}
	}

	public int NumDefinesExpListViewItemsAllGroups()
	{
		int total = 0;
		for ( int idx = 0; idx < agendaList.size(); idx++ )
		{
			total += agendaList.get( idx ).size();
		}
		
		return total;
	}
	
	public int NumDefinesExpListViewItems(int groupPosition)
	{
		// The parent selector is brought into line with the popover on every child-count request.
		SetShowSubsessions();
		
		return agendaList.get( groupPosition ).size();
	}
  
  private void UpdateList()
  {
		// refresh
  	SetFilterButton();
    
    // Order: header button, empty the groups, rebuild the ids, notify the adapter, then restore
    // the expansion state.
    ClearSessions();
    
  	BuildAgendaIdList();
		GetExpListViewAdapter().notifyDataSetChanged();
		
		expListView.RestoreExpand();	
	}
  
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Removes the where-in restriction that onResume placed on the table.
		agendaTable.ClearWhereIn();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Undoes the onResume settings while the screen is not in the foreground.
		if ( bUseSelectorSet )
		{
			agendaTable.ClearOverrideSelectorSet();
		}
		
		agendaTable.ClearWhereIn();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if ( bUseSelectorSet )
		{
			SelectorSet[] lSelectorSet = new SelectorSet[1];
			lSelectorSet[0] = selectorSet;
			
			agendaTable.SetOverrideSelectorSet( lSelectorSet );
		}
		else
		{
			agendaTable.ClearOverrideSelectorSet();
		}
		
		if ( popover != null )
		{
			popover.GetPopover().UpdateFilterState( this );
		}
		
		// The list is rebuilt before the URN is reapplied and the where-in set at the end of this
		// method, so those settings apply to later reads.
		UpdateList();
		SetFilterButton();
		
		if ( actionBar != null )
		{
			actionBar.UpdateActionBar();
		}
		
		if ( storeListState != null )
		{
			expListView.GetLv().onRestoreInstanceState( storeListState );
			expListView.GetLv().setSelectionFromTop( storeListPosition, storeItemPosition );
		}
		
		// A first-time hint, stored as a setting so it is shown once.
		if ( !ApplicationData.GetSettingBool( "urn:norbera:all:agenda:hide:popover", this ) && bIncludePopover )
		{
			Toast toast = Toast.makeText(this, com.norbera.common.Util.EPLocal.GetString( 207 ), Toast.LENGTH_LONG);
			toast.show();
			toast = Toast.makeText(this, com.norbera.common.Util.EPLocal.GetString( 207 ), Toast.LENGTH_LONG);
			toast.show();
			// show alert 
			if ( popover != null )
			{
				popover.GetPopover().Show();
			}
			ApplicationData.SetSettingBool( "urn:norbera:all:agenda:hide:popover", true, this );
		}
		
		if ( agendaList != null && popoverView != null && !bViewStarted )
		{
			bViewStarted = true;
			// No groups, or one empty group, counts as no matches on the first resume.
			if ( agendaList.size() == 0 )
			{
				popoverView.NoMatchingItemsDialog( this );
			}
			else if ( agendaList.size() == 1 )
			{
				if ( agendaList.get( 0 ).size() == 0 )
				{
					popoverView.NoMatchingItemsDialog( this );
				}
			}
		}
		
		ResetDataBasedOnUrn();
		agendaTable.SetWhereIn( whereInList );
	}
	
	void SetFilterButton()
	{
		final Context lContext = getBaseContext();
		
		// The header button is updated only with no id restriction and a popover present. It shows
		// the "on" image when any filter is active.
		if ( whereInList.size() == 0 )
		{
			if ( popover != null )
			{
				if ( popover.GetPopover().FilterActive() )
				{
					resultsHeaderView.SetButtonImg(lContext, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1 );
				}
				else
				{
					resultsHeaderView.SetButtonImg(lContext, "results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1 );
				}
			}
		}
	}

	@Override
	public boolean PopoverButtonPress( String fieldname, boolean state ) 
	{
		Toast toast = Toast.makeText( this, com.norbera.common.Util.EPLocal.GetString( 207 ), Toast.LENGTH_LONG );
		toast.show();
		toast = Toast.makeText(this, com.norbera.common.Util.EPLocal.GetString( 207 ), Toast.LENGTH_LONG);
		toast.show();
		
		// The press is applied and the table's resulting where-in is copied back, then the list is
		// rebuilt and expanded.
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress( this, fieldname, state );
		agendaTable.GetWhereIn( whereInList );
		UpdateList();
		expListView.ExpandAll();
		actionBar.UpdateActionBar();
		
		int numSessions = NumDefinesExpListViewItemsAllGroups();
		// When the filter leaves zero sessions, it is reverted: where-in cleared, button state
		// reset, filter removed from the profile, dialog shown, list rebuilt.
		if ( numSessions == 0 )
		{
			agendaTable.ClearWhereIn();
			EPPopoverView popover = this.popover.GetPopover();
			popover.SetState( this, fieldname, false );
			ApplicationData.GetUserProfile( this ).Remove( this, "agenda", "filter", fieldname );
			popover.NoMatchingItemsDialog( this );
			UpdateList();
		}
		
		return bLaunchedPopoverFilter;
	}
	
	@Override
	public void ActionBarButtonPressed()
	{
		// Clears every filter, fetches the table again, rebuilds, then reapplies the URN mode so
		// URN-based restrictions come back.
		whereInList.clear();

		// clear current list
		popover.ClearAllFilters( this );
		popover.UpdateFilterState( this );
		SetFilterButton();

		agendaTable = (AgendaTable) ApplicationData.GetTable( this, "agenda" );
		UpdateList();
		actionBar.UpdateActionBar();

		ResetDataBasedOnUrn();
		
	}
	@Override
	public boolean ActionBarHidden() 
	{
		// The bar is hidden when there is no popover or no filter is active.
		return ( popover == null || !popover.GetPopover().FilterActive() );
	}

	public int ActionBarHeight()
	{
		return 45;
	}

	public String ActionBarIcon()
	{
		return "button_filter_off_xml";
	}

	public String ActionBarText()
	{
		// Text is the localized label, ": ", then the popover's current filter string when a
		// popover exists.
		String buf = EPLocal.GetString( 257 );
		buf += ": ";

		if ( popover != null )
		{
//			 get list of activated filters
			buf = popover.GetCurrentFilterString( buf );
		}

		return buf;
	}

	/**
	 * Scroll state saved by onSaveInstanceState and restored in onResume; a null storeListState
	 * skips the restore.
	 */
	private Parcelable storeListState = null;
	private int storeListPosition = 0;
	private int storeItemPosition = 0;

	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );

		// Retrieve list state and list/item positions
		storeListState = savedInstanceState.getParcelable( LIST_STATE_KEY );
		storeListPosition = savedInstanceState.getInt( LIST_POSITION_KEY );
		storeItemPosition = savedInstanceState.getInt( ITEM_POSITION_KEY );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		storeListState = expListView.GetLv().onSaveInstanceState();
		outState.putParcelable( LIST_STATE_KEY, storeListState );
		storeListPosition = expListView.GetLv().getFirstVisiblePosition();
		outState.putInt( LIST_POSITION_KEY, storeListPosition );
		View v = expListView.GetLv().getChildAt( 0 );
		// Pixel offset of the first visible row's top, or 0 when no row is shown.
		// setSelectionFromTop uses it to return to the same scroll point.
		storeItemPosition = ( v == null ) ? 0 : v.getTop();  
		outState.putInt( ITEM_POSITION_KEY, storeItemPosition );
	}

	public void SetShowSubsessions()
	{
		// For id lists the parent selector is removed. With no primary filter active it is set to
		// an empty value. In all other cases it is removed.
		if ( bIdList )
		{
			GetSelectorSet().Clear( "parent" );
		}
		else if ( popover != null && popover.GetPopover() != null && !popover.GetPopover().PrimaryFilterActive() )
		{
			GetSelectorSet().Add( "parent", "" );
		}
		else 
		{
			GetSelectorSet().Clear( "parent" );
		}
	}
	
	public boolean SelectorsSetExceptDateParent()
	{
		AgendaTable table = (AgendaTable) ApplicationData.GetTable( this, "agenda" );
		// True when any selector on the table has a field other than "date". With zero selectors
		// the result is false.
		if ( table.GetNumSelectors() > 0 )
		{
			for ( int idx = 0; idx < table.GetNumSelectors(); idx++ )
			{
				if ( !table.GetSelectorFieldName( idx ).equals( "date" ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}
}
