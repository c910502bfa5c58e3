/*
 * Displays one HTML media item from a local media table, either as two stacked WebViews or as rows
 * of a custom list holding an optional category banner, an optional handout bar, an optional
 * read-full row and the HTML content. BeforeActivityCreated reads the intent extras and loads the
 * item, SetHandler builds the title bar and list, NumDefinesListViewItems decides which rows
 * exist, and DefinesListViewItemView builds each row from the flags it set. The content row is
 * gated by an embargo window checked against time from a bound service. Right/left buttons step
 * through the ordered id list, refill the shared mediaData and refresh the list. Links tapped
 * inside the HTML are routed through WebViewOnClick.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesCategoryBannerView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesHandoutViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesRightLeftButtonHandler;
import com.norbera.common.Defines.DefinesRightLeftButtonView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.Util.SecureTimeUtil;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class IntHtmlViewActivity extends BaseDetailActivity implements DefinesListViewHandler, DefinesHandoutViewHandler, DefinesRightLeftButtonHandler 
{
	/**
	 * The list hosting all rows; the right/left handlers use it to scroll back to the top after
	 * switching items.
	 */
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DefinesCategoryBannerView categoryBannerView = null;
	private View rightLeftButtonView = null;
	
	// HTML View
	protected WebView webView1 = null;
	protected WebView webView2 = null;
	
	/**
	 * Stays null until the service connection delivers a binder, and is cleared on disconnect;
	 * getEmbargoState treats null as an unknown current time.
	 */
	private SecureTimeUtil mService;
	
	// Data
    protected String table = "mediaext";
    /**
     * The media table is fetched again before each item switch, and mediaData is one shared object
     * that GetTableData refills in place.
     */
    private MediaTable mediaTable = null;
    private MediaData mediaData = new MediaData();	
    /**
     * Filled with 30 empty entries in BeforeActivityCreated.
     */
    private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
    
    // String replacements
    protected ArrayList<String> origStrings = new ArrayList<String>();
    /**
     * Kept parallel to origStrings: the entry at each index replaces the pattern at the same
     * index.
     */
    protected ArrayList<String> replStrings = new ArrayList<String>();
    
	/**
	 * Both are recomputed every time the read-full row is built.
	 */
	private boolean bDownloaded = false;
	private boolean bAuth = false;

	private boolean bPost = false;
	private String uid = "";
	private String title = "";
	private String desc = "";
    /**
     * idList is the ordered id sequence the right/left buttons walk, and idViewedList holds a
     * viewed flag at the same index for each id.
     */
    private ArrayList<String> idList = null;
    private ArrayList<Boolean> idViewedList = new ArrayList<Boolean>();
    
	// Handout
    private boolean bHandout = true;
	/**
	 * These row flags are set by NumDefinesListViewItems and read by DefinesListViewItemView and
	 * DefinesListViewOnItemClick, so the count must be computed before rows are built for
	 * positions to line up.
	 */
	private boolean bDisplayCategory = false;
	private boolean bReadFullArticle = false;
	private String categoryName = "";
	private int categoryColor = 0;
	private DefinesHandoutView handoutView = null;

    private static final String TAG = "IntHtmlViewActivity";
    
	/**
	 * CANNOT_DETERMINE_TIME is returned when a start or stop date exists but no current time is
	 * available from the service.
	 */
	private enum EmbargoState
	{
		AVAILABLE,
		AVAILABLE_IN_FUTURE,
		NO_LONGER_AVAILABLE,
		CANNOT_DETERMINE_TIME
	}

    protected Activity thisActivity = this;
	/**
	 * Receives the time service once the bind completes.
	 */
	public ServiceConnection mConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder binder ) {
			SecureTimeUtil.MyBinder b = (SecureTimeUtil.MyBinder) binder;
			mService = b.getService();
			// Redraws the rows so the embargo state is evaluated again with the now-available
			// service time.
			listViewAdapter.notifyDataSetChanged();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};


	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
    {
		categoryColor = ApplicationData.Get(this).BANNER_COLOR;
		
		try{
			// A missing "table" extra keeps the default table name; any exception while reading
			// extras is only logged, leaving the defaults in place.
			Bundle extras = getIntent().getExtras(); 
			uid = extras.getString("uid");
			if(extras.getString("table") != null)
				table = extras.getString("table");
			idList = extras.getStringArrayList("idList");
			bPost = extras.getBoolean("bPost");
			title = extras.getString("title");
			desc = extras.getString("desc");
		}
		catch(Exception e){if (ApplicationData.EP_DEBUG) Log.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage()); }
		
		// Initialize our stack
		for (int idx=0; idx<30; idx++)
    	{
    		// Each placeholder is a separate empty MediaData object.
    		mediaDataList.add(new MediaData());
    	}		
		
		// Build the viewed list
		if(idList != null && idList.size()>0)
		{
			// The item being opened counts as viewed straight away; every other id is looked up
			// among the user profile's "viewed" entries for this table, so idViewedList ends up
			// the same size as idList.
			UserProfile up = ApplicationData.GetUserProfile(this);
			for(int idx=0; idx<idList.size(); idx++)
			{
			    if(idList.get(idx).equals(uid))
			    	idViewedList.add(idx, true);
			    else
			    	idViewedList.add(idx, up.ItemExists(this, table, "viewed", idList.get(idx)));
			}
		}
		
		// Loads the opened item into mediaData; everything built later reads from this object.
		mediaTable = (MediaTable)ApplicationData.GetTable(this, table);
		mediaTable.GetTableData(uid, mediaData);

		// Starts the bind to the time service; the result arrives asynchronously through
		// mConnection, and getEmbargoState binds again as well.
		SecureTimeUtil.bindHelper(getBaseContext(), mConnection);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	 	return true;
	}

	@Override
	public void onStart() 
    {
    	super.onStart();
    }
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() 
    {			
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	@Override
	protected boolean HasHandler() 
    {
		return ShowTitleBar();
	}
	
	@Override
	protected View BuildView() 
    {		
		RelativeLayout relLayout = null;
		MediaData mediaData = this.mediaData;
		String source = "";
		if(mediaData.GetDesc() != null)
			source = mediaData.GetDesc();
		else
		if(desc != null)
			source = desc;
		
		EmbargoState embargoState = getEmbargoState();
		
		// The standalone WebView layout is used only when the item is available and the HTML
		// carries a NoHeader marker (or is null); in every other case this method returns null.
		if(embargoState == EmbargoState.AVAILABLE && (!ShowTitleBar() || !DisplayHeader(source)) && !DisplayHeader(source))
		{
			if(ApplicationData.GetDefine(this, "ROOT_DOMAIN").equals("http://localhost:8888/"))
			{
			}
			
			// The replacements are applied here, so the loaded HTML sees asset paths instead of
			// placeholders.
			source = DoStringReplacements(source, true);

			//
			// Show the IntHTML view.
			//
			webView1 = CreateWebView(source);
			webView1.setVisibility(View.VISIBLE);
			// onPageFinished tells the two views apart by this id.
			webView1.setId(303030);
			// With the asset folder as base URL, relative resources in the HTML resolve from the
			// app's bundled assets.
			webView1.loadDataWithBaseURL("file:///android_asset/", source, "text/html", "utf-8", null);

			// Debug
	    	if (ApplicationData.EP_DEBUG)
	    	{    	
		    	ApplicationData.GetLocalPath(this, "IntHtmlDebug.html");
		    	try 
		    	{
					// In debug builds the final, replaced HTML is also written to a private app
					// file for inspection.
					FileOutputStream fos = openFileOutput("IntHtmlDebug.html", 0);
					fos.write(source.getBytes());
					fos.close();
				} catch (Exception e) {e.printStackTrace();	}
	    	}

	    	//
	    	// Second WebView, swapped in when its page finishes loading.
	    	//
			webView2 = CreateWebView(source);
			// Starts hidden; onPageFinished makes it visible only if it is the view whose page
			// finished.
			webView2.setVisibility(View.GONE);
			webView2.setId(303031);

			// Create a RelativeLayout
			relLayout = new RelativeLayout(this);
			relLayout.addView(webView1);
			relLayout.addView(webView2);
			
		}
		
		// Null when the conditions above are not met.
		return relLayout;
	}

	/**
	 * Works out the item's embargo state from its start and stop dates, checked in that order. For
	 * example, with a start date later than the current time the result is AVAILABLE_IN_FUTURE and
	 * the stop date is never examined. Items with neither date are AVAILABLE even when no time is
	 * known.
	 */
	private EmbargoState getEmbargoState() 
	{
		// Try to bind to the service.
		SecureTimeUtil.bindHelper(getBaseContext(), mConnection);
		
		// -1 marks "no time yet" and stays so while the service is unbound.
		long now = -1;
		
		if (mService != null) 
		{
			now = mService.getTimeMs();
		}
		
		// Check if we have a start date.
		if(mediaData.GetStart() != null  && !mediaData.GetStart().equals(""))
		{
			if (now == -1)
			{
				return EmbargoState.CANNOT_DETERMINE_TIME;
			}
			// Start and stop strings are converted to UTC milliseconds so they can be compared
			// with the service time directly.
			long embargoStart = EPTime.GetUtcMs(getBaseContext(), mediaData.GetStart(), EPTime.LOC_CONF);
			if (now < embargoStart)
			{
				return EmbargoState.AVAILABLE_IN_FUTURE;
			}
			
		}

		// Check if we have a stop date.
		if(mediaData.GetStop() != null  && !mediaData.GetStop().equals(""))
		{
			if (now == -1)
			{
				return EmbargoState.CANNOT_DETERMINE_TIME;
			}
			long embargoStop = EPTime.GetUtcMs(getBaseContext(), mediaData.GetStop(), EPTime.LOC_CONF);
			// An item is still available at exactly its stop time, since only a strictly later
			// time counts as expired.
			if (now > embargoStop)
			{
				return EmbargoState.NO_LONGER_AVAILABLE;
			}
		}

		return EmbargoState.AVAILABLE;
	}

	/**
	 * Stacks an optional title header above the custom list, with this activity as the list's
	 * handler so the list calls back for row count, row views and clicks.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
    {		
		Context context = getBaseContext();
		
		// Create a parent linear view to host our stuff
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		
		// Create the title bar
		if(ShowTitleBar())
		{
			resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
			resultsHeaderView.SetTitle(title);

			// Add to our linear view
			verLayout.AddDefinesView(resultsHeaderView, context);
		}
		
		// Create a custom list view
		definesListView = new DefinesListView(this);
		definesListView.SetHandler(this);
		
		// Add to our linear view
		verLayout.AddDefinesView(definesListView, context);
	
		// Build the view
		return verLayout;
	}

	protected boolean ShowTitleBar()
	{
		return true;
	}

	/**
	 * Puts a localized date and time into a message's ##DATE## and ##TIME## placeholders. The
	 * input is parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, as with the empty string passed
	 * for CANNOT_DETERMINE_TIME, the exception is logged and both placeholders become empty
	 * strings.
	 */
	private String embargoText(String source, String unformattedDate) 
	{		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		String formattedDate = "";
		String formattedTime = "";
		try 
		{
			date = sdf.parse(unformattedDate);
			// Uses the device's own date and time formats, so the output follows the user's locale
			// and 12/24-hour setting.
			DateFormat df = android.text.format.DateFormat.getDateFormat(getBaseContext());
			formattedDate = df.format(date);
			DateFormat tf = android.text.format.DateFormat.getTimeFormat(getBaseContext());
			formattedTime = tf.format(date);
		} catch (ParseException e) 
		{
			LogUtil.d(TAG, e.getLocalizedMessage());
		}
		source = source.replace("##DATE##", formattedDate);
		source = source.replace("##TIME##", formattedTime);
		return source;
	}

	/**
	 * Builds the row at a position. Each missing optional row shifts the following indexes down by
	 * one, and an absent row gets index 100 so no position matches it. For example, with no
	 * category but a handout and a URL, categoryIndex is 100, handout is 0, read-full is 1 and
	 * text is 2, matching the count of 3 from NumDefinesListViewItems.
	 */
	@Override
	public View DefinesListViewItemView(View convertView, int position) 
    {
		View view = null;
		Context context = getBaseContext();
		
		int categoryIndex = 0;
		int handoutIndex = 1;
		int readfullIndex = 2;
		int textIndex = 3;

		if (bDisplayCategory == false)
		{
			categoryIndex = 100;
			handoutIndex--;
			readfullIndex--;
			textIndex--;
		}
		if (bHandout == false)
		{
			handoutIndex = 100;
			readfullIndex--;
			textIndex--;
		}
		if (bReadFullArticle == false)
		{
			readfullIndex = 100;
			textIndex--;
		}
		
		// A new view is created on every call, and convertView is never reused.
		if(position == categoryIndex)
		{
			categoryBannerView = new DefinesCategoryBannerView(this, categoryName, categoryColor, "#FFFFFF");
			view = categoryBannerView.BuildView(this);
		}
		else
		if(position == handoutIndex)
		{
			handoutView = new DefinesHandoutView(context, this);
			// An empty note selects the "off" state of the notes button, any other note the "on"
			// state; likes follow the same pattern through LikeExists.
			String tempNote = NoteGet(uid);
			if(ApplicationData.GetDefine(context, "SHARE_HANDOUT_OPTION_ENABLED").equals("true"))
				handoutView.AddShare(context, true, position);
			if(!ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				if(LikeExists(uid))
					handoutView.AddLike(context, true, 1);
				else
					handoutView.AddLike(context, true, 0);
			}
			if(!ApplicationData.Get(context).EP_HIDE_ALL_NOTE_HANDOUTS)
			{
				if(tempNote.equals(""))
					handoutView.AddNotes(context, true, 0);
				else
					handoutView.AddNotes(context, true, 1);
			}
			view = handoutView.BuildView(context);
		}
		else
		if(position == readfullIndex)
		{
			// Check if downloaded.
			bDownloaded = false;

		   	DownloadLibrary downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
	    	// The item counts as downloaded only when the download library has an entry for its
	    	// URL that is marked local.
	    	DownloadLibraryItem downloadLibraryItem = downloadLibrary.GetItem(mediaData.GetURL());
	    	if (downloadLibraryItem != null)
	    	{		   		
	    		if (downloadLibraryItem.GetLocal())
	    			bDownloaded = true;
			}

			// Check if authorized.
			bAuth = false;
		   	String date1 = mediaData.GetStop();
		   	String date2= EPTime.GetDateTime(this, EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);
		   	// bAuth is set only when a stop date exists and comparing today's date with it yields
		   	// zero or less.
		   	if (date1.length() > 0)
		   	{
		   		if (EPUtility.CompareDate2(date2, date1) <= 0)
		   			bAuth = true;
		   	}

		   	// The read-full label can be overridden by a caption define, otherwise the localized
		   	// string is used.
		   	String str_read_full = EPUtility.CaptionOverride(context, "EP_CAPTION_READ_FULL", EPLocal.GetString(485));

			view = NorbeRaViewFactory.CreateMediaIntHtmlItemView2(context, mediaData.GetType(), str_read_full, "", "icon_paper", bAuth, bDownloaded);
		}
		else
		if(position == textIndex)
		{
			String source = "";
			// When the item is not available, the content row becomes a text message and the
			// method returns at once, so no WebView or navigation buttons are built.
			switch(getEmbargoState())
			{
				case AVAILABLE_IN_FUTURE:
					source = embargoText(EPLocal.GetString(522), mediaData.GetStart());
					
					view = embargoView(source);
					return view;
					
				case NO_LONGER_AVAILABLE:
					source = embargoText(EPLocal.GetString(523), mediaData.GetStop());
					
					view = embargoView(source);
					return view;

				case CANNOT_DETERMINE_TIME:
					source = embargoText(EPLocal.GetString(524), "");
					
					view = embargoView(source);
					return view;
					
				case AVAILABLE:
				default:
					break;
			}
			
			if(mediaData.GetDesc() != null)
				source = mediaData.GetDesc();
			else
			if(desc != null)
				source = desc;
			
			source = DoStringReplacements(source, true);
			
			// Both WebViews and the optional right/left buttons are layered in one RelativeLayout
			// that forms the whole content row.
			RelativeLayout relLayout = new RelativeLayout(context);

			//
			// Show the IntHTML view.
			//
			String root_domain = ApplicationData.GetDefine(this, "ROOT_DOMAIN");
			if(root_domain.equals("http://localhost:8888/"))
			{
			}				

			
			// Instantiate a view
			webView1 = CreateWebView(source);
			webView1.setId(303030);
			webView1.loadDataWithBaseURL("file:///android_asset/", source, "text/html", "utf-8", null);
			
	    	//
	    	// Second WebView, swapped in when its page finishes loading.
	    	//
			webView2 = CreateWebView(source);
			webView2.setId(303031);
			
			// Build the interstitial view
			relLayout.addView(webView1);
			relLayout.addView(webView2);

			// Add the right/left view if appropriate
			if(idList != null && idList.size()>0)
			{
				DefinesRightLeftButtonView rightLeftButton = new DefinesRightLeftButtonView(context, this);
				// The buttons sit over the HTML on a transparent background, pushed down by this
				// top padding.
				rightLeftButton.SetButtonTopPadding(110);
				rightLeftButton.SetBackgroundColor(Color.TRANSPARENT);
				rightLeftButtonView = rightLeftButton.BuildView(context);
				relLayout.addView(rightLeftButtonView);
			}
			
			view = relLayout;
		}

		return view;
	}

	/**
	 * A full-width grey block 600dp tall, with the message centred vertically and 20dp of
	 * horizontal padding.
	 */
	private View embargoView(String source) {
		TextView embargoText = new TextView(this);
		embargoText.setBackgroundColor(Color.LTGRAY);
		embargoText.setTextColor(Color.WHITE);
		embargoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		embargoText.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
		embargoText.setText(source);
		embargoText.setPadding(EPUtility.DP(20), 0, EPUtility.DP(20), 0);
		embargoText.setHeight(EPUtility.DP(600));
		embargoText.setGravity(Gravity.CENTER_VERTICAL);
		return embargoText;
	}

	/**
	 * Creates a WebView with JavaScript, DOM storage and a database path under the app's data
	 * directory, and with caching turned off. File access is allowed, but on API 16 and later file
	 * URLs may not read other file or cross-origin content. The client reports finished pages back
	 * through onPageFinished and routes link taps through WebViewOnClick.
	 */
	protected WebView CreateWebView(String source)
    {
    	// Instantiate a view
    	WebView webView = new WebView(this);
    	
		// Set the WebView properties
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setDatabaseEnabled(true);
	    String dbPath = this.getApplicationInfo().dataDir + "/databases/";
	    webSettings.setDatabasePath(dbPath);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    {
	    	webSettings.setAllowFileAccessFromFileURLs(false);
	    	webSettings.setAllowUniversalAccessFromFileURLs(false);
	    }
	    webSettings.setLightTouchEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    
    	// Handle intercepts
	    thisActivity = this;
        // The anonymous client refers to the webView1 and webView2 fields, so it works on
        // whichever pair is current when an event arrives.
        webView.setWebViewClient(new WebViewClient()
        {
            public void onLoadResource(WebView view, String url) 
            {
            	if (ApplicationData.EP_DEBUG) Log.i(TAG, "onLoadResource("+url+")");
            }

            public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
                return WebViewOnClick(view, url);
            }
            
            @Override
            public void onPageFinished(final WebView view, String url) 
            {
            	// Whichever view finished loading is shown and the other hidden, so the pair swaps
            	// without a blank frame.
            	if(view.getId() == 303030)
            	{
            		webView2.setVisibility(View.GONE);
            		webView1.setVisibility(View.VISIBLE);
            		if (ApplicationData.EP_DEBUG) Log.i(TAG, "WebView Swapped: 2 -> 1");
            	}
            	else
            	{
            		webView1.setVisibility(View.GONE);
            		webView2.setVisibility(View.VISIBLE);
            		if (ApplicationData.EP_DEBUG) Log.i(TAG, "WebView Swapped: 1 -> 2");            		
            	}
            	// Passes the event on to the PageFinished hook after the swap.
            	PageFinished(view, url);
            }
            
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				// Log the error
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "WebViewError: " + description);
			}
        });

    	return webView;
    }
    
    /**
     * Called after every page finish and swap; it does nothing here and exists to be overridden.
     */
    public void PageFinished(WebView webView, String url)
    {

    }
    
    /**
     * Handles a link tapped in the HTML. A media URN that points to another int/html item replaces
     * the current item in place only when the current HTML holds the StayOnPage marker. tel: and
     * mailto: links return the launcher's result. Every other case goes through LaunchURN, with an
     * error URN launched if that fails. The other paths return true, so the WebView never
     * navigates by itself.
     */
    public boolean WebViewOnClick(WebView webView, String url)
    {
    	if (EPUtility.IsURN(url))
    	{
 			String[] paramList = new String[1];
 			if (NorbeRaLaunchFactory.URN_IsMedia(url, paramList) == true)
 			{
 				MediaData mediaDataNew = new MediaData();
 				mediaTable = (MediaTable)ApplicationData.GetTable(this, this.table);
 				if (mediaTable.GetTableData(paramList[0], mediaDataNew) == true)
 				{
 					String str2 = mediaDataNew.GetType();
 					if (str2.equals("int/html"))
 					{
 						// The marker is checked in the current item's HTML, not in the target
 						// item's.
 						if (mediaData.GetDesc().contains(" content=\"StayOnPage\">"))
 						{
 							uid = paramList[0];
 							mediaTable.GetTableData(uid, mediaData);

 							// Update the listview.
 					        GetListViewAdapter().notifyDataSetChanged();
 							return true;
 						}
 					}
 				}
 			}    		
    	}
		else
			if(url.startsWith("tel:"))
		{
			return NorbeRaLaunchFactory.LaunchPhone(thisActivity, url);
		}
    	else
    	if (url.startsWith("mailto:"))
    	{
    		return NorbeRaLaunchFactory.LaunchEmail(thisActivity, url);
    	}
		
		// Non-URN links and URN links not handled in place both reach this call.
		if(!NorbeRaLaunchFactory.LaunchURN(thisActivity, url, null))
			NorbeRaLaunchFactory.LaunchURN(thisActivity, "urn:norbera:all:urn_error::", null);
	    return true;
    }
    
	@Override
	public void DefinesListViewOnItemClick(View view, int position) 
    {
		// The read-full row's position equals the number of optional rows shown before it, e.g. 1
		// when only the handout bar precedes it.
		if(bReadFullArticle && position == (bDisplayCategory ? 1 : 0) + (bHandout ? 1 : 0))
		{
	    	// Check whether there is a reader installed, if not, launch a market link
	    	if(!NorbeRaLaunchFactory.IsPdfCapable(this) && !ApplicationData.GetDefine(this, "EP_INT_PDF_VIEWER_ANDROID").equals("true"))
			{
				NorbeRaLaunchFactory.LaunchMarketplace(this, ApplicationData.GetDefine(this, "EP_PDF_REC_NAME"), ApplicationData.GetDefine(this, "EP_PDF_REC_PACKAGE"));
			}
	    	else
	    	{
	    		String type = mediaData.GetType();
	    		// The launcher expects "pdf" rather than the table's "int/pdf" type string.
	    		if (type.equals("int/pdf"))
	    			type = "pdf";
	    		
	    		NorbeRaLaunchFactory.LaunchMediaItem(this, type, mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId(), bPost);
	    	}
		}
	}

    public Activity GetThisActivity()
    {
    	return this;
    }

    @Override
    public BaseAdapter GetListViewAdapter() 
    {
    	// Created lazily on first use, then reused for the activity's lifetime.
    	if(listViewAdapter == null)
    	{
    		listViewAdapter = new CustomViewAdapter(this);
    	}
    	
    	return listViewAdapter;
    }

    /**
     * Returns false for null text or when either quote style of the NoHeader meta marker is
     * present, so the marker suppresses both the handout bar and the list layout.
     */
    public boolean DisplayHeader(String htmlText)
    {
    	return (htmlText != null && !htmlText.contains("content=\"NoHeader\">") && !htmlText.contains("content='NoHeader'>"));
    }
    
	/**
	 * Starts from four rows and subtracts one for each missing optional row. For example, with no
	 * single matching category, a handout shown and no URL, the count is 4 - 1 - 1 = 2: handout
	 * and text.
	 */
	@Override
	public int NumDefinesListViewItems() 
    {
		int ret = 4;
		bDisplayCategory = false;
		String tempColor = "";
		ArrayList<String> metaid1List = new ArrayList<String>();
		CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml(this);
		int numCategories = 0;
		if(categoriesXml != null)
			numCategories = categoriesXml.GetNumItems();
		// The banner appears only when categories exist and the item has exactly one meta id; that
		// id becomes the banner name.
		if(numCategories > 0 && mediaData.GetMetaId1(metaid1List) && metaid1List.size() == 1)
		{
			for (int idx = 0; idx < numCategories; idx++)
			{
				if (metaid1List.get(0).equals(categoriesXml.GetCategoryName(idx)))
				{
					tempColor = categoriesXml.GetCategoryColor(idx);
				}
			}
			
			bDisplayCategory = true;
			categoryName = metaid1List.get(0);
			// Falls back to the banner colour define when no category name matched.
			if (tempColor.length() == 0)
			{
				tempColor = "#"+ApplicationData.GetDefine(this, "BANNER_COLOR");
			}
		}

		bHandout = DisplayHeader(mediaData.GetDesc());
		if(mediaData.GetURL() != null && !mediaData.GetURL().equals(""))
		{
			bReadFullArticle = true;
		}
		else
		{
			bReadFullArticle = false;
			ret--;
		}
		
		//The first two features are optional.
		if (bDisplayCategory == false)
			ret--;
		if (bHandout == false)
			ret--;
		return ret;
	}

	/**
	 * Dispatches a handout button by its tag. It returns 1 only when a like was just added, and 0
	 * for removals, notes and share.
	 */
	@Override
	public int OnHandoutButtonClick(Context context, String tag, int position, int tagPosition) 
    {
    	int ret = 0;
    	
		if(tag.equals("notes"))
		{
	    	NorbeRaLaunchFactory.LaunchNotesActivity(this, context, table, "note", uid);
		}
		else
		if(tag.equals("like"))
		{
			ret = OnHandoutButtonClickLike(position ,tagPosition);
		}
		else
		if(tag.equals("share"))
		{
			String url = "";
			// Items without a URL are shared through a share URN built from their id.
			if (mediaData.GetURL().equals(""))
				url = "urn:norbera:all:share:IntHtml:" + mediaData.GetId();
			else
				url = mediaData.GetURL();
			NorbeRaLaunchFactory.LaunchShareActivity(this, url);		
		}

		return ret;
	}
	

	/**
	 * Toggles the like for the current uid: 1 when a like was added, 0 when one was removed.
	 */
	public int OnHandoutButtonClickLike(int indexPosition, int tagPosition) 
    {
		int ret = 0;
	
		if(!LikeExists(uid))
		{
			LikeAdd(uid);
			ret = 1;
		}
		else
		{
			LikeRemove(uid);
		}
		return ret;
	}
	
    /**
     * Rebuilds the rows on return, so handout buttons show the current like and note state.
     */
    @Override
    public void onResume() {
       super.onResume();    
       
       // Update the listview.
        GetListViewAdapter().notifyDataSetChanged();
    }
	
	//Notes
    public boolean NoteAdd(String uid, String note)
    {
    	boolean ret = false;
    	
	   	// An empty note deletes the stored note; any other value, null included, is stored through
	   	// Add.
	   	if (note != null && note.equals(""))
	   	{
			ret = ApplicationData.Get(this).GetUserProfile(this).Remove(this, table, "note", uid);
	   	}
    	else
    	{    			
    		ret = ApplicationData.Get(this).GetUserProfile(this).Add(this, table, "note", uid, "", "store", note);
    	}

    	return ret;
    }
    
    boolean NoteRemove(String uid)
    {
    	return ApplicationData.GetUserProfile(this).Remove(this, table, "note", uid);
    }

	public boolean NoteExists(String uid)
	{
		return ApplicationData.GetUserProfile(this).ItemExists(this, table, "note", uid);
	}
	
	public String NoteGet(String uid)
	{
		// A missing note is returned as the empty string, which the handout code reads as "no
		// note".
		UserProfileItem userProfileItem = ApplicationData.GetUserProfile(this).GetItem(table, "note", uid);
		if(userProfileItem == null)
			return "";
		return userProfileItem.GetVal();
	}
	
	//Like
    public boolean LikeAdd(String uid)
    {
    	// The like entry stores the uid itself as its value.
    	return ApplicationData.GetUserProfile(this).Add(this, table, "like", uid, "0", "store", uid);
    }

    public boolean LikeRemove(String uid)
    {
    	return ApplicationData.GetUserProfile(this).Remove(this, table, "like", uid);
    }
    
	public boolean LikeExists(String uid)
	{
		return ApplicationData.GetUserProfile(this).ItemExists(this, table, "like", uid);
	}
	
	//Right/Left handlers
	public void OnLeftButtonClick()
	{
		// Moves to the previous id, wrapping around: with five ids and the current item at index
		// 0, uid becomes idList[4] and newPos 4. If the current id is not in the list, uid is
		// unchanged and newPos stays 0.
		int newPos = 0;
		
		if(idList != null && idList.size()>0)
		{
		    for(int idx=0; idx<idList.size(); idx++)
		    {
		    	if(idList.get(idx).equals(mediaData.GetId()))
		    	{
					if(idx > 0)
					{
						uid = idList.get(idx-1);
						newPos = idx-1;
					}
					else
					{
						uid = idList.get(idList.size()-1);
						newPos = idList.size()-1;
					}
				}
		    }
		}
		MarkViewed();
		// Relies on idViewedList having the same size as idList, as built in
		// BeforeActivityCreated.
		if(idViewedList.size()>0)
			idViewedList.set(newPos, true);
		mediaTable = (MediaTable)ApplicationData.GetTable(this, table); // force retrieval
		mediaTable.GetTableData(uid, mediaData);
		UpdateHandout(newPos);
	
		// Update the listview.
        GetListViewAdapter().notifyDataSetChanged();
        // Scrolls back to the first row so the newly loaded item is seen from its top.
        definesListView.GetLv().setSelectionAfterHeaderView();
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int position) 
    {
	return true;
	}
	
	@Override
	public void OnRightButtonClick()
	{
		int newPos = 0;
		
		if(idList != null && idList.size()>0)
		{
		    for(int idx=0; idx<idList.size(); idx++)
		    {
		    	if(idList.get(idx).equals(mediaData.GetId()))
		    	{
					// The last id wraps to index 0, mirroring the left button.
					if(idx < idList.size()-1)
					{
						uid = idList.get(idx+1);
						newPos = idx+1;
					}
					else
					{
						uid = idList.get(0);
						newPos = 0;
					}
				}
		    }
		}
		MarkViewed();
		if(idViewedList.size()>0)
			idViewedList.set(newPos, true);
		mediaTable = (MediaTable)ApplicationData.GetTable(this, table); // force retrieval
		mediaTable.GetTableData(uid, mediaData);
		UpdateHandout(newPos);
	
		// Update the listview.
        GetListViewAdapter().notifyDataSetChanged();
        definesListView.GetLv().setSelectionAfterHeaderView();
	}

	/**
	 * Re-targets the existing like and notes buttons at the new item's index and state, without
	 * rebuilding the handout view.
	 */
	protected void UpdateHandout(int newPos) 
	{
		if(handoutView != null)
		{
			// Like
			if(!ApplicationData.Get(this).EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				DefinesHandoutButton like_button = (DefinesHandoutButton)handoutView.GetButton(this, "like");
				like_button.SetIndex(newPos);
				like_button.SetEnabled(LikeExists(uid));
			}
			// Notes
			if(!ApplicationData.Get(this).EP_HIDE_ALL_NOTE_HANDOUTS)
			{
				String tempNote = NoteGet(uid);
				DefinesHandoutButton notes_button = (DefinesHandoutButton)handoutView.GetButton(this, "notes");
				notes_button.SetIndex(newPos);
				if(tempNote.equals(""))
					notes_button.SetEnabled(false);
				else
					notes_button.SetEnabled(true);
			}
		}
	}

	/**
	 * Adds the built-in placeholder pairs to the shared lists, then, when bUpdateStack is true,
	 * applies every collected pair in one pass; otherwise the source is returned unchanged. Pairs
	 * added earlier, e.g. by a subclass, are applied too. A null source yields the empty string.
	 */
	protected String DoStringReplacements(String source, boolean bUpdateStack)
    {
		String building = null;
		if (source != null)
		{	
			// Images
			origStrings.add("##RES_IMG_PATH##");
			replStrings.add("file:///android_asset/images");
			
			// Samsung Fix
			String mfr = Build.MANUFACTURER;		
			// The comment-block markers are turned into real CSS/JS comment delimiters only when
			// the device manufacturer matches one specific vendor, disabling the marked block
			// there.
			if (mfr != null && mfr.trim().toLowerCase().equals("samsung"))
			{
				origStrings.add("/*##ADD_BEGIN_COMMENT_BLOCK_SAMSUNG##*/");
				replStrings.add("/*");
				origStrings.add("/*##ADD_END_COMMENT_BLOCK_SAMSUNG##*/");
				replStrings.add("*/");
			}
			
			// Clear the modal flag.
			origStrings.add("##MODAL##");
			// ##MODAL## is always replaced with "false" in this activity.
			replStrings.add("false");
			
			if (bUpdateStack)
			{
				// Apply all collected replacements.
				final String[] ORIG_STRING_VALUES =origStrings.toArray(new String[0]);
				final String[] REPLACEMENT_STRING_VALUES =replStrings.toArray(new String[0]);

				// replaceEach makes a single pass, so replaced text is never scanned again, and
				// both arrays must be the same length, which the paired adds keep.
				building = StringUtils.replaceEach(source, ORIG_STRING_VALUES, REPLACEMENT_STRING_VALUES );
			}
			else
			{
				building = source;
			}
		}
		else
			building = "";
		
		return building;
	}

	@Override
	protected String GetTable() 
    {
		return table;
	}

	@Override
	protected String GetUid() 
    {
		return uid;
	}
}
