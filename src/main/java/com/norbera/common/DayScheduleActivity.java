/*
 * Builds a one-day schedule screen: a header with two buttons, a tab bar with one tab per agenda
 * day, and a scrolling hour grid where timeblocks, scheduled sessions and personal meetings are
 * drawn as absolutely positioned buttons. DetermineHourOffset rebuilds dateTimeList and
 * personalDateTimeList from the user profile and picks the first hour to show; LoadDayView then
 * calls GetDayView, which reads those lists together with the agenda, timeblock and blocks tables
 * to lay out the grid. Most navigation events (tab click, back/next, layer toggle, profile or
 * remote-calendar update) run that pair in that order, with curIndex naming the shown day. A
 * popover offers sign-in or sync, session browsing, personal-meeting entry and export of the
 * schedule as an ICS file shared through a send intent. All vertical positions share one formula:
 * header band + minutes × hourHeight / 60 − hourOffset × hourHeight + half an hour row.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.TimeBlockData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesAgendaTabBar;
import com.norbera.common.Defines.DefinesHandoutButtonHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesPopoverView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.View.AgendaTabBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * The activity is its own listener for header and button clicks, popover presses, tab clicks,
 * animation events, remote-calendar updates and profile updates, so onClick and PopoverButtonPress
 * route work by view tag or entry name rather than by separate listener objects.
 */
public class DayScheduleActivity extends NorbeRaActivity 
		                         implements  Animation.AnimationListener, 
                                             DefinesHandoutButtonHandler, View.OnClickListener, UserProfile.UserProfileHandler,
                                             PopoverView.PopoverViewHandler, IcsManager.IcsManagerHandler, AgendaTabBar.AgendaTabBarHandler {
	private static final String TAG = "DayScheduleActivity";
	
	// constants
	private final int VERT_TB_HEIGHT = EPUtility.DP( 50 );
	/**
	 * Horizontal step between the thin right-edge bars of successive vertical timeblocks;
	 * GetDayView also subtracts it from buttonWidth once per vertical timeblock so session buttons
	 * never overlap those bars.
	 */
	private final int VERT_TB_RIGHT_PAD = EPUtility.DP( 9 );
	/**
	 * Each vertical timeblock reserves VERT_TB_HEIGHT + VERT_TB_TOP_PAD of header band above the
	 * hour grid; every position formula adds that same band height so buttons and hour rows stay
	 * aligned.
	 */
	private final int VERT_TB_TOP_PAD = EPUtility.DP( 4 );
	/**
	 * Only read by ScheduleExceedsMax, which compares each bucket size against it for equality.
	 */
	private static final int MAX_BUCKETS_ITEMS = 100;
	
	// capture activity to activity
	private static int scrollY = -1;
	/**
	 * Last orientation seen; onConfigurationChanged compares against it so the day view is rebuilt
	 * only when the orientation actually changes, not on other configuration changes.
	 */
	private int orientation;
	
	// globals
	private Context context = null;
	/**
	 * Popover menu built in SetHandler; onResume may show it before the first hint has been
	 * dismissed, hence the null check there.
	 */
	private DefinesPopoverView popover = null;
	private DefinesRelativeView containerView = null;
	/**
	 * Wraps the tab bar whose tabs are added one per agenda day in SetHandler; LoadDayView moves
	 * its selection to match curIndex.
	 */
	private DefinesAgendaTabBar definesTabBar = null;
	/**
	 * One slot per agenda day, all null after SetHandler; onAnimationEnd and UpdateCalendarViews
	 * read the slot at curIndex.
	 */
	private ArrayList<View> calendarViews = null;
	/**
	 * ScrollView of the day view most recently built; GetDayView replaces it each time, and
	 * onPause, onSaveInstanceState and the layer toggles read its scroll offset before it is
	 * replaced.
	 */
	private ScrollView sv = null;
	/**
	 * Index of the displayed day in the agenda table's day list; the back/next handler keeps it
	 * between 0 and GetNumDays() - 1, and UpdateHourOffset compares dates against this day.
	 */
	private int curIndex = 0;
	private int numDays = 0;
	private int numItemsScheduled = 0;
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so the first resume picks
	 * today's day before loading while later resumes reload the day already shown.
	 */
	private boolean bActivityJustStarted = false;
	/**
	 * Divisor in every minutes-to-pixels conversion: pixels = minutes × hourHeight / minPerHour.
	 */
	private int minPerHour = 60;
	/**
	 * Pixel height of one hour row; SetHandler overwrites the initial value with 80dp rounded up
	 * to an even number.
	 */
	private int hourHeight = 80;
	/**
	 * First hour drawn in the grid; DetermineHourOffset resets it to 8 and lowers it to the
	 * earliest scheduled item or timeblock on the current day.
	 */
	private int hourOffset = 8;
	/**
	 * Left margin for every button, leaving room for the 40dp hour-label column drawn at the start
	 * of each row.
	 */
	private int buttonXOffset = EPUtility.DP( 50 ); 
	/**
	 * Width available for buttons; recomputed in GetDayView from screen width and the number of
	 * vertical timeblocks before any button is drawn.
	 */
	private int buttonWidth = 260;
	private String title = "";
	public AlertDialog alertDialog = null;
	protected BlocksTable blocksTable = null;
	protected AgendaTable agendaTable = null;
	protected TimeBlockTable timeBlockTable = null;
	/**
	 * Preallocated AgendaData slots that GetListFromIds fills with the rows of the scheduled
	 * session ids.
	 */
	protected ArrayList<TableData> agendaArrayList = new ArrayList<TableData>();
	/**
	 * Date and time entries of the scheduled sessions; DetermineHourOffset rebuilds it and
	 * layerButtonEnabled and BuildSessionIdList read it.
	 */
	protected ArrayList<DateTimeItem> dateTimeList = new ArrayList<DateTimeItem>();
	/**
	 * Personal meetings from the profile's pschedule table; a meeting's position in this list
	 * becomes its button id, which onClick uses to look it up again.
	 */
	protected ArrayList<DateTimeItem> personalDateTimeList = new ArrayList<DateTimeItem>();
	public RemoteScheduleManager icsManager = null;
	/**
	 * While true, OnHandoutButtonClick ignores back/next presses; onAnimationEnd clears it.
	 */
	private boolean bAnimating = false;
	/**
	 * Ensures the sign-on login screen is launched at most once per activity instance, even across
	 * several resumes.
	 */
	private boolean bShowedLogin = false;
	/**
	 * When true, GetDayView skips session and meeting buttons so only timeblocks remain; onResume
	 * resets it to false on every resume.
	 */
	private boolean bInvertTimeblocks = false;
	/**
	 * Makes the large-schedule warning in DetermineHourOffset appear only once per activity
	 * instance.
	 */
	private boolean bNotifiedManySessions = false;
	/**
	 * Comma-separated, single-quoted session ids for the shown day, e.g. 'a','b', built by
	 * BuildSessionIdList and handed to the blocks table.
	 */
	protected String curDaySessionIDs = "";
	/**
	 * Image name drawn on blocks holding several sessions; CreateButton recognizes it and draws it
	 * at 25dp instead of 30dp.
	 */
	protected String sListIndicator = "listindicator";
	/**
	 * Set in onResume and cleared in onPause; IcsManagerUpdated reloads only while true, leaving
	 * hidden screens to reload on their next resume.
	 */
	protected boolean bActivityVisible = false;
	
	/**
	 * Runs before the view tree is built: obtains the remote schedule manager and resolves the
	 * header title, which SetHandler later reads.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		alertDialog = new AlertDialog.Builder( this ).create();

		// initialize any items that other designs might not want to override
		icsManager = ApplicationData.GetRemoteScheduleManager(this, this, false);
		
		// title settings
		Bundle extras = getIntent().getExtras();
		// A launch without extras leaves title at its initial empty string and falls through to
		// the fallbacks below.
		if ( extras != null ) {
			title = extras.getString("title");
	    }        
        // First fallback: the configured layout title for "Schedule", used when the intent gave no
        // title or an empty one.
        if ( title == null || title.equals( "" ) ) {
        	// check if we already have a title 
    		title = ApplicationData.GetLayoutTitle( this, "Schedule" );
        }
        // Second fallback, when the layout title is also empty: a localized default string.
        if ( title.equals( "" ) ) {
        	title = EPLocal.GetString( 98 );
        }
		
        // store orientation on startup
		final Configuration config = getResources().getConfiguration();
		// Recorded here so the first onConfigurationChanged has a baseline to compare against.
		orientation = config.orientation;
		
		return true;
	}
	
	@Override 
	protected boolean BuildActivityAfterViewsCreated() {
		// do nothing
		return true;
	}

    /**
     * After the base setup, hands creation to the remote schedule manager and flags the next
     * onResume as the first one, which then chooses the starting day.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		icsManager.onCreate();
		bActivityJustStarted = true;
    }
    
    /**
     * Captures the scroll offset into the static scrollY, so the rebuilt view, or a later instance
     * of this activity, scrolls back through ScrollToY; the profile listener registered in
     * onResume is removed here, keeping registration paired with visibility.
     */
    @Override
    public void onPause() {
       super.onPause();
       bActivityVisible = false;
       scrollY = sv.getScrollY();
       ApplicationData.GetUserProfile( this ).UnRegister( this );
    }
    
	/**
	 * Registers for profile updates, restarts the remote schedule manager, and either performs the
	 * first full load or refreshes the day already shown, since the schedule may have changed
	 * while the screen was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "OnResume");
		bActivityVisible = true;
		ApplicationData.GetUserProfile( this ).Register( this );
		icsManager.Run();
		// Later resumes reload at curIndex; the first resume is handled further below after the
		// starting day is chosen.
		if ( !bActivityJustStarted ) {
			DetermineHourOffset();
			LoadDayView( curIndex );
		}
		
		// With profile and single sign-on both enabled, the login screen opens on the first resume
		// of this instance only.
		if ( ApplicationData.GetDefine( this, "EP_USERPROFILE_ENABLED" ).equals( "true" ) &&
				 ApplicationData.GetDefine( this, "EP_ONE_SIGN_ON_ENABLED" ).equals( "true" ) &&
				 !bShowedLogin ) {
			bShowedLogin = true;
			NorbeRaLaunchFactory.LaunchUserProfileLogin( this );
		}
		
		// setup the Hint information
		if ( !ApplicationData.GetSettingBool( "urn:norbera:all:schedule:hide:popover", this ) ) {
			// The hint toast and popover appear once per install: the setting written just after
			// suppresses them on every later resume.
			Toast.makeText( this, EPLocal.GetString( 389 ), Toast.LENGTH_LONG).show();
		    if ( popover != null ) {
		    	popover.GetPopover().Show();
		    }
			ApplicationData.SetSettingBool( "urn:norbera:all:schedule:hide:popover", true, this );
		}
		
		// setup the timeblock image
		bInvertTimeblocks = false;
		// First resume only: selects the day whose date equals today's conference date; if none
		// matches, curIndex stays 0, and if several match, the last one wins.
		if ( bActivityJustStarted ) {
		
			// initialize table adapter
			agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
	        
		    // loop through the list of days and pickup the current day
		    String currentConfDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		    // Compares dates as yyyy-MM-dd strings, the same format the day list and EPTime
		    // produce here.
		    for ( int idx=0; idx<agendaTable.GetNumDays(); idx++) {
		    	if ( agendaTable.GetDayDate(idx).equals( currentConfDate ) ) {
		    		curIndex = idx;
		    	}
		    }
				
			// load full schedule
			DetermineHourOffset();
	        LoadDayView( curIndex );
			
		}
		
		// Cleared only after the branch above, so the first resume never loads twice.
		bActivityJustStarted = false;
		
	}
	
	/**
	 * Widths in the day view come from the display width, so a rotation needs a full rebuild; the
	 * lists and hourOffset are unchanged and are reused as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		// catch event only if the orientation has change
	    if ( newConfig.orientation != orientation ) {
		    orientation = newConfig.orientation;
			LoadDayView( curIndex );
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}

	/**
	 * Builds the static frame: a relative root holding a vertical stack of header, day tab bar and
	 * a container for the day view, with the popover added last so it overlays the stack; the root
	 * is returned as the screen's view.
	 */
	@Override
	protected DefinesView SetHandler( DefinesView definesView ) {

		// Base context used for creating every view and reading resources throughout this
		// activity.
		context = getBaseContext();
		
		// get the correct size
		hourHeight = EPUtility.DP( 80 );
		// Forces an even height so hourHeight / 2 is exact; e.g. if DP returns 107, it becomes 108
		// and half a row is exactly 54 pixels, matching the half-hour shifts in the position
		// formulas.
		if ( hourHeight%2 != 0 ) {
			hourHeight++;
		}		

		// create layout
		DefinesRelativeView topRelLayout = new DefinesRelativeView( this );

		// create layout
		DefinesLinearView topVerLayout = new DefinesLinearView(context, false);
		topVerLayout.SetWidthWrap(false);
		topVerLayout.SetHeightWrap(true);
		
		// create a container view for the schedule views
		containerView = new DefinesRelativeView( this );

		// create header
	    resultsHeaderView = new DefinesTitleButtonHeaderView( this, this, IsRoot() );
	    resultsHeaderView.SetTitle( title );
	    // The two header buttons are identified by these tags in onClick: "results:add" opens the
	    // popover, "results:invertTB" toggles the layer view.
	    resultsHeaderView.SetButtonImg( context, "results:add", "tab_settings_sta_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_2 );
	    resultsHeaderView.SetButtonImg( context, "results:invertTB", "menu_layerbottom_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1 );
	    topVerLayout.AddDefinesView( resultsHeaderView, context );

		// create the tab bar
		definesTabBar = new DefinesAgendaTabBar( this, this );
		topVerLayout.AddDefinesView( definesTabBar, context );

		// add the container for the day Views
		topVerLayout.AddDefinesView( containerView, context );
		
		// add the vertical layout to the screen
		topRelLayout.AddDefinesView( topVerLayout, context );
		
		// initialize table adapter
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
        // Distinct dates from the agenda; the loop below pairs them with days by index, so this
        // list must hold at least GetNumDays entries.
        ArrayList<String>tmpArray = agendaTable.GetDistinctValueList("date");
        
        // initialize all calendar views to null
        calendarViews = new ArrayList<View>();
        
        // One null placeholder view and one tab per day, keeping calendarViews indexes equal to
        // tab indexes.
        for (int idx=0; idx<agendaTable.GetNumDays(); idx++) {
        	calendarViews.add(null);
        	definesTabBar.GetTabBar().AddTab( tmpArray.get(idx) );
        }
        
        // create popdown menu
        int numFilters = 2;  // sessions and export items
        // Four parallel lists where each index describes one entry; the order is account or sync,
        // sessions, personal meeting, export.
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> labelList = new ArrayList<String>();
        ArrayList<String> iconList = new ArrayList<String>();
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
        // The sign-on entry takes precedence over the sync entry; its label and state show whether
        // the user is currently logged in.
        if ( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals( "true" ) &&
                ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED").equals( "true" ) ) {
            nameList.add("epconnect");
            iconList.add("menu_sync");
            if ( ApplicationData.GetUserProfile( this ).IsLoggedIn( this ) ) {
               String msg = EPLocal.GetString( 346 );
               msg += " ...";
               labelList.add( msg );
            	stateList.add( true );
            } else {
               String msg = EPLocal.GetString( 345 );
               msg += " ...";
               labelList.add( msg );
            	stateList.add( false );
            }
            numFilters++;
        } else if ( !ApplicationData.GetDefine(this, "EP_ICS_ENABLED").equals( "Disabled" ) && 
			        ApplicationData.GetDefine(this, "EP_ICS_MODE").equals( "Sync" ) && 
			        ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals( "true" ) == false ) {
            // Sync entry starts with an empty label; onClick fills in the label and state before
            // the popover is shown.
            nameList.add("sync");
            iconList.add("menu_sync");
            labelList.add("");
            stateList.add( true );
            numFilters++;
        }
        nameList.add("sessions");
        labelList.add(EPLocal.GetString(347));
        iconList.add("menu_schedule");
        stateList.add( false );
        if ( ApplicationData.Get(context).EP_ENABLE_PERSONALIZED_SCHEDULE ) {
        	nameList.add("pschedule");
            labelList.add(EPLocal.GetString(348));
            iconList.add("menu_addpersonal");
            stateList.add( false );
            numFilters++;
        }
        nameList.add("export");
        labelList.add(EPLocal.GetString(349));
        iconList.add("menu_send");
        stateList.add( false );
		// Placed just below the header using the header's height.
		popover = new DefinesPopoverView( this, nameList, labelList, iconList, stateList, "", numFilters, resultsHeaderView.GetHeight(), this );
		topRelLayout.AddDefinesView( popover, context );
	
		return topRelLayout;
	}

	/**
	 * Routes every click by view tag: header buttons, the home button, personal meeting buttons
	 * (tag "PSCHED"), session buttons (agenda URN tags) and timeblock buttons or rows (timeblock
	 * ids).
	 */
	@Override
	public void onClick(View v) {
		// Login state can change after the popover was built, so the account or sync label and
		// state are refreshed on every open.
		if ( v.getTag().equals("results:add") ) {
			String msgIn = EPLocal.GetString( 345 );
			msgIn += " ...";
			String msgOut = EPLocal.GetString( 346 );
			msgOut += " ...";
			if ( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals( "true" ) &&
	            ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED").equals( "true" ) ) {
				UserProfile up = ApplicationData.GetUserProfile( this );
				if ( up.IsLoggedIn( this ) ) {
					popover.GetPopover().SetLabel( this, "epconnect", msgOut );
				    popover.GetPopover().SetState( this, "epconnect", true );
				} else {
					popover.GetPopover().SetLabel( this, "epconnect", msgIn );
				    popover.GetPopover().SetState( this, "epconnect", false );
				}
			} else if ( !ApplicationData.GetDefine(this, "EP_ICS_ENABLED").equals( "Disabled" ) && 
				ApplicationData.GetDefine(this, "EP_ICS_MODE").equals( "Sync" ) ) {
				if ( icsManager.IsLoggedIn( this ) ) {
					popover.GetPopover().SetLabel( this, "sync", msgOut );
				    popover.GetPopover().SetState( this, "sync", true );
				} else {
					popover.GetPopover().SetLabel( this, "sync", msgIn );
				    popover.GetPopover().SetState( this, "sync", false );
				}
			}
			popover.GetPopover().Show();
		} else if ( v.getTag().equals("results:done") ||
		     v.getTag().equals("results:cancel") ) {

	    } else if ( v.getTag().equals("results:invertTB") ) {
	    	// Toggles the layer view and recomputes offsets before rebuilding; the header image
	    	// selection follows the new state.
	    	bInvertTimeblocks = !bInvertTimeblocks;
	    	DetermineHourOffset();
	    	// Captured before LoadDayView replaces sv, so the new view scrolls back to the same
	    	// position.
	    	scrollY = sv.getScrollY();
			LoadDayView( curIndex );
			resultsHeaderView.SetImgSelected(this, DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, bInvertTimeblocks);
        } else if ( v.getTag().equals("HomeButton") ) {
        	// The home button is handled by the base activity.
        	super.onClick(v);
		} else {
	
			//  extract id and title from tag
			String id = (String)v.getTag();
			// Buttons always carry a tag from CreateButton, but other views passed here might not.
			if ( id != null ) {
				
				// Personal meeting: v.getId() is the index set by CreateButton, which
				// DrawScheduleBlock parsed from the block id CreateMeetingBlocks made from the
				// meeting's position in personalDateTimeList; this requires the list to be
				// unchanged since the view was drawn.
				if ( id.startsWith("PSCHED")) {
			
					// get the correct date and timeblock and send it to viewer
					int dateTimeIndex = v.getId();
					
					// get the items from the list
					DateTimeItem item = this.personalDateTimeList.get(dateTimeIndex);
					
		            // initialize table adapter
		            agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
					// First and last agenda days bound the dates selectable in the meeting editor.
					int numDays = agendaTable.GetNumDays();
					
					// present the timeblock
		    		NorbeRaLaunchFactory.LaunchDateTimeActivity(this, item.GetDate(), agendaTable.GetDayDate(0), agendaTable.GetDayDate(numDays-1), 
		    				  				 item.GetStart(), item.GetStop(), item.GetTitle(), item.GetLocation(), item.GetNotes(), true);
						
				} else if ( id.startsWith( "urn:norbera:all:agenda:id:" ) ) {
					
					// handle situation when we have a single session
					NorbeRaLaunchFactory.LaunchURN(this, id);
		
				} else {
					
					// get the timeblock information 
					TimeBlockTable timeBlockTable = (TimeBlockTable) ApplicationData.GetTable(context, "timeblock" );
					// Falls back to the timeblock table; an id matching no timeblock does nothing.
					if ( timeBlockTable != null )  {
						TimeBlockData timeBlockData = new TimeBlockData(); 
						if ( timeBlockTable.GetItemFromId( id, timeBlockData ) ) {
							
							// Vertical timeblocks keep a room name in their subtitle, which
							// becomes the map location URN.
							if ( timeBlockData.GetBlocktype().equals("vertical") ) {
								// vertical timeblocks proceed to the map of their location
								String urn = "urn:norbera:all:mapview:location:";
								urn += timeBlockData.GetSubtitle();
								NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn);
							} else {
								// start the AgendaTimeBlock with the proper data
								String day;
							    String tsi;
							    String tei;
								day = timeBlockData.GetDate();
								tsi = timeBlockData.GetStart();
								tei = timeBlockData.GetEnd();
								// Category ids of the timeblock; when the first is non-null they
								// are joined with ";" into a selector, e.g. {"a","b"} becomes
								// "a;b".
								String[] categoryList = timeBlockData.GetCategoryList();
								
								// construct list of category list string to create selector
					            agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
					            String catSelector = "";
					            if ( categoryList[0] != null ) {
					            	for ( int idx=0; idx<categoryList.length; idx++ ) { 
					            		if ( idx != 0) {
					            			catSelector += ";";
					            		}
					            		catSelector += categoryList[idx];            				            				
					            	}                                                                                                   
					            	// The selector filters the shared agenda table for the search
					            	// below and is cleared right after it.
					            	agendaTable.AddSelector( "categoryid", catSelector );     
					            }            				            				
	
								// there might be a block open during this timeblock
								ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
								// Two empty AgendaData placeholders are created here before the
								// search.
								for ( int idx=0; idx<2; idx++ ) {
									agendaDataList.add( new AgendaData() );
								}
								ArrayList<String> agendaIdList = new ArrayList<String>(); 
							    String second = "sessnum";
								String third = "title";
								// Sort keys after start: by default session number then title;
								// "Title" swaps them.
								String subSessionOrdering= ApplicationData.GetDefine(context, "EP_SUBSESSION_ORDERING");
								if (subSessionOrdering.equals("Title"))
								{
									second = "title";
									third = "sessnum";
								}	
								agendaTable.SearchTimeIds(day, tsi, tei, "start", second, third, agendaIdList, true);
								// Clearing here keeps the category filter from affecting later
								// queries that share this table.
								agendaTable.ClearSelector( "categoryid" );
								// A single matching session opens directly; any other count,
								// including zero, opens the timeblock's session list.
								if ( agendaIdList.size() == 1 ) {
									NorbeRaLaunchFactory.LaunchSessionViewActivity(this, agendaIdList.get( 0 ), null );
								} else {
									NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(this, timeBlockData.GetName( ), day, categoryList, tsi, tei);
								}
							}
						}
					}
					
				}
			}
		}
	}

	/**
	 * Returns true as soon as any bucket holds exactly MAX_BUCKETS_ITEMS ids; an empty list
	 * returns false.
	 */
	public boolean ScheduleExceedsMax( ArrayList<ArrayList<String>> idListList ) {
		int bucketNum = idListList.size();
		for ( int bIdx=0; bIdx<bucketNum; bIdx++ ) {
			if ( idListList.get( bIdx ).size() == MAX_BUCKETS_ITEMS ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Swaps in a freshly built day view, syncs the tab selection, and enables the layer button
	 * only when the day has scheduled items; it relies on the lists DetermineHourOffset filled for
	 * this day.
	 */
	protected void LoadDayView( int dayIndex ) {
		containerView.RemoveViews();
		containerView.AddView( (ScrollView)GetDayView( context, null, dayIndex), null );
		definesTabBar.GetTabBar().SetTab( dayIndex );
		resultsHeaderView.SetImgEnabled(this, DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, layerButtonEnabled( dayIndex ));		
	}

	/**
	 * True when any scheduled session or personal meeting has the given day's date; scans both
	 * lists in full, and returns false when both are empty.
	 */
	private boolean layerButtonEnabled( int dayIdx ) {

		//  search personalized and sessions for this date
    	agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
    	String agendaDayDate = agendaTable.GetDayDate(dayIdx);
    	for ( int idx=0; idx<dateTimeList.size(); idx++ ) {
    		String dateStr = dateTimeList.get(idx).GetDate();
    		if ( dateStr.equals( agendaDayDate)  ) {
    			return true;
    		}
    	}
    	for ( int idx=0; idx<personalDateTimeList.size(); idx++ ) {
    		String dateStr = personalDateTimeList.get(idx).GetDate();
    		if ( dateStr.equals( agendaDayDate)  ) {
    			return true;
    		}
    	}
    	
    	return false;
	}
	
	/**
	 * Builds a new ScrollView for the day each call, ignoring oldView. A vertical stack holds the
	 * optional vertical-timeblock header band and one row per hour from hourOffset to 23; a
	 * relative layout over it holds buttons placed by margins and padding. The new view is also
	 * stored in sv.
	 */
	public View GetDayView(Context context, View oldView, int position) {
		
		// When true, each hour row gets its own background color so row bounds can be seen.
		boolean debug = false;
		
		// get the dayIndex 
		int dayIndex = position;
		
		// draw vertical scrollview
		int minHourTime = hourOffset;
		int maxHourTime = 24; // end of day info of agenda at midnight
		
		// calculate current time position in minutes
		int currentTime = EPUtility.TimeSinceMidnight(EPTime.GetDateTime(this, EPTime.LOC_CONF, 
				EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
		// Hour labels are centered in their rows, so hour h sits at (h − hourOffset) × hourHeight
		// + hourHeight / 2; e.g. 10:30 with offset 8 and 120-pixel rows gives (10.5 − 8) × 120 +
		// 60 = 360.
		int currentTimePos = (int)(((float)currentTime/60 - minHourTime) * hourHeight ) + (hourHeight/2); 

	    // initialize table adapter
        timeBlockTable = (TimeBlockTable)ApplicationData.GetTable(this, "timeblock");
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

		// define the view
		Display display = getWindowManager().getDefaultDisplay(); 
	    int screenWidth = display.getWidth();  // deprecated

		// create outer scrollView
		sv = new ScrollView(context);
		
		// assign the scrollview with the current scrollY
	    if ( scrollY > 0 ) {
	    	// Scrolling is posted through ScrollToY because the new view has no laid-out content
	    	// yet.
	    	ScrollToY( scrollY );
	    }

		sv.setBackgroundColor(0);
		
		//  create the container to hold all the buttons in relative locations
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(0);
		relLayout.setLayoutParams( new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));		

		//  create vertical layout 
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setBackgroundColor(0);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams( new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));

		// create a second layout for the vertical layout
		int top = 0;
		LinearLayout vertTBLayout = null;
		int numVerticalTimeblocks = GetNumVerticalTimeblocks( dayIndex );
		if ( numVerticalTimeblocks > 0) {
			// Header band height, e.g. with two vertical timeblocks: 2 × (50dp + 4dp) + 7dp; every
			// button formula adds the same amount.
			top = (VERT_TB_HEIGHT + VERT_TB_TOP_PAD)*(numVerticalTimeblocks) + EPUtility.DP( 7 );
			vertTBLayout = new LinearLayout(context);
			vertTBLayout.setOrientation(LinearLayout.VERTICAL);
			vertTBLayout.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, top));
			vertTBLayout.setBackgroundColor(0);			
			verLayout.addView( vertTBLayout );
		}		

		// create a horizontal line to draw across screen
		Bitmap lineBmp = Bitmap.createBitmap(screenWidth-50, 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(lineBmp);
		Paint paint = new Paint();
		paint.setColor(android.graphics.Color.GRAY);
		// One grey line bitmap, shared by every hour row's ImageView.
		canvas.drawLine(0, 0, screenWidth, 1, paint);

		// Draws 24 − hourOffset rows; e.g. offset 8 gives rows 8 through 23.
		for ( int idx=minHourTime; idx<maxHourTime; idx++ ) {
            
 		    //  create the text string containing the time
		    // create a horizontal layout in the vertical layout
 		    LinearLayout linLayout = new LinearLayout(context);
 		    if (debug) {
 		        linLayout.setBackgroundColor( idx*10 + 0);
 		    }
 		    linLayout.setOrientation(LinearLayout.HORIZONTAL );
 		    linLayout.setGravity( Gravity.CENTER_VERTICAL );
 		    // Rows stack without spacing, so the row for hour idx begins at top + (idx −
 		    // hourOffset) × hourHeight, the base of every button position.
 		    linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, hourHeight ));
 		      		 
			// create a vertical layout for the time text
 		    LinearLayout timeLayout = new LinearLayout(context);
 		    timeLayout.setOrientation( LinearLayout.VERTICAL );
 		    timeLayout.setGravity( Gravity.CENTER );
 		    // Label column is 40dp, inside the 50dp buttonXOffset used for buttons.
 		    timeLayout.setLayoutParams(new LayoutParams(EPUtility.DP( 40 ), LayoutParams.MATCH_PARENT ));
 		    
		    // create hour text and assign to layout
		    TextView tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tv.setTypeface(null, Typeface.BOLD );
			tv.setPadding(5, 0, 5, -2);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextColor( Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR ));
			tv.setSingleLine();
		    String time = "";
			tv.setBackgroundColor(0);
			// Converts to 12-hour labels: 13 to 23 become 1 to 11, 12 stays 12, and the suffix
			// below is AM only below 12.
			if (idx > 12) {
				time += (idx-12);   					
			} else {
				time += (idx);
			}
			tv.setText(time);
			
		    // create AMPM text and assign to layout
		    TextView tv2 = new TextView(context);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			tv2.setPadding(5, -2, 5, 0);
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setTextColor(Color.GRAY);
			tv2.setBackgroundColor(0);
			if (idx < 12) {
				time = "AM";
			} else {
				time = "PM";
			}
			tv2.setText(time);
			
			// assign everything to the horizontal layout
		    timeLayout.addView(tv);
		    timeLayout.addView(tv2);
		    ImageView iv = new ImageView(context);
		    iv.setPadding(3, 0, 0, 0);
		    iv.setBackgroundColor(0);	    
		    iv.setImageBitmap(lineBmp);
		    iv.setAlpha(100);
		    linLayout.addView( timeLayout );
		    linLayout.addView( iv );
		    
		    // add the entire line to the overall view
		    verLayout.addView(linLayout);
		}
		
		// add the vertical layout to the horizontal layout
		relLayout.addView(verLayout);

		// setup the button offset (to leave room for timeblock)
		buttonWidth = screenWidth - ( buttonXOffset + 10 ) - VERT_TB_RIGHT_PAD*numVerticalTimeblocks;
		// Leaves the left offset, 10 pixels, and a pad plus a 5-pixel bar for each vertical
		// timeblock; e.g. a 1080-pixel screen, 150-pixel offset and one 27-pixel pad give 1080 −
		// 160 − 27 − 5 = 888.
		buttonWidth -= numVerticalTimeblocks*5;
		
		// draw the timeblock buttons
		DrawButtonsFromTimeBlocks( context, dayIndex, "button_alt",  relLayout );		
		
		// create list of sessions for current day
		BuildSessionIdList( dayIndex );
		
		// extract the agenda info into a string list and add a filter
		ArrayList<ArrayList<SessionBlock>> blocks = new ArrayList<ArrayList<SessionBlock>>();
    	// Stored in the field because CreateMeetingBlocks and BuildScheduleButtons use it after
    	// this call.
    	blocksTable = (BlocksTable)ApplicationData.GetTable(this, "blocks");
    	// Groups the day's session ids, as built just above, into blocks, with the column limit
    	// taken from the screen width.
    	blocksTable.GetOrganizedBlocksForSessions( curDaySessionIDs, MaxScheduleItemsPerBlock(), blocks );			
    	
	       // build buttons from sessions
        if ( !bInvertTimeblocks ) {
	        // In the layer view the session buttons are skipped but their blocks are still
	        // computed.
	        BuildScheduleButtons( relLayout, dayIndex, blocks ); 
        }

		// add the personalized meetings behind the scheduled ones
        ArrayList<ArrayList<SessionBlock>> meetings = new ArrayList<ArrayList<SessionBlock>>();
		// Meetings are added after sessions, so session buttons sit beneath them in the relative
		// layout.
		CreateMeetingBlocks( true, dayIndex, meetings );
        // Vertical timeblocks are drawn after all buttons, putting their bars and lines on top;
        // vertTBLayout is null only when the day has no vertical timeblocks, and then none is
        // drawn into it.
        if ( !bInvertTimeblocks ) {
	        BuildScheduleButtons(relLayout, dayIndex, meetings);
        }
        
		// draw the timeblocks and bring on top of all the rest of the buttons
        DrawVerticalTimeblocks( dayIndex, vertTBLayout, relLayout );
        

		// draw the current line near the appropriate hour
		if ( agendaTable.GetDayDate(dayIndex).equals( EPTime.GetDateTime( this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD ))) {
				
			// create a horizontal line to draw across screen
			Bitmap lineBmp1 = Bitmap.createBitmap(screenWidth, 4, Bitmap.Config.ARGB_8888);
			// Red current-time line, drawn only when the shown day is today's conference date.
			Canvas canvas1 = new Canvas();
			canvas1.setBitmap(lineBmp1);
			Paint paint1 = new Paint();
			paint1.setColor(android.graphics.Color.RED);
			paint1.setStrokeWidth(10);
			canvas1.drawLine(0, 0, screenWidth, 0, paint1);
			
			//create images		
			ImageView iv = new ImageView(context);
		    // Placed by top padding at the header band plus the time position computed earlier;
		    // the left padding clears the hour labels.
		    iv.setPadding(50, top + currentTimePos, 0, 0);
		    iv.setBackgroundColor(0);
		    iv.setImageBitmap(lineBmp1);
		    relLayout.addView(iv);
		}
	    
		sv.addView(relLayout);
			
		// assign the position of the scrollView to the day number
		sv.setId(position);
				
		// return the vertScrollView created
		return sv;
	}

	/**
	 * Builds curDaySessionIDs from dateTimeList entries on the given day; e.g. ids a and b give
	 * 'a','b', and a day with none leaves an empty string.
	 */
	protected void BuildSessionIdList( int dayIdx ) {

		curDaySessionIDs = "";
		//  pickup the current dayDate from server db
    	agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
    	String agendaDayDate = agendaTable.GetDayDate(dayIdx);
    	
    	// search the sessions for current day
    	for ( int idx=0; idx<dateTimeList.size(); idx++ ) {
    		String dateStr = dateTimeList.get(idx).GetDate();
    		if ( dateStr.equals( agendaDayDate)  ) {
    			if ( curDaySessionIDs.length() > 0 ) {
    				curDaySessionIDs += ",";
    			}
    			curDaySessionIDs += "'";
    			curDaySessionIDs += dateTimeList.get(idx).GetId();
    			curDaySessionIDs += "'";
    		}
    	}
		
	}
	
	/**
	 * Turns personal meetings on the given day into blocks laid out by the blocks table; with
	 * bPersonalMeetings false an empty list is passed. Each meeting's id is its index in
	 * personalDateTimeList as text, which later becomes the button id used by onClick.
	 */
	protected void CreateMeetingBlocks( boolean bPersonalMeetings, int dayIdx, 
			 ArrayList<ArrayList<SessionBlock>> meetingBlocks ) {
		ArrayList<SessionBlock> meetings = new ArrayList<SessionBlock>();
		// Uses the agendaTable and blocksTable fields, so it must run after GetDayView has set
		// them.
		String agendaDayDate = agendaTable.GetDayDate(dayIdx);
		if ( bPersonalMeetings ) {
	    	for ( int idx=0; idx<this.personalDateTimeList.size(); idx++ ) {
	    		DateTimeItem dti = personalDateTimeList.get(idx);
	    		if ( dti.GetDate().equals( agendaDayDate )) {
	    			SessionBlock sb = new SessionBlock( ""+idx, dti.GetDate(), dti.GetTitle(), dti.GetStart(), dti.GetStop(), dti.GetColor(), dti.GetLocation() );
	    			meetings.add( sb );
	    		}
	    	}
		}
		// The output blocks are matched back to the input meetings by id below and given their
		// color, location and second title.
		blocksTable.GetOrganizedBlocksForMeetings( meetings, MaxScheduleItemsPerBlock(), meetingBlocks );	
    	
    	// add description to the meetingBlocks
    	for ( int idx=0; idx<meetingBlocks.size(); idx++ ) {
    		for ( int idx2=0; idx2<meetingBlocks.get(idx).size(); idx2++ ) {
	    		for ( int idx3=0; idx3<meetings.size(); idx3++ ) {
	    			if ( meetingBlocks.get(idx).get(idx2).GetId().equals( meetings.get(idx3).GetId() ) ) {
	    				meetingBlocks.get(idx).get(idx2).SetColor( meetings.get(idx3).GetColor() );
	    				meetingBlocks.get(idx).get(idx2).SetLocation( meetings.get(idx3).GetLocation() );
	    				meetingBlocks.get(idx).get(idx2).SetTitle2( meetings.get(idx3).GetTitle2() );
	    				break;
	    			}
	    		}
	    	}
    	}
	}
	
	/**
	 * Draws the day's non-vertical timeblocks as tinted buttons in columns: colpos selects the
	 * column and numcol divides buttonWidth among them. The vertical header band is added to the
	 * top the same way GetDayView computes it.
	 */
	public void DrawButtonsFromTimeBlocks( Context context, int day, String buttonName, RelativeLayout relLayout  ) {
	
		// pickup the correct agendaTable and the timeblock table
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		TimeBlockTable timeBlockTable = (TimeBlockTable) ApplicationData.GetTable(this, "timeblock");
		
		// initialize the categories XML object
		CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml( context );
		
		// note: different function pickup the vertical timeblocks
		int top = GetNumVerticalTimeblocks(day)*(VERT_TB_HEIGHT+VERT_TB_TOP_PAD);
		// The extra 7dp is added only when a band exists, matching GetDayView.
		if ( top > 0 ) {
			top += EPUtility.DP( 7 );
		}
		
		// get all the timeblocks with a specific date
		ArrayList<String> timeBlockIds = new ArrayList<String>();
		String date = agendaTable.GetDayDate(day);
		// Fills timeBlockIds and returns how many; the loop reads that many ids.
		int num = timeBlockTable.GetIdsWithDate( date, timeBlockIds );
		for ( int idx=0; idx<num; idx++ ) {
			TimeBlockData timeBlockData = new TimeBlockData();
			timeBlockTable.GetItemFromId( timeBlockIds.get(idx), timeBlockData );
			
			// only draw non-vertical time blocks
			if ( !timeBlockData.GetBlocktype().equals("vertical") ) {
			
				int tsi = EPUtility.GetTimeInMinutesFromTime( timeBlockData.GetStart() );
				// Converts minutes since midnight to pixels; e.g. 09:00 is 540 minutes, which with
				// 120-pixel rows and no band gives 1080.
				int startPos = top + hourHeight*tsi/minPerHour;
				int tei = EPUtility.GetTimeInMinutesFromTime( timeBlockData.GetEnd() );									
				int endPos = top + hourHeight*tei/minPerHour;	
				String id = timeBlockData.GetId();
				int color = Color.LTGRAY;  // default color unless a single category gives one
				String colorStr = "";

				// get the color of the single category selector
				try {
					// Only a timeblock with exactly one category takes that category's color; a
					// missing or unparsable color leaves light grey and is logged.
					if ( timeBlockData.GetNumCategories() == 1 ) {
						colorStr = categoriesXml.GetCategoryColor( timeBlockData.GetCategoryList()[0] );		
						color = Color.parseColor( colorStr );
					}
				} catch ( Exception e ) {
					LogUtil.e( TAG, "Unable to parse color: " + colorStr );
				}
				
				String name = timeBlockData.GetName();
				int colpos = timeBlockData.GetColPos();
				int numcol = timeBlockData.GetNumCol();
				// Timeblocks with no column count are skipped, which also avoids dividing by zero;
				// continuing the example, start = 1080 − 8 × 120 + 60 = 180, the center of the 9
				// o'clock row when hourOffset is 8.
				if ( numcol != 0 ) {
					int height = endPos - startPos;
					int width = buttonWidth/numcol;
										
					// adjust starting location based on hourOffset
					int start = startPos - hourOffset*hourHeight + hourHeight*30/minPerHour;

					// Gradient style; idx becomes the button id, and the timeblock id becomes the
					// tag onClick looks up.
					View v = CreateButton( this, name, "", buttonName, id, idx, color, 15, start, height, width-2, true, "" );
					FrameLayout container = new FrameLayout(context);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width-2, height);
					
					// set the top margin relative to the top timeblock (if any)
					params.leftMargin = buttonXOffset + width*colpos;
					// Top margin equals the button start, so the container and the button inside
					// it begin at the same height.
					params.topMargin = start;
					container.addView(v);
					relLayout.addView(container, params);
				}	
			}
		}				
	}

	/**
	 * Counts the day's timeblocks of type "vertical"; reads the agendaTable and timeBlockTable
	 * fields, so those must already be set.
	 */
	protected int GetNumVerticalTimeblocks( int dayIdx ) {
	
		// get all the timeblocks with a specific date
		ArrayList<String> timeBlockIds = new ArrayList<String>();
		String date = agendaTable.GetDayDate( dayIdx );
		int num = timeBlockTable.GetIdsWithDate( date, timeBlockIds );
		int count = 0;
		for ( int idx=0; idx<num; idx++ ) {
			TimeBlockData timeBlockData = new TimeBlockData();
			timeBlockTable.GetItemFromId( timeBlockIds.get(idx), timeBlockData );
			
			// only count vertical time blocks
			if ( timeBlockData.GetBlocktype().equals("vertical") ) {
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Draws at most two vertical timeblocks, while GetNumVerticalTimeblocks counts all of them for
	 * the band height. parent1 receives the header rows and parent2 the bars and lines drawn over
	 * the grid.
	 */
	protected void DrawVerticalTimeblocks( int dayIdx, ViewGroup parent1, ViewGroup parent2 ) {
			
		// get all the timeblocks with a specific date
		ArrayList<String> timeBlockIds = new ArrayList<String>();
		String date = agendaTable.GetDayDate( dayIdx );
		int num = timeBlockTable.GetIdsWithDate( date, timeBlockIds );
		int index = 0;
		for ( int idx=0; idx<num && index<2; idx++ ) {
			TimeBlockData timeBlockData = new TimeBlockData();
			timeBlockTable.GetItemFromId( timeBlockIds.get(idx), timeBlockData );
			
			// only draw vertical time blocks
			if ( timeBlockData.GetBlocktype().equals("vertical") ) {
				DrawVerticalTimeblock( index, dayIdx, timeBlockData, parent1, parent2 );
				index++;
			}
		}		
		
	}
	
	/**
	 * Draws one vertical timeblock: a header row in parent1 with start and end times, name and
	 * subtitle; in parent2 a 5-pixel bar over its time span near the right edge, a connector from
	 * the header row down to that bar, a short mark left of the row and a rule beneath it. index
	 * moves each part one pad further left or one row lower.
	 */
	protected void DrawVerticalTimeblock( int index, int dayIdx, TimeBlockData td, ViewGroup parent1, ViewGroup parent2 ) {
	
		// Band height here always includes the 7dp, since at least this block exists.
		int blockTop = GetNumVerticalTimeblocks(dayIdx)*(VERT_TB_HEIGHT+VERT_TB_TOP_PAD) + EPUtility.DP( 7 );		
		int color = Color.BLACK;
		String tbColor = td.GetColor();
		if ( tbColor != null && tbColor.length() > 0 ) {
			// Adds a missing "#", e.g. "FF0000" becomes "#FF0000"; a color that cannot be parsed
			// leaves black and is logged.
			if ( tbColor.charAt(0) != '#' ) {
				tbColor = "#" + tbColor;
			}
			try { 
				color = Color.parseColor( tbColor );
			} catch ( Exception e ) {
				LogUtil.e( TAG, "Unable to parse color: " + tbColor );
			}
		} else {
			LogUtil.e( TAG, "Unable to fetch color from TimeBlockData object" );
		}
		
		// create the outer linear layout
		LinearLayout outer = new LinearLayout( context );
		outer.setOrientation( LinearLayout.VERTICAL );
		outer.setGravity( Gravity.CENTER_VERTICAL );
		outer.setBackgroundColor( 0 );
		outer.setTag( td.GetId() );
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, VERT_TB_HEIGHT);
		outer.setLayoutParams( lp ); 
		
		// add an inner layout to hold all the components
		LinearLayout inner = new LinearLayout( context );
		inner.setOrientation( LinearLayout.HORIZONTAL );
		inner.setGravity( Gravity.CENTER_VERTICAL );
		inner.setBackgroundColor( 0 );
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, VERT_TB_HEIGHT-1);
		inner.setLayoutParams( lp2 ); 

		// create text view for the times
		TextView tv = new TextView( context );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
        tv.setPadding(5, 0, 5, 0);	
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setLines(2);
		tv.setTextColor( Color.GRAY );
		tv.setBackgroundColor( 0 );
		String time = EPUtility.GetLocalizedTime2(this, td.GetStart());
		time += "\n";
		time += EPUtility.GetLocalizedTime2(this, td.GetEnd());
		tv.setText( time );
	    LayoutParams lp3 = new LayoutParams(EPUtility.DP(65), VERT_TB_HEIGHT-1);
	    tv.setLayoutParams( lp3 ); // set the height of the textview

		// transfer the text and add the textView to the row
		inner.addView( tv );
		
		// add an inner vertical inner item
		LinearLayout titleLayout = new LinearLayout( context );
		titleLayout.setOrientation( LinearLayout.VERTICAL );
		LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT, VERT_TB_HEIGHT-1);
		titleLayout.setLayoutParams( lp4 );

		// create text view for the title
		TextView title = new TextView( context );
        title.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 15 );
        title.setPadding(10, 5, 15, 0);	
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setLines(1);
        title.setSingleLine();
		title.setTextColor( Color.BLACK );
		title.setBackgroundColor( 0 );
		title.setText( td.GetName() );
		titleLayout.addView( title );

		// create text view for the subtitle
		TextView subTitle = new TextView( context );
        subTitle.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
        subTitle.setPadding(10, -5, 15, 0);	
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setLines(1);
        subTitle.setSingleLine();
		subTitle.setBackgroundColor( 0 );
		subTitle.setTextColor( Color.GRAY );
		
		// check is legal map and set tag
		MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(this, "maps");
		MapsData md = new MapsData();
		// A subtitle naming a known map room makes the row clickable; onClick resolves the tag to
		// this timeblock and opens the map for that subtitle.
		if ( mapsTable.GetItemFromRoomname(td.GetSubtitle(), md) ) 
		{
			outer.setOnClickListener(this);
			subTitle.setTextColor(ApplicationData.Get(context).BANNER_COLOR );
			outer.setTag( td.GetId() );
		}
		
		subTitle.setText( td.GetSubtitle() );
		titleLayout.addView( subTitle );
		
		// add the inner horizontal layout to the row
		inner.addView( titleLayout );
		
		// draw a horizontal line  
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View lineView = new View(context);
		lineView.setBackgroundColor( color );
		if ( index == 0 ) {
			lineView.setLayoutParams( new LayoutParams(screenWidth-EPUtility.DP(5)-VERT_TB_RIGHT_PAD, 1) );
		} else {
			lineView.setLayoutParams( new LayoutParams(screenWidth-EPUtility.DP(5)-VERT_TB_RIGHT_PAD*2, 1) );
		}
		
		// add the inner horizontal layout to the row
		outer.addView( inner );
			
		// add the inner vertical layout to the parent layout
		parent1.addView( outer );
		
		// calculate size of outer view
		int startPos = blockTop + EPUtility.GetTimeInMinutesFromTime( td.GetStart() ) * hourHeight/minPerHour;	
		// Same half-row alignment as the button formulas, so the bar starts level with the
		// matching point on the hour grid.
		int start = startPos - hourOffset*hourHeight + hourHeight*30/minPerHour;
		int endPos = blockTop + EPUtility.GetTimeInMinutesFromTime( td.GetEnd() ) * hourHeight/minPerHour;	
	
		// create the time box
		FrameLayout container = new FrameLayout( context );
		container.setBackgroundColor( color );
		// Bar height covers the block's span; e.g. 09:00 to 11:00 with 120-pixel rows is 240
		// pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(5, endPos - startPos);
		// Index 0 sits one pad in from the right edge, index 1 one pad further left.
		params.leftMargin = screenWidth-EPUtility.DP(5)-(index+1)*VERT_TB_RIGHT_PAD;
		params.topMargin = start; 	
		parent2.addView(container, params);
		
		// create first the vertical line for the time box
		int lineStart = VERT_TB_HEIGHT*(index+1);
		// Connector runs from the bottom of header row index, VERT_TB_HEIGHT × (index + 1), down
		// to the bar's top.
		int lineEnd = start;
		FrameLayout container1 = new FrameLayout( context );
		container1.setBackgroundColor( color );
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(1, lineEnd - lineStart );
		params1.leftMargin = screenWidth-EPUtility.DP(5)-(index+1)*VERT_TB_RIGHT_PAD + 2;
		params1.topMargin = lineStart; 	
		parent2.addView(container1, params1);
		
		// create the vertical line at the left of the header row
		lineStart = VERT_TB_HEIGHT*(index) + EPUtility.DP(5);
		// A 2dp mark down the left edge of the header row, starting 5dp below the row's top.
		lineEnd = VERT_TB_HEIGHT*(index+1);
		FrameLayout container2 = new FrameLayout( context );
		container2.setBackgroundColor( color );
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(EPUtility.DP(2), lineEnd - lineStart );
		params2.leftMargin = 2;
		params2.topMargin = lineStart; 	
		parent2.addView(container2, params2);
		
		FrameLayout container3 = new FrameLayout(context);
		container3.setBackgroundColor( color );
		// Rule under the header row, ending just before this block's bar.
		int width = screenWidth-EPUtility.DP(5)-VERT_TB_RIGHT_PAD*(index+1);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width, EPUtility.DP( 1 ));
		params3.leftMargin = 2;
		params3.topMargin = VERT_TB_HEIGHT*(index+1);
		parent2.addView(container3, params3);		
		
	}
	
	/**
	 * Converts pixel width to dp by dividing by density, then picks a column limit; e.g. 1080
	 * pixels at 3.0 is 360dp and gives 3, 1536 pixels at 2.0 is 768dp and gives 6.
	 */
	public int MaxScheduleItemsPerBlock() {
	    Display display = getWindowManager().getDefaultDisplay(); 
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    int width = (int)(display.getWidth() / metrics.density); 
		if ( width >= 1024 ) {
	    	return 8;  // tablet
	    } else if ( width >= 768 ) {
	    	return 6; // tablet
	    } else if ( width >= 480 ) {
	    	return 4; // phone
	    }
	    return 3;  // very small phone
	}
	
	/**
	 * For each bucket the blocks table is asked to split, sort and pack the blocks before any is
	 * drawn; the column count PackBlocks returns, not maxColumns, is what DrawScheduleBlock
	 * divides the width by for that bucket.
	 */
	protected void BuildScheduleButtons( RelativeLayout relLayout, int dayIndex, 
										 ArrayList<ArrayList<SessionBlock>> blocks ) {

		// split blocks if more than number of possible columns
		// sort the blocks
    	// packed blocks into columns
    	// draw blocks on the screen
		int maxColumns = MaxScheduleItemsPerBlock();
        for ( int bucket=0; bucket<blocks.size(); bucket++ ) {
    		int numColumnsUsed;
    		blocksTable.SplitBlocks( blocks.get(bucket), maxColumns );		    
    	    blocksTable.SortBlocks( blocks.get(bucket) );
    	    numColumnsUsed = blocksTable.PackBlocks( blocks.get(bucket), maxColumns );
        	for ( int idx=0; idx<blocks.get(bucket).size(); idx++ ) {
        		DrawScheduleBlock( blocks.get(bucket).get(idx), dayIndex, relLayout, numColumnsUsed );
        	}
        }
	        
	}
	
	/**
	 * Chooses text by the number of session ids: several give a count label with the category id
	 * as subtitle, one loads the session's title and location, none means a personal meeting using
	 * the block's own title and location. The block's own color wins, then its category's color,
	 * then light grey.
	 */
	protected void DrawScheduleBlock( SessionBlock block, int dayIdx, 
									RelativeLayout relLayout, int numColumns ) {

		// calculate offset based on number of timeblocks drawn so far
		int numVerticalTimeblocks = GetNumVerticalTimeblocks(dayIdx);
		int top = numVerticalTimeblocks*(VERT_TB_HEIGHT+VERT_TB_TOP_PAD);
		if ( numVerticalTimeblocks > 0 ) {
			top += EPUtility.DP( 7 );
		}
		String title = "";
		String location = "";
		if ( block.sessionIDs.size() > 1  ) {
			title = block.sessionIDs.size() + " ";
			title += EPLocal.GetString( 351 );
			if ( block.GetCategoryId().length() > 0 ) {
				location = block.GetCategoryId();
			}
		} else if ( block.sessionIDs.size() == 1 ) {
			String[] sessionIDArr = block.sessionIDs.toArray(new String[0]);
			if ( sessionIDArr.length > 0 ) {
				AgendaData ad = new AgendaData();
				agendaTable.GetTableData( sessionIDArr[0], ad );	
				title = ad.GetTitle();
				location = ad.GetLocation();
			}
		} else {
			title = block.GetTitle2();
			location = block.GetLocation();
		}
		
		int eventIdx = 0;
		int color = Color.LTGRAY;
		if ( block.GetColor().length() > 0 ) {
			try {
				// Normalizes a leading "#": "FF0000" and "#FF0000" both end as "#FF0000" after the
				// doubled sign is collapsed.
				String blockColor = "#" + block.GetColor();
				blockColor = blockColor.replace("##", "#");
				color = Color.parseColor( blockColor );
			} catch ( Exception e ) {
				LogUtil.e( TAG, "Unable to parse color: " + block.GetColor() );
			}
		} else if ( block.GetCategoryId().length() > 0 ) {
			CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml( this.context );
			String sColor = categoriesXml.GetCategoryColor( block.GetCategoryId() );
			try { 
				color = Color.parseColor( sColor );
			} catch ( Exception e ) {
				LogUtil.e( TAG, "Unable to parse color: " + sColor );
			}
		}
		// Same conversion as for timeblocks; block start and end are minutes since midnight.
		int startPos = top + block.GetStartInt() * hourHeight/minPerHour;	
		int endPos = top + block.GetEndInt() * hourHeight/minPerHour;
		int start = startPos - hourOffset*hourHeight + hourHeight*30/minPerHour;
		int height = endPos - startPos;
		// Column unit is (buttonWidth − 20) / numColumns; e.g. 888 and 3 columns give 289, so a
		// block in column 1 with width 1 is 289 wide at offset 289 + 15 = 304.
		int width = (buttonWidth-20)/numColumns * block.GetColumnWidth();
		int offset = block.GetColumnIndex()*((buttonWidth-20)/numColumns) + 15;
		String tag = "";
		String personalImg = "";
		if ( block.sessionIDs.size() == 0 ) {
			personalImg = "mini_personal";
			tag = "PSCHED";			
			// A meeting block's id is the index text written by CreateMeetingBlocks, so the parse
			// gives the button id onClick uses for the personal list.
			eventIdx = Integer.parseInt( block.GetId() );
		} else if ( block.sessionIDs.size() >= 1 ) {
			
			if ( block.sessionIDs.size() > 1 ) {
				personalImg = sListIndicator;
			}
			tag = "urn:norbera:all:agenda:id:";
			// Several ids are joined with "|" after the agenda URN prefix, giving one tag that
			// onClick passes to LaunchURN.
			String sSessionIDs = EPUtility.CreateSeparatedString( block.sessionIDs, "|", false );
			tag += sSessionIDs;
		}
		View v = CreateButton( this, title, location, title, tag, eventIdx, color, 15, start, height, width-2, false, personalImg );
		FrameLayout container = new FrameLayout(context);
		// Placed by container padding rather than layout margins, so the container spans from the
		// layout's top-left corner.
		container.setPadding(buttonXOffset + offset, start, 0, 0);
		container.addView(v);
		relLayout.addView(container);
	}

	/**
	 * Builds one button: a frame sized width by numMin (a pixel height) plus 2dp holding a
	 * clickable inner layout that carries tag and id, an optional drop shadow, a tinted body, an
	 * optional icon, a right arrow, a title and an optional subtitle. gradient selects the lighter
	 * timeblock style; otherwise the solid session style.
	 */
	public View CreateButton(Context context, String name, String sub_name, String file, String id, int index, 
			int color, int strSize, int startMin, int numMin, int width, boolean gradient, String personalImg ) {
		
		// check for minimum size
		if ( numMin < EPUtility.DP(strSize+10) ) {
			numMin = EPUtility.DP(strSize+10);
		}
		int DP2 = EPUtility.DP( 2 );
		int DP8 = EPUtility.DP( 8 );
		
		//  create absolute layout for the button
		RelativeLayout absLayout = new RelativeLayout( context );
		absLayout.setLayoutParams( new LayoutParams( width, numMin+DP2));

		// create layout for button
		LinearLayout linLayout = new LinearLayout( context );
		linLayout.setOrientation( LinearLayout.VERTICAL );

		// setup layout with text and background
		LinearLayout relLayout = new LinearLayout( context );
	    relLayout.setOrientation( LinearLayout.VERTICAL );
	    relLayout.setGravity( Gravity.TOP + Gravity.LEFT );
	    relLayout.setPadding(0, 0, 0, 0);
	    relLayout.setLayoutParams( new LayoutParams( width, numMin-DP2) );
	   
		// create image view for the background
		relLayout.setOnClickListener(this);
		relLayout.setTag( id );
		relLayout.setId(index);

	    // draw a shadow to the image using a gradient drawable
		int[] shadowColors = new int[2];
		shadowColors[0] = color;
		shadowColors[1] = color;
		// Session-style buttons get a translucent dark shadow over their lower half, shifted down
		// 2dp.
		if ( !gradient ) {
			shadowColors[0] = 0x50111111;
			shadowColors[1] = 0x40000000;
			
			GradientDrawable grd = new GradientDrawable( Orientation.BR_TL, shadowColors);
			grd.setAlpha(204);
			grd.setShape( GradientDrawable.RECTANGLE );
			grd.setCornerRadius( DP8 );
			FrameLayout container = new FrameLayout(context);
			container.setBackgroundColor( 0 );
			container.setBackgroundDrawable(grd);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, numMin/2 );
			params.leftMargin = 0;
			params.topMargin = numMin/2 + DP2;
			absLayout.addView(container, params);
		}

		// draw transparent white over the shadow to generate graduated highlight
		shadowColors = new int[2];
		shadowColors[0] = color;
		shadowColors[1] = color;
		if ( gradient ) {
			// The AND replaces the color's alpha while keeping RGB; e.g. 0xFFCCCCCC becomes
			// 0x40CCCCCC and 0x38CCCCCC, a faint tint.
			shadowColors[0] = 0x40ffffff & color;  // apply white gradient to button
			shadowColors[1] = 0x38ffffff & color;	
		}	
		GradientDrawable grd = new GradientDrawable( Orientation.BR_TL, shadowColors);
		grd.setShape( GradientDrawable.RECTANGLE );
		grd.setCornerRadius( DP8 );
		if ( !gradient ) {
			grd.setStroke(2, Color.argb(64, 0, 0, 0));
		}
		relLayout.setBackgroundDrawable(grd);

		int personalImgOffset = 0;
		int p5 = EPUtility.DP(5);
		int p30 = EPUtility.DP(30);
		ImageView personalImageView = null;
		// Personal icons are 30dp and the list indicator 25dp; the title's left padding grows by
		// that size so text starts beside the icon.
		if ( personalImg.equals( "" ) == false ) {
			// add the name of the personalized item
			personalImgOffset = EPUtility.DP(30);
			personalImageView = new ImageView( context );
			personalImageView.setPadding( p5, p5, p5, p5 );
			int imgSize = p30;
			if ( personalImg.equals( sListIndicator )) {
				imgSize = EPUtility.DP(25);
				personalImgOffset = imgSize;
			}
			personalImageView.setLayoutParams( new LayoutParams( imgSize, imgSize ) );
			personalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			personalImageView.setImageBitmap( ApplicationData.GetBitmap( personalImg, context ));
		}

		// build the title string
		boolean bUseDarkArrow = false;
		TextView tv = new TextView(context);
		tv.setGravity( Gravity.TOP + Gravity.LEFT );
		tv.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		tv.setEllipsize( TextUtils.TruncateAt.END );
		tv.setLines(1);
		tv.setSingleLine();
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize);
		tv.setGravity( Gravity.TOP + Gravity.LEFT );
		// Pale gradient buttons take dark translucent text and the dark arrow; solid buttons take
		// white text and the white arrow.
		if ( gradient ) {
			tv.setTextColor( Color.parseColor("#50333333") );
		    bUseDarkArrow = true;
		} else {
			tv.setTextColor( Color.WHITE );
		}
		tv.setMaxWidth( width-EPUtility.DP( 20 ) );
		tv.setPadding( p5+personalImgOffset, 0, p5, p5 );
		tv.setText( name );			
		
		// create second string (only if button size >= 1/2 hour)
		TextView tv2 = null;
		// Subtitle only when the button is at least half an hour row tall; exactly half uses text
		// 5 smaller, e.g. with 120-pixel rows a 60-pixel button gets a 10dip subtitle from strSize
		// 15.
		if ( sub_name.equals( "" ) == false && numMin >= hourHeight/2 ) {
			tv2 = new TextView( context );
			if ( !gradient ) {
				tv2.setTextColor( Color.parseColor( "#7FFFFFFF" ) );
			}
			if (numMin == hourHeight/2) {
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize - 5);
			}
			else {
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize);
			}
			int offset = EPUtility.DP(20);
			tv2.setPadding( p5, offset, p5, p5 );
			tv2.setEllipsize( TextUtils.TruncateAt.END );
			tv2.setLines(1);
			tv2.setSingleLine();
			tv2.setText( sub_name );	    
			tv2.setMaxWidth( width-offset );
		}
		
		// add the text view to the layout to control the size (not the back ground)
		linLayout.addView(relLayout);

		// add the arrow to the button
		ImageView iv_access = new ImageView(context);
		iv_access.setBackgroundColor(0);
		// Padding places the arrow 20dp from the right edge and roughly centered vertically.
		iv_access.setPadding( width - EPUtility.DP( 20 ), (numMin-30)/2, 0, 0);
		if ( bUseDarkArrow ) {
			iv_access.setImageBitmap( ApplicationData.GetBitmap( "arrow", context ));
			iv_access.setAlpha(64);
		} else {
			iv_access.setImageBitmap( ApplicationData.GetBitmap( "arrow_w", context ));
		}
 
		// add the items to the layout
		absLayout.addView( linLayout );
		absLayout.addView( iv_access );
		if ( personalImageView != null ) {
			absLayout.addView( personalImageView );
		}
		absLayout.addView( tv );
		if ( tv2 != null ) {
		    absLayout.addView( tv2 );
		}	

		// return the drawable button
		return absLayout;
	}

	/**
	 * Returns a width by numMin ARGB bitmap after drawing a rounded top-to-bottom gradient onto
	 * its canvas.
	 */
	public Bitmap BuildButtonBitmap(Context context, int numMin, int width ) {

		//  create a cavas to draw on
		int height = numMin;
		Bitmap buttonBmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas btnCanvas = new Canvas();
		btnCanvas.setBitmap(buttonBmp);
		Paint btnPaint = new Paint();

		// set up the background to be transparent white
		btnPaint.setAntiAlias(true);
		btnPaint.setColor(Color.WHITE);
		btnPaint.setAlpha(170);
		
		// define the gradient giving the effect of a liquid
		GradientDrawable grd = new GradientDrawable( Orientation.TOP_BOTTOM, 
			 new int[] { 0xffffff00, 0xffffffff } );
		grd.setShape( GradientDrawable.RECTANGLE );
		grd.setCornerRadius( 20f );
		grd.draw(btnCanvas);
		
		// return the bitmap
		return buttonBmp;
	}

	/**
	 * Returns a rounded drawable fading from the given color at the top to opaque white at the
	 * bottom.
	 */
	public Drawable BuildButtonDrawable( int color ) {

		// draw a shadow to the image using a gradient drawable
		int[] shadowColors = new int[2];
		shadowColors[0] = color;
		shadowColors[1] = 0xffffffff;
		
		GradientDrawable grd = new GradientDrawable( Orientation.TOP_BOTTOM, shadowColors);
		grd.setShape( GradientDrawable.RECTANGLE );
		grd.setCornerRadius( 5f );

		// return the drawable button
		return grd;
	}

	/**
	 * Adapter-style entry point: the position is used as the day index and a new view is always
	 * built.
	 */
	public View getView( int position, View convertView, ViewGroup parent ) {
		return GetDayView(parent.getContext(), (ScrollView)convertView, position);
	}
	
	/**
	 * Non-cancelable alert with a single button; a null listener still dismisses the dialog when
	 * pressed.
	 */
	public void AlertUnableToFind( Activity activity ) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage( EPLocal.GetString( 127 ) )
		   .setCancelable(false)
		   .setTitle( EPLocal.GetString( 166 ) )
		   .setPositiveButton( EPLocal.GetString( 82 ), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Settles the view at curIndex at the left edge with full width, hides every other non-null
	 * day view and brings the current one to the front.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
		// no longer animating
		bAnimating = false;
		
		// no animation in progress (position the current view correctly
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( screenWidth, LayoutParams.MATCH_PARENT );
		params.leftMargin = 0;
		params.topMargin = 0;
		calendarViews.get(curIndex).setLayoutParams( params );
		
		// invisiblize all views except for the one currently showing	
		for ( int idx=0; idx<calendarViews.size(); idx++ ) {
			if ( idx != curIndex ) {
				if ( calendarViews.get( idx ) != null ) {
					calendarViews.get( idx ).setVisibility( View.GONE );
				}
			}
		}

		UpdateCalendarViews();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private void UpdateCalendarViews() {
		calendarViews.get( curIndex ).bringToFront();
	}

	/**
	 * "back" and "next" move one day while staying within the agenda's days, recomputing offsets
	 * before loading; presses at either end or during an animation are ignored. Always returns 0.
	 */
	@Override
	public int OnHandoutButtonClick(Context context, String name, int index, int itemIndex) {
		if ( !bAnimating ) {
			if ( name.equals("back") ) {
				LogUtil.i( TAG, "NEXT: curIndex = " + curIndex );
				if ( curIndex-1 >= 0 ) {
					curIndex--;
					DetermineHourOffset();					
					LoadDayView( curIndex );
					definesTabBar.GetTabBar().SetTab(curIndex);
				}
			} else if ( name.equals("next") ) {
				LogUtil.i( TAG, "BACK: curIndex = " + curIndex );
				if ( curIndex+1 < agendaTable.GetNumDays() ) {
					curIndex++;
					DetermineHourOffset();
					LoadDayView( curIndex );
					definesTabBar.GetTabBar().SetTab(curIndex);
				}
			}
		}
		return 0;
	}

	protected void SetScrollToTime( String time ) {
	}
	
	/**
	 * Resets hourOffset to 8, rebuilds both lists from the user profile and agenda table, and
	 * lowers the offset to the earliest item or timeblock on the current day. Callers that change
	 * curIndex run this before LoadDayView, because UpdateHourOffset compares dates against the
	 * day at curIndex.
	 */
	protected void DetermineHourOffset() {

		// reset hour
		this.hourOffset = 8;
		
		// initialize the user profile
		UserProfile userProfile = ApplicationData.GetUserProfile(this);
	
		// clear existing values so active session uses updated results
		this.dateTimeList.clear();
		this.personalDateTimeList.clear();
	
		// fill array with odd data
		ArrayList<TableData> userProfileItemList = new ArrayList<TableData>();
		int idx; 
		// Fifty preallocated profile items; the profile call fills these slots and returns how
		// many it used.
		for ( idx=0; idx<50; idx++ ) {
			userProfileItemList.add( new UserProfileItem() );
		}
	    int numPersonalSched = userProfile.GetItemArrayFromTable( "pschedule", userProfileItemList );
		for ( idx=0; idx<numPersonalSched; idx++ ) {
			UserProfileItem item = (UserProfileItem)userProfileItemList.get(idx);
			ProcessUserProfileItem( item );
		}
				
		// fill the agenda array with items retrieved from the user profile
		ArrayList<String> sessionIdList = new ArrayList<String>();
        agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		sessionIdList.clear();
		// Fills sessionIdList with the scheduled agenda ids and returns their count, which bounds
		// the loop below.
		this.numItemsScheduled = userProfile.GetFieldArrayFromType("agenda", "schedule", sessionIdList);
		
        // warn once when a very large number of sessions is scheduled
    	if ( this.numItemsScheduled > 1000 && !bNotifiedManySessions) {
    		bNotifiedManySessions = true;
    		AlertDialog.Builder builder = new AlertDialog.Builder( this );
    		String msg = EPLocal.GetString( 350 );
    		builder.setTitle(EPLocal.GetString( 354 ));
    		builder.setMessage( msg )
           	    .setPositiveButton(EPLocal.GetString( 82 ), new DialogInterface.OnClickListener() {
           	    	@Override
          			public void onClick(DialogInterface dialog, int id) {
                		dialog.dismiss();
          			}
           	    });
			AlertDialog alert = builder.create();
			alert.show();
    	}        
        
		// fill the list with elements that need to be found
		this.agendaArrayList.ensureCapacity(this.numItemsScheduled);
		// Builds a quoted, comma-separated id list, e.g. ids a and b give 'a','b'.
		String agendaIdList = "";
		for ( int i=0; i<this.numItemsScheduled; i++ ) {
			if ( i != 0 ) {
				agendaIdList += ",";
			}
			agendaIdList += "'";
			agendaIdList += sessionIdList.get(i);
			agendaIdList += "'";			
			this.agendaArrayList.add( new AgendaData() );
		}
		
		// determine all the scheduled items but do not force a complete correlation
		int cnt = this.agendaTable.GetListFromIds( agendaIdList, this.agendaArrayList, false );
		// A shortfall is only logged; the loop below still walks numItemsScheduled slots.
		if ( cnt != this.numItemsScheduled ) {
			LogUtil.e( TAG, "Not all scheduled items retrieved" );
		}
		
		// store all values returned from agenda table
		for ( idx=0; idx<this.numItemsScheduled; idx++ ) {
			AgendaData agendaData = (AgendaData)this.agendaArrayList.get(idx);
			this.ProcessAgendaDataItem( agendaData, "store" );
		}
		
		// determine earliest time from timeblocks and modify hour offset as needed
		int start = GetStartHourFromTimeBlock( this.agendaTable.GetDayDate(this.curIndex) );
		if ( this.hourOffset > start ) {
			this.hourOffset = start;
		}
			
		LogUtil.i( TAG, "hourOffset:" + this.hourOffset );
	}
	
	/**
	 * Returns the start hour of the date's first timeblock, capped at 8, so it never returns more
	 * than 8; minTime / 60 is integer division, so 07:45, which is 465 minutes, gives 7.
	 */
	public int GetStartHourFromTimeBlock( String date ) {
		int minTime = 8*60;
		TimeBlockTable timeblockTable = (TimeBlockTable) ApplicationData.GetTable(this, "timeblock");
		String hourStr = timeblockTable.GetFirstStartTime( date );
		if ( hourStr != null && hourStr != "" ) {
			int first = EPUtility.GetTimeInMinutesFromTime( hourStr );
			if ( first < minTime ) {
				minTime = first;
			}
		}		
		
		return (int)Math.floor( minTime/60 );
	}
	
	/**
	 * Applies one profile item: pschedule items are added to or removed from personalDateTimeList
	 * by DateTimeItem equality, and stored ones may lower the offset; agenda items load their row
	 * and go through ProcessAgendaDataItem. Returns true only when the hour offset was lowered.
	 */
	protected boolean ProcessUserProfileItem( UserProfileItem item ) {
		if ( item.GetTable().equals( "pschedule" ) ) {
			DateTimeItem dateTime = new DateTimeItem( this, item );
			if ( item.GetOper().equals( "store" ) ) {
				this.personalDateTimeList.add( dateTime );
			} else if ( item.GetOper().equals( "remove" ) ) {
				this.personalDateTimeList.remove( dateTime );
			}
			if ( item.GetOper().equals( "store" ) ) {
				int start = EPUtility.TimeSinceMidnight( item.GetTid() );
				return UpdateHourOffset( item.GetType(), start );
			}
		} else if ( item.GetTable().equals( "agenda" ) ) {
			// fill the list with elements that need to be found
			this.agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
			AgendaData agendaData = new AgendaData();
			this.agendaTable.GetTableData( item.GetIdx(), agendaData );
			return ProcessAgendaDataItem( agendaData, item.GetOper() );
		}
		return false;
	}
	
	/**
	 * Adds a session to dateTimeList only when an equal item is absent, so duplicates are skipped,
	 * and then may lower the offset; "remove" drops it. Items without a date are logged and
	 * skipped. Returns true only when the offset was lowered.
	 */
	protected boolean ProcessAgendaDataItem( AgendaData agendaData, String oper ) {
		if ( agendaData == null ) {
			LogUtil.e( TAG, "NULL schedule item found" );
		}
		DateTimeItem dateTime = new DateTimeItem( agendaData );
		if ( agendaData.GetDate() != null ) {
			if ( oper.equals( "store" ) && !dateTimeList.contains(dateTime) ) {
				this.dateTimeList.add( dateTime );
				int start = EPUtility.TimeSinceMidnight( agendaData.GetStart() );				
				return UpdateHourOffset( agendaData.GetDate(), start );
			} else if ( oper.equals( "remove" ) ) {
				this.dateTimeList.remove( dateTime );
			}
		} else {
			LogUtil.e( TAG, "Invalid schedule item found: " + agendaData.GetId() );
		}
		return false;
	}
	
	/**
	 * Lowers hourOffset only for items on the currently shown day; start is minutes since
	 * midnight, so 07:15, which is 435, gives hour 7. Returns true only when the offset changed.
	 */
	protected boolean UpdateHourOffset( String date, int start ) {

		this.agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		String curDay = this.agendaTable.GetDayDate( this.curIndex );
		if ( curDay.equals( date ) ) {  // add to the current date
			if ( this.hourOffset > start/60 ) {
				this.hourOffset = start/60;
				LogUtil.i( TAG, "Changing hour offset to match earliest scheduled item: " 
						+ this.hourOffset + " date: " + curDay );
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * Reloads after a remote calendar update only while visible; a hidden screen is refreshed by
	 * its next onResume.
	 */
	@Override
	public void IcsManagerUpdated(boolean val) {
		if ( val && bActivityVisible )  {
			// reload calendar when the icsManager is updated
			DetermineHourOffset();
			LoadDayView( curIndex );			
		}
	}

	public String UserProfileType() {
		return "schedule";
	}
	
	public String UserProfileTid() {
		// default to blank so everything comes back
		return "";
	}
	
	/**
	 * Non-cancelable alert with one dismissing button, shown when export produced no data.
	 */
	public void AlertNoScheduleToExport( Activity activity ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setMessage( EPLocal.GetString( 99 ) )
		   .setCancelable(false)
		   .setPositiveButton( EPLocal.GetString( 82 ), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Handles popover entries by name: opens the meeting editor for the current day with a default
	 * 08:00 to 09:00 slot, opens the session list, signs in or opens settings, toggles remote
	 * sync, exports the schedule, or toggles the layer view. Always returns true.
	 */
	@Override
	public boolean PopoverButtonPress( String name, boolean state ) {
		
		// determine which button
		if ( name.equals( "pschedule" ) ) {
            agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
			int numDays = agendaTable.GetNumDays();
    		NorbeRaLaunchFactory.LaunchDateTimeActivity(this, agendaTable.GetDayDate( curIndex ), 
					agendaTable.GetDayDate(0), agendaTable.GetDayDate(numDays-1), "08:00:00", "09:00:00", "", "", "", false);
		} else if ( name.equals( "sessions" )) {
			NorbeRaLaunchFactory.LaunchAgendaDayActivity(this, "", null);
		} else if ( name.equals( "epconnect" )) {
			UserProfile up = ApplicationData.GetUserProfile(this);
			if ( up.IsLoggedIn( this ) ) {
				// start another instance of the settings page
				NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:settings::");
			} else {
				// check to see if we are online before attempting
				if ( ApplicationData.isOnline( this ) ) {
					NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
				} else {
					Toast.makeText(this, Html.fromHtml(EPLocal.GetString( 458 ) ), Toast.LENGTH_LONG).show();
				}
			}
		} else if ( name.equals( "sync" )) {
			if ( icsManager.IsLoggedIn( this ) ) {
				// When logged in, the remote manager handles the logout confirmation; otherwise
				// the stored credentials are cleared and the manager is started again.
				icsManager.ConfirmLogout(); 
			} else {
				// clear username and password
				ApplicationData.SetUsername( this, "urn:norbera:udent:ics", "" ); 
				ApplicationData.SetPassword( this, "urn:norbera:udent:ics", "" ); 
				// start process again
				icsManager.Run();
			}
		} else if ( name.equals( "export" )) {
			
			// get names of organization and conference
			String org = ApplicationData.GetDefine( this, "EP_ORG_NAME" );
			String conf = ApplicationData.GetDefine( this, "EP_PROJECT_NAME" );
			
			String username = ApplicationData.GetUsername( this, "urn:norbera:udent:ics" );
			// Empty or "not set" usernames become "nousername" for the exported calendar.
			if ( username.equals( "" ) || username.equals( "not set" ) ) {
				username = "nousername";
			}
			agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
			ApplicationData appData = ApplicationData.Get(this);
			String data = appData.CreateICS_FromSchedule(this, ApplicationData.GetUserProfile(this), agendaTable, username, org, conf, true, true );
            // Null or empty data means nothing to export, and the alert is shown instead.
            if ( data != null && !data.equals( "" )) {
	    		// File is named after the project, e.g. a project "Expo" gives schedule_Expo.ics
	    		// in that directory.
	    		String path = DownloadLibrary.GetExternalPath( conf ) + "/schedule_" + conf + ".ics";
	    		File f = new File( path );
	    		try {
	    			FileOutputStream fileOut = new FileOutputStream( f );
	    			OutputStreamWriter osw = new OutputStreamWriter( fileOut );
	    			osw.write( data );
	    			osw.flush();
	    			osw.close();
	    		} catch ( IOException e ) {
	    			// A failed write is only logged; sharing below depends solely on whether the
	    			// file exists.
	    			LogUtil.e( TAG, "IOException: " + e.getLocalizedMessage() );
	    		}
	    		// Only when a file exists is the export counted in the profile and offered through
	    		// a chooser.
	    		if ( f.exists() ) {
	    			UserProfileHelper.IncrementIcsExport( this, ApplicationData.GetUserProfile(this) );
	    			String app_name = ApplicationData.GetDefine( this, "EP_APP_NAME" );
	    			String subject = app_name + " ";
	    			subject += EPLocal.GetString( 396 );
		            String formatMsg = EPLocal.GetString( 395 );
		    		// The app name fills both format arguments of the message.
		    		String msg = String.format(formatMsg, app_name, app_name );
	    			Uri U = Uri.fromFile( f );
	    			Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    			i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    			i.putExtra(Intent.EXTRA_TEXT, msg );
	    			// Marks the attachment as calendar data so receiving apps can recognize the
	    			// ICS file.
	    			i.setType("text/calendar");
	    			i.putExtra(Intent.EXTRA_STREAM, U);
	    			startActivity(Intent.createChooser(i, "Email:"));
	    		}
            } else {
            	// alert there is no schedule to export
            	AlertNoScheduleToExport( this );
            }
			
		} else if ( name.equals( "invert_timeblocks" )) {
	    	bInvertTimeblocks = !bInvertTimeblocks;
	    	DetermineHourOffset();
	    	// Same as the header layer button, except the header image selection is not updated.
	    	scrollY = sv.getScrollY();
			LoadDayView( curIndex );
		}
		return true;
	}
	
	/*
	 * Reloads the schedule when a scheduled agenda item is stored or removed.
	 */
	@Override
	public void UserProfileUpdate(Context context, UserProfileItem item) {
		// Only agenda items of type schedule pass; personal-meeting changes refresh through other
		// paths such as onResume.
		if ( item.GetTable().equals( "agenda" ) && item.GetType().equals( "schedule" )) {
			if ( item.GetOper().equals("store") ||
				 item.GetOper().equals("remove") ) { 
				DetermineHourOffset();
				LoadDayView( curIndex );
			}
		}
	}
	
	@Override
	public void UserProfileSyncSuccess(Context context) {
		
	}

	@Override
	public void UserProfileSyncFailure(Context context, int errCode, String errMsg) {
	}
	
	/**
	 * Saves the current scroll offset so onRestoreInstanceState can scroll the rebuilt view back.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("SCROLL_Y", sv.getScrollY() );
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Local variable; the static scrollY field is left unchanged.
	    int scrollY = savedInstanceState.getInt( "SCROLL_Y" );
	    ScrollToY( scrollY );
	}

	/**
	 * Posting runs the scroll after the pending layout, since scrolling an unmeasured view has no
	 * effect; zero or negative offsets and a missing sv are ignored.
	 */
	private void ScrollToY( int y ) {
		final int yFinal = y;
		if ( y > 0 && sv != null ) {
			sv.post(new Runnable() { 
				@Override
		        public void run() { 
		        	sv.scrollTo( 0, yFinal ); 
		        } 
		    });  
		}
	}

	/**
	 * Clicking the tab already shown does nothing; otherwise the day changes, offsets are
	 * recomputed for it and the view is rebuilt.
	 */
	@Override
	public void OnTabClick(int selectedTab) {
		if ( curIndex != selectedTab ) {
			curIndex = selectedTab;
			DetermineHourOffset();					
			LoadDayView( curIndex );
		}
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
        NorbeRaBaseMain2.DidYouKnow( context, "mapDidYouKnow", EPLocal.GetString( 344 ) );		
	}
}
