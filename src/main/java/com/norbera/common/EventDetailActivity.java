/*
 * Shows the details of one event from the server's project list, and lets the user download its
 * manifest, activate the event or delete its local files. BeforeActivityCreated takes the event
 * confid from the intent's "url" extra, reads the cached project list and, when online with an
 * external drive, requests a fresh list that arrives in ProjectsDataUpdate. StartDownload runs the
 * manifest download and fills the first half of a horizontal progress bar. After success, mRunInUI
 * starts the content download and fills the second half, while allLocalFilesHandler polls once a
 * second until all libraries are local. DisplayActivateDialog then stores the confid and restarts
 * the app.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesCategoryBannerView;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesEventViewHandler;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class EventDetailActivity extends NorbeRaActivity implements
		DefinesListViewHandler, ProjectsData.ProjectsDataHandler, 
		DefinesEventViewHandler, View.OnClickListener, 
		ManifestDownload.ManifestDownloadHandler, RedirectHandler, DialogInterface.OnCancelListener {

	private static final String TAG = "EventDetailActivity";
	
	/**
	 * Message code handled only by allLocalFilesHandler; it is queued by mRunInUI and removed in
	 * onPause, onDestroy and nowhere else.
	 */
	private static final int CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG = 0xB;
	
	/**
	 * Static, so the value outlives this instance; mRunInUI sets it and the local-files poll
	 * checks libraries for it.
	 */
	private static String eventConfid = "";
	/**
	 * Static count of local-files polls, reset to 0 when mRunInUI starts polling and whenever
	 * polling ends.
	 */
	private static int attempts = 0;
	
	/**
	 * Message codes for maniestPercTimerHandler: one polls the manifest byte counts, the other
	 * fires a single toast 150 s after StartDownload.
	 */
	private static int MANIFEST_PERC_TIMER_MSG = 0xA;
	private static int TIMEOUT_TIMER_MSG = 0xF;

	private ProjectsData projectsData = null;	
	/**
	 * Event id parsed from the intent URN; stays "" when the extra is missing or unparsable, so no
	 * project matches it.
	 */
	private String confid = "";
	/**
	 * Set only for the URN whose second field is "start"; ProjectsDataUpdate then downloads
	 * without waiting for a button press.
	 */
	private boolean bDownloadAndActivate = false;
	/**
	 * Index into the projects XML, meaningful only after GetProjectIndex has returned true.
	 */
	private int projectIndex = 0;
	
	/**
	 * Current manifest download; it is replaced by StartDownload and ProjectsDataUpdate and
	 * canceled in onPause, onDestroy and onCancel.
	 */
	private ManifestDownload manifest = null;

	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;	
	
	private DefinesEventView eventView = null;	
	private DefinesDescriptionView descriptionView = null;
	
	private ProjectsXml projectsXml = null;
	
	private RoundedButton downloadButton = null;
	private RoundedButton deleteButton = null;
	
	/**
	 * progressBar tracks both download phases on a 0–100 scale; progressBar2 is the spinner shown
	 * while the project list is requested.
	 */
	private ProgressDialog progressBar = null;
	private ProgressDialog progressBar2 = null;
	
	/**
	 * Banner text and color, recomputed by SetBannerState each time the banner row is built.
	 */
	private String bannerTxtColor = "#FFFFFF";
	private String bannerStr = EPLocal.GetString(191);	
	
	// Page Row View Indexes
	private int EVENT_DETAIL_VIEW_BANNER = 0;
	/**
	 * Row positions filled in by SetListViewRows; a value of 200 means the row is never shown.
	 */
	private int EVENT_DETAIL_VIEW_EVENT = 0;
	private int EVENT_DETAIL_VIEW_BUTTONS = 0;
	private int	EVENT_DETAIL_VIEW_DESC = 0;   
	private int	NUM_EVENT_DETAIL_VIEWS = 0;
	
	private int bgColor = Color.LTGRAY;
	
	/**
	 * Selects which half of the progress bar percDownload maps to: true for the manifest (0–50),
	 * false for content (50–100).
	 */
	private boolean bDownloadPrimary = true;
	private int percDownload = 0;
	
	public AlertDialog alertDialog = null;
	/**
	 * True between onResume and onPause; download callbacks store their percent regardless but
	 * push it to the bar only while this is set.
	 */
	private boolean visible = false;	
	
    /**
     * Polls once a second, after an initial 2 s delay, until every library for eventConfid is
     * local; either way it ends by offering activation.
     */
    public Handler allLocalFilesHandler  = new Handler() 
    { 
	 	public void handleMessage(Message msg) 
	 	{ 
	    	if(msg.what == CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG)
	    	{
	    		boolean localFiles = ApplicationData.allLibrariesLocal(eventConfid);
	    		if(localFiles)
	    		{
	    			DisplayActivateDialog();
	    			attempts = 0;
	    			if(progressBar != null) { progressBar.setProgress(100); progressBar.hide(); }
	    		}
	    		else
	    		{
	    			// Gives up once attempts exceeds 60: the first poll comes at 2 s and each
	    			// reschedule adds 1 s and one attempt, so the poll that sees 61 arrives at
	    			// about 63 s, and it shows the activate dialog anyway.
	    			if(attempts > 60)
	    			{
	    				attempts = 0;
	    				LogUtil.i(TAG, "ManifestUpdateAlert()");
	    		 		DisplayActivateDialog();
	    		 		if(progressBar != null) { progressBar.hide(); }
	    			}
	    			else
	    			{
	    				// The next poll is queued before the counter rises, and both the static
	    				// and event image libraries are asked to queue their next file, so the
	    				// download keeps moving between checks.
	    				allLocalFilesHandler.sendEmptyMessageDelayed(msg.what, 1000);
	    				attempts++;
	    				ApplicationData.Get(EventDetailActivity.this).GetStaticImageLibrary(EventDetailActivity.this, eventConfid).AddNextToDownload();
	    				ApplicationData.Get(EventDetailActivity.this).GetEventImageLibrary(EventDetailActivity.this, eventConfid).AddNextToDownload();
	    			}
	    		}
	    	}
	 	}
    };	
    
	/**
	 * Runs on the UI thread after the manifest download succeeds, or from ProjectsDataUpdate when
	 * the manifest already exists but the libraries are not all local.
	 */
	final Runnable mRunInUI = new Runnable()
	{
		public void run()
		{		
			SetButtonStates();
			
			// Needs projectsXml, which is assigned only in ProjectsDataUpdate.
			String projConfid = projectsXml.GetProjectConfid(projectIndex);			
			ApplicationData.DownloadManifestContent(EventDetailActivity.this, true, projConfid, progressBar, false, EventDetailActivity.this);
			
			GetListViewAdapter().notifyDataSetChanged();

			// Stored before polling starts so that allLocalFilesHandler checks this event's
			// libraries.
			eventConfid = projConfid;
			
			// On the auto-activate path StartDownload never ran, so the bar may not exist yet and
			// is created here.
			if(progressBar == null)
			{
				progressBar = new ProgressDialog(EventDetailActivity.this);				
				progressBar.setOnCancelListener(EventDetailActivity.this);
				progressBar.setCancelable(false);
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBar.setMax(100);
				progressBar.show();	
			}
			
			if(progressBar != null)
			{
				progressBar.setMax(100);
				// Switches the bar to its second half. For example, content at 40% then shows 50 +
				// 40/2 = 70.
				bDownloadPrimary = false;
				progressBar.setProgress(50);
				progressBar.setCancelable(true);
			}
			
			attempts = 0;
			// Resets the attempt count and schedules the first local-files check for 2 s from now.
			allLocalFilesHandler.sendEmptyMessageDelayed(CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG, 2000);			
		}		
	};
	
	/**
	 * Maps percDownload into the active half of the bar. For example, a manifest at 40% shows 0 +
	 * 20 = 20. At exactly 100 it sets the value but skips show.
	 */
	final Runnable mRunProgInUI = new Runnable()
	{
		public void run()
		{		
			if(progressBar != null)
			{
				int baseProgress = bDownloadPrimary ? 0 : 50;
				progressBar.setProgress(baseProgress+(int)((float)percDownload/2.0));
				LogUtil.i(TAG, "Perc: "+percDownload);
				if(percDownload != 100) { progressBar.show(); }
			}			
		}		
	};
	
	/**
	 * Runs when the 150 s timeout message fires: it shows a toast and makes the bar cancelable,
	 * while the download keeps going.
	 */
	final Runnable mToastInUI = new Runnable()
	{
		public void run()
		{					
			if(progressBar != null)
			{
				progressBar.setCancelable(true);
			}
			
			Toast.makeText(EventDetailActivity.this, EPLocal.GetString(364), Toast.LENGTH_LONG).show();
		}		
	};	
	
	/**
	 * Handles both download-time messages on the UI thread: the repeating byte-count poll and the
	 * single timeout.
	 */
	public Handler maniestPercTimerHandler = new Handler()
 	{
			public void handleMessage(Message msg) 
		 	{
		    	if(msg.what == MANIFEST_PERC_TIMER_MSG)
		    	{		    		
		    		long downloadSizeBytes = manifest.GetPackageDownloadSize();
		    		long fileSizeBytes = manifest.GetPackageFileSize();
		    		
		    		if(downloadSizeBytes != 0 && fileSizeBytes != 0)
		    		{
		    			// Percent is file size over download size, truncated. For example,
		    			// 2,500,000 of 5,000,000 gives 50.
		    			float perc = (float)fileSizeBytes/(float)downloadSizeBytes;			    		
			    		percDownload = (int)(100*perc);
			    		// 100 is kept for an exact byte match. For example, 5,000,001 over
			    		// 5,000,000 truncates to 100 but is shown as 99, so polling goes on.
			    		if((percDownload == 100) && (downloadSizeBytes != fileSizeBytes))
			    		{
			    			percDownload = 99;
			    		}
		    		}
		    		else
		    		{
		    			// A zero from either count gives 0 instead of dividing by zero.
		    			percDownload = 0;
		    		}
		    		
			    	// Polling repeats every 2 s until the computed percent reaches 100.
			    	if(percDownload != 100)
			    	{
			    		maniestPercTimerHandler.sendEmptyMessageDelayed(MANIFEST_PERC_TIMER_MSG, 2000);
			    	}
		    		
					runOnUiThread(mRunProgInUI);
		    	}
		    	else if(msg.what == TIMEOUT_TIMER_MSG)
		    	{
					runOnUiThread(mToastInUI);
		    	}
			}
		};	
		
		/**
		 * Runs before the views exist. It loads cached projects, requests a fresh list when
		 * possible, parses the intent URN into confid, sets the row layout, creates the event and
		 * description views, and fills them if the cached list already holds the event.
		 */
		@Override
		protected boolean BeforeActivityCreated(Bundle savedInstanceState)
		{
			// Blank dialog held only so that onPause can dismiss and drop it.
			alertDialog = new AlertDialog.Builder(this).create();
			
			projectsData = new ProjectsData(this);
			// Loading the stored list first lets GetProjectIndex below find the event without
			// waiting on the network.
			projectsData.ReadProjectsData(this);
			
			// Request the project list
			String url = ApplicationData.Get(this).GetDomain(this);
			url += "doc/clients/projects.xml";
			
			if(ApplicationData.isOnline(this))
			{	
				// The request is made only when an external drive is available; otherwise, as when
				// offline, the user just sees a message dialog.
				if(ApplicationData.ExternalDriveAvailable())
				{		
					if(progressBar2 == null)
					{
						progressBar2 = new ProgressDialog(this);
						progressBar2.setOnCancelListener(this);
						progressBar2.setCancelable(true);
						progressBar2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressBar2.setMessage(EPLocal.GetString(181)+" ...");
						progressBar2.show();				
					}			
					
					// The result arrives in ProjectsDataUpdate or ProjectsDataUpdateFailed, and
					// each of them dismisses the spinner.
					projectsData.Request(this, url);
				}
				else
				{
					DisplayDialog(EPLocal.GetString(186), false);
				}
			}
			else
			{
				DisplayDialog(EPLocal.GetString(183), false);
			}	

	    	Intent intent = getIntent();
	    	try 
	    	{
				// A missing extras bundle or "url" key throws here; the catch logs it and confid
				// stays "".
				String url2Str = intent.getExtras().getString("url");
				if(!url2Str.equals(""))
				{
					ArrayList<String> retVal = new ArrayList<String>();
					// The "id" form is tried first and only sets confid; the "start" form also
					// requests automatic download and activation. The first parsed value becomes
					// confid.
					boolean isURN = EPUtility.ParseURN(url2Str, "event", "id", retVal);
					if(isURN)
					{
						confid = retVal.get(0);
					}
					else
					{
						isURN = EPUtility.ParseURN(url2Str, "event", "start", retVal);
						if(isURN)
						{
							bDownloadAndActivate = true;
							confid = retVal.get(0);
						}
					}
				}
			}
	    	catch (Exception e) 
	    	{
	    		LogUtil.e(TAG, "BeforeActivityCreated: "+e.getLocalizedMessage());
	    	}

			// Must follow the URN parse, because the row layout depends on whether confid equals
			// the stored current event.
			SetListViewRows();
			
			eventView = new DefinesEventView(this,this);
			eventView.SetStoreImages(this, true);
	    	descriptionView = new DefinesDescriptionView(this);	
			
			if(GetProjectIndex())
			{
				UpdateDetailView();
			}
			
			return true;
		}
	
	/**
	 * Fills the event view with the app name, a "start - stop" subtitle and an icon URL built from
	 * the domain and project path, sets the trimmed description, and refreshes the list.
	 */
	public void UpdateDetailView()
	{
		ProjectsXml xml = projectsData.GetProjectsXml();
		String title = xml.GetProjectAppName(projectIndex);
		String subTitle = xml.GetProjectStart(projectIndex);
		subTitle += " - ";
		subTitle += xml.GetProjectStop(projectIndex);
		
		String icon = ApplicationData.Get(this).GetDomain(this);
		icon += "doc/clients/";
		icon += xml.GetProjectPath(projectIndex);
		// High-density screens get the @2x icon file.
		if(NorbeRaActivity.bHighDensity)
		{
			icon += "/event_static_images/icon@2x.png";
		}
		else
		{
			icon += "/event_static_images/icon.png";
		}
		
		if(eventView != null)
		{
			eventView.SetIconImage(icon);
			eventView.SetParameters(title, subTitle, "", "", "", false);
		}
		
		String desc = xml.GetProjectDescription(projectIndex).trim();
		if(descriptionView != null)
		{
			descriptionView.SetDescription(desc);
		}
		
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Linear search of the projects XML for confid; the first match wins. On a match it also
	 * creates the event directory and builds a fresh manifest download. On no match projectIndex
	 * and manifest keep their old values.
	 */
	public boolean GetProjectIndex()
	{
		boolean retVal = false;
		projectsData.GetProjectsXml();

		ProjectsXml xml = projectsData.GetProjectsXml();		
		int numProjects = xml.GetNumSubItems(0);
		for(int p = 0; p < numProjects; ++p)
		{
			String projConfid = xml.GetProjectConfid(p);
			if(projConfid.equals(confid))
			{
				projectIndex = p;
				ApplicationData.CreateEventDirectory(this, xml.GetProjectConfid(p));
				manifest = ApplicationData.GetManifestForEventDownload(this, this, xml, projectIndex);
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	@Override
	protected boolean 			BuildActivityAfterViewsCreated() 
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return true;
	}

	@Override
	protected boolean 			HasHandler()
	{
		return true;
	}
	
	@Override
	public void 				CallDidYouKnow(Context context, int categoryNum) 
	{	

	}	
	
	/**
	 * Ignores the passed view and returns a new separator-free list whose rows come from this
	 * activity's DefinesListViewHandler methods.
	 */
	@Override
	protected DefinesView 		SetHandler(DefinesView definesView) 
	{	
		definesListView = new DefinesListView(this);
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		definesListView.SetBackgroundColor(bgColor);

		return definesListView;
	}
	
	/**
	 * The active event (stored "confid" equals confid) gets three rows with no buttons; its button
	 * index 200 can never match a position in 0–2. Any other event gets four rows.
	 */
	public void SetListViewRows()
	{
		String currConfid = ApplicationData.GetSettingString("confid", this);
		
		if(currConfid.equals(confid))
		{
			// Active event: no button row
			EVENT_DETAIL_VIEW_BANNER = 0;
			EVENT_DETAIL_VIEW_EVENT = 1;
			EVENT_DETAIL_VIEW_BUTTONS = 200;
			EVENT_DETAIL_VIEW_DESC = 2;   
			NUM_EVENT_DETAIL_VIEWS = 3;
		}
		else
		{
			EVENT_DETAIL_VIEW_BANNER = 0;
			EVENT_DETAIL_VIEW_EVENT = 1;
			EVENT_DETAIL_VIEW_BUTTONS = 2;
			EVENT_DETAIL_VIEW_DESC = 3;   
			NUM_EVENT_DETAIL_VIEWS = 4;
		}
	}
	
	/**
	 * Three states: manifest present and event active hides both buttons; present but not active
	 * offers activate and delete; absent offers download only. The tags set here drive onClick.
	 * The buttons exist only after the button row is built, so earlier calls only log.
	 */
	public void SetButtonStates()
	{
		boolean currEvent = false;
		
		String currConfid = ApplicationData.GetSettingString("confid", this);
		if(currConfid.equals(confid))
		{
			currEvent = true;
		}
		
		if(	manifest != null && 
			manifest.ManifestExists(this))
		{			
			if(currEvent)
			{
				if(downloadButton != null)
				{
					downloadButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);	
				}
				else
				{
					LogUtil.e(TAG, "DownloadButton not created, can not remove");
				}
			}
			else
			{
				if(downloadButton != null && deleteButton != null )
				{
					downloadButton.setText(EPLocal.GetString(225));
					downloadButton.setTag("activate");			
					deleteButton.setText(EPLocal.GetString(171));
					downloadButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				}
				else
				{
					LogUtil.e(TAG, "DownloadButton and/or DeleteButton not created, can not remove");
				}
			}
		}
		else
		{
			if(downloadButton != null && deleteButton != null )
			{
				downloadButton.setText(EPLocal.GetString(170));
				downloadButton.setTag("download");
				downloadButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			}
			else
			{
				LogUtil.e(TAG, "DownloadButton and/or DeleteButton not created, can not remove");
			}			
		}
	}
	
	/**
	 * Mirrors the three states of SetButtonStates, choosing the banner text and color.
	 */
	public void SetBannerState()
	{
		boolean currEvent = false;
		
		String currConfid = ApplicationData.GetSettingString("confid", this);
		if(currConfid.equals(confid))
		{
			currEvent = true;
		}
		
		if(	manifest != null && 
			manifest.ManifestExists(this))
		{			
			if(currEvent)
			{
				bannerTxtColor = "#4CD964";
				bannerStr = EPLocal.GetString(190);	
			}
			else
			{
				bannerTxtColor = "#1A1A1A";
				bannerStr = EPLocal.GetString(177);	
			}
		}
		else
		{
			bannerTxtColor = "#B3B3B3";
			bannerStr = EPLocal.GetString(191);	
		}
	}
	
	//DefinesListViewHandler Interface
	public View DefinesListViewItemView(View convertView, int position) 
	{
		View retView = null;
		Context context = getBaseContext();

		// Banner state is recomputed on each rebuild, so notifyDataSetChanged after a download or
		// delete updates its text.
		if( position == EVENT_DETAIL_VIEW_BANNER)
		{	
			SetBannerState();
			DefinesCategoryBannerView sub_category_view = new DefinesCategoryBannerView(this, bannerStr, bannerTxtColor);
			
			int h = EPUtility.DP(20);
			int v = EPUtility.DP(30);
			
			sub_category_view.SetPadding(h, v, h, v);
			sub_category_view.SetTextSize(16);
			
			retView = sub_category_view.BuildView(context);
		}
		else if ( position == EVENT_DETAIL_VIEW_EVENT )
		{		
			retView = eventView.BuildView(this);
			// The second call takes the view the first one built and returns the result of filling
			// it from the view's tags.
			retView = eventView.BuildViewFromTags(this, retView);
		}
		else if ( position == EVENT_DETAIL_VIEW_BUTTONS )
		{
			LinearLayout ll = new LinearLayout(this);
			retView = ll;
			int p = EPUtility.DP(10);
			ll.setPadding(0, EPUtility.DP(20), 0, EPUtility.DP(20));
			ll.setMinimumHeight(60);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);				
			
			int width = 100;
			int height = 40;
			// Buttons are recreated each time this row is rebuilt, so the fields always point at
			// the latest row's buttons.
			downloadButton = new RoundedButton(this,this, Color.rgb(51, 51, 51), Color.rgb(51, 51, 51), Color.rgb(51, 51, 51), width, height);
			downloadButton.setPadding(p, p, p, p);
			downloadButton.SetTextColor(Color.rgb(245, 245, 245));
			downloadButton.setTag("download");
			
			ll.addView(downloadButton);
			
			deleteButton = new RoundedButton(this,this,Color.rgb(245, 245, 245), Color.rgb(245, 245, 245),Color.rgb(222, 222, 222),  width, height);
			deleteButton.setPadding(p, p, p, p);
			deleteButton.SetTextColor(Color.rgb(51, 51, 51));
			deleteButton.setTag("delete");
			
			ll.addView(deleteButton);
			
			// Applied right after creation so the new buttons match the current manifest state.
			SetButtonStates();
		}
		else if ( position == EVENT_DETAIL_VIEW_DESC )
		{
			retView = descriptionView.BuildView(context);
		}

		return retView;
	}
	
	public void DefinesListViewOnItemClick(View view, int position) 
	{
	}
	public boolean DefinesListViewOnItemLongClick(View view, int position) 
	{
		return true;
	}

	/**
	 * Created on first use; one adapter instance serves all refreshes.
	 */
	public BaseAdapter GetListViewAdapter() 
	{
		if(listViewAdapter == null)
		{
			listViewAdapter = new CustomViewAdapter(this);
		}
		
		return listViewAdapter;
	}

	public int NumDefinesListViewItems() 
	{
		return NUM_EVENT_DETAIL_VIEWS;
	}

	public void OnDefinesSpeakerViewUpdate(String imageName) 
	{		
		GetListViewAdapter().notifyDataSetChanged();
	}
	public void OnDefinesSpeakerViewUpdateFailed(String imageName) 
	{			
	}
	
	/* ProjectsData Interface */	
	public void ProjectsDataUpdate(Context context) 
	{			
		if(progressBar2 != null)
		{
			progressBar2.dismiss();
		}
		
		boolean projectFound = GetProjectIndex();
		if(projectFound)
		{
			UpdateDetailView();
		}
		
		// projectsXml is set only here, so a download click before this callback makes
		// StartDownload return false.
		projectsXml = projectsData.GetProjectsXml();
		
		if(projectFound && projectsXml != null)
		{
			manifest = ApplicationData.GetManifestForEventDownload(context, this, projectsXml, projectIndex);
			
			ApplicationData.CreateEventDirectory(context, projectsXml.GetProjectConfid(projectIndex));
			manifest = ApplicationData.GetManifestForEventDownload(context, this, projectsXml, projectIndex);
			
			if(bDownloadAndActivate)
			{
				if(	manifest != null && 
					!manifest.ManifestExists(context))
				{
					StartDownload(context);
				}
				else if(!ApplicationData.allLibrariesLocal(confid))
				{
					runOnUiThread(mRunInUI);
				}
			}
		}		
	}
	/**
	 * With no fresh list, the buttons fall back to the state of any existing manifest.
	 */
	public void ProjectsDataUpdateFailed() 
	{		
		if(progressBar2 != null)
		{
			progressBar2.dismiss();
		}
		
		SetButtonStates();
	}	
	
	/* EventView Interface */
	public void OnDefinesEventViewUpdate(String imageName) 
	{		
		GetListViewAdapter().notifyDataSetChanged();
	}
	public void OnDefinesEventViewUpdateFailed(String imageName) 
	{
		
	}
	
	/**
	 * On confirm, removes both the internal and external folders for confid, closes the open event
	 * libraries, resets to the manifest phase, and redraws buttons and rows.
	 */
	private void DisplayDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(EPLocal.GetString(174))
			   .setCancelable(false)
			   .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {			        	   
		        	   Context context = getBaseContext();     
		        	   bDownloadPrimary = true;
		        	   
		        	   File file = new File(ApplicationData.GetLocalPath(context, "", confid));
		        	   File externalFile = new File(DownloadLibrary.GetExternalPath("", confid));
		        	   EPUtility.DeleteRecursive(file);
		        	   EPUtility.DeleteRecursive(externalFile);
		        	   ApplicationData.Get(context).CloseEventLibraries();
		        	   
		        	   SetButtonStates();
		        	   GetListViewAdapter().notifyDataSetChanged();
		           }
		       })
			   .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() 
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   if(dialog != null)
		        	   {
		        		   dialog.dismiss();	
		        	   }
		        	   
		        	   return;
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	/**
	 * Stores confid as the current event and, only if that write succeeds, keeps the previous
	 * current confid as "parentConfid". The boolean setting is reset to false either way.
	 */
	private void SetConfid()
	{
		String parentConfid = ApplicationData.GetCurrentConfid(this);
		LogUtil.i(TAG, "Setting confid: "+confid);
		
		if(ApplicationData.SetSettingString("confid", confid, this))
		{
        	LogUtil.i(TAG, "Setting parentConfid: "+parentConfid);
        	ApplicationData.SetSettingString("parentConfid", parentConfid, this);                    		
    	}
		
		ApplicationData.SetSettingBool("urn:norbera:udent:app_auth", false, this);
	}
	
	/**
	 * Plain message dialog; both buttons only close it.
	 */
	private void DisplayDialog(String msg, boolean cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
			   .setCancelable(cancelable)
			   .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {

		           }
		       })
			   .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() 
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {

		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Confirming stores the event as current through SetConfid and restarts the app; the other
	 * button just closes the dialog.
	 */
	private void DisplayActivateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(EPLocal.GetString(176))
			   .setCancelable(false)
			   .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   if(dialog != null)
		        	   {
		        		   dialog.dismiss();	
		        	   }
		        	   
		        	   SetConfid();
		        	   restartApp();
		           }
		       })
			   .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() 
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   if(dialog != null)
		        	   {
		        		   dialog.dismiss();	
		        	   }
		        	   
		        	   return;
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Precondition: projectsXml is set; otherwise it returns false and does nothing. It cancels
	 * any running download, arms a size poll after 1 s and a timeout toast after 150 s, and resets
	 * the bar to the manifest half. It then starts a newly built manifest download.
	 */
	public boolean StartDownload(Context context)
	{
		boolean retVal = false;
		
		if(projectsXml != null)
    	{	    		
    		if(manifest != null)
    		{
    			manifest.cancel(true);
    			manifest = null;
    		}
    		
    		ApplicationData.CreateEventDirectory(context, confid);
    		
    		maniestPercTimerHandler.sendEmptyMessageDelayed(MANIFEST_PERC_TIMER_MSG, 1000);
    		maniestPercTimerHandler.sendEmptyMessageDelayed(TIMEOUT_TIMER_MSG, 150000);
    		
    		percDownload = 0;
    		
    		if(progressBar == null)
			{
				progressBar = new ProgressDialog(this);				
				progressBar.setOnCancelListener(this);
				progressBar.setCancelable(false);
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBar.setMax(100);
			}
			
			if(progressBar != null)
			{
				bDownloadPrimary = true;
				progressBar.setProgress(0);
				progressBar.setCancelable(true);
			}
			
			runOnUiThread(mRunProgInUI);			
    		
    		// A new download object is built and started because the previous one was canceled and
    		// cleared above.
    		manifest = ApplicationData.GetManifestForEventDownload(context, this, projectsXml, projectIndex);
    		manifest.execute();    		
    		retVal = true;
    	}
		
		return retVal;
	}

	/**
	 * Dispatches on the button tag set by SetButtonStates or on creation. Download needs a network
	 * connection and an external drive; a false return from StartDownload shows a toast.
	 */
	public void onClick(View v) 
	{
		Context context = getBaseContext();		
		if(v.getTag().equals("download"))
		{	
			if(ApplicationData.isOnline(this))
			{
				if(ApplicationData.ExternalDriveAvailable())
				{
					if(!StartDownload(context))
					{
						String msg = EPLocal.GetString(187);
						msg += ", "+EPLocal.GetString(202);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					DisplayDialog(EPLocal.GetString(186), false);
	        	}
			}
			else
			{
				DisplayDialog(EPLocal.GetString(183), false);
	    	}					
		}
		else if(v.getTag().equals("activate"))
		{	
			DisplayActivateDialog();
		}
		else if(v.getTag().equals("delete"))
		{	
			DisplayDeleteDialog();
		}
	}

	/**
	 * Success moves on to the content phase through mRunInUI. Failure hides the bar, stops both
	 * timers and shows a toast, naming the free space when it is under 16 MB; for example, 12
	 * shows "(12MB)". The same alert code is returned either way.
	 */
	public ManifestDownload.ManifestDownloadHandler.ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean success) 
	{
		maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
		percDownload = 0;
		
		if(success)
		{
			runOnUiThread(mRunInUI);
		}
		else
		{
			progressBar.hide();
			maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
			maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
			
			long availMB = EPUtility.GetInternalDiskSpace(this);
			
			if(availMB < 16)
			{
				Toast.makeText(this, EPLocal.GetString(187)+", "+EPLocal.GetString(363)+" ("+availMB+"MB)", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, EPLocal.GetString(27)+".", Toast.LENGTH_SHORT).show();
			}				
		}
		
		return ManifestDownload.ManifestDownloadHandler.ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;
	}
	
	/**
	 * The value is stored even while hidden, so the next visible update or poll shows the current
	 * figure.
	 */
	public void ManifestDownloadUpdate(Context context, int perc) 
	{
		percDownload = perc;
		LogUtil.i(TAG, "MDUP: "+String.valueOf(percDownload));
		if(visible)
		{
			runOnUiThread(mRunProgInUI);
		}
	}

	/**
	 * The finished and failed callbacks both hide the bar and stop both timers.
	 */
	@Override
	public void ManifestAuxillaryFilesDownloaded() 
	{
		progressBar.hide();
		maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
		maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
	}

	@Override
	public void ManifestAuxillaryFilesDownloadFailed() 
	{
		progressBar.hide();
		maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
		maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
	}

	/**
	 * Once auxiliary percentages arrive, the byte-count poll is stopped so it no longer overwrites
	 * percDownload.
	 */
	@Override
	public void ManifestAuxillaryPerc(int perc) 
	{
		maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
		percDownload = perc;
		if(visible)
		{
			runOnUiThread(mRunProgInUI);
		}
	}
			
	/**
	 * While this screen shows, the shared manifest timer is stopped; onPause restarts it with
	 * 10000, which its log calls 10s. Any progress dialog left from before is dismissed.
	 */
	@Override
	public
	void onResume() 
	{
		super.onResume();
		
		ApplicationData.GetManifestDownload(this).TimerStop();
		LogUtil.i(TAG, "Manifest Timer Off");
		
		 visible = true;
		 
		if(progressBar != null)
		{
			progressBar.dismiss();
		}
	}
	
	/**
	 * Leaving the screen cancels the running download and every pending poll and timeout, so a
	 * download does not continue in the background from here.
	 */
	@Override
	public
	void onPause() 
	{
		super.onPause();
		ApplicationData.GetManifestDownload(this).TimerRestart(10000);
		LogUtil.i(TAG, "Restarting Maniest Timer: 10s");
		
		visible = false;
		
		if(alertDialog != null)
		{
			if(alertDialog.isShowing())
	    	{
	    		alertDialog.dismiss();	
	    	}
		}
		
		alertDialog = null;		
		
		if(manifest != null)
		{
			manifest.cancel(true);
		}
		
		if(allLocalFilesHandler != null)
        {
			allLocalFilesHandler.removeMessages(CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG);
        }
		
		if(maniestPercTimerHandler != null)
		{
			maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
			maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
		}
	}	
	
	/**
	 * The bar is always dismissed; the download and messages are canceled only when the activity
	 * is really finishing.
	 */
	@Override 
	public
	void onDestroy() 
	{
		super.onDestroy();
		
		if(progressBar != null)
        {
			progressBar.dismiss();
        }
		
		if(isFinishing())
		{
			if(manifest != null)
    		{
    			manifest.cancel(true);
    		}
    		
			if(allLocalFilesHandler != null)
            {
				allLocalFilesHandler.removeMessages(CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG);
            }
    		
    		if(maniestPercTimerHandler != null)
    		{
    			maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
    			maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
    		}
		}
	}
	
	/**
	 * Cancel listener for both progress dialogs: canceling either one stops the download and
	 * timers and closes the activity.
	 */
	public void onCancel(DialogInterface dialog) 
	{
		
		if (progressBar != null)
		{
			progressBar.dismiss();
		}
		
		if(manifest != null)
		{
			manifest.cancel(true);
		}
		
		if(maniestPercTimerHandler != null)
		{
			maniestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
			maniestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
		}
		
		finish();		
	}

	@Override
	public void ManifestDownloadMsg(Context context, String msg) 
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();	
	}
	
    /**
     * Redirect handler that refuses every redirect and supplies no location.
     */
    public boolean isRedirectRequested(HttpResponse response, HttpContext context){ return false; }
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException{ return null; }
}
