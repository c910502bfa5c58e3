/*
 * Keeps one shared alert database open and turns its alerts into HTML fragments and view counts.
 * Setup (from a bundled asset) and UrlFileUpdate (from a downloaded zip) both lead to
 * ReOpenDatabase. It validates the file, copies it into the app's databases directory, reopens it
 * and notifies observers when the table version is newer than the stored one. The two HTML
 * builders and incrementNowBannersViewed follow one pipeline: search ids by the current local
 * date-time, then filter each through alertActive. alertActive checks the date/time window,
 * ShouldDisplayAlert's device and user rules, and an optional location boundary.
 */
package com.norbera.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Util.EPBoundary;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class AlertDbData extends XmlData implements UrlFileStore.UrlFileStoreHandler {
	/**
	 * Static, so every instance shares one open handle; CloseDatabase and OpenDatabase are the
	 * places that replace or clear it.
	 */
	public static NorbeRaDatabase alertDatabase = null;

	private static final String TAG = "AlertDbData";

	/**
	 * Created lazily by GetAlertTable and kept across reopens; after each open it is rebound to
	 * the new handle through Init.
	 */
	private AlertTable		alertTable = null;
	/**
	 * Per instance: forces the first successful ReOpenDatabase to notify observers even if the
	 * stored version is not older.
	 */
	private boolean		bFirstLoad = true;
	
	/**
	 * The table is built with whatever alertDatabase holds at first call, possibly null, which is
	 * why later opens call Init again.
	 */
	public AlertTable GetAlertTable() {
		if ( alertTable == null ) {
			alertTable = new AlertTable( alertDatabase, "alert" );
		}
		return alertTable;
	}
	
	public boolean Setup () {
		return Setup( "" );
	}

	/**
	 * If no local copy exists, the bundled data/alert.jet asset is copied there first. A failed
	 * copy is only logged, so ReOpenDatabase's validation then decides the result.
	 */
	boolean Setup ( String eventConfid ) {
		Context context = ApplicationData.getAppContext();
		
		File sqliteFile = new File( ApplicationData.GetLocalPath(context, "alert.jet", eventConfid) );
		if ( sqliteFile.exists() == false )
		{
			if ( !EPUtility.CopyAssetToFile( context, "data/alert.jet",
											 ApplicationData.GetLocalPath(context, "alert.jet", eventConfid) ) )
			{
				LogUtil.e(TAG, "Alert JET CopyResourceToLocal failed");
			}
		}

		return ReOpenDatabase ( context, ApplicationData.GetLocalPath(context, "", eventConfid), "/alert.jet" );
	}

	/**
	 * The static is nulled even when it was already null, so OpenDatabase will take its opening
	 * branch next.
	 */
	void CloseDatabase() {
		if (alertDatabase != null)
			alertDatabase.close();
		alertDatabase = null;
	}

	/**
	 * Opens only when no handle is held; if one is already held, the else branch logs and sets the
	 * shared handle to null and returns null. Callers must therefore call CloseDatabase first, as
	 * ReOpenDatabase does.
	 */
	NorbeRaDatabase OpenDatabase( Context context, String filePath)
	{
		if (	alertDatabase == null )
		{
			alertDatabase = new NorbeRaDatabase(null, "alert.jet", false);
			if ( ! alertDatabase.OpenFile(context, filePath ) )
			{
				LogUtil.e(TAG, "NorbeRaDatabase::OpenFile failed");
				// A failed open leaves the static null, so the renderers' null checks make them
				// return empty output.
				alertDatabase = null;
			}
			else {
				GetAlertTable();
				if ( alertTable != null ) {
					alertTable.Init( alertDatabase );
				}
			}
		}
		else
		{
			LogUtil.e(TAG, "AlertDatabase file does not exist at " + filePath);
			alertDatabase = null;
		}
	
		return alertDatabase;
	}
	
	/**
	 * Delegates straight to alertTable, which exists only after GetAlertTable has run.
	 */
	public int GetNumItems() { return alertTable.GetNumItems(); }
	

	/**
	 * Counts a view for every alert the search returns that passes alertActive and
	 * ShouldDisplayAlert, whatever its type. This is not limited to the types the banner builder
	 * renders.
	 */
	public void incrementNowBannersViewed(Context context) {
		if (alertDatabase != null) {
			ArrayList<String> ids = new ArrayList<String>();
	
			String curDateTime = EPTime.GetDateTime( context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
	
			// A null type asks for every type active at this date-time; rows are filtered further
			// per id below.
			GetAlertTable().SearchTimeAndType( curDateTime, null, ids );
	
			// iterate through the alert ids
			for (int idx = 0; idx < ids.size(); idx++) {
				AlertData alertData = new AlertData();
	
				if (alertActive(context, ids.get(idx), alertData) == false) {
					continue;
				}
	
				if ( ShouldDisplayAlert(context, alertData) ) {					
					UserProfile up = ApplicationData.GetUserProfile(context);
					UserProfileHelper.IncrementViewed( context, up, "privt", "alert", alertData.GetId() );
					LogUtil.i(TAG, "Increment Banner Viewed: " + "Alert" + ": title: " + alertData.GetName() + ", id:" + alertData.GetId() + ", perm: " + "privt");
				}
			}
		}
	}

	
	/**
	 * Returns an empty string when no database is open or no alert qualifies. The outer banners
	 * wrapper is opened on the first qualifying alert and closed only if numBanners is above zero.
	 */
	public String GetAlertBannersAsHtmlFragment( Context context, DownloadLibrary confImgLib) {
		// loop through active alerts
		// block display
		String html = "";
		int numBanners = 0;
		if (alertDatabase != null) {
			ArrayList<String> ids = new ArrayList<String>();

			String curDateTime = EPTime.GetDateTime( context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);

			GetAlertTable().SearchTimeAndType( curDateTime, null, ids );

			// iterate through the alert ids
			for (int idx = 0; idx < ids.size(); idx++) {
				AlertData alertData = new AlertData();

				if (alertActive(context, ids.get(idx), alertData) == false) {
					continue;
				}
				
				String title = alertData.GetName();
				String desc = alertData.GetDesc();
				String color = alertData.GetColor();
				String urn = alertData.GetURL();
				String img;
				String type;
				
				// The icon path is rewritten through the resource-hash helper before being placed
				// in the icon_img background below.
				String icon = EPUtility.StringByReplacingResourceImgPathHashCode ( alertData.GetIcon() );
				img = alertData.GetImg();
				type = alertData.GetType();
				// Ads open the wrapper and bump numBanners before the image is resolved, so an ad
				// with no usable image still counts and opens the wrapper but emits no inner div.
				if (type.equals("ad")) {
					if (numBanners == 0) {
						html += "<div class=\"banners\">";
					}
					numBanners++;
					
					// handle the image
					String imgPath = img;
	
					// An image given as a URN of form file/res with exactly one value becomes a
					// packaged path, e.g. a value of banner1 yields images/banner1.png; any other
					// URN is used unchanged.
					if (EPUtility.IsURN(img)) {
						ArrayList<String> values = new ArrayList<String>();
	
						boolean isRecognized = EPUtility.ParseURN(img, "file", "res",
								values);
	
						if (isRecognized == true && values.size() == 1) {
							imgPath = "images/" + values.get(0) + ".png";
						}
	
					} else if (EPUtility.IsHTTP(img)) {
						// patch our image
						if ( img.contains("localhost:8888")) {
							// The host is rewritten before the library lookup, so the cache key is
							// the rewritten URL.
							img = img.replace("localhost:8888", "10.0.2.2:8888");
						}
						DownloadLibrary library = confImgLib;
						if ( library == null ) {
			        		library = ApplicationData.Get(context).GetImageLibrary(context);
						}
			        	
						// A cached item supplies its local file path. Otherwise a download is
						// queued and imgPath is cleared, so the ad is skipped on this pass and can
						// appear on a later call once the item exists.
						DownloadLibraryItem item = library.GetItem(img); 
						
						if (item != null) {
							imgPath = item.GetFilePath();
						} else {

							if (library.AddItem(img) == false) {
								Log.e("AlertDbData", "Unable to download event image "
										+ img);
							}
							imgPath = "";
						}
					}
	
					if (imgPath.length() > 0) {
						html += "<div";
						
						html += " class=\"banner\"";
						html += " data-id=\"";
						html += alertData.GetId();
						html += "\" ";
					
						html += " style=\"";
						html += "background-color:#";
						html += color;
						html += "\">";
						
						// The link targets an alert-id URN built from the id, not the alert's own
						// URL; the URL only decides whether a link is emitted.
						if ( urn.length() > 0 ) {
							html += "<a href=\"";
							html += "urn:norbera:all:alert:id:";
							html += alertData.GetId();
							html += "\">";
						}
						
						html += "<img";
						html += " class=\"banner_img\"";
						html += " src=\"";
						html += imgPath;
						html += "\">";

						if ( urn.length() > 0 ) {
							html += "</a>";
						}
						
						html += "</div>";
					}
				} else if ( (type.equals("pdf")) ||
							(type.equals("youtube")) ||
							(type.equals("int/html")) ||
							(type.equals("xpub")) ||
							(type.equals("html")) ) {
					if (numBanners == 0) {
						html += "<div class=\"banners\">";
					}
					numBanners++;
					
					String default_icon = "";
					
					if ( type.equals("pdf") ) {
						// Each default icon starts with a comma so it becomes a second
						// background-image layer behind the alert's own icon; int/html gets no
						// fallback layer.
						default_icon = ",url(file:///android_asset/images/icon_pdf@2x.png)";
					} else if ( type.equals("youtube") ) {
						default_icon = ",url(file:///android_asset/images/tab_youtube_sta_b@3x.png)";
					} else if ( type.equals("int/html") ) {
					} else if ( type.equals("xpub") ) {
						default_icon = ",url(file:///android_asset/images/tab_video_sta_b@3x.png)";
					} else if ( type.equals("html") ) {
						default_icon = ",url(file:///android_asset/images/tab_url_sta_b@3x.png)";
					}
					
					html += "<div";
					
					html += " class=\"";
					html += type;
					html += "\"";
					
					html += " data-id=\"";
					html += alertData.GetId();
					html += "\" ";
					
					
					String extra_styles = "";
					// A non-empty URL adds an arrow background and an onclick that navigates to
					// the alert-id URN, making the whole block clickable.
					if ( urn.length() > 0 ) {
						extra_styles = "background-image: url(file:///android_asset/images/arrow.png);background-repeat: no-repeat;background-position: 98% center;background-size:10px;cursor:pointer;";

						html += " onclick=";
						html += "\"window.location.href='";
						html += "urn:norbera:all:alert:id:";
						html += alertData.GetId();
						html += "'\"";
					}

					html += " style=\"";
					html += "background-color:#";
					html += color;
					html += ";";
					html += extra_styles;
					html += "\">";

						html += "<div";
						html += " class=\"icon_img\"";
						html += " style=";
						html += "\"";
						html += "background-image:url(";
						html += icon;
						html += ")";
						html += default_icon;
						html += "\"";
						html += ">";
						html += "</div>";

						html += "<span";
						html += " class=\"title\"";
						html += ">";
						html += title;
						html += "</span>";

						html += "<span";
						html += " class=\"desc\"";
						html += ">";
						html += desc;
						html += "</span>";
						
					html += "</div>";
					
				}
			}
			
			if ( numBanners > 0 ) {
				html += "</div>"; // banners
			}
		}
		return html;
	}
	
	// input: alertId
	// output: alertData
	// return: if alert should display. 
	private boolean alertActive(Context context, String alertId, AlertData alertData) {
		// get the Alert
		if (GetAlertTable().GetTableData(alertId, alertData)) {

			// local time
			int curMin = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
			String curDate = EPTime.GetDateTime(context, EPTime.LOC_CONF,
					EPTime.FORMAT_YYYY_MM_DD);

			String start = alertData.GetStart();
			String stop = alertData.GetStop();
			
			// Alerts lacking either bound are never shown.
			if ( start.equals("") || stop.equals("")) {
				LogUtil.d(TAG, "Alert " + alertId + " missing start/stop time");
				
				return false;
			}
			
			int startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
			int stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);
			String startDate = EPUtility.GetDateFromDateTime(start);
			String stopDate = EPUtility.GetDateFromDateTime(stop);

			int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
			int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);

			// The dates bound the window, and the minute bounds apply only on the boundary days.
			// Example: today equals the start date, the current minute is 540 and startMin is 600,
			// so the alert is hidden until minute 600; a middle day passes regardless of time.
			if (compareToStartDate >= 0 && compareToStopDate <= 0) {
				// we're in the date range (but only partially in)
				if ((compareToStartDate == 0 && curMin < startMin)
						|| (compareToStopDate == 0 && curMin > stopMin)) {
					// we aren't in the time range
					return false;
				}

			} else {
				// we're outside the date range
				return false;
			}
			
			if ( ShouldDisplayAlert(context, alertData) ) {					
				boolean bLocationAlert = false;
				EPBoundary	epBoundary = null;
				// The icon field doubles as a location reference. When it carries the location URN
				// prefix, the alert is active only while its EPBoundary reports active; otherwise
				// passing ShouldDisplayAlert is enough.
				String	location = alertData.GetIcon();
				
				if(location.startsWith("urn:norbera:all:location:"))	 {
					bLocationAlert = true;
					epBoundary = new EPBoundary(location, alertData.GetId());
				}
				
				if(!bLocationAlert || (epBoundary != null && epBoundary.IsActive(context)))
					return true;
			}
		}
		return false;
	}

	public boolean ShouldDisplayAlert(Context context, AlertData alertData)
	{
		// When both device and user-type rules are empty, the alert is shown to everyone; if only
		// one is empty, the code falls through and the other is checked.
		if ( (alertData.GetDevice() == null) || (alertData.GetDevice().length() == 0) )
		{
			if ( (alertData.GetUserType() == null) || (alertData.GetUserType().length() == 0) )
			{
				return true;
			}
		}
		
		String sDevice = alertData.GetDevice();
		if(sDevice != null && sDevice.length() > 0) {
			// Rules are colon-separated key=value pairs whose values are pipe-separated
			// alternatives, e.g. os=and|ios:vers=42. Every pair must match: os needs and in its
			// list, vers needs the app versionCode as a decimal string. Any other key, or a pair
			// without exactly one equals sign, rejects the alert.
			String[] device = sDevice.split(":", -1);
			
			ArrayList<String> array1 = new ArrayList<String>(Arrays.asList(device));
			Iterator<String> iterator1 = array1.iterator();
			while (iterator1.hasNext())		
			{
				String str1 = iterator1.next();
				
				String[] keyvalue = str1.split("=", -1);
				
				ArrayList<String> array2 = new ArrayList<String>(Arrays.asList(keyvalue));
				if (array2.size() != 2)
				return false;
				
				String sKey = array2.get(0);
				
				String[] values = array2.get(1).split("\\|", -1);
				
				ArrayList<String> array3 = new ArrayList<String>(Arrays.asList(values));
				if (array3.size() == 0)
				return false;
				
				boolean bFound = false;
				if ( sKey.equals("os") ) {
					for (int idx=0; idx < array3.size(); idx++) {
						if (array3.get(idx).equals("and")) {
							bFound = true;
							break;
						}
					}
				} else if ( sKey.equals("vers") ) {
					// If the package lookup fails, the version stays 0, so only a rule listing 0
					// would match.
					int nAppVersion = 0;
					try {
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						nAppVersion = pInfo.versionCode;
					}
					catch (PackageManager.NameNotFoundException e) {
					
					}
					
					String sAppVersion = "" + nAppVersion;
								
					for (int idx=0; idx < array3.size(); idx++) {
						if (array3.get(idx).equals(sAppVersion)) {
							bFound = true;
							break;
						}
					}
				}
				
				if (!bFound)
				return false;
			}
		}

		String sUserType = alertData.GetUserType();
		if(sUserType != null && sUserType.length() > 0) {
			
			UserProfile		up = ApplicationData.GetUserProfile(context);
			// Any user-type rule requires a logged-in profile, so logged-out users never see such
			// alerts.
			if (up == null || !up.IsLoggedIn(context))
			{
				return false;
			}
			
			// Same pair syntax as the device rule: user matches the profile's own id, and type
			// matches the profile item user/profile/type. A missing type item leaves bFound false
			// and rejects the alert.
			String[] user_types = sUserType.split(":", -1);
			
			ArrayList<String> array1 = new ArrayList<String>(Arrays.asList(user_types));
			Iterator<String> iterator1 = array1.iterator();
			while (iterator1.hasNext())		
			{
				String str1 = iterator1.next();
				
				String[] keyvalue = str1.split("=", -1);
				
				ArrayList<String> array2 = new ArrayList<String>(Arrays.asList(keyvalue));
				if (array2.size() != 2)
				return false;
				
				String sKey = array2.get(0);
				
				String[] values = array2.get(1).split("\\|", -1);
				
				ArrayList<String> array3 = new ArrayList<String>(Arrays.asList(values));
				if (array3.size() == 0)
				return false;
				
				boolean bFound = false;
				if ( sKey.equals("user") ) {
					for (int idx=0; idx < array3.size(); idx++) {
						if (array3.get(idx).equals(up.GetMyId())) {
							bFound = true;
							break;
						}
					}
				} else if ( sKey.equals("type") ) {
					UserProfileItem		upi = up.GetItem("user", "profile", "type");
		
					if (upi != null)
					{
						for (int idx=0; idx < array3.size(); idx++) {
							if (array3.get(idx).equals(upi.GetVal())) {
								bFound = true;
								break;
							}
						}
					}
				}
				
				if (!bFound)
				return false;
			}
		}
		
		return true;
	}
	/**
	 * Unlike the banner builder, the alerts wrapper is emitted even when nothing qualifies; only a
	 * closed database gives an empty string.
	 */
	public String GetAlertItemsAsHtmlFragment( Context context ) {
		// loop through active alerts
		// block display
		String html = "";
		if (alertDatabase != null) {
			ArrayList<String> ids = new ArrayList<String>();

			String curDateTime = EPTime.GetDateTime( context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);

			GetAlertTable().SearchTimeAndType( curDateTime, "alert", ids );

			html += "<div class=\"alerts\">";
			
			// iterate through the alert ids
			for (int idx = 0; idx < ids.size(); idx++) {
				AlertData alertData = new AlertData();

				if (alertActive(context, ids.get(idx), alertData) == false) {
					continue;
				}
				
				// Rows are checked against the alert type again after alertActive, so only
				// alert-type rows render here.
				if ( ! alertData.GetType().equals("alert") ) {
					continue;
				}
								
				String title = alertData.GetName();
				String desc = alertData.GetDesc();

				html += "<div";
				html += " class=\"alert\"";
				html += " data-id=\"";
				html += alertData.GetId();
				html += "\"";
				html += " onclick=";
				html += "\"window.location.href='";
				html += "urn:norbera:all:alert:id:";
				html += alertData.GetId();
				html += "'\"";
				html += ">";

				html += "<div";
				html += " class=\"alert_title\"";
				html += ">";
				html += title;
				html += "</div>";
				
				html += "<div";
				html += " class=\"alert_desc\"";
				html += ">";
				html += desc;
				html += "</div>";
				
				html += "</div>";
			}
			
			html += "</div>";
		}
		return html;
	}

	/**
	 * path and name are joined to locate the source file, which must pass validation before the
	 * open database is touched. A file that fails validation leaves the current database open and
	 * returns false.
	 */
	public boolean ReOpenDatabase( Context context, String path, String name )
	{
		String DB_PATH = context.getDatabasePath("alert.jet").getAbsolutePath();
		
		if ( NorbeRaDatabase.checkDatabaseWithPath(path + name) == false ) {
			LogUtil.e(TAG, "Downloaded alert database, does not validate: " + path);
			return false;
		}
		
		// Closing first is required: OpenDatabase opens only when the shared handle is null.
		CloseDatabase();
		
		// remove the old database before copying the new one
		context.deleteDatabase("alert.jet");
		if ( EPUtility.CopyFileToFile(context, path + name, DB_PATH )) {
			LogUtil.i(TAG, "Copying alert.jet from " + path + name + " to " + DB_PATH);
		} else {
			LogUtil.e(TAG, "Unable to copy alert DB file to databases directory");
			return false;
		}
		// This local shares its name with the static field but only holds OpenDatabase's return
		// value; the static is set inside OpenDatabase.
		NorbeRaDatabase alertDatabase = OpenDatabase(context, DB_PATH);
		if(alertDatabase != null)
		{
			UserProfile up = ApplicationData.GetUserProfile(context);
			
			GetAlertTable();
			if ( alertTable != null ) {
				alertTable.Init( alertDatabase );
			}
			
			// last_version stays 0 when the profile has no stored version, so any positive table
			// version counts as new. If the stored value does not parse, it is set equal to the
			// current version, so only the first-load flag can then trigger a notification.
			int last_version = 0;
			int current_version[] = new int[1];
			
			if(alertTable.GetVersion(current_version)) {
			
				UserProfileItem upData = up.GetItem("alert", "version", "");
					 
				if(upData != null) {
					try {
						last_version = Integer.parseInt(upData.GetVal());
					} catch(Exception e) {
						last_version = current_version[0];
						LogUtil.e(TAG, "Exception converting UserProfile alert version to integer");
					}
				} else {
					LogUtil.e(TAG, "Unable to fetch alert table version from UserProfile");
				}
			} else {
				LogUtil.e(TAG, "Unable to fetch alert table version from alertTable");
			}
			
			
			if(bFirstLoad || last_version < current_version[0])
			{
				LogUtil.i(TAG, "New alert DB available version: " + current_version[0]);
				bFirstLoad = false;
				// Stores the new version in the user profile before notifying, so the next reopen
				// compares against it.
				up.AddWithSystem(context, "alert", "version", "", String.valueOf(current_version[0]));
				NotifyObservers();
				LogUtil.i(TAG, "Notifying observers");
			}
			
			return true;
		}
		else
		{
			LogUtil.e(TAG, "Unable to open alert database");
			return false;
		}
	}
	
	@Override
	public void UrlFileUpdate(Context context, String url, String path, String name) {
		// copy the downloaded file to the databases dir
		LogUtil.i(TAG, "UrlFileUpdate: path: " + path);
		
		//unzip alert.zip
		if ( EPUtility.Unzip(path, "/alert.zip" ) ) {
			ReOpenDatabase ( context, path, "/alert.jet" );
		}
		else {
			LogUtil.e(TAG, "Unable to unzip alert DB file to databases directory");
		}
	}
		
	@Override
	public void UrlFileUpdateFailed(Context context, String url, int result) {
		LogUtil.e(TAG, "UrlFileUpdateFailed(" + url + ") = " + result);
	}

	/**
	 * The changed flag is set immediately before notifyObservers, in that order, each time a newer
	 * alert version is loaded.
	 */
	public void NotifyObservers()
	{
		setChanged();
		notifyObservers();
	}
}
