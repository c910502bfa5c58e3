/*
 * Shows events from a projects XML feed in an expandable list, grouped into ongoing, upcoming and
 * past sections. BeforeActivityCreated reads the intent extras to build confidList, either from an
 * event URN or from downloaded app folders. It then parses any cached project data so the list is
 * usable at once, and requests fresh data; ProjectsDataUpdate re-parses it and refreshes the
 * adapter. ParseProjectData puts project indices into three lists that the list callbacks read;
 * NumDefinesExpListViewGroupItems assigns the section positions those callbacks compare against.
 * Tapping a row launches the event's URN.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesEventViewHandler;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class EventSelectionActivity extends NorbeRaActivity implements
		DefinesExpListViewHandler, ProjectsData.ProjectsDataHandler, DefinesEventViewHandler, ManifestDownload.ManifestDownloadHandler 
{
	/**
	 * Stays true unless the URN parses only in its "nosearch" form; SetHandler uses it to decide
	 * whether the header gets a search button.
	 */
	private boolean showSearch = true;
	private String title = "";
	private String url = "";
	private ProjectsData projectsData = null;
	/**
	 * Project whose confid equals this is left out of every section by IsPrimary.
	 */
	private String primaryConfid = "";
	private ProgressDialog progressBar = null;
	/**
	 * True from the feed request until an update or failure callback arrives; onResume uses it to
	 * show the spinner again after onPause dropped it.
	 */
	private boolean bFetching = false;


	/**
	 * These hold indices into the ProjectsXml project entries, not confids, and ParseProjectData
	 * rebuilds them on each parse.
	 */
	private ArrayList<Integer> ongoingConfidIndexList = new ArrayList<Integer>();
	private ArrayList<Integer> upcomingConfidIndexList = new ArrayList<Integer>();
	private ArrayList<Integer> pastConfidIndexList = new ArrayList<Integer>();
	/**
	 * Group positions for the sections, assigned in NumDefinesExpListViewGroupItems; until then
	 * all are 0.
	 */
	private int ONGOING_EVENT_SECTION;
	private int UPCOMING_EVENT_SECTION;
	private int PAST_EVENT_SECTION;
	private int NUM_EVENT_SECTIONS;

	private int bgColor = Color.LTGRAY;
	DefinesExpListView expListView = null;
	ExpListAdapter expListViewAdapter = null;
	
	// The list of events to include if the URN has a list, otherwise include all
	ArrayList<String> confidList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		// With no extras the title stays "" and confidList stays empty, so events are filtered by
		// org instead of by list.
		Bundle extras = getIntent().getExtras();
		if( extras != null )
		{
			this.title = extras.getString("title");
			if( this.title == null )
			{
				this.title = "Events";
			}

			this.url = extras.getString("url");
			if ((this.url != null)	&& (this.url.equals("") == false) && (this.url.startsWith("urn:norbera:")))
			{
				// The plain form is tried first and the "nosearch" form only if it fails; if
				// neither parses, showSearch keeps its default of true.
				if (EPUtility.ParseURN(this.url, "event", "", confidList) == true )
				{
					// urn:norbera:org:event:NRF2007x1,EBR2007x1,EBR2007x2,CAH2009x1
					// Is there a list of events? If not include all events
					// urn:norbera:org:event
					this.showSearch = true;
				}
				else if( EPUtility.ParseURN(this.url, "event", "nosearch", confidList) == true )
				{
					this.showSearch = false;
				}
				
				// A URN without a list yields one empty entry; clearing it makes HasList false, so
				// ParseProjectData falls back to the org filter.
				if( (confidList.size() == 1) && (confidList.get(0).equals("") == true) )
				{
					confidList.clear();
				}
			}
			else
			{
				// Must be Android App
				if( ApplicationData.Get(this).EP_ENABLE_DOWNLOADABLE_APP == true )
				{
					// Each subdirectory of the external path that holds a manifest.xml adds its
					// folder name, which IsFromList later compares with project confids.
					String path = ApplicationData.GetExternalPath("")+"/";
					File f = new File(path);
					File[] files = f.listFiles();
					if (files != null)
					{
						for (File inFile : files) 
						{
							String manifestPath = inFile.getAbsolutePath()+"/manifest.xml";
							File manifestFile = new File(manifestPath);
		
							// Is it a directory with a manifest? (app)
							if(inFile.isDirectory()==true && manifestFile.exists()==true )
							{
								confidList.add( inFile.getName() );
							}
						}
					}
				}
			}
		}

		// Get the primary confid
		this.primaryConfid = ApplicationData.Get(this).GetPrimaryConfid(this);

		// This local url shadows the field; it is the projects feed address under the client
		// domain.
		String url = ApplicationData.Get(this).GetDomain(this);
		url += "doc/clients/projects.xml";

		// Must exist before ParseProjectData, which reads the cached XML through it.
		projectsData = new ProjectsData(this);
		
		// Try to parse any old data we have so that app will be useful while the new data is fetched
		ParseProjectData(); 
		
		runOnUiThread(mRunProgInUI);	// Start progress bar to let user know that page is updating
		if (ApplicationData.isOnline(this) == true)
		{
			bFetching = true;
			projectsData.Request(this, url);

			// The spinner shown by mRunProgInUI is dismissed before a titled dialog replaces it;
			// without this the first dialog would stay on screen with no reference left to dismiss
			// it.
			if (progressBar != null) 
			{
				progressBar.dismiss();
			}
	    	
			String dlStr = EPLocal.GetString(182) /*"Fetching data"*/ + " ...";
			progressBar = ProgressDialog.show(
							EventSelectionActivity.this,
							EPLocal.GetString(181) /*"Event Update"*/,
							dlStr);
			progressBar.setCancelable(true);
		}
		else 
		{
			// Offline, the cached parse from above is all the list shows.
			if (progressBar != null)
			{
				progressBar.dismiss();
			}
			Toast.makeText(this, EPLocal.GetString(183) /*"Failed to download event data !"*/, Toast.LENGTH_LONG).show();
		}
		
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int arrayId) 
	{
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{
		Context context = getBaseContext();

		// The list view exists only after this runs, which is why onResume and ProjectsDataUpdate
		// check it for null.
		expListView = new DefinesExpListView(this);
		expListView.SetBackgroundColor(bgColor);
		expListView.SetHandler(this);

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		// Header
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());  
		// The search button appears only when downloadable apps are enabled and showSearch is
		// true; otherwise empty names clear the right button.
		if( ApplicationData.Get(context).EP_ENABLE_DOWNLOADABLE_APP == true )
		{
			if( showSearch )
			{
				resultsHeaderView.SetButtonImg(context, "search", "menuab_search_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			}
			else
			{
				resultsHeaderView.SetButtonImg(context, "", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			}
		}
		else
		{
			resultsHeaderView.SetButtonImg(context, "", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
		resultsHeaderView.SetTitle(this.title);
		verLayout.AddDefinesView(resultsHeaderView, context);

		verLayout.AddDefinesView(expListView, context);

		return verLayout;
	}

	@Override
	public ExpListAdapter GetExpListViewAdapter() 
	{
		// Created lazily once; every later notifyDataSetChanged goes through this same instance.
		if (expListViewAdapter == null)
		{
			expListViewAdapter = new ExpListAdapter(this);
		}
		return expListViewAdapter;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupPosition, boolean isExpanded) 
	{
		if (v == null)
		{
			v = NorbeRaViewFactory.CreateGroupView(this, isExpanded);
		}

		// Stays empty if groupPosition matches no section.
		String title = "";
		if (groupPosition == ONGOING_EVENT_SECTION)
		{
			title = EPLocal.GetString(185); /* "Ongoing Events" */;
		}
		else if (groupPosition == UPCOMING_EVENT_SECTION)
		{
			title = EPLocal.GetString(179); /* "Upcoming Events" */;
		}
		else if (groupPosition == PAST_EVENT_SECTION)
		{
			title = EPLocal.GetString(180); /* "Past Events" */;
		}
		return NorbeRaViewFactory.FillGroupView(this, v, title, isExpanded);
	}

	@Override
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild) 
	{
		Context context = this.getBaseContext();

		// Falls back to project 0 if groupPosition matches no section.
		int idx = 0;
		if (groupPosition == ONGOING_EVENT_SECTION)
		{
			idx = ongoingConfidIndexList.get(childPosition);
		}
		else if (groupPosition == UPCOMING_EVENT_SECTION)
		{
			idx = upcomingConfidIndexList.get(childPosition);
		}
		else if (groupPosition == PAST_EVENT_SECTION)
		{
			idx = pastConfidIndexList.get(childPosition);
		}

		// A new event view is built on each call; the recycled view v is not reused.
		DefinesEventView eventView = new DefinesEventView(this, this, bHighDensity);
		eventView.SetStoreImages(this, true);
		View resultView = eventView.BuildView(this);

		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String title = projectsXml.GetProjectAppName(idx);
		String start = projectsXml.GetProjectStart(idx);
		String stop = projectsXml.GetProjectStop(idx);
		String dates = start + " - " + stop;

		// The currently running app colors be updated
		boolean bCurrentConfidActive = false;
		String settingsConfid = ApplicationData.GetSettingString("confid", context);
		if( settingsConfid.equals(projectsXml.GetProjectConfid(idx)) )
		{
			bCurrentConfidActive = true;
		}
	    
		// Get the manifest for the event
		String sideBannerColor = "";
		String sideBannerTxtColor = "";
		String sideBannerStr = "";

		ManifestDownload manifest = ApplicationData.GetManifestForEventDownload(this, this, projectsXml, idx);
		// Not downloaded shows "New" on white; downloaded and matching the confid in settings
		// shows "Active" in green; any other downloaded event shows "Exists" on a dark banner.
		if( (manifest==null) || (manifest.ManifestExists(context)==false) )
		{
			// New - Not Downloaded
			eventView.SetBackgroundColor(Color.WHITE);
			sideBannerColor = "#FFFFFF";
			sideBannerTxtColor = "#000000";
			sideBannerStr = EPLocal.GetString(191) /* "New !" */;
		}
		else
		{    
			if( bCurrentConfidActive )
			{
				// Active - Downloaded
				eventView.SetBackgroundColor(Color.WHITE);
				sideBannerColor = "#11CC11";
				sideBannerTxtColor = "#FFFFFF";
				sideBannerStr = EPLocal.GetString(190) /* "Active" */;
			}
			else
			{
				// Existing - Downloaded
				eventView.SetBackgroundColor(Color.WHITE);
				sideBannerColor = "#1D2321";
				sideBannerTxtColor = "#FFFFFF";			
				sideBannerStr = EPLocal.GetString(177) /* "Exists" */;
			}
		}   

		String icon = ApplicationData.Get(this).GetDomain(this);
		icon += "doc/clients/";
		icon += projectsXml.GetProjectPath(idx);
		if (bHighDensity == true)
		{
			icon += "/event_static_images/icon@2x.png";
		}
		else
		{
			icon += "/event_static_images/icon.png";
		}

		eventView.SetStoreImages(this, true);
		eventView.SetIconImage(icon);
		eventView.SetParameters(title, dates, sideBannerStr, sideBannerColor, sideBannerTxtColor, true);

		return eventView.BuildViewFromTags(this, resultView);
	}

	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition) 
	{
		// If the group matches no section, confid stays "" and the launched URN ends in "id:".
		String confid = "";

		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		if (groupPosition == ONGOING_EVENT_SECTION)
		{
			confid = projectsXml.GetProjectConfid(ongoingConfidIndexList.get(childPosition));
		}
		else if (groupPosition == UPCOMING_EVENT_SECTION)
		{
			confid = projectsXml.GetProjectConfid(upcomingConfidIndexList.get(childPosition));
		}
		else if (groupPosition == PAST_EVENT_SECTION)
		{
			confid = projectsXml.GetProjectConfid(pastConfidIndexList.get(childPosition));
		}

		// Assigns the inherited urn field rather than a local variable.
		urn = "urn:norbera:all:event:id:" + confid;
		NorbeRaLaunchFactory.LaunchURN(this, urn);
	}

	@Override
	public void DefinesExpListViewOnItemLongClick(View v, int groupPosition, int childPosition) {
	}

	/**
	 * Linear scan with exact, case-sensitive string equality against each listed confid.
	 */
	boolean IsFromList(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String name = projectsXml.GetProjectConfid(idx);
		
		for( int x=0;x<confidList.size();x++ )
		{
			if( confidList.get(x).equals(name) == true )
			{
				return true;
			}
		}
		
		return false;
	}
	
	boolean HasList()
	{
		return confidList.size() > 0 ;
	}
	
	/**
	 * The project's org must equal the EP_ORG_NAME define exactly.
	 */
	boolean IsFromOrg(int idx)
	{
		ProjectsXml projectsXml = this.projectsData.GetProjectsXml();
		String OrgId = ApplicationData.GetDefine(this, "EP_ORG_NAME");
		String org = projectsXml.GetProjectOrg(idx);

		if (OrgId.equals(org))
		{
			return true;
		}

		return false;
	}

	/**
	 * A project qualifies only if all of these hold: its master state is "published", or in proof
	 * mode "proof" or "published"; version is not "0"; active is "1"; hidden is "0"; event is "1";
	 * and, in the Express edition, express is "1". For example, a proof-state project is listed
	 * only in proof mode.
	 */
	boolean IsValidState(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String state = projectsXml.GetProjectMasterState( idx );
		String version = projectsXml.GetProjectVersion( idx );
		String active = projectsXml.GetProjectActive( idx );
		String hidden = projectsXml.GetProjectHidden( idx );
		String express = projectsXml.GetProjectExpress( idx );
		String event = projectsXml.GetProjectEvent( idx );
      	String currentState = "published";
		if (ApplicationData.IsProof(this)) 
		{
			currentState = "proof";
		}
		
		boolean validState = false;		
		if (currentState.equals("published"))
		{
			if( state.equals(currentState) )
			{
				validState = true;
			}
		}
		else if (currentState.equals("proof"))
		{
			if( state.equals("proof") ||
				state.equals("published") ) 
			{
				validState = true;
			}
		}

		boolean validEdition = true;
		if( ApplicationData.GetDefine(this, "EP_EDITION").equals("Express") )
		{
			if( express.equals("1") )
			{
				validEdition = true;
			}
			else
			{
				validEdition = false;
			}
		}

		return  (validState==true) &&
				(! version.equals("0") ) &&
				(active.equals("1")) &&
				(hidden.equals("0") ) &&
				(validEdition == true) &&
				(event.equals("1")) ;
	}

	/**
	 * Compares start and stop with today's date in conference-local time. Both negative gives
	 * past; start at or below zero with stop at or above zero gives ongoing, so a one-day event on
	 * today counts as ongoing. Any other combination, such as a start after today, falls to
	 * upcoming.
	 */
	int IsCurrent(int idx)
	{
		ProjectsXml projectsXml = this.projectsData.GetProjectsXml();
		String start = projectsXml.GetProjectStart(idx);
		String stop = projectsXml.GetProjectStop(idx);
		String confid = projectsXml.GetProjectConfid(idx);

		int startResult = EPUtility.CompareDate(start, EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));
		int stopResult = EPUtility.CompareDate(stop, EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));

		if (ApplicationData.EP_DEBUG == true)
		{
			Log.i("EventSelectionActivity", "confid: " + confid + " start: " + startResult + " stop: " + stopResult);
		}

		if (startResult < 0 && stopResult < 0)
		{
			return -1; // in the past
		}
		else if (startResult <= 0 && stopResult >= 0)
		{
			return 0; // ongoing --> ongoing or today
		}
		else
		{
			return 1; // in the future
		}
	}

	/**
	 * Only exact equality with the primary confid excludes a project.
	 */
	boolean IsPrimary(int idx)
	{
		// The primary confid is not displayed
		ProjectsXml projectsXml = this.projectsData.GetProjectsXml();
		String conf = projectsXml.GetProjectConfid(idx);
		if (this.primaryConfid.equals(conf))
		{
			return true;
		}

		return false;
	}
	
	@Override
	public int NumDefinesExpListViewGroupItems() 
	{
		// Skip the section if there is no ongoing event 
		if (this.ongoingConfidIndexList.size() == 0)
		{
			// 100 matches no group position, so the ongoing section disappears and upcoming moves
			// to position 0.
			ONGOING_EVENT_SECTION = 100;
			UPCOMING_EVENT_SECTION = 0;
			PAST_EVENT_SECTION = 1;
			NUM_EVENT_SECTIONS = 2;
		}
		else
		{
			ONGOING_EVENT_SECTION = 0;
			UPCOMING_EVENT_SECTION = 1;
			PAST_EVENT_SECTION = 2;
			NUM_EVENT_SECTIONS = 3;
		}
		
		return NUM_EVENT_SECTIONS;
	}

	@Override
	public int NumDefinesExpListViewItems(int groupIndex) 
	{
		// Unknown group indices, including 100, report no children.
		if (groupIndex == ONGOING_EVENT_SECTION)
		{
			return ongoingConfidIndexList.size();
		}
		else if (groupIndex == UPCOMING_EVENT_SECTION)
		{
			return upcomingConfidIndexList.size();
		}
		else if (groupIndex == PAST_EVENT_SECTION)
		{
			return pastConfidIndexList.size();
		}

		return 0;
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Nulling the reference lets onResume build a fresh spinner if the fetch is still running.
		if (progressBar != null)
		{
			progressBar.dismiss();
		}
		progressBar = null;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		if (bFetching && progressBar == null)
		{
			runOnUiThread(mRunProgInUI);
		}
		
		if (expListView != null)
		{
			expListView.ExpandAll();
		}
		
		// Make sure all built data is updated
		GetExpListViewAdapter().notifyDataSetChanged();
   }

	/**
	 * Names go into a Collator-ordered TreeSet, which drops duplicate names. Each sorted name then
	 * re-adds every index with that name, so indices that share a name are all kept, in their old
	 * relative order. For example, indices [3,5,7] named [B,A,B] become [5,3,7].
	 */
	private void SortAlphabetical( ArrayList<Integer> indexArray )
	{
		ProjectsXml projectsXml = this.projectsData.GetProjectsXml();

		Collection<String> ongoingNames = new TreeSet<String>(Collator.getInstance());

		for (int idx = 0; idx < indexArray.size(); idx++)
		{
			String appName = projectsXml.GetProjectAppName(indexArray.get(idx));
			ongoingNames.add( appName );
		}
		Integer[] array = new Integer[ indexArray.size() ];
		array = indexArray.toArray(array);
		indexArray.clear();
		
		// Re-build alphabetically
	    for (Iterator<String> itr = ongoingNames.iterator(); itr.hasNext();) 
	    {
	    	String c = itr.next();
	    	
	    	for (int idx = 0; idx < array.length; idx++)
	    	{
				String appName = projectsXml.GetProjectAppName(array[idx]);
				if( appName.equals(c) )
				{
	    			indexArray.add( array[idx] );
				}
	    	}
	     }
	    
	}

	public boolean ParseProjectData() 
	{
		// Returns true only when XML exists and has at least one item; the lists are cleared even
		// when it returns false.
		boolean val = false;
		this.ongoingConfidIndexList.clear();
		this.upcomingConfidIndexList.clear();
		this.pastConfidIndexList.clear();

		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		if (projectsXml != null)
		{
			// The count of sub-items under item 0 is taken as the number of projects.
			int num = projectsXml.GetNumSubItems(0);
			if (projectsXml != null && num > 0)
			{
				// Fill the results array of Titles
				for (int idx = 0; idx < num; idx++)
				{
					if (IsValidState(idx))
					{
						// When a confid list exists, the org is not checked; list membership alone
						// decides.
						if( HasList()==true )
						{
							if( IsFromList(idx)==true )
							{
								int result = IsCurrent(idx);
								if (IsPrimary(idx) == false)
								{
									if (result == 0)
									{
										ongoingConfidIndexList.add(idx);
									}
									else if (result > 0)
									{
										upcomingConfidIndexList.add(idx);
									}
									else
									{
										pastConfidIndexList.add(idx);
									}
								}
							}
						}
						else if (IsFromOrg(idx))
						{
							int result = IsCurrent(idx);
							if (IsPrimary(idx) == false)
							{
								if (result == 0)
								{
									ongoingConfidIndexList.add(idx);
								}
								else if (result > 0)
								{
									upcomingConfidIndexList.add(idx);
								}
								else
								{
									pastConfidIndexList.add(idx);
								}
							}
						}
					}
				}
				val = true;
			}
		}
		
		// The sorts run even after a failed parse, where they leave the lists empty.
		SortAlphabetical( ongoingConfidIndexList );
		SortAlphabetical( upcomingConfidIndexList );
		SortAlphabetical( pastConfidIndexList );

		return val;
	}

	@Override
	public void ProjectsDataUpdate(Context context) 
	{
		// Cleared first so onResume no longer re-shows the spinner for this request.
		bFetching = false;
		// A false result, meaning no usable XML, shows the failure toast and leaves the list as it
		// was.
		if (ParseProjectData() == true)
		{
			// Make sure all built data is updated
			GetExpListViewAdapter().notifyDataSetChanged();
		}
		else
		{
			Toast.makeText(this, EPLocal.GetString(183) /*"Failed to download event data !"*/, Toast.LENGTH_LONG).show();
		}

		if (progressBar != null)
		{
			progressBar.dismiss();
		}

		if (expListView != null)
		{
			expListView.ExpandAll();
		}
	}

	@Override
	public void ProjectsDataUpdateFailed() 
	{
		bFetching = false;
		Toast.makeText(this, EPLocal.GetString(183) /*"Failed to download event data !"*/, Toast.LENGTH_LONG).show();

		if (progressBar != null)
		{
			progressBar.dismiss();
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The search button launches the event find URN; HomeButton goes to the base class; clicks
		// with other tags do nothing.
		if ( v.getTag().equals("search") ) 
		{
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:find:cancel");
		}
		else if ( v.getTag().equals("HomeButton") ) 
		{
			super.onClick(v);
		}		
	}
	
	@Override
	public void OnDefinesEventViewUpdate(String url) 
	{
		// Icon downloaded
		// Make sure all built data is updated
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String url) 
	{
	}
	
	//----------------------------------------------------------------------------------------------------------------

	// New App Downloader Stuff
	final Runnable mRunProgInUI = new Runnable() 
    {
        public void run( ) 
        {
        	// Create a progress bar to display while the list loads
        	if( progressBar == null )
        	{
	 			progressBar = new ProgressDialog(EventSelectionActivity.this);
	 			progressBar.setTitle(EPLocal.GetString(184)/* Downloading Application Data */);
	   	  		progressBar.setCancelable(true);
	   	  		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	}
   			progressBar.show();
    	}
    };

	@Override
	public ManifestAlertActionCode ManifestDownloadFinished(Context context,
			boolean bSuccessful) {
		// Returns the restart alert code whether or not the download succeeded.
		return ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;
	}

	@Override
	public void ManifestDownloadMsg(Context context, String msg) {
	}

	@Override
	public void ManifestDownloadUpdate(Context context, int perc) {
	}

	@Override
	public void ManifestAuxillaryFilesDownloaded() {
	}

	@Override
	public void ManifestAuxillaryFilesDownloadFailed() {
	}

	@Override
	public void ManifestAuxillaryPerc(int perc) {
	}

}
