/*
 * Serves the web-based settings page. ReplaceInPage fills the page's text placeholders and injects
 * a jQuery snippet that shows or hides each section according to application defines. When the
 * page submits an action, ActionSubmitDict stores the web view and the action URN, then posts
 * mRunInUI to the UI thread, where the URN selects a credentials dialog or the login page. The
 * Show methods fill the identifier, dialog and EditText fields that onClick later reads to save,
 * so ActionSubmitDict must have set epWebView before any of them runs.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsWebAction extends EPWebActionHandler implements View.OnClickListener {
    protected AlertDialog alertDialog;
    protected AlertDialog.Builder builder;
    /**
     * Credential key set by the last Show method; the save step in onClick writes under it.
     */
    protected String identifier;
    String user                             = "";
    protected EditText badgeEdit            = null;
    protected EditText userEdit             = null;
    protected EditText passEdit             = null;
    /**
     * Action URN taken from the last submitted JSON; mRunInUI reads it on the UI thread.
     */
    String urn                              = null;

    /**
     * Dialogs and activity launches need the main thread, so the URN is matched here after being
     * posted from ActionSubmitDict.
     */
    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
            /* Perform the callback on the main UI thread */
            if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_settings")) {
                ShowUserProfileSettings();
            }
            else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_twitter_settings")) {
                ShowTwitterSettings();
            }
            else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_ics_settings")) {
                ShowScheduleSettings();
            }
            else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_slide_settings")) {
                ShowSlideSettings();
            }
            else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_pdf_settings")) {
                ShowPdfSettings();
            }
            // The activity indicator is stopped after any branch, including a null or unmatched
            // URN that opens nothing.
            epWebView.StopActivityIndicator();
        }
    };

    /**
     * The URN given here goes to the parent handler; the field of the same name is filled later
     * from submitted JSON.
     */
    SettingsWebAction(String urn) {
        super(urn);
    }

    /**
     * The running message is the same for every URN.
     */
    public String GetRunningMessage(String urn) {
        return EPLocal.GetString(108)+" ...";
    }

    /**
     * The page must contain the placeholder tokens below; any token that is absent is left as it
     * is.
     */
    public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
        String tmpStr         = "";
        
        // The user profile section is shown only when the define equals exactly "true".
        if (ApplicationData.GetDefine(epWebView.activity, "EP_USERPROFILE_ENABLED").equals("true") == false) {
            tmpStr += "$('#USERPROFILE').hide();";
        } else {
            tmpStr += "$('#USERPROFILE').show();";            
        }

        // The schedule section is hidden only for the exact value "Disabled".
        if (ApplicationData.GetDefine(epWebView.activity, "EP_ICS_ENABLED").equals("Disabled") == true) {
            tmpStr += "$('#SCHEDULE').hide();";
        } else {
            tmpStr += "$('#SCHEDULE').show();";            
        }

        // The slides section is hidden when the setting is exactly "Disabled" or "Enabled", and
        // shown for any other value.
        if (ApplicationData.GetDefine(epWebView.activity, "EP_SECURE_PPT_FILES_SETTING").equals("Disabled") ||
            ApplicationData.GetDefine(epWebView.activity, "EP_SECURE_PPT_FILES_SETTING").equals("Enabled")) {
            tmpStr += "$('#SLIDES').hide();";
        } else {
            tmpStr += "$('#SLIDES').show();";            
        }

        // The PDF section follows the same rule: hidden for "Disabled" or "Enabled", shown
        // otherwise.
        if (ApplicationData.GetDefine(epWebView.activity, "EP_SECURE_PDF_FILES_SETTING").equals("Disabled") ||
            ApplicationData.GetDefine(epWebView.activity, "EP_SECURE_PDF_FILES_SETTING").equals("Enabled")) {
            tmpStr += "$('#PDF').hide();";
        } else {
            tmpStr += "$('#PDF').show();";            
        }

        // Twitter has no explicit show call, so the section keeps its default page state unless
        // the define is "true".
        if (ApplicationData.GetDefine(epWebView.activity, "EP_HIDE_ALL_TWITTER").equals("true") == true) {
            tmpStr += "$('#TWITTER').hide();";
        }
        
        // "##ONREADY##" receives the concatenated jQuery calls; the other tokens get localized
        // labels.
        htmlPage = htmlPage.replace("##ONREADY##", tmpStr)
                           .replace("##DATASYNC##", EPLocal.GetString(449))
                           .replace("##SLIDEAUTH##", EPLocal.GetString(217))
                           .replace("##PDFAUTH##", EPLocal.GetString(450))
                           .replace("##TWITTER##", EPLocal.GetString(121))
                           .replace("##SCHEDSETTINGS##", EPLocal.GetString(255));
        
        return htmlPage;
    }

    /* Handles the OK and Cancel buttons of the dialog */
    public void onClick(View view) {
        // The save rule matches the activity version, except that with no username field the
        // username falls back to "" instead of the badge text.
        if (view.getTag().equals("user:ok")) {
            /* Save the values */
            if (badgeEdit != null && badgeEdit.getText().toString().length() > 0 && (passEdit == null || passEdit.getText().toString().length() == 0)) {
                /* Badge ID specified */
                ApplicationData.SetUsername(epWebView.activity, identifier, badgeEdit.getText().toString());
            }
            else {
                /* Username and/or Password specified */
                ApplicationData.SetUsername(epWebView.activity, identifier, userEdit != null ? userEdit.getText().toString() : "");
            }
            // With no password field, an empty password is saved, which clears any earlier value
            // for this identifier.
            if (passEdit != null) {
                ApplicationData.SetPassword(epWebView.activity, identifier, passEdit.getText().toString());
            }
            else {
                ApplicationData.SetPassword(epWebView.activity, identifier, "");
            }
            alertDialog.dismiss();
        }
        else if (view.getTag().equals("user:cancel")) {
            // Cancel only closes the dialog and saves nothing.
            alertDialog.dismiss();
        }
        else {
            Log.e("SettingsActivity", "Invalid tag");
        }
    }
    
    /**
     * The dialog is prefilled from stored Twitter credentials; this handler is its click listener,
     * so OK and Cancel reach onClick.
     */
    public void ShowTwitterSettings() {
        /* The Twitter Button has been pressed, display the popup */
        identifier          = "urn:norbera:udent:twitter";
        String user         = ApplicationData.GetUsername(epWebView.activity, identifier);
        String pass         = ApplicationData.GetPassword(epWebView.activity, identifier);

        /* Create the popup */
        builder             = new AlertDialog.Builder(epWebView.activity);
        
        /* Create all the views */
        badgeEdit           = null;
        // badgeEdit was nulled just above so that the save takes the username path.
        userEdit            = new EditText(epWebView.activity);
        userEdit.setText(user);
        passEdit            = new EditText(epWebView.activity);
        passEdit.setText(pass);
        
        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, 
                                                                   this, 
                                                                   "nav_twitter", 
                                                                   "Twitter Authentication", 
                                                                   "", 
                                                                   null, 
                                                                   null, 
                                                                   userEdit, 
                                                                   passEdit);
        
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();            
    }

    /**
     * Fields are chosen by the EP_ICS_LOGIN_TYPE define: "Username" adds username and password
     * fields, "ID" adds a badge field, and both may appear together.
     */
    public void ShowScheduleSettings() {
        /* The Sync Schedule Button has been pressed, display the popup */
        identifier          = "urn:norbera:udent:ics";
        String user         = ApplicationData.GetUsername(epWebView.activity, identifier);
        String pass         = ApplicationData.GetPassword(epWebView.activity, identifier);
        String badgeHint    = "";
        String subTitle     = "";
        String loginType    = "";

        /* Create the popup */
        builder             = new AlertDialog.Builder(epWebView.activity);
        
        /* Create all the fields for the dialog */
        badgeHint           = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_USER_DLG_ID_HINT");
        subTitle            = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_USER_DLG_SUBTITLE");
        loginType           = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_LOGIN_TYPE");
        if (loginType.contains("Username")) {
            userEdit        = new EditText(epWebView.activity);
            // An empty stored username leaves the field blank.
            if (user.length() > 0) {
                userEdit.setText(user);
            }
            passEdit        = new EditText(epWebView.activity);
            passEdit.setText(pass);
        }
        else {
            userEdit        = null;
            passEdit        = null;
        }
        
        if (loginType.contains("ID")) {
            badgeEdit       = new EditText(epWebView.activity);
            // The badge is prefilled only when no password is stored, because a badge-only save
            // stores the badge as username with an empty password.
            if (pass.length() == 0) {
                badgeEdit.setText(user);
            }
        }
        else {
            badgeEdit       = null;
        }
        String userMsg      = ApplicationData.GetDefine(epWebView.activity, "EP_ICS_USER_DLG_MSG");
        
        /* Create the view for the dialog */
        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, 
                                                                   this, 
                                                                   "ep_addtoschedule", 
                                                                   userMsg, 
                                                                   subTitle, 
                                                                   badgeHint, 
                                                                   badgeEdit, 
                                                                   userEdit, 
                                                                   passEdit);
        
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();            
    }

    /**
     * Slide credentials use the "xpub" identifier with a username and password layout.
     */
    public void ShowSlideSettings() {
        /* The Slide Button has been pressed, display the popup */
        identifier          = "urn:norbera:udent:xpub";
        String user         = ApplicationData.GetUsername(epWebView.activity, identifier);
        String pass         = ApplicationData.GetPassword(epWebView.activity, identifier);

        /* Create the popup */
        builder             = new AlertDialog.Builder(epWebView.activity);
        
        /* Create all the fields for the dialog */
        badgeEdit           = null;
        userEdit            = new EditText(epWebView.activity);
        userEdit.setText(user);
        passEdit            = new EditText(epWebView.activity);
        passEdit.setText(pass);

        // The title here is a fixed English string, not a localized one.
        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, 
                                                                   this, 
                                                                   "ep_slides", 
                                                                   "Slide Authentication", 
                                                                   "", 
                                                                   null, 
                                                                   null, 
                                                                   userEdit, 
                                                                   passEdit);
        
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();            
    }

    /**
     * PDF credentials use the same layout as slides, including the "ep_slides" icon name.
     */
    public void ShowPdfSettings() {
        /* The PDF Button has been pressed, display the popup */
        identifier          = "urn:norbera:udent:pdf";
        String user         = ApplicationData.GetUsername(epWebView.activity, identifier);
        String pass         = ApplicationData.GetPassword(epWebView.activity, identifier);

        /* Create the popup */
        builder             = new AlertDialog.Builder(epWebView.activity);
        
        /* Create all the fields for the view */
        badgeEdit           = null;
        userEdit            = new EditText(epWebView.activity);
        userEdit.setText(user);
        passEdit            = new EditText(epWebView.activity);
        passEdit.setText(pass);
        
        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, 
                                                                   this, 
                                                                   "ep_slides", 
                                                                   "PDF Authentication", 
                                                                   "", 
                                                                   null, 
                                                                   null, 
                                                                   userEdit, 
                                                                   passEdit);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    
    public void ShowUserProfileSettings() {
        /* The User Profile Button has been pressed, display the login page */
        UserProfileItem upData  = null;
        // The web view's context is used here to read the profile, while the launches below use
        // its activity.
        upData          = ApplicationData.GetUserProfile(epWebView.getContext()).GetItem("system", "uplogin", "status");
        
        // Only the exact status "loggedin" opens the logout page; a missing item counts as logged
        // out.
        if (upData != null && upData.GetVal().equals("loggedin")) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_logout.html", "");
        }
        else {
            /* Not logged in, is the network available? */
            if (ApplicationData.isOnline(epWebView.activity)) {
                // Unlike the activity version, the login page is launched with "display_register"
                // as its extra argument.
                NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_login.html", "display_register");
            }
            else {
                NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:page_nointernet.html", "");
            }
        }
    }
    

    /**
     * Stores the calling web view first, because every Show method and the posted runnable read
     * epWebView.
     */
    public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView1) {
        epWebView = epWebView1;
        
        try {
            // If "urn" is missing, the exception is logged in debug builds and the field keeps its
            // previous value (null on first use), so the runnable may open nothing.
            urn = jsonObj.getString("urn");
        }
        catch (JSONException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage());
            }
        }
        // The work is posted to the UI thread rather than run here, and false is returned so the
        // page carries on.
        epWebView.activity.runOnUiThread(mRunInUI);

        /* Continue on with the web page */
        return false;
    }
}
