/*
 * Base for every screen in the app: an ActivityGroup that reads the "tabs", "list" or "define"
 * extras of its launching intent and builds one of three things: a tab host, a scrolling list of
 * the layout items that do not fit in the tab bar, or a view described by the activity
 * definitions. Static helpers turn layout indexes and activity names into intents. Result codes
 * returned by child activities are passed up through onActivityResult to exit, restart, go back to
 * the menu or switch tabs. The tab root also runs a message-driven sequence: splash image, login
 * or app-password check, sponsor logo, then an offline warning. Static fields hold screen metrics
 * and the tab count shared by all instances, and onResume/onPause register and unregister a
 * receiver for manifest-update broadcasts.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Defines.DefinesSlideViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Manifest.PngFile;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.unittest.UnitTestActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Base class for all activities
 *
 */
public abstract class NorbeRaActivity extends ActivityGroup implements 
TabHost.TabContentFactory, View.OnClickListener, DefinesSlideViewHandler, ManifestUpdateAlertHandler
{
	private static final String TAG = "NorbeRaActivity";
	/**
	 * Result codes passed between these activities through setResult/onActivityResult. Any code at
	 * or above EP_MENU_BUTTON carries an options-menu item index added to it, so item 2 becomes
	 * 102. EP_RESULT_EXIT and EP_CRASH_EMAIL are also used as request codes.
	 */
	public static final int EP_RESULT_EXIT = 10, 
							EP_RESULT_BACK_TO_MENU = 11, 
							EP_RESULT_NORMAL = 12, 
							EP_RESULT_RESTART = 13, 
							EP_RESULT_FIRST_TAB = 14, 
							EP_CRASH_EMAIL = 15,
							EP_MENU_BUTTON = 100;
	
	/**
	 * Message "what" codes. The splash codes go to splashHandler and the password codes go to
	 * appPasswordHandler, so the overlap of 10–13 with the result codes never meets in one switch.
	 */
	private static final int STARTSPLASH = 10, 
							 STOPSPLASH = 11, 
							 STARTLOGO = 12, 
							 STOPLOGO = 13, 
							 GETPASSWORD = 101, 
							 TESTPASSWORD = 102,
							 SHUTDOWN = 103,
							 RESET_AND_SHUTDOWN = 104;

	/**
	 * SharedPreferences file in which DidYouKnow records which hint ids have already been shown.
	 */
	public static final String PREFS_NAME = "DidYouKnowPrefs";
	
	/**
	 * Screen state shared by every instance and read after EPUtility.GetDensity(this).
	 * bHighDensity is only ever set to true in this class, once iDensity exceeds 160, and is never
	 * set back to false.
	 */
	public static int iDensity = 0;
	public static boolean bHighDensity = false;
	public static boolean bLandscape = false;
	
	/**
	 * After GetOrientation these hold the shorter side as width and the longer side as height,
	 * whatever the current rotation.
	 */
	public static int screenWidth = 320;
	public static int screenHeight = 480;
	public static int nominalWidth = 320;
	public static int nominalHeight = 480;
	
	/**
	 * Number of tab slots computed in CreateTabs: 5, or 7 when the screen is wider than 1000 dp,
	 * capped at the number of layout items. Because it is static, child activities read the root's
	 * value in CreateList, onClick and SwitchToTab.
	 */
	public static int maxTabs = 0;
	/**
	 * Delay in ms before each STOPSPLASH check. The check is re-armed for as long as a manifest
	 * unpack or a password prompt is pending.
	 */
	private final static long SPLASHTIME = 5500;
	private final static long LOGOTIME = 3000;
	/**
	 * Holds one of the four constants below. UpdateResolutionSetting picks the value, and
	 * AdjustAndSetBannerImage uses it to choose the banner image name.
	 */
	public static int resolutionSetting = 0;
	public final static int NORMAL_PORTRAIT = 0, NORMAL_LANDSCAPE = 1, HIGH_PORTRAIT = 2, HIGH_LANDSCAPE = 3;
	
	/**
	 * True once per process load. The first onCreate uses it to cancel the repeating restart alarm
	 * set by restartApp, then clears it so later activities skip the cancel.
	 */
	public static boolean CLEAR_RESTART = true;

	protected String urn = "";
	/**
	 * When bLaunchUrn is true, STARTLOGO opens launchUrn right after it shows the sponsor logo.
	 */
	protected String launchUrn = "";
	protected boolean bLaunchUrn = false;
	public ImageView bannerImgView = null;
	private RelativeLayout mBaseRelLayout;
	public LinearLayout bannerLayout = null;
	protected ProgressDialog progressBar = null;
	/**
	 * Static, so only one login or password prompt is started across all instances while
	 * STOPSPLASH keeps re-checking.
	 */
	protected static boolean appPasswordAuthRunning = false;
	
	protected static int lastTab = 0;
	protected static int curTab = 0;
	protected static int lastSeg = 0;
	protected static int curSeg = 0;
	
	private ImageView splashImageView = null;
	protected ManifestDownload manifest = null;
	protected boolean unpackingManifest = false;
	
	// Settings
	protected boolean bTabs = false;
	/**
	 * Screen mode flags copied from the launching intent in onCreate. SetupActivity tests tabs,
	 * then list, then define, so only the first true flag applies. bRoot marks activities opened
	 * as tab content; these ask before exiting on back and switch tabs instead of finishing on
	 * menu results.
	 */
	protected boolean bList = false;
	protected boolean bDefine = false;
	protected boolean bRoot = false;
	protected boolean bBase = false;
	
	protected TabHost tabHost = null;
	protected String name = "";
	protected String activityName = "";
	protected String baseActivityName = "";
	protected boolean bSegment = false;
	protected int layoutIndex = 0;
	
	/**
	 * Definitions looked up by activityName and baseActivityName. When a base definition exists,
	 * SetupActivity builds the view from it.
	 */
	protected DefinesActivity activity = null;
	protected DefinesActivity baseActivity = null;
	protected NorbeRaActivityReceiver receiver = null;
	protected BroadcastReceiver broadcastReceiver = null;
	protected BroadcastReceiver br_close = null;
	/**
	 * When a subclass sets this, onResume registers it with the current manifest download and
	 * onPause unregisters it.
	 */
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;
	protected DefinesView definesView = null;
	
	public AlertDialog alertDialogNoWifi = null;
	
	/**
	 * Hooks for subclasses. When HasHandler returns true, SetupActivity passes the definition's
	 * view tree to SetHandler (or null when there is no definition) and builds whatever SetHandler
	 * returns.
	 */
	protected boolean HasHandler() { return false; }
	protected DefinesView SetHandler(DefinesView definesView) { return null; }

	/**
	 * Runs the app-password steps. TESTPASSWORD starts the network check, GETPASSWORD shows the
	 * credential dialog, SHUTDOWN finishes this activity, and RESET_AND_SHUTDOWN switches the
	 * current confid back to the primary one before finishing.
	 */
	private Handler appPasswordHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {

        	Context context = getBaseContext();
        	
        	switch(msg.what) {
            
        		case TESTPASSWORD:
        			AppAuthCheckAsync appAuth = new AppAuthCheckAsync();
    	    		// The check runs on a background thread; its outcome is handled in
    	    		// AppAuthCheckAsync.onPostExecute.
    	    		appAuth.execute();
            		break;
            		
        		case GETPASSWORD:
            		// The dialog is built on the UI thread because GETPASSWORD is also sent from
            		// AppAuthCheckAsync.doInBackground.
            		runOnUiThread(mRunUsernameDialog);
            		
            		break;
            		
        		case SHUTDOWN:
        			finish();
        			break;
        			
        		case RESET_AND_SHUTDOWN:
        			// Restores both the in-memory current confid and the saved "confid" setting,
        			// so the next start uses the primary one.
        			String primaryConfid = ApplicationData.Get(context).GetPrimaryConfid(context);
        			ApplicationData.SetCurrentConfid(primaryConfid, NorbeRaActivity.this);
        			ApplicationData.SetSettingString("confid", primaryConfid, context);
        			finish();
        			break;
            
            }
                    
            super.handleMessage(msg);
        
        }
    };
    
    
    /**
     * Fills the dialog with the stored username and password for the fixed identifier, so the user
     * can confirm or edit them. onClick handles the OK and cancel tags and reads the fields back
     * through the UsernameRunnable getters.
     */
    final UsernameRunnable mRunUsernameDialog = new UsernameRunnable() {
	    public void run() {
	    	
	    	// Now Prompt for username and password that will be used to verify route to protected URL's
	    	String user = ApplicationData.GetUsername(NorbeRaActivity.this, identifier);
	    	String pass = ApplicationData.GetPassword(NorbeRaActivity.this, identifier);
	    	
			builder = new AlertDialog.Builder(NorbeRaActivity.this);
			
			userEdit = new EditText(NorbeRaActivity.this);
			userEdit.setText(user);
			
			passEdit = new EditText(NorbeRaActivity.this);
			passEdit.setText(pass);
			
			String title = EPLocal.GetString(230);
	        
			View view = NorbeRaViewFactory.CreateUsernameDialogView(NorbeRaActivity.this, NorbeRaActivity.this, 
						"tab_ideafactory_sta_sel", title, "", null, 
						null, userEdit, passEdit);
			
			builder.setView(view);
			alertDialog = builder.create();
		
			// Cancel on touch and back are both off, so the dialog can only be left through the OK
			// or cancel views handled in onClick.
			alertDialog.setCanceledOnTouchOutside(false);
	    	alertDialog.setCancelable(false);
			alertDialog.show();	
			
		}
	};
	
	/**
	 * A single tab intent handler
	 */
	private Handler singleTabHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {

    		// Used only when the layout has a single item: CreateTabs sends this after 4000 ms,
    		// and layout item 0 is opened directly as a root define activity instead of as a tab,
    		// with request code EP_RESULT_EXIT.
    		Intent intent = CreateIntent(NorbeRaActivity.this, 0);
    		if(intent != null) {
    			
    			intent.putExtra("define", true);
    			intent.putExtra("root", true);
    			startActivityForResult(intent, EP_RESULT_EXIT);
    		}
        }
    };
    
    /**
     * Makes AlertNoWifiOnStart show its dialog at most once per activity instance.
     */
    private boolean bAlertNoWifiOnStartSeen = false;
    
	/**
     * Message Handler for this class, displays WIFI warning or launches
     * the app password popup if needed
     */
    private Handler splashHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {

        	Context context = getBaseContext();
        	
        	// The sequence runs in four steps. STARTSPLASH shows the splash and schedules
        	// STOPSPLASH after SPLASHTIME. STOPSPLASH waits for unpacking and authentication,
        	// warns about low memory or an old Android version, then sends STARTLOGO. STARTLOGO
        	// shows the sponsor image for LOGOTIME and schedules STOPLOGO, which removes the image
        	// and warns when the device is offline.
        	switch(msg.what) {
            case STARTSPLASH:
            	
            	splashImageView.setVisibility(View.VISIBLE);
            	StopSplash(SPLASHTIME);

            	break;
            	
            case STOPSPLASH:
            	
            	// Re-arming keeps the splash covering the screen until the manifest is unpacked;
            	// the check repeats every SPLASHTIME ms.
            	if(unpackingManifest) {
            		
            		if(ApplicationData.EP_DEBUG) {
            			Log.i(TAG, "Splash stop delayed, still running expensive op");
            		}
            		
            		StopSplash(SPLASHTIME);
            		return;
            	}
            	
            	// UserMustLogin and UserMustAuthenticate are mutually exclusive on the profile and
            	// single sign-on defines, so at most one of these branches runs. The login branch
            	// does not return, so the memory and version checks and the logo step still follow
            	// it.
            	if(UserMustLogin(context)) {
            		
            		if(ApplicationData.isOnline(NorbeRaActivity.this)) {

            			// The flag is not cleared here, so later STOPSPLASH passes do not open a
            			// second login page.
            			if(!appPasswordAuthRunning) {

                			// Login here
                			appPasswordAuthRunning = true;
                			
                			// Event projects get a login page that offers cancel and reset; other
                			// projects hide cancel and exit on back.
                			if(ApplicationData.GetDefine(NorbeRaActivity.this, "EP_PROJECT_TYPE").equals("Event")) {
                				
                				NorbeRaLaunchFactory.LaunchEPWebActivity(NorbeRaActivity.this, 
                    					"urn:norbera:all:webview:link:login_login.html", 
                    					"", "display_cancel_reset");
                			}
                			else {
                			
                				NorbeRaLaunchFactory.LaunchEPWebActivity(NorbeRaActivity.this, 
                    					"urn:norbera:all:webview:link:login_login.html", 
                    					"hide_cancel", "exit_on_back");
                			}
                		}
            			
            		}
            		else {
            			
            			// When offline, the user gets a toast and SHUTDOWN finishes this activity
            			// 5 seconds later.
            			Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(231), Toast.LENGTH_LONG).show();
        				Message msg1 = new Message();
                        msg1.what = SHUTDOWN;
        				appPasswordHandler.sendMessageDelayed(msg1, 5000);
            		}
            	}
            	else if(UserMustAuthenticate(context)) {
            		
            		// While the prompt or check is in progress, keep polling every SPLASHTIME ms.
            		// Once AppAuthCheckAsync stores app_auth as true, UserMustAuthenticate turns
            		// false and the sequence moves on to the logo.
            		if(appPasswordAuthRunning) {
            			
            			StopSplash(SPLASHTIME);
                		return;
            		}
            		
            		if(ApplicationData.isOnline(NorbeRaActivity.this)) {
            		
	            		appPasswordAuthRunning = true;
	            		
	            		Message msg1 = new Message();
	                    msg1.what = GETPASSWORD;
	            		appPasswordHandler.sendMessage(msg1);
                    }
            		else {
            			
            			Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(231), Toast.LENGTH_LONG).show();
        				Message msg1 = new Message();
                        msg1.what = SHUTDOWN;
        				appPasswordHandler.sendMessageDelayed(msg1, 5000);
            		}

                	// After the prompt is started or the shutdown is scheduled, polling continues
                	// the same way.
                	StopSplash(SPLASHTIME);
                	return;
            	}
            	
            	
        		// maxMemory is in bytes, so dividing by 1024 gives KB. A 16 MB heap gives 16384
        		// and triggers the low-memory toast, while a 24 MB heap (24576) does not.
        		long heapSize = java.lang.Runtime.getRuntime().maxMemory();
        		LogUtil.i(TAG, "StopSplash Memory: " + heapSize/1024 + "Kb");
        		
        		if(heapSize/1024 < 20000) {
        		
        			Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(338),
				       				Toast.LENGTH_LONG).show();
        		}
        		
        		int val = Build.VERSION.SDK_INT;
        		if(ApplicationData.EP_DEBUG) {
        			Log.i(TAG, "Version: " + val);
        		}
        		
        		// SDK_INT below 7 only shows a warning toast; the sequence continues.
        		if(val < 7) {
        			
        			Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(339),
			       				Toast.LENGTH_LONG).show();
        		}
             
    			Message msg1 = new Message();
            	msg1.what = STARTLOGO;
            	this.sendMessage(msg1);
            	
            	break;
            	
            case STARTLOGO:

            	// Rebuilds the splash view and content layout if STOPLOGO has already released
            	// them. CreateSplash also sends STARTSPLASH again.
            	if(splashImageView == null) {
            		
            		CreateSplash(NorbeRaActivity.this);
            	}
            	
            	splashImageView.setVisibility(View.INVISIBLE);
          
            	// Get padding dp for the logo, so it doesn't fill the screen
            	int dpVal = EPUtility.DP(25);
            	// 25 dp of padding on each side keeps the logo from filling the screen.
            	splashImageView.setPadding(dpVal, dpVal, dpVal, dpVal);
            	
            	String imgPath = ApplicationData.Get(context).GetEventStaticImagePath(context, "sponsor.png");
            	
            	// A null or empty path falls back to the bundled "sponsor" bitmap; otherwise the
            	// image file at that path is loaded.
            	if(imgPath == null || imgPath.equals("")) {
            		
            		Bitmap bmp = ApplicationData.GetStaticEventBitmap("sponsor", NorbeRaActivity.this.getBaseContext());
            		
            		splashImageView.setImageBitmap(bmp);
            	}
            	else {
            						    		
	                BitmapDrawable bd = new BitmapDrawable(imgPath);
	                bd.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT); 
	                
	                Bitmap bmp = bd.getBitmap();
	                
	                splashImageView.setImageBitmap(bmp);
            	}
            	
            	String strValue = ApplicationData.GetDefine(context, "SPONSOR_SPLASH_BG_COLOR").trim();
            	// A colour define without '#' gets one added, so "1A2B3C" becomes "#1A2B3C". If
            	// parseColor rejects the string, the preset value on the next line stays in use.
            	if(!strValue.startsWith("#")) {
            		strValue = "#" + strValue;
            	}
            	
            	int intVal = 0xFFFF00FF; 
            	
            	try {
               		 
            		intVal = Color.parseColor(strValue);
            	} 
            	catch (IllegalArgumentException e) {
            		
            		if(ApplicationData.EP_DEBUG) {
            			Log.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
            		}
            	}
            	splashImageView.setBackgroundColor(intVal);
            	
            	// Show Logo for LOGOTIME ms
            	splashImageView.setVisibility(View.VISIBLE);
             	msg1 = new Message();
            	msg1.what = STOPLOGO;
            	sendMessageDelayed(msg1, LOGOTIME);
            	
            	// If the app was launched to a specific URN, actually launch the URN now
                if(bLaunchUrn) {
                	
                	NorbeRaLaunchFactory.LaunchURN(NorbeRaActivity.this, launchUrn);
                }
            	
            	break;
            	
            case STOPLOGO:
            	
            	// Clearing the drawable and nulling the field releases the splash image. A later
            	// STARTLOGO rebuilds it through CreateSplash.
            	if(splashImageView != null) {
            	
            		splashImageView.setVisibility(View.GONE);
            		splashImageView.setImageDrawable(null);
            		splashImageView = null;
            	}

            	// The offline check runs only after the logo is gone, and AlertNoWifiOnStart
            	// limits it to one alert.
            	if(!ApplicationData.isOnline(NorbeRaActivity.this)) {
                	
				 	AlertNoWifiOnStart();
                }
				
            	break;
            
			}
                    
            super.handleMessage(msg);
        
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// On a root tab, back asks for confirmation before exiting the whole app. On other non-tab
    	// activities it reports EP_RESULT_NORMAL and finishes.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		if(bRoot) {
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(EPLocal.GetString(224))
    			.setCancelable(false)
    			.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					
    					// ApplicationData.Exit together with EP_RESULT_EXIT makes each parent's
    					// onActivityResult exit as well.
    					ApplicationData.Exit();
    					setResult(EP_RESULT_EXIT);
    					finish();
    				}
    			})
    			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					
    					dialog.dismiss();
    				}
    			});
    			
    			AlertDialog alert = builder.create();
    			alert.show();
    		}
    		else if(!bTabs) {
    			
    			setResult(EP_RESULT_NORMAL);
    			finish();
    		}
    	}
    	else if(keyCode == KeyEvent.KEYCODE_HOME) {
    		
    		// BACK_TO_MENU makes each non-root parent finish in turn until the root is reached.
    		setResult(EP_RESULT_BACK_TO_MENU);
    		finish();
    	}
    	else if(keyCode == KeyEvent.KEYCODE_MENU) {
    		
    		Context context = getBaseContext();
    		// Menu and search are blocked until app-password authentication has succeeded, unless
    		// the setting is "Disabled". Instead, the activity returns EP_RESULT_EXIT, which
    		// closes the chain of parents.
    		if(!ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context) && 
    				!ApplicationData.GetDefine(this, "EP_APP_PW_SETTING").equals("Disabled")) {
    			
    			setResult(EP_RESULT_EXIT);
    			finish();
    			return true;
    		}
    	}
    	else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
    		
    		Context context = getBaseContext();
    		if(!ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context) && 
    				!ApplicationData.GetDefine(this, "EP_APP_PW_SETTING").equals("Disabled")) {
    			
    			setResult(EP_RESULT_EXIT);
    			finish();
    			return true;
    		}
    		
    		NorbeRaLaunchFactory.LaunchSearchActivity(this, "", null);
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Shows a hint once per idStr, and only when EP_HIDE_DID_YOU_KNOW is set, recording it in
     * PREFS_NAME. Returns false when that id was already shown; returns true otherwise, including
     * when the flag is off and nothing is shown.
     */
    public static boolean DidYouKnow(Context context, String idStr, String msg) {
    	
    	boolean bMsgUp = true;
    	
    	if(ApplicationData.Get(context).EP_HIDE_DID_YOU_KNOW) {
        	
        	android.content.SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            boolean bExist = settings.getBoolean(idStr, false);
            if(!bExist) {
            	
            	Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putBoolean(idStr, true);
	    		editor.commit();
            }
            else {
            	bMsgUp = false;
            }
    	}
    	return bMsgUp;
    }
	
	/**
	 * Maps an activity type name to the class to launch and adds the extras that class reads;
	 * names not listed fall back to WebActivity. For "About", "AtivInfo" and "Settings" a new
	 * intent from NorbeRaLaunchFactory is returned, so extras already put on the passed intent are
	 * not carried over. "Web" and "Web2" read the "url" attribute, so they need a non-null
	 * activity.
	 */
	private static Intent SetIntentClassName(Intent intent, String name, DefinesActivity activity, Context context) {

		if(name.equals("Activity")) {
			
			intent.setClass(context, URNActivity.class);
		}
		else if(name.equals("Web")) {

			String url = activity.GetAttr("url");
			intent.putExtra("url", url);
			intent.putExtra("zoom", "50");
			intent.putExtra("progOn", "true");
			
			intent.setClass(context, WebActivity.class);
		}
		else if(name.equals("Web2")) {

			String url = activity.GetAttr("url");
			intent.putExtra("url", url);
			
			intent.setClass(context, BaseWebViewActivity.class);
		}
		else if(name.equals("Media")) {
			
			intent.setClass(context, MediaListActivity.class);
		}
		else if(name.equals("Slides")) {
			
			intent.setClass(context, SlidesActivity.class);
		}
		else if(name.equals("Seg")) {
			
			intent.setClass(context, NorbeRaSegmentActivity.class);
		}
		else if(name.equals("About")) {
			
			intent = NorbeRaLaunchFactory.CreateEPWebIntentWithTitlebar(context, 
					"urn:norbera:all:webview:link:about.html", "");
		}
		else if(name.equals("Network")) {
			
			intent.setClass(context, NetworkActivity.class);
		}
		else if(name.equals("Messaging") || name.equals("EPMessaging")) {
			
			intent.setClass(context, EPMessagingActivity.class);

		}
		else if(name.equals("Commenting") || name.equals("EPCommenting")) {
			
			intent.setClass(context, EPCommentingActivity.class);

		}
		else if(name.equals("AtivInfo")) {
			
			intent = NorbeRaLaunchFactory.CreateEPWebIntentWithTitlebar(context, 
					"urn:norbera:all:webview:link:about.html", "");

		}
		else if(name.equals("QR")) {
			
			intent.setClass(context, QRHistoryActivity.class);
		}
		else if(name.equals("QRSend")) {
			
			intent.setClass(context, QRSendActivity.class);
		}
		else if(name.equals("Share")) {

	    	intent.setClass(context, ShareContactActivity.class);
		}
		else if(name.equals("ShareMedia")) {
			
	    	intent.setClass(context, ShareActivity.class);
		}
		else if(name.equals("Contacts")) {
			
			intent.setClass(context, ContactListActivity.class);
		}
		else if(name.equals("Search")) {
			
			intent.setClass(context, GlobalSearchActivity.class);
		}
		else if(name.equals("Expo")) {
			
			intent.setClass(context, ExhibitorsViewActivity.class);
			intent.putExtra("list", true);
		}
		else if(name.equals("Exhibitor")) {
			
			intent.setClass(context, ExhibitorViewActivity.class);
		}
		else if(name.equals("EmailNotes")) {
			
			intent.setClass(context, EmailNotesActivity.class);
		}
		else if(name.equals("Speakers")) {
			
			intent.setClass(context, SpeakerListActivity.class);
		}
		else if(name.equals("Members")) {
			
			intent.setClass(context, AttendeeListActivity.class);
		}
		else if(name.equals("Speaker")) {
			
			intent.setClass(context, SpeakerViewActivity.class);
		}
		else if(name.equals("AgendaCategories")) {
			
			intent.setClass(context, AgendaCategoriesActivity.class);
		}
		else if(name.equals("Agenda")) {
			
			intent.setClass(context, AgendaCategoriesActivity.class);
			
		}
		else if(name.equals("Schedule")) {
			
			intent.setClass(context, DayScheduleActivity.class);
		}
		else if(name.equals("Now")) {
			
			intent.setClass(context, NowActivity.class);
		}
		else if(name.equals("Maps")) {
			
			intent.setClass(context, MapEPWebActivity.class);
			intent.putExtra("define", false);
			intent.putExtra("url", "urn:norbera:all:mapview::");
		}
		else if(name.equals("AgendaCategory")) {
			
			intent.setClass(context, AgendaTabActivity.class);
			intent.putExtra("list", true);
		}
		else if(name.equals("AgendaNearMe")) {
			
			intent.setClass(context, AgendaNearMeActivity.class);
		}
		else if(name.equals("Session")) {
			
			intent.setClass(context, SessionDetailActivity.class);
			intent.putExtra("list", true);
		}
		else if(name.equals("Twitter2")) {
			
			intent.setClass(context, TwitterWebActivity.class);
		}
		else if(name.equals("TweetActivity")) {
			
			intent.setClass(context, TweetActivity.class);
		}
		else if(name.equals("Settings")) {
			
			// The single sign-on define selects which settings page opens.
			String sString = ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED"); 
			if(sString.equals("true")) {
				
				intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
			}
			else {
				
				intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
			}
		}
		else if(name.equals("EventSelection")) {
			
			intent.setClass(context, EventSelectionActivity.class);
		}
		else if(name.equals("EventDetail")) {
			
			intent.setClass(context, EventDetailActivity.class);
		}
		else if(name.equals("EventFind")) {
			
			intent.setClass(context, EventFindActivity.class);
		}
		else if(name.equals("UnitTest")) {
			
			intent.setClass(context, UnitTestActivity.class);
		}
		
		else if(name.equals("Journal")) {
				
			intent.setClass(context, JournalActivity.class);
		
		}
		else if(name.equals("Issue")) {
			
			intent.setClass(context, IssueActivity.class);
		
		}
		else {
			
			// Default to web activity
			LogUtil.i(TAG,"SetIntentClassName: Default-Web");
			intent.setClass(context, WebActivity.class);
		}
		
		return intent;
	}

	/**
	 * Intent for an item that has several sub-items: NorbeRaTabActivity receives the layout index
	 * in the "layoutIndex" extra.
	 */
	public static Intent CreateSegmentIntent(Context context, int layoutIndex) {
		
		Intent intent = new Intent();
		intent.putExtra("layoutIndex", layoutIndex);
		intent.setClass(context, NorbeRaTabActivity.class);
		return intent;
	}
	
	/**
	 * Resolves activityToCreate through the activity list. If its definition names a base type in
	 * "activity", the base definition's name picks the class while the original definition still
	 * supplies attributes such as "url". Otherwise the name itself is mapped. Returns null when
	 * either lookup fails.
	 */
	private static Intent BuildIntent(String activityToCreate, DefinesActivityList activityList,
									  Intent intent, Activity activity) {

		Intent ret = null;

		LogUtil.i(TAG, "Create activity: " + activityToCreate);

		intent.putExtra("activityName", activityToCreate);
		intent.putExtra("define", true);

		DefinesActivity definesActivity = activityList.GetActivity(activityToCreate, 
													 activity);
		if(definesActivity != null) {
			
			String activityStr = definesActivity.GetAttr("activity");
			if(activityStr != null && !activityStr.equals("")) {
				
				LogUtil.i(TAG, "Base Activity Exists: " + activityStr);
				
				DefinesActivity baseActivity = activityList.GetActivity(activityStr, 
						activity);
				if(baseActivity != null) {
					
					intent.putExtra("baseActivityName", baseActivity.GetName());
					LogUtil.i(TAG, "Creating Intent: " + baseActivity.GetName());
					ret = SetIntentClassName(intent, baseActivity.GetName(), definesActivity, activity);
				}
				else {
					LogUtil.e(TAG, "Unable to create base activity: " + activityStr);
				}
			}
			else {
				
				ret = SetIntentClassName(intent, activityToCreate, definesActivity, activity);
			}
		}
		else {
			LogUtil.e(TAG, "Unable to create activity: " + activityToCreate);
		}
		
		return ret;
	}

	/**
	 * First asks NorbeRaLaunchFactory.CreateIntent to handle the url. If that returns an intent,
	 * it is returned as is, and the "name", "activityName" and "define" extras put on the passed
	 * intent are not on it. Otherwise the activity list is used as in the other overload,
	 * "ExternalAppURL" becomes a VIEW intent for the url, and any other unknown name is still
	 * passed to SetIntentClassName with a null definition.
	 */
	private static Intent BuildIntent(String activityNameToCreate, String activityToCreate, 
			  Intent intent, Activity activity, String url) {

		Intent ret = null;

		LogUtil.i(TAG, "Create activity: " + activityToCreate);

		intent.putExtra("name", activityNameToCreate);
		intent.putExtra("activityName", activityToCreate);
		intent.putExtra("define", true);

	    ret = NorbeRaLaunchFactory.CreateIntent(activity, url, null);
	    
	    if(ret == null) {
	    	
			DefinesActivityList activityList = ApplicationData.GetActivityXml(activity).GetActivityList();

	    	DefinesActivity definesActivity = activityList.GetActivity(activityToCreate, activity);
			if(definesActivity != null) {
				
				String activityStr = definesActivity.GetAttr("activity");
				if(activityStr != null && !activityStr.equals("")) {
					
					LogUtil.i(TAG, "Base Activity Exists: " + activityStr);
					
					DefinesActivity baseActivity = activityList.GetActivity(activityStr, 
							activity);
					if(baseActivity != null) {
						
						intent.putExtra("baseActivityName", baseActivity.GetName());
						LogUtil.i(TAG, "Creating Intent: " + baseActivity.GetName());
						ret = SetIntentClassName(intent, baseActivity.GetName(), definesActivity, activity);
					}
					else {
						LogUtil.e(TAG, "Unable to create base activity: " + activityStr);
					}
				}
				else {
					
					ret = SetIntentClassName(intent, activityToCreate, definesActivity, activity);
				}
			}
			else if (activityToCreate.equals("ExternalAppURL")) {
	            ret = intent;
	            ret.setAction(Intent.ACTION_VIEW);
	            ret.setData(Uri.parse(url)); 
	            return ret;
	        }
			else {	
				ret = SetIntentClassName(intent, activityToCreate, definesActivity, activity);
				if(ret != null) {
					LogUtil.e(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityToCreate);
				}
				else {
					LogUtil.e(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityToCreate);
				}
			}
	    }
		
	    return ret;
	}

	
	/**
	 * Builds an intent for a named activity definition; returns null when the name is not in the
	 * activity list.
	 */
	public static Intent CreateIntent(Activity activity, String name) {

		Intent ret = null;
		Intent intent = new Intent();

		DefinesActivityList activityList = ApplicationData.GetActivityXml(activity).GetActivityList();

		ret = BuildIntent(name, activityList, intent, activity);
		
		return ret;
	}

	/**
	 * Turns layout item layoutIndex into an intent. An item with exactly one sub-layout opens that
	 * sub-layout directly, with its title. An item with several sub-layouts and no activity of its
	 * own opens a segment screen. Otherwise the item's URL, title and activity are used. Returns
	 * null, after a toast, for a LaunchURN item whose URN is blank or invalid.
	 */
	public static Intent CreateIntent(Activity activity, int layoutIndex) {

		Intent ret = null;
		Intent intent = new Intent();

		DefinesLayout layout = ApplicationData.GetLayoutXml(activity).GetLayout();
		String activityToCreate = layout.GetLayoutActivity(layoutIndex);
		String activityNameToCreate = layout.GetLayoutName(layoutIndex);

		// Both branches add the sub-layout title; the "url" extra is added here only when the
		// layout URL is non-empty.
		if(layout.GetNumSubLayout(layoutIndex) == 1) {

			activityToCreate = layout.GetSubLayoutActivity(layoutIndex, 0);
			activityNameToCreate = layout.GetSubLayoutName(layoutIndex, 0);
			String title = layout.GetSubLayoutTitle(layoutIndex, 0);
			String url = layout.GetLayoutURL(layoutIndex);

			if(url != null && !url.equals("")) {
				intent = NorbeRaActivity.BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
			}
			else {
				intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);
				intent.putExtra("title", title);
			}

			ret = intent;
		}
		else {

			if(activityToCreate.equals("")) {

				ret = CreateSegmentIntent(activity, layoutIndex);
			}
			else {
				
				// Get the URL for the item
				String url = layout.GetLayoutURL(layoutIndex);
				
				//Parse urn to create intent name and id
				String [] urnActivity = new String[1];
				String [] type = new String[1];
				ArrayList<String> value = new ArrayList<String>();
				
				// Only LaunchURN items have their URN validated; other activities with an empty
				// url reach the last branch.
				if(url.equals("") && activityToCreate.equals("LaunchURN")) {
					
					Toast.makeText(activity, "Invalid urn, cannot be blank.", Toast.LENGTH_LONG).show();
					ret = null;
				}
				else if(activityToCreate.equals("LaunchURN") && (!EPUtility.IsUrnIdValid(activity,url) || 
						!EPUtility.ParseURNForTypeAndActivity(url, urnActivity, type, value))) {
					
					Toast.makeText(activity, "Invalid urn id number.", Toast.LENGTH_LONG).show();
					ret = null;
				}
				// Need to set title for LaunchWeb links
				else if (url != null && !url.equals("")) {
					
					intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);
					String title = layout.GetLayoutTitle(layoutIndex);
				
					intent.putExtra("title", title);
					
					// Resolve norbera media URNs to the media URL
					if(url.startsWith("urn:norbera:all:media:")) {
						
						// Check to see if we are using the actual URL or the URN
						String[] activityArray = new String[1];
						String[] typeArray = new  String[1];
						
						ArrayList<String> valueList = new ArrayList<String>();
						boolean bParseSucess = EPUtility.ParseURNForTypeAndActivity(url, activityArray, typeArray, valueList);
						
						// A URN is resolved only when it parses to activity "media", type "id" and
						// exactly one value. Then the media row's URL, after
						// ModifyURLWithHashCodes, replaces url; any other form keeps the URN as it
						// is.
						if(bParseSucess && activityArray[0].equals("media") && typeArray[0].equals("id") && valueList.size() == 1) {
							
							MediaData md = new MediaData();
							MediaTable mt = (MediaTable) ApplicationData.GetTable(activity, "media");
							
							if(mt.GetTableData(valueList.get(0), md)) {
								url = EPUtility.ModifyURLWithHashCodes(activity, md.GetURL(), false);
							}
						}
					}
					
					// A "url" extra already set by SetIntentClassName, such as a Web activity's
					// "url" attribute, wins over the layout URL.
					if(!intent.getExtras().containsKey("url")) {
						intent.putExtra("url", url);
					}
					
					ret = intent;
				}
				else {

					intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);
					String title = layout.GetLayoutTitle(layoutIndex);
					intent.putExtra("title", title);
					
					ret = intent;
				}
			}
		}

		return ret;
	}

	/**
	 * Builds through the URL-based BuildIntent with an empty URL, so the launch factory is tried
	 * with "" first and the activity list decides otherwise.
	 */
	public static Intent CreateIntent(Activity activity, String activityNameToCreate, String activityToCreate, 
			  int subLayoutIndex) {

		Intent ret = null;
		Intent intent = new Intent();
		String url = "";

		ret = NorbeRaActivity.BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);

		return ret;
	}

	/**
	 * Fills the screen with the layout items that do not fit in the tab bar, starting at maxTabs -
	 * 1, the slot used by the "More" tab. With maxTabs 5 and 8 items it lists items 4–7, and row
	 * pos 0 maps back to layout index maxTabs + pos - 1 = 4. Always returns true, even when there
	 * is no layout.
	 */
	protected boolean CreateList(Context context) {
		
		LayoutXml layoutXml = ApplicationData.GetLayoutXml(context);
		
		if(layoutXml != null) {
			
			DefinesLayout layout = layoutXml.GetLayout();
			int totalTabs = layout.GetNumLayoutItems();
			
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			for(int idx=maxTabs - 1; idx<totalTabs; idx++) {
				
				String title = layout.GetLayoutTitle(idx);
				
				names.add(title);
				String baseUrl = layout.GetLayoutImg(idx);
				
				if (baseUrl.startsWith("http")) {
				    urls.add(baseUrl);
				}
				else if (baseUrl.length() > 0){
					// EP_BACKGROUND_COLOR is parsed for every row; a string that Color.parseColor
					// rejects throws IllegalArgumentException here.
					int backgroundColor =  Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
					String sta = "_sta_w@3x.png";
					if (backgroundColor == 0xFF000000) {sta = "_sta_w@3x.png";}
					else {sta = "_sta_b@3x.png";}
					
					urls.add("images/" + baseUrl + sta);
				}
				else {
					urls.add("");
				}
			}
			
			// The ListView set at the end of this block replaces this content view.
			setContentView(ApplicationData.GetResourceByName("list_item_icon_text", "layout", context));
			ListView listView =new ListView(getBaseContext());
			listView.setDivider(new ColorDrawable(0x99888888));
			listView.setDividerHeight(1);
			listView.setCacheColorHint(0xFFFFFFFF);
			listView.setBackgroundColor(Color.TRANSPARENT);
			listView.setId(100);
			
			listView.setAdapter(
					new CustomDownloadIconTextAdapter(names, urls));
						
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> arg0, View v, int pos,
						long arg3) {
		                              
					LayoutXml lxml = ApplicationData.GetLayoutXml(v.getContext());
		            DefinesLayout layout = lxml.GetLayout();
		            // Records a view of the tapped layout item in the user profile before opening
		            // it.
		            String id = layout.GetElement(maxTabs+pos-1).GetAttribute("layoutid");
		            UserProfileHelper.IncrementViewed(v.getContext(), ApplicationData.GetUserProfile(v.getContext()), "privt", "layout", id);
		            LogUtil.i(TAG,"onItemClick()");
	                 /* procedure similar to tab activities */
	                  String url =layout.GetLayoutURL(maxTabs+pos-1);
	    		    // HTTP URLs open in an external viewer; anything else is built by
	    		    // CreateInternalIntent.
	    		    if(EPUtility.IsHTTP(url)) {
	    		    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    		    }
					else {
	                
						CreateInternalIntent(url, pos);
				    }
				}
				});
			
			setContentView(listView);
		}
		
		return true;
	}
	
	/**
	 * Opens layout item maxTabs + pos - 1, adding the row's URL when the built intent has no "url"
	 * extra.
	 */
	private void CreateInternalIntent(String url, int pos) {
		
		Intent intent = CreateIntent(NorbeRaActivity.this, NorbeRaActivity.maxTabs+pos-1);
		if(intent != null) {
			
			// When an EPWeb url is present in the layout tag url value, also add this url to the extras as it is not set up
			if (intent.getExtras().getString("url") == null) {
				intent.putExtra("url", url);     
			}
			startActivityForResult(intent,0);
		}
	}
	
	/**
	 * Adds one tab, with its icon taken from an asset scaled to 32 dp square. Its content is the
	 * "More" list or layout item idx, and either intent carries the "root" extra. If the item's
	 * intent cannot be built, the tab gets a placeholder title and no icon, and the tag set below
	 * makes a tap show that title as a toast. If the icon asset is missing, no tab is added.
	 */
	private void BuildTab(Context context, TabHost tabHost, String img, String title, 
		  String name, int idx, boolean bListIntent) {
		
		Resources res = getResources();
		
		Bitmap bmp = EPUtility.CreateBitampFromAssets(context, img);
    	
    	if(bmp != null) {
    	
	    	// Scale now accounts for density of the device
	    	bmp = Bitmap.createScaledBitmap(bmp, EPUtility.DP(32), EPUtility.DP(32), true);
	    	
	    	BitmapDrawable dmp = new BitmapDrawable(res, bmp);
	        
			dmp.setTargetDensity(iDensity);
	        
			Intent intent;
			if(bListIntent) {
				
				intent = new Intent(context, MoreActivity.class);
				intent.putExtra("root", true);
			}
			else {

				intent = CreateIntent(NorbeRaActivity.this, idx);
				// A null intent means the layout item could not be resolved, so the placeholder
				// title and a null icon are used instead.
				if(intent != null)
					intent.putExtra("root", true);
				else {
					LogUtil.e(TAG, "Unable to create intent: " + idx);
					title = EPLocal.GetString(275);
					dmp = null;
				}
			}
	 
	  		TabHost.TabSpec spec = tabHost.newTabSpec(name)
							.setIndicator(title, dmp)
							.setContent(intent);
	  		
	        // Exceptions from addTab are logged and that tab is left out.
	        try {
	        	
	        	tabHost.addTab(spec);
	        }
	        catch(Exception e) {
	        	
	        	LogUtil.d(TAG, "Exception: " + e.getLocalizedMessage());
	        }
    	}
    	else {
    		
    		LogUtil.e(TAG, "Unable to get drawable resource for: " + img);
    	}
        
        // Get the widget beneath the tab (title + image)
        TabWidget tabWidget = tabHost.getTabWidget();
        if(tabWidget != null) {
        	
        	View child = tabWidget.getChildAt(idx);
        	if(child != null) {
        		
        		// Ids are idx + 1, and onClick subtracts 1 to get the tab index back; the third
        		// tab gets id 3 and selects tab 2. Setting this as the click listener routes
        		// untagged taps to tab switching.
        		child.setId(idx+1);
        		child.setOnClickListener(this);
        		
        		if (title.equals(EPLocal.GetString(275)))
        			child.setTag(EPLocal.GetString(275));
        	}
        	else
        		LogUtil.e(TAG, "getChildAt(" + idx + ") invalid");

        }
        else {
        	
        	LogUtil.e(TAG, "getTabWidget() invalid");
        }
    }
	
	abstract public void CallDidYouKnow(Context context, int idx);

	/**
	 * Helper method to size the NorbeRa banner to device
	 */
	protected void AdjustAndSetBannerImage(Context context, DisplayMetrics dm, ImageView bannerImgView, 
			LinearLayout bannerLayout) {
		
		// The banner is shown only on the first tab.
		if(tabHost != null && tabHost.getCurrentTab() > 0) {
			
			bannerLayout.setVisibility(View.GONE);
		}
		else {
			
			bannerLayout.setVisibility(View.VISIBLE);
		
			// Get the banner image as a bitmap
			String img_name = "";
			
			// resolutionSetting picks one of four image names; NORMAL_LANDSCAPE, for example, uses
			// "event_banner_sta_l@2x". A file at the event static image path is used before the
			// bundled bitmap.
			if(resolutionSetting == NORMAL_PORTRAIT) {
				
				LogUtil.i(TAG, "Normal Portrait: " + dm.widthPixels + "x" + dm.heightPixels);
				img_name = "event_banner_sta_p@2x";
			}
			else if(resolutionSetting == NORMAL_LANDSCAPE) {
				
				LogUtil.i(TAG, "Normal Landscape: " + dm.widthPixels + "x" + dm.heightPixels);
				img_name = "event_banner_sta_l@2x";
			}
			else if(resolutionSetting == HIGH_PORTRAIT) {
				
				LogUtil.i(TAG, "High-Res Portrait: " + dm.widthPixels + "x" + dm.heightPixels);
				img_name = "event_banner_pad_p";
			}
			else if(resolutionSetting == HIGH_LANDSCAPE) {
				
				LogUtil.i(TAG, "High-Res Landscape: " + dm.widthPixels + "x" + dm.heightPixels);
				img_name = "event_banner_pad_l";
			}
			
			String imgPath = ApplicationData.Get(context).GetEventStaticImagePath(context, img_name + ".png");
	    	
	    	
	    	if(imgPath == null || imgPath.equals("")) {
	    		
	    		Bitmap bmp = ApplicationData.GetStaticEventBitmap(img_name, context);
	    		
	    		bannerImgView.setImageBitmap(bmp);
	    	}
	    	else {
	    						    		
                BitmapDrawable bd = new BitmapDrawable(imgPath);
                bd.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT); 
                
    			bannerImgView.setImageDrawable(bd);
	    	}
			
			int maxWidth1 = dm.widthPixels;
			
			int oldHeight = 0, oldWidth = 0;
                
			int maxHeight = 0;
			oldHeight = bannerImgView.getDrawable().getIntrinsicHeight();
			oldWidth = bannerImgView.getDrawable().getIntrinsicWidth();
					
			// Keep the image aspect ratio at the full screen width
			if(oldWidth > 0) {
				
				// The height scales with the full screen width to keep the aspect ratio. A 640×100
				// image on a 1080 px wide screen gives 100 × 1080 / 640 = 168 with integer
				// division. A zero intrinsic width leaves the height at 0.
				maxHeight = (int) Math.floor((oldHeight * maxWidth1)/oldWidth);
			}
				
			bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(maxWidth1,maxHeight));
			bannerImgView.setMinimumWidth(maxWidth1);
			bannerImgView.setMinimumHeight(maxHeight);
			
			bannerImgView.setScaleType(ImageView.ScaleType.FIT_XY); 
		}
	}
			
	/**
	 * Shows the offline dialog only the first time per instance, with one dismiss button.
	 */
	private void AlertNoWifiOnStart() {
		
		if(!bAlertNoWifiOnStartSeen) {
	
			bAlertNoWifiOnStartSeen = true;
			alertDialogNoWifi = new AlertDialog.Builder(this).create();
			alertDialogNoWifi.setTitle(EPLocal.GetString(74));
		    alertDialogNoWifi.setMessage(EPLocal.GetString(112));
		    alertDialogNoWifi.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();                      
	        } } );
		    
		    alertDialogNoWifi.show();    
		}
	}
	
	/**
	 * Builds the root screen: a banner, a separator, the tab content frame and the tab widget
	 * inside a relative layout, with the splash image on top. With exactly one layout item no tabs
	 * are made, and singleTabHandler opens item 0 after 4 s. The last visible slot becomes a
	 * "More" tab when there are more items than slots. At the end it starts the splash sequence if
	 * the splash view is new, or brings the splash to the front otherwise, then calls
	 * ApplicationData.Run.
	 */
	private boolean CreateTabs(Context context) {
		
		if(mBaseRelLayout == null) {
			mBaseRelLayout = new RelativeLayout(context);
		}
		
		DefinesLayout layout = ApplicationData.GetLayoutXml(context).GetLayout();

		maxTabs = 5;
		int totalTabs = layout.GetNumLayoutItems();		
		
		// Now configure device-independent pixels for specific view size definitions
		EPUtility.GetDensity(this);
		
		GetOrientation();
		
		if(iDensity > 160) {
			bHighDensity = true;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int dpWidth = EPUtility.GetDPSize(dm.widthPixels);
		
		// A screen 1200 dp wide gets 7 slots, but with only 4 layout items the next check cuts
		// maxTabs to 4.
		if(dpWidth > 1000) {
			
			maxTabs = 7;
		}
		else {
			
			maxTabs = 5;
		}
		
		if(maxTabs > totalTabs) {
			
			maxTabs = totalTabs;
		}
		
		UpdateResolutionSetting();
				
		// Create the splash dynamically, otherwise this is just way too much code for style resolution
		// Could use a style for the imageView, but then would also need a style for the layout and try
		// to set that on the imageView layout => more difficult to read
		boolean splashImageViewNew = false;
		// The click listener makes the splash consume taps, so they do not reach the tabs
		// underneath.
		if(splashImageView == null) {
			splashImageViewNew = true;
			splashImageView = new ImageView(context);
			splashImageView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					LogUtil.i(TAG, "Click Skipped");
			    }	
			});
		

			splashImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			splashImageView.setBackgroundColor(Color.BLACK);
			splashImageView.setImageBitmap(ApplicationData.GetStaticEventBitmap("Default@2x", context));
		}
		
		tabHost = new TabHost(this, null);
		tabHost.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.LEFT);

		bannerLayout = new LinearLayout(context);
	    int background_color =  ApplicationData.Get(NorbeRaActivity.this.getBaseContext()).BANNER_COLOR;
	    
	    bannerLayout.setBackgroundColor(background_color);
	    bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    
		bannerImgView = new ImageView(context);
		
		AdjustAndSetBannerImage(context, dm, bannerImgView, bannerLayout);
		bannerLayout.addView(bannerImgView);
		linLayout.addView(bannerLayout);
			    
		// Add separator
		LinearLayout sepLayout = new LinearLayout(context);
		sepLayout.setBackgroundColor(Color.DKGRAY);
		sepLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		linLayout.addView(sepLayout);
		
		if(totalTabs == 1) {
			
			singleTabHandler.sendMessageDelayed(new Message(), 4000);
		}
		else {
		
			// Create the frame layout for holding the tab's content
	        FrameLayout frameLayout = new FrameLayout(this);
	        frameLayout.setBackgroundColor(Color.WHITE);
	        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
	        // TabHost.setup looks up the content frame and the widget by android.R.id.tabcontent
	        // and android.R.id.tabs, so these ids are required.
	        frameLayout.setId(android.R.id.tabcontent);
	        linLayout.addView(frameLayout);
	        
	    	// Configure the tab widget, and add to the linear layout
	        TabWidget tabW = new TabWidget(this);
	        tabW.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
	        tabW.setGravity(Gravity.BOTTOM);
	        tabW.setId(android.R.id.tabs);
	        linLayout.addView(tabW);
	        // Once the layout is added, setup with the local activity manager lets tabs host
	        // activity intents, which is why the class extends ActivityGroup.
	        tabHost.addView(linLayout);
	        
	    	// Configure tab host
	    	tabHost.setup(this.getLocalActivityManager());
	    	
	    	if(ApplicationData.Get(this).EP_APP_TESTMODE) {
	    		
	    		if(ApplicationData.EP_DEBUG) {
	    			Log.i(TAG, "Inserting test activity into tabs");
	    		}
	    		// In test mode a UnitTest item is added to the layout after totalTabs was read, so
	    		// the counts used below do not include it.
	    		layout.InsertLayoutItem(name, "Test", "tab_folderclosed", "UnitTest", "");
	    	}
	    	
	    	LogUtil.i(TAG,"----------- Create Tabs ------------");
	    	for(int idx=0; idx<maxTabs; idx++) {
				
				LogUtil.i(TAG,"  tab(" + idx + ") " + layout.GetLayoutTitle(idx));
			}
	    	LogUtil.i(TAG,"----------- More Tabs ------------");
	    	for(int idx=maxTabs-1; idx<totalTabs; idx++) {
				
				LogUtil.i(TAG,"  tab(" + idx + ") " + layout.GetLayoutTitle(idx));
			}
	    	
	    	// With maxTabs 5 and 8 items, idx 4 becomes the "More" tab and items 4–7 appear in
	    	// CreateList. With exactly 5 items, idx 4 is an ordinary tab.
	    	for(int idx=0; idx<maxTabs && idx < totalTabs; idx++) {
		
	    		// Keep from exceeding the maxTabs
	    		if(idx == maxTabs -1 && maxTabs != totalTabs) {
	    			
	    			// This is the tab the link to the "More" list
	    			String imgName = "images/tab_more_sta_w.png";
		    		// High-density screens use the @2x asset variant.
		    		if(bHighDensity) {
			    		
			    		imgName = "images/tab_more_sta_w@2x.png";
			    	}
		    		
		    		BuildTab(context, tabHost, imgName, EPLocal.GetString(73), "more", idx, true);
	    		}
		    	else {
		
			    	// Each image for the tab must start out with the prefix of tab_xx where xx
			    	// is the NorbeRa tab layout description
			    	String imgName = "images/" + layout.GetLayoutImg(idx) + "_sta_w.png";
			    	if(bHighDensity) {
			    		
			    		imgName = "images/" + layout.GetLayoutImg(idx) + "_sta_w@2x.png";
			    	}
		        
			    	// Now create the tab information
			    	BuildTab(context, tabHost, imgName, layout.GetLayoutTitle(idx), 
			    			layout.GetLayoutName(idx), idx, false);
		    	}
	    	}
	    	
	    	// Select the current tab
	    	setTab(curTab);
	    	
	    	mBaseRelLayout.addView(tabHost);
        }
		
		if(splashImageViewNew) {
			
			mBaseRelLayout.addView(splashImageView);
			setContentView(mBaseRelLayout);

			// Now start the splash screen, again, it should only be called
			// if a new splashImageView is created
	    	StartSplash();
		}
		else {
			mBaseRelLayout.bringChildToFront(splashImageView);
		}
		
    	ApplicationData.Run(this);
    	
		return true;
	}
	
	/**
	 * Selects a tab and keeps the banner in step with it: the banner is visible on tab 0 only.
	 */
	private void setTab(int tab) {
		
		if(tabHost != null)
			tabHost.setCurrentTab(tab);
		
		if(bannerLayout != null) {
			
			if(tab == 0)
				bannerLayout.setVisibility(View.VISIBLE);
			else
				bannerLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requires definesView to have been set by SetupActivity.
	 */
	protected DefinesView GetDefinesView(String viewName) {
		
		return definesView.GetDefinesView(viewName);
	}
	
	/**
	 * GetView for current defines activity
	 * @param viewName
	 * 
	 * returns null if the activity or its defines view is not available
	 */
	public View GetView(String viewName) {
		
		View ret = null;
		
		if(activity != null) {

			DefinesView definesView = activity.GetDefinesView();
			if(definesView != null) {
				definesView = definesView.GetDefinesView(viewName);
			}
			if(definesView != null) {

				ret = definesView.GetView();
			}
			else {
				LogUtil.e(TAG, "GetParameter failed, unable to find view: " + viewName);
			}
		}
		else {
			LogUtil.e(TAG, "GetParameter failed, activity not set");
		}
		
		return ret;
	}
	
	abstract protected boolean BeforeActivityCreated(Bundle savedInstanceState);
	abstract protected boolean BuildActivityAfterViewsCreated();
	
	/**
	 * Looks up this activity's name in the activity list; returns null when the list or the name
	 * is missing. GetBaseActivity below does the same for baseActivityName.
	 */
	protected DefinesActivity GetActivity(Activity activity) {
		
		DefinesActivityList activityList = 
			ApplicationData.GetActivityXml(activity).GetActivityList();
		if(activityList != null) {
			
			return activityList.GetActivity(this.activityName, activity);
		}
		
		LogUtil.e(TAG, "GetActivity Failed");
		
		return null;
	}

	protected DefinesActivity GetBaseActivity(Activity activity) {
		
		DefinesActivityList activityList = 
			ApplicationData.GetActivityXml(activity).GetActivityList();
		if(activityList != null) {
			
			return activityList.GetActivity(this.baseActivityName, activity);
		}
		
		LogUtil.e(TAG, "GetActivity Failed");
		
		return null;
	}
	
	/**
	 * Login is required when user profiles and single sign-on are both "true", the profile is not
	 * logged in, and the app-password setting is not "Disabled".
	 */
	public static boolean UserMustLogin(Context context) {
		
		boolean result = false;
		
		String type = ApplicationData.GetDefine(context, "EP_USERPROFILE_ENABLED");
		String sString = ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED"); 
		result = type.equals("true") && sString.equals("true") && 
				 !ApplicationData.GetUserProfile(context).IsLoggedIn(context) &&
				 !ApplicationData.GetDefine(context, "EP_APP_PW_SETTING").equals("Disabled");
		
		return result;
	}
	
	/**
	 * App-password authentication is required when either profiles or single sign-on is not
	 * "true", app_auth has not been stored as true, and the setting is not "Disabled".
	 */
	public static boolean UserMustAuthenticate(Context context) {
		
		boolean result = false;
		
		String type = ApplicationData.GetDefine(context, "EP_USERPROFILE_ENABLED");
		String sString = ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED"); 
		result = (!type.equals("true") || !sString.equals("true")) && 
				 !ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context) &&
				 !ApplicationData.GetDefine(context, "EP_APP_PW_SETTING").equals("Disabled");
		
		return result;
	}
	
	/**
	 * Replaces the whole content view with a new relative layout that holds only the splash image,
	 * then restarts the splash sequence.
	 */
	protected boolean CreateSplash(Context context) {
		
		mBaseRelLayout = new RelativeLayout(context);
		
		splashImageView = new ImageView(context);
		splashImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		splashImageView.setBackgroundColor(Color.BLACK);
				
		splashImageView.setImageBitmap(ApplicationData.GetStaticEventBitmap("Default@2x", context));
		
		mBaseRelLayout.addView(splashImageView);
		setContentView(mBaseRelLayout);
		
		// Now start the splash screen, again, it should only be called
    	// if a new splashImageView is created
		StartSplash();
		
		return true;
	}
	
	/**
	 * A time of 0 delivers STOPSPLASH at once; any other value delays it by that many ms.
	 */
	public void StopSplash(long time){

		Message msg1 = new Message();
     	msg1.what = STOPSPLASH;

     	if(time == 0) {
     		
     		splashHandler.sendMessage(msg1);
     	}

     	else {
     		
     		splashHandler.sendMessageDelayed(msg1, time);
     	}
	}
	
	public void StartSplash(){
		
		Message msg = new Message();
     	msg.what = STARTSPLASH;

     	splashHandler.sendMessage(msg);
	}
	
	
	/**
	 * If returns true, then call is made to RunExpensiveOperationInThread,
	 */
	protected boolean ExpensiveOperationExists(Bundle savedInstancedState) {
		
		return false;
	}
	
	/**
	 * If this returns true, call SetupActivity as normal
	 * Override this as need for you activity
	 */
	protected boolean ExpensiveOperationLoadViewNormally() { return true; }
	
	/**
	 * return true if this operation was a success, this is not called unless 
	 * ExpensiveOperationExists returns true
	 * @param savedInstanceState
	 */
	protected boolean RunExpensiveOperation(Bundle savedInstanceState) {
		
		return true;
	} 
	
	/**
	 * This function is called after a true return from ExpensiveOperationExists
	 * @param savedInstancedState
	 */ 
	protected void RunExpensiveOperationInThread(Bundle savedInstancedState) {
		
		// Start progress bar
		CreateProgressBar();
		// The progress bar is created first, on the UI thread. The task then runs
		// RunExpensiveOperation in the background and calls ExpensiveOperationFinsihed back on the
		// UI thread. Nothing in this class dismisses the progress bar.
		ExpensiveAsyncTask expensiveAsyncTask = new ExpensiveAsyncTask(savedInstancedState);
        expensiveAsyncTask.execute();
	}
	
	protected void ExpensiveOperationFinsihed(boolean success, Bundle savedInstancedState) {
		
		
	}

	/**
	 * Carries the saved state into the background run and brings the success flag back to the UI
	 * thread.
	 */
	private class ExpensiveAsyncTask extends AsyncTask<Void, Void, Void> {
		
		protected boolean success = false;
		protected Bundle savedInstanceState;
		
		public ExpensiveAsyncTask(Bundle savedInstancedState) {
			
			savedInstanceState = savedInstancedState;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
            
            success = RunExpensiveOperation(savedInstanceState);

            return null;
        }
		
		@Override
        protected void onPostExecute(Void unused) {
			
			ExpensiveOperationFinsihed(success, savedInstanceState);
        }
	}
	
	/**
	 * Reopens this same activity definition with all current extras, then finishes this one, so
	 * the new screen replaces it.
	 */
	protected void RestartActivity() {
		
		if(ApplicationData.EP_DEBUG) {
			Log.i(TAG, "Creating intent: " + this.activityName);
		}
		
		Intent intent = CreateIntent(this, this.activityName);
		if(intent != null) {
			intent.putExtras(getIntent());
			this.startActivityForResult(intent, 0);
		}
		
		finish();
	}
	
	/**
	 * restartApp and clearRestart both build this PendingIntent from the same launch intent and
	 * request code 0, so the one passed to cancel matches the one set on the alarm.
	 */
	private PendingIntent RestartPendingIntent() {
		
		Intent i = getApplicationContext().getPackageManager()
			      .getLaunchIntentForPackage( getApplicationContext().getPackageName() );

		return PendingIntent.getActivity(getBaseContext(), 0, i, 
			      			 								  i.getFlags());
	}
	
	protected void restartApp() {

		ApplicationData.RestartApp(this);
		PendingIntent pi = RestartPendingIntent();
		
		AlarmManager mgr = (AlarmManager)getSystemService(
	            Context.ALARM_SERVICE);
		
		LogUtil.i(TAG, "Set repeating restart alarm");
		// The alarm fires 100 ms from now and every 100 ms after that, relaunching the app until
		// the next process's first onCreate cancels it through clearRestart.
		mgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 100, 100, pi);
		setResult(NorbeRaActivity.EP_RESULT_EXIT);
		finish();
	}
	
	protected void clearRestart() {
		
		PendingIntent pi = RestartPendingIntent();
		
		AlarmManager mgr = (AlarmManager)getSystemService(
	            Context.ALARM_SERVICE);
		
		LogUtil.i(TAG, "Clear repeating restart alarm");
		mgr.cancel(pi);
	}
	
	/**
	 * Fallback view for define mode when no activity definition is found; null means there is
	 * none.
	 */
	protected View BuildView() {
		
		return null;
	}
	
	public void GetExtras(Bundle extras) {
		
			
		LogUtil.i(TAG, "Override this function to get GetExtras()");
	}
	
	/**
	 * Call this in your activity so that any time consuming methods
	 * can then use this progressbar to indicate that work is being
	 * done
	 */
	public void CreateProgressBar() {
			
		// The dialog is created once, and later calls show that same dialog again.
		if(progressBar == null) {
			String working = EPLocal.GetString(405) + " ...";
			progressBar = ProgressDialog.show(this, working, EPLocal.GetString(152), true, false);
		}
		progressBar.show();
	}
	
	/**
	 * Call this to dismiss the progress bar
	 */
	public void DismissProgressBar() {
			
		if(progressBar != null)
			progressBar.dismiss();
	}
	
	/**
	 * A static flag in ApplicationData stops any instance from showing the manifest-update alert
	 * more than once.
	 */
	public static void SetNotified(boolean val) {
		
		LogUtil.d(TAG, "Manifest set notified to: " + val);
		ApplicationData.bManifestUpdateNotified = val;
	}
	
	/**
	 * Asks once whether to apply a downloaded manifest update. Accepting finishes with
	 * EP_RESULT_RESTART, and a root or tab activity also sets the relaunch alarm. If the dialog
	 * cannot be shown, the flag is cleared and the update broadcast is sent, so the receiver
	 * registered in onResume tries again.
	 */
	public void ManifestUpdateAlert(Context context) {
		
		ManifestDownload tmpManifestDownload = 
			ApplicationData.GetManifestDownload(this);
		if(!tmpManifestDownload.TimerStopped() && 
			!ApplicationData.bManifestUpdateNotified) {
		
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String msg = EPLocal.GetString(262);
			msg += "\n";
            msg += EPLocal.GetString(263);
            
            builder.setMessage(msg)
    	    .setCancelable(false)
    	    .setPositiveButton(EPLocal.GetString(265), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	
            	LogUtil.i(TAG, "Accepted manifest update, app will restart");
            	
            	ApplicationData.exitApplication = true;
            	
            	setResult(EP_RESULT_RESTART);
    			finish();
            	if (bRoot || bTabs) {
	    	      restartApp();
            	}
            	
            }
        })
    	.setNegativeButton(EPLocal.GetString(264), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
           	
        	dialog.dismiss();	
            }
        });
        	
	    	AlertDialog alert = builder.create();
	    	
	    	try {
	    		
	    		alert.show();
	    		SetNotified(true);
	    	}
	    	catch(Exception e) {
	    		
	    		ApplicationData.bManifestUpdateNotified = false;
	    		LogUtil.e(TAG, "alert.show Exception:" + e.getLocalizedMessage());
	    		LogUtil.i(TAG, "Sending manfiest updated notification");
				Intent intent = new Intent();
				intent.setAction("ativ.software.custom.intent.action.MANIFEST_UPDATE");
				this.sendBroadcast(intent);
	    	}
		}
	}
	
	public boolean isTablet(Context context) {

	    // Screen size value 4 is the extra-large size; a large or extra-large screen counts as a
	    // tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & 
	            Configuration.SCREENLAYOUT_SIZE_MASK) == 4); 
	    boolean large = ((context.getResources().getConfiguration().screenLayout & 
	            Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    
	    return (xlarge || large);
	}
	
	/**
	 * Builds the screen once BeforeActivityCreated allows it; a false result finishes the activity
	 * at once. Tab mode records app and device facts in the user profile, then either opens the
	 * app-update screen or builds the tabs. List mode builds the overflow list. Define mode builds
	 * the view from the base definition, else the activity definition, else BuildView or
	 * SetHandler(null). BuildActivityAfterViewsCreated runs afterwards whenever the activity was
	 * not finished.
	 */
	public void SetupActivity(Bundle savedInstanceState) {
		
		if(!BeforeActivityCreated(savedInstanceState)) {
			
			finish();
		}
		else {
    		
	    	if(bTabs) {
				
	    		EPUtility.GetDensity(this);
	    		
	    		UserProfile up = ApplicationData.GetUserProfile(this);
	    		
	    		up.AddWithPerm(this, "privt", "app", "os", "", up.GetUID(), "store", "Android");
	    		
	    		if(isTablet(this)) {
	    			up.AddWithPrivate(this, "app", "type", "", up.GetUID(),  "Tablet");
	    		}
	    		else {
	    			up.AddWithPrivate(this, "app", "type", "", up.GetUID(),  "Phone");
	    		}
	    		
	    		// Track location services availability once per user
	    		if(!up.ItemExists(this, "location", "gps", "android", up.GetUID())) {
	    			
	    			// Location-service availability is recorded only when the user has no
	    			// "location/gps/android" item yet, so each user is tracked once.
	    			boolean bOptOut = EPUtility.locationServicesOptOut();
	    			
	    			boolean bBluetooth = EPUtility.locationServicesBluetoothAvailable();
	    			UserProfileHelper.trackLocationServices(this, up, "bluetooth", bOptOut, bBluetooth);

	    		
	    			boolean bNetwork = EPUtility.locationServicesNetworkAvailable(this);
	    			UserProfileHelper.trackLocationServices(this, up, "network", bOptOut, bNetwork);
	    			
	    			boolean bGps = EPUtility.locationServicesGpsAvailable(this);
	    			UserProfileHelper.trackLocationServices(this, up, "gps", bOptOut, bGps);
	    		}
	    		
	    		// Increment this only for logged in users.
	    		if(up.IsLoggedIn(this)) {
	    			
	    			// The restart counter starts at 1 when it is missing and is incremented
	    			// otherwise.
	    			if(up.ItemExists(this, "app", "restart", "", up.GetUID())) {
	    				
	    				up.Increment(this, "app", "restart", "", up.GetUID(), "1");
	    			}
	    			else {
	    				
	    				up.AddWithPrivate(this, "app", "restart", "", up.GetUID(), "1");
	    			}
	    		}
	    			
	    		// When data must be updated, the tabs are not built here.
	    		if(AppUpdateActivity.DataRequiresUpdating(this)) {
	    			
	    			NorbeRaLaunchFactory.LaunchAppUpdateActivity(this);
	    		}
	    		else {
	    		
		    		if(!CreateTabs(getBaseContext())) {
		    			
		    			LogUtil.e(TAG, "CreateTabs failed");
		    		}
	    		}
	    	}
	    	else if(bList) {

	    		if(!CreateList(getBaseContext())) {
	    			
	    			LogUtil.e(TAG, "CreateList failed");
	    		}
	    	}
	    	else if(bDefine) {
	    		
	    		// Set the activity and base activity
	    		activity = GetActivity(this);
	    		baseActivity = GetBaseActivity(this);
	    		
	    		View view = null;
	    		
	    		// A base definition takes priority: its view tree is built, and activity still
	    		// supplies the attributes.
	    		if(baseActivity != null) {
	    			
	    			Context appContext = getBaseContext();
	    			definesView = baseActivity.GetDefinesView();
	    			
	    			if(definesView != null) {
	    				
	    				view = definesView.BuildView(appContext);
	    				if(view != null) {
		    				
	    					LogUtil.i(TAG, "view created, setContentView");
	    					setContentView(view);
	    				}
		    			else {
		    				
		    				LogUtil.e(TAG, "Unable to create views");
		    			}
	    			}
	    			else {
	    				
	    				LogUtil.e(TAG, "Unable to create definesView");
	    			}
	    		}
	    		else if(activity != null) {

	    			LogUtil.i(TAG, "GetActivity success");
	    			definesView = activity.GetDefinesView();
	    			
	    			if(HasHandler()) {
	    			
		    			if(definesView != null) {
		    				
		    				definesView = SetHandler(definesView);
		    			}
		    			else {
		    				
		    				LogUtil.e(TAG, "definesView invalid");
		    			}
	    			}
	    			
	    			LogUtil.i(TAG, "Call definesView.GeView()");
	    			
	    			view = definesView != null ? definesView.BuildView(this) : null;
	    			if(view != null) {
    					
	    				setContentView(view);
	    			}
	    			else {
	    				
	    				LogUtil.e(TAG, "Unable to create views");
	    			}
	    		}
	    		else {
		    		
		    		LogUtil.e(TAG, "GetActivity failed");
	    			view = BuildView();
		    		
		    		if(view != null) {
		    			
		    			setContentView(view);
		    		}
		    		else if(HasHandler()) {
		    			
		    			definesView = SetHandler(null);
		    			if(definesView != null) {
		    				
		    				view = definesView.BuildView(this);
		    				if(view != null) {
		    					
		    					setContentView(view);
		    				}
		    				else {
		    					LogUtil.e(TAG, "Unable to create views");
		    				}
		    			}
		    			else {
		    				
		    				LogUtil.e(TAG, "Unable to get definesView");
		    			}
		    		}
	    		}
	    	}
	    	
	    	if(!BuildActivityAfterViewsCreated()) {
				
				LogUtil.e(TAG, "BuildActivityAfterViewsCreated failed");
			}
    	}
	}

	/**
	 * Default onCreate for an NorbeRaActivity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        LogUtil.v(TAG, "OnCreate");
        LogUtil.v(TAG, "CLEAR_RESTART = " + CLEAR_RESTART);
        if(CLEAR_RESTART) {
        	
        	clearRestart();
        	CLEAR_RESTART = false;
        }
        
        // Repeated in onResume so ApplicationData always refers to the activity in front.
        ApplicationData.SetActivity(this);
        
        // Enable google analytics tracking for this activity
        EasyTracker.getInstance().activityStart(this);
        
		// Window features must be requested before any content is set, and SetupActivity sets the
		// content later in this method.
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	   	// Check for target activity info and load it run the run activity
		int localInt = EPUtility.GetLocalForAtivLocal(this);
		EPLocal.SetLanguage(localInt);
		EPLocal.init(this);
	    
		Bundle extras = getIntent().getExtras();
    		
       	// Missing keys leave bList, bTabs, bDefine and bRoot false and layoutIndex 0, while urn,
       	// name, activityName and baseActivityName become null.
       	if(extras != null) {

       		bList =extras.getBoolean("list");
       		bTabs = extras.getBoolean("tabs");
       		bDefine = extras.getBoolean("define");
       		bRoot = extras.getBoolean("root");
       		urn = extras.getString("URN");
       		layoutIndex = extras.getInt("layoutIndex");
       		name = extras.getString("name");
       		activityName = extras.getString("activityName");
       		baseActivityName = extras.getString("baseActivityName");

    		LogUtil.i(TAG,"----------- Build Activity ------------");
    		LogUtil.i(TAG, "extras: ");
       		LogUtil.i(TAG, "  urn               = " + this.urn);
     		LogUtil.i(TAG, "  tabs              = " + this.bTabs);
			LogUtil.i(TAG, "  list              = " + this.bList);
    		LogUtil.i(TAG, "  layoutIndex       = " + this.layoutIndex);
    		LogUtil.i(TAG, "  name              = " + this.name);
    		LogUtil.i(TAG, "  activityName      = " + this.activityName);
    		LogUtil.i(TAG, "  baseActivityName  = " + this.baseActivityName);
       	}

		// With an expensive operation, SetupActivity runs right away only if
		// ExpensiveOperationLoadViewNormally returns true; otherwise this method does not call it.
		if(ExpensiveOperationExists(savedInstanceState)) {
			
			RunExpensiveOperationInThread(savedInstanceState);

			if(ExpensiveOperationLoadViewNormally()) {
			
				SetupActivity(savedInstanceState);
			}
		}
		else {
			
			SetupActivity(savedInstanceState);
		}
    }

	/**
	 * Set the image view to the bitmap of the png named name
	 * @param imageView
	 * @param name
	 * @param context
	 * @return true on success
	 */
	public boolean SetImage(ImageView imageView, String name, Context context) {
		
		boolean ret = false;
		
		// Returns false and leaves the view unchanged when no png of that name is found.
		PngFile png = ApplicationData.GetPng(name, context);
		if(png == null) {
			
			if(ApplicationData.EP_DEBUG) {
			Log.i(TAG, "invalid png");
			}
		}
		else {
			imageView.setImageBitmap(png.GetBitmap(getBaseContext()));
			ret = true;
		}
		
		return ret;
	}
    
	/**
	 * Tagged views come from the username dialog, a home button or a placeholder tab. Untagged
	 * clicks come from tab-widget children, whose ids are the tab index plus 1.
	 */
	@Override
	public void onClick(View v) {
		LayoutXml layout;
		
		if(v.getTag() != null) {
			
			// Saves the entered credentials under the app identifier, then starts the network
			// check through TESTPASSWORD.
			if(v.getTag().equals("user:ok")) {
								
				AlertDialog alertDialog = mRunUsernameDialog.GetAlertDialog();	
				
				ApplicationData.SetUsername(this, mRunUsernameDialog.GetIdentifier(), 
						mRunUsernameDialog.GetUserEdit());
				
				ApplicationData.SetPassword(this, mRunUsernameDialog.GetIdentifier(), 
						mRunUsernameDialog.GetPassEdit());
				
				alertDialog.dismiss();
				
				Toast.makeText(this, EPLocal.GetString(220), Toast.LENGTH_SHORT).show();
				
				Message msg1 = new Message();
                msg1.what = TESTPASSWORD;
				appPasswordHandler.sendMessage(msg1);   
			
				
			}
			else if(v.getTag().equals("user:cancel")) {
				
				AlertDialog alertDialog = mRunUsernameDialog.GetAlertDialog();
				alertDialog.dismiss();
				
				// Cancelling in an Event project clears the saved confid and restarts the app. In
				// every case RESET_AND_SHUTDOWN finishes this activity 2 s later.
				if(ApplicationData.GetDefine(this, "EP_PROJECT_TYPE").equals("Event")) {
					
					Toast.makeText(this, EPLocal.GetString(342), Toast.LENGTH_SHORT).show();
					ApplicationData.SetSettingString("confid", "", this);
						
					restartApp();
				}
				else {
				
					Toast.makeText(this, EPLocal.GetString(219), Toast.LENGTH_SHORT).show();
				}
				
				Message msg1 = new Message();
                msg1.what = RESET_AND_SHUTDOWN;
				appPasswordHandler.sendMessageDelayed(msg1, 2000);
				
			}
			else if(v.getTag().equals("HomeButton")) {

				// Feeds BACK_TO_MENU to this activity's own onActivityResult, so a non-root
				// activity passes it up, then finishes.
				Intent intent = super.getIntent();
				intent.putExtra("requestCode", NorbeRaActivity.EP_RESULT_BACK_TO_MENU);
				onActivityResult(0, NorbeRaActivity.EP_RESULT_BACK_TO_MENU, intent);
				finish();
			}
			else if(v.getTag().equals(EPLocal.GetString(275))) {
				Toast.makeText(this, EPLocal.GetString(275), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			
			if(bTabs) {
		
				try {
				
					setTab(v.getId() - 1);
					// Only ids below maxTabs are counted as layout views. With maxTabs 5, the id-5
					// slot, which may be the "More" tab, is skipped.
					if (v.getId() < maxTabs) {
					        
					        layout = ApplicationData.GetLayoutXml(this);
					        String id = layout.GetElement(v.getId() - 1).GetAttribute("layoutid");
	                        UserProfileHelper.IncrementViewed(this, ApplicationData.GetUserProfile(this), "privt", "layout", id);
					}
				}
				catch(Exception e)
				{
				    if(ApplicationData.EP_DEBUG) {
				    Log.d(TAG, e.getLocalizedMessage());
				    }
				}
			}
			
			CallDidYouKnow(v.getContext(), v.getId()-1);
			
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results travel up the stack: each non-root activity sets the same result and finishes,
		// and the root carries out the action.
		if(resultCode == NorbeRaActivity.EP_RESULT_RESTART) {

	      	if(bRoot) {
	      		ApplicationData.RestartApp(this);
	      	    restartApp();
			    finish();
	      	}
	      	else {
			  // We need to fall through so exit back to the original caller
			  // of our activity
			  setResult(NorbeRaActivity.EP_RESULT_RESTART);
			  finish();
	      	}
	    }
		else if(resultCode == NorbeRaActivity.EP_RESULT_EXIT || 
				ApplicationData.exitApplication || requestCode == NorbeRaActivity.EP_CRASH_EMAIL) {

			// Exit applies when the child reported EP_RESULT_EXIT, when the global exitApplication
			// flag is set, or when returning from the crash-email request.
			if(ApplicationData.EP_DEBUG) {
				Log.i(TAG, "Exiting application");
			}
			
        	ApplicationData.Exit();

        	setResult(NorbeRaActivity.EP_RESULT_EXIT);
        	
			finish();
	        	
        }
        else if(resultCode == NorbeRaActivity.EP_RESULT_BACK_TO_MENU || 
        		resultCode >= NorbeRaActivity.EP_MENU_BUTTON) {
        	
        	// When a child selects menu item 2 it returns 102; non-root parents pass 102 up, and
        	// the root calls SwitchToTab(2).
        	if(ApplicationData.EP_DEBUG) {
        		Log.i(TAG, "Exiting back to main menu");
        	}
        	
        	if(!bRoot) {
        		
        		
        		this.setResult(resultCode);
        		finish();
        	}
        	else {
        		
        		if(resultCode >= NorbeRaActivity.EP_MENU_BUTTON) {
        			SwitchToTab(resultCode - NorbeRaActivity.EP_MENU_BUTTON);
        		}
        	}
        }
        else if(resultCode == NorbeRaActivity.EP_RESULT_NORMAL) {
        	
        	if(ApplicationData.EP_DEBUG) {
        	Log.i(TAG, "Exiting activity");
        	}
        	
            if(bRoot) {
        	}
        }
        if(ApplicationData.EP_DEBUG) {
        	Log.d(TAG, "ResultCode=" + resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data); 
    }
	   
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        
		// Menu item ids are layout indexes, which onOptionsItemSelected and SwitchToTab rely on.
		DefinesLayout layout = 
			ApplicationData.GetLayoutXml(getBaseContext()).GetLayout();			
        int num=layout.GetNumLayoutItems();
        
        for(int idx=0; idx<num; ++idx) {
        	

			Bitmap bmp;
			// The @2x icon is used only on high-density screens above 240 dpi.
			if(bHighDensity && iDensity > 240)
				bmp = ApplicationData.GetBitmap( layout.GetLayoutImg(idx) + "_sta_w@2x", getBaseContext());
			else
				bmp = ApplicationData.GetBitmap( layout.GetLayoutImg(idx) + "_sta_w", getBaseContext());
        	
        	if(bmp != null) {

        		BitmapDrawable dmp = new BitmapDrawable(getResources(), bmp);
        		menu.add(0,idx, 0, layout.GetLayoutTitle(idx)).setIcon(dmp);
        	}
        	else {
        	
            	menu.add(0,idx, 0, layout.GetLayoutTitle(idx));
        	}
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// A non-root activity encodes the item as EP_MENU_BUTTON + id and sends it up through
    	// onActivityResult and its own result.
    	if(!bRoot) {
    		
    		Intent intent = super.getIntent();
    		intent.putExtra("requestCode", item.getItemId() + EP_MENU_BUTTON);
    		onActivityResult(0, item.getItemId() + EP_MENU_BUTTON, intent);
    		finish();
    	}
    	else {
    		
    		SwitchToTab(item.getItemId());
    	}

    	return true;
    }
    
    /**
     * Indexes below maxTabs - 1 have their own tab and are selected on the parent, which must be
     * the NorbeRaActivity hosting the tabs. Other items open as a new activity: HTTP URLs in an
     * external viewer, anything else through CreateIntent with the URL added. With maxTabs 5,
     * indexes 0–3 select tabs and items 4 onward are launched.
     */
    protected void SwitchToTab(int tabNum) {
    	
		if(tabNum < maxTabs - 1) {
			
			((NorbeRaActivity) getParent()).setTab(tabNum);
		}
		else {
			
			DefinesLayout layout = 
				ApplicationData.GetLayoutXml(getBaseContext()).GetLayout();
			
			String url = layout.GetLayoutURL(tabNum);
			Intent intent = null;
			if(EPUtility.IsHTTP(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			else {
			
				intent = CreateIntent(this, tabNum); 
			}
			if(intent != null) {
  				if(ApplicationData.EP_DEBUG) {
				Log.i(TAG, "onOptionsItemSelected");
  				}
    			url = layout.GetLayoutURL(tabNum);
    			if(url.length() > 0) {
    				intent.putExtra("url", url);
    			}
    			startActivityForResult(intent,0);
    		}
		}
    }
    
    @Override
    protected void onRestart() {

    	super.onRestart();
    	
    	if(ApplicationData.EP_DEBUG) {
		Log.i(TAG, "onRestart:" + activityName);
    	}
    }
	
    @Override
    protected void onDestroy() {

    	LogUtil.i(TAG, "onDestroy:" + activityName);
    	
       	super.onDestroy();
       	
       	// Stop google analytics tracking for this activity
		EasyTracker.getInstance().activityStop(this);

		if(bRoot) {
		}
		LogUtil.i(TAG, "onDestroy");
    }
    
    @Override
    protected void onPause() {

    	LogUtil.i(TAG, "onPause:" + activityName);
    	
    	super.onPause();
		
		// Stops progress updates from reaching the header while paused; onResume registers it
		// again.
		if(resultsHeaderView != null) {

			ManifestDownload tmpManifestDownload = 
				ApplicationData.GetCurrentManifestDownload();
			if(tmpManifestDownload != null) {
				tmpManifestDownload.UnRegister(resultsHeaderView);
			}
		
			resultsHeaderView.ClearProgressIndicator();
		}
		
    	if(broadcastReceiver != null) {
    		
    		// Unregistering and nulling here means onResume builds and registers a new receiver
    		// after every pause.
    		unregisterReceiver(broadcastReceiver);
    		broadcastReceiver = null;
    	}
	}
    
    @Override
    protected void onResume() {
        
    	super.onResume();

        ApplicationData.SetActivity(this);
        
    	LogUtil.i(TAG, "onResume:" + activityName);
    	
       	if(resultsHeaderView != null) {

			ManifestDownload tmpManifestDownload = 
				ApplicationData.GetCurrentManifestDownload();
			if(tmpManifestDownload != null) {
				tmpManifestDownload.Register(resultsHeaderView);
			}
		
			resultsHeaderView.ClearProgressIndicator();
    	}
    	
        EPUtility.GetDensity(this);
		
		GetOrientation();
		
		if(iDensity > 160) {
			bHighDensity = true;
		}
		
		if(!unpackingManifest) {
			
        	ApplicationData.GetDatabase(this);
		}
		
		// A zero id for this drawable is treated as a resource failure: the app is restarted, and
		// this activity shuts down 500 ms later.
		if(ApplicationData.GetDrawableResource("gradient_banner", this) == 0) {
			
			LogUtil.e(TAG, "MEMORY ERROR RESTARTING APP");
			Message msg1 = new Message();
            msg1.what = RESET_AND_SHUTDOWN;
    		appPasswordHandler.sendMessageDelayed(msg1, 500);
			restartApp();
		}

		if(bannerImgView != null) {
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	
			AdjustAndSetBannerImage(this, dm, bannerImgView, bannerLayout);
		}
		
		// Called with index 0 on every resume; the subclass decides which hint to show.
		CallDidYouKnow(getBaseContext(), 0);
    	
        
	   	if(broadcastReceiver == null) {

	   		// Create the broadcastReciever now when this activity is created
	   		broadcastReceiver = new BroadcastReceiver() {
	   			
	   			@Override
	   			public void onReceive(final Context context, 
	   								  final Intent notificationIntent) {

	   				// Handles manifest-update broadcasts while no alert has been shown yet. A
	   				// non-empty message, either the "msg" extra or a default string, asks the user
	   				// first. Accepting restarts from the root, or finishes other activities with
	   				// EP_RESULT_RESTART so their parents pass it up. An empty message finishes
	   				// without asking.
	   				if(!ApplicationData.bManifestUpdateNotified) {
	   				
		   				String msg = EPLocal.GetString(3);
		   				
		   				Bundle extras = notificationIntent.getExtras();
		   				if(extras != null) {
		   					
		   					boolean msgExists = extras.getBoolean("msgExists");
		   					if(msgExists) {
		   						
		   						// Basicaly if the message is specified, we warn and wait for
		   						// the user to exit
		   						msg = extras.getString("msg");
		   					}
		   				}
		   				
		   				if(!msg.equals("")) {
		   					
		   					AlertDialog.Builder builder = new AlertDialog.Builder(context);
		   					builder.setMessage(msg)
		   				    .setCancelable(false)
		   				    .setPositiveButton(EPLocal.GetString(265), new DialogInterface.OnClickListener() {
		   				    public void onClick(DialogInterface dialog, int id) {
		   				    	
		   				    	LogUtil.i(TAG, "Received manifest update broadcast, app will restart");
		   				    	NorbeRaActivity.this.setResult(NorbeRaActivity.EP_RESULT_RESTART);
		   				    	
		   				    	if(bRoot) {
		   				    		  restartApp();
		   				    	}
		   				    	else {
		   				    		
		   				    		finish();
		   				    	}
		   				    }
		   				   })
		   					  .setNegativeButton(EPLocal.GetString(264), new DialogInterface.OnClickListener() {
		   				    public void onClick(DialogInterface dialog, int id) {
		   				    	
		   				    	LogUtil.i(TAG, "Did not accept manigest update broadcast, app will delay restart");
		   				    	dialog.dismiss();
		   				    }
		   				   });
		   					
		   				   AlertDialog alert = builder.create();
		   				   
		   				  try {
		   					   
		   					   alert.show();
		   					   SetNotified(true);
		   				   }
		   				   catch(Exception e) {
		   					   
		   					   LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
		   				   }
		   				}
		   				else {
		   					
		   					// When an activity is executing that disables this check
		   					// we skip displaying the message
		   					LogUtil.i(TAG, "Received broadcast message to exit, exiting (no user warning)");
		   					NorbeRaActivity.this.setResult(NorbeRaActivity.EP_RESULT_RESTART);
			    			finish();
		   				}
	   				}
	   				else {
	   					
	   					LogUtil.i(TAG, "Already notified");
	   				}
	   			}   
	   		};
	   	}
	   	else {
	   		
	   		LogUtil.i(TAG, "Activity already registered for: " + "ativ.software.custom.intent.action.MANIFEST_UPDATE");
	   	}
	   		   		
	   	// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
	   	registerReceiver(broadcastReceiver, new IntentFilter("ativ.software.custom.intent.action.MANIFEST_UPDATE"), Context.RECEIVER_NOT_EXPORTED);
	   	
	   	// Reload the local manifest values
	   	ManifestDownload md = ApplicationData.GetManifestDownload(this);
		// Reloads the manifest values from local storage on every resume.
		md.ParseManifestLocal(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    	LogUtil.i(TAG, "onSaveInstanceState:" + activityName);
    	
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    	LogUtil.i(TAG, "onRestoreInstanceState:" + activityName);
    	
    }
    
    /**
	 * Slideview position callback, subclasses with a scroller can override this
	 */
    public void PositionUpdate(int xPos) {
    	
    }
    
    /**
     * Required by TabHost.TabContentFactory
     */
	public View createTabContent(String tag) {
		
		return null;
	}
	
	public boolean IsRoot() { return bRoot; }
	
	/**
	 * Returns whether a package with this name is installed; getPackageInfo throws
	 * NameNotFoundException when it is not.
	 */
	public boolean IsAppInstalled(String uri) {

	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	         pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	         app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	         app_installed = false;
	    }
	    return app_installed ;
	}
	
	protected void RateApp() {
		
	    String packageName = getPackageName();
		
		NorbeRaLaunchFactory.RateApp(this, packageName);
	}
	
	/**
	 * Prompts only when online and ApplicationData allows it, and records the prompt before the
	 * dialog is shown.
	 */
	protected void PromptToRateApp() {

		if(ApplicationData.isOnline(this) && ApplicationData.Get(this).PromptForRating(this)) {
			
			ApplicationData.Get(this).PromptedForRating(this);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String msg = EPLocal.GetString(497);
			 
			msg += " Google Play Store";
			
			builder.setTitle(EPLocal.GetString(496));
			builder.setMessage(msg)
			.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
	
				RateApp();
			}
			}).setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					}
				});
	
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Recomputes the orientation and resolution setting, then resizes the banner for the new
	 * width.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
				
		// Update banner image, this forces a recalculation of the height of the banner
		if(bannerImgView != null) {
		
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			GetOrientation();
			
			UpdateResolutionSetting();
			
			AdjustAndSetBannerImage(this, dm, bannerImgView, bannerLayout);
		}
	}
	
	/**
	 * Sets resolutionSetting from bLandscape and bHighDensity; callers run GetOrientation first so
	 * bLandscape is current.
	 */
	public void UpdateResolutionSetting() {
		
		// Setup image resource settings, used by splash, banner and tablet background for consistent resolution usage
		if(bLandscape) {
			
			if(bHighDensity) {
				
				resolutionSetting = NORMAL_LANDSCAPE;
			}
			else {
				
				resolutionSetting = HIGH_LANDSCAPE;
			}
		}
		else {
		
			if(bHighDensity) {
				
				resolutionSetting = NORMAL_PORTRAIT;
			}
			else {
				
				resolutionSetting = HIGH_PORTRAIT;
			}
		}
	}
	
	/**
	 * A 1920×1080 display gives bLandscape true, nominalWidth 1080 and nominalHeight 1920.
	 */
	protected void GetOrientation() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		if(dm.widthPixels > dm.heightPixels) {
			bLandscape = true;
			nominalWidth = dm.heightPixels;
			nominalHeight = dm.widthPixels;
		}
		else {
			bLandscape = false;
			nominalWidth = dm.widthPixels;
			nominalHeight = dm.heightPixels;
		}
		
		screenWidth = nominalWidth;
		screenHeight = nominalHeight;
	}
	
	/**
	 * Falls back in order: the given title, the "title" extra, the layout title for layoutTitle,
	 * then the caption override with the localized string localInt.
	 */
	protected String activityTitleHelper(String title, String layoutTitle, String captionName, int localInt) {
		
		if(title == null || title.equals("")) {
			Bundle extras = getIntent().getExtras();
			
			if(extras != null) {
				title = extras.getString("title");
			}
			
			if(title == null || title.equals("")) {
				title = ApplicationData.GetLayoutTitle(this, layoutTitle);
			}
			
			if(title == null || title.equals("")) {
				title = EPUtility.CaptionOverride(this, captionName, EPLocal.GetString(localInt));
			}
		}
		
		return title;
	}
	
	/**
	 * Checks the entered app credentials against EP_APP_PASSWORD_TOKEN_URL by downloading the
	 * response into token.txt and reading it back. A response starting with "received" counts as
	 * success. A response starting with the XML prolog is treated as invalid, and the dialog is
	 * requested again.
	 */
	protected class AppAuthCheckAsync extends AsyncTask<Void, Void, Void> {
		
		boolean verified = false;
		boolean invalidReturnVal = false;
		
		// Called to perform background operation
		@Override
		protected Void doInBackground(Void... params) {
            
			String url = ApplicationData.Get(NorbeRaActivity.this).EP_APP_PASSWORD_TOKEN_URL;
			
			String user = mRunUsernameDialog.GetUserEdit();
			String pass = mRunUsernameDialog.GetPassEdit();

			NetworkFile f = new NetworkFile();
			f.SetAuthentication(user, pass, false);
			
			String filename = ApplicationData.GetLocalPath("");
			filename = filename + "token.txt";
        	
    		// A return of 0 is treated as a successful download; any other value leaves verified
    		// false.
    		int ret = f.ReadFileFromNetwork(url, filename, NorbeRaActivity.this, user, pass, false);
    		if(ret == 0) {
   		    
    			File file = new File(filename);
    			FileInputStream fis = null;
    			try {
    				fis = new FileInputStream(file);
    				
    				BufferedReader in =
                        new BufferedReader(new InputStreamReader(fis));   

                    StringBuffer buf = new StringBuffer("");   
                    String NL = System.getProperty("line.separator");
                    String line;   
                    while((line = in.readLine()) != null) {   
                    
                    	buf.append(line + NL);   
                    }   
                    
                    in.close();
                    
                    String result = buf.toString();
                    
                    if(ApplicationData.EP_DEBUG) {
	                    Log.i(TAG, result);
                    }
                    
                    if(result.startsWith("received")) {
                    	verified = true;
                    } else if (result.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")){
                    	invalidReturnVal = true;
                    }
				
			   } catch (IOException e) {
 			
					if(ApplicationData.EP_DEBUG) {
			    	Log.e(TAG, "Unable to get build.txt from assets");
					}
			   }
                
    			if(invalidReturnVal) {
	        		
					Message msg1 = new Message();
					msg1.what = GETPASSWORD;
					// Sent from the background thread; the handler receives it and posts the
					// dialog to the UI thread.
					appPasswordHandler.sendMessage(msg1);
	        	}
            
    		}
    	
            return null;
        }
		
		@Override
		protected void onPostExecute(Void unused) {
			
			// Success stores app_auth as true, which lets STOPSPLASH polling and the menu and
			// search keys proceed. A failure other than an invalid response shows the credential
			// dialog again.
			if(verified) {
			
				Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(200), Toast.LENGTH_SHORT).show();
				ApplicationData.SetSettingBool("urn:norbera:udent:app_auth", true, NorbeRaActivity.this);
			}
			else if(invalidReturnVal) {
        		
        		Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(202), Toast.LENGTH_LONG).show();
        	}
			else if(!verified) {

				Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(201), Toast.LENGTH_SHORT).show();
				
				if(!ApplicationData.isOnline(NorbeRaActivity.this))
					Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(202), Toast.LENGTH_SHORT).show();
				
				Message msg1 = new Message();
                msg1.what = SHUTDOWN;
				
				runOnUiThread(mRunUsernameDialog);
			}
		}
	}
	
	/**
	 * Holds the credential dialog and its fields so onClick and AppAuthCheckAsync can read the
	 * entered values; the getters return "" until the dialog has been built.
	 */
	public abstract class UsernameRunnable implements Runnable {
		
		protected AlertDialog alertDialog;
		protected AlertDialog.Builder builder;
		protected EditText userEdit = null;
		protected EditText passEdit = null;
		final protected String identifier = "urn:norbera:udent:app";
		
		public AlertDialog GetAlertDialog() {
			
			return alertDialog;
		}
		
		public String GetIdentifier() {
			
			return identifier != null ? identifier : "";
		}
		
		public String GetUserEdit() {
			
			return userEdit != null ? userEdit.getText().toString() : "";
		}
		
		public String GetPassEdit() {
			
			return passEdit != null ? passEdit.getText().toString() : "";
		}
	}
}
