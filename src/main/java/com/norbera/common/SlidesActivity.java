package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesGalleryViewHandler;
import com.norbera.common.Defines.DefinesHighlightHandoutButtonHandler;
import com.norbera.common.Defines.DefinesHighlightToolbarButton;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesToolBarView;
import com.norbera.common.Defines.DefinesToolbarButton;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.io.File;
import java.util.ArrayList;

public class SlidesActivity extends BaseDetailActivity implements
DefinesGalleryViewHandler, DefinesHighlightHandoutButtonHandler, DownloadLibraryHandler, View.OnClickListener {

	/**
	 * Defines the TAG name for logging
	 */
	public static final String TAG = "SlidesActivity";
	
	/**
	 *  if true library will be used for slide images
	 */
	boolean bUseLibraryForImages = true;

	/**
	 * 	if true when an authentication sequence has occurred
	 */
	boolean authError = false;
	
	/**
	 * if true when indicates a 403 forbidden error occurred
	 */	
	boolean b403Error = false;
	
	/**
	 * if true the NorbeRa Connect login page has already been launched
	 */	
	protected boolean bEPConnectLogin = false;
	
	/**
	 * Adapter for the GalleryView
	 */	
	private AddImgAdp imageAdapter = null;
	
	/**
	 * The OPF for this xpub document
	 */	
	private ParseOpf opf;

	/**
	 * the Url for this xpub
	 */		
	private String url = "";
	
	/**
	 * the UID for this xpub
	 */			
	private String uid = "";
	
	/**
	 * the number of items
	 */				
	int itemRefCnt = 0;
	
	/**
	 * the last current index (page number)
	 */				
	int lastCurIndex = -1;
	
	/**
	 * the current index (page number)
	 */				
	int curIndex = 0;

	/**
	 * the width of the screen (pixels)
	 */				
	int screenWidth;
	
	/**
	 * the height of the screen (pixels)
	 */				
	int screenHeight;

	/**
	 * the DefinesGalleryView 
	 */					
	private DefinesGalleryView definesGalleryView;

	/**
	 * the DefinesTextView for displaying the selected Note (if it exists)
	 */						
	private DefinesTextView definesNoteView;

	/**
	 * the DefinesTextView for displaying the current slide number out of total
	 */							
	private DefinesTextView definesSlideNumView;
	
	/**
	 * the DefinesToolBarView
	 */								
	private DefinesToolBarView toolBar;
	
	/**
	 * the DefinesHighlightToolbarButton for the Favorite button
	 */									
	private DefinesHighlightToolbarButton starButton;
	
	/**
	 * the DefinesHighlightToolbarButton for the Note button
	 */									
	private DefinesHighlightToolbarButton noteButton;
	
	/**
	 * The login identifier for the xpub document as defined in the database
	 */	
	private final String loginIdentifier = "urn:norbera:udent:xpub";
		
	/**
	 * The DownloadLibraryXpub to use to download slides
	 */										
	private DownloadLibraryXpub xpubLibrary = null;

	/**
	 * Called to create the SlidesActivity
	 * @param savedInstanceState - the Bundle with persistent data to be created from (if any)
	 */						
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
	    // Without extras, url and uid keep their "" defaults, and BuildActivityAfterViewsCreated
	    // then closes the activity because "" does not start with "http".
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        url = extras.getString("url");
	        uid = extras.getString("uid");
	    }
	    GetGalleryViewAdapter();	
	    // SetHandler reads uid and curIndex to load the first note, so both are set here.
	    curIndex = SlidesActivity.GetCurIndex(this, uid);
		return true;
	}

	/**
	 *	Gets the index for the current slide being viewed (from the UserProfile)
	 * @param context - The Context to use
	 * @param uid - the uid of the current xpub document
	 * @return Returns the index for the current slide being viewed (from the UserProfile)
	 */	
	public static int GetCurIndex(Context context, String uid) {
		// A missing item or an empty value means slide 0. A value that is not a decimal integer
		// makes parseInt throw NumberFormatException.
		UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("media", "page", uid, "0");
		if ((item != null) && item.GetVal().length() > 0)
			return Integer.parseInt(item.GetVal());
		return 0;
	}
	
	/**
	 *	Stores the index for the current slide being viewed (to the UserProfile)
	 */	
	public void SetCurIndex(String uid) {
		// Uses the same keys, "media", "page", uid and "0", that GetCurIndex reads.
		ApplicationData.GetUserProfile(this).Add(this, "media", "page", uid, "0", "store", String.valueOf(curIndex));
	}
	
	/**
	 *	Determines if the network is accessible or not
	 * 	@return Returns true if the network is accessible
	 */	
	public boolean isOnline() {
		// When offline, a blocking dialog is shown as a side effect before false is returned.
		boolean online = true;
	    if (!ApplicationData.isOnline(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Network is currently unavailable!")
			       .setCancelable(false)
			       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			online = false;
	    }	
	    return online;
	}

	/**
	 * Called after the DefinesView hierarchy is created; closes the Activity if the URL is invalid
	 */						
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// Any url not starting with "http" closes the activity, and true is returned either way.
		if (!url.startsWith("http")) {
			Toast.makeText(this, "Invalid URL!", Toast.LENGTH_LONG).show();
			finish();
		}
		return true;
	}

	/**
	 * Called to create the Did User know alert for this Activity
	 */	
	@Override
	public void CallDidYouKnow(Context context, int id)
	{
		NorbeRaActivity.DidYouKnow(context, "SlidesActivity", EPLocal.GetString(216));
	}
	
	/**
	 * Determines if a handler exists
	 * @return Returns true if a handler exists
	 */
	@Override
	protected boolean HasHandler() {
		return true;
	}

	/**
	 * Sets up the DefinesView hierarchy that contains all of the controls for the Activity
	 * @param definesView - The DefinesView (usually a DefinesTabView) that all views should be added to
	 * @return Returns the DefinesView with all controls added
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();  
		
		definesGalleryView = (DefinesGalleryView)definesView;
		definesGalleryView.SetHandler(this);
		definesGalleryView.SetBackgroundColor(0xff000000); 
		if (screenWidth < screenHeight) {// Portrait
			// Worked size: 480x800 portrait gives 420 x 534, since 800/3 truncates to 266.
			definesGalleryView.SetWidthHeight(screenWidth - 60, screenHeight - (screenHeight/3) );				
		} 
		else {
			// On the two device models matched here, landscape takes 20 more pixels off the
			// height; e.g. 1024x600 gives 964 x 380 instead of 964 x 400.
			if ( (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.equals("KFOT")) )) {
				definesGalleryView.SetWidthHeight(screenWidth - 60, (screenHeight - (screenHeight/3))-20 );				
			}
			else {
				definesGalleryView.SetWidthHeight(screenWidth - 60, screenHeight - (screenHeight/3));				
			}
		}
				
		DefinesLinearView masterVer = new DefinesLinearView(context, false);
		masterVer.SetHeightWrap(true);
		masterVer.SetBackgroundColor(0xff000000);
		masterVer.SetGravity(Gravity.CENTER);
		
		DefinesLinearView starVerLayout = new DefinesLinearView(context, false);
		starVerLayout.SetBackgroundColor(0xff000000);
		starVerLayout.SetGravity(Gravity.TOP);
		starVerLayout.SetWidthWrap(false);
		starVerLayout.SetHeightWrap(true);
		
		DefinesLinearView starHorLayout = new DefinesLinearView(context, true);
		starHorLayout.SetBackgroundColor(0xff000000);
		starHorLayout.SetWidthWrap(false);
		starHorLayout.SetHeightWrap(true);

		DefinesLinearView tmpHorLayout = new DefinesLinearView(context, true);
		tmpHorLayout.SetBackgroundColor(0xff000000);
		tmpHorLayout.SetGravity(Gravity.LEFT);
		tmpHorLayout.SetWidthWrap(false);
		tmpHorLayout.SetHeightWrap(true);
		// Both halves have weight 1, so they split the width equally and the slide number sits in
		// the right half.
		tmpHorLayout.SetWeight(1);

		DefinesLinearView tmpHorLayout2 = new DefinesLinearView(context, true);
		tmpHorLayout2.SetBackgroundColor(0xff000000);
		tmpHorLayout2.SetGravity(Gravity.RIGHT);
		tmpHorLayout2.SetWidthWrap(false);
		tmpHorLayout2.SetHeightWrap(true);
		tmpHorLayout2.SetWeight(1);
		
		definesSlideNumView = new DefinesTextView(context);
		definesSlideNumView.SetBackgroundColor(0xff000000);
		definesSlideNumView.SetTextColor(0xffffffff);
		definesSlideNumView.SetText(EPLocal.GetString(152));
		definesSlideNumView.SetTextSize(12);
		definesSlideNumView.SetMinimumWidth(70);
		definesSlideNumView.SetHidden(false);
		definesSlideNumView.SetGravity(Gravity.RIGHT);
		
		tmpHorLayout2.AddDefinesView(definesSlideNumView, context);
		
		starHorLayout.AddDefinesView(tmpHorLayout, context);
		starHorLayout.AddDefinesView(tmpHorLayout2, context);
		starVerLayout.AddDefinesView(starHorLayout, context);

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetBackgroundColor(0xff000000);
		verLayout.SetGravity(Gravity.BOTTOM);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);

		definesNoteView = new DefinesTextView(context); 
		definesNoteView.SetBackgroundColor(0xff000000);
		definesNoteView.SetTextColor(0xffffffff);
		definesNoteView.SetText("");
		definesNoteView.SetTextSize(12);
		if (screenWidth < screenHeight) // Portrait
			definesNoteView.SetMinimumHeight(screenHeight / 6);
		definesNoteView.SetGravity(Gravity.LEFT);
		String txt = NotesViewActivity.GetNote(context, "media", "note", uid, String.valueOf(curIndex));
		// Notes over 150 characters are cut to 150 and get "  ..." appended, 155 characters in
		// all. SetNoteText applies the same rule.
		if (txt.length() > 150) {
			txt = txt.substring(0,150);
			txt += "  ...";
		}
		definesNoteView.SetText(txt);
		definesNoteView.SetHidden(false);
		
		toolBar = new DefinesToolBarView(context);
		if (screenWidth > screenHeight) // Landscape allows 2 rows
			toolBar.SetOrientLandscape(true);
		else
			toolBar.SetOrientLandscape(false);
			
		
		toolBar.SetBackgroundColor(0xff000000);
		toolBar.SetBackgroundImage("gradient_toolbar");
		
		DefinesToolbarButton leftButton = new DefinesToolbarButton(context, this, true, "back", "sp_tb_backxml", "sp_tb_back_sel", "sp_tb_back" );
		toolBar.AddDefinesButton(leftButton, context);
	
		DefinesToolbarButton rightButton = new DefinesToolbarButton(context, this, true, "next", "sp_tb_nextxml", "sp_tb_next_sel", "sp_tb_next" );
		toolBar.AddDefinesButton(rightButton, context);
	
		// starButton and noteButton can stay null when hidden, so RefreshToolbar checks them.
		if (!ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS) {
			starButton = new DefinesHighlightToolbarButton(context, this, true, "star", "sp_tb_starxml", "sp_tb_star_yelxml", "sp_tb_star_sel", "sp_tb_star_xml" );
			toolBar.AddDefinesButton(starButton, context);
		}

		if (!ApplicationData.Get(context).EP_HIDE_ALL_NOTE_HANDOUTS) {
			noteButton = new DefinesHighlightToolbarButton(context, this, true, "note", "sp_tb_composexml", "sp_tb_compose_yelxml", "sp_tb_compose_sel", "sp_tb_composexml" );
			toolBar.AddDefinesButton(noteButton, context);
		}
						
		DefinesToolbarButton outButton = new DefinesToolbarButton(context, this, true, "out", "sp_tb_sendxml", "sp_tb_send_sel", "sp_tb_send" );
		toolBar.AddDefinesButton(outButton, context);
		
		DefinesToolbarButton closeButton = new DefinesToolbarButton(context, this, true, "close", "sp_tb_donexml", "sp_tb_done_sel", "sp_tb_done" );
		toolBar.AddDefinesButton(closeButton, context);
	
		verLayout.AddDefinesView(definesNoteView, context);
		verLayout.AddDefinesView(toolBar, context);

		masterVer.AddDefinesView(starVerLayout, context);
		masterVer.AddDefinesView(definesGalleryView, context);
		masterVer.AddDefinesView(verLayout, context);
		
		return masterVer;
	}

	/**
	 *	Gets the BaseAdapter that is used for the GalleryView
	 */		
	@Override
	public BaseAdapter GetGalleryViewAdapter() {
		if (imageAdapter == null)
			imageAdapter = new AddImgAdp(this, getBaseContext());
		return imageAdapter;
	}

	/**
	 *	Notifies when a DownloadLibrary event has occurred
	 * @param context - The Context to use
	 */			
	@Override
	public void DownloadLibraryUpdate(Context context, String url) {
		// A successful update clears authError, so the next auth error retries stored credentials
		// again before any prompt.
		authError = false;
		// The library can report other downloads; only URLs under this xpub's url are handled.
		if (url.startsWith(this.url)) {
			DownloadLibraryItem item = xpubLibrary.GetItem(url);
			if (item != null) {
				// The OPF arrived. If it is the library's only item and is not local, the slides
				// cannot be listed, so the download is cancelled and the activity closes.
				if (url.equals(xpubLibrary.GetURL() + "/OEBPS/default.opf")) {
					if ( (xpubLibrary.GetNumItems() == 1) && (!item.GetLocal()) ) {
		            	Toast.makeText(this, EPLocal.GetString(223), Toast.LENGTH_SHORT).show();
		                xpubLibrary.cancel();
		                finish();
					}
					if (ApplicationData.EP_DEBUG)
						Log.i(TAG, "DownloadLibraryUpdate: " + EPUtility.GetLastPathItemFromString(url));
					// The slide count comes from the library, and the URL list is rebuilt from it.
					itemRefCnt = xpubLibrary.GetNumSlides();
					updateDownloadOpfAndParseInUi();
				}
				else  {
					if (ApplicationData.EP_DEBUG)
						Log.i(TAG, "DownloadLibraryUpdate: " + EPUtility.GetLastPathItemFromString(url));
					// A slide image finished; refreshing makes the gallery call getView again,
					// which now finds the local file.
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 *	Called to download OPF file for the slides and parse it
	 */			
	protected void DownloadOpfAndParse() {
		String opf_url = url;
		opf_url += "/OEBPS/default.opf";
		opf = new ParseOpf(opf_url);
		itemRefCnt = opf.itemRefCnt;
	}
	
	/**
	 * Handler used to post results to the UI thread
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Runnable that updates the GUI
	 */	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateDownloadOpfAndParseInUi();
		}
	};

	/**
	 *	Called to start the file download and parsing thread
	 */	
	protected void startDownloadOpfAndParse() {
		Thread thread = new Thread()  
		{  
			public void run()
			{  
				// The OPF is parsed on this worker thread; the UI update is posted only after
				// parsing completes, so itemRefCnt is set when the URL list is built.
				DownloadOpfAndParse();
				mHandler.post(mUpdateResults);

			}
		};
		thread.start();
	}	

	/**
	 *	Called to update the UI after refresh
	 */	
	private void updateDownloadOpfAndParseInUi() {
		// Does nothing until the adapter exists. Slide URLs are 1-based; e.g. itemRefCnt 3 gives
		// url + "/OEBPS/images/slide1.png" through "slide3.png". SetUrlList discards earlier
		// views, and MoveTo returns to the restored slide.
		if (imageAdapter != null) {
	        ArrayList<String> items = new ArrayList<String>();
	        String png_url;
			for (int idx = 0; idx < itemRefCnt; idx++) {
				png_url = url;
				png_url += "/OEBPS/images/slide";
				png_url += (idx + 1);
				png_url += ".png";
				items.add(png_url);
			}
	        imageAdapter.SetUrlList(items);
			imageAdapter.notifyDataSetChanged();
			if (ApplicationData.EP_DEBUG) Log.i(TAG, "BuildActivityAfterViewsCreated: returning to slide index = " + curIndex);
			definesGalleryView.MoveTo(curIndex);
		}
	}
	
   /**
    * Called when the system configuration changes because of actions such as display rotation
    * @param newConfig - The new Configuration
    */	
    public void onChangeConfiguration(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }	
    
	 /**
	  * Called when a download fails
	  * @param url - The URL of the failed download
	  */	 
	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
		if (!ApplicationData.isOnline(this))
			xpubLibrary.cancel();
		// The activity closes only when the library holds a single item whose file cannot be
		// parsed as an OPF. A failed slide image with a usable OPF keeps the activity open.
		if ( (xpubLibrary.GetNumItems() == 1) && (!xpubLibrary.ParseOpf(xpubLibrary.GetItem(url).GetFilePath())) ) {
			if (bNoSpace)
				Toast.makeText(this, EPLocal.GetString(223) + " - " + EPLocal.GetString(363), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, EPLocal.GetString(223) , Toast.LENGTH_SHORT).show();
		    // The OPF entry is reset so the next open fetches it again.
		    if (url.endsWith(".opf"))
		    	xpubLibrary.ResetItem(url);
            finish();
		}
	}	
	
	/**
	 *	Shows an Alert Dialog box for a permission error and closes the Activity
	 */	
	public void DownloadLibraryPermissionError(String url) {
		// Several downloads can fail with 403, so b403Error lets only the first one show the
		// dialog. Result 12 is the same code the close button returns.
		if (!b403Error) {
			b403Error = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ApplicationData.GetDefine(this, "EP_INVALID_PERMISSION_MSG"))
			       .setCancelable(false)
			       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   setResult(12);
			        	   finish();
						}
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}	
	
	private EditText userEdit = null;
	private EditText passEdit = null;
	/**
	 *	Shows an Alert Dialog box for the Login Credentials
	 */	
	public void DownloadLibraryAuthenticationError(String url) {
		// The first authentication error with a stored username retries with the stored
		// credentials. authError is set at the end of this method and cleared only by
		// DownloadLibraryUpdate, so a second error with no successful download in between falls
		// through to the login paths below.
		String user = ApplicationData.GetUsername(this, loginIdentifier);
		String pass = ApplicationData.GetPassword(this, loginIdentifier);
		if ( (user.length() > 0) && (!authError)) {
			if (ApplicationData.EP_DEBUG)
				Log.i(TAG, "DownloadLibraryAuthenticationError: " + url);
			if (ApplicationData.EP_DEBUG)
				Log.i(TAG, "DownloadLibraryAuthenticationError: user = " + user);
			xpubLibrary.SetUsernamePassword(user, pass);
			xpubLibrary.AddNextToDownload();
		}
		else {
			String userProfileEnabled = ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED");
			String oneSignOnEnabled = ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED");

			// Both defines must equal "true". A user who is not logged in gets the login web page
			// once; a later auth error while bEPConnectLogin is set closes the activity.
			if (userProfileEnabled.equals("true") && oneSignOnEnabled.equals("true")) {
				if (!ApplicationData.GetUserProfile(this).IsLoggedIn(this)) {
					if (!ApplicationData.isOnline(this)) 
						Toast.makeText(this, "Internet unvailable!", Toast.LENGTH_SHORT).show();
					else if (!bEPConnectLogin) {
						NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
						bEPConnectLogin = true;
					}
					else
						finish();
				}
				else {
					if (ApplicationData.EP_DEBUG)
						Log.i(TAG, "DownloadLibraryAuthenticationError: " + url);
					if (ApplicationData.EP_DEBUG)
						Log.i(TAG, "DownloadLibraryAuthenticationError: user = " + user);
					xpubLibrary.SetUsernamePassword(user, pass);
					xpubLibrary.AddNextToDownload();
				}
			}
			else  {
				// The dialog fields always start blank; stored credentials are not prefilled.
				user = "";
				pass = "";
				if (!ApplicationData.GetDefine(this, "EP_SECURE_PPT_FILES_SETTING").equals("Enabled")) {
					userEdit = new EditText(this);
					userEdit.setText(user);
					// TYPE_NULL keeps the keyboard from opening on its own, so each field forces
					// the soft input open when it gains focus.
					userEdit.setInputType(InputType.TYPE_NULL);
					userEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				        @Override
				        public void onFocusChange(View v, boolean hasFocus) {
				            if (hasFocus) {
				            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				            	imm.showSoftInput(v, InputMethodManager.SHOW_FORCED); 
				            }
				        }
				    });
	
					passEdit = new EditText(this);
					passEdit.setText(pass);
					passEdit.setInputType(InputType.TYPE_NULL);
					passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				        @Override
				        public void onFocusChange(View v, boolean hasFocus) {
				            if (hasFocus) {
				            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				            	imm.showSoftInput(v, InputMethodManager.SHOW_FORCED); 
				            }
				        }
				    });
					View view = NorbeRaViewFactory.CreateUsernameDialogView(this, this, "ep_slides", EPLocal.GetString(217), "", null, null, userEdit, passEdit);
			
					alertDialog = new Dialog(this);
					alertDialog.setTitle(EPLocal.GetString(218));
					alertDialog.setContentView(view);
					alertDialog.show();
					passEdit.requestFocus();
				}
				else {
					Toast.makeText(this, "Authentication Error on download", Toast.LENGTH_SHORT).show();
				}
			}
		}
		authError = true;
	}
	
	private Dialog alertDialog;
	/**
	 * Handles events from buttons in an alert dialog
	 * @param v - The View of the Button that was pressed
	 */
	@Override
	public void onClick(View v) {
		// Only tagged views, the dialog's buttons, are handled here. userEdit and passEdit are set
		// only once the credential dialog has been built, so untagged clicks must not reach this
		// code first.
		if (v.getTag() != null) {
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
    		imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);
			String val = (String) v.getTag();
			// Entered credentials are saved under loginIdentifier before the retry, so the next
			// auth error reuses them through the stored-credential path.
			if (val.equals("user:ok")) {
				ApplicationData.SetUsername(this, loginIdentifier, userEdit.getText().toString());
				ApplicationData.SetPassword(this, loginIdentifier, passEdit.getText().toString());
				xpubLibrary.SetUsernamePassword(userEdit.getText().toString(), passEdit.getText().toString());
				if (xpubLibrary.AddNextToDownload()) {
				}
				alertDialog.dismiss();
			}
			else if (val.equals("user:cancel")) {
				alertDialog.dismiss();
			}
		}
	}	
	
	/**
	 *	Notifies when a DownloadLibrary progress item changes to show the percent completed
	 * @param url - The URL of the download
	 */			
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {

	}

	/**
	 *	Called to redraw the Toolbar
	 */	
	private void RedrawToolbar() {
		if (toolBar != null)
			toolBar.GetView().invalidate();
	}

	/**
	 *	Called when the Like (favorites) is changed
	 * @return Returns 0 if Like is removed (e.g. became unselected) otherwise 1
	 */	
	public int OnHandoutButtonClickLike(int id, int curIndex) {
		// Likes are keyed by uid and slide index. The like or unlike operation runs only when the
		// profile change succeeds, but the toolbar is redrawn either way.
		int val;
		if (!SlidesActivity.LikeExists(this, uid, String.valueOf(curIndex))) {
			if (SlidesActivity.LikeAdd(this, uid, String.valueOf(curIndex))) {
				NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), uid);
			}
			RedrawToolbar();
			val = 1;
		}
		else {
			if (SlidesActivity.LikeRemove(this, uid, String.valueOf(curIndex))) {
				NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), uid);
			}
			RedrawToolbar();
			val = 0;
		}
		return val;
	}
	
	/**
	 * Handles click events from the toolbar buttons
	 * @param context - The Context to use
	 * @param name - The name of the button
	 * @param id - the current value of the button
	 * @param itemIndex - the index of the item
	 */
	@Override
	public int OnHandoutButtonClick(Context context, String name, int id, int itemIndex) {
		// With no slides, every button but close is ignored and keeps its id.
		if ((GetGalleryViewAdapter().getCount() == 0) && (!name.equals("close"))) {
			return id;
		}
		else if (name.equals("back")) {
			id = 0;
			// The position is read from the gallery first because the user may have swiped. Moves
			// stay within 0 to count - 1.
			curIndex = definesGalleryView.GetPos();
			if (ApplicationData.EP_DEBUG) Log.i(TAG, "NEXT: curIndex = " + curIndex);
			if ((curIndex - 1) >= 0) {
				curIndex = curIndex - 1;
				definesGalleryView.MoveTo(curIndex);
				if (lastCurIndex != curIndex)
					SetNoteText();
			}
				
			RefreshToolbar();
		}
		else if (name.equals("next")) {
			id = 0;
			curIndex = definesGalleryView.GetPos();
			if (ApplicationData.EP_DEBUG) Log.i(TAG, "BACK: curIndex = " + curIndex);
			if ( (curIndex+1) < GetGalleryViewAdapter().getCount()) {
				curIndex = curIndex + 1;
				definesGalleryView.MoveTo(curIndex);
				if (lastCurIndex != curIndex)
					SetNoteText();
			}
			RefreshToolbar();
		}
		else if (name.equals("star")) {
			// Star returns the new toggle state (1 liked, 0 not); every other button resets its id
			// to 0.
			id = OnHandoutButtonClickLike(id, curIndex);
			return id;
		}
		else if (name.equals("note")) {
			id = 0;
			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, "media", "note", uid, String.valueOf(curIndex));
		}
		else if (name.equals("out")) {
			id = 0;
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(uid, mediaData);
			String subject = ApplicationData.GetDefine(context, "EP_APP_NAME");
			
			String body =  "<html><head>\n";
			body += "<style type=\"text/css\">\n";
			body += "</style>\n";
			body += "</head><body>\n";
			body += "<h3 style=\"color:#505050;font-style:italic;\">";
			body += ApplicationData.GetDefine(context, "EP_APP_NAME");
			body += " Slide Notes for\n";
			body += "<i>" + mediaData.GetName() + "</i>";
			body += "</h3>\n";
			if (GetGalleryViewAdapter().getCount() > 1)
				body += "\n\n<p><a href=\"" + url + "/index.php?page=" + curIndex + "\">Click here to view all slides.</a></p><p>\n";
			else
				body += "\n\n<p><a href=\"" + url + "/index.php?page=" + curIndex + "\">Click here to view slide.</a></p><p>\n";
			body += NotesViewActivity.GetNote(context, "media", "note", uid, String.valueOf(curIndex));
			body += "</p><hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n";
			body += "<p align=\"right\"><font color=\"gray\"> " + EPLocal.GetString(96) + " <a href=\"http://www.vendor.example\">NorbeRa</a></font></p>\n";
			body += "</body></html>";
	        NorbeRaLaunchFactory.LaunchEmailActivity(this, context, "", subject, body);	
		}
		else if (name.equals("close")) {
			id = 0;
			setResult(12);
			finish();
		}
		else 
			id = 0;
		return id;
	}		
	
	/**
	 *	Called to activate library if necessary
	 */	
	public void Init() {
		// Runs on every resume. An existing "xpub" library item for this url is reused: known
		// slides are shown at once, downloading resumes, and this activity registers for
		// callbacks. A new item is created only when online, and isOnline shows its own dialog
		// when offline.
		if (bUseLibraryForImages) {
			DownloadLibrary library = ApplicationData.Get(this).GetDownloadLibrary(this);
			if (library != null) {
				DownloadLibraryItem item = library.GetItem(url);
				if (item != null && item.GetType().equals("xpub")) {
					xpubLibrary = (DownloadLibraryXpub)item;
					if (xpubLibrary.GetNumSlides() > 0) {
						itemRefCnt = xpubLibrary.GetNumSlides();
						updateDownloadOpfAndParseInUi();
					}
					xpubLibrary.AddNextToDownload();
					xpubLibrary.Register(this);
				}
				else {
					if (isOnline()) {
						xpubLibrary = library.AddXpubLibrary(this, url);
						xpubLibrary.Register(this);
					}
				}
			}
			else {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Unble to retrieve DownloadLibrary");
			}
		}
	}
	
	/**
	 *	Called when the Activity is resumed
	 */		
	@Override
	public void onResume() {
		super.onResume();
		Init();
		RefreshToolbar();
	}
	
	/**
	 *	Called to refresh the Toolbar
	 */	
	private void RefreshToolbar() {
		if (starButton != null)
			starButton.Refresh(this);
		if (noteButton != null)
			noteButton.Refresh(this);
		RedrawToolbar();
	}
	
	/**
	 *	Called when the Activity is paused
	 */	
	@Override
	public void onPause() {
		super.onPause();

		// Pairs with Register in Init, so library callbacks do not reach a paused activity.
		if (xpubLibrary != null)
			xpubLibrary.UnRegister(this);
		if (ApplicationData.EP_DEBUG) Log.i(TAG, "onPause: storing for uid= " + uid + " curIndex: " + curIndex);
		// Saves the slide position that GetCurIndex restores on the next open.
		SetCurIndex(uid);
	}
	
	/**
	 *	Called to update the current note displayed on the note DefinesTextView
	 */		
	private void SetNoteText() {
		Context context = getBaseContext();
		String txt = NotesViewActivity.GetNote(context, "media", "note", uid, String.valueOf(curIndex));
		if (txt.length() > 150) {
			txt = txt.substring(0,150);
			txt += "  ...";
		}
		definesNoteView.SetText(txt);
		// In landscape the note is hidden and the slide number blanked. In portrait the number is
		// 1-based; e.g. curIndex 4 of 12 shows "5/12".
		if (screenWidth > screenHeight) { // Landscape
			definesNoteView.SetHidden(true);
			definesSlideNumView.SetText("");
		}
		else { 
			definesNoteView.SetHidden(false);
			int numSlides = GetGalleryViewAdapter().getCount();
			if (numSlides > 0) {
				definesSlideNumView.SetHidden(false);
				definesSlideNumView.SetText(((int)(curIndex+1)) + "/" + numSlides);
			}
			else
				definesSlideNumView.SetText("");
		}
		// Recording the shown index lets callers skip redundant note refreshes.
		lastCurIndex = curIndex;
	}

	/**
	 * Handles the callback from an activity that was launched from this Activity
	 * @param requestCode - The request code that was passed in when launching the child Activity
	 */		
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Refreshes for any request code, since a launched notes screen may have changed the
	    // current note.
	    SetNoteText(); 
	}
	
	/**
	 * Called when an image in the gallery is selected to update the current popup note
	 * @param index - The current selected index of the selected image
	 */	
	@Override
	public void OnItemSelected(int index) {
		curIndex = index;
		if (ApplicationData.EP_DEBUG) Log.i(TAG, "OnItemSelected(" + index + ")");
		if (curIndex != lastCurIndex)
			SetNoteText();
	}
	
	/**
	 * getCount is the size of the list SetUrlList fills, one entry per slide URL.
	 */
	public class AddImgAdp extends BaseAdapter implements ImageReceivedCallback {
	    int GalItemBg;

	    ArrayList<ImageView> imgViewList = null;
	    ArrayList<String> urlList = null;

	    public AddImgAdp(Activity context, Context c) {
	    	imgViewList = new ArrayList<ImageView>();
	    	urlList = new ArrayList<String>();
	    }
	    
	    public void SetUrlList(ArrayList<String> urls) {
	    	imgViewList.clear();
	    	urlList.clear();
	    	for (int idx = 0; idx < urls.size(); idx++) {
	    		imgViewList.add(null);
	    		urlList.add(urls.get(idx));
	    	}
	    }
	    
		@Override
		public int getCount() {
			return imgViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	    /**
	     * The view id is set to the slide position so onImageReceived can tell which slide a view
	     * shows.
	     */
	    public ImageView SetImageView(Context context, ImageView oldIv, final int position) {
			ImageView iv = null;

			if (oldIv == null) {
				if (ApplicationData.EP_DEBUG) Log.i(TAG, "Creating slide: " + position);
				iv = new ImageView(context);
				iv.setId(position);
			} else {
				if (ApplicationData.EP_DEBUG) Log.i(TAG, "Reusing slide: " + position);
				iv = oldIv;
				iv.setId(position);
			}

			try {
				// Placeholder image shown while the slide is loading
				Bitmap bitMap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bitMap);

				Paint paintBackgroundWhite = new Paint();
				paintBackgroundWhite.setColor(0xFFFF0000);
				paintBackgroundWhite.setTextSize(30);
				canvas.drawText("Loading " + (position+1) + " ...", screenWidth/5, screenHeight/2, paintBackgroundWhite );
				iv.setImageBitmap(bitMap);
			} catch (OutOfMemoryError e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "createBitmap exception: " + e.getLocalizedMessage());
			} catch (Exception e) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "exception: " + e.getLocalizedMessage());
			}

			try {
				if (position < urlList.size()) {
					if (bUseLibraryForImages) {
						// A slide missing from the library is added, a slide not yet local is
						// downloaded, and only a local slide is decoded here.
						DownloadLibraryItem item = xpubLibrary.GetItem(urlList.get(position));
						if (item == null)
							xpubLibrary.AddItem(context, urlList.get(position));
						else if (item.GetLocal() == false) {
							item.Download(SlidesActivity.this);
						}
						else if (item.GetLocal() == true) {
							File file = new File(item.GetFilePath());
							if (file.exists()) {
								if (ApplicationData.EP_DEBUG) Log.i(TAG, "Slide exists: " + item.GetURL());
							}
							else {
								if (ApplicationData.EP_DEBUG) Log.i(TAG, "Slide does not exist: " + item.GetURL());
								// A local item whose file is gone is reset in the library, so it
								// is fetched again.
								xpubLibrary.ResetItem(item.GetURL());
							}
							try {
								Bitmap myBitmap = BitmapFactory.decodeFile(item.GetFilePath());
								iv.setMinimumWidth(screenWidth - 40);
								iv.setMinimumHeight(screenHeight - 100);
								iv.setImageBitmap(myBitmap);
							} catch (OutOfMemoryError e) {
								if (ApplicationData.EP_DEBUG) Log.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
								Toast.makeText(SlidesActivity.this, "Out of Memory Error!", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
							}
						}
					}
					else 
						new ImageReceiver(urlList.get(position), this, iv);
				}
			} catch (Exception e) {
				// Any other failure is rethrown unchecked from getView.
				throw new RuntimeException(e);
			}
			return iv;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return SetImageView(parent.getContext(), (ImageView)convertView, position);
		}
	
		@Override
		public void onImageReceived(
				final Activity activity, final ImageDisplayer displayer) {
			// picture is downloaded, add it to the UI
			if (activity != null) {
				// only display the image if its slide is next to the current one
				int id = displayer.GetCurrentImageView().getId();
				// Only slides within one place of the current slide are shown; e.g. with curIndex
				// 5, only images for views with ids 4, 5 and 6 are posted to the UI thread, and
				// any others are dropped.
				if ( (curIndex >= (id - 1)) && (curIndex <= (id + 1)) ) {
					if (ApplicationData.EP_DEBUG) Log.i(TAG, "Decoding ImageView");
					activity.runOnUiThread(displayer);
				}
				else if (ApplicationData.EP_DEBUG) Log.i(TAG, "ImageView discarded");
			}
		}
	}
	
    public static boolean NoteAdd(Context context, String uid, String idx) {
		return ApplicationData.GetUserProfile(context).Add(context, "media", "note", uid, idx, "store", uid);
	}

	public static boolean NoteRemove(Context context, String uid, String idx) {
		return ApplicationData.GetUserProfile(context).Remove(context, "media", "note", uid, idx);
	}
	
	public static boolean NoteGet(Context context, String uid, String val, String idx) {
		boolean bExists = false;
		UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("media", "note", uid, idx);
		if (item != null) {
			item.GetVal();
			bExists = true;
		}
		return bExists;
	}
	
    /**
     * A like is stored as "true" under media, like, uid and the slide index.
     */
    public static boolean LikeAdd(Context context, String uid, String idx) {
		return ApplicationData.GetUserProfile(context).Add(context, "media", "like", uid, idx, "store", "true");
	}

	public static boolean LikeRemove(Context context, String uid, String idx) {
		return ApplicationData.GetUserProfile(context).Remove(context, "media", "like", uid, idx);
	}
	
	public static boolean LikeExists(Context context, String uid, String idx) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "media", "like", uid, idx);
	}

	@Override
	protected String GetTable() {
		return "media";
	}

	@Override
	protected String GetUid() {
		return uid;
	}

	@Override
	public boolean IsHandoutButtonHighlighted(String name) {
		boolean bIsHighlighted = false;
		// Only "star" and "note" can be highlighted: star when the slide is liked, note when its
		// note is non-empty.
		if (name.equals("star"))
			bIsHighlighted = SlidesActivity.LikeExists(this, uid, String.valueOf(curIndex));
		else if (name.equals("note")) {
			if (NotesViewActivity.GetNote(this, "media", "note", uid, String.valueOf(curIndex)).length() > 0)
				bIsHighlighted = true;
			else
				bIsHighlighted = false;
		}
		return bIsHighlighted;
	}

}
