/*
 * Runs a login web page inside an EPWebView. ReplaceInPage fills the page template's placeholders
 * and builds a jQuery on-ready script that shows or hides page sections based on app defines, the
 * error key and the opt mode. On submit, ActionSubmitDict keeps the JSON and its urn and posts
 * mRunInUI to the UI thread. mRunInUI then does one of three things: shows a switch-user page,
 * starts a username/password login, or opens an SSO provider URL. The object registers itself with
 * the UserProfile before a login and unregisters in both sync callbacks, which record login state
 * in profile items and load either a result page or the login page with an error key.
 * ReplaceInPage or ActionSubmitDict must set epWebView first, because most other methods use it
 * without a null check.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPLoginWebAction extends EPWebActionHandler implements UserProfile.UserProfileHandler {
	/**
	 * Login name from the last submitted form, trimmed in mRunInUI and written to the profile on
	 * sync success; if the JSON lacks "username" it keeps its previous value.
	 */
	protected String user = "";
	/**
	 * Page URL caught by PageLoading with its scheme rewritten to the SSO name; mRunLoginInUI
	 * consumes it.
	 */
	protected String tokenUrl = "";
	protected boolean resetOnCancel = false;
	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread; it delays
	 * the token login by 500 ms.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * The error value is used as a CSS class that the on-ready script shows; opt selects a page
	 * mode and is compared with "bypass", "display_cancel_reset" and "hide_cancel".
	 */
	UPLoginWebAction(String error, String opt) {
        super(error);
        this.opt = opt;
	}
	
	
	/**
	 * The urn is ignored; the message is one localized string followed by an ellipsis.
	 */
	public String GetRunningMessage(String urn) {
		return EPLocal.GetString(382) + " ...";
	}
	
	public void UserProfileUpdate(Context context, UserProfileItem upi) {
	}
	
	/**
	 * These URL hooks are overridable. LoginUrn also decides whether a submit is a password login,
	 * and it replaces the page's action URN when cancel is hidden.
	 */
	protected String LoginUrl() {return "urn:norbera:all:webview:link:login_login.html";}
	
	protected String NoInternetUrl() {return "urn:norbera:all:webview:link:page_nointernet.html";}
	
	protected String LoginUrn() {return "urn:norbera:all:webview:action:ep_up_login";}
	
	protected String LoginNoThanks() {return "urn:norbera:all:webview:link:login_nothanks.html";}
	
	
	/**
	 * Reloads the current page with the same error key; does nothing until a web view has been
	 * attached.
	 */
	public void Resume() {
		if (epWebView != null) {
			epWebView.LoadURN(epWebView.GetUrl(), error);
		}
	}
	
	/**
	 * Returns true to let the cancel go ahead, except when external auth is on and the no-thanks
	 * page has not yet been shown. Example: on the first cancel, kickoff is unset, so it is stored
	 * as "nothanks", the no-thanks page loads and false is returned; on the next cancel kickoff
	 * reads "nothanks", so true is returned.
	 */
	public boolean CancelActionRequested(EPWebView epWebView) {
		boolean result = true;
		
		boolean bNoThanks = false;
		
		UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());

		// The kickoff item is also written: "login" on sync failure and "nothanks" on sync
		// success.
		UserProfileItem upi = up.GetItem("system", "uplogin", "kickoff");
		if (null != upi) {
			if (upi.GetVal().equals("nothanks")) {
				bNoThanks = true;
			}
		}
		
		if (ApplicationData.GetDefine(epWebView.activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true") && !bNoThanks) {
			up.AddWithPerm(epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
			epWebView.RequestLoadURN(LoginNoThanks(), "");
			result = false;
		}
		return result;
	}

	/**
	 * Always true here, so CreateErrorString adds nothing and the page shows its cancel control.
	 */
	protected boolean DisplayCancel() {
		return true;
	}
	
	public void SetResetOnCancel(boolean val) {
		resetOnCancel = val;
	}
	
	public boolean ResetOnCancel() {
		return resetOnCancel;
	}
	
	/**
	 * When DisplayCancel is false, the hide flag is appended: "error_timeout" becomes
	 * "error_timeout:hide_cancel", and "" becomes "hide_cancel".
	 */
	protected String CreateErrorString(String err) {
		if (!DisplayCancel()) {
			if (err.length() == 0) {
				err = "hide_cancel";
			} else {
				err = err + ":hide_cancel";
			}
		}
		return err;
	}
	
	/**
	 * Unregisters this listener, then maps the sync error code to an error key for the reloaded
	 * login page; codes not listed fall through to "error_server".
	 */
	public void UserProfileSyncFailure(Context context, int errorCode, String errorMessage) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("UPLoginWebAction", "UserProfileSyncFailure: " + errorCode + ", " + errorMessage);
		}
		UserProfile up = ApplicationData.GetUserProfile(context);
		up.UnRegister(this);
		epWebView.StopActivityIndicator();
		
		// Resetting kickoff to "login" means a later cancel with external auth on goes to the
		// no-thanks page again.
		up.AddWithPerm(context, "priv", "system", "uplogin", "kickoff", "0", "store", "login");
		if (errorCode == 1035) {
			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_server"), opt);
		} else if (errorCode == 1001) {
			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_user"), opt);
		} else if (errorCode == 1004) {
			// Code 1004 picks a key with the resend option only when external auth is off.
			if (ApplicationData.GetDefine(epWebView.activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true")) {
				epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_inactive_user"), opt);
			} else {
				epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_inactive_user_resend"), opt);
			}
		} else if (errorCode == 1011) {
			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_time"), opt);
		} else if (errorCode == 1002) {
			// With external auth on and no external reset, 1002 gives "error_invalid_pass_only";
			// every other combination gives "error_invalid_pass".
			if (ApplicationData.GetDefine(epWebView.activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true")) {
				if (ApplicationData.GetDefine(epWebView.activity, "EP_EXTERNAL_PASSWORD_RESET_ENABLED").equals("true")) {
					epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass"), opt);
				} else {
					epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass_only"), opt);
				}
			} else {
				epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass"), opt);
			}
		} else if (errorCode == 1003) {
			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_userpass_not_set"), opt);
		} else if (errorCode == 1010) {
			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_timeout"), opt);
		} else if (errorCode == 1005) {
			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString("error_auth"), opt);
		} else {
			epWebView.RequestLoadURN(LoginUrl(), "error_server", opt);
		}
	}
	
	/**
	 * Unregisters before the follow-up "disc" sync, then records status, user, SSO service and a
	 * "nothanks" kickoff, so a later cancel passes through CancelActionRequested.
	 */
	public void UserProfileSyncSuccess(Context context) {
		if (ApplicationData.EP_DEBUG) {
			Log.i("UPLoginWebAction", "UserProfileSyncSuccess");
		}
		UserProfile up = ApplicationData.GetUserProfile(context);
		up.UnRegister(this);
		
		up.Sync(epWebView.activity, "disc");
		up.AddWithPerm(context, "priv", "system", "uplogin", "status", "0", "store", "loggedin");
		up.AddWithPerm(context, "priv", "system", "uplogin", "user", "0", "store", user);
		up.AddWithPerm(context, "priv", "system", "uplogin", "service", "0", "store", GetSSOService(context));
		up.AddWithPerm(context, "priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
		// The remote schedule manager runs only while the device is online.
		if (ApplicationData.isOnline(epWebView.activity)) {
			ApplicationData.GetRemoteScheduleManager(epWebView.activity, null, true).Run();
		}
		epWebView.StopActivityIndicator();
		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_success.html", CreateErrorString(""));
	}

	/**
	 * Returns "" when no SSO name is stored; PageLoading treats "" as "not an SSO login".
	 */
	public String GetSSOService(Context context) {
		String result = "";
        UserProfile up = ApplicationData.GetUserProfile(context);
        UserProfileItem upi = up.GetItem("system", "uplogin_sso", "name", "0");
        if (null != upi) {
        	result = upi.GetVal();
        }
        return result;
	}
	
	/**
	 * Storing "" clears the SSO choice, as mRunInUI does for non-SSO submits.
	 */
	public void SetSSOService(Context context , String service) {
        UserProfile up = ApplicationData.GetUserProfile(context);
        up.AddWithPerm(context, "priv", "system", "uplogin_sso", "name", "0", "store", service);
	}
	
	/**
	 * Case-sensitive exact match against six fixed names; val must not be null.
	 */
	public boolean IsSSOService(String val) {
		boolean result = false;
		if (val.equals("private") || val.equals("facebook") || val.equals("google") || val.equals("linkedin") || val.equals("twitter") || val.equals("doximity")) {
			result = true;
		}
		return result;
	}

	public void PageLoading(Context context, String url) {
		String tokenCheckUrl = ApplicationData.GetDefine(epWebView.activity, "ROOT_DOMAIN");
		// The emulator reaches the host machine's localhost through 10.0.2.2
		if (tokenCheckUrl.equals("http://localhost:8888/")) {
			tokenCheckUrl = "http://10.0.2.2:8888/";
		}
		String ssoName = GetSSOService(context);
		if (ssoName.length() > 0) {
			// The activity indicator is stopped on every page load while an SSO name is stored.
			epWebView.StopActivityIndicator();
			if (ssoName.equals("private")) {
				String private_sso_type = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_PRIVATE_TYPE");
				// The stored "private" name is replaced by the configured type, so later calls use
				// that type.
				SetSSOService(context, private_sso_type);
				tokenCheckUrl += private_sso_type;
				tokenCheckUrl += ".php";
			} else {
				tokenCheckUrl += ssoName;
				tokenCheckUrl += ".php";
			}
			if (url.startsWith(tokenCheckUrl)) {
				if (ApplicationData.EP_DEBUG) {
					Log.i("UPLoginWebAction", "Contains token: " + url);
				}
				String tempUrl = GetSSOService(context) + "://";
				tokenUrl = url.replace("https://", tempUrl);
				UserProfile up = ApplicationData.GetUserProfile(context);
				// Registers so that the sync callbacks handle the token login's result; the login
				// itself runs 500 ms later through mHandler.
				up.Register(this);
				mHandler.postDelayed(mRunLoginInUI, 500);
			}
		}
	}
	
	
	/**
	 * origList and replList are parallel: the entry at each index of one pairs with the same index
	 * in the other, and StringUtils.replaceEach throws if their lengths differ. It replaces every
	 * occurrence in a single pass, without rescanning the inserted text.
	 */
	public String ReplaceInPage(EPWebView epWebView, String page) {
		this.epWebView = epWebView;
		String username = ApplicationData.GetUsername(epWebView.activity, "urn:norbera:udent:userprofile");
		String password = ApplicationData.GetPassword(epWebView.activity, "urn:norbera:udent:userprofile");
		String EP_APP_NAME = ApplicationData.GetDefine(epWebView.activity, "EP_APP_NAME");
		
		List<String> origList = new ArrayList<String>();
		List<String> replList = new ArrayList<String>();
		
		// Default caption, replaced below only by a non-empty external-reset caption define.
		String resetPasswordCaption = EPLocal.GetString(430);
		
		origList.add("##EP_APP_NAME##");
		replList.add(EP_APP_NAME);

		origList.add("##USERNAME##");
		replList.add(username);
		origList.add("##PASSWORD##");
		replList.add(password);
		
		origList.add("##EP_USERPROFILE_USERNAME_HINT##");
		replList.add(ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_USERNAME_HINT"));
		String pHint = ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_PASSWORD_HINT");
		// An empty hint, or the literal "Password", falls back to the localized string.
		if (pHint.equals("") || pHint.equals("Password")) {
			pHint = EPLocal.GetString(85);
		}
		origList.add("##EP_USERPROFILE_PASSWORD_HINT##");
		replList.add(pHint);
		origList.add("##EP_USERPROFILE_LOGIN_DESCRIPTION##");
		replList.add(ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_LOGIN_DESCRIPTION"));

		origList.add("##TITLE##");
		replList.add(EPLocal.GetString(394));
		origList.add("##USERNAMELABEL##");
		replList.add(EPLocal.GetString(133));
		origList.add("##CANCEL##");
		replList.add(EPLocal.GetString(13));
		origList.add("##CLOSE##");
		replList.add(EPLocal.GetString(412));
		origList.add("##YOUMUSTAGREE##");
		replList.add(EPLocal.GetString(413));
		origList.add("##NONETTRYAGAIN##");
		replList.add(EPLocal.GetString(55));
		origList.add("##LOGGEDOUT##");
		replList.add(EPLocal.GetString(414));
		origList.add("##USERDATADELETED##");
		replList.add(EPLocal.GetString(415));
		origList.add("##ACCTNOTYETACTIVE##");
		replList.add(EPLocal.GetString(416));
		origList.add("##RESENDACTIVATION##");
		replList.add(EPLocal.GetString(417));
		origList.add("##INVALIDUSERNAME##");
		replList.add(EPLocal.GetString(418));
		origList.add("##INVALIDPASSWORD##");
		replList.add(EPLocal.GetString(419));
		origList.add("##INVALIDLOGIN##");
		replList.add(EPLocal.GetString(420));
		origList.add("##USERNAMEPWORDNOTSET##");
		replList.add(EPLocal.GetString(421));
		origList.add("##TIMEOUTTRYLATER##");
		replList.add(EPLocal.GetString(422));
		origList.add("##INVALIDDEVICETIME##");
		replList.add(EPLocal.GetString(423));
		origList.add("##SERVERERROR##");
		replList.add(EPLocal.GetString(424));
		origList.add("##AUTHERROR##");
		replList.add(EPLocal.GetString(6));
		origList.add("##EMAILREGISTERED##");
		replList.add(EPLocal.GetString(425));
		origList.add("##LOGINNOTREGISTERED##");
		replList.add(EPLocal.GetString(426));
		origList.add("##ENTERVALID##");
		replList.add(EPLocal.GetString(427));
		origList.add("##REGISTER##");
		replList.add(EPLocal.GetString(401));
		origList.add("##NOW##");
		replList.add(EPLocal.GetString(81));
		origList.add("##FORGOTPASS##");
		replList.add(EPLocal.GetString(429));
		origList.add("##PLEASEACCEPT##");
		replList.add(EPLocal.GetString(431));
		origList.add("##IACCEPT##");
		replList.add(EPLocal.GetString(432));
		origList.add("##SVCAGREEMENT##");
		replList.add(EPLocal.GetString(433));
		origList.add("##AND##");
		replList.add(EPLocal.GetString(370));
		origList.add("##PRIVACYPOLICY##");
		replList.add(EPLocal.GetString(434));
		origList.add("##SUBMIT##");
		replList.add(EPLocal.GetString(116));
		
	    origList.add("##CONFID##");
	    replList.add(ApplicationData.Get(epWebView.activity).GetPrimaryConfid(epWebView.activity));
	    
	    // Collects jQuery statements for ##ONREADY##; for example, error "error_timeout" yields
	    // "$('.error_timeout').show();".
	    String onReady = "";

	    if (error.length() > 0) {
	    	onReady = "$('." + error + "').show();";
	    }
	    
	    // In the external-auth branch, the page's literal registration URN is swapped for the
	    // configured URL, and the reset link is swapped for the external reset address.
	    String authEnabled = ApplicationData.GetDefine(epWebView.activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED");
	    if (authEnabled.equals("true")) {
	    	String externalReg = ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_EXTERNAL_REGISTRATION_ENABLED");
	    	if (externalReg.equals("true")) {
	    		String url = ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_REGISTRATION_URL");
	    		
	    		origList.add("urn:norbera:all:webview:link:login_registration.html");
	    		replList.add(url);
	    		
	    		onReady += "$('.display_register').show();";
	    	} else {
	    		onReady += "$('.display_register').hide();";
	    	}
	    	
	    	String resetPasswordExtAuthEnabled = ApplicationData.GetDefine(epWebView.activity, "EP_EXTERNAL_PASSWORD_RESET_ENABLED");
	    	if (resetPasswordExtAuthEnabled.equals("true")) {
	    		String url = ApplicationData.GetDefine(epWebView.activity, "EP_EXTERNAL_PASSWORD_RESET_URL");
	    		
	    		String hrefval = "href=\"";
	    		hrefval += url;
	    		hrefval += "\"";

	    		// Only this exact attribute text is replaced; markup that differs in any character
	    		// is left unchanged.
	    		origList.add("href=\"javascript:void(0)\" onclick=\"javascript:return SendResetEmail();\"");
	    		replList.add(hrefval);
	    		
	    		onReady += "$('.display_pass_reset').show();";
	    		
	    		String tempCaption = ApplicationData.GetDefine(epWebView.activity, "EP_EXTERNAL_PASSWORD_RESET_CAPTION");
	    		if (tempCaption.length() > 0) {
	    			resetPasswordCaption = tempCaption;
	    		}
	    	} else {
	    		onReady += "$('.display_pass_reset').hide();";
	    		onReady += "$('.error_invalid_pass').hide();";
	    	}
	    } else {
	    	// Without external auth, registration is shown unless opt is one of the two cancel
	    	// modes, and reset is shown only after an invalid-password error.
	    	if ((!opt.equals("display_cancel_reset"))&&(!opt.equals("hide_cancel"))) {
	    		onReady += "$('.display_register').show();";
	    	}
	    	
	    	if (error.equals("error_invalid_pass")) {
	    		onReady += "$('.display_pass_reset').show();";
	    	}
	    }
	    // The accept-policy section is always shown. The SSO buttons below are only ever shown,
	    // never hidden, by this script.
	    onReady += "$('.display_acceptpolicy').show();";

	    origList.add("##RESETPASS##");
	    replList.add(resetPasswordCaption);
	    
	    String ssoVal = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_PRIVATE_ENABLED");
	    if (ssoVal.equals("true")) {
	    	onReady += "$('.display_sso_private').show();";
	    }
	    ssoVal = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_FACEBOOK_ENABLED");
	    if (ssoVal.equals("true")) {
	    	onReady += "$('.display_sso_facebook').show();";
	    }
	    ssoVal = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_LINKEDIN_ENABLED");
	    if (ssoVal.equals("true")) {
	    	onReady += "$('.display_sso_linkedin').show();";
	    }
	    ssoVal = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_GOOGLE_ENABLED");
	    if (ssoVal.equals("true")) {
	    	onReady += "$('.display_sso_google').show();";
	    }
	    ssoVal = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_DOXIMITY_ENABLED");
	    if (ssoVal.equals("true")) {
	    	onReady += "$('.display_sso_doximity').show();";
	    }
	    ssoVal = ApplicationData.GetDefine(epWebView.activity, "EP_SSO_TWITTER_ENABLED");
	    if (ssoVal.equals("true")) {
	    	onReady += "$('.display_sso_twitter').show();";
	    }
	    
	    
	    // The standard login form is hidden when its define is "false" or in bypass mode, and the
	    // alternative section is shown instead.
	    String loginEnabled = ApplicationData.GetDefine(epWebView.activity, "EP_STD_LOGIN_ENABLED");
	    if ((loginEnabled.equals("false"))||(opt.equals("bypass"))) {
	    	onReady += "$('.display_std_login').hide();";
	    	onReady += "$('.display_not_std_login').show();";
	    } else {
	    	onReady += "$('.display_std_login').show();";
	    	onReady += "$('.display_not_std_login').hide();";
	    }
	    
	    
	    if (opt.equals("display_cancel_reset")) {
	    	onReady += "$('.display_cancel_reset').show();";
		    onReady += "$('.display_cancel').hide();";
	    } else {
	    	onReady += "$('.display_cancel_reset').hide();";
	    	if (DisplayCancel()) {
		    	onReady += "$('.display_cancel').show();";
		    } else {
		    	// With cancel hidden, the page's action URN is rewritten to LoginUrn so that a
		    	// subclass override routes the submit.
		    	origList.add("urn:norbera:all:webview:action:ep_up_login");
			    replList.add(LoginUrn());

		    	onReady += "$('.display_cancel').hide();";
		    }
	    	
	    }
	    
	    // Both placeholders are added before the branch, which then appends two replacements in
	    // the same order to keep the lists aligned; case-insensitive mode styles input as
	    // lowercase and passes "true".
	    origList.add("##CASE_SENSITIVE##");
	    origList.add("##CASE_SENSITIVE_BOOLEAN##");
	    String caseVal = ApplicationData.GetDefine(epWebView.activity, "EP_CONNECT_LOGIN_CASE_SENSITIVE");
	    if (caseVal.equals("true")) {
	    	replList.add("");
	    	replList.add("false");
	    } else {
	    	replList.add("style=\"text-transform:lowercase\"");
	    	replList.add("true");
	    }

		origList.add("##EP_SSO_PRIVATE_LABEL##");
		replList.add(ApplicationData.GetDefine(epWebView.activity, "EP_SSO_PRIVATE_LABEL"));
		
		origList.add("##LOGINTOACCESS##");
		replList.add(EPLocal.GetString(513));
		
	    if (opt.equals("bypass")) {
	    	origList.add("##BYPASSMSG##");
	    	replList.add("<div style='color:red;'>Bypass Login Mode: Only for use by supervised users, may cause data deletion or corruption.</div>");
	    } else {
	    	origList.add("##BYPASSMSG##");
	    	replList.add("");
	    }
	    
	    origList.add("##ONREADY##");
	    replList.add(onReady);
	    
		String [] orig = origList.toArray(new String[0]);
		String [] repl = replList.toArray(new String[0]);
		String test = StringUtils.replaceEach(page, orig, repl);
		
		return test;
	}

	/**
	 * State handed from ActionSubmitDict to mRunInUI; a submit without "urn" leaves the previous
	 * urn in place.
	 */
	String urn = null;
	JSONObject jsonObj = null;
	
	/**
	 * Always returns false; the work happens later on the UI thread.
	 */
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
		this.epWebView = epWebView;
		this.jsonObj = jsonObj;
		
		try {
			urn = this.jsonObj.getString("urn");
		} catch (JSONException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage());
            }
		}
		epWebView.activity.runOnUiThread(mRunInUI);
		return false;
	}
	   
	/**
	 * Works only while online (otherwise it reloads the login page), and only for a URN that
	 * parses with exactly one id, which is treated as a service or action name.
	 */
	final Runnable mRunInUI = new Runnable() {
	    	public void run() {
	    		if (ApplicationData.isOnline(epWebView.activity)) {
	    			String [] activityIdStr = new String[1];
	    			String [] typeStr = new String[1];
	    			ArrayList<String> idList = new ArrayList<String>();
	    			
	    			if (EPUtility.ParseURNForTypeAndActivity(urn, activityIdStr, typeStr, idList)) {
	    				if (idList.size() == 1) {
	    					
	    			    	String password = null;

	    					// A missing key is only logged: user keeps its previous value and
	    					// password stays null.
	    					try {
								user = jsonObj.getString("username");
		    			    	password = jsonObj.getString("password");
							} catch (JSONException e) {
			                    if (ApplicationData.EP_DEBUG) {
			                        Log.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage());
			                    }
							}
					    	
	    					user = user.trim();
	    					if (password != null) {
	    						password = password.trim();
	    					}
					    	
	    					UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
	    					UserProfileItem upi = up.GetItem("system", "uplogin", "user");
	    					String lastUser = "";
	    					if (null != upi) {
	    						lastUser = upi.GetVal();
	    					}
	    					upi = up.GetItem("system", "uplogin", "service");
	    					String lastService = "";
	    					if (null != upi) {
	    						lastService = upi.GetVal();
	    					}
	    					
	    					// An SSO id is stored as the service; any other id clears the stored
	    					// SSO name and compares as "".
	    					String service = "";
	    					if (IsSSOService(idList.get(0))) {
	    						SetSSOService(epWebView.getContext(), idList.get(0));
	    						service = idList.get(0);
	    					} else {
	    						SetSSOService(epWebView.getContext(), "");
	    					}
	    					
	    					// Outside bypass mode, a change from a non-empty previous user or
	    					// service leads to the switch-user page. Example: last user "a", new
	    					// user "b". A first login, with both previous values empty, skips this
	    					// branch.
	    					if ((!opt.equals("bypass"))&&(((lastUser.length() > 0)&&(!lastUser.equals(user)))||((lastService.length() > 0)&&(!lastService.equals(service))))) {
	    						epWebView.StopActivityIndicator();

		    					ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:userprofile", user);
		    			    	ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:userprofile", password);

		    			    	// The switch-user page gets "error_unsaved" when the profile holds
		    			    	// any items.
		    			    	if (up.GetUserProfileItems(epWebView.getContext()) > 0) {
		    			    		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_switchuser.html", "error_unsaved");
		    			    	} else {
		    			    		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_switchuser.html", "");
		    			    	}
	    					} else if ((urn.equals(LoginUrn()))&&(!opt.equals("bypass"))) {
		    					
		    					if ((null != user)&&(null != password)) {
		    						ApplicationData.SetUsername(epWebView.activity, "urn:norbera:udent:userprofile", user);
			    			    	ApplicationData.SetPassword(epWebView.activity, "urn:norbera:udent:userprofile", password);
		    					}
		    			    	
		    			    	up.Register(UPLoginWebAction.this);
		    			    	up.Login(epWebView.activity);
		    			    	epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_loggingin.html", "");
	    					} else if (IsSSOService(idList.get(0))) {
	    						String str = "EP_SSO_";
	    						str += service.toUpperCase();
	    						str += "_URL";
	    						String loginURL = ApplicationData.GetDefine(epWebView.activity, str);
	    		
	    						epWebView.loadUrl(loginURL);
	    					}
	    				}
	    			}
	    		} else {
	    			epWebView.RequestLoadURN(LoginUrl(), CreateErrorString(""));
	    		}
	    	}
	    };

	    
	    /**
	     * Posted by PageLoading through mHandler; it logs in with the token URL captured there.
	     */
	    final Runnable mRunLoginInUI = new Runnable() {
	    	public void run() {
	    		UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
	    		up.Login(epWebView.activity, tokenUrl);
	    	}
	    };
}
