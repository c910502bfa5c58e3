/*
 * A UPLoginWebAction variant with no cancel option. It points the parent at its own login page,
 * no-internet page and login urn, turns off the cancel display, and answers a cancel request by
 * reloading the login page. On a successful profile sync it sets the app_auth setting to true
 * before the parent's handling runs. ReplaceInPage runs the parent's replacements first and then
 * fills the no-internet markers and ##OK##.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLoginNoCancelWebAction extends UPLoginWebAction implements UserProfile.UserProfileHandler {
	
	UPLoginNoCancelWebAction(String error) {
		super(error, "");
	}
	
	@Override
	protected String LoginUrl() {
		return "urn:norbera:all:webview:link:login_login.html";
	}

	@Override
	protected String NoInternetUrl() {
		return "urn:norbera:all:webview:link:page_nointernet_nocancel.html";
	}

	@Override
	protected String LoginUrn() {
		return "urn:norbera:all:webview:action:ep_up_login_no_cancel";
	}

	@Override
	protected boolean DisplayCancel() {
		return false;
	}
	
	@Override
	public boolean CancelActionRequested(EPWebView webView) {
		// go back to the login page instead of cancelling
		this.epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", CreateErrorString(""));
		
		// Returns false after requesting the login page, so the cancel leads back to login instead
		// of leaving the flow.
		return false;
	}
	
	@Override
	public void UserProfileSyncSuccess(Context context) {
		// Set before super runs, so the flag is already stored by the time the parent handles the
		// success.
		ApplicationData.SetSettingBool("urn:norbera:udent:app_auth", true, this.epWebView.activity);
		super.UserProfileSyncSuccess(context);
	}

	@Override
	public String ReplaceInPage(EPWebView submitWebView, String strPage) {
		// call parent
		strPage = super.ReplaceInPage(submitWebView, strPage);
		
		List<String> origList = new ArrayList<String>();
		List<String> replList = new ArrayList<String>();
		
		origList.add("##NOINTERNET##");
		replList.add(EPLocal.GetString(457));
		
		origList.add("##NOINTERNETTRYLATER##");
		replList.add(EPLocal.GetString(458));
				
		origList.add("##OK##");
		replList.add(EPLocal.GetString(82));
		
		String orig[] = origList.toArray(new String[0]);
		String repl[] = replList.toArray(new String[0]);
		
		return StringUtils.replaceEach(strPage, orig, repl);
	}

}
