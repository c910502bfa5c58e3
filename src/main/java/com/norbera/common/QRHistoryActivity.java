package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesIconWithTitle;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the scanned QR history. On the first resume it opens the QR reader instead, unless it was
 * started with a qr history URN. Rows are supplied through the DefinesListViewHandler callbacks.
 */
public class QRHistoryActivity extends NorbeRaActivity  implements DefinesListViewHandler {

	/** Handler for the view that will be displayed on the screen by DefinesListView*/
	DefinesListView definesListView = null;

	/**Handler for the Adapter that DefinesListView requires*/
	private BaseAdapter listViewAdapter = null;

	/**The list of maps that store the scanned history entries shown in the listview*/
	private ArrayList<Map <String, String>> scanMapList  = new ArrayList <Map <String, String>>();

	/**
	 * Set once the reader has been started or an item opened. After that, onResume reloads the
	 * list instead of starting the reader again, and LoadContent may show its error toast.
	 */
	private boolean qrReaderLaunched = false;

	/**
	 * Cleared only when the launch URN parses as qr history, so the first resume shows the list
	 * directly.
	 */
	private boolean bLaunchQRReader = true;
	
	/**
	 * Called by NorbeRaActivity's onCreate before the views are built.
	 * 
	 * <P>
	 * Reads the launch URN; a qr history URN shows the history list without opening the QR reader.
	 *
	 * @pre none
	 * @post none
	 * @return true
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){ 
				
	    // A missing extras bundle throws here. It is caught and only logged in debug builds, so
	    // bLaunchQRReader stays true and the reader opens.
	    try {
	        Bundle bundle = this.getIntent().getExtras();
	        String urn =bundle.getString("url");
	        
	        if (urn != null) {
	        	
	        	//if this is an actual URN
	        	ArrayList<String> valueList = new ArrayList<String>();
	        	// Only whether the URN matches matters; the parsed values are not read.
	        	if (EPUtility.ParseURN(urn, "qr", "history", valueList)) {
		        	bLaunchQRReader = false;
	        	}
	        }
	    } catch (Exception e) {
	    	if (ApplicationData.EP_DEBUG) Log.e("QRActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
	    }
		
		// Always true, so a bad or missing URN never stops creation.
		return true;
	}

	
	/**
	 * Called by NorbeRaActivity's BuildContentViews at the time the what normally the header view is built and after the header is attached to the content view. 
	 *
	 * @return Return true if you don't want the header added to your content view
	 * @pre none
	 * @post none
	 */
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	/*
     * CallDidYouKnow
     * @see com.norbera.common.NorbeRaActivity#CallDidYouKnow(android.content.Context, int)
     */
    public void CallDidYouKnow(Context context, final int layoutId){
    	//does nothing because this class does not implement the DefinesListIconViewHandler
    }  	
    
	/** 
	 * <b>public void onResume ()</b>
	 *  
	 *  This function is called to resume a previously paused Activity when the Activity is brought back to the foreground.
	 *  It creates the QR reader activity that is capturing the new QR code.
	 *  
	 *  @param None.
	 *  @return None.
	 *  @pre Called by Activity need not call directly.
     *  @post None.
	 */
	@Override
	public void onResume(){
    	super.onResume();
    	
    	//launch the reader only the first time in, unless the history itself was requested
    	
    	if (qrReaderLaunched == false && bLaunchQRReader) {
        	NorbeRaLaunchFactory.LaunchQRReceiveActivity(this, this);
    		// Set right after launching, so returning from the reader takes the reload branch.
    		qrReaderLaunched = true;
    	}
    	else {
    		//returning from the reader or elsewhere, reload the history
        	LoadContent();
        	
        	// Relies on GetListViewAdapter having been called while the views were built; until
        	// then listViewAdapter is null.
        	listViewAdapter.notifyDataSetChanged();

    	}
    	
	
	}

	@Override
	public void onPause(){
		super.onPause();
	}

    /** 
     * LoadContent
     * 
     * Description:<br>
     * <P>This function reloads the scanned history from the user profile</P>
     * @pre none
     * @post none
	*/
	public void LoadContent(){
		
		//Return the items
		int rc = ApplicationData.GetUserProfile(this).GetScannedHistory( this, scanMapList);
		
		//if there was an error and it is not the error thrown by onCreate causing a launch of the scanner
		//give the user info on what happened.
		if (rc == 0 && qrReaderLaunched  == true){
			// rc 0 is treated as a failed load. The toast is suppressed while qrReaderLaunched is
			// false, which is a first entry opened straight to the history.
			Toast.makeText(this, EPLocal.GetString(267), Toast.LENGTH_SHORT).show();
		}
	}

    /** 
     * HasHandler
     * 
     * Description:<br>
     * <P>This function returns true indicating the view is built by SetHandler.</P>
     * @pre Called by NorbeRaActivity
     * @post None.
     * @return true
	*/
    protected boolean HasHandler(){
    	return true;
    }
    
    /** 
     * SetHandler
     * 
     * Description:<br>
     * <P>This function used to include the definesLayoutView and optionally an extend immersive view inside the provided
     * defineview parameter so that it can be added to the body by NorbeRaActivity.  The function then needs to return the
     * provided view or if it wants to change the view hierarchy when the view is added to the body return null.</P>
     * 
	 * @param definesView - The DefinesView that was built from the XML file.  Include it into the view you are adding to the
	 * content body. If you want to add it to the body yourself that is ok, your responsibility to return the view from the SetHandler() 
     * @pre none
     * @post none
     * @return The view you wish to add to the body or the provided definesView after you included it in your view.
	*/
    protected DefinesView SetHandler(final DefinesView definesView) {
		Context context = getBaseContext();
		
		DefinesLinearView definesLayoutView;
		{
			definesLayoutView = new DefinesLinearView(context, false);
			resultsHeaderView  = new DefinesTitleButtonHeaderView(this, this, IsRoot());
			String title = ApplicationData.GetLayoutTitle(context, "QR");
			if (title.length() == 0){
				//title is not in layouts.xml, use default translated.
				title = EPLocal.GetString(299);
			}
			((DefinesTitleButtonHeaderView)resultsHeaderView).SetTitle(title);
			((DefinesTitleButtonHeaderView)resultsHeaderView).SetText(context, EPLocal.GetString(266), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			((DefinesTitleButtonHeaderView)resultsHeaderView).SetTag(context, EPLocal.GetString(266), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			// The right button's tag is string 266, the same as its text. onClick matches tags
			// against that string to relaunch the reader, so both must change together.
			definesLayoutView.AddDefinesView(resultsHeaderView, context);
			
			definesListView = new DefinesListView(this);
			definesListView.SetHandler(this);
			definesLayoutView.AddDefinesView(definesListView, context);

		}
		
		// The passed definesView is not used; this new header-plus-list layout is what goes into
		// the body.
		return definesLayoutView;
	}

	/**
	 * Kept equal to the 50 used for the row's minimum heights and icon width.
	 */
	public int GetRowHeight() {
		return 50;
	}

	/**
	 * Reloads the history on every count, so later get(pos) calls index the same list that was
	 * counted.
	 */
	public int NumDefinesListViewItems() {
		
		//rebuild the mapdata list with the latest
        ApplicationData.GetUserProfile(this).GetScannedHistory( this, scanMapList);
		
		return scanMapList.size();
	}
	
	/**
	 * Builds a fresh row on each call and never reuses v. Its three children overlap in the
	 * RelativeLayout: icon and title, age text at the bottom right, and the disclosure arrow
	 * centred on the right.
	 */
	public View DefinesListViewItemView(View v, int pos) {
		
	    RelativeLayout relLayout = new RelativeLayout(this);
	    
	    //minutes since creation
		long added = (Long.valueOf(scanMapList.get(pos).get("ts")) / 60);
		long now = (EPTime.GetTimeSec(this, EPTime.LOC_UTC) / 60);
	    long timeElapsed = now - added;
	    String timeText = "";

	    LinearLayout innerLayout = new LinearLayout(this);
	    innerLayout.setLayoutParams(new ViewGroup.LayoutParams(
 			   ViewGroup.LayoutParams.MATCH_PARENT,
			   ViewGroup.LayoutParams.MATCH_PARENT));
	    innerLayout.setMinimumHeight(EPUtility.DP(50));
	    innerLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
	    
		LinearLayout imageLayout = new LinearLayout(this);
		imageLayout.setLayoutParams(new ViewGroup.LayoutParams(
 			   ViewGroup.LayoutParams.MATCH_PARENT,
			   ViewGroup.LayoutParams.MATCH_PARENT));
		imageLayout.setMinimumHeight(EPUtility.DP(50));  
		imageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		String img = "disclosurebutton@2x";
		ImageView igv = new ImageView(this);
		igv.setLayoutParams(new ViewGroup.LayoutParams( EPUtility.DP(16), EPUtility.DP(16) ) );
		igv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bm = ApplicationData.GetBitmap(img, this);
		if (bm != null) {
			igv.setImageBitmap(bm);
		}
		else {
			// Shown once per row built while the bitmap is missing.
			Toast.makeText(this, "Resource Error, unable to find bitmap: "+img, Toast.LENGTH_SHORT).show();	
		}
		imageLayout.addView(igv);
	    
	    // Negative ages, from a clock behind the stored time, show as 0 m. Buckets use integer
	    // division: under 60 minutes, under 1440 (one day), else days, so 2879 minutes gives "1 d
	    // ago".
	    if (timeElapsed < 0) {
	    	timeText = "0 m ago";	    	
	    } else if (timeElapsed < 60) {
	    	timeText = String.valueOf(timeElapsed) + " m ago";
	    } else if (timeElapsed < 1440) {
	    	timeText = String.valueOf(timeElapsed / 60) + " h ago";
	    } else {
	    	timeText = String.valueOf(timeElapsed / 1440) + " d ago";
	    }
	    
	    //-------------------------------------
	    //Create LinearLayout, TextView, to hold the top half of text
	    //timestamp
	    //-------------------------------------
	    //rightLeftText can have padding on the right and bottom independently
	    TextView timeTv = new TextView(this);
	    timeTv.setText (timeText);
	    timeTv.setTextSize(11);
	    timeTv.setPadding(0,0,EPUtility.DP(4), EPUtility.DP(2));
	    
	    innerLayout.addView(timeTv);
	    
	    //-----uri-----
        String urn = scanMapList.get(pos).get("val");
        // One-element array used as an out-parameter. It stays null when a MECARD fails to decode
        // or lacks either name.
        String[] title = new String[1];
        String icon="";
        if( EPUtility.IsURN(urn) ) {
            final String[] activity = new String[1];
            final String[] type = new String[1];
            final ArrayList<String> valueList = new ArrayList<String>();
            EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList);
            // Any other activity leaves icon empty.
            if(activity[0].equals("agenda")){
                icon = "tab_program_sta_b";
            }else if(activity[0].equals("speakers")){
                icon = "tab_speaker_sta_b";
            }else if(activity[0].equals("members")){
                icon = "tab_exec_sta_b";
            }else if(activity[0].equals("expo")){
                icon = "tab_expo_sta_b";
            }else if(activity[0].equals("media")){
                icon = "tab_mouse_sta_b";
            }
            EPUtility.GeTitleFromURN(this, urn, title);
        }else if( EPUtility.IsMECARD(urn) ) {
            MECard mecard = new MECard();
            if(mecard.Decode(urn)){
                final String fn = mecard.GetFirstName();
                final String ln = mecard.GetLastName();
                if(!fn.equals("") && !ln.equals("")){
                    title[0] = mecard.GetFirstName();
                    title[0] += " ";
                    title[0] += mecard.GetLastName(); 
                }  
            }
            icon="tab_profile_sta_b";
        }else {
        	title[0] = urn;
        	icon = "tab_mouse_sta_b";
        }
    	DefinesIconWithTitle definesIconWithTitle = new DefinesIconWithTitle(this);
        definesIconWithTitle.SetIcon(icon);
        definesIconWithTitle.SetAlpha(179); //0.7*256 (179.2)
        definesIconWithTitle.SetTitle(title[0]);
        definesIconWithTitle.SetWidth(EPUtility.DP(50));
        definesIconWithTitle.SetBackgroundColor(Color.TRANSPARENT);
        final View v2 = definesIconWithTitle.BuildView(this);
        relLayout.addView(v2);
        
	    // RelativeLayout draws later children over earlier ones, so the age text and arrow sit
	    // above the title view.
	    relLayout.addView(innerLayout);
	    relLayout.addView(imageLayout);
	    
	    return relLayout;
	}
 
    /** 
     * DefinesListViewOnItemClick
     * 
     * Description:<br>
     * <P>Opens the scanned item selected in the listview</P>
     * @param v - View of the item selected in listview
     * @param pos - Position of the item selected in listview
     * @pre none
     * @post none
	*/
	public void DefinesListViewOnItemClick(View v, int pos) {
		// Guards against a click on a position past the current list; those get toast 270. Setting
		// the flag makes the return here reload the list rather than reopen the reader.
		if(pos < scanMapList.size()){		
			qrReaderLaunched = true;
			// Get recent scan results
			String urn = scanMapList.get(pos).get("val");

			// HTTP is tested before URN and MECARD; anything unrecognised also opens as a web
			// page.
			if( EPUtility.IsHTTP(urn) ){
				//Append web link in new app window
				NorbeRaLaunchFactory.LaunchWebActivity(this, this, urn);
			}else if( EPUtility.IsURN(urn) ){
				//Change the NorbeRa application state to the state contained in the URL
				NorbeRaLaunchFactory.LaunchURN(this, urn);
			}
            else if( EPUtility.IsMECARD(urn) ){
				MECard mecard = new MECard();
				if(mecard.Decode(urn)){
					String fn = mecard.GetLastName();
					fn += ":";
					String ln = mecard.GetFirstName();
					ln = EPUtility.truncateWhenUTF8(fn+ln, 20);

					// Open the saved contact if there is one
					ArrayList<Map <String, String>> mapDataList = new ArrayList <Map <String, String>>();
					UserProfile up = ApplicationData.GetUserProfile(this);
					// The entry's "idx" is the contact key. rc 1 means a saved contact exists;
					// otherwise the card fields are shown in a toast.
					final String idx = scanMapList.get(pos).get("idx");
					int rc = up.GetContact(this, idx, mapDataList);
					if(rc==1) {
					  NorbeRaLaunchFactory.LaunchContactActivity(this, this, idx);
					}else{
                      // Show the card details
                      String title = mecard.GetFirstName() + " " + mecard.GetLastName() + " " +
                              mecard.GetTitle() + " " + mecard.GetOrg() + " " + mecard.GetPhone() + " " +
                              mecard.GetEmail() + " " + mecard.GetURL() + " " + mecard.GetNote();
                      Toast.makeText(this, title, Toast.LENGTH_LONG).show();
					}
				}
				
			}else{
				//Append generic web link in new app window
				NorbeRaLaunchFactory.LaunchWebActivity(this, this, urn);
			}
		}
		else {
			Toast.makeText(this, EPLocal.GetString(270), Toast.LENGTH_LONG).show();	
		}
	}
	
	public boolean DefinesListViewOnItemLongClick(View v, int pos)
	{
		return true;
	}
	
    /** 
     * GetListViewAdapter
     * 
     * Description:<br>
     * <P>List view adapter</P>
     * @return BaseAdapter view
     * @pre none
     * @post none
	*/
	public BaseAdapter GetListViewAdapter() {
		// Created once and reused, so onResume notifies the same adapter the list holds.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

    /** 
     * onClick
     * 
     * Description:<br>
     * <P>This function is called to notify the activity that the view passed to the activity via the onclick event was clicked by the user.</P>
     * @pre the view provided the onclick event passed the view when it was clicked
     * @post If the view was recognized by this class it should have called the appropriate activity or activity method
	*/
	@Override
	public void onClick(View v) {
		// Assumes every clicked view has a non-null tag. Tags other than string 266 and
		// "HomeButton" are ignored.
		if(v.getTag().equals(EPLocal.GetString(266)))
		{
			NorbeRaLaunchFactory.LaunchQRReceiveActivity(this, this);
 			qrReaderLaunched = true;

			
		}
		else if (v.getTag().equals("HomeButton")){
			super.onClick(v);
		}
	}
	
	/**
	 * Records the URN in the history only when the launch succeeds and a title resolves. An "id"
	 * URN with exactly one value stores it as the item id; any other URN stores an empty id. ts is
	 * UTC seconds, matching the row age calculation.
	 */
	public void LaunchURN( String value ) {
	    if( NorbeRaLaunchFactory.LaunchURN(this, value) ){
            //------Save this into QR scanner history------   
	        UserProfile up = ApplicationData.GetUserProfile(this);
	        String ts = String.valueOf( EPTime.GetTimeSec(this, EPTime.LOC_UTC) );
	        final String[] activity = new String[1];
	        final String[] type = new String[1];
	        final ArrayList<String> valueList = new ArrayList<String>();
	        EPUtility.ParseURNForTypeAndActivity(value, activity, type, valueList);
            String[] title = new String[1];
            if( EPUtility.GeTitleFromURN(this, value, title ) ) {
                if("id".equals(type[0]) && valueList.size() == 1){
                    final String tid = valueList.get(0);
                    up.AddWithPrivate(this, activity[0], "scanned", tid, ts, value);
                }
                else{
                    up.AddWithPrivate(this, activity[0], "scanned", "", ts, value);
                }
            }
	    }
	}
}
