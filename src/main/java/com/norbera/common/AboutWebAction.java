package com.norbera.common;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWebAction extends EPWebActionHandler {
    private static final String TAG = "AboutWebAction";

    private String user = "";
    AboutWebAction(String error) {
        super(error);
    }

    /**
     * Written by ActionSubmitDict and read by mRunInUI; it stays null until a submission carries a
     * readable "urn".
     */
    String urn = null;

    final Runnable mRunInUI = new Runnable() {
        public void run() {
            if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_email_log")) {
                EmailLog.EmailLogHiddenClick(epWebView.activity);
            }
        }
    };

    @Override
    public String ReplaceInPage(EPWebView web_view, String html) {
        String title = "";

        title = "</a>";
        title = html.replace("##TITLE##", title);

        String subtitle = ApplicationData.GetDefine(web_view.activity, "EP_ABOUT_SUB_TITLE");
        // An empty define falls back to localized string 2; the description below falls back to
        // string 0 the same way.
        if(subtitle.equals("")) {
            subtitle = EPLocal.GetString(2);
        }
        subtitle = title.replace("##SUBTITLE##", subtitle);

        String system = ApplicationData.GetCurrentConfid(web_view.activity) + "</br>";
        // A manifest URL containing "proof" marks the build as a proof version.
        if(ApplicationData.GetDefine(web_view.activity, "MANIFEST_URL_LOCATION").contains("proof")) {
            system += "<b>(PROOF VERSION), do not release!</b>";
        } else {
            system += "<b>(Release Version)</b>";
        }

        /* get the description */
        String desc = ApplicationData.GetDefine(web_view.activity, "EP_ABOUT_DESC");
        if (desc.equals("")) {
            desc = EPLocal.GetString(0);
        }
        desc = subtitle.replace("##DESC##", desc);

        /* lets check the build revision. */
        String build = "";
        // retrieve data from build.txt
        AssetManager am = web_view.activity.getAssets();
        try {
            InputStream inputStream = am.open("data/build.txt");

            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder total = new StringBuilder();
                String line;
                // Lines are rejoined with '\n', so a non-empty build string always ends in a
                // newline.
                while ((line = reader.readLine()) != null) {
                    total.append(line).append('\n');
                }

                build = total.toString();
            } else {
                LogUtil.e(TAG, "open asset data/build.txt failed");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to get build.txt from assets");
        }

        String versionNumber = "";
        try {
            // If the package lookup fails, versionNumber stays "" and versionCode stays 0.
            versionNumber = web_view.activity.getPackageManager().getPackageInfo(web_view.activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        int versionCode = 0;
        try {
            versionCode = web_view.activity.getPackageManager().getPackageInfo(web_view.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // One-element arrays act as out-parameters filled by ParseManifestLocalForVersion;
        // app_version[0] is then shown as the current manifest app version.
        String app_version[] = new String[1];
        int rate[] = new int[1];
        int numFiles[] = new int[1];
        ManifestDownload.ParseManifestLocalForVersion(web_view.activity, ApplicationData.GetCurrentConfid(web_view.activity), app_version, rate, numFiles);
        system += "<br/><b>App Version:</b> 7.0.9<br/>";
        system += "<b>Manifest App Version (last):</b> " + ManifestDownload.GetLastManifestRmoteAppVersion() + "</br>";
        system += "<b>Manifest App Version (curr):</b> " + app_version[0] + "</br>";
        system += "<b>Version Number: </b>" + versionNumber + "</br>";
        system += "<b>Version Code: </b>" + versionCode + "</br>";

        String[] splitStr = build.split("-");
        // The build text must split into exactly three parts on '-'; for "r-512-abc\n" the
        // revision is "512" and the build date "abc\n". A missing asset leaves build "", which
        // splits into one part, so no revision lines are added.
        if (splitStr.length==3) {
            String buildNumber = splitStr[1];
            String buildDate = splitStr[2];
            system += "<b>Revision: </b>" + buildNumber + "</br>";
            system += "<b>Build Date: </b>" + buildDate + "</br>";
        }

        /* lets check the configuration timezone */
        system += "<b>Timezone: </b>" + ApplicationData.GetDefine(web_view.activity, "TIMEZONE") + "</br>";

        /* lets check if there is a logged in user */
        String user = ApplicationData.GetUsername(web_view.activity, "urn:norbera:udent:userprofile");
        UserData ud = new UserData();
        UserProfile up = ApplicationData.GetUserProfile(web_view.activity);
        // Profile data found but not logged in adds no user line at all; only when no data exists
        // for the user's own id is the gray "NA" shown.
        if (up.GetUserDataFromId(up.GetMyId(), ud)) {
            if (up.IsLoggedIn(web_view.activity)) {
                system += "<b>User: </b><span style='color:green'>" + user + "</span></br>";

                /* lets check the user type */
                String type = "";
                system += "<b>User Type: </b>";
                UserProfileItem upi = up.GetItem("user", "profile", "type");
                // A missing profile type item leaves the "User Type:" label with an empty value.
                if (upi != null) {
                    type = upi.GetVal();
                }
                system += type;
                system += "</br>";
            }
        } else {
            system += "<b>User: </b><span style='color:gray'>NA</span></br>";
        }

        /* lets get the system time */
        system += "<b>Time: </b>" + EPTime.GetDateTime(web_view.activity, EPTime.LOC_CONF, EPTime.FORMAT_HH_MM) + "</br>";

        /* lets get out if we downloaded an update manifest or not */
        if( ManifestDownload.bInsufficientSpace ) {
            // Insufficient space is checked first and wins over a queued update; otherwise
            // differing versions, e.g. startup 3 and current 4, print "3 (Update Queued 4)".
            system += "<b>Manifest: </b>" + ApplicationData.startupManifestVersion + " (Error downloading update)</br>";
        } else if( ApplicationData.startupManifestVersion != ApplicationData.currentManifestVersion) {
            system += "<b>Manifest: </b>" + ApplicationData.startupManifestVersion + " (Update Queued " + ApplicationData.currentManifestVersion + ")</br>";
        } else {
            system += "<b>Manifest: </b>" + ApplicationData.startupManifestVersion + "</br>";
        }

        system = desc.replace("##SYSTEM##", system);

        /* add the copyright disclaimers */
        String copyright = "<b>EventPilot</b><br/>";
        copyright += "Copyright (c) 2014, Brightfield Software Co. All rights reserved.<br/>";
        copyright += "Copyright (c) 2010, Sony Ericsson Mobile Communication AB. All rights reserved.<br/>";
        copyright += "Digitized data copyright (c) 2007, Google Corporation. Copyright (c) 2008-2009, WenQuanYi Project Board of Trustees, All rights reserved.<br/>";
        copyright += "Copyright (c) 2007-2010, Alex Sample - Twitter4J. All rights reserved.<br/>";
        copyright += "Copyright (c) 2007 ZXing authors - ZXing. All rights reserved.<br/>";

        // The PDF viewer credit is added only when the define is exactly "true".
        if (ApplicationData.GetDefine(web_view.activity, "EP_INT_PDF_VIEWER_ANDROID").equals("true")) {
            copyright += "Copyright (c) 2011-2012 Radaee, 2012 GEAR.it - PDFViewer. All rights reserved.<br/>";
        }
        copyright = system.replace("##COPYRIGHT##", copyright);

        /* debug alarm dump */
        String debug = "";
        // Outside debug builds ##DEBUG## is replaced with an empty string.
        if (ApplicationData.EP_DEBUG)
            debug += ApplicationData.GetAlertDataManager(web_view.activity).PrintCurrentAlarms(web_view.activity);
        copyright = copyright.replace("##DEBUG##", debug);

        /* on ready section */
        String onready = "";
        /* show the section named by the error */
        if (error.length() > 0) onready = "$('." + error + "').show();";
        // An error passed to the constructor, e.g. "bad_login", has already produced
        // "$('.bad_login').show();"; the policy snippet is appended after it, so the text inserted
        // for ##ONREADY## shows both sections.
        if (ApplicationData.GetDefine(web_view.activity, "EP_USERPROFILE_ENABLED").equals("true"))
            onready += "$('.display_acceptpolicy').show();";
        onready = copyright.replace("##ONREADY##", onready);

        return onready;
    }


    @Override
    public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView1) {
        // Stored so mRunInUI can reach the activity when it later runs on the UI thread.
        epWebView = epWebView1;
        try {
            urn = jsonObj.getString("urn");
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSONException: "+e.getLocalizedMessage());

        }

        // The log email is started through the activity on its UI thread, not on the calling
        // thread.
        epWebView.activity.runOnUiThread(mRunInUI);
        return false;
    }
}
