/*
 * Turns URN strings, http links, media records and explicit parameters into Android Intents, and
 * either returns them or starts them for result from a caller Activity. The two dispatchers,
 * CreateIntent and LaunchURN, parse a URN into an activity word, a type word and a value list.
 * They branch on those to per-screen Create*Intent or Launch* helpers, which fill recurring extras
 * such as define, activityName, url and uid. Media launches flow from a stored record through
 * LaunchMediaItem to CreateMediaIntent, which picks the target by media type. Four static strings
 * hold launch codes set through SetLaunchHashCodes, and CURRENTID is read when media URLs are
 * rewritten, so it must be set before a media launch for it to apply. Other helpers map web-view
 * URNs to handler objects, build small HTML pages, post schedule counters, dial, email or open a
 * store page.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Manifest.MediaXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.unittest.UnitTestActivity;

import java.util.ArrayList;

public class NorbeRaLaunchFactory
{

    private static final String TAG = "NorbeRaLaunchFactory";

    /**
     * Process-wide launch code, empty until SetLaunchHashCodes("CURRENTID", ...) runs and emptied
     * again by ClearLaunchHashCodes. LaunchMediaItem hands it to
     * EPUtility.ModifyURLWithHashCodesPlusID, so whatever value is held at launch time goes into
     * that URL rewrite. Being static, it is shared by every caller and persists across activities
     * until cleared.
     */
    private static String CURRENTID = "";
    /**
     * These three codes share CURRENTID's lifecycle: they are written only through
     * SetLaunchHashCodes and emptied together by ClearLaunchHashCodes.
     */
    private static String IDTYPE = "";
    private static String CONFID = "";
    private static String USERNAME = "";

    public static void SetLaunchHashCodes(String type, String id)
    {
        // Stores id into the static field named by type. type must be non-null, because equals is
        // called on it, and must match one of four exact, case-sensitive keys; any other key
        // changes nothing. Example: ("CONFID", "42") sets CONFID to "42" and leaves the other
        // three codes untouched.
        if (type.equals("CURRENTID"))
            CURRENTID = id;
        else if (type.equals("IDTYPE"))
            IDTYPE = id;
        else if (type.equals("CONFID"))
            CONFID = id;
        else if (type.equals("USERNAME"))
            USERNAME = id;
    }

    public static void ClearLaunchHashCodes()
    {
        // The codes are reset to empty strings rather than null, so a later media launch passes an
        // empty CURRENTID into the URL rewrite instead of a stale value from an earlier launch.
        CURRENTID = "";
        IDTYPE = "";
        CONFID = "";
        USERNAME = "";
    }

    public static EPWebActionHandler CreateEPWebActionHandler(String url, String title, String opt)
    {
        // Maps a web-view URN to the handler object for that page or action by comparing url
        // against literal strings in order; the first match wins, and null is returned when
        // nothing matches. title is always passed to the chosen constructor. The login handler
        // also takes opt, and the map handlers take the url itself.
        EPWebActionHandler obj = null;
        if (url.equals("urn:norbera:all:webview:link:login_nothanks.html"))
        {
            obj = new UPKickoffWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_kickoff.html"))
        {
            obj = new UPKickoffWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_login_no_cancel"))
        {
            obj = new UPLoginNoCancelWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:about.html") || url.equals("urn:norbera:all:webview:action:ep_email_log"))
        {
            obj = new AboutWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_login.html") && (title.contains("hide_cancel") || opt.contains("exit_on_back")))
        {
            obj = new UPLoginNoCancelWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:page_nointernet_nocancel.html"))
        {
            obj = new UPLoginNoCancelWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:page_nointernet.html"))
        {
            obj = new UPNoInternetWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_login"))
        {
            obj = new UPLoginWebAction(title, opt);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_login.html"))
        {
            obj = new UPLoginWebAction(title, opt);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_loggingin.html"))
        {
            obj = new UPLoggingInWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_success.html"))
        {
            obj = new UPLogInSuccessWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_later"))
        {
            obj = new UPKickoffWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_nothanks"))
        {
            obj = new UPKickoffWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_registration"))
        {
            obj = new UPRegistrationWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_registration.html"))
        {
            obj = new UPRegistrationWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_regconfirm.html"))
        {
            obj = new UPRegConfirmWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_logout_sync"))
        {
            obj = new UPLogoutWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_logout"))
        {
            obj = new UPLogoutWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_logout.html"))
        {
            obj = new UPLogoutWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_switch"))
        {
            obj = new UPSwitchUserWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:login_switchuser.html"))
        {
            obj = new UPSwitchUserWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_switchuser"))
        {
            obj = new UPSwitchUserWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_twitter_settings"))
        {
            obj = new SettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_ics_settings"))
        {
            obj = new SettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_slide_settings"))
        {
            obj = new SettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_pdf_settings"))
        {
            obj = new SettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_up_settings"))
        {
            obj = new SettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:oso_settings.html"))
        {
            obj = new EPOSOSettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_oso_settings"))
        {
            obj = new EPOSOSettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:action:ep_email_log"))
        {
            obj = new EPOSOSettingsWebAction(title);
        }
        else if (url.equals("urn:norbera:all:webview:link:page_settings.html"))
        {
            obj = new SettingsWebAction(title);
        }

        // map view
        else if (url.equals("urn:norbera:all:mapview::"))
        {
            obj = new MapIndexWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:mapview:exhibitors:"))
        {
            obj = new MapIndexWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:webview:action:load_map_view"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:webview:link:ep_map_view.html"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:webview:action:map_resize"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:webview:action:map_click"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:webview:action:map_pindrop"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.equals("urn:norbera:all:webview:link:ep_map_index.html"))
        {
            obj = new MapIndexWebAction(title, url);
        }
        else if (url.startsWith("urn:norbera:all:mapview:location:"))
        {
            // The startsWith tests accept URNs that carry trailing values after a fixed prefix.
            // They run after every exact comparison, so a URN equal to one of the fixed strings,
            // such as mapview:exhibitors:, is matched exactly first. The location, exh_location,
            // agenda_location and map: prefixes all reach MapEPWebAction, while the exhibitors:
            // prefix goes to the index handler.
            obj = new MapEPWebAction(title, url);
        }
        else if (url.startsWith("urn:norbera:all:mapview:exh_location:"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.startsWith("urn:norbera:all:mapview:agenda_location:"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.startsWith("urn:norbera:all:mapview:map:"))
        {
            obj = new MapEPWebAction(title, url);
        }
        else if (url.startsWith("urn:norbera:all:mapview:exhibitors:"))
        {
            obj = new MapIndexWebAction(title, url);
        }

        // A null result means the string is neither a known web-view link nor a known action, so
        // callers must test for null before using the handler.
        return obj;
    }

    public static void LaunchAppUpdateActivity(Activity activity)
    {
        // Starts the update screen with request code 0, naming it through activityName and a fixed
        // title extra, so any result returns to the caller's onActivityResult.
        Intent i = new Intent(activity, AppUpdateActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "AppUpdate");
        i.putExtra("title", "App Update");
        activity.startActivityForResult(i, 0);
    }

    public static void LaunchGlobalSearchActivity(Activity activity, String tableFilter, String query, Bundle extras)
    {
        Intent i = CreateGlobalSearchIntent(activity, tableFilter, query, extras);
        activity.startActivityForResult(i, 0);
    }

    public static Intent CreateGlobalSearchIntent(Context context, String tableFilter, String query, Bundle extras)
    {
        // A null extras is replaced with an empty Bundle. The caller's extras are copied into the
        // intent first, so the define and activityName written afterwards overwrite any same-named
        // keys. The table filter is attached only when non-empty, while search is always set, even
        // to an empty query. CreateIntent calls this with the URN's type word as the filter and an
        // empty query.
        if (extras == null)
            extras = new Bundle();
        Intent i = new Intent(context, GlobalSearchActivity.class);
        i.putExtras(extras);
        i.putExtra("define", true);
        i.putExtra("activityName", "Search");

        if (tableFilter != null && !tableFilter.equals(""))
        {
            i.putExtra("table", tableFilter);
        }

        i.putExtra("search", query);

        return i;
    }

    public static void LaunchUserProfileLogin(Activity activity)
    {
        // Decides whether to show a login or kickoff page, using values kept in the user profile
        // under system/uplogin, and does nothing when the device is offline. With external auth
        // enabled, the login page opens unless kickoff is "nothanks". Otherwise the kickoff value
        // chooses between showing the kickoff page, doing nothing, and counting deferred visits.
        if (!ApplicationData.isOnline(activity))
            return;

        UserProfile up = ApplicationData.GetUserProfile(activity);

        boolean oneSignOn = false;
        // The define's value is compared with equals directly, so this relies on GetDefine
        // returning a non-null string. Only the exact text "true" enables the external-auth path.
        if (ApplicationData.GetDefine(activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true"))
            oneSignOn = true;

        if (oneSignOn)
        {
            boolean bNoThanks = false;
            UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");
            if (upData != null && upData.GetVal().equals("nothanks"))
                bNoThanks = true;

            if (!bNoThanks)
                LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "");
        }
        else
        {
            // first test for kickoff
            UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");
            // A missing or empty kickoff value means the user has never answered, so the kickoff
            // page is shown. Any stored value other than "", "nothanks" or "later" leads to no
            // action at all.
            if (upData == null || upData.GetVal().equals(""))
                LaunchWebActivity(activity, activity, "urn:norbera:all:webview:link:login_kickoff.html");
            else if (upData.GetVal().equals("nothanks"))
                return;
            else if (upData.GetVal().equals("later"))
            {
                // For "later", the later_cnt counter throttles how often the kickoff page comes
                // back. An empty counter is initialised to "0". Otherwise the counter is parsed,
                // incremented and stored back, and once it exceeds 5 it is reset to 0 and the
                // kickoff page opens again. Example: a stored "5" becomes 6, which exceeds 5, so
                // the page opens and "0" is saved; a stored "2" becomes 3 and is saved with no
                // launch.
                upData = up.GetItem("system", "uplogin", "later_cnt");
                if (upData != null)
                {
                    if (upData.GetVal().equals(""))
                        up.AddWithPerm(activity, "priv", "system", "uplogin", "later_cnt", "0", "store", "0");
                    else
                    {
                        // The stored counter must be decimal digits, because Integer.parseInt
                        // throws NumberFormatException for any other text and nothing here catches
                        // it.
                        int cnt = Integer.parseInt(upData.GetVal());
                        cnt++;

                        if (cnt > 5)
                        {
                            cnt = 0;
                            LaunchWebActivity(activity, activity, "urn:norbera:all:webview:link:login_kickoff.html");
                        }

                        up.AddWithPerm(activity, "priv", "system", "uplogin", "later_cnt", "0", "store", cnt + "");
                    }
                }
                else
                {
                    // When the counter item itself is absent, it is logged and created as "0" only
                    // while EP_DEBUG is set. Otherwise nothing is stored, and the next call
                    // reaches this branch again.
                    if (ApplicationData.EP_DEBUG)
                    {
                        Log.e(TAG, "LaunchUserProfileLogin: Unable to get UserProfileData");
                        up.AddWithPerm(activity, "priv", "system", "uplogin", "later_cnt", "0", "store", "0");
                    }
                }
            }
        }
    }

    //
    // Date/Time Selection
    //
    public static Intent CreateDateTimeIntent(Context context, String date, String startDate, String stopDate, String start,
            String stop, String meetingTitle, String location, String notes, boolean editing)
    {
        // Packs the meeting fields into DateTimeActivity extras without validation, passing empty
        // strings through as they are; editing is forwarded as a plain boolean flag.
        Intent i = new Intent(context, DateTimeActivity.class);
        i.putExtra("define", true);
        i.putExtra("date", date);
        i.putExtra("startDate", startDate);
        i.putExtra("stopDate", stopDate);
        i.putExtra("start", start);
        i.putExtra("stop", stop);
        i.putExtra("meetingtitle", meetingTitle);
        i.putExtra("location", location);
        i.putExtra("notes", notes);
        i.putExtra("editing", editing);

        return i;
    }

    public static Intent CreateAddMeetingIntent(Context context, String urn)
    {
        // Prefills a new meeting with the event's range from the EP_START_DATE and EP_STOP_DATE
        // defines; the initial date and startDate both take the start date. If the URN names
        // exactly one exhibitor_id and that exhibitor exists in the exhibitors table, its title
        // and location prefill the meeting; every other case leaves them empty. editing is always
        // false here.
        String date = ApplicationData.GetDefine(context, "EP_START_DATE");
        String startDate = ApplicationData.GetDefine(context, "EP_START_DATE");
        String stopDate = ApplicationData.GetDefine(context, "EP_STOP_DATE");
        String start = "";
        String stop = "";
        String meetingTitle = "";
        String location = "";
        String notes = "";

        // Check URN to see if it specifies an exhibitor and get more details if it does
        ArrayList<String> idList = new ArrayList<String>();
        if (EPUtility.ParseURN(urn, "add_meeting", "exhibitor_id", idList))
        {
            if (idList.size() == 1)
            {
                // A null table simply skips the prefill, and so does a failed GetTableData lookup,
                // leaving title and location empty.
                ExhibitorTable table = (ExhibitorTable) ApplicationData.GetTable(context, "exhibitors");
                if (table != null)
                {
                    ExhibitorData data = new ExhibitorData();
                    if (table.GetTableData(idList.get(0), data))
                    {
                        meetingTitle = data.GetTitle();
                        location = data.GetLoc();
                    }
                }
            }
        }

        Intent i = CreateDateTimeIntent(context, date, startDate, stopDate, start, stop, meetingTitle, location, notes, false);
        return i;
    }

    public static boolean LaunchDateTimeActivity(Activity activity, String date, String startDate, String stopDate, String start,
            String stop, String meetingTitle, String location, String notes, boolean editing)
    {
        // Like most Launch* methods here, this returns true unconditionally: success only means
        // startActivityForResult was called with request code 0, not that the user saved anything.
        Intent i = CreateDateTimeIntent(activity, date, startDate, stopDate, start, stop, meetingTitle, location, notes, editing);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchAddMeeting(Activity activity, String urn)
    {
        Intent i = CreateAddMeetingIntent(activity, urn);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchSearchOverlay(Activity activity, String activityName, boolean bPost)
    {
        // The shorter overloads default the hint to empty and both flags to false; all of them end
        // in the five-argument version.
        return LaunchSearchOverlay(activity, activityName, "", bPost, false);
    }

    public static boolean LaunchSearchOverlay(Activity activity, String activityName)
    {
        return LaunchSearchOverlay(activity, activityName, "", false, false);
    }

    public static boolean LaunchSearchOverlay(Activity activity, String activityName, String hint)
    {
        return LaunchSearchOverlay(activity, activityName, hint, false, false);
    }

    public static boolean LaunchSearchOverlay(Activity activity, String activityName, String hint, boolean bPost,
            boolean bReplaceApostrophe)
    {
        // The activityName parameter is the caller's table or list name and travels under the
        // table key, while the activityName extra is fixed to SearchOverlay. A null or empty hint
        // is left out, so the target receives no hint key at all.
        Intent i = new Intent(activity, SearchOverlayActivity.class);

        i.putExtra("define", true);
        i.putExtra("activityName", "SearchOverlay");
        i.putExtra("table", activityName);
        i.putExtra("bPost", bPost);
        i.putExtra("replaceApostrophe", bReplaceApostrophe);

        if (hint != null && !hint.equals(""))
            i.putExtra("hint", hint);

        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchEventDetail(Activity activity, String urn)
    {
        // Produces the same extras as LaunchEventDetailActivity and CreateEventDetailIntent: the
        // URN under url and the name EventDetail.
        Intent i = new Intent(activity, EventDetailActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventDetail");
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchEPMessagingActivity(Activity activity, String targetId)
    {
        // Defaults requestCode to 0, the code most launchers in this class use.
        return LaunchEPMessagingActivity(activity, targetId, 0);
    }

    public static boolean LaunchEPMessagingActivity(Activity activity, String targetId, int requestCode)
    {
        Intent i = CreateEPMessagingIntent(activity, targetId, "", "");
        activity.startActivityForResult(i, requestCode);
        return true;
    }

    public static boolean LaunchEPMessagingActivity(Activity activity, String targetId, String table, String id)
    {
        Intent i = CreateEPMessagingIntent(activity, targetId, table, id);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static Intent CreateEPMessagingIntent(Context context, String targetId, String table, String id)
    {
        // targetId travels as userid and id as tid. Overloads without a related record pass empty
        // strings, not null, for table and tid.
        Intent i = new Intent(context, EPMessagingActivity.class);
        i.putExtra("define", true);
        i.putExtra("userid", targetId);
        i.putExtra("table", table);
        i.putExtra("tid", id);
        i.putExtra("activityName", "Messaging");
        return i;
    }

    public static boolean LaunchEPCommentingActivity(Activity activity, String userid, String tableName, String tid)
    {
        // Uses the messaging key layout (userid, table, tid), aimed at the commenting screen and
        // started at once with request code 0.
        Intent i = new Intent(activity, EPCommentingActivity.class);
        i.putExtra("define", true);
        i.putExtra("userid", userid);
        i.putExtra("table", tableName);
        i.putExtra("tid", tid);
        i.putExtra("activityName", "EPCommentingActivity");
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // Selector
    //
    public static boolean LaunchSelector(Activity activity, String urn, Bundle extras)
    {
        // Writes define, url and activityName into the caller's own Bundle before copying it into
        // the intent. extras must therefore be non-null, and the caller's Bundle still holds these
        // keys afterwards. LaunchURN always passes a non-null Bundle here.
        Intent i = new Intent(activity, SelectorActivity.class);
        extras.putBoolean("define", true);
        extras.putString("url", urn);
        extras.putString("activityName", "Selector");
        i.putExtras(extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // Hierarchy Selections
    //
    public static boolean LaunchSelections(Activity activity, String urn)
    {
        Intent i = new Intent(activity, SelectionsActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "Selections");
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchEventSelectionActivity(Activity activity, String urn)
    {
        Intent i = new Intent(activity, EventSelectionActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventSelection");
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchEventDetailActivity(Activity activity, String urn)
    {
        Intent i = new Intent(activity, EventDetailActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventDetail");
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchRestartActivity(Activity activity, String urn)
    {
        Intent i = new Intent(activity, RestartActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "RestartActivity");
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchEventFindActivity(Activity activity, String urn)
    {
        Intent i = new Intent(activity, EventFindActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventFind");
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static Intent CreateSelectorIntent(Context context, String urn)
    {
        // Unlike LaunchSelector, this intent gets no activityName and no caller extras;
        // CreateIntent uses it for selector URNs.
        Intent i = new Intent(context, SelectorActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        return i;
    }

    public static Intent CreateSelectionsIntent(Context context, String urn)
    {
        Intent i = new Intent(context, SelectionsActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        return i;
    }

    public static Intent CreateSessionViewIntent(Context context, String uid, Bundle extras)
    {
        // Requires and mutates a non-null extras, which CreateIntent guarantees by replacing null
        // with a new Bundle before dispatching. The session id travels under uid, with list set to
        // true.
        Intent i = new Intent(context, SessionDetailActivity.class);
        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Session");
        extras.putString("uid", uid);
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateAgendaCategoriesIntent(Context context, Bundle extras)
    {
        Intent i = new Intent(context, AgendaCategoriesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategories");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateAgendaDayIntent(Context context, String urn, Bundle extras)
    {
        // Both overloads target AgendaTabActivity with the name AgendaCategory and an empty type.
        // This one also stores the URN under url; CreateIntent uses it for schedule, filter and
        // multi-id agenda URNs. The two-argument overload serves plain day URNs and sets no url
        // key.
        Intent i = new Intent(context, AgendaTabActivity.class);
        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategory");
        extras.putString("type", "");
        extras.putString("url", urn);
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateAgendaDayIntent(Context context, Bundle extras)
    {
        Intent i = new Intent(context, AgendaTabActivity.class);
        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategory");
        extras.putString("type", "");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateCreditIntent(Context context, String urn, Bundle extras)
    {
        Intent i = new Intent(context, CreditActivity.class);
        extras.putBoolean("define", true);
        extras.putString("url", urn);
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateScheduleIntent(Context context, Bundle extras)
    {
        Intent i = new Intent(context, DayScheduleActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Schedule");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateMapsIntent(Context context, Bundle extras)
    {
        Intent i = new Intent(context, MapEPWebActivity.class);
        // Sets define to false, unlike most intents here, and points the map screen at the fixed
        // mapview:: URN, the same value LaunchMapsActivity uses.
        extras.putBoolean("define", false);
        extras.putString("url", "urn:norbera:all:mapview::");
        extras.putString("activityName", "Maps");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateExhibitorViewIntent(Context context, String uid, Bundle extras)
    {
        // Null extras are allowed. The caller's extras are copied first, so the define,
        // activityName and exhibitorUID written after them override any same-named keys.
        Intent i = new Intent(context, ExhibitorViewActivity.class);
        if (extras != null)
            i.putExtras(extras);
        i.putExtra("define", true);
        i.putExtra("activityName", "Exhibitor");
        i.putExtra("exhibitorUID", uid);
        return i;
    }

    public static Intent CreateOldExhibitorListIntent(Context context, String urn)
    {
        Intent i = new Intent(context, ExhibitorListViewActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Expo");
        // urn must be non-null because its length is read; an empty urn simply leaves out the url
        // key.
        if (urn.length() > 0)
            i.putExtra("url", urn);

        return i;
    }

    public static Intent CreateExhibitorListIntent(Context context, Bundle extras)
    {
        Intent i = new Intent(context, ExhibitorsViewActivity.class);
        if (extras != null)
            i.putExtras(extras);
        // Unlike the URN-based overload, this sets list but not define.
        i.putExtra("list", true);
        i.putExtra("activityName", "Expo");

        return i;
    }

    public static Intent CreateExhibitorListIntent(Context context, String urn, Bundle extras)
    {
        String[] act = new String[1];
        String[] typ = new String[1];
        ArrayList<String> valList = new ArrayList<String>();

        Intent i;

        // Picks between two list screens. A URN whose activity word is exhibitors with type filter
        // goes to ExhibitorsViewActivity with list set and the caller's extras. Every other URN,
        // including one that fails to parse, goes to ExhibitorListViewActivity with define set and
        // without the caller's extras. Example: an exhibitors filter URN yields list=true plus
        // url; a URN with any other activity word yields define=true plus url.
        if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList))
        {
            if (act[0].equals("exhibitors") && typ[0].equals("filter"))
            {
                i = new Intent(context, ExhibitorsViewActivity.class);

                if (extras != null)
                    i.putExtras(extras);

                i.putExtra("list", true);
                i.putExtra("url", urn);
                i.putExtra("activityName", "Expo");
            }
            else
            {
                i = new Intent(context, ExhibitorListViewActivity.class);

                i.putExtra("define", true);
                i.putExtra("activityName", "Expo");
                i.putExtra("url", urn);
            }

            return i;
        }
        else
        {
            i = new Intent(context, ExhibitorListViewActivity.class);

            i.putExtra("define", true);
            i.putExtra("activityName", "Expo");
            i.putExtra("url", urn);

            return i;
        }
    }

    public static Intent CreateMembersIntent(Context context, String urn, Bundle extras)
    {
        // Null extras are replaced. The URN goes under url with activityName Members, and the
        // intent targets the attendee list screen.
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, AttendeeListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Members");
        extras.putString("url", urn);
        i.putExtras(extras);
        return i;
    }

    public static boolean LaunchMembersActivity(Activity activity, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = CreateMembersIntent(activity, urn, extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static Intent CreateSpeakerIntent(Context context, String table, String id, Bundle extras)
    {
        // Serves both speaker and member records, with table telling the detail screen which table
        // speakerId belongs to; extras must be non-null because it is written before use.
        Intent i = new Intent(context, SpeakerViewActivity.class);
        extras.putString("speakerId", id);
        extras.putString("table", table);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speaker");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateSpeakerListIntent(Context context, Bundle extras)
    {
        Intent i = new Intent(context, SpeakerListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speakers");
        i.putExtras(extras);
        return i;
    }

    public static boolean LaunchSpeakerListActivity(Activity activity, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        // The URN is written into extras before the intent is built, because
        // CreateSpeakerListIntent copies extras as a whole and adds only define and activityName
        // itself.
        extras.putString("url", urn);
        Intent i = CreateSpeakerListIntent(activity, extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static Intent CreateSettingsIntent(Context context)
    {
        Intent i = new Intent(context, SettingsActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Settings");
        return i;
    }

    public static Intent CreateTwitterIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, TwitterWebActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Twitter2");
        // The URN goes under urn rather than url, the same key LaunchTwitterActivity uses for its
        // URN overload.
        extras.putString("urn", urn);
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateShareContactIntent(Context context)
    {
        Intent i = new Intent(context, ShareContactActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Share");
        return i;
    }

    public static Intent CreateEmailNotesIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, EmailNotesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "EmailNotes");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateCustomIntHtmlIntent(Context context, String id)
    {
        Intent i = new Intent(context, CustomIntHtmlViewActivity.class);
        i.putExtra("define", true);
        i.putExtra("table", "custom");
        i.putExtra("uid", id);
        i.putExtra("activityName", "CustomIntHtml");
        return i;
    }

    public static Intent CreateHomeCustomIntHtmlIntent(Context context, String id)
    {
        Intent i = new Intent(context, HomeCustomIntHtmlViewActivity.class);
        i.putExtra("define", true);
        i.putExtra("table", "custom");
        i.putExtra("uid", id);
        i.putExtra("activityName", "HomeCustomIntHtml");
        return i;
    }

    public static Intent CreateMediaListIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, MediaListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Media");
        // url is set on the intent before the caller's extras are merged, so a url key already
        // present in extras takes precedence over urn.
        i.putExtra("url", urn);
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateNowIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, NowActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Now");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateShareIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, ShareActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "ShareMedia");
        // The shared item's URN travels under urn, and a null extras is replaced with a new
        // Bundle.
        extras.putString("urn", urn);
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateQRIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, QRActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QR");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateQRHistoryIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, QRHistoryActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QRHistory");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateContactsIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, ContactListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Contacts");
        i.putExtras(extras);
        return i;
    }

    public static Intent CreateEventDetailIntent(Context context, String urn)
    {
        Intent i = new Intent(context, EventDetailActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventDetail");
        return i;
    }

    public static Intent CreateRestartIntent(Context context, String urn)
    {
        Intent i = new Intent(context, RestartActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "RestartActivity");
        return i;
    }

    public static Intent CreateEventFindIntent(Context context, String urn)
    {
        Intent i = new Intent(context, EventFindActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventFind");
        return i;
    }

    public static Intent CreateEventSelectionIntent(Context context, String urn)
    {
        Intent i = new Intent(context, EventSelectionActivity.class);
        i.putExtra("define", true);
        i.putExtra("url", urn);
        i.putExtra("activityName", "EventSelection");
        return i;
    }

    // Creates intent associated with URN
    public static Intent CreateIntent(Context context, String urn, Bundle extras)
    {
        // Returns an intent for a URN or http link without starting it. It returns null when urn
        // is empty, fails to parse, names an unknown activity word, or its nested record lookup
        // fails; urn itself must be non-null. Non-pdf http links open in the in-app WebActivity,
        // and those ending in .pdf in the PDF screen. Every other string goes through
        // ParseURNForTypeAndActivity, whose activity word, type word and values choose the helper.
        if (extras == null)
            extras = new Bundle();

        // extras was created just before this so the helpers can write into it without null tests;
        // a caller-supplied Bundle is modified in place by the helpers that add keys.
        Intent i = null;

        // Check to see if string is empty
        if (!urn.equals(""))
        {
            // Check for valid URN
            if (EPUtility.IsHTTP(urn))
            {
                if (urn.endsWith(".pdf"))
                    i = CreatePdfIntent(context, urn, false);
                else
                    i = CreateWebIntent(context, urn);
            }
            else
            {
                // The parse results come back through one-element arrays and a list; act[0] and
                // typ[0] are read only after ParseURNForTypeAndActivity reports success.
                String[] act = new String[1];
                String[] typ = new String[1];
                ArrayList<String> valList = new ArrayList<String>();

                if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList))
                {
                    if (act[0].equals("selector"))
                    {
                        i = CreateSelectorIntent(context, urn);
                    }
                    else if (act[0].equals("issue") && typ[0].equals("volissue"))
                    {
                        // A volume/issue URN needs exactly two values, both decimal integers,
                        // because Integer.parseInt throws on anything else; any other count leaves
                        // i null. Example: values "3" and "7" give CreateIssueIntent(context, 3,
                        // 7).
                        if (valList.size() == 2)
                        {
                            int vol = Integer.parseInt(valList.get(0));
                            int issue = Integer.parseInt(valList.get(1));
                            i = CreateIssueIntent(context, vol, issue);
                        }
                    }
                    else if (act[0].equals("selections"))
                    {
                        i = CreateSelectionsIntent(context, urn);
                    }

                    // agenda
                    else if (act[0].equals("agenda") && typ[0].equals("schedule"))
                    {
                        i = CreateAgendaDayIntent(context, urn, extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("id"))
                    {
                        // One id opens that session's detail view, and more than one opens the
                        // agenda list filtered by the whole URN. The else branch reads get(0), so
                        // an id URN must carry at least one value.
                        if (valList.size() > 1)
                            i = CreateAgendaDayIntent(context, urn, extras);
                        else
                            i = CreateSessionViewIntent(context, valList.get(0), extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("track"))
                    {
                        i = CreateAgendaCategoriesIntent(context, extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("filter"))
                    {
                        i = CreateAgendaDayIntent(context, urn, extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("day"))
                    {
                        i = CreateAgendaDayIntent(context, extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("credit"))
                    {
                        i = CreateCreditIntent(context, urn, extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("upcoming"))
                    {
                        i = CreateAgendaUpcomingIntent(context, extras);
                    }
                    else if (act[0].equals("agenda") && typ[0].equals("now"))
                    {
                        i = CreateAgendaNowIntent(context, extras);
                    }

                    // schedule
                    else if (act[0].equals("schedule"))
                    {
                        i = CreateScheduleIntent(context, extras);
                    }

                    // maps
                    else if (act[0].equals("maps"))
                    {
                        // A maps URN opens the map screen through CreateMapsIntent with define
                        // false. A mapview URN instead goes to CreateMapEPWebIntent, which derives
                        // its extras from the URN text.
                        i = CreateMapsIntent(context, extras);
                    }

                    // Twitter
                    else if (act[0].equals("twitter"))
                    {
                        i = CreateTwitterIntent(context, urn, extras);
                    }

                    // exhibitors
                    else if (act[0].equals("exhibitors") && typ[0].equals("filter"))
                    {
                        i = CreateExhibitorListIntent(context, urn, extras);
                    }

                    // old_exhibitors
                    else if (act[0].equals("old_exhibitors") && typ[0].equals("filter"))
                    {
                        i = CreateOldExhibitorListIntent(context, urn);
                    }
                    else if (act[0].equals("old_exhibitors") && typ[0].equals(""))
                    {
                        i = CreateOldExhibitorListIntent(context, urn);
                    }

                    // expo
                    else if (act[0].equals("expo"))
                    {
                        if (typ[0].equals("id"))
                        {
                            // Only an id URN with exactly one value that exists in the exhibitors
                            // table yields a view intent; a missing record logs while EP_DEBUG is
                            // set and leaves i null. Any non-id expo type opens the older list
                            // screen with the full URN.
                            if (valList.size() == 1)
                            {
                                ExhibitorData data = new ExhibitorData();
                                ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(context, "exhibitors");
                                if (exhibitorsTable.GetTableData(valList.get(0), data))
                                {
                                    i = CreateExhibitorViewIntent(context, data.GetId(), extras);
                                }
                                else
                                {
                                    if (ApplicationData.EP_DEBUG)
                                        Log.e(TAG, "Unable to find media item to launch: " + valList.get(0));
                                }
                            }
                        }
                        else
                            i = CreateOldExhibitorListIntent(context, urn);
                    }

                    // members
                    else if (act[0].equals("members"))
                    {
                        if (typ[0].equals("id"))
                        {
                            // Member records open in the speaker detail screen tagged with the
                            // members table, after confirming the id exists in the members table;
                            // non-id member URNs go to the member list.
                            if (valList.size() == 1)
                            {
                                MemberData data = new MemberData();
                                MemberTable membersTable = (MemberTable) ApplicationData.GetTable(context, "members");
                                if (membersTable.GetTableData(valList.get(0), data))
                                {
                                    i = CreateSpeakerIntent(context, "members", data.GetId(), extras);
                                }
                                else
                                {
                                    if (ApplicationData.EP_DEBUG)
                                        Log.e(TAG, "Unable to find member item to launch: " + valList.get(0));
                                }
                            }
                        }
                        else
                            i = CreateMembersIntent(context, urn, extras);
                    }

                    // speakers
                    else if (act[0].equals("speakers"))
                    {
                        if (typ[0].equals("id"))
                        {
                            if (valList.size() == 1)
                            {
                                SpeakerData data = new SpeakerData();
                                SpeakerTable speakersTable = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
                                if (speakersTable.GetTableData(valList.get(0), data))
                                {
                                    i = CreateSpeakerIntent(context, "speakers", data.GetId(), extras);
                                }
                                else
                                {
                                    if (ApplicationData.EP_DEBUG)
                                        Log.e(TAG, "Unable to find speaker to launch: " + valList.get(0));
                                }
                            }
                            else
                            {
                                if (ApplicationData.EP_DEBUG)
                                    Log.e(TAG, "Launching speaker failed, incorrect number of parameters");
                            }
                        }
                        else
                            i = CreateSpeakerListIntent(context, extras);
                    }

                    // settings
                    else if (act[0].equals("settings"))
                    {
                        // The EP_ONE_SIGN_ON_ENABLED define picks the settings page. Exactly
                        // "true" opens the single sign-on page and anything else the general page,
                        // both through CreateEPWebIntentFullScreen, which sets nodialog.
                        String oso = ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED");
                        if (oso.equals("true"))
                            i = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
                        else
                            i = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
                    }
                    else if (act[0].equals("sharecontact"))
                        i = CreateShareContactIntent(context);
                    else if (act[0].equals("emailnotes"))
                        i = CreateEmailNotesIntent(context, extras);
                    else if (act[0].equals("custom"))
                    {
                        // A custom URN must carry exactly one id that exists in the custom table.
                        // The URN is then parsed again to tell an id page from a home-id page, and
                        // each opens its own view class; if neither parse succeeds, i stays null.
                        if (valList.size() == 1)
                        {
                            CustomData data = new CustomData();
                            MediaTable table = (MediaTable) ApplicationData.GetTable(context, "custom"); //$NON-NLS-1$
                            if (table.GetTableData(valList.get(0), data))
                            {
                                if (EPUtility.ParseURN(urn, "custom", "id", valList))
                                    i = CreateCustomIntHtmlIntent(context, valList.get(0));
                                else if (EPUtility.ParseURN(urn, "custom", "home-id", valList))
                                    i = CreateHomeCustomIntHtmlIntent(context, valList.get(0));
                            }
                        }
                    }

                    // media
                    else if (act[0].equals("media"))
                    {
                        if (typ[0].equals("id"))
                        {
                            // For a single media id, the record's stored type, name, description
                            // and URL choose the intent through CreateMediaIntent. A missing
                            // record or a wrong value count logs while EP_DEBUG is set and leaves
                            // i null. Non-id media URNs open the media list for the URN.
                            if (valList.size() == 1)
                            {
                                MediaData data = new MediaData();
                                MediaTable table = (MediaTable) ApplicationData.GetTable(context, "media"); //$NON-NLS-1$
                                if (table.GetTableData(valList.get(0), data))
                                {
                                    i = CreateMediaIntent(context, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(),
                                            data.GetId());
                                }
                                else
                                {
                                    if (ApplicationData.EP_DEBUG)
                                        Log.e(TAG, "Unable to find media item to launch: " + valList.get(0));
                                }
                            }
                            else
                            {
                                if (ApplicationData.EP_DEBUG)
                                    Log.e(TAG, "Launching media item failed, incorrect number of parameters");
                            }
                        }
                        else
                            i = CreateMediaListIntent(context, urn, extras);
                    }
                    else if (act[0].equals("now"))
                        i = CreateNowIntent(context, extras);
                    else if (act[0].equals("search"))
                        i = CreateGlobalSearchIntent(context, typ[0], "", extras);
                    else if (act[0].equals("share"))
                        i = CreateShareIntent(context, urn, extras);
                    else if (act[0].equals("qr"))
                    {
                        if (typ[0].equals("history"))
                            i = CreateQRHistoryIntent(context, extras);
                        else
                            i = CreateQRIntent(context, extras);
                    }
                    else if (act[0].equals("contacts"))
                        i = CreateContactsIntent(context, extras);
                    else if (act[0].equals("pdf"))
                        i = CreatePdfIntent(context, urn, false);
                    else if (act[0].equals("history"))
                        i = CreateHistoryIntent(context, urn, extras);
                    else if (act[0].equals("favorites"))
                        i = CreateFavoritesIntent(context, urn, extras);
                    else if (act[0].equals("journal"))
                        i = CreateJournalIntent(context, urn, extras);
                    else if (act[0].equals("external"))
                    {
                        if (typ[0].equals("launch"))
                        {
                            // ACTION_MAIN is set first and then replaced by the URN's first value
                            // through setAction, while the launcher category remains, so the
                            // result is an implicit intent resolved against installed apps.
                            // valList must hold at least one value. Example: a value
                            // "com.example.OPEN" gives action "com.example.OPEN" with
                            // CATEGORY_LAUNCHER.
                            i = new Intent(Intent.ACTION_MAIN);
                            i.setAction(valList.get(0));
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                        }
                    }
                    else if (act[0].equals("login"))
                    {
                        // The bypass type sends the literal "bypass" as the opt extra of the login
                        // page intent, and any other type sends an empty opt.
                        if (typ[0].equals("bypass"))
                            i = CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "bypass"); //$NON-NLS-1$
                        else
                            i = CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", ""); //$NON-NLS-1$

                    }
                    else if (act[0].equals("event"))
                    {
                        // valList is emptied before the sub-parses so each size check counts only
                        // the values of the matching ParseURN call. Type words are tried in a
                        // fixed order: id, start, empty, nosearch, find, parent. The first
                        // successful parse chooses the detail, selection, find or restart intent,
                        // and an id or start URN must carry exactly one value.
                        valList.clear();

                        if (EPUtility.ParseURN(urn, "event", "id", valList))
                        {
                            if (valList.size() == 1)
                                i = CreateEventDetailIntent(context, urn);
                        }
                        else if (EPUtility.ParseURN(urn, "event", "start", valList))
                        {
                            if (valList.size() == 1)
                                i = CreateEventDetailIntent(context, urn);
                        }
                        else if (EPUtility.ParseURN(urn, "event", "", valList))
                            i = CreateEventSelectionIntent(context, urn);
                        else if (EPUtility.ParseURN(urn, "event", "nosearch", valList))
                            i = CreateEventSelectionIntent(context, urn);
                        else if (EPUtility.ParseURN(urn, "event", "find", valList))
                            i = CreateEventFindIntent(context, urn);
                        else if (EPUtility.ParseURN(urn, "event", "parent", valList))
                            i = CreateRestartIntent(context, urn);
                    }
                    else if (act[0].equals("alert"))
                    {
                        if (valList.size() == 1)
                        {
                            // The alert is looked up in the alert table reached through the alert
                            // data manager. When found, its name and description are rendered by
                            // BuildAlertHtml and passed as an HTML string under str rather than as
                            // a url.
                            AlertTable table = ApplicationData.GetAlertDataManager(context).GetAlertDbData().GetAlertTable();
                            AlertData data = new AlertData();
                            if (table.GetTableData(valList.get(0), data))
                            {
                                i = new Intent(context, EPWebActivity.class);
                                i.putExtra("define", true);
                                i.putExtra("activityName", "Web");
                                i.putExtra("str", BuildAlertHtml(data.GetName(), data.GetDesc()));
                            }
                        }
                    }
                    else if (act[0].equals("network"))
                        i = CreateNetworkIntent(context, urn, extras);
                    else if (act[0].equals("html"))
                    {
                        // Only the post type is handled; it opens the URN itself in WebActivity,
                        // and any other html type leaves i null.
                        if (typ[0].equals("post"))
                            i = CreateWebIntent(context, urn);
                    }
                    else if (act[0].equals("messaging"))
                    {
                        valList.clear();
                        // Only a messaging id URN with exactly one value yields an intent. No
                        // login or user-existence checks run here, unlike the messaging branch of
                        // LaunchURN.
                        if (EPUtility.ParseURN(urn, "messaging", "id", valList))
                        {
                            if (valList.size() == 1)
                            {
                                i = CreateEPMessagingIntent(context, valList.get(0), "", "");
                            }
                        }
                    }
                    else if (act[0].equals("mapview"))
                    {
                        i = CreateMapEPWebIntent(context, urn);
                    }
                    else if (act[0].equals("add_meeting"))
                    {
                        // create meeting
                        i = CreateAddMeetingIntent(context, urn);
                    }
                    else
                    {
                        // Unknown activity words leave i null, and the message is logged only
                        // while EP_DEBUG is set.
                        if (ApplicationData.EP_DEBUG)
                        {
                            if (ApplicationData.EP_DEBUG)
                                Log.i(TAG, "Invalid URN context: " + urn);
                        }
                    }
                }
                else
                {
                    if (ApplicationData.EP_DEBUG)
                    {
                        if (ApplicationData.EP_DEBUG)
                            Log.i(TAG, "Invalid URN: " + urn);
                    }
                }
            }
        }

        return i;
    }

    // Launches activity associated with URN
    public static boolean LaunchURN(Activity activity, String urn)
    {
        // Delegates with null extras, which the three-argument version replaces with an empty
        // Bundle.
        return LaunchURN(activity, urn, null);
    }

    // Launches activity associated with URN
    public static boolean LaunchURN(Activity activity, String urn, Bundle extras)
    {
        // Starts the screen for a URN or http link and reports whether the URN was recognised. It
        // returns false for an empty urn, a parse failure or an unknown activity word. Every
        // recognised word returns true, even when a nested record lookup fails and nothing starts,
        // except the expo single-id and add_meeting branches, which return their helper's result.
        // Non-pdf http links go to an external ACTION_VIEW viewer, not the in-app WebActivity that
        // CreateIntent uses.
        if (extras == null)
            extras = new Bundle();

        // Check to see if string is empty
        if (urn.equals(""))
        {
            return false;
        }

        // Check for valid URN
        if (EPUtility.IsHTTP(urn))
        {
            // A link ending in .pdf opens the PDF screen, and any other http link is handed to the
            // system with ACTION_VIEW, so whichever app handles the scheme opens it.
            if (urn.endsWith(".pdf"))
                return LaunchPdfActivity(activity, urn);
            else
                return LaunchExternalWebActivity(activity, activity, urn);
        }
        else
        {
            String[] act = new String[1];
            String[] typ = new String[1];
            ArrayList<String> valList = new ArrayList<String>();

            if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList))
            {
                if (act[0].equals("issue") && typ[0].equals("volissue"))
                {
                    if (valList.size() == 2)
                    {
                        int vol = Integer.parseInt(valList.get(0));
                        int issue = Integer.parseInt(valList.get(1));
                        LaunchIssueActivity(activity, activity, vol, issue);
                    }
                }
                else if (act[0].equals("selector"))
                {
                    LaunchSelector(activity, urn, extras);
                }
                else if (act[0].equals("selections"))
                {
                    LaunchSelections(activity, urn);
                }
                else if (act[0].equals("agenda") && typ[0].equals("id"))
                {
                    // As in CreateIntent, one value opens the session and several open the agenda
                    // list; the value list must not be empty because get(0) is read otherwise.
                    if (valList.size() > 1)
                        LaunchAgendaDayActivity(activity, urn, extras);
                    else
                        LaunchSessionViewActivity(activity, valList.get(0), extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("schedule"))
                {
                    LaunchAgendaDayActivity(activity, urn, extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("track"))
                {
                    LaunchAgendaCategoriesActivity(activity, extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("day"))
                {
                    // The day type launches the agenda list with an empty url, so no URN filter
                    // reaches that screen.
                    LaunchAgendaDayActivity(activity, "", extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("filter"))
                {
                    LaunchAgendaDayActivity(activity, urn, extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("credit"))
                {
                    LaunchCreditActivity(activity, urn, extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("add_sched"))
                {
                    // add session to schedule
                    SessionDetailActivity.ScheduleSessionAdd(activity, valList);
                }
                else if (act[0].equals("agenda") && typ[0].equals("rem_sched"))
                {
                    // remove session from schedule
                    SessionDetailActivity.ScheduleSessionRemove(activity, valList);
                }
                else if (act[0].equals("agenda") && typ[0].equals("now"))
                {
                    LaunchNowAgendaActivity(activity, extras);
                }
                else if (act[0].equals("agenda") && typ[0].equals("upcoming"))
                {
                    LaunchUpcomingAgendaActivity(activity, extras);
                }
                else if (act[0].equals("exhibitors") && typ[0].equals("filter"))
                {
                    // Only the exhibitors filter form opens the newer list screen; old_exhibitors
                    // with a filter or an empty type opens the older one with the URN.
                    LaunchExhibitorListActivity(activity, urn, extras);
                }
                else if (act[0].equals("old_exhibitors") && typ[0].equals("filter"))
                {
                    LaunchOldExhibitorListActivity(activity, urn, extras);
                }
                else if (act[0].equals("old_exhibitors") && typ[0].equals(""))
                {
                    LaunchOldExhibitorListActivity(activity, urn, extras);
                }
                else if (act[0].equals("schedule"))
                {
                    LaunchScheduleActivity(activity, activity, extras);
                }
                else if (act[0].equals("maps"))
                {
                    LaunchMapsActivity(activity, activity, extras);
                }
                else if (act[0].equals("mapview"))
                {
                    LaunchMapViewActivity(activity, urn, extras);
                }
                else if (act[0].equals("userprofile"))
                {
                    // Opens the signed-in user's own profile, using the id from the cached user
                    // profile and the user table; no URN values are read.
                    LaunchUserProfileActivity(activity, activity, ApplicationData.GetUserProfile(activity).GetMyId(), "user");
                }
                else if (act[0].equals("twitter"))
                {
                    LaunchTwitterActivity(activity, urn, extras);
                }
                else if (act[0].equals("expo"))
                {
                    // One id opens that exhibitor when the table has it and returns the launcher's
                    // result. Several ids open the older list screen with the whole URN, and an
                    // empty id list starts nothing. A non-id expo URN opens the full exhibitor
                    // list with no url.
                    if (typ[0].equals("id"))
                    {
                        if (valList.size() == 1)
                        {
                            ExhibitorData data = new ExhibitorData();
                            ExhibitorTable exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(activity, "exhibitors"); //$NON-NLS-1$
                            if (exhibitorsTable.GetTableData(valList.get(0), data))
                            {
                                return LaunchExhibitorViewActivity(activity, data.GetId(), extras);
                            }
                            else
                            {
                                if (ApplicationData.EP_DEBUG)
                                    Log.e(TAG, "Unable to find media item to launch: " + valList.get(0));
                            }
                        }
                        else if (valList.size() > 1)
                        {
                            LaunchExhibitorIDListActivity(activity, urn, extras);
                        }
                    }
                    else
                    {
                        LaunchExhibitorListActivity(activity, extras);
                    }
                }
                else if (act[0].equals("members"))
                {
                    if (typ[0].equals("id"))
                    {
                        if (valList.size() == 1)
                        {
                            // Member and speaker ids both open the speaker view, with the table
                            // name saying which table the id belongs to. Unlike CreateIntent, the
                            // id is not checked against the table before launching.
                            LaunchSpeakerViewActivity(activity, valList.get(0), "members", extras);
                        }
                    }
                    else
                    {
                        LaunchMembersActivity(activity, urn, extras);
                    }
                }
                else if (act[0].equals("speakers"))
                {
                    if (typ[0].equals("id"))
                    {
                        if (valList.size() == 1)
                        {
                            LaunchSpeakerViewActivity(activity, valList.get(0), "speakers", extras);
                        }
                    }
                    else
                    {
                        LaunchSpeakerListActivity(activity, urn, extras);
                    }
                }
                else if (act[0].equals("settings"))
                {
                    String oso = ApplicationData.GetDefine(activity, "EP_ONE_SIGN_ON_ENABLED");
                    if (oso.equals("true"))
                        LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:oso_settings.html", "");
                    else
                        LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:page_settings.html", "");
                }
                else if (act[0].equals("sharecontact"))
                {
                    LaunchShareContactActivity(activity, activity);
                }
                else if (act[0].equals("emailnotes"))
                {
                    LaunchEmailNotesActivity(activity, activity);
                }
                else if (act[0].equals("custom"))
                {
                    // The id or home-id parse decides which custom view opens, and nothing starts
                    // if neither parse succeeds.
                    if (EPUtility.ParseURN(urn, "custom", "id", valList))
                        LaunchCustomIntHtmlView(activity, activity, valList.get(0));
                    else if (EPUtility.ParseURN(urn, "custom", "home-id", valList))
                        LaunchHomeCustomIntHtmlView(activity, activity, valList.get(0));
                }
                else if (act[0].equals("alert"))
                {
                    // Handles an alert id by counting the click in the user profile, then
                    // launching. An alert with a non-empty URL, unless its type is xpub,
                    // relaunches through LaunchURN with its name added as title to the same extras
                    // Bundle. Otherwise the alert record itself launches as a media item by its
                    // own type.
                    if (typ[0].equals("id") && valList.size() == 1)
                    {
                        AlertData data = new AlertData();
                        AlertTable table = ApplicationData.GetAlertDataManager(activity).GetAlertDbData().GetAlertTable();
                        if (table.GetTableData(valList.get(0), data))
                        {
                            UserProfile up = ApplicationData.GetUserProfile(activity);
                            // The click is recorded before the launch, so it is counted even when
                            // the follow-up launch finds nothing to open.
                            UserProfileHelper.IncrementClicked(activity, up, "privt", "alert", data.GetId());

                            // Determine how to launch based on type and URL
                            String url = data.GetURL();
                            String type = data.GetType();

                            if (url != null && url.length() > 0 && !type.equals("xpub"))
                            {
                                // Do not launch Xpub media through here. Xpub will be launched through the normal
                                // processing below
                                extras.putString("title", data.GetName());
                                // The recursive call reuses extras, so title and any keys written
                                // earlier carry into the relaunched screen; its boolean result is
                                // not propagated, and this branch still returns true.
                                LaunchURN(activity, url, extras);
                            }
                            else
                                LaunchAlertItem(activity, data);
                        }
                    }
                }
                else if (act[0].equals("media"))
                {
                    if (typ[0].equals("id"))
                    {
                        if (valList.size() == 1)
                        {
                            MediaData data = new MediaData();
                            MediaTable table = (MediaTable) ApplicationData.GetTable(activity, "media"); //$NON-NLS-1$
                            if (table.GetTableData(valList.get(0), data))
                            {
                                LaunchMediaItem(activity, data);
                            }
                            else
                            {
                                if (ApplicationData.EP_DEBUG)
                                    Log.e(TAG, "Unable to find media item to launch: " + valList.get(0));
                            }
                        }
                        else
                        {
                            if (ApplicationData.EP_DEBUG)
                                Log.e(TAG, "Launching media item failed, incorrect number of parameters");
                        }
                    }
                    else
                    {
                        LaunchMediaListActivity(activity, urn, extras);
                    }
                }
                else if (act[0].equals("now"))
                    LaunchNowActivity(activity);
                else if (act[0].equals("search"))
                    LaunchSearchActivity(activity, urn, extras);
                else if (act[0].equals("share"))
                    LaunchShareActivity(activity, urn);
                else if (act[0].equals("qr"))
                    LaunchQRHistoryActivity(activity, urn);
                else if (act[0].equals("contacts"))
                    LaunchContactsActivity(activity, extras);
                else if (act[0].equals("unittest"))
                    LaunchUnitTestActivity(activity);
                else if (act[0].equals("pdf"))
                    LaunchPdfActivity(activity, urn);
                else if (act[0].equals("history"))
                    LaunchHistoryActivity(activity, urn, extras);
                else if (act[0].equals("favorites"))
                    LaunchFavoritesActivity(activity, urn, extras);
                else if (act[0].equals("journal"))
                    LaunchJournalActivity(activity, urn, extras);
                else if (act[0].equals("alert"))
                {
                    if (valList.size() == 1)
                    {
                        AlertData data = new AlertData();
                        AlertTable table = ApplicationData.GetAlertDataManager(activity).GetAlertDbData().GetAlertTable();
                        if (table.GetTableData(valList.get(0), data))
                        {
                            Intent i = new Intent(activity, EPWebActivity.class);
                            i.putExtra("define", true);
                            i.putExtra("activityName", "Web");
                            i.putExtra("str", BuildAlertHtml(data.GetName(), data.GetDesc()));
                            activity.startActivityForResult(i, 0);
                        }
                    }
                }
                else if (act[0].equals("urn_error"))
                {
                    // An urn_error URN shows a fixed invalid-link message rendered by
                    // BuildAlertHtml, with a localised heading from EPLocal, instead of opening a
                    // page by URL.
                    Intent i = new Intent(activity, EPWebActivity.class);
                    i.putExtra("define", true);
                    i.putExtra("activityName", "Web");

                    // TODO: load this as an actual page and put the error in within a box
                    i.putExtra("str", BuildAlertHtml(EPLocal.GetString(41), "This link appears to be invalid."));
                    activity.startActivityForResult(i, 0);
                }
                else if (act[0].equals("network"))
                {
                    LaunchNetworkActivity(activity, urn, extras);
                }
                else if (act[0].equals("messaging"))
                {
                    // Messaging needs a logged-in user and a single target id that the profile
                    // knows, and each failed check shows a toast and starts nothing. A user whose
                    // name is blank or whose state is "hide" gets the same localised refusal, so
                    // hidden users cannot be messaged through a link.
                    UserProfile up = ApplicationData.GetUserProfile(activity);
                    if (!up.IsLoggedIn(activity))
                    {
                        Toast.makeText(activity, "You must login to access messaging", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        valList.clear();

                        up = ApplicationData.GetUserProfile(activity);

                        if (EPUtility.ParseURN(urn, "messaging", "id", valList))
                        {
                            if (valList.size() == 1)
                            {
                                String userid = valList.get(0);

                                if (!up.UserExists(userid))
                                {
                                    Toast.makeText(activity, "Invalid user id", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    UserData userData = new UserData();
                                    if (up.GetUserDataFromId(userid, userData))
                                    {
                                        String name = userData.GetName();

                                        if (name.trim().equals(""))
                                        {
                                            Toast.makeText(activity, EPLocal.GetString(283), Toast.LENGTH_LONG).show();
                                        }
                                        else if (userData.GetState().equals("hide"))
                                        {
                                            Toast.makeText(activity, EPLocal.GetString(283), Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            LaunchEPMessagingActivity(activity, valList.get(0));
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(activity, "Invalid user id", Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        }
                    }
                }
                else if (act[0].equals("external"))
                {
                    if (typ[0].equals("launch"))
                    {
                        // The same implicit launch as CreateIntent's external branch, but started
                        // with startActivity, so no result comes back to the caller.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setAction(valList.get(0));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        activity.startActivity(intent);
                    }
                }
                else if (act[0].equals("login"))
                {
                    if (typ[0].equals("bypass"))
                        LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "", "bypass"); //$NON-NLS-1$
                    else
                        LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "", ""); //$NON-NLS-1$

                }
                else if (act[0].equals("event"))
                {
                    valList.clear();

                    if (EPUtility.ParseURN(urn, "event", "id", valList))
                    {
                        if (valList.size() == 1)
                            LaunchEventDetailActivity(activity, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "start", valList))
                    {
                        if (valList.size() == 1)
                            LaunchEventDetailActivity(activity, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "", valList))
                        LaunchEventSelectionActivity(activity, urn);
                    else if (EPUtility.ParseURN(urn, "event", "nosearch", valList))
                        LaunchEventSelectionActivity(activity, urn);
                    else if (EPUtility.ParseURN(urn, "event", "find", valList))
                        LaunchEventFindActivity(activity, urn);
                    else if (EPUtility.ParseURN(urn, "event", "parent", valList))
                        LaunchRestartActivity(activity, urn);
                }
                else if (act[0].equals("html"))
                {
                    // Only the post type starts anything; other html types return true with
                    // nothing launched.
                    if (typ[0].equals("post"))
                    {
                        Intent i = CreateWebIntent(activity, urn);
                        activity.startActivityForResult(i, 0);
                    }
                }
                else if (act[0].equals("add_meeting"))
                {
                    // create meeting
                    return LaunchAddMeeting(activity, urn);
                }
                else
                {
                    // This unknown-word case is the only parsed URN that returns false.
                    if (ApplicationData.EP_DEBUG)
                    {
                        if (ApplicationData.EP_DEBUG)
                            Log.i(TAG, "Invalid URN Activity: " + urn);
                    }
                    return false;
                }
            }
            else
            {
                if (ApplicationData.EP_DEBUG)
                {
                    if (ApplicationData.EP_DEBUG)
                        Log.i(TAG, "Invalid URN: " + urn);
                }
                return false;
            }
        }

        return true;
    }

    // Creates a generic URN intent handled by URNActivity
    public static Intent CreateUrnActivityIntent(Context context, String urn)
    {
        // Leaves all URN interpretation to URNActivity, passing the raw URN under urn with no
        // define or activityName.
        Intent i = new Intent(context, URNActivity.class);
        i.putExtra("urn", urn);
        return i;
    }

    //
    // Agenda near Me
    //
    public static boolean LaunchSessionsNearMeActivity(Activity a, Context context, String day, String start, String stop, String loc)
    {
        // Passes location, day and the start/stop window as string extras exactly as given;
        // nothing here validates them.
        Intent i = new Intent(context, AgendaNearMeActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "AgendaNearMe");
        i.putExtra("loc", loc);
        i.putExtra("day", day);
        i.putExtra("start", start);
        i.putExtra("stop", stop);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Agenda Now
    //
    public static Intent CreateAgendaNowIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, AgendaNowViewActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaNow");
        i.putExtras(extras);
        return i;
    }

    public static boolean LaunchNowAgendaActivity(Activity a, Bundle extras)
    {
        Intent i = CreateAgendaNowIntent(a, extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Agenda Upcoming
    //
    public static Intent CreateAgendaUpcomingIntent(Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, AgendaUpcomingViewActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaUpcoming");
        i.putExtras(extras);
        return i;
    }

    public static boolean LaunchUpcomingAgendaActivity(Activity a, Bundle extras)
    {
        Intent i = CreateAgendaUpcomingIntent(a, extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Agenda Categories
    //
    public static boolean LaunchAgendaCategoriesActivity(Activity a, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, AgendaCategoriesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategories");
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Agenda Day
    //
    public static boolean LaunchAgendaDayActivity(Activity a, String day, Bundle extras)
    {
        // day is stored under url, so callers pass either a full agenda URN or an empty string,
        // and LaunchURN uses both forms.
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, AgendaTabActivity.class);
        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategory");
        extras.putString("url", day);
        extras.putString("type", "");
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Schedule
    //
    public static boolean LaunchScheduleActivity(Activity a, Context context, Bundle extras)
    {
        // extras must be non-null because the Schedule keys are written into it; LaunchURN passes
        // its own Bundle, which keeps those keys afterwards.
        Intent i = new Intent(context, DayScheduleActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Schedule");
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Contact list
    //
    public static boolean LaunchContactListActivity(Activity a, Context context)
    {
        Intent i = new Intent(context, ContactListActivity.class);
        i.putExtra("define", true);
        // This launcher adds a fixed title extra, while LaunchContactsActivity merges caller
        // extras instead.
        i.putExtra("title", "Contacts");
        i.putExtra("activityName", "Contacts");
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Contact
    //
    public static boolean LaunchContactActivity(Activity a, Context context, String id)
    {
        Intent i = new Intent(context, ContactActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Contact");
        i.putExtra("id", id);

        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Share Contact
    //
    public static boolean LaunchShareContactActivity(Activity a, Context context)
    {
        Intent i = new Intent(context, ShareContactActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Share");

        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Email Notes
    //
    public static boolean LaunchEmailNotesActivity(Activity a, Context context)
    {
        Intent i = new Intent(context, EmailNotesActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "EmailNotes");

        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Media List
    //
    public static boolean LaunchMediaListActivity(Activity a, String urn, Bundle extras)
    {
        // extras must be non-null because define, activityName and url are written into it;
        // LaunchURN always supplies one.
        Intent i = new Intent(a, MediaListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Media");
        extras.putString("url", urn);
        if (extras.get("title") != null)
        {
            LayoutXml layoutXml = ApplicationData.GetLayoutXml(a);
            String title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Media");
            if (title.equals(""))
            {
                title = EPLocal.GetString(59);
            }
            i.putExtra("title", title);
        }
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // QR History
    //
    public static boolean LaunchQRHistoryActivity(Activity a, String urn)
    {
        // LaunchURN sends every qr URN here, whatever its type word, with the full URN under url
        // and activityName QR.
        Intent i = new Intent(a, QRHistoryActivity.class);
        i.putExtra("url", urn);
        i.putExtra("define", true);
        i.putExtra("activityName", "QR");
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // QR Activity
    //
    public static boolean LaunchQRActivity(Activity a, Context context)
    {
        Intent i = new Intent(context, QRActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "QR");
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // QR Receive Activity
    //
    public static boolean LaunchQRReceiveActivity(Activity a, Context context)
    {
        // Opens the same QR screen as LaunchQRActivity, with a fixed receive URN added under url.
        Intent i = new Intent(context, QRActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "QR");
        i.putExtra("url", "urn:norbera:all:qr:type:receive");
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // QR Send Activity
    //
    public static boolean LaunchQRSendActivity(Activity a, Context context)
    {
        Intent i = new Intent(context, QRSendActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "QRSend");
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Tweet Activity
    //
    public static boolean LaunchTweetActivity(Activity a, Context context)
    {
        Intent i = new Intent(context, TweetActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "TweetActivity");
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchTweetActivity(Activity a, String urn)
    {
        Intent i = new Intent(a, TweetActivity.class);
        i.putExtra("define", true);
        i.putExtra("urn", urn);
        i.putExtra("activityName", "TweetActivity");
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchTweetActivity2(Activity a, String urn)
    {
        // Identical to the URN overload except for the noHttp flag, which is set to true.
        Intent i = new Intent(a, TweetActivity.class);
        i.putExtra("define", true);
        i.putExtra("urn", urn);
        i.putExtra("noHttp", true);
        i.putExtra("activityName", "TweetActivity");
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchPhone(Activity a, String number)
    {
        // Opens the dialer prefilled rather than placing a call, since ACTION_DIAL needs no call
        // permission. The first "tel:" is stripped and whitespace trimmed before the prefix is
        // added back, so "tel:12345" and " 12345 " both become tel:12345. Any exception while
        // starting, such as no dialer installed, is caught and reported as false.
        number = number.replaceFirst("tel:", "").trim();
        try
        {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + number));
            a.startActivity(i);
        }
        catch (Exception e)
        {
            if (ApplicationData.EP_DEBUG)
            {
                Log.e(TAG, "Exception: " + e.getLocalizedMessage());
            }
            return false;
        }

        return true;
    }

    public static boolean LaunchEmail(Activity a, String address)
    {
        boolean retval = true;
        // Sends ACTION_SEND with one recipient, taken from the address after removing a leading
        // mailto: prefix and trimming, plus an empty subject and body. Failure to start, for
        // example when no app handles the type, returns false instead of propagating.
        String email = address.replaceFirst("mailto:", "").trim();
        try
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            String[] email1 = { email };
            i.putExtra(Intent.EXTRA_EMAIL, email1);
            i.putExtra(Intent.EXTRA_SUBJECT, "");
            i.putExtra(Intent.EXTRA_TEXT, "");
            a.startActivity(i);
        }
        catch (Exception e)
        {
            if (ApplicationData.EP_DEBUG)
            {
                Log.e(TAG, "Exception: " + e.getLocalizedMessage());
            }

            retval = false;
        }

        return retval;
    }

    public static boolean LaunchEmailActivity(Activity a, Context context, String address, String subject, String body)
    {
        // Defaults to no attachment and request code -1, which the full version treats as a start
        // without a result.
        return LaunchEmailActivity(a, context, address, subject, body, null, -1);
    }

    public static boolean LaunchEmailActivity(Activity a, Context context, String address, String subject, String body,
            Uri attachment, int requestCode)
    {
        // The body is converted from HTML with Html.fromHtml, and the recipient list is left out
        // when address is empty. A chooser is always shown: a requestCode of 0 or more starts it
        // for result, and a negative one starts it plainly. true is returned in every case.
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/html");
        it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        if (!address.equals(""))
        {
            String[] email = { address };
            it.putExtra(Intent.EXTRA_EMAIL, email);
        }
        it.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (attachment != null)
            it.putExtra(Intent.EXTRA_STREAM, attachment);

        // Choose app to handle link
        if (requestCode >= 0)
            a.startActivityForResult(Intent.createChooser(it, "Share with:"), requestCode);
        else
            a.startActivity(Intent.createChooser(it, "Share with:"));

        return true;
    }

    //
    // URN Web view: 'urn:norbera'
    //
    public static Intent CreateEPWebIntent(Context context, String str)
    {
        // The minimal EP web intent carries only the URN under url, with no error or opt extras.
        Intent i = new Intent(context, EPWebActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Web");
        i.putExtra("url", str);
        return i;
    }

    //
    // URN Map view: 'urn:norbera'
    //
    public static Intent CreateMapEPWebIntent(Context context, String str)
    {
        // The extras depend on substrings of the URN: exh_location selects the exhibitors data
        // source, agenda_location the agenda source, and :map: sets only a title. The title is the
        // URN's values joined by GetTitleFromLocationURN. No define extra is set.
        Intent i = new Intent(context, MapEPWebActivity.class);
        i.putExtra("activityName", "Web");
        i.putExtra("url", str);
        if (str.contains("exh_location"))
        {
            i.putExtra("dataSource", "exhibitors");
            i.putExtra("title", GetTitleFromLocationURN(str));
        }
        else if (str.contains("agenda_location"))
        {
            i.putExtra("dataSource", "agenda");
            i.putExtra("title", GetTitleFromLocationURN(str));
        }
        else if (str.contains(":map:"))
        {
            i.putExtra("title", GetTitleFromLocationURN(str));
        }
        return i;
    }

    public static Intent CreateEPWebIntent(Context context, String str, String title, String subtitle)
    {
        // title travels under error and subtitle under opt; LaunchEPWebActivity passes its
        // subTitle straight through, possibly as null.
        Intent i = new Intent(context, EPWebActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Web");
        i.putExtra("url", str);
        i.putExtra("error", title);
        i.putExtra("opt", subtitle);
        return i;
    }

    public static Intent CreateEPWebIntentWithTitlebar(Context context, String str, String title)
    {
        // Adds nodialog and showTitlebar to the basic EP web extras, with title again carried
        // under error.
        Intent i = new Intent(context, EPWebActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Web");
        i.putExtra("url", str);
        i.putExtra("error", title);
        i.putExtra("nodialog", true);
        i.putExtra("showTitlebar", true);
        return i;
    }

    public static Intent CreateEPWebIntentFullScreen(Context context, String str, String title)
    {
        // Identical to the titlebar variant except that showTitlebar is not set.
        Intent i = new Intent(context, EPWebActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Web");
        i.putExtra("url", str);
        i.putExtra("error", title);
        i.putExtra("nodialog", true);

        return i;
    }

    //
    // URN web view: 'urn:norbera'
    //
    public static Intent CreateWebIntent(Context context, String str)
    {
        // Opens the string in the in-app WebActivity whatever its scheme; CreateIntent and
        // CreateURNIntent use it for http links, and the html post branches use it for URNs.
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Web");
        i.putExtra("url", str);

        return i;
    }

    public static boolean LaunchMapEPWebIntent(Activity a, String str)
    {
        Intent i = CreateMapEPWebIntent(a, str);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // URN Web view: 'urn:norbera:'
    //
    public static boolean LaunchEPWebActivity(Activity a, String str, String title)
    {
        return LaunchEPWebActivity(a, str, title, null);
    }

    //
    // URN Web view: 'urn:norbera:'
    //
    public static boolean LaunchEPWebActivity(Activity a, String str, String title, String subTitle)
    {
        boolean retval = false;

        // Starts the EP web screen only for strings that EPUtility.IsURN accepts and returns false
        // otherwise, so an http link passed here launches nothing.
        if (EPUtility.IsURN(str))
        {
            Intent i = CreateEPWebIntent(a, str, title, subTitle);
            a.startActivityForResult(i, 0);

            retval = true;
        }

        return retval;
    }

    //
    // URN web view: 'urn:norbera'
    //
    public static boolean LaunchWebActivity(Activity a, Context context, String str)
    {
        // Routes by scheme: http goes to the system viewer, a URN to the EP web screen, and
        // anything else returns false without starting.
        if (EPUtility.IsHTTP(str))
        {
            Intent i = CreateExternalWebIntent(a, str);
            a.startActivityForResult(i, 0);
        }
        else if (EPUtility.IsURN(str))
        {
            Intent i = CreateEPWebIntent(a, str);
            a.startActivityForResult(i, 0);
        }
        else
        {
            return false;
        }
        return true;
    }

    //
    // URN web view: 'http'
    //
    public static Intent CreateExternalWebIntent(Context context, String str)
    {
        // An implicit ACTION_VIEW for the parsed URI; the system decides which installed app opens
        // it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
        return i;
    }

    //
    // URN web view: 'http'
    //
    public static boolean LaunchExternalWebActivity(Activity a, Context context, String str)
    {
        Intent i = CreateExternalWebIntent(a, str);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Twitter
    //
    public static boolean LaunchTwitterActivity(Activity a, Context context, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        // This overload opens the feed screen without a urn key; the URN overload adds one.
        Intent i = new Intent(context, TwitterWebActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Twitter2");
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchTwitterActivity(Activity a, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, TwitterWebActivity.class);
        extras.putBoolean("define", true);
        extras.putString("urn", urn);
        extras.putString("activityName", "Twitter2");
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchAgendaTimeBlockActivity(Activity a, String day, String[] categoryList, String tsi, String tei)
    {
        return LaunchAgendaTimeBlockActivity(a, "", day, categoryList, tsi, tei);
    }

    public static boolean LaunchAgendaTimeBlockActivity(Activity a, String title, String day, String[] categoryList, String tsi,
            String tei)
    {
        // categoryList travels as a String array extra and tsi/tei as strings, and the shorter
        // overload supplies an empty title.
        Intent i = new Intent(a, AgendaDayTimeViewActivity.class);
        i.putExtra("define", true);
        i.putExtra("list", true);
        i.putExtra("activityName", "AgendaDayTime");
        i.putExtra("day", day);
        i.putExtra("categoryList", categoryList);
        i.putExtra("tsi", tsi);
        i.putExtra("tei", tei);
        i.putExtra("title", title);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Urn Session Detail View
    //
    public static boolean LaunchSessionViewActivity(Activity a, String id, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, SessionDetailActivity.class);
        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Session");
        extras.putString("uid", id);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchIssueActivity(Activity a, Context context, int vol, int issue)
    {
        Intent i = new Intent(context, IssueActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Issue");
        i.putExtra("vol", vol);
        i.putExtra("issue", issue);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchSpeakerItem(Activity a, String table, SpeakerData data)
    {
        // The members table opens the attendee detail screen, and every other table, speakers
        // included, opens the speaker view; both pass the record id under speakerId.
        if (table.equals("members"))
            return LaunchAttendeeDetailActivity(a, data.GetId(), table, null);

        return LaunchSpeakerViewActivity(a, data.GetId(), table, null);
    }

    public static boolean LaunchSpeakerViewActivity(Activity a, String id, String table, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, SpeakerViewActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speaker");
        extras.putString("speakerId", id);
        extras.putString("table", table);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchAttendeeDetailActivity(Activity a, String id, String table, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, AttendeeDetailActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Attendee");
        extras.putString("speakerId", id);
        extras.putString("table", table);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchSpeakerViewActivity(Activity a, String id, Bundle extras)
    {
        // Defaults the table to speakers.
        return LaunchSpeakerViewActivity(a, id, "speakers", extras);
    }

    public static boolean LaunchUserProfileActivity(Activity a, Context context, String id, String table)
    {
        Intent i = new Intent(context, UserProfileActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "UserProfile");
        i.putExtra("userid", id);
        i.putExtra("table", table);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchUserProfileActivity(Activity a, Context context, String id)
    {
        // Defaults the table to speakers, while LaunchURN's userprofile branch passes user.
        return LaunchUserProfileActivity(a, context, id, "speakers"); //$NON-NLS-1$
    }

    public static boolean LaunchDetailViewActivity(Activity activity, String table, String id)
    {
        return LaunchDetailViewActivity(activity, activity, id, null, table, false);
    }

    public static boolean LaunchDetailViewActivity(Activity activity, Context context, String id, ArrayList<String> idList,
            String table)
    {
        return LaunchDetailViewActivity(activity, context, id, idList, table, false);
    }

    public static boolean LaunchDetailViewActivity(Activity activity, Context context, String id, ArrayList<String> idList,
            String table, boolean bPost)
    {
        // Dispatches on the table name: exhibitors, speakers, members, user, media and mediaext
        // each have a launcher, and any other table returns false without starting. speakers and
        // members both use the speaker view, and user opens messaging with the id as target.
        boolean retVal = false;

        if (table.equals("exhibitors")) //$NON-NLS-1$
            retVal = LaunchExhibitorViewActivity(activity, id, null);
        else if (table.equals("speakers")) //$NON-NLS-1$
        {
            retVal = LaunchSpeakerViewActivity(activity, id, table, null);
        }
        else if (table.equals("members")) //$NON-NLS-1$
        {
            retVal = LaunchSpeakerViewActivity(activity, id, table, null);
        }
        else if (table.equals("user")) //$NON-NLS-1$
            retVal = LaunchEPMessagingActivity(activity, id);
        else if (table.equals("media")) //$NON-NLS-1$
        {
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(context, table);
            MediaData data = new MediaData();
            mediaTable.GetTableData(id, data);
            retVal = LaunchMediaItem(activity, data);
        }
        else if (table.equals("mediaext")) //$NON-NLS-1$
        {
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(context, table);
            MediaData data = new MediaData();
            mediaTable.GetTableData(id, data);

            // Need journal title if xpub
            String title = "";
            // For mediaext records, the journal manager finds the issue whose key matches the
            // record's icon field. When both FindIssue and GetIssue succeed, that issue's title
            // labels the view; otherwise the title stays empty. The holder arrays are one-element
            // out parameters filled by those calls.
            JournalManager jm = ApplicationData.Get(context).GetJournalManager(activity, null);
            int volumeHolder[] = new int[1];
            int issueHolder[] = new int[1];
            if (jm.FindIssue(data.GetIcon(), volumeHolder, issueHolder))
            {
                String titleHolder[] = new String[1];
                String urlHolder[] = new String[1];
                String imgHolder[] = new String[1];
                if (jm.GetIssue(volumeHolder[0], issueHolder[0], titleHolder, urlHolder, imgHolder))
                {
                    title = titleHolder[0];
                }
            }

            retVal = LaunchMediaItemWithAssociatedIds(activity, table, title, data, idList, bPost);
        }

        return retVal;
    }

    public static boolean LaunchSpeakerViewActivity(Activity activity, Context context, int idx)
    {
        // Identifies the speaker by list position under speakerIndex instead of by id.
        Intent i = new Intent(context, SpeakerViewActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Speaker");
        i.putExtra("speakerIndex", idx);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchExhibitorViewActivity(Activity a, String id, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, ExhibitorViewActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Exhibitor");
        extras.putString("exhibitorUID", id);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchWebViewActivity(Activity a, String url)
    {
        Intent i = new Intent(a, WebActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Web");
        i.putExtra("url", url);
        // Adds zoom as the string "50"; the other WebActivity intents here carry no zoom key.
        i.putExtra("zoom", "50");
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchNotesActivity(Activity a, Context context, String table, String type, String uid)
    {
        // The shorter overload passes idx "0", and every identifier is sent as a string.
        return LaunchNotesActivity(a, context, table, type, uid, "0");
    }

    public static boolean LaunchNotesActivity(Activity a, Context context, String table, String type, String uid, String idx)
    {
        Intent i = new Intent(context, NotesViewActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Notes");
        i.putExtra("table", table);
        i.putExtra("type", type);
        i.putExtra("uid", uid);
        i.putExtra("idx", idx);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchLikeOperation(Activity a, Context context, String id)
    {
        boolean retVal = false;

        if (ApplicationData.isOnline(a))
        {
        }

        return retVal;
    }

    public static boolean LaunchUnLikeOperation(Activity a, Context context, String id)
    {
        boolean retVal = false;

        if (ApplicationData.isOnline(a))
        {
        }

        return retVal;
    }

    public static boolean LaunchSendScheduleOperation(Activity a, Context context, String id)
    {
        // Posts an asynchronous increment of a session's counter when online and returns false
        // offline. paramList and valList are parallel, so entry n of one names entry n of the
        // other, giving projectName, sessionID and countAdd=1. The URL is the app domain, then the
        // EP_RATING_URL define, then count_add.php, and the boolean comes from RequestAsync.
        boolean retVal = false;

        if (ApplicationData.isOnline(a))
        {
            PhpHelper php = new PhpHelper();

            ArrayList<String> paramList = new ArrayList<String>();
            ArrayList<String> valList = new ArrayList<String>();

            paramList.add("projectName");
            valList.add(ApplicationData.GetDefine(context, "EP_PROJECT_NAME"));

            paramList.add("sessionID");
            valList.add(id);

            paramList.add("countAdd");
            valList.add("1");

            String baseUrl = ApplicationData.Get(context).GetDomain(context);
            baseUrl += ApplicationData.GetDefine(context, "EP_RATING_URL");
            String url = baseUrl + "count_add.php";

            retVal = php.RequestAsync(url, paramList, valList);
        }

        return retVal;
    }

    public static boolean LaunchSendUnScheduleOperation(Activity a, Context context, String id)
    {
        // Mirrors the schedule call, sending countSubtract=1 to count_subtract.php under the same
        // base URL.
        boolean retVal = false;

        if (ApplicationData.isOnline(a))
        {
            PhpHelper php = new PhpHelper();

            ArrayList<String> paramList = new ArrayList<String>();
            ArrayList<String> valList = new ArrayList<String>();

            paramList.add("projectName");
            valList.add(ApplicationData.GetDefine(context, "EP_PROJECT_NAME"));

            paramList.add("sessionID");
            valList.add(id);

            paramList.add("countSubtract");
            valList.add("1");

            String baseUrl = ApplicationData.Get(context).GetDomain(context);
            baseUrl += ApplicationData.GetDefine(context, "EP_RATING_URL");
            String url = baseUrl + "count_subtract.php";

            retVal = php.RequestAsync(url, paramList, valList);
        }

        return retVal;
    }

    public static boolean LaunchMapsActivity(Activity a, Context context, Bundle extras)
    {
        // Opens the map screen at the fixed mapview:: URN; extras must be non-null because
        // LaunchMapViewActivity writes into it.
        LaunchMapViewActivity(a, "urn:norbera:all:mapview::", extras);
        return true;
    }

    //
    // Credit list
    //
    public static boolean LaunchCreditActivity(Activity a, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        // Stores the URN under urn, while CreateCreditIntent puts the same value under url.
        Intent i = new Intent(a, CreditActivity.class);
        extras.putBoolean("define", true);
        extras.putString("urn", urn);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Old Exhibitor list
    //
    public static boolean LaunchOldExhibitorListActivity(Activity a, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, ExhibitorListViewActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Expo");
        if (urn.length() > 0)
            extras.putString("url", urn);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Exhibitor List
    //
    public static boolean LaunchExhibitorListActivity(Activity a, String urn, Bundle extras)
    {
        // extras must be non-null. url is set on the intent before extras are merged, so a url
        // already in extras takes precedence. An empty urn leaves out the key, which is how the
        // one-argument overload opens the unfiltered list.
        Intent i = new Intent(a, ExhibitorsViewActivity.class);
        extras.putBoolean("list", true);
        extras.putString("activityName", "Expo");
        if (urn.length() > 0)
            i.putExtra("url", urn);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // ExhibitorID List
    //
    public static boolean LaunchExhibitorIDListActivity(Activity a, String urn, Bundle extras)
    {
        // LaunchURN uses this for expo URNs with several ids; the whole URN goes under url to the
        // older list screen, and extras must be non-null.
        Intent i = new Intent(a, ExhibitorListViewActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Expo");
        if (urn.length() > 0)
            i.putExtra("url", urn);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchExhibitorListActivity(Activity a, Bundle extras)
    {
        return LaunchExhibitorListActivity(a, "", extras); //$NON-NLS-1$
    }

    //
    // Map View Activity
    //
    public static boolean LaunchMapViewActivity(Activity a, String urn, Bundle extras)
    {
        // Applies the same substring rules as CreateMapEPWebIntent but writes into the caller's
        // extras, which must be non-null; an empty urn sets only activityName MapView.
        Intent i = new Intent(a, MapEPWebActivity.class);
        extras.putString("activityName", "MapView");
        if (urn.length() > 0)
        {
            extras.putString("url", urn);
            if (urn.contains("exh_location"))
            {
                extras.putString("dataSource", "exhibitors");
                extras.putString("title", GetTitleFromLocationURN(urn));
            }
            else if (urn.contains("agenda_location"))
            {
                extras.putString("dataSource", "agenda");
                extras.putString("title", GetTitleFromLocationURN(urn));
            }
            else if (urn.contains(":map:"))
            {
                extras.putString("title", GetTitleFromLocationURN(urn));
            }
        }
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchMapViewActivity(Activity a, Bundle extras)
    {
        return LaunchMapViewActivity(a, "", extras); //$NON-NLS-1$
    }

    public static String BuildBasicHtml(String title, String desc, String imgUrl)
    {
        // Assembles a small page by concatenation: a viewport meta tag, fixed margins, a 60x45
        // image from imgUrl, the title as a heading and the description as a paragraph. title and
        // imgUrl are inserted verbatim, and desc must be non-null. desc has &lt; and &gt; turned
        // back into angle brackets, so escaped markup renders as HTML. Example:
        // "&lt;b&gt;Hi&lt;/b&gt;" becomes <b>Hi</b> inside the paragraph.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body text=\"000000\">"; //$NON-NLS-1$
        html += "<style type=\"text/css\">body {margin: 0; padding:0} p {margin:10} h1 {margin:10} </style>";
        html += "<img width=\"60\" height=\"45\" src=\"" + imgUrl + "\"/>"; //$NON-NLS-1$
        html += "<h1>" + title + "</h1>"; //$NON-NLS-1$
        desc = desc.replace("&lt;", "<").replace("&gt;", ">");
        html += "<p>" + desc + "</p>"; //$NON-NLS-1$
        html += "</body></html>";

        return html;
    }

    public static String BuildAlertHtml(String title, String desc)
    {
        // Alert and message pages differ only in the bundled asset image shown at the top.
        return BuildBasicHtml(title, desc, "file:///android_asset/images/bg_cell_alert_view.png");
    }

    public static String BuildMessageHtml(String title, String desc)
    {
        return BuildBasicHtml(title, desc, "file:///android_asset/images/bg_cell_info.png");
    }

    //
    // Media
    //
    public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String id)
    {
        // Defaults bPost to false.
        return CreateMediaIntent(context, type, name, desc, url, id, false);
    }

    public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String id,
            boolean bPost)
    {
        // Chooses the target for a media record by its type string, after passing the URL through
        // EPUtility.ModifyURLWithHashCodes. External kinds such as ad and ext/html become system
        // ACTION_VIEW intents, while pdf, xpub, html and the int/cache kinds stay inside the app.
        // alert and message render name and desc as local HTML. An unknown type returns null,
        // which callers must test.
        String value = url;

        Intent i;

        value = EPUtility.ModifyURLWithHashCodes(context, url, false);

        // Type matching is exact and case-sensitive, and the first equal branch wins.
        if (type.equals("ad"))
        {
            // Open web intent
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        }
        else if (type.equals("youtube"))
        {
            // Open web intent
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        }
        else if (type.equals("pdf"))
        {
            // Open intent to display pdf content
            i = CreatePdfIntent(context, value, bPost);
            // The media id is added under uid after CreatePdfIntent has built the intent, and
            // bPost was forwarded to it.
            i.putExtra("uid", id);
        }
        else if (type.equals("alert"))
        {
            i = new Intent(context, EPWebActivity.class);

            i.putExtra("define", true);
            i.putExtra("activityName", "Web");
            i.putExtra("str", BuildAlertHtml(name, desc));
        }
        else if (type.equals("message"))
        {
            i = new Intent(context, EPWebActivity.class);

            i.putExtra("define", true);
            i.putExtra("activityName", "Web");
            i.putExtra("str", BuildMessageHtml(name, desc));
        }
        else if (type.equals("amazon") || type.equals("book"))
        {
            // Build the book link URL from the domain and the configured link generator
            String baseUrl = ApplicationData.Get(context).GetDomain(context);
            baseUrl += ApplicationData.GetDefine(context, "EP_AMAZON_BOOK_LINK_GEN_URL");
            String searchUrl = baseUrl + value;

            // Open intent to webView to display
            i = new Intent(context, WebActivity.class);
            i.putExtra("define", true);
            i.putExtra("activityName", "Web");
            i.putExtra("url", searchUrl);
        }
        else if (type.equals("xpub"))
        {
            // Launch Xpub view activity
            i = new Intent(context, SlidesActivity.class);
            i.putExtra("define", true);
            i.putExtra("activityName", "Slides");
            i.putExtra("url", value);
            i.putExtra("uid", id);
        }
        else if (type.equals("video"))
        {
            // Open intent to play video
            value = value.replace(".m4v", ".mp4");
            // By this point String.replace has turned every .m4v in the URL into .mp4, and the
            // explicit video/mp4 type lets a player resolve the intent. Example: .../clip.m4v is
            // opened as .../clip.mp4.
            i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(value), "video/mp4"); //$NON-NLS-1$
        }
        else if (type.equals("html"))
        {
            // Open intent to EPPilot web page view to display
            i = new Intent(context, EPWebActivity.class);
            i.putExtra("define", true);
            i.putExtra("activityName", "Web");
            i.putExtra("url", value);
        }
        else if (type.equals("ext/html"))
        {
            // Open intent to external web page view to display
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        }
        else if (type.equals("int/html") || type.equals("cache/html") || type.equals("int/xpub"))
        {
            // Open intent to EPPilot web page view to display
            String title = ApplicationData.GetActivityTitle(context, "Media");

            // int/html, cache/html and int/xpub share the IntHtml screen keyed by the media table
            // and id, and take their title from the Media activity title. desc is attached only
            // when it contains a literal <html> tag.
            i = new Intent(context, IntHtmlViewActivity.class);
            i.putExtra("title", title);
            i.putExtra("table", "media"); //$NON-NLS-1$
            i.putExtra("define", true);
            i.putExtra("activityName", "IntHtml");
            i.putExtra("uid", id);

            if (desc.contains("<html>"))
            {
                i.putExtra("desc", desc);
            }
        }
        else if (type.equals("int/pdf"))
        {
            // Open intent to EPPilot web page view to display
            i = new Intent(context, IntHtmlViewActivity.class);
            // int/pdf uses the same screen but with the mediaext table and without title or desc.
            i.putExtra("table", "mediaext"); //$NON-NLS-1$
            i.putExtra("define", true);
            i.putExtra("activityName", "IntHtml");
            i.putExtra("uid", id);
        }
        else
        {
            i = null;

            if (ApplicationData.EP_DEBUG)
            {
                if (ApplicationData.EP_DEBUG)
                    Log.i(TAG, "No media type found to create intent: " + type);
            }
        }

        return i;
    }

    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String title, MediaData data,
            ArrayList<String> idList)
    {
        return LaunchMediaItemWithAssociatedIds(activity, table, title, data, idList, false);
    }

    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String title, MediaData data,
            ArrayList<String> idList, boolean bPost)
    {
        // Sends media shown in the internal HTML screen through a path that also passes idList and
        // bPost. xpub goes straight to LaunchXpubView, and int/xpub opens IntHtml without the id
        // list. Every other type falls back to the general LaunchMediaItem path with its defaults.
        boolean retval = false;

        // Launch Xpub if specified
        if (data.GetType().equals("xpub"))
            return LaunchXpubView(activity, data.GetId());

        // Launch embedded web view if HTML and cache
        if (data.GetType().equals("cache/html") || data.GetType().equals("int/html") || data.GetType().equals("int/pdf"))
        {
            retval = LaunchIntHtmlViewWithAssociatedIds(activity, activity, table, title, data.GetId(), idList, bPost);
        }
        else if (data.GetType().equals("int/xpub"))
        {
            retval = LaunchIntHtmlView(activity, activity, table, data.GetId());
        }
        else
        {
            // Support all other types
            retval = LaunchMediaItem(activity, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(), data.GetId());
        }

        return retval;
    }

    public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String id)
    {
        return LaunchMediaItem(activity, type, name, desc, url, id, false);
    }

    public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String id,
            boolean bPost)
    {
        // The URL is first rewritten with ModifyURLWithHashCodesPlusID using the static CURRENTID.
        // Ad URLs are then relaunched through LaunchURN, and everything else starts the intent
        // from CreateMediaIntent, which rewrites the value again with ModifyURLWithHashCodes. true
        // is returned only when a non-null media intent was started; the ad path returns false
        // whatever LaunchURN does.
        boolean bRet = false;
        Intent i;

        String value = url;

        value = EPUtility.ModifyURLWithHashCodesPlusID(activity, url, false, CURRENTID);

        if (type.equals("ad"))
        {
            // Launch the URN (URN decode functions will create proper intent)
            LaunchURN(activity, value);
        }
        else
        {
            i = CreateMediaIntent(activity, type, name, desc, value, id, bPost);

            if (i != null)
            {
                activity.startActivityForResult(i, 0);
                bRet = true;
            }
        }

        return bRet;
    }

    public static boolean LaunchAlertItem(Activity a, AlertData data)
    {
        // Alerts launch exactly like media records, using the alert's stored type, name,
        // description, URL and id.
        return LaunchMediaItem(a, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(), data.GetId());
    }

    public static boolean LaunchMediaItem(Activity a, MediaData data)
    {
        return LaunchMediaItem(a, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(), data.GetId());
    }

    public static boolean LaunchMediaItem(Activity a, MediaXml xml, int idx)
    {
        String type = "";

        // Launches the element at idx of a MediaXml list, returning false when that element is
        // null. The Type sub-element is read without a null test, so it must be present. alert and
        // message items render straight from their Name attribute and Desc text, so those must
        // exist too. Other types read URL, Name and Desc defensively, defaulting each to empty,
        // before LaunchMediaItem.
        boolean bRet = false;
        NorbeRaElement item = xml.GetElement(idx);

        if (item != null)
        {
            type = item.GetSubElement("Type").GetAttribute("s");

            if (type.equals("alert"))
            {
                Intent i = new Intent(a, EPWebActivity.class);
                i.putExtra("define", true);
                i.putExtra("activityName", "Web");

                i.putExtra("str",
                        BuildAlertHtml(item.GetSubElement("Name").GetAttribute("s"), item.GetSubElement("Desc").GetText()));

                a.startActivityForResult(i, 0);

                bRet = true;
            }
            else if (type.equals("message"))
            {
                Intent i = new Intent(a, EPWebActivity.class);
                i.putExtra("define", true);
                i.putExtra("activityName", "Web");

                i.putExtra("str",
                        BuildMessageHtml(item.GetSubElement("Name").GetAttribute("s"), item.GetSubElement("Desc").GetText()));

                a.startActivityForResult(i, 0);

                bRet = true;
            }
            else
            {
                NorbeRaElement urlElement;
                String url = "";

                urlElement = item.GetSubElement("URL");
                if (urlElement != null)
                {
                    url = urlElement.GetAttribute("s");
                }

                String name = "";
                urlElement = item.GetSubElement("Name");
                if (urlElement != null)
                    name = urlElement.GetAttribute("s");

                String desc = "";
                urlElement = item.GetSubElement("Desc");
                if (urlElement != null)
                    desc = urlElement.GetText();

                String id = item.GetAttribute("id");
                bRet = LaunchMediaItem(a, type, name, desc, url, id);
            }
        }

        return bRet;
    }

    //
    // Share
    //
    public static boolean LaunchShareActivity(Activity a, String urn)
    {
        Intent i = new Intent(a, ShareActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "ShareMedia");
        i.putExtra("urn", urn);
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchNowActivity(Activity a)
    {
        // Ignores caller extras, whereas CreateNowIntent merges them.
        Intent i = new Intent(a, NowActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Now");
        a.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchSearchActivity(Activity a, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        // Sends the full URN under url, while CreateIntent's search branch passes the type word as
        // a table filter through CreateGlobalSearchIntent.
        Intent i = new Intent(a, GlobalSearchActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Search");
        extras.putString("url", urn);
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Contacts
    //
    public static boolean LaunchContactsActivity(Activity a, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(a, ContactListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Contacts");
        i.putExtras(extras);
        a.startActivityForResult(i, 0);
        return true;
    }

    //
    // Unit Test
    //
    public static boolean LaunchUnitTestActivity(Activity activity)
    {
        // Reachable from LaunchURN through the unittest activity word; CreateIntent has no
        // matching branch and returns null for such URNs.
        Intent i = new Intent(activity, UnitTestActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "UnitTest");
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // PDF
    //
    public static Intent CreatePdfIntent(Context context, String url, boolean bPost)
    {
        Intent i;

        // The EP_INT_PDF_VIEWER_ANDROID define selects the viewer: exactly "true" chooses
        // IntPdfActivity and anything else PdfActivity. Both receive define, bPost and the URL
        // under url.
        if (ApplicationData.GetDefine(context, "EP_INT_PDF_VIEWER_ANDROID").equals("true"))
        {
            i = new Intent(context, IntPdfActivity.class);
            i.putExtra("activityName", "IntPdfActivity");
        }
        else
        {
            i = new Intent(context, PdfActivity.class);
            i.putExtra("activityName", "PdfActivity");
        }
        i.putExtra("define", true);
        i.putExtra("bPost", bPost);
        i.putExtra("url", url);

        return i;
    }

    public static boolean LaunchPdfActivity(Activity activity, String url)
    {
        // Always requests a non-post view by passing bPost false.
        Intent i = CreatePdfIntent(activity, url, false);
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // History
    //
    public static Intent CreateHistoryIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, HistoryActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "HistoryActivity");
        // http strings go under url and anything else under urn, the same rule used by the
        // favorites, network and journal intents.
        if (EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);
        i.putExtras(extras);

        return i;
    }

    //
    // Favorites
    //
    public static Intent CreateFavoritesIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, FavoritesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "FavoritesActivity");
        if (EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);
        i.putExtras(extras);

        return i;
    }

    //
    // Network
    //
    public static Intent CreateNetworkIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, NetworkActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "NetworkActivity");

        if (EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);

        i.putExtras(extras);

        return i;
    }

    public static boolean LaunchHistoryActivity(Activity activity, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = CreateHistoryIntent(activity, urn, extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    public static boolean LaunchFavoritesActivity(Activity activity, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = CreateFavoritesIntent(activity, urn, extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // Issue
    //
    public static Intent CreateIssueIntent(Context context, int vol, int issue)
    {
        Intent i = new Intent(context, IssueActivity.class);
        i.putExtra("define", true);
        i.putExtra("activityName", "Issue");
        i.putExtra("vol", vol);
        i.putExtra("issue", issue);
        return i;
    }

    //
    // Journal
    //
    public static Intent CreateJournalIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = new Intent(context, JournalActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "JournalActivity");
        if (EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);
        i.putExtras(extras);

        return i;
    }

    public static boolean LaunchJournalActivity(Activity activity, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = CreateJournalIntent(activity, urn, extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // Network
    //
    public static boolean LaunchNetworkActivity(Activity activity, String urn, Bundle extras)
    {
        if (extras == null)
            extras = new Bundle();

        Intent i = CreateNetworkIntent(activity, urn, extras);
        activity.startActivityForResult(i, 0);
        return true;
    }

    //
    // URN intent
    //
    public static Intent CreateURNIntent(Context context, String urn)
    {
        // Narrower than CreateIntent: null or empty input returns null, any http link opens in
        // WebActivity, .pdf included, and only media URNs produce an intent. The id and type forms
        // both look their single value up as a media id and pass that value on as the id. Every
        // other case logs while EP_DEBUG is set and returns null.
        if (urn == null || urn.equals(""))
            return null;

        if (EPUtility.IsHTTP(urn))
        {
            return CreateWebIntent(context, urn);
        }

        String[] act = new String[1];
        String[] typ = new String[1];
        ArrayList<String> valList = new ArrayList<String>();

        if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList))
        {
            if (act[0].equals("media"))
            {
                if (typ[0].equals("id"))
                {
                    if (valList.size() == 1)
                    {
                        MediaData data = new MediaData();
                        MediaTable table = (MediaTable) ApplicationData.GetTable(context, "media"); //$NON-NLS-1$
                        if (table.GetTableData(valList.get(0), data))
                            return CreateMediaIntent(context, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(),
                                    valList.get(0));
                        else if (ApplicationData.EP_DEBUG)
                            Log.e(TAG, "Unable to get media data from table for: " + urn); //$NON-NLS-1$
                    }
                    else if (ApplicationData.EP_DEBUG)
                        Log.e(TAG, "Incorrect number of id's specified for: " + urn); //$NON-NLS-1$
                }
                else if (typ[0].equals("type"))
                {
                    if (valList.size() == 1)
                    {
                        MediaData data = new MediaData();
                        MediaTable table = (MediaTable) ApplicationData.GetTable(context, "media"); //$NON-NLS-1$
                        if (table.GetTableData(valList.get(0), data))
                            return CreateMediaIntent(context, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(),
                                    valList.get(0));
                        else if (ApplicationData.EP_DEBUG)
                            Log.e(TAG, "Unable to get media data from table for: " + urn); //$NON-NLS-1$
                    }
                    else if (ApplicationData.EP_DEBUG)
                        Log.e(TAG, "Incorrect number of id's specified for: " + urn); //$NON-NLS-1$
                }
                else
                {
                    if (ApplicationData.EP_DEBUG)
                        Log.e(TAG, "Invalid type specified: " + urn); //$NON-NLS-1$
                }
            }
            else
            {
                if (ApplicationData.EP_DEBUG)
                    Log.e(TAG, "Invalid activity specified: " + urn); //$NON-NLS-1$
            }
        }

        return null;
    }

    public static boolean URN_IsMedia(String urn, String[] id)
    {
        // Writes the value into id[0] only when the URN parses as a media URN with exactly one
        // value. id must have length of at least 1 and keeps its old content on false. The type
        // word is not checked.
        boolean retval = false;

        String[] act = new String[1];
        String[] typ = new String[1];
        ArrayList<String> valList = new ArrayList<String>();

        if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList))
        {
            if (act[0].equals("media"))
            {
                if (valList.size() == 1)
                {
                    id[0] = valList.get(0);
                    retval = true;
                }
            }
        }

        return retval;
    }

    public static String RetrieveValueFromURN(Context context, String urn)
    {
        // Resolves a display title from a one-value URN: session reads the agenda table, media or
        // IntHtml the media table, and custom the custom table, for the title type only. The parse
        // result is not tested, so any unmatched case returns the empty string.
        String value = "";

        ArrayList<String> valueArray = new ArrayList<String>();
        String[] activity = new String[1];
        String[] type = new String[1];

        EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueArray);

        if (valueArray.size() == 1)
        {
            if (activity[0].equals("session"))
            {
                AgendaTable sessionsTable = (AgendaTable) ApplicationData.GetTable(context, "agenda"); //$NON-NLS-1$

                if (type[0].equals("title"))
                {
                    AgendaData sData = new AgendaData();
                    if (sessionsTable.GetTableData(valueArray.get(0), sData))
                    {
                        value = sData.GetTitle();
                    }
                }
            }
            else if (activity[0].equals("media") || activity[0].equals("IntHtml"))
            {
                MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(context, "media"); //$NON-NLS-1$

                if (type[0].equals("title"))
                {
                    MediaData mData = new MediaData();
                    if (mediaTable.GetTableData(valueArray.get(0), mData))
                    {
                        value = mData.GetName();
                    }
                }
            }
            else if (activity[0].equals("custom"))
            {
                MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(context, "custom"); //$NON-NLS-1$

                if (type[0].equals("title"))
                {
                    MediaData mData = new MediaData();
                    if (mediaTable.GetTableData(valueArray.get(0), mData))
                    {
                        value = mData.GetName();
                    }
                }
            }
        }

        return value;
    }

    // launch internal Web View with associated id's in external URN link
    public static boolean LaunchIntHtmlViewWithAssociatedIds(Activity activity, Context context, String table, String title,
            String id, ArrayList<String> idList, boolean bPost)
    {
        try
        {
            // idList goes in as a Serializable ArrayList extra alongside table, title, id and
            // bPost. Any exception while starting is caught and logged while EP_DEBUG is set, and
            // the method returns true in every case.
            Intent i = new Intent(context, IntHtmlViewActivity.class);
            i.putExtra("define", true);
            i.putExtra("activityName", "IntHtml");
            i.putExtra("table", table);
            i.putExtra("title", title);
            i.putExtra("uid", id);
            i.putExtra("idList", idList);
            i.putExtra("bPost", bPost);

            activity.startActivityForResult(i, 0);
        }
        catch (Exception e)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("Exception:", e.getLocalizedMessage());
        }

        return true;
    }

    // launch internal Web View
    public static boolean LaunchIntHtmlView(Activity activity, Context context, String table, String uid)
    {
        try
        {
            // Follows the same pattern without related ids: exceptions are caught and logged while
            // EP_DEBUG is set, and true is returned regardless.
            Intent i = new Intent(context, IntHtmlViewActivity.class);
            i.putExtra("table", table);
            i.putExtra("define", true);
            i.putExtra("activityName", "IntHtml");
            i.putExtra("uid", uid);
            activity.startActivityForResult(i, 0);
        }
        catch (Exception e)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("Exception:", e.getLocalizedMessage());
        }

        return true;
    }

    // launch internal Custom Web View
    public static boolean LaunchCustomIntHtmlView(Activity activity, Context context, String uid)
    {
        try
        {
            // Both custom launchers fix the table to custom and use the IntHtml activity name,
            // differing only in the target screen class.
            Intent i = new Intent(context, CustomIntHtmlViewActivity.class);
            i.putExtra("define", true); //$NON-NLS-1$
            i.putExtra("activityName", "IntHtml"); //$NON-NLS-1$
            i.putExtra("table", "custom"); //$NON-NLS-1$ //$NON-NLS-2$
            i.putExtra("uid", uid);
            activity.startActivityForResult(i, 0);
        }
        catch (Exception e)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("Exception:", e.getLocalizedMessage());
        }

        return true;
    }

    // launch internal Custom Web View
    public static boolean LaunchHomeCustomIntHtmlView(Activity activity, Context context, String uid)
    {
        try
        {
            Intent i = new Intent(context, HomeCustomIntHtmlViewActivity.class);
            i.putExtra("define", true); //$NON-NLS-1$
            i.putExtra("activityName", "IntHtml"); //$NON-NLS-1$
            i.putExtra("table", "custom"); //$NON-NLS-1$ //$NON-NLS-2$
            i.putExtra("uid", uid);
            activity.startActivityForResult(i, 0);
        }
        catch (Exception e)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("Exception:", e.getLocalizedMessage());
        }

        return true;
    }

    // Xpub view is not launched here; always reports success
    public static boolean LaunchXpubView(Activity activity, String mediaid)
    {
        return true;
    }

    public static String GetTitleFromLocationURN(String urn)
    {
        // Joins the URN's values with commas and hands the result to EPUtility.TruncateString with
        // limit 16 and flag true. Example: values "B12" and "C3" give "B12,C3" before truncation,
        // and a URN that fails to parse gives an empty string to truncate.
        String locationIds = "";
        String[] act = new String[1];
        String[] typ = new String[1];
        ArrayList<String> valList = new ArrayList<String>();

        if (EPUtility.ParseURNForTypeAndActivity(urn, act, typ, valList))
        {
            for (int i = 0; i < valList.size(); i++)
            {
                if (i > 0)
                    locationIds += ",";
                locationIds += valList.get(i);
            }
        }

        return EPUtility.TruncateString(locationIds, 16, true);
    }

    public static boolean IsPdfCapable(Activity activity)
    {
        // Returns true when at least one installed activity answers ACTION_VIEW for
        // application/pdf. MATCH_DEFAULT_ONLY limits the query to activities that an implicit
        // startActivity would reach.
        PackageManager packageManager = activity.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");

        return packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static boolean IsAmazonDevice()
    {
        // Compares Build.MANUFACTURER with an exact, case-sensitive string.
        return Build.MANUFACTURER.equals("Amazon");
    }

    public static void LaunchMarketplace(Activity activity, final String appName, final String packageName)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = "No installed application can complete this task. " + appName
                + " is the recommended application. Click Ok to be directed to the ";
        if (IsAmazonDevice())
        {
            msg += "Kindle App store.";
        }
        else
        {
            msg += "Google Play store.";
        }
        // packageUrl and factivity are final so the anonymous click listener can capture them.
        final String packageUrl = "market://details?id=" + packageName;
        final Activity factivity = activity;

        builder.setMessage(msg).setCancelable(false).setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id)
            {
                // Open Market intent
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
                factivity.startActivity(i);
            }
        }).setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void RateApp(Activity activity, String packageName)
    {
        if (Build.HARDWARE.equalsIgnoreCase("goldfish"))
        { // emulator
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Not available in emulator");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            String packageUrl = "market://details?id=";
            String edition = ApplicationData.GetDefine(activity, "EP_EDITION");
            if (edition.equals("Express"))
                packageUrl += "com.norbera.epexpress";
            else if (edition.equals("Enterprise"))
                packageUrl += "com.norbera.epenterprise";
            else
                packageUrl += packageName;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
            activity.startActivity(i);
        }
    }

}
