/*
 * Handles the switch-user page. ReplaceInPage fills its localized labels and, when an error is
 * set, a script that shows the matching error elements. ActionSubmitDict stores the view and the
 * urn, then posts mRunInUI to the UI thread. For the switch-user URN, that runnable deletes all
 * user data, resets sync timestamps and stored login entries, and opens the login page. It always
 * stops the activity indicator.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPSwitchUserWebAction extends EPWebActionHandler
{
	String 		user = "";
	String		urn = null;

	UPSwitchUserWebAction( String error_val )
	{
		super( error_val );
	}
	
	@Override
	public String GetRunningMessage( String title )
	{
		return EPLocal.GetString( 385 ) + " ...";
	}

	@Override
	public String ReplaceInPage( EPWebView epWebView, String htmlPage )
	{
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
	
		orig.add( "##ONREADY##" );
		
		// The error text is used as a jQuery class selector. escapeEcmaScript keeps quotes in it
		// from breaking the script string.
		if (error.length() == 0)
			repl.add( "" );
		else
			repl.add( "$('." + StringEscapeUtils.escapeEcmaScript( error ) + "').show();" );
		
		orig.add( "##TITLE##" );
		repl.add( EPLocal.GetString( 410 ) );

		orig.add( "##MSG01##" );
		repl.add( EPLocal.GetString( 407 ) );

		orig.add( "##MSG02##" );
		repl.add( EPLocal.GetString( 408 ) );

		orig.add( "##ERROR01##" );
		repl.add( EPLocal.GetString( 409 ) );

		orig.add( "##CANCEL##" );
		repl.add( EPLocal.GetString( 13 ) );

		orig.add( "##DELETE##" );
		repl.add( EPLocal.GetString( 171 ) );

		String[] origArr = orig.toArray( new String[0] );
		String[] replArr = repl.toArray( new String[0] );
    	String finHTML = StringUtils.replaceEach( htmlPage, origArr, replArr );
		
		return finHTML;
	}

	@Override
	public boolean ActionSubmitDict( JSONObject jsonObj, EPWebView epWebView_ )
	{
		epWebView = epWebView_;
		
		try 
		{
			// If the key is missing, urn keeps its previous value. mRunInUI then only stops the
			// indicator.
			urn = jsonObj.getString( "urn" );
		} 
		catch (JSONException e) 
		{
			if (ApplicationData.EP_DEBUG)
			{
				Log.e( "UPLoginWebAction", "JSONException: " + e.getLocalizedMessage() );
			}
		}
		
		// the user switch itself runs on the UI thread
		epWebView.activity.runOnUiThread(mRunInUI);

		return false;
	}

	final Runnable mRunInUI = new Runnable()
	{
	    public void run() 
	    {
	        // Any other URN skips deletion and navigation; the indicator is still stopped below.
	        if (urn != null && urn.equals( "urn:norbera:all:webview:action:ep_up_switchuser" )) // delete all user data
	        {
	        	UserProfile up = ApplicationData.GetUserProfile( epWebView.getContext() );
	        	if (up.DeleteAllUserData() == true)
	        	{
	        		// Only after a successful delete are the three timestamps set to "0" and the
	        		// stored login user, service and kickoff cleared.
	        		up.SetLastTs( epWebView.getContext(), "0" );
	        		up.SetLastTsDisc( epWebView.getContext(), "0" );
	        		up.SetLastLocalTs( epWebView.getContext(), "0" );
	        		up.AddWithPerm( epWebView.getContext(), "priv", "system", "uplogin", "user", "0", "store", "" );
	        		up.AddWithPerm( epWebView.getContext(), "priv", "system", "uplogin", "service", "0", "store", "" );
	        		up.AddWithPerm( epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "" );
	        		
					// one sign on assistance
	        		if (ApplicationData.GetDefine( epWebView.activity, "EP_ONE_SIGN_ON_ENABLED" ).equals( "true" ))
					{
						// With one sign-on enabled, the remote schedule manager is also reset.
						RemoteScheduleManager remoteScheduleManager = ApplicationData.GetRemoteScheduleManager( epWebView.activity, null, false );
						remoteScheduleManager.Reset();
					}
	        	}
	        	else
	        	{
	        		if (ApplicationData.EP_DEBUG)
	        		{
	        			Log.e( "UPSwitchUserWebAction", "DeleteAllUserData failed" );
	        		}
	        	}

		    	// The login page opens with "display_deleted" whether or not the deletion
		    	// succeeded.
		    	epWebView.RequestLoadURN( "urn:norbera:all:webview:link:login_login.html", "display_deleted" );
	        }

	        epWebView.StopActivityIndicator();
	    }
	};	
}
