/*
 * Handles the answer given on a login kickoff page and fills that page's placeholders.
 * ActionSubmitDict keeps the web view, reads "urn" from the submitted JSON and posts mRunInUI to
 * the activity's UI thread. mRunInUI stores the choice under the uplogin kickoff profile entry:
 * "later" also finishes the activity, "nothanks" also loads the no-thanks page, and any other urn
 * is only stored as "login". ReplaceInPage replaces the page's ##...## markers with localized
 * strings.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPKickoffWebAction extends EPWebActionHandler {
	/**
	 * Shared between ActionSubmitDict and mRunInUI. If the JSON lacks "urn" the previous value
	 * stays, which is null on the first call.
	 */
	String urn = null;
	
	// Runnable posted to the UI thread
	final Runnable mRunInUI = new Runnable() {
		// update the UI from here
		public void run() {  
			// A null urn means no urn was ever parsed; only a debug log is written and no choice
			// is stored.
			if (UPKickoffWebAction.this.urn != null) {
				if (UPKickoffWebAction.this.urn.equals("urn:norbera:all:webview:action:ep_up_later")) {
					UserProfile up = ApplicationData.GetUserProfile(UPKickoffWebAction.this.epWebView.getContext());
					up.AddWithPerm(UPKickoffWebAction.this.epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "later");
					
					UPKickoffWebAction.this.epWebView.activity.finish();
				}
				else if (UPKickoffWebAction.this.urn.equals("urn:norbera:all:webview:action:ep_up_nothanks")) {
					// load login_nothanks.html
					UserProfile up = ApplicationData.GetUserProfile(UPKickoffWebAction.this.epWebView.getContext());
					up.AddWithPerm(UPKickoffWebAction.this.epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
					
					UPKickoffWebAction.this.epWebView.LoadURN("urn:norbera:all:webview:link:login_nothanks.html", "");
				}
				else {
					// Any other urn, including an unknown one, is stored as "login" and the page
					// is left as it is.
					UserProfile up = ApplicationData.GetUserProfile(UPKickoffWebAction.this.epWebView.getContext());
					up.AddWithPerm(UPKickoffWebAction.this.epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "login");
				}
			}
			else {
				if (ApplicationData.EP_DEBUG) {
					Log.e("UPKickoffWebAction","URN Not found");
				}
			}
		}
	};
	
	UPKickoffWebAction(String error) {
		super(error);
	}
	
	@Override
	public boolean ActionSubmitDict(JSONObject json, EPWebView webView) {
		this.epWebView = webView;
		
		// find message urn
		try {
			// On JSONException urn is left unchanged and mRunInUI still runs with the old value.
			urn = json.getString("urn");
		} catch (JSONException e) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("UPLoginWebAction","JSONException: " + e.getLocalizedMessage());
			}
		}
		
		// This next, mRunInUI, uses a reference to the EPWebView activity.
		// Need to run mRunInUI on UI thread
	    this.epWebView.activity.runOnUiThread(mRunInUI);
	    
		// Returns false for every urn; the work continues asynchronously in mRunInUI.
		return false;
	}
	
	public String ReplaceInPage(EPWebView submitWebView, String strPage) {
		List<String> origList = new ArrayList<String>();
		List<String> replList = new ArrayList<String>();
		
		origList.add("##ONREADY##");
		replList.add("");
		
		origList.add("##TITLE##");
		replList.add(EPLocal.GetString(394));
		
		// The marker is added here and its replacement in the branch below, so both lists stay the
		// same length and index-aligned.
		origList.add("##EP_LOGIN##");
		
		String ep_one_sign_on_enabled = ApplicationData.GetDefine(submitWebView.activity,"EP_ONE_SIGN_ON_ENABLED");
		// Only the exact string "true" selects the one-sign-on description; any other value uses
		// localized string 400.
		if (ep_one_sign_on_enabled.equals("true")) {
			replList.add(ApplicationData.GetDefine(submitWebView.activity,"EP_ONE_SIGN_ON_DESCRIPTION"));
		} else {
			replList.add(EPLocal.GetString(400) );
		}
		
		origList.add("##LOG_IN##");
		replList.add(EPLocal.GetString(345));
		
		origList.add("##REGISTER##");
		replList.add(EPLocal.GetString(401));
		
		origList.add("##LATER##");
		replList.add(EPLocal.GetString(264));
		
		origList.add("##DONTASK##");
		replList.add(EPLocal.GetString(402));
		
		origList.add("##TIP##");
		replList.add(EPLocal.GetString(403));
		
		origList.add("##TIP_TEXT##");
		replList.add(EPLocal.GetString(404));
		
		origList.add("##OK##");
		replList.add(EPLocal.GetString(82));

		
		String orig[] = origList.toArray(new String[0]);
		String repl[] = replList.toArray(new String[0]);
		
		// replaceEach swaps each orig[i] for repl[i] in one pass, without re-scanning inserted
		// text. For example, "##LATER##" becomes string 264, and "##TIP##" does not match inside
		// "##TIP_TEXT##".
		return StringUtils.replaceEach(strPage, orig, repl);
	}

}
