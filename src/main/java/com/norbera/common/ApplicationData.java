/*
 * Keeps app-wide state for the selected event in static caches and a lazily built singleton whose
 * constructor turns the event's defines into colours and feature flags. Nearly every getter checks
 * its cache first, and on a miss loads from the shared manifest download (defines, XML items,
 * database, tables) and caches the result. The manifest URL itself comes from defines read through
 * that manifest. ResetEventState drops the event caches and the singleton, so the next access
 * rebuilds them for whatever confid is then stored; the user profile, managers and feeds survive
 * it. Calls made with a null context rely on appContext, so Get or SetActivity must run first.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Defines.DefinesValues;
import com.norbera.common.Defines.DefinesXml;
import com.norbera.common.Manager.AgendaNotificationMgr;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Manager.AlertNotificationMgr;
import com.norbera.common.Manager.BackgroundManager;
import com.norbera.common.Manager.EPConnectDataMgr;
import com.norbera.common.Manager.MessageNotificationMgr;
import com.norbera.common.Manifest.ActivityXml;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.ExhCategoriesXml;
import com.norbera.common.Manifest.ImagesXml;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Manifest.ManifestItem;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Manifest.PngFile;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.spec.SecretKeySpec;

/**
 * The app's central state: the current event (confid), its manifest, defines,
 * content objects and database tables, the settings and stored credentials,
 * and the managers, libraries and feeds that live as long as the app.
 *
 * Files: the primary event (the one shipped in the assets) lives in the app's
 * files folder, any other event in files/<confid>/. The primary confid is the
 * last part of the package name (com.norbera.sages16 -> sages16).
 */
public class ApplicationData
{
	private static final String TAG = "ApplicationData";

	/**
	 * Static debug switches; when EP_DEBUG is on, the debug log lines in this class are written.
	 */
	public static boolean EP_DEBUG = true;
	public static boolean EP_SQL_DEBUG = false;

	// set when the user accepted an exit/restart; NorbeRaActivity finishes every activity
	public static boolean exitApplication = false;

	// manifest build at start and the one parsed last; a difference means an update is waiting
	public static int startupManifestVersion = -1;
	public static int currentManifestVersion = -1;
	/**
	 * Reset to false by RestartApp, so an update found after a restart can be announced again.
	 */
	public static boolean bManifestUpdateNotified = false;

	/**
	 * Static but overwritten by each new instance's constructor, so after a reset it follows the
	 * next event's defines.
	 */
	public static String HEADER_COLOR = "#000000";

	/**
	 * Names of the two private SharedPreferences files: general settings, and user names and
	 * passwords keyed per identifier.
	 */
	private static final String SETTINGS = "NorbeRaSettings";
	private static final String CREDENTIALS = "NorbeRaCredentials";
	/**
	 * Action of the broadcast that DownloadManifestContent sends when the current event's manifest
	 * download succeeds.
	 */
	private static final String MANIFEST_UPDATE = "ativ.software.custom.intent.action.MANIFEST_UPDATE";
	/**
	 * Setting keys: a run counter, stored as a decimal string, that Run raises by one per call,
	 * and the flag that PromptedForRating sets.
	 */
	private static final String RATING_RUNS = "urn:norbera:all:rating:runs:val";
	private static final String RATING_PROMPTED = "urn:norbera:all:rating:prompted:val";
	/**
	 * Runs needed before PromptForRating can return true.
	 */
	private static final int RATING_MIN_RUNS = 5;

	/**
	 * The singleton. Only Get creates it, and ResetEventState clears it, so the next Get re-reads
	 * the defines.
	 */
	private static ApplicationData instance = null;
	/**
	 * The application context, used wherever a method is handed a null context.
	 */
	private static Context appContext = null;
	/**
	 * "" means not yet known; GetPackageName then fills it from appContext, unless SetPackageName
	 * has set it.
	 */
	private static String packageName = "";

	private static ManifestDownload manifest = null;
	/**
	 * One handler shared by the current-event downloads built here and by RestartManifestDownload;
	 * downloads for other events take the caller's handler instead.
	 */
	private static final ApplicationDataHelper manifestHandler = new ApplicationDataHelper();
	/**
	 * Kept from the last DownloadManifestContent call that passed a dialog, so that DownloadUpdate
	 * can report progress on it.
	 */
	private static ProgressDialog downloadProgress = null;

	/**
	 * Define name to value, built once per event by GetDefine; null means not read yet.
	 */
	private static HashMap<String, String> defines = null;
	private static HashMap<String, NorbeRaXml> xmlMap = new HashMap<String, NorbeRaXml>();
	private static ActivityXml activityXml = null;
	private static NorbeRaDatabase database = null;
	/**
	 * Per-event caches keyed by name, emptied by ResetEventState.
	 */
	private static HashMap<String, EPTable> tableMap = new HashMap<String, EPTable>();

	private static UserProfile userProfile = null;
	private static AlertDataMgr alertDataMgr = null;
	private static AlertNotificationMgr alertNotificationMgr = null;
	private static AgendaNotificationMgr agendaNotificationMgr = null;
	private static EPConnectDataMgr epConnectDataMgr = null;
	private static MessageNotificationMgr messageNotificationMgr = null;

	private static ArrayList<NowFeedInterface> nowFeeds = new ArrayList<NowFeedInterface>();
	private static ArrayList<NowFeedInterface> searchFeeds = new ArrayList<NowFeedInterface>();
	/**
	 * One SelectorSet per table name, created empty on first request.
	 */
	private static HashMap<String, SelectorSet> searchSelectorSets = new HashMap<String, SelectorSet>();

	/**
	 * Instance fields: these libraries are opened again for each new instance, using the ""
	 * confid.
	 */
	private DownloadLibrary imageLibrary = null;
	private DownloadLibrary downloadLibrary = null;
	private DownloadLibrary journalLibrary = null;
	private JournalManager journalManager = null;
	/**
	 * Static and keyed "<confid>/<name>", so these libraries outlive the instance; only
	 * CloseEventLibraries closes them.
	 */
	private static HashMap<String, DownloadLibrary> eventLibraries = new HashMap<String, DownloadLibrary>();

	// Values taken from the defines of the current event
	public int BANNER_COLOR;
	/**
	 * Colour fields are Color ints parsed from the defines; a define that is not a valid colour
	 * makes Color.parseColor throw here.
	 */
	public int SECONDARY_COLOR;
	public String EP_FOREGROUND_COLOR;
	public String EP_BACKGROUND_COLOR;
	public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE;
	public String EP_APP_PASSWORD_TOKEN_URL;
	public boolean EP_APP_TESTMODE;
	public boolean EP_ENABLE_DOWNLOADABLE_APP;
	public boolean EP_ENABLE_MEMBERS_FILTERING;
	public boolean EP_ENABLE_PERSONALIZED_SCHEDULE;
	public boolean EP_ENABLE_SPEAKERS_FILTERING;
	public boolean EP_HIDE_ALL_LIKE_HANDOUTS;
	public boolean EP_HIDE_ALL_NOTE_HANDOUTS;
	public boolean EP_HIDE_ALL_TWITTER;
	public boolean EP_HIDE_DID_YOU_KNOW;
	public boolean EP_HIDE_NEAR_ME;
	public boolean EP_HIDE_SCHEDULE_BUTTON;
	public String EP_SESSION_FILTER_URN;
	public String EP_SUBSESSION_TITLE;

	/**
	 * The first GetDefine call builds the defines map, which creates the manifest download if
	 * there is none yet. When the event has no defines, every flag is false, every string is ""
	 * and every colour takes its default.
	 */
	private ApplicationData(Context context)
	{
		String banner = ColorDefine(context, "BANNER_COLOR", "#000000");
		BANNER_COLOR = Color.parseColor(banner);
		// SECONDARY_COLOR and HEADER_COLOR fall back to the banner string, so an event that
		// defines only BANNER_COLOR gets all three the same.
		SECONDARY_COLOR = Color.parseColor(ColorDefine(context, "SECONDARY_COLOR", banner));
		HEADER_COLOR = ColorDefine(context, "HEADER_COLOR", banner);
		EP_FOREGROUND_COLOR = ColorDefine(context, "EP_FOREGROUND_COLOR", "#000000");
		EP_BACKGROUND_COLOR = ColorDefine(context, "EP_BACKGROUND_COLOR", "#FFFFFF");
		EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = DefineBool(context, "EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE");
		EP_APP_PASSWORD_TOKEN_URL = GetDefine(context, "EP_APP_PASSWORD_TOKEN_URL");
		EP_APP_TESTMODE = DefineBool(context, "EP_APP_TESTMODE");
		EP_ENABLE_DOWNLOADABLE_APP = DefineBool(context, "EP_ENABLE_DOWNLOADABLE_APP");
		EP_ENABLE_MEMBERS_FILTERING = DefineBool(context, "EP_ENABLE_MEMBERS_FILTERING");
		EP_ENABLE_PERSONALIZED_SCHEDULE = DefineBool(context, "EP_ENABLE_PERSONALIZED_SCHEDULE");
		EP_ENABLE_SPEAKERS_FILTERING = DefineBool(context, "EP_ENABLE_SPEAKERS_FILTERING");
		EP_HIDE_ALL_LIKE_HANDOUTS = DefineBool(context, "EP_HIDE_ALL_LIKE_HANDOUTS");
		EP_HIDE_ALL_NOTE_HANDOUTS = DefineBool(context, "EP_HIDE_ALL_NOTE_HANDOUTS");
		EP_HIDE_ALL_TWITTER = DefineBool(context, "EP_HIDE_ALL_TWITTER");
		EP_HIDE_DID_YOU_KNOW = DefineBool(context, "EP_HIDE_DID_YOU_KNOW");
		EP_HIDE_NEAR_ME = DefineBool(context, "EP_HIDE_NEAR_ME");
		EP_HIDE_SCHEDULE_BUTTON = DefineBool(context, "EP_HIDE_SCHEDULE_BUTTON");
		EP_SESSION_FILTER_URN = GetDefine(context, "EP_SESSION_FILTER_URN");
		EP_SUBSESSION_TITLE = GetDefine(context, "EP_SUBSESSION_TITLE");
	}

	// colours are given with or without the leading '#'
	private static String ColorDefine(Context context, String key, String defaultColor)
	{
		// Trimmed first: " 1A2B3C " becomes "1A2B3C" and then "#1A2B3C", while an empty or blank
		// define gives defaultColor.
		String val = GetDefine(context, key).trim();
		if(val.equals(""))
			return defaultColor;
		return val.startsWith("#") ? val : "#" + val;
	}

	private static boolean DefineBool(Context context, String key)
	{
		// Only the exact string "true" counts; "TRUE", "1" or "" give false.
		return GetDefine(context, key).equals("true");
	}

	/**
	 * The first non-null context fixes appContext, preferring its application context. The
	 * instance is built from the given context, or from appContext when that is null.
	 */
	public static ApplicationData Get(Context context)
	{
		if(appContext == null && context != null)
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if(instance == null)
			instance = new ApplicationData(context != null ? context : appContext);
		return instance;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public int GetBannerColor()
	{
		return BANNER_COLOR;
	}

	//////////////////////////////////////////////////////////////////////////
	// Life cycle
	//////////////////////////////////////////////////////////////////////////

	public static void SetActivity(NorbeRaActivity activity)
	{
		// Replaces appContext on every call, unlike Get, which sets it only once.
		appContext = activity.getApplicationContext();
		// the manifest download owns a Handler: create it here, on the main thread
		Manifest(activity);
	}

	// Starts the background managers and the manifest download timer
	public static void Run(NorbeRaActivity activity)
	{
		// Order matters: the startup version is read from the manifest download before its timer
		// is restarted, so currentManifestVersion starts equal to it.
		new BackgroundManager(activity).Run(activity);

		ManifestDownload md = GetManifestDownload(activity);
		// The manifest version string must parse as an int, or Integer.parseInt throws here.
		startupManifestVersion = Integer.parseInt(md.GetManifestVersion());
		currentManifestVersion = startupManifestVersion;
		md.TimerRestart(md.GetQueryRate());

		// Counts this run for PromptForRating; for example, the fifth Run stores "5", which
		// reaches RATING_MIN_RUNS.
		SetSettingString(RATING_RUNS, String.valueOf(GetSettingInt(RATING_RUNS, activity) + 1), activity);
		if(EP_DEBUG) LogUtil.d(TAG, "Run: manifest build " + startupManifestVersion);
	}

	/**
	 * Returns false both when there is no active network and when the connectivity service is
	 * unavailable.
	 */
	public static boolean isOnline(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Lets go of everything read for the current event, so the next start reads it again
	private static void ResetEventState()
	{
		// The timer is stopped before the reference is dropped, so that no poll is left running on
		// a download that is no longer shared.
		if(manifest != null)
			manifest.TimerStop();
		manifest = null;
		defines = null;
		xmlMap.clear();
		activityXml = null;
		// Everything parsed from the old event's manifest is forgotten, so defines, XML items,
		// layout, tables and the database are read again on next use.
		LayoutXml.ClearLayout();
		tableMap.clear();
		if(database != null)
			database.close();
		database = null;
		searchSelectorSets.clear();
		// Event libraries are closed through the instance before it is dropped; the user profile,
		// managers, feeds and manifest version fields are not touched.
		if(instance != null)
			instance.CloseEventLibraries();
		instance = null;
	}

	public static void Exit()
	{
		if(EP_DEBUG) LogUtil.d(TAG, "Exit");
		ResetEventState();
		// Exit clears the exit flag, whereas RestartApp below clears the update-notified flag
		// instead.
		exitApplication = false;
	}

	public static void RestartApp(NorbeRaActivity activity)
	{
		if(EP_DEBUG) LogUtil.d(TAG, "RestartApp");
		ResetEventState();
		bManifestUpdateNotified = false;
	}

	// Progress of the manifest package download, shown on the dialog DownloadManifestContent was given
	public static void DownloadUpdate(int perc)
	{
		if(EP_DEBUG) LogUtil.d(TAG, "DownloadUpdate: " + perc + "%");
		// Does nothing until DownloadManifestContent has been handed a dialog.
		if(downloadProgress != null)
			downloadProgress.setProgress(perc);
	}

	/**
	 * The key depends only on the package name: the first 16 bytes of its SHA-256 digest form a
	 * 128-bit AES key, so each install of the same package gets the same key. Any exception is
	 * logged and null is returned.
	 */
	public static Key EncryptionKey()
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(GetPackageName().getBytes("UTF-8"));
			return new SecretKeySpec(digest, 0, 16, "AES");
		}
		catch(Exception e)
		{
			LogUtil.e(TAG, "EncryptionKey: " + e.getLocalizedMessage());
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////
	// Settings and credentials
	//////////////////////////////////////////////////////////////////////////

	private static SharedPreferences Prefs(Context context, String name)
	{
		// With a null context this falls back to appContext, so it needs Get or SetActivity to
		// have run first.
		Context ctx = context != null ? context : appContext;
		return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String GetSettingString(String key, Context context)
	{
		// A missing key reads as "" for strings and false for booleans.
		return Prefs(context, SETTINGS).getString(key, "");
	}

	public static boolean SetSettingString(String key, String val, Context context)
	{
		// commit writes synchronously and returns whether the write succeeded.
		return Prefs(context, SETTINGS).edit().putString(key, val).commit();
	}

	public static boolean GetSettingBool(String key, Context context)
	{
		return Prefs(context, SETTINGS).getBoolean(key, false);
	}

	public static void SetSettingBool(String key, boolean val, Context context)
	{
		Prefs(context, SETTINGS).edit().putBoolean(key, val).commit();
	}

	public static void RemoveSetting(String key, Context context)
	{
		Prefs(context, SETTINGS).edit().remove(key).commit();
	}

	private static int GetSettingInt(String key, Context context)
	{
		String val = GetSettingString(key, context);
		// "" (never set) gives 0; any other stored value must be a decimal int, or parseInt
		// throws.
		return val.equals("") ? 0 : Integer.parseInt(val);
	}

	// one user name and password per identifier, e.g. urn:norbera:udent:ics
	public static String GetUsername(Context context, String identifier)
	{
		// Keys are "<identifier>:username" and "<identifier>:password" in the credentials file,
		// and a missing entry reads as "".
		return Prefs(context, CREDENTIALS).getString(identifier + ":username", "");
	}

	public static void SetUsername(Context context, String identifier, String username)
	{
		Prefs(context, CREDENTIALS).edit().putString(identifier + ":username", username).commit();
	}

	public static String GetPassword(Context context, String identifier)
	{
		return Prefs(context, CREDENTIALS).getString(identifier + ":password", "");
	}

	public static void SetPassword(Context context, String identifier, String password)
	{
		Prefs(context, CREDENTIALS).edit().putString(identifier + ":password", password).commit();
	}

	public boolean PromptForRating(NorbeRaActivity activity)
	{
		// All three conditions must hold: the event defines a rating URL, the user has not been
		// prompted yet, and Run has counted at least five runs.
		return !GetDefine(activity, "EP_RATING_URL").equals("") &&
				!GetSettingBool(RATING_PROMPTED, activity) &&
				GetSettingInt(RATING_RUNS, activity) >= RATING_MIN_RUNS;
	}

	public void PromptedForRating(NorbeRaActivity activity)
	{
		// Once set, PromptForRating stays false for good, since nothing in this class clears the
		// flag.
		SetSettingBool(RATING_PROMPTED, true, activity);
	}

	//////////////////////////////////////////////////////////////////////////
	// The current event
	//////////////////////////////////////////////////////////////////////////

	public static void SetPackageName(String name)
	{
		packageName = name;
	}

	public static String GetPackageName()
	{
		// Resolved lazily, because appContext may still be null when this is first called.
		if(packageName.equals("") && appContext != null)
			packageName = appContext.getPackageName();
		return packageName;
	}

	// The event shipped with the app: the last part of the package name
	public String GetPrimaryConfid(Context context)
	{
		return PrimaryConfid();
	}

	private static String PrimaryConfid()
	{
		// Uses the real package name whenever appContext is set, even after SetPackageName. A name
		// without a dot is returned whole, because lastIndexOf gives -1: "a.b.c" gives "c", "abc"
		// gives "abc".
		String pkg = appContext != null ? appContext.getPackageName() : GetPackageName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public static String GetCurrentConfid(Context context)
	{
		String confid = GetSettingString("confid", context);
		// The stored "confid" setting, or the primary event when none is stored.
		return confid.equals("") ? PrimaryConfid() : confid;
	}

	public static void SetCurrentConfid(String confid, NorbeRaActivity activity)
	{
		// Stores the new confid first, then drops every cache, so that the next access reads the
		// chosen event.
		SetSettingString("confid", confid, activity);
		ResetEventState();
	}

	public static boolean IsEvent(Context context)
	{
		return GetDefine(context, "EP_PROJECT_TYPE").equals("Event");
	}

	public static boolean IsProof(Context context)
	{
		// True when the manifest location contains "proof" anywhere, as in a path through
		// data_proof.
		return GetDefine(context, "MANIFEST_URL_LOCATION").contains("proof");
	}

	public String GetDomain(Context context)
	{
		return GetDefine(context, "ROOT_DOMAIN");
	}

	//////////////////////////////////////////////////////////////////////////
	// Paths and files
	//////////////////////////////////////////////////////////////////////////

	// files/ for the primary event, files/<confid>/ for any other; absolute names are kept
	public static String GetLocalPath(Context context, String name, String confid)
	{
		// Example: name "a.xml" with a non-primary confid "x" gives <files>/x/a.xml, with confid
		// "" or the primary confid gives <files>/a.xml, and "/tmp/a.xml" is returned unchanged.
		if(name.startsWith("/"))
			return name;
		Context ctx = context != null ? context : appContext;
		String path = ctx.getFilesDir().getAbsolutePath();
		if(!confid.equals("") && !confid.equals(PrimaryConfid()))
			path += "/" + confid;
		return path + "/" + name;
	}

	public static String GetLocalPath(Context context, String name)
	{
		return GetLocalPath(context, name, GetCurrentConfid(context));
	}

	public static String GetLocalPath(String name, String confid)
	{
		// A "" confid here means the current event, not the primary one as in the three-argument
		// form.
		return GetLocalPath(null, name, confid.equals("") ? GetCurrentConfid(null) : confid);
	}

	public static String GetLocalPath(String name)
	{
		// The cast picks the (Context, String) overload; without it, a bare null would be
		// ambiguous with the (String, String) overload.
		return GetLocalPath((Context)null, name);
	}

	// external files folder of an event, or the folder of all events for ""
	public static String GetExternalPath(String confid)
	{
		// The /sdcard path is used when external storage is not mounted; a "" confid leaves the
		// path ending in "/files/".
		String path = "/sdcard/Android/data/" + GetPackageName() + "/files/" + confid;
		if(ExternalDriveAvailable())
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + GetPackageName() + "/files/" + confid;
		return path;
	}

	public static String GetExternalPath()
	{
		return GetExternalPath("");
	}

	public static boolean ExternalDriveAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static FileInputStream OpenFileInput(Context context, String name, String confid)
	{
		try
		{
			// Returns null rather than throwing when the file is missing, so callers must check
			// for null.
			return new FileInputStream(GetLocalPath(context, name, confid));
		}
		catch(FileNotFoundException e)
		{
			if(EP_DEBUG) LogUtil.d(TAG, "OpenFileInput: no " + name + " for " + confid);
		}
		return null;
	}

	public static FileOutputStream OpenFileOutput(Context context, String name) throws FileNotFoundException
	{
		// Unlike OpenFileInput, a missing folder or unwritable path throws to the caller; the file
		// goes under the current event's folder.
		return new FileOutputStream(GetLocalPath(context, name));
	}

	public static void CreateEventDirectory(Context context, String confid)
	{
		// GetLocalPath with name "" gives the event folder plus a trailing slash; for the primary
		// event that is the files folder itself, which already exists.
		File dir = new File(GetLocalPath(context, "", confid));
		if(!dir.isDirectory() && !dir.mkdirs())
			LogUtil.e(TAG, "CreateEventDirectory failed: " + dir.getAbsolutePath());
	}

	public static boolean ContactsXmlExists(Context context)
	{
		return new File(GetLocalPath(context, "contacts.xml")).exists();
	}

	public static void DeleteContactsXml(Context context)
	{
		new File(GetLocalPath(context, "contacts.xml")).delete();
	}

	public static ContactsXml GetContactsXml_Old(Context context)
	{
		String path = GetLocalPath(context, "contacts.xml");
		ContactsXml xml = new ContactsXml(path);
		// Returns null when the file cannot be opened, so callers can tell missing content from an
		// empty list.
		return xml.OpenFile(context, path) ? xml : null;
	}

	//////////////////////////////////////////////////////////////////////////
	// The manifest
	//////////////////////////////////////////////////////////////////////////

	// <ROOT_DOMAIN><MANIFEST_URL_LOCATION>, e.g. doc/clients/Org/Event/data/data_proof/manifest.xml
	private static String ManifestUrl(Context context)
	{
		// No separator is added, so ROOT_DOMAIN must carry the trailing slash.
		return GetDefine(context, "ROOT_DOMAIN") + GetDefine(context, "MANIFEST_URL_LOCATION");
	}

	private static ManifestDownload Manifest(Context context)
	{
		// manifest is assigned before SetURL, which matters: ManifestUrl calls GetDefine, which
		// may call GetXml and so Manifest again, and that inner call must find the object already
		// set, not build a second one.
		if(manifest == null)
		{
			manifest = new ManifestDownload(context, manifestHandler, null, true, "");
			manifest.SetURL(ManifestUrl(context));
		}
		return manifest;
	}

	public static ManifestDownload GetManifestDownload(NorbeRaActivity activity)
	{
		return Manifest(activity);
	}

	public static ManifestDownload GetManifestDownload(Context context, String pkgName)
	{
		SetPackageName(pkgName);
		return Manifest(context);
	}

	public static ManifestDownload GetCurrentManifestDownload()
	{
		return manifest;
	}

	// An AsyncTask runs once: the next poll is a new download that keeps the handlers
	public static ManifestDownload RestartManifestDownload(Context context)
	{
		// The replacement takes the old download's handler list, then becomes the shared manifest
		// before execute, so GetCurrentManifestDownload returns the running download.
		ManifestDownload md = new ManifestDownload(context, manifestHandler, null, true, "");
		if(manifest != null)
			md.SetManifestHandlerList(manifest.GetManifestHandlerList());
		md.SetURL(ManifestUrl(context));
		manifest = md;
		md.execute();
		return md;
	}

	// The manifest of another event of projects.xml, kept in its own folder
	public static ManifestDownload GetManifestForEventDownload(Context context, ManifestDownload.ManifestDownloadHandler handler, ProjectsXml projectsXml, int idx)
	{
		String confid = projectsXml.GetProjectConfid(idx);
		ManifestDownload md = new ManifestDownload(context, handler, null, true, confid);
		String loc = GetDefine(context, "MANIFEST_URL_LOCATION");
		// Keeps the "data/..." tail of the current event's location for the other event. Example:
		// "doc/clients/Org/Event/data/data_proof/manifest.xml" with project path "Org2/Ev2" gives
		// ROOT_DOMAIN + "doc/clients/Org2/Ev2/data/data_proof/manifest.xml"; a location without
		// "data/" uses "data/manifest.xml".
		int dataIdx = loc.indexOf("data/");
		String tail = dataIdx >= 0 ? loc.substring(dataIdx) : "data/manifest.xml";
		md.SetURL(GetDefine(context, "ROOT_DOMAIN") + "doc/clients/" + projectsXml.GetProjectPath(idx) + "/" + tail);
		return md;
	}

	// Called when a manifest download ended. For the current event ("" confid) a new
	// build makes every activity offer a restart; for another event its images are fetched.
	public static void DownloadManifestContent(Context context, boolean bSuccess, String confid, ProgressDialog progress, boolean bAlertExit, EventDetailActivity activity)
	{
		// The dialog is saved even when the download failed, and a failed download goes no
		// further.
		if(progress != null)
			downloadProgress = progress;
		if(!bSuccess)
			return;

		if(confid.equals(""))
		{
			Intent intent = new Intent(MANIFEST_UPDATE);
			// Without bAlertExit the intent carries msgExists true and an empty msg; with it, the
			// intent has no extras.
			if(!bAlertExit)
			{
				intent.putExtra("msgExists", true);
				intent.putExtra("msg", "");
			}
			context.sendBroadcast(intent);
			return;
		}

		// For another event, a ManifestDownload is built for that confid only to read its stored
		// images item; it is never executed here.
		ApplicationData appData = Get(context);
		DownloadLibrary eventImages = appData.GetEventImageLibrary(activity, confid);
		ManifestDownload md = new ManifestDownload(context, manifestHandler, null, true, confid);
		ManifestItem item = md.GetItem("images");
		if(item instanceof ImagesXml && ((ImagesXml)item).Open(context))
		{
			ImagesXml images = (ImagesXml)item;
			int num = images.GetNumSubItems(0);
			for(int idx = 0; idx < num; idx++)
			{
				String path = images.GetImagePath(idx);
				// Relative image paths get the domain from the current event's defines, not from
				// the other event's.
				String url = EPUtility.IsHTTP(path) ? path : appData.GetDomain(context) + path;
				// Queues only URLs the library does not have yet, so a repeated call adds nothing
				// twice.
				if(!eventImages.ItemExistsInLibrary(url))
					eventImages.AddItem(url);
			}
		}
		// Both libraries of that event are told to start their next download, even when the images
		// item could not be opened.
		appData.GetStaticImageLibrary(activity, confid).AddNextToDownload();
		eventImages.AddNextToDownload();
	}

	//////////////////////////////////////////////////////////////////////////
	// Content from the manifest
	//////////////////////////////////////////////////////////////////////////

	// The manifest item of that name, parsed once
	private static NorbeRaXml GetXml(Context context, String name)
	{
		// Only successfully opened items are cached; a missing or unreadable item is looked up
		// again and logged again on every call, and gives null.
		NorbeRaXml xml = xmlMap.get(name);
		if(xml == null)
		{
			ManifestItem item = Manifest(context).GetItem(name);
			if(item instanceof NorbeRaXml && ((NorbeRaXml)item).Open(context))
			{
				xml = (NorbeRaXml)item;
				// The callers' casts pass null through unchanged, but an item of another
				// NorbeRaXml type under the expected name would throw ClassCastException there.
				xmlMap.put(name, xml);
			}
			else
			{
				LogUtil.e(TAG, "No manifest content: " + name);
			}
		}
		return xml;
	}

	public static DefinesXml GetDefinesXml(Context context)
	{
		return (DefinesXml)GetXml(context, "defines");
	}

	// The value of a define of the current event, "" when it has none
	public static String GetDefine(Context context, String key)
	{
		if(defines == null)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			DefinesXml definesXml = GetDefinesXml(context);
			DefinesValues values = definesXml == null ? null : definesXml.GetValues();
			if(values != null)
			{
				// A duplicate name keeps the value with the highest index, since each later put
				// overwrites.
				for(int idx = 0; idx < values.GetNumValuesItems(); idx++)
					map.put(values.GetValuesName(idx), values.GetValuesValue(idx));
			}
			// An empty map is cached as well, so when the defines are missing every define stays
			// "" until ResetEventState.
			defines = map;
		}
		String val = defines.get(key);
		return val == null ? "" : val;
	}

	public static LayoutXml GetLayoutXml(Context context)
	{
		return (LayoutXml)GetXml(context, "layout");
	}

	public static CategoriesXml GetCategoriesXml(Context context)
	{
		return (CategoriesXml)GetXml(context, "categories");
	}

	public static ExhCategoriesXml GetExhCategoriesXml(Context context)
	{
		return (ExhCategoriesXml)GetXml(context, "exhcategories");
	}

	public static MapsXml GetMapsXml(Context context)
	{
		return (MapsXml)GetXml(context, "maps");
	}

	public static PngFile GetPng(String name, Context context)
	{
		// Not cached: each call asks the manifest again, and any non-PNG item gives null.
		ManifestItem item = Manifest(context).GetItem(name);
		return item instanceof PngFile ? (PngFile)item : null;
	}

	// The ActivityList of the define-driven screens: assets data/activity.xml
	public static ActivityXml GetActivityXml(Activity activity)
	{
		// Cached even when Open fails, so a failed read is logged once and not retried until
		// ResetEventState.
		if(activityXml == null)
		{
			activityXml = new ActivityXml("./activity.xml", "activity");
			if(!activityXml.Open(activity))
				LogUtil.e(TAG, "GetActivityXml: data/activity.xml not read");
		}
		return activityXml;
	}

	//////////////////////////////////////////////////////////////////////////
	// Database and tables
	//////////////////////////////////////////////////////////////////////////

	private static NorbeRaDatabase Database(Context context)
	{
		if(database == null)
		{
			ManifestItem item = Manifest(context).GetItem("course");
			if(item instanceof NorbeRaDatabase)
			{
				// Assigned before OpenFile, so a database that failed to open is still cached and
				// returned afterwards.
				database = (NorbeRaDatabase)item;
				if(!database.OpenFile(context))
					LogUtil.e(TAG, "Event database failed to open: " + database.GetFileName());
			}
			else
			{
				// Here nothing is cached and null is returned, so the lookup runs again on the
				// next call.
				LogUtil.e(TAG, "No event database in the manifest");
			}
		}
		return database;
	}

	public static void GetDatabase(NorbeRaActivity activity)
	{
		Database(activity);
	}

	// The table of that name over the event database ("user" is the user profile's)
	public static EPTable GetTable(Context context, String name)
	{
		EPTable table = tableMap.get(name);
		if(table != null)
			return table;

		// The "user" table belongs to the user profile and is never put in tableMap, so each call
		// fetches it from the profile again.
		if(name.equals("user"))
			return GetUserProfile(context).GetTable();

		NorbeRaDatabase db = Database(context);
		// "media" and "custom" both build a MediaTable but are cached as two separate tables. The
		// database may be null when the manifest has none.
		if(name.equals("agenda"))
			table = new AgendaTable(db, name);
		else if(name.equals("speakers"))
			table = new SpeakerTable(db, name);
		else if(name.equals("members"))
			table = new MemberTable(db, name);
		else if(name.equals("exhibitors"))
			table = new ExhibitorTable(db, name);
		else if(name.equals("media") || name.equals("custom"))
			table = new MediaTable(db, name);
		else if(name.equals("mediaext"))
			table = new MediaExtTable(db, name);
		else if(name.equals("maps"))
			table = new MapsTable(db, name);
		else if(name.equals("mapfiles"))
			table = new MapFilesTable(db, name);
		else if(name.equals("categories"))
			table = new CategoriesTable(db, name);
		else if(name.equals("timeblock"))
			table = new TimeBlockTable(db, name);
		else if(name.equals("blocks"))
			table = new BlocksTable(db, name);
		else
			LogUtil.e(TAG, "GetTable: unknown table " + name);

		// Unknown names give null and are not cached, so they are logged on every call.
		if(table != null)
			tableMap.put(name, table);
		return table;
	}

	public static SelectorSet GetSearchSelectorSet(String table)
	{
		SelectorSet set = searchSelectorSets.get(table);
		// A table with no stored set gets an empty one, which is kept so later changes to it
		// persist until reset.
		if(set == null)
		{
			set = new SelectorSet();
			searchSelectorSets.put(table, set);
		}
		return set;
	}

	public static void SetSearchSelectorSet(String table, SelectorSet set)
	{
		searchSelectorSets.put(table, set);
	}

	// the Day selector's entries: the morning and afternoon ranges of "start", then the session days (yyyy-mm-dd);
	// as stored and as shown
	public static void GetAgendaDayValueList(ArrayList<String> valueList)
	{
		// Uses appContext, so Get or SetActivity must have run first.
		AgendaTable agenda = (AgendaTable)GetTable(appContext, "agenda");
		valueList.clear();
		valueList.add("00:00:00##-##12:00:00");
		valueList.add("12:00:00##-##24:00:00");
		// The dates come after the two fixed entries, in ascending order; the day display list
		// below depends on that order.
		valueList.addAll(agenda.GetDistinctValueListAsc("date"));
	}

	public static void GetAgendaDayDisplayList(Context context, ArrayList<String> displayList)
	{
		ArrayList<String> values = new ArrayList<String>();
		GetAgendaDayValueList(values);
		displayList.clear();
		displayList.add(EPLocal.GetString(EPLocal.LOC_MORNING));
		displayList.add(EPLocal.GetString(EPLocal.LOC_AFTERNOON));
		// Skips the two time ranges, which already got the localized morning and afternoon labels.
		// Example: ["00:00:00##-##12:00:00", "12:00:00##-##24:00:00", "2016-03-01"] gives
		// [morning, afternoon, that date as day of week plus short date].
		for(String date : values.subList(2, values.size()))
			displayList.add(EPUtility.ConvertDateToDayOfWeekPlusShortDate(context, date));
	}

	// Sessions at the same time as agendaData in rooms near its room (or near loc):
	// dataList gets the concurrent sessions, resultsList.get(0) the ids of the nearby ones
	public static void GetNearMeList(Context context, AgendaData agendaData, ArrayList<TableData> dataList, String loc, ArrayList<ArrayList<String>> resultsList)
	{
		// An empty loc means the session's own room; without a maps item, or with no nearby
		// locations, the lists are left untouched.
		if(loc.equals(""))
			loc = agendaData.GetLocation();
		MapsXml mapsXml = GetMapsXml(context);
		if(mapsXml == null)
			return;

		Integer[] mapIndex = new Integer[1];
		ArrayList<String> locList = new ArrayList<String>();
		// mapIndex is an out parameter of GetLocationsNearby and is not used further here.
		if(mapsXml.GetLocationsNearby(loc, mapIndex, locList) <= 0)
			return;

		AgendaTable agenda = (AgendaTable)GetTable(context, "agenda");
		int num = agenda.SearchConcurrentTimeCount(agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop());
		// Grows dataList with empty AgendaData entries until it holds at least num, so
		// SearchConcurrentTime gets a slot for each concurrent session.
		for(int idx = dataList.size(); idx < num; idx++)
			dataList.add(new AgendaData());
		agenda.SearchConcurrentTime(agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), dataList, false);

		// Sessions in loc itself are skipped. Each nearby room adds the ids of the concurrent
		// sessions held there, so a room listed twice adds its ids twice.
		for(String near : locList)
		{
			if(near.equals(loc))
				continue;
			for(int idx = 0; idx < num && idx < dataList.size(); idx++)
			{
				AgendaData session = (AgendaData)dataList.get(idx);
				if(near.equals(session.GetLocation()))
				{
					// resultsList.get(0) is created only on the first match, so an empty
					// resultsList means no nearby session was found.
					if(resultsList.size() == 0)
						resultsList.add(new ArrayList<String>());
					resultsList.get(0).add(session.GetId());
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Pictures, resources and titles
	//////////////////////////////////////////////////////////////////////////

	// resource names cannot hold '@': detaildisclosurebutton@2x -> detaildisclosurebutton_2x
	public static int GetResourceByName(String name, String type, Context context)
	{
		// getIdentifier returns 0 when no resource of that name and type exists; the callers below
		// treat 0 as not found.
		return context.getResources().getIdentifier(name.replace("@", "_"), type, context.getPackageName());
	}

	public static int GetDrawableResource(String name, Context context)
	{
		return GetResourceByName(name, "drawable", context);
	}

	// bHighDensity: take the _2x drawable on high density screens when there is one
	public static int GetDrawableResourceWithOptions(String name, Context context, boolean bHighDensity)
	{
		if(bHighDensity && NorbeRaActivity.bHighDensity)
		{
			// Example: "icon" looks up "icon_2x" first and falls back to "icon" when that id is 0.
			int id = GetDrawableResource(name + "_2x", context);
			if(id != 0)
				return id;
		}
		return GetDrawableResource(name, context);
	}

	public static int GetLayoutResource(String name, Context context)
	{
		return GetResourceByName(name, "layout", context);
	}

	// A picture by name: the drawable of that name, else assets images/<name>.png
	public static Bitmap GetBitmap(String name, Context context)
	{
		// Example: "logo" uses drawable logo when it exists, otherwise the asset images/logo.png.
		int id = GetDrawableResource(name, context);
		if(id != 0)
			return BitmapFactory.decodeResource(context.getResources(), id);
		return GetBitmapFromAssetImages("images/" + name, context);
	}

	// An asset picture; ".png" is added to a path without extension
	public static Bitmap GetBitmapFromAssetImages(String path, Context context)
	{
		// The whole path is checked for a dot, so "images/a" becomes "images/a.png" and
		// "images/a.jpg" is kept as it is.
		return EPUtility.CreateBitampFromAssets(context, path.contains(".") ? path : path + ".png");
	}

	public static Bitmap GetBitmapFromPath(String path, Context context)
	{
		// The context is not used; BitmapFactory.decodeFile returns null when the file is missing
		// or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	// Pictures of the shipped event: assets event_static_images/<name>.png
	public static Bitmap GetStaticEventBitmap(String name, Context context)
	{
		return GetBitmapFromAssetImages("event_static_images/" + name + ".png", context);
	}

	public static void AddImageToImageView(Context context, ImageView iv, String path)
	{
		// On a null bitmap the view keeps whatever image it already had.
		Bitmap bmp = GetBitmapFromAssetImages(path, context);
		if(bmp != null)
			iv.setImageBitmap(bmp);
	}

	// The downloaded copy of an event image (event_images/<file>), "" when there is none
	public String GetEventImagePath(Context context, String name)
	{
		DownloadLibrary lib = GetEventImageLibrary(context, GetCurrentConfid(context));
		// Only the file name part of name is used: "/img/a/b.jpg" is looked up as <library
		// base>/b.jpg. The static lookup below uses name as given.
		File file = new File(lib.GetBasePath() + "/" + new File(name).getName());
		return file.exists() ? file.getAbsolutePath() : "";
	}

	// The downloaded copy of an event static image (sponsor.png, banners), "" when there is none
	public String GetEventStaticImagePath(Context context, String name)
	{
		DownloadLibrary lib = GetStaticImageLibrary(context, GetCurrentConfid(context));
		File file = new File(lib.GetBasePath() + "/" + name);
		return file.exists() ? file.getAbsolutePath() : "";
	}

	// The title of the layout tab whose activity, url or name is key; "" when there is none
	public static String GetLayoutTitle(Context context, String key)
	{
		LayoutXml layoutXml = GetLayoutXml(context);
		if(layoutXml == null || key.equals(""))
			return "";
		DefinesLayout layout = layoutXml.GetLayout();
		// The first tab matching by activity, URL or name wins.
		for(int idx = 0; idx < layout.GetNumLayoutItems(); idx++)
		{
			if(key.equals(layout.GetLayoutActivity(idx)) || key.equals(layout.GetLayoutURL(idx)) || key.equals(layout.GetLayoutName(idx)))
				return layout.GetLayoutTitle(idx);
		}
		return "";
	}

	// The title the layout gives an activity, else the activity's name
	public static String GetActivityTitle(Context context, String activityName)
	{
		String title = GetLayoutTitle(context, activityName);
		return title.equals("") ? activityName : title;
	}

	// The title of the Favorites tab in title[0]; false when the layout has none
	public static boolean GetFavoritesTitle(Context context, String[] title)
	{
		// title must have at least one element; title[0] is always written, with "" when there is
		// no Favorites tab.
		title[0] = GetLayoutTitle(context, "Favorites");
		return !title[0].equals("");
	}

	//////////////////////////////////////////////////////////////////////////
	// Libraries
	//////////////////////////////////////////////////////////////////////////

	private static DownloadLibrary OpenLibrary(Context context, String name, String confid)
	{
		// init must run before a library is handed out; the (context, name, confid) constructor is
		// called with a "" confid for the libraries that are not tied to an event.
		DownloadLibrary lib = new DefaultDownloadLibrary(context, name, confid);
		lib.init(context);
		return lib;
	}

	public DownloadLibrary GetImageLibrary(Context context)
	{
		// Opened once per instance, so a reset opens a fresh library on the next call.
		if(imageLibrary == null)
			imageLibrary = OpenLibrary(context, "Images", "");
		return imageLibrary;
	}

	public DownloadLibrary GetDownloadLibrary(Context context)
	{
		if(downloadLibrary == null)
			downloadLibrary = OpenLibrary(context, "Downloads", "");
		return downloadLibrary;
	}

	public DownloadLibrary GetJournalLibrary(Activity activity)
	{
		if(journalLibrary == null)
			journalLibrary = OpenLibrary(activity, "Journal", "");
		return journalLibrary;
	}

	private DownloadLibrary EventLibrary(Context context, String name, String confid)
	{
		// Example: confid "abc" and name "EventImages" give the key "abc/EventImages".
		String key = confid + "/" + name;
		DownloadLibrary lib = eventLibraries.get(key);
		if(lib == null)
		{
			lib = OpenLibrary(context, name, confid);
			eventLibraries.put(key, lib);
		}
		return lib;
	}

	public DownloadLibrary GetEventImageLibrary(Context context, String confid)
	{
		return EventLibrary(context, "EventImages", confid);
	}

	public DownloadLibrary GetStaticImageLibrary(Context context, String confid)
	{
		return EventLibrary(context, "StaticImages", confid);
	}

	public void CloseEventLibraries()
	{
		for(DownloadLibrary lib : eventLibraries.values())
			lib.Close();
		eventLibraries.clear();
	}

	// true when every library of the event holds all its items
	public static boolean allLibrariesLocal(String confid)
	{
		// Matching on "<confid>/" keeps confid "ab" from matching "abc/..." libraries. An event
		// with no libraries open gives true.
		for(String key : eventLibraries.keySet())
		{
			DownloadLibrary lib = eventLibraries.get(key);
			if(key.startsWith(confid + "/") && lib.GetNumItemLocal() < lib.GetNumItems())
				return false;
		}
		return true;
	}

	public JournalManager GetJournalManager(Activity activity, JournalManager.JournalManagerHandler handler)
	{
		// The manager is built once on the "mediaext" table; each call updates its activity, and
		// its handler only when a non-null one is given.
		boolean bNew = journalManager == null;
		if(bNew)
			journalManager = new JournalManager("mediaext");
		journalManager.SetActivity(activity);
		if(handler != null)
			journalManager.SetHandler(handler);
		// OnStartup runs only on creation, after the activity and any handler are set.
		if(bNew)
			journalManager.OnStartup();
		return journalManager;
	}

	//////////////////////////////////////////////////////////////////////////
	// Managers, feeds and schedules
	//////////////////////////////////////////////////////////////////////////

	public static UserProfile GetUserProfile(Context context)
	{
		// Built once from the application context when there is one; ResetEventState does not
		// clear it, so it survives event changes.
		if(userProfile == null)
			userProfile = new UserProfile(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return userProfile;
	}

	public static AlertDataMgr GetAlertDataManager(Context context)
	{
		// Each manager is created on first request and then shared; only AlertDataMgr and
		// EPConnectDataMgr take the context, and only the first context passed is used.
		if(alertDataMgr == null)
			alertDataMgr = new AlertDataMgr(context);
		return alertDataMgr;
	}

	public static AlertNotificationMgr GetAlertNotificationMgr(Context context)
	{
		if(alertNotificationMgr == null)
			alertNotificationMgr = new AlertNotificationMgr();
		return alertNotificationMgr;
	}

	public static AgendaNotificationMgr GetAgendaNotificationMgr(Context context)
	{
		if(agendaNotificationMgr == null)
			agendaNotificationMgr = new AgendaNotificationMgr();
		return agendaNotificationMgr;
	}

	public static EPConnectDataMgr GetEPConnectDataManager(Context context)
	{
		if(epConnectDataMgr == null)
			epConnectDataMgr = new EPConnectDataMgr(context);
		return epConnectDataMgr;
	}

	public static MessageNotificationMgr GetMessageNotificationMgr(Context context)
	{
		if(messageNotificationMgr == null)
			messageNotificationMgr = new MessageNotificationMgr();
		return messageNotificationMgr;
	}

	// seconds between refreshes: the rate the manifest gives
	public static int GetQueryRate(Context context)
	{
		// The context is not used; the rate is a static value of ManifestDownload.
		return ManifestDownload.GetManifestRequestRate();
	}

	// ScheduleSyncManager when EP_ICS_MODE is Sync, else the ICS upload/download
	public static RemoteScheduleManager GetRemoteScheduleManager(Activity activity, IcsManager.IcsManagerHandler handler, boolean bUpload)
	{
		// A new manager is built on every call; only the exact value "Sync" chooses schedule sync.
		if(GetDefine(activity, "EP_ICS_MODE").equals("Sync"))
			return new ScheduleSyncManager(activity, handler);
		return new IcsManager(activity, handler, bUpload);
	}

	// bValidate: "" unless the calendar holds at least one valid session
	public String CreateICS_FromSchedule(DayScheduleActivity activity, UserProfile up, AgendaTable agenda, String userName, String orgName, String confName, boolean bUseDateTimeLocation, boolean bValidate)
	{
		iCal ical = new iCal();
		String ics = ical.CreateICS_FromSchedule(activity, up, agenda, userName, orgName, confName, bUseDateTimeLocation);
		// Only with bValidate is the text checked; ValidICS returning 0 turns it into "", and a
		// null result is returned unchanged.
		if(bValidate && ics != null && ical.ValidICS(ics) == 0)
			return "";
		return ics;
	}

	// The Now screen's feeds, in screen order
	public int GetNumNowFeeds(NowActivity activity, NowActivity handler)
	{
		// The shared list is rebuilt on every call, so indexes given to GetNowFeed refer to the
		// last build. With messaging enabled there are six feeds and ScheduleFeed is at index 3;
		// without it there are five and ScheduleFeed is at index 2.
		nowFeeds.clear();
		nowFeeds.add(new MoreFeed(activity, handler));
		nowFeeds.add(new AlertFeed(activity, "alert", handler));
		// Both the user profile and its messaging must be "true" for the messages feed to be
		// shown.
		if(GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true") && GetDefine(activity, "EP_USERPROFILE_ENABLE_MESSAGING").equals("true"))
			nowFeeds.add(new MessagesFeed(activity, handler));
		nowFeeds.add(new ScheduleFeed(activity, handler));
		nowFeeds.add(new SessionTimeFeed(activity, handler));
		nowFeeds.add(new EmailFeed(activity, handler));
		return nowFeeds.size();
	}

	public static NowFeedInterface GetNowFeed(int idx)
	{
		// Throws IndexOutOfBoundsException for an index outside the list built by the last
		// GetNumNowFeeds.
		return nowFeeds.get(idx);
	}

	// The search screen's feeds: sessions, speakers, exhibitors, media
	public int GetNumSearchFeeds(SearchActivity activity)
	{
		// Rebuilt on each call with four feeds, where the activity is both the context and the
		// handler of each feed.
		searchFeeds.clear();
		searchFeeds.add(new SessionSearchFeed(activity, activity));
		searchFeeds.add(new SpeakerSearchFeed(activity, activity));
		searchFeeds.add(new ExhibitorSearchFeed(activity, activity));
		searchFeeds.add(new MediaSearchFeed(activity, activity, "media"));
		return searchFeeds.size();
	}

	public static NowFeedInterface GetSearchFeed(int idx)
	{
		// Indexes 0 to 3 follow the order above, and are valid only after GetNumSearchFeeds has
		// run.
		return searchFeeds.get(idx);
	}
}
