/*
 * Handles the logout page's actions. ActionSubmitDict keeps the web view, reads "urn" and posts
 * mRunInUI to the UI thread. For the sync urn, when online, it registers as the profile listener
 * and starts a sync; otherwise it loads the no-internet page. The sync answers through
 * UserProfileSyncSuccess or UserProfileSyncFailure, which unregister, stop the activity indicator
 * and reload the logout page with a status. For the logout urn it marks the profile logged out,
 * clears the kickoff choice, clears stored credentials when both one-sign-on defines are "true",
 * and loads the login page. ReplaceInPage fills the page's markers.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPLogoutWebAction extends EPWebActionHandler implements UserProfile.UserProfileHandler {
	
	String user="";

	UPLogoutWebAction(String error) {
		super(error);
	}
	
	/**
	 * Shared between ActionSubmitDict and mRunInUI. If "urn" is missing from the JSON the previous
	 * value is kept, so a null or unknown urn does nothing.
	 */
	String urn = null;
	
	// Runnable posted to the UI thread
	final Runnable mRunInUI = new Runnable() {
		// update the UI from here
		public void run() {  
			if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync"))
			{				       
				if (ApplicationData.isOnline(epWebView.activity)){
					// Sync the userprofiles
					UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
					// Registering before Sync lets this object receive the sync result callback.
					up.Register(UPLogoutWebAction.this);
					up.Sync(epWebView.activity, "normal");
					
					// Called back in UserProfileSyncSuccess or UserProfileSyncFailure
				}
				else {
					// You need an internet connection for this action
					epWebView.RequestLoadURN("urn:norbera:all:webview:link:page_nointernet.html", "");
					return;
				}
			}
			else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout"))
			{
				// Set logged out
				UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
				up.AddWithPerm(epWebView.getContext(), "priv", "system", "uplogin", "status", "0", "store", "loggedout");
				// An empty kickoff value clears any earlier "later", "nothanks" or "login" choice
				// stored by the kickoff page.
				up.AddWithPerm(epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "");
				
				// Clear any store data username/password
				String ep_userprofile_enabled = ApplicationData.GetDefine(epWebView.activity,"EP_USERPROFILE_ENABLED");
				String ep_one_sign_on_enabled = ApplicationData.GetDefine(epWebView.activity,"EP_ONE_SIGN_ON_ENABLED");
				// Usernames and passwords for all five identifiers are blanked only when both
				// defines are exactly "true"; otherwise stored credentials are kept.
				if (ep_userprofile_enabled.equals("true") && ep_one_sign_on_enabled.equals("true"))
				{
					ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:ics", "");
					ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:pdf", "");
					ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:xpub", "");
					ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:app", "");
					ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:oso", ""); // app one-sign on identifier
	
					ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:ics", "");
					ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:pdf", "");
					ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:xpub", "");
					ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:app", "");
					ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:oso", ""); // app one-sign on identifier
				}
				
				epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
			}

		}
	};
	
	/**
	 * Only the sync urn has a running message, localized string 383 plus " ..."; every other urn
	 * gets an empty string.
	 */
	public String GetRunningMessage(String urn) {
    	if (urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync")) {
    		return EPLocal.GetString(383) + " ...";
    	}
    	return "";
    }
	
	public void UserProfileUpdate(Context context, UserProfileItem item) {
		
	}
	
	public void UserProfileSyncFailure(Context context, int code, String message) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("UPLoginWebAction","UserProfileSyncFailure: " + code + ", " + message);
		}
		UserProfile up = ApplicationData.GetUserProfile(this.epWebView.getContext());
		up.UnRegister(this); // remove this listener so we don't get called again
		
		// The indicator is stopped before the result page is requested, on both the failure and
		// success paths.
		epWebView.StopActivityIndicator();
		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_logout.html", "error_sync");
	}
	
	public void UserProfileSyncSuccess(Context context) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("UPLoginWebAction","UserProfileSyncSuccess");
		}
		
		UserProfile up = ApplicationData.GetUserProfile(this.epWebView.getContext());
		up.UnRegister(this); // remove this listener so we don't get called again
		
		epWebView.StopActivityIndicator();
		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_logout.html", "display_sync_success");
	}
	

	@Override
	public String ReplaceInPage(EPWebView submitWebView, String strPage) {
		List<String> origList = new ArrayList<String>();
		List<String> replList = new ArrayList<String>();
		
		origList.add("##ONREADY##");
		// An empty error leaves ##ONREADY## blank. Otherwise, for example, error "error_sync"
		// produces $('.error_sync').show(); so page elements with that class are shown.
		if (error.length() == 0) {
			replList.add("");
		} else {
			replList.add("$('." + error + "').show();");
		}
		
		origList.add("##SYNCERROR##");
		replList.add(EPLocal.GetString(435));
		
		origList.add("##SYNCSUCCESS##");
		replList.add(EPLocal.GetString(436));
		
		origList.add("##SYNCBEFORELOGOUT##");
		replList.add(EPLocal.GetString(437));
		
		origList.add("##SYNCHRONIZE##");
		replList.add(EPLocal.GetString(438));
		
		origList.add("##LOGOUT##");
		replList.add(EPLocal.GetString(346));
		
		origList.add("##CANCEL##");
		replList.add(EPLocal.GetString(13));
		
		String orig[] = origList.toArray(new String[0]);
		String repl[] = replList.toArray(new String[0]);
		
		return StringUtils.replaceEach(strPage, orig, repl);
	}
	
	@Override
	public boolean ActionSubmitDict(JSONObject json, EPWebView webView) {
		this.epWebView = webView;

		// find message urn
		try {
			urn = json.getString("urn");
		} catch (JSONException e) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("UPLoginWebAction","JSONException: " + e.getLocalizedMessage());
			}
		}
		
		// This next, mRunInUI, uses a reference to the EPWebView activity.
		// Need to run mRunInUI on UI thread
	    epWebView.activity.runOnUiThread(mRunInUI);
		
		// Returns false for every urn; the work continues asynchronously in mRunInUI and the sync
		// callbacks.
		return false;
	}
}
