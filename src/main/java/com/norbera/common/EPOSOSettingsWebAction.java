/*
 * Fills the placeholder markers of a settings/login HTML page according to whether the user
 * profile reports a logged-in status, and answers page actions by opening login, logout or
 * no-internet pages or by showing a schedule credential dialog. ActionSubmitDict stores the action
 * urn and posts mRunInUI to the UI thread, which dispatches on it. Resume registers this object
 * for profile sync callbacks and starts a sync, and Pause unregisters it. The dialog built by
 * ShowScheduleSettings sends its buttons to onClick, which saves the entered credentials under the
 * identifier that ShowScheduleSettings set.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;

import org.json.JSONException;
import org.json.JSONObject;

public class EPOSOSettingsWebAction extends EPWebActionHandler implements View.OnClickListener, UserProfile.UserProfileHandler {

	String user = "";
	protected AlertDialog.Builder builder;
	protected AlertDialog alertDialog;
	protected EditText badgeEdit = null;
	protected EditText userEdit = null; // Same for Username / ID situation
	protected EditText passEdit = null;
	/**
	 * Credential key that onClick writes under, so ShowScheduleSettings must run before the
	 * dialog's OK button can be pressed.
	 */
	protected String identifier;
	/**
	 * Limits page reloads from successful syncs to one per Resume, which clears this flag again.
	 */
	protected boolean bReloadedOnSync = false;
	
	/**
	 * Written by ActionSubmitDict and read later by mRunInUI on the UI thread; if a submission
	 * lacks "urn", the previous value stays.
	 */
	String urn = null;
	EPOSOSettingsWebAction(String urnStr) {
		super(urnStr);		
	}

	public String GetRunningMessage(String urn) {
		return EPLocal.GetString(108) + " ...";
	}
	
	public void UserProfileUpdate(Context ctx, UserProfileItem up) {}
	
	/**
	 * Reloads the page on every failed sync while logged in, so the status line can show the new
	 * error message.
	 */
	public void UserProfileSyncFailure(Context ctx, int errCode, String errMsg) {
		UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
		
		if(up.IsLoggedIn(epWebView.getContext()) && epWebView != null)
		  epWebView.LoadPage();
	}
			
	public void UserProfileSyncSuccess(Context ctx) {
		UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
		
		if(up.IsLoggedIn(epWebView.getContext()) && !bReloadedOnSync) {
	      bReloadedOnSync = true;
	      if(epWebView != null)
	        epWebView.LoadPage();
		}
	}

	/**
	 * Logged-in state is taken from the profile item system/uplogin/status holding exactly
	 * "loggedin"; either branch returns the page with all four markers replaced.
	 */
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		this.epWebView = epWebView;
	    UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
	    UserProfileItem upData = up.GetItem("system", "uplogin", "status");
	    
	    
		if(upData != null && upData.GetVal().equals("loggedin")) {
			String oldHtmlPage = htmlPage;
			String html = "";
			
			html = oldHtmlPage.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", "");
			html = html.replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.GetString(346));
			
			oldHtmlPage = html;
			// The personal settings button appears only when commenting or messaging is defined as
			// "true"; otherwise its marker becomes empty.
			if(ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true") ||
			   ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_ENABLE_MESSAGING").equals("true")) {	
			  html = "<p align=\"center\"><a href=\"urn:norbera:all:userprofile::\" data-role=\"button\" data-theme=\"c\" data-icon=\"gear\" onclick=\"\">";
			  html += EPLocal.GetString(294);
			  html += " ";
			  html += EPLocal.GetString(108);
			  html += "</a></p>";
			} else {
			  html = "";	
			}
			oldHtmlPage = oldHtmlPage.replace("##EP_PERSONAL_SETTINGS_BUTTON##", html);
			
			html = "";
			UserData ud = new UserData();
			// GetUserDataFromId fills ud and reports success; on failure a generic not-loaded
			// heading takes the place of the user message.
			if(up.GetUserDataFromId(up.GetMyId(), ud)) {
			  html = "";	
			  String username = ApplicationData.GetUsername(epWebView.activity, "urn:norbera:udent:userprofile");
			  EPLocal.GetString(455); 
			  boolean bOnline = ApplicationData.isOnline(epWebView.activity);
		      String color;
		      String status;
		      // Online with last error code 0 gives green and string 455, online with a nonzero
		      // code gives orange and the HTML-encoded error message, and offline gives red and
		      // string 148.
		      if(bOnline) {
		    	if(up.GetLastErrCode() == 0) {  
		          color = "green";
		          status = EPLocal.GetString(455);
		    	}
		    	else {
		          color = "orange";
		          if(up.GetLastErrCode() == 0)
		            status = EPLocal.GetString(456);
		          else
		  		    status = TextUtils.htmlEncode(String.valueOf(up.GetLastErrMsg()));
		    	}

		      } else {
		        color = "red";
		    	status = EPLocal.GetString(148);
		      }
			  
		      // A name that is blank after trimming gets a red heading showing the stored login
		      // username, while a real profile name gets a green heading; both values are
		      // HTML-encoded before insertion.
		      if(ud.GetName().trim().length() == 0) {
			    html += "<h1 align='center' style=\"text-align:center;color:red;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
		        html += EPLocal.GetString(451);
		        html += "</h1>";
		        html += EPLocal.GetString(453);
		        html += " <b>";
		        html += TextUtils.htmlEncode(username) + "</b>.<p> ";
		        html += EPLocal.GetString(454);
		        html += "<span style=\"color:" + color + "\"> ";
		        html += status + "</span>.</p>";
		      } else {
			    html += "<h1 align='center' style=\"text-align:center;color:green;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
			    html += EPLocal.GetString(452);
			    html += "</h1>";
			    html += EPLocal.GetString(453);
			    html += "<b> " + TextUtils.htmlEncode(ud.GetName()) + "</b>.<p> ";
			    html += EPLocal.GetString(454);
			    html += "<span style=\"color:" + color + "\"> ";
			    html += status + "</span>.</p>";
		      }

			  // From here html holds the whole page rather than a fragment, and that page is what
			  // gets returned.
			  html = oldHtmlPage.replace("##LOGGEDIN_USER_MESSAGE##", html);
			} else {
			  Log.e("EPOSOSettingsWebAction", "Could not load user profile for " + up.GetMyId());
			  html = "<h2 align='center' style=\"text-align:center;color:black;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
		      html += EPLocal.GetString(152);
			  html += " ";
			  html += EPLocal.GetString(465);
			  html += "</h2>";
			  html = oldHtmlPage.replace("##LOGGEDIN_USER_MESSAGE##", html);
			}		
		  return html;
		} else {
			String oldHtmlPage = htmlPage;
			// Logged-out pages show the configured sign-on description and the login label; the
			// logged-in-only markers are cleared so no raw marker text remains.
			String html = oldHtmlPage.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", 
					                          ApplicationData.GetDefine(epWebView.activity, "EP_ONE_SIGN_ON_DESCRIPTION"));
			html = html.replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.GetString(394));
			
			// Clear these now as you will not need them
			html = html.replace("##LOGGEDIN_USER_MESSAGE##", "");
			html = html.replace("##EP_PERSONAL_SETTINGS_BUTTON##", "");

		    return html;
		}
	}
	
	public void onClick(View src) {
		
	  // Buttons are told apart by their view tags, "user:ok" and "user:cancel".
	  if(src.getTag().equals("user:ok")) {
		// A filled badge field with no password or an empty one counts as an ID-only login, so the
		// badge text is saved as the username; for example badge "1234" with no password field
		// saves username "1234" and password "".
		if(badgeEdit != null && badgeEdit.getText().toString().length() > 0 && 
		  (passEdit == null || passEdit.getText().toString().length() == 0))
		  ApplicationData.SetUsername(epWebView.activity, identifier, badgeEdit.getText().toString());
		else 
		  ApplicationData.SetUsername(epWebView.activity, identifier, userEdit != null ? userEdit.getText().toString() : badgeEdit.getText().toString());
		// With no password field, an empty password is stored so an older password for this
		// identifier does not remain.
		if(passEdit != null) 
		  ApplicationData.SetPassword(epWebView.activity, identifier, passEdit.getText().toString());
		else
		  ApplicationData.SetPassword(epWebView.activity, identifier, "");
		alertDialog.dismiss();
	  } else if(src.getTag().equals("user:cancel")) {
		alertDialog.dismiss();
	  } else if(ApplicationData.EP_DEBUG) {Log.e("SettingsActivity", "Invalid tag"); }
	}
	
	/**
	 * The EP_ICS_LOGIN_TYPE define decides the fields: containing "Username" adds user and
	 * password fields, containing "ID" adds a badge field, and both may appear together.
	 */
	public void ShowScheduleSettings() {
		identifier = "urn:norbera:udent:ics";
		
		String user = ApplicationData.GetUsername(epWebView.activity, identifier);
		String pass = ApplicationData.GetPassword(epWebView.activity, identifier);
		
		builder = new AlertDialog.Builder(epWebView.activity);
		
		String idDesc = "";
		idDesc = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_USER_DLG_ID_HINT");
		String userDesc = "";
		userDesc = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_USER_DLG_SUBTITLE");
		String userType = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_LOGIN_TYPE");
		if(userType.contains("Username")) {
		  userEdit = new EditText(epWebView.activity);
		  if(user.length() > 0)
		    userEdit.setText(user);
		  passEdit = new EditText(epWebView.activity);
	      passEdit.setText(pass);
		}
		else {userEdit = null; passEdit = null;}
		  
		if(userType.contains("ID")) {
		  badgeEdit = new EditText(epWebView.activity);
		  // The badge is prefilled only when no password is stored, matching how onClick saves
		  // ID-only logins without one.
		  if(pass.length() == 0)
		    badgeEdit.setText(user);
		} else
		  badgeEdit = null;
		   
		String msg = "";
		msg = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_USER_DLG_MSG");
		
		// Passing this as the listener routes the dialog's buttons to onClick.
		View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_addtoschedule", 
				                                                   msg, userDesc, idDesc, badgeEdit, userEdit, passEdit);
		
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Logged-in users go to the logout page; otherwise offline users get the no-internet page and
	 * online users the login page.
	 */
	void upButtonPressed(EPWebView webView) {
	  UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
	  UserProfileItem upData = up.GetItem("system", "uplogin", "status");
	  if(upData != null && upData.GetVal().equals("loggedin")) {
		// Logout
		NorbeRaLaunchFactory.LaunchEPWebActivity(webView.activity, 
	      "urn:norbera:all:webview:link:login_logout.html", "");
		} else {
		if(!ApplicationData.isOnline(webView.activity)) { 
		  NorbeRaLaunchFactory.LaunchEPWebActivity(webView.activity, 
			 "urn:norbera:all:webview:link:page_nointernet.html", "");
		} else
		  NorbeRaLaunchFactory.LaunchEPWebActivity(webView.activity, 
	        "urn:norbera:all:webview:link:login_login.html", "");
		}
	}
	
	void osoButtonPressed(Activity activity) {    	
	}
	
	
	/**
	 * Always returns false; a parse failure is only logged, and the UI runnable is still posted.
	 */
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
		this.epWebView = epWebView;
		try {
			urn = jsonObj.getString("urn");
		} catch (JSONException e1) {
			if(ApplicationData.EP_DEBUG) Log.e("EPOSOSettingsWebAction", "JSONException: " + e1.getLocalizedMessage());
		}
		
		// Page loads and dialogs are started from the UI thread, so the dispatch runs there.
		epWebView.activity.runOnUiThread(mRunInUI);
		
		return false;
	}
	
	final Runnable mRunInUI = new Runnable() {
	public void run() {
		// The logout action reloads the login page with the "display_loggedout" argument, and the
		// settings action opens the profile pages or, with profiles disabled, the schedule dialog.
		if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout")) {
	      epWebView.LoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");	
		} else if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_oso_settings")) {
			if(ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_ENABLED").equals("true")) {
	          upButtonPressed(epWebView);
			} else {
	          // Schedule only
		      ShowScheduleSettings();
			}
		}
		
		// The activity indicator is stopped for every urn, including ones that match neither
		// action.
		epWebView.StopActivityIndicator(); 		
    }
	};
	
	
	@Override
	public void Pause() {
		super.Pause();
		// Unregistering stops sync callbacks from reloading the page while paused.
		UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
		up.UnRegister(this);	
	}
	
	@Override
	public void Resume() {
		super.Resume();
		
		// Registration and syncing happen only when logged in, but the page is reloaded on every
		// resume.
		bReloadedOnSync = false;
		UserProfile up = ApplicationData.GetUserProfile(epWebView.getContext());
		if(up.IsLoggedIn(epWebView.getContext()))
		{
		  up.Register(this);
		  up.Sync(epWebView.activity, "");
		}
		
		if(epWebView != null)
 		  epWebView.LoadPage();
		
	}
}
