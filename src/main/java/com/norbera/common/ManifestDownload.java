/*
 * Checks a remote manifest against the stored one and, when the remote build number is higher,
 * downloads package_<build>.zip, unzips it, confirms every item file the new manifest lists is
 * present locally, and only then copies manifest_tmp.xml over manifest.xml. The same class parses
 * manifests into a list of ManifestItem objects (stored copy first, bundled asset as fallback),
 * copies bundled assets to local storage and deletes files left by older builds. SetURL must be
 * called before execute, because doInBackground reads the url field and ignores its parameters.
 * Results go to every registered handler, and onPostExecute posts a delayed Runnable that asks
 * ApplicationData to restart the check, so runs repeat until the static timer flag is cleared. The
 * timer flag, request rate, query delay, last remote app version and insufficient-space flag are
 * static and shared by all instances.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.norbera.common.Manifest.ManifestItem;
import com.norbera.common.Manifest.ManifestItemFactory;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The URL parameters passed to execute are not read, and the String result is only a status text
 * that onPostExecute logs. The class also serves as the NetworkFile callback, so download progress
 * comes back through NetworkFileProgressUpdate.
 */
public class ManifestDownload extends AsyncTask<URL, Context, String> implements UrlFileStore.UrlFileStoreHandler, NetworkFile.NetworkFileHandler {

    private static final String TAG = "ManifestDownload";
    /**
     * Shared by every instance. TimerPause and TimerStop clear it, and TimerRestart sets it.
     * onPostExecute and TimerUpdate check it, so clearing it ends the repeat loop after the run in
     * progress.
     */
    private static boolean mTimerStarted = true;  //turns on the download loop
    /**
     * Used by ParseManifest when a Manifest tag has no rate attribute or a non-numeric one.
     */
    private static int DEFAULT_REQUEST_RATE = 30;
    /**
     * Overwritten by doInBackground with the remote manifest's rate whenever the remote parse did
     * not return -1.
     */
    private static int manifestRequestRate = DEFAULT_REQUEST_RATE;
    /**
     * Holds the remote app_version string from the last run in which CompareAppVersions succeeded.
     * It may be null if the remote manifest had no app_version attribute.
     */
    private static String last_remote_app_version = "";
    /**
     * Passed to Handler.postDelayed, so it is the delay in milliseconds before the next check
     * (5000 is five seconds).
     */
    private static int queryRate = 5000;
    /**
     * Set to true by insufficientSpace just before the task is cancelled. This class never sets it
     * back to false, so once it is true, onCancelled on any later instance shows the space toast.
     */
    public static boolean bInsufficientSpace = false;   //whether there is insufficient space available to download new manifest

    public static int GetManifestRequestRate() {
        return ManifestDownload.manifestRequestRate;
    }

    /**
     * This is an instance method, but it writes the static delay, so the new value applies to
     * every instance's next reschedule.
     */
    public void SetQueryRate(int queryRate) {
        ManifestDownload.queryRate = queryRate;
    }

    public int GetQueryRate() {
        return ManifestDownload.queryRate;
    }

    /**
     * Callbacks that the notify helpers at the end of the class invoke for every registered
     * handler. ManifestDownloadMsg is sent only to the primary handler.
     */
    public interface ManifestDownloadHandler {

        public enum ManifestAlertActionCode {
            MANIFEST_RESTART_WITHOUT_ALERT_MSG,
            MANIFEST_RESTART_ALERT_MSG
        }

        public void ManifestDownloadMsg(Context contxt, String msg);

        /**
         * The returned code is merged across all handlers by ManifestDownloadFinishedAll.
         */
        public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean output);

        public void ManifestDownloadUpdate(Context context, int perc);

        public void ManifestAuxillaryPerc(int perc);

        public void ManifestAuxillaryFilesDownloaded();

        public void ManifestAuxillaryFilesDownloadFailed();
    }

    /**
     * The primary handler. onPostExecute only reports success when it is non-null, and it receives
     * the out-of-date app message directly.
     */
    private ManifestDownloadHandler handler;
    /**
     * Optional second handler. Like the first, it is also placed in handlerList, and it receives
     * callbacks only through that list.
     */
    private ManifestDownloadHandler handler2;
    /**
     * Filled by ParseManifestForContent and cleared at the start of each such parse, so it always
     * reflects the last manifest parsed by this instance.
     */
    private List<ManifestItem> manifestList;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object,
     * which must have a Looper (normally the main thread). The timer Runnable then runs on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays 0 until doInBackground has asked the server for the package size.
     */
    private long packageContentLength = 0;
    /**
     * Set to the remote build number before the package download starts, so that
     * GetPackageFileSize can name the zip being written.
     */
    private int remoteVersionDownloading = 0;

    /**
     * Full address of the remote manifest.xml. doInBackground derives the package address by
     * removing the first match of "manifest.xml" from it.
     */
    private String url = "";
    private String confid = "";             //confid for files
    private Context context = null;
    /**
     * -1 until a Manifest tag with a numeric build attribute has been parsed.
     * ParseManifestAllLocal also writes it, so checking a downloaded manifest changes it too.
     */
    private int buildVersion = -1;
    /**
     * Set when the remote app_version is newer than this app's version. onPostExecute then shows
     * the out-of-date message.
     */
    private boolean bAppRequiresUpdate = false;
    /**
     * Holds handlers compared by identity, so the same object is never added twice.
     * SetManifestHandlerList can swap the whole list.
     */
    private ArrayList<ManifestDownloadHandler> handlerList = new ArrayList<ManifestDownloadHandler>();
    /**
     * Becomes true only after a package has been unzipped, its manifest has been checked and it
     * has been copied to manifest.xml. onPostExecute reports success only in that case.
     */
    private boolean bUpdateFinished = false;

    public ManifestDownload(Context context, ManifestDownloadHandler thehandler, ManifestDownloadHandler thehandler2, boolean bStart, String confid) {
        // All setup happens in Init, so an existing instance can be set up again by calling Init
        // directly.
        Init(context, thehandler, thehandler2, bStart, confid);
    }

    /**
     * confid must not be null, because its equals is called. An empty string means that the
     * application's current confid is used.
     */
    public void Init(Context context, ManifestDownloadHandler thehandler, ManifestDownloadHandler thehandler2, boolean bStart, String confid) {
        handler = thehandler;
        // Register skips a handler that is already in the list, so calling Init again with the
        // same handlers does not duplicate callbacks. A null first handler is still added.
        Register(thehandler);
        if (thehandler2 != null) {
            this.handler2 = thehandler2;
            Register(thehandler2);
        }
        this.context = context;
        bUpdateFinished = false;
        //fall back to the current confid when none is given
        if (confid.equals("")) {
            this.confid = ApplicationData.GetCurrentConfid(context);
        } else {
            this.confid = confid;
        }
        manifestList = new ArrayList<ManifestItem>();  //creates a new manifest list anytime manifestdownload gets initialized
        // When bStart is true, the manifest is parsed right away on the calling thread. The stored
        // manifest.xml is tried first and the bundled asset is used only if that returns -1.
        // Either parse fills manifestList and buildVersion.
        if (bStart) {
            if (ParseManifestLocalImmediate() == -1) {
                LogUtil.i(TAG, "ParseManifestLocal failed");
                if (ParseManifestResource() == -1) {
                    LogUtil.i(TAG, "ParseManifestResource failed");
                }
            }
        }
    }

    public static String GetLastManifestRmoteAppVersion() {
        return last_remote_app_version;
    }

    public static boolean ManifestRequiresRemoteUpdate(Activity activity, String confid) {
        // Always returns false, whatever the arguments.
        return false;
    }

    public static boolean ManifestRequiresResourceCopy(Activity activity, String confid) {
        // Always returns false, whatever the arguments.
        return false;
    }

    //returns package download size for notification before downloading occurs
    public long GetPackageDownloadSize() {
        // This is the value measured by the HEAD request in doInBackground, or the large fallback
        // when every retry saw a zero length. It is 0 before a download starts.
        return packageContentLength;
    }

    //returns actual file size for those times when remote file length is zero bytes
    public long GetPackageFileSize() {
        // Uses the default local path unless a confid is set, in which case the confid-specific
        // directory is used. This is the same choice doInBackground makes when it writes the zip.
        String sPath = ApplicationData.GetLocalPath("");
        if (!confid.equals("")) {
            sPath = ApplicationData.GetLocalPath(context, "", confid);
        }

        //create the path
        String sPackagePath = sPath + "/package_" + remoteVersionDownloading + ".zip";

        File fFile = new File(sPackagePath);
        return fFile.length();   //if file does not exist, this call returns a 0
    }

    public void SetURL(String sURL) {
        url = sURL;
    }

    public void SetConfid(String confid) {
        this.confid = confid;
    }

    //returns the number of files in the manifest
    public int GetNumFilesInManifest() {
        return manifestList.size();
    }

    //returns the manifest version as a string
    public String GetManifestVersion() {
        // Returns "-1" when no Manifest tag has been parsed yet.
        return String.valueOf(buildVersion);
    }

    public boolean ManifestExists(Context context) {
        // Looks for manifest.xml under this instance's confid, not under the one passed in with
        // context.
        return ManifestItemFactory.FileExistsLocal(context, "manifest.xml", confid);
    }

    /************************************************************
     Function: CopyAssetToLocal
     Description:
     Copies the files listed in the manifest list from the
     assets directory to local storage
     Arguments:
     activity - activity used to access the assets
     Return:
     true if all required files were copied, otherwise false
     ************************************************************/
    public boolean CopyAssetToLocal(Activity activity) {
        // Stays true only if every item copy and every fixed file copy succeeds. The three zip
        // unpacks at the end do not affect it.
        boolean ok = true;
        // Creates the directory for the activity's current confid, which can differ from the
        // confid field, before any file is written.
        ApplicationData.CreateEventDirectory(context, ApplicationData.GetCurrentConfid(activity));

        int num = GetNumFilesInManifest();
        // If the manifest list is empty, nothing is copied, not even manifest.xml, and the method
        // returns true. A manifest must therefore be parsed first, for example by Init with bStart
        // set.
        if (num > 0) {
            for (int idx = 0; idx < num; idx++) {
                ManifestItem item = GetItem(idx);

                String assetPath = "data/" + item.GetFileName();
                // Database items are first tried as a zip asset and then as a plain copy. Other
                // types are only copied.
                if (item.GetType() == ManifestItem.ManifestType.ManifestTypeDb) {
                    if (EPUtility.UnzipAssetToFile(activity, assetPath, item.GetFileName())) {
                        LogUtil.i(TAG, "Successfully unzipped: " + item.GetFileName());
                    } else if (EPUtility.CopyAssetToFile(activity, assetPath, item.GetFileName())) {
                        LogUtil.i(TAG, "Successfully copied: " + item.GetFileName());
                    } else {
                        ok = false;
                        LogUtil.e(TAG, "CopyAssetToLocal failed: " + assetPath + " " + item.GetFileName());
                    }
                } else {
                    if (EPUtility.CopyAssetToFile(activity, assetPath, item.GetFileName())) {
                        LogUtil.i(TAG, "Successfully copied: " + item.GetFileName());
                    } else {
                        ok = false;
                        LogUtil.e(TAG, "CopyAssetToLocal failed: " + assetPath + " " + item.GetFileName());
                    }
                }
            }

            // Alerts, Advertisements, and Manifest files are not versioned
            if (!EPUtility.CopyAssetToFile(activity, "data/manifest.xml", "manifest.xml")) {
                LogUtil.e(TAG, "Manifest CopyResourceToLocal failed");
                ok = false;
            }

            //copy static alert messages
            if (!EPUtility.CopyAssetToFile(activity, "data/alert.xml", "alert.xml")) {
                LogUtil.e(TAG, "Alert CopyResourceToLocal failed");
                ok = false;
            }

            //copy static alert messages
            if (!EPUtility.CopyAssetToFile(activity, "data/alert.jet", "alert.jet")) {
                LogUtil.e(TAG, "Alert JET CopyResourceToLocal failed");
                ok = false;
            }

            if (!EPUtility.CopyAssetToFile(activity, "data/ad.xml", "ad.xml")) {
                LogUtil.e(TAG, "Ad CopyResourceToLocal failed");
                ok = false;
            }

            // A failed unpack of these archives is not logged and does not change the result, so
            // they are optional.
            if (EPUtility.UnzipAssetToFile(activity, "data/Downloads.zip", "", true)) {
                LogUtil.i(TAG, "Successfully unzipped: Downloads.lib");
            }

            if (EPUtility.UnzipAssetToFile(activity, "data/Images.zip", "", true)) {
                LogUtil.i(TAG, "Successfully unzipped: Images.lib");
            }

            if (EPUtility.UnzipAssetToFile(activity, "data/Journal.zip", "", true)) {
                LogUtil.i(TAG, "Successfully unzipped: Journal.lib");
            }
        }

        return ok;
    }


    /************************************************************
     Function: GetItem
     Description:
     Given an index, returns ManifestItem object
     Arguments:
     iIdx - index in the manifest list
     Return:
     ManifestItem if exists otherwise null
     manifestList global
     ************************************************************/
    private ManifestItem GetItem(int iIdx) {
        ManifestItem retVal = null;
        // An index at or past the end logs an error and yields null. Callers such as
        // CleanupManifestFiles check for null.
        if (manifestList.size() > iIdx) {
            retVal = manifestList.get(iIdx);
        } else {
            // invalid idx
            LogUtil.e(TAG, "Index out-of-bounds on manifestList: Invalid idx " + iIdx + " size is " + manifestList.size());
        }
        return retVal;
    }


    /************************************************************
     Function: GetItem
     Description:
     Given the item name, return the ManifestItem object
     Arguments:
     sName - item name
     Return:
     a ManifestItem object if found, otherwise null
     manifestList global
     ************************************************************/
    public ManifestItem GetItem(String sName) {
        // Linear search that returns the first item whose GetName equals sName, or null when none
        // matches.
        LogUtil.i(TAG, "GetItem: " + sName + " manifestList.size= " + manifestList.size());
        ManifestItem item = null;
        for (int idx = 0; idx < manifestList.size(); idx++) {
            item = manifestList.get(idx);
            if (item.GetName().equals(sName)) {
                LogUtil.i(TAG, "GetItem: " + sName);
                return manifestList.get(idx);
            }
        }
        return null;
    }


    /*****************************************************************************
     Function: CleanupManifestFiles
     Description:
     CleanupManifestFiles
     Uses the manifest list to remove the files of
     older build versions.
     Arguments:
     None
     Return:
     true if any manifest item was found, otherwise false
     buildVersion global
     ******************************************************************************/
    public boolean CleanupManifestFiles() {
        // bRetVal becomes true as soon as any non-null item is visited. When buildVersion is 0 or
        // -1 the loop never runs and false is returned.
        boolean bRetVal = false;
        boolean bFileCleaned = false;

        LogUtil.i(TAG, "Checking files for deletion");
        //remove the files of every build older than the current one
        for (int iBuild = 0; iBuild < buildVersion; iBuild++) {
            String sPath = ApplicationData.GetLocalPath("");
            if (!confid.equals("")) {
                sPath = ApplicationData.GetLocalPath(context, "", confid);
            }

            String sPackagePath = sPath + "/package_" + iBuild + ".zip";
            File fFile = new File(sPackagePath);
            // File.delete also returns false when the file is already gone, so the warning appears
            // for every package that was removed earlier.
            if (!fFile.delete()) {
                LogUtil.w(TAG, "Unable to cleanup file: " + sPackagePath);
            } else {
                LogUtil.d(TAG, "Removed file: " + sPackagePath);
            }

            int num = GetNumFilesInManifest();
            for (int idx = 0; idx < num; idx++) {
                ManifestItem item = GetItem(idx);
                if (item != null) {
                    bRetVal = true;

                    //remove this item's file for the older build
                    String sType = "xml";
                    sPath = ApplicationData.GetLocalPath("");
                    if (!confid.equals("")) {
                        sPath = ApplicationData.GetLocalPath(context, "", confid);
                    }
                    switch (item.GetType()) {
                        case ManifestTypeXml:
                            sType = "xml";
                            break;
                        case ManifestTypeIdx:
                            sType = "idx";
                            break;
                        case ManifestTypePng:
                            sType = "png";
                            break;
                        case ManifestTypeDb:
                            sType = "jet";
                            break;
                        default:
                    }

                    // Keeps the file the parsed manifest points at. For example, item news at
                    // version 1 with buildVersion 3 deletes news_0.xml and news_2.xml and keeps
                    // news_1.xml.
                    if (iBuild == item.GetVersion()) {
                        continue;   //keep the item's current file
                    }
                    sPath += "/" + item.GetName() + "_" + iBuild + "." + sType;
                    File file = new File(sPath);
                    if (file.delete()) {
                        LogUtil.i(TAG, "Removed file: " + sPath);
                        bFileCleaned = true;
                    }
                }
            }
        }

        if (bFileCleaned) {
            LogUtil.i(TAG, "Old Manifest Files Deleted");
        }
        return bRetVal;
    }


    /************************************************************
     Function: ParseManifestLocal
     Description:
     Parses the manifest.xml file in the background and
     setups up the internal manifestList[]
     Arguments:
     handler - notified when a newer manifest was found
     Return:
     current build version
     ************************************************************/
    private class ParseManifestLocalAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Stays -1 unless the background parse returns a build number. onPostExecute copies it to
         * ApplicationData even when it is -1.
         */
        int result = -1;
        ManifestUpdateAlertHandler handler = null;

        public ParseManifestLocalAsync(ManifestUpdateAlertHandler h) {
            handler = h;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread but writes the outer instance's manifestList and
            // buildVersion.
            result = ParseManifestLocalImmediate();

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            try {
                // The alert fires once per notification cycle, only when the parsed build is newer
                // than the startup build and a handler was given. For example, startup "4" and
                // result 5 trigger it. doInBackground clears the notified flag after each applied
                // update.
                if (!ApplicationData.bManifestUpdateNotified &&
                        result > Integer.valueOf(ApplicationData.startupManifestVersion).intValue() &&
                        handler != null) {
                    handler.ManifestUpdateAlert(context);
                }
            } catch (NumberFormatException e) {
                // A non-numeric or null startupManifestVersion lands here. The alert is skipped,
                // but the current version below is still recorded.
                LogUtil.e(TAG, "NumberFormatException: startupManifestVersion " + e.getLocalizedMessage());
            }

            ApplicationData.currentManifestVersion = result;
        }
    }

    /**
     * Returns buildVersion before the task has run, so the caller gets the value from the previous
     * parse. The new value reaches ApplicationData.currentManifestVersion in onPostExecute.
     */
    public int ParseManifestLocal(ManifestUpdateAlertHandler handler) {

        ParseManifestLocalAsync task = new ParseManifestLocalAsync(handler);
        task.execute();

        return buildVersion;
    }


    /**
     * Returns -1 when context is null, when manifest.xml cannot be opened, or when an IOException
     * occurs. Otherwise it returns the build number from ParseManifestForContent.
     */
    public int ParseManifestLocalImmediate() {
        int retval = -1;

        try {
            //first check to see if manifest is in default data store or current
            if (context != null) {

                FileInputStream fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);

                if (fis != null) {
                    int val = ParseManifestForContent(fis); //only parse if file exists
                    fis.close(); // close the already opened file
                    // retval is assigned only after close succeeds, so an IOException from close
                    // yields -1 even though manifestList was already filled.
                    retval = val;
                }

            } else {
                LogUtil.e(TAG, "ParseManifestLocal() Invalid context");
            }

        } catch (FileNotFoundException e) {
            retval = -1;

        } catch (IOException e) {
            //ignore, fall through and fall back to error indicator
        }

        return retval;
    }


    /************************************************************
     Function: ParseManifestLocalForVersion
     Description:
     Parses the manifest.xml file for version in the local memory
     Arguments:
     app_version[0] global
     Return:
     integer for version of the manifest
     ************************************************************/
    public static int ParseManifestLocalForVersion(Context context, String confid, String[] app_version, int[] rate, int[] num_files) {
        // This light parse reads only the build, app_version, rate and item count. The caller must
        // pass arrays of at least one element, which are used as out-parameters. manifestList is
        // not changed.
        int retval = -1;

        try {
            //first check to see if manifest is in default data store or current
            if (context != null) {

                FileInputStream fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
                if (fis == null) {
                    retval = -1;
                } else {
                    retval = ParseManifest(fis, app_version, rate, num_files);
                    fis.close();
                }
            } else {
                LogUtil.e(TAG, "ParseManifestLocal() Invalid context");
            }

        } catch (FileNotFoundException e) {
            retval = -1;

        } catch (IOException e) {
            //ignore, fall through and fall back to error indicator
            retval = -1;
        }

        return retval;
    }


    /**
     * Same as the static overload, but uses this instance's context and confid.
     */
    private int ParseManifestLocalForVersion(String[] app_version, int[] rate, int[] num_files) {
        int retval = -1;

        try {
            //first check to see if manifest is in default data store or current
            if (context != null) {

                FileInputStream fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
                if (fis == null) {
                    retval = -1;
                } else {
                    retval = ParseManifest(fis, app_version, rate, num_files);
                    fis.close();
                }
            } else {
                LogUtil.e(TAG, "ParseManifestLocal() Invalid context");
            }

        } catch (FileNotFoundException e) {
            retval = -1;

        } catch (IOException e) {
            //ignore, fall through and fall back to error indicator
            retval = -1;
        }

        return retval;
    }


    /************************************************************
     Function: ParseManifestResource
     Description:
     Parses the manifest.xml file from the assets and
     setups up the internal manifestList[]
     Arguments:
     None
     Return:
     build version, -1 if the asset could not be opened
     ************************************************************/
    private int ParseManifestResource() {
        // context must be non-null. A missing asset makes AssetManager.open throw IOException,
        // which is logged, and -1 is returned.
        int ret = -1;
        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open("data/manifest.xml");

            if (is != null) {
                ret = ParseManifestForContent(is);
            } else {
                LogUtil.e(TAG, "--------- Bad Configuration -----------");
                LogUtil.e(TAG, "Unable to retrieve manifest asset, ");
                LogUtil.e(TAG, "make sure application has manifest and ");
                LogUtil.e(TAG, "associated files");
                LogUtil.e(TAG, "---------------------------------------");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to open asset");
        }
        return ret;
    }


    /************************************************************
     Function: ParseManifestResourceForVersion
     Description:
     Parses the manifest.xml file for version in the
     assets directory
     Arguments:
     app_version - attribute version in Manifest for app

     Return:
     buildversion from assets
     ************************************************************/
    public static int ParseManifestResourceForVersion(Context context, String[] app_version, int[] rate, int[] num_files) {
        // Like ParseManifestLocalForVersion, but reads the manifest bundled in the assets, with
        // the same array out-parameters.
        InputStream is = null;
        int retval = -1;
        AssetManager assets = context.getAssets();

        try {
            is = assets.open("data/manifest.xml");
            if (is == null) {
                LogUtil.e(TAG, "openRawResource failed");
            } else {
                retval = ParseManifest(is, app_version, rate, num_files);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to get manifest.xml from assets");
        }

        return retval;
    }

    /**
     * Instance form of the static method above, using the context given to Init.
     */
    public int ParseManifestResourceForVersion(String[] app_version, int[] rate, int[] num_files) {
        int retval = -1;
        AssetManager assets = context.getAssets();

        try {
            InputStream is = assets.open("data/manifest.xml");
            if (is == null) {
                LogUtil.e(TAG, "openRawResource failed");
            } else {
                retval = ParseManifest(is, app_version, rate, num_files);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to get manifest.xml from assets");
        }

        return retval;
    }


    /************************************************************
     Function: CreateAndAddManifestItem
     Description:
     Creates a new manifest item and adds it to the
     manifest list
     Arguments:
     sName - file name
     iVersion - file version
     sType - file type
     sUrl - URL for download on failure
     Return:
     the created ManifestItem
     ************************************************************/
    private ManifestItem CreateAndAddManifestItem(String sName, int iVersion, String sType, String sUrl) {
        // Returns the new item after adding it to manifestList. doInBackground does not use this
        // path, only the parse for content.
        ManifestItem item = CreateManifestItem(sName, iVersion, sType, sUrl);
        if (item != null) {
            AddManifestItem(item);
        }
        return item;
    }


    /************************************************************
     Function: CreateManifestItem
     Description:
     Creates a new manifest item for the given version
     Arguments:
     sName - name of the file
     iVersion - current version of the file
     sType - file type
     sUrl - URL for backup reference
     Return:
     the created ManifestItem
     ************************************************************/
    private ManifestItem CreateManifestItem(String sName, int iVersion, String sType, String sUrl) {
        // The stored file name combines name, version and type. For example, ("news", 3, "xml")
        // gives "news_3.xml", the same pattern that the existence checks and CleanupManifestFiles
        // build.
        ManifestItem manifestitem = ManifestItemFactory.CreateManifestItem(sName + "_" + iVersion + "." + sType, sUrl);
        manifestitem.SetBuildVersion(iVersion);   //you must set the version #
        return manifestitem;
    }

    private boolean AddManifestItem(ManifestItem item) {
        LogUtil.i(TAG, "item.LoadFile() complete, adding to manifestList");
        // Always appends, even if an item with the same name is already in the list. Duplicates
        // are avoided only because each parse clears the list first.
        manifestList.add(item);
        return true;
    }

    /**
     * Checks a newly unpacked manifest. It returns true only when every Item's versioned file
     * exists locally. It returns false at the first missing file, on any parser error, or when a
     * vers attribute is not numeric. It also overwrites buildVersion from the Manifest tag, even
     * when the check later fails.
     */
    private boolean ParseManifestAllLocal(InputStream is) {
        if (is == null) {
            LogUtil.e(TAG, "Invalid is to parse manifest for local files");
            return false;
        }

        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Passing a null encoding lets the parser detect the encoding from the document.
            parser.setInput(is, null);

            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String strName = parser.getName();
                        if (strName.compareTo("Manifest") == 0) {
                            try {
                                String strBuild = parser.getAttributeValue(null, "build");
                                // A missing build attribute throws on trim. The inner catch logs
                                // it, and buildVersion keeps its previous value.
                                buildVersion = Integer.parseInt(strBuild.trim());

                                String strMajor = parser.getAttributeValue(null, "major");
                                String strMinor = parser.getAttributeValue(null, "minor");
                                LogUtil.i(TAG, "Manifest found: " + strMajor + "." + strMinor + "." + strBuild);

                            } catch (Exception e) {
                                LogUtil.e(TAG, "Integer.parse exception");
                            }
                        } else if (strName.compareTo("Item") == 0) {
                            String sVersion = parser.getAttributeValue(null, "vers");
                            int iVersion = Integer.parseInt(sVersion);
                            String sFile = parser.getAttributeValue(null, "s");
                            String sType = parser.getAttributeValue(null, "type");

                            // Example: an Item with s="news", vers="4", type="xml" requires
                            // "news_4.xml" under this confid.
                            if (!ManifestItemFactory.FileExistsLocal(context, sFile + "_" + iVersion + "." + sType, confid)) {
                                return false;
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }

                parserEvent = parser.next();
            }
            return true;

        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "XmlPullParserException" + e.getLocalizedMessage());
            return false;
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException" + e.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e.getLocalizedMessage());
            return false;
        }
    }


    /************************************************************
     Function: ParseManifestForContent
     Description:
     ParseManifestForContent()
     From the given input stream, setup the manifest
     contents
     Arguments:
     is - inputstream
     Return:
     retval - current build version
     manifestList global
     ************************************************************/
    private int ParseManifestForContent(InputStream is) {
        // Clearing first means each parse replaces the list instead of adding to it.
        manifestList.clear();  //empty list
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(is, null);

            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String strName = parser.getName();
                        if (strName.compareTo("Manifest") == 0) {
                            try {
                                String strBuild = parser.getAttributeValue(null, "build");
                                buildVersion = Integer.parseInt(strBuild.trim());

                                String strMajor = parser.getAttributeValue(null, "major");
                                String strMinor = parser.getAttributeValue(null, "minor");
                                LogUtil.i(TAG, "Manifest found: " + strMajor + "." + strMinor + "." + strBuild);

                            } catch (Exception e) {
                                LogUtil.e(TAG, "Integer.parse exception");
                            }
                        } else if (strName.compareTo("Item") == 0) {
                            String sVersion = parser.getAttributeValue(null, "vers");
                            // A non-numeric vers throws here. The outer catch ends the whole
                            // parse, and items added before it stay in the list.
                            int iVersion = Integer.parseInt(sVersion);
                            String sFile = parser.getAttributeValue(null, "s");
                            String sType = parser.getAttributeValue(null, "type");
                            String sUrl = parser.getAttributeValue(null, "url");

                            // Looks up the file in local storage first, then in the bundled
                            // resources, and finally falls back to version 0 of the same name.
                            if (ManifestItemFactory.FileExistsLocal(context, sFile + "_" + iVersion + "." + sType, confid)) {
                                LogUtil.i(TAG, "========== Local: " + sFile);
                                ManifestItem item = CreateAndAddManifestItem(sFile, iVersion, sType, sUrl);
                                item.SetConfid(confid);
                            } else if (ManifestItemFactory.FileExistsResources(sFile + "_" + iVersion + "." + sType, context)) {
                                LogUtil.i(TAG, "========== Resource: " + sFile);
                                ManifestItem item = CreateAndAddManifestItem(sFile, iVersion, sType, sUrl);
                                item.SetConfid(confid);
                            } else {
                                //file found neither locally nor in the resources, fall back to version 0
                                LogUtil.i(TAG, "ERROR ERROR ERROR ERROR: Retrieving " + sFile + "from raw/ version=0");
                                LogUtil.i(TAG, "========== Resource(0): " + sFile);
                                // For example, news with type xml falls back to news_0.xml.
                                ManifestItem item = CreateAndAddManifestItem(sFile, 0, sType, sUrl);
                                item.SetConfid(confid);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                parserEvent = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "XmlPullParserException" + e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException" + e.getLocalizedMessage());
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception" + e.getLocalizedMessage());
        }
        // Returns the field, not a local value. After an exception, or when there is no Manifest
        // tag, it holds whatever an earlier parse left, possibly -1.
        return buildVersion;
    }


    /************************************************************
     Function: ParseManifest
     Description:
     Simple parse of manifest input stream, used to do a check
     on the version of file locally, does not drill deep into
     the items
     Arguments:
     is - inputstream
     Return:
     retval - overall build version, 0 if no Manifest tag, -1 on parse failure
     ************************************************************/
    public static int ParseManifest(InputStream is, String[] app_version, int[] rate, int[] num_files) {

        // Returns 0 when the document has no Manifest tag, -1 on XmlPullParserException or
        // IOException, and otherwise the build number.
        int retval = -1;
        int val = 0;
        // The count is reset even when the stream fails to parse, so callers always see a defined
        // value.
        num_files[0] = 0;
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(is, null);

            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String strName = parser.getName();
                        if (strName.compareTo("Manifest") == 0) {
                            String str = parser.getAttributeValue(null, "build");
                            // Left null when the attribute is missing. CompareAppVersions treats
                            // null like an empty string.
                            app_version[0] = parser.getAttributeValue(null, "app_version");

                            String strRate = parser.getAttributeValue(null, "rate");
                            try {
                                // A missing or non-numeric rate falls back to the default of 30
                                // instead of failing the parse.
                                rate[0] = Integer.parseInt(strRate.trim());
                            } catch (Exception e) {
                                rate[0] = DEFAULT_REQUEST_RATE;   //default rate
                            }

                            // A missing or non-numeric build attribute throws an unchecked
                            // exception that is not caught here and goes to the caller.
                            val = Integer.parseInt(str.trim());
                        } else if (strName.compareTo("Item") == 0) {
                            // Counts every Item start tag, whether or not its file exists.
                            num_files[0]++;
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                parserEvent = parser.next();
            }
            // Reached only after END_DOCUMENT, so a stream that breaks mid-document yields -1, not
            // a partial value.
            retval = val;
        } catch (XmlPullParserException e) {
            retval = -1;
        } catch (IOException e) {
            retval = -1;
        }
        return retval;
    }

    private int ParseManifestRemoteForVersion(String url, String[] app_version, int[] rate, int[] num_files) {
        // A one-element array that ReadStreamFromNetwork fills, used as an out-parameter for the
        // opened stream.
        InputStream[] is = new InputStream[1];
        int retval = -1;

        NetworkStream networkStream = new NetworkStream();
        // The two values from EPUtility are attached to the request as authentication before
        // reading.
        String param1 = EPUtility.GenAuthParam1();
        String param2 = EPUtility.GenAuthParam2();
        networkStream.SetAuthentication(param1, param2);
        int netcode = networkStream.ReadStreamFromNetwork(url, is, context);
        // A return code of 0 is treated as success. Any other code is reported as -1, the same as
        // a parse failure.
        if (netcode == 0) {
            retval = ParseManifest(is[0], app_version, rate, num_files);
            try {
                is[0].close();
            } catch (IOException e) {
                LogUtil.e(TAG, "Failed to close inputstream");
            }
            is[0] = null;
        } else {
            LogUtil.e(TAG, "ParseManifestRemote(" + url + ") InputStream == null");
            retval = -1;
        }

        return retval;
    }


    public void UrlFileUpdate(Context context, String url, String path, String name) {
    }

    public void UrlFileUpdateFailed(Context context, String url, int result) {
        // Only logs the failure. The manifest check continues or ends through doInBackground's own
        // return codes.
        LogUtil.d(TAG, "UrlFileUpdateFailed - Manifest download");
    }


    /**
     * Sends a HEAD request and returns the Content-Length header. It returns 0 when the request
     * throws an IOException, and -1 when the server sends no length, as HttpURLConnection reports
     * it.
     */
    protected long GetRemoteFileSize(String url) {
        HttpURLConnection conn = null;
        long nSize = 0;
        try {
            URL pkgURL = new URL(url);
            conn = (HttpURLConnection) pkgURL.openConnection();
            conn.setRequestMethod("HEAD");
            // Calling getInputStream sends the request, so the header is available to
            // getContentLength.
            conn.getInputStream();
            nSize = conn.getContentLength();

        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to get content-length: " + e.getLocalizedMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return nSize;
    }

    /**********************************************************************************************************
     * Convert app version string into an integer version
     * Example: 7.0.5
     * (7*1000000 + 0 *1000 + 5) = 7000005
     ***********************************************************************************************************/
    protected static boolean GetAppVersionAsInteger(String app_version, int[] result) {
        // The pattern "[.]" splits on literal dots. Exactly three numeric parts are required, so
        // "7.0" or "7.0.x" returns false and leaves result unchanged.
        String app_version_arr[] = app_version.split("[.]");
        if (app_version_arr.length != 3) {
            return false;
        } else {
            try {
                result[0] = Integer.parseInt(app_version_arr[0]) * 1000000 +
                        Integer.parseInt(app_version_arr[1]) * 1000 +
                        Integer.parseInt(app_version_arr[2]);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }


    /**
     * Writes 1 to result when the remote version is older than this app's, 0 when they are equal,
     * and -1 when it is newer. It returns false only when either string does not parse into three
     * numbers.
     */
    public static boolean CompareAppVersions(String remote_app_version, int[] result) {
        int[] remote_app_version_int = new int[1];
        int[] local_app_version_int = new int[1];

        //version of this app
        String local_app_version = "7.0.9";

        //an empty or missing remote_app_version is treated as 7.0.8
        if (remote_app_version == null || remote_app_version.length() == 0)
            remote_app_version = "7.0.8";

        // Example: the local "7.0.9" becomes 7000009. A remote "7.1.0" becomes 7001000, which is
        // larger, so result is -1. A missing remote becomes "7.0.8" (7000008), so result is 1.
        if (!GetAppVersionAsInteger(remote_app_version, remote_app_version_int) ||
                !GetAppVersionAsInteger(local_app_version, local_app_version_int)) {
            return false;
        }

        if (remote_app_version_int[0] < local_app_version_int[0]) {
            result[0] = 1;
        } else if (remote_app_version_int[0] == local_app_version_int[0]) {
            result[0] = 0;
        } else {
            result[0] = -1;  // need to update
        }
        return true;
    }

    @Override
    protected String doInBackground(URL... params) {

        // A task cancelled before it starts returns at once, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if (isCancelled()) return "Task was cancelled";

        try {

            String[] remote_app_version = new String[1];
            int[] remoteRate = new int[1];
            int[] remoteNumFiles = new int[1];
            String[] local_app_version = new String[1];
            int[] localRate = new int[1];
            int[] localNumFiles = new int[1];

            // The remote manifest is read from the url field. A network or parse failure gives -1,
            // which is lower than any local build.
            int remoteVersion = ParseManifestRemoteForVersion(url, remote_app_version, remoteRate, remoteNumFiles);
            int localVersion = ParseManifestLocalForVersion(local_app_version, localRate, localNumFiles);

            // With no usable stored manifest, the bundled asset's build becomes the local
            // baseline.
            if (localVersion == -1) {
                localVersion = ParseManifestResourceForVersion(local_app_version, localRate, localNumFiles);
            }

            if (remoteVersion != -1)  // assume remote version does not have any bad rate
            {
                manifestRequestRate = remoteRate[0];
            }

            int[] result = new int[1];
            // When either app version string cannot be parsed, nothing is downloaded and only the
            // check is logged.
            if (CompareAppVersions(remote_app_version[0], result)) {
                last_remote_app_version = remote_app_version[0];
                // The app is the same version as the remote one or newer, so manifest content
                // updates are allowed.
                if (result[0] >= 0) {
                    bAppRequiresUpdate = false;
                    LogUtil.i(TAG, "**********************************************************");
                    LogUtil.i(TAG, "remoteVersion(" + remoteVersion + ") > localVersion(" + localVersion + ")");
                    LogUtil.i(TAG, "**********************************************************");

                    //If remote version if > than local version, lets go for it.
                    if (remoteVersion > localVersion) {
                        InputStream[] is = new InputStream[1];
                        remoteVersionDownloading = remoteVersion;  //remember which version we are downloading

                        LogUtil.i(TAG, "ParseManifestForContent(" + url + ")");

                        //if input stream is null, fail with an immediate non-update
                        NetworkStream networkStream = new NetworkStream();
                        String param1 = EPUtility.GenAuthParam1();
                        String param2 = EPUtility.GenAuthParam2();
                        networkStream.SetAuthentication(param1, param2);
                        // The manifest is fetched again, and only its return code decides whether
                        // the package download goes ahead.
                        int netcode = networkStream.ReadStreamFromNetwork(url, is, context);
                        if (netcode == 0) {
                            LogUtil.i(TAG, "remote_manifest=" + is);
                            String sPath = ApplicationData.GetLocalPath(context, "");
                            if (!confid.equals("")) {
                                sPath = ApplicationData.GetLocalPath(context, "", confid);
                            }
                            //create the path
                            String sPackagePath = sPath + "/package_" + remoteVersion + ".zip";

                            //create the URL that we will use for the package_#.zip file for download
                            String sPackageURL = url.replaceFirst("manifest.xml", "");   //use existing url, but remove the manifest
                            sPackageURL += "/package_" + remoteVersion + ".zip";     //add the package file

                            //grab the content length from the zip file
                            int downSizeAttempts = 0;
                            packageContentLength = GetRemoteFileSize(sPackageURL);
                            while ((packageContentLength == 0) && (downSizeAttempts < 4)) {
                                packageContentLength = GetRemoteFileSize(sPackageURL);
                                downSizeAttempts++;
                            }
                            // Runs before the fallback below. It cancels the task when usable
                            // external storage is not larger than the package size.
                            if (insufficientSpace(packageContentLength)) {
                                return "Insufficient space";
                            }
                            if (downSizeAttempts == 4) {
                                // When the retry counter reaches 4, a fixed large estimate is
                                // stored so that GetPackageDownloadSize reports a nonzero size.
                                packageContentLength = 100000000; // fall back to a large value
                                LogUtil.e(TAG, "Invalid package content length: setting to: " + packageContentLength);
                            }

                            //download file
                            NetworkFile networkFile = new NetworkFile();
                            networkFile.SetAuthentication(param1, param2, false);
                            // Passing this as the callback sends download progress through
                            // NetworkFileProgressUpdate to every registered handler.
                            netcode = networkFile.ReadFileFromNetwork(sPackageURL, sPackagePath, context, false, this);
                            if (netcode == 0) {

                                LogUtil.v(TAG, "ReadFileFromNetwork Success");

                                //unzip the file to local directory for the event
                                //---- use sPath for local root of file
                                if (ManifestItemFactory.FileExistsLocal(context, "package_" + remoteVersion + ".zip", confid)) {

                                    LogUtil.v(TAG, "Local manifest file exists: package_" + remoteVersion + ".zip");

                                    // The package is unpacked into the same directory. The code
                                    // then expects manifest_tmp.xml there, describing the new
                                    // build.
                                    if (EPUtility.Unzip(sPath, "/package_" + remoteVersion + ".zip")) {

                                        LogUtil.v(TAG, "Manifest unzip successful: package_" + remoteVersion + ".zip");

                                        //all files we downloaded successfully, lets now check the manifest so that we know
                                        //new files and versions have been applied
                                        try {
                                            File file = new File(sPath + "/manifest_tmp.xml");
                                            InputStream manifestDownloadedIs = new FileInputStream(file);

                                            // manifest.xml is replaced only when every file of the
                                            // new manifest is present. Otherwise the old manifest
                                            // stays, bUpdateFinished stays false, and handlers are
                                            // told there was no update.
                                            if (ParseManifestAllLocal(manifestDownloadedIs)) {

                                                LogUtil.i(TAG, "Manifest check of all files local succeeded: " + sPath + "/manifest.xml");
                                                EPUtility.CopyFileToFile(context, sPath + "/manifest_tmp.xml", sPath + "/manifest.xml");
                                                bUpdateFinished = true;
                                                // Clearing the flag lets ParseManifestLocalAsync
                                                // raise its update alert again for the new build.
                                                ApplicationData.bManifestUpdateNotified = false;
                                            } else {
                                                LogUtil.i(TAG, "Manifest check of all files local failed: " + sPath + "/manifest.xml");
                                            }
                                        } catch (FileNotFoundException e) {
                                            LogUtil.e(TAG, "OpenFileWithFullPathInputStream failed: " + sPath);
                                        } catch (Exception e) {
                                            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
                                        }
                                    } else {
                                        LogUtil.e(TAG, "Unable to unzip package: " + sPackagePath);
                                        // 150 * 1024 * 1024 is 157,286,400 bytes. When unpacking
                                        // fails and free space is at or below this, the task is
                                        // cancelled as an insufficient-space case.
                                        final long intSpace = 150 * 1024 * 1024;
                                        if (insufficientSpace(intSpace)) {
                                            return "Insufficient space";
                                        }
                                    }
                                } else {
                                    LogUtil.e(TAG, "File does not exist: " + sPackagePath);
                                }
                            } else {
                                LogUtil.e(TAG, "File failed to download: " + sPackageURL);
                            }
                        } else {
                            LogUtil.e(TAG, "Failed to download: " + url);
                        }
                    } else {
                        LogUtil.i(TAG, "No update required");
                    }
                } else if (result[0] == -1) {
                    // need to warn user
                    bAppRequiresUpdate = true;
                    ApplicationData.bManifestUpdateNotified = false;
                }
            } else {
                LogUtil.i(TAG, "**********************************************************");
                LogUtil.i(TAG, "Manifest Checked, local=" + localVersion + " remote=" + remoteVersion);
                LogUtil.i(TAG, "**********************************************************");
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "Manifest File Download Failed:" + e.getLocalizedMessage());
        }

        // Only onPostExecute logs this value. Success is carried by bUpdateFinished.
        return "Done...";
    }

    private boolean insufficientSpace(long minimumSpaceBytes) {
        boolean bInsufficientSpace = false;
        // Free space is measured on external storage, not on the directory the package is written
        // to. For example, a 200 MB package with 150 MB usable returns true.
        long availableSpaceBytes = Environment.getExternalStorageDirectory().getUsableSpace();
        if (minimumSpaceBytes >= availableSpaceBytes) {
            LogUtil.e(TAG, "Error: Insufficient space to download manifest update");
            // Sets the shared static flag, which onCancelled reads. The local variable of the same
            // name only carries the return value.
            ManifestDownload.bInsufficientSpace = true;
            bInsufficientSpace = true;
            // cancel(true) also interrupts the worker thread. AsyncTask then calls onCancelled
            // instead of onPostExecute, so this run does not reschedule the timer.
            cancel(true);
        }
        return bInsufficientSpace;
    }

    @Override
    protected void onCancelled() {
        LogUtil.e(TAG, "Async task Cancelled");
        // The toast appears only for the space case. Other cancellations are just logged.
        if (ManifestDownload.bInsufficientSpace == true) {
            Toast.makeText(context, "Insufficient space to download data update. Please increase space.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Success is reported only when the package was applied and a primary handler exists.
        // Every other outcome tells all handlers false.
        if ((handler != null) && (bUpdateFinished == true)) {
            //new file downloaded successfully, notify the handlers
            LogUtil.d(TAG, "Manifest download complete notify handler");
            ManifestDownloadFinishedAll(true);
        } else {
            //we didnt have an update, notify the handlers
            LogUtil.d(TAG, "Manifest download not complete. Result = " + result);
            ManifestDownloadFinishedAll(false);
        }

        // This is only executed for Manifest application version updates
        if (bAppRequiresUpdate) {
            // handler must be non-null when the app needs an update, because it is dereferenced
            // here.
            handler.ManifestDownloadMsg(context, "Your app appears to be out of date. Please go to the app store to update your app.");
        }

        if (mTimerStarted) {
            // Posts the next check after queryRate milliseconds. The Runnable then calls
            // TimerUpdate, which asks ApplicationData to start a new run, forming the repeat loop.
            TimerStart(queryRate);
        }
    }

    @Override
    public void NetworkFileProgressUpdate(String url, int perc) {
        // Forwards NetworkFile's percentage to every registered handler, on whatever thread
        // NetworkFile calls it from.
        ManifestDownloadUpdateAll(perc);
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onProgressUpdate(String... values) {
        LogUtil.e(TAG, "Progress update");
        if (handler != null) {
            try {
                int per = Integer.getInteger(values[0].trim());
                ManifestDownloadUpdateAll(per);
            } catch (Exception e) {
                LogUtil.e(TAG, "Integer.parse exception");
            }
        }
    }

    //used to resume download timer
    void TimerRestart(int iMS) {
        // Sets the flag and removes any pending run before posting, so only one delayed check is
        // ever queued.
        mTimerStarted = true;
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, iMS);
    }

    //used to start timer, but only if timer hasnt previously been stopped
    void TimerStart(int iMS) {
        // Does nothing while the flag is cleared, so a paused or stopped timer is only resumed by
        // TimerRestart.
        if (mTimerStarted == true) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, iMS);
        } else {
            LogUtil.i(TAG, "Unable to start manifest timer, suspended");
        }
    }

    boolean TimerStopped() {
        return !mTimerStarted;
    }

    public static void TimerPause() {
        // Only clears the flag and leaves any queued run in place. That run then finds the flag
        // false in TimerUpdate and does nothing.
        mTimerStarted = false;
    }

    //used to stop timer and prevent timer restarts by mTimerStarted = false
    void TimerStop() {
        // Clears the flag and removes the queued run, so no further check starts until
        // TimerRestart.
        mTimerStarted = false;
        mHandler.removeCallbacks(mUpdateTimeTask);
    }


    /************************************************************
     Function: TimerUpdate
     Description:
     Timer used to restart the Async download of Manifest
     Arguments:
     context - context used for the restart
     Return:
     None
     ************************************************************/
    void TimerUpdate(Context context) {
        // Runs on mHandler's thread. The flag is checked again here because TimerPause can clear
        // it after the run was queued.
        if (mTimerStarted) {
            ApplicationData.RestartManifestDownload(context);
        }
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            TimerUpdate(context);
        }
    };


    ArrayList<ManifestDownloadHandler> GetManifestHandlerList() {
        return handlerList;
    }

    boolean SetManifestHandlerList(ArrayList<ManifestDownloadHandler> manifestDownloadHandlerList) {
        // Keeps the caller's list object itself, so later Register and UnRegister calls change
        // that shared list.
        handlerList = manifestDownloadHandlerList;
        return true;
    }

    boolean Register(ManifestDownloadHandler _handler) {
        boolean bFound = false;
        boolean retval = false;
        for (int idx = 0; idx < handlerList.size(); idx++) {
            // Compares by reference. It returns false when the handler is already present and true
            // when it is added.
            if (handlerList.get(idx) == _handler) {
                bFound = true;
                return retval;  //found the handler
            }
        }
        if (!bFound) {
            handlerList.add(_handler);
            retval = true;
        }
        return retval;
    }

    boolean UnRegister(ManifestDownloadHandler _handler) {
        boolean retval = false;
        for (int idx = 0; idx < handlerList.size(); idx++) {
            // Removes only the first entry that is the same object and reports whether one was
            // found.
            if (handlerList.get(idx) == _handler) {
                handlerList.remove(idx);
                retval = true;
                return retval;
            }
        }
        return retval;
    }

    void ManifestDownloadUpdateAll(int perc) {
        for (int idx = 0; idx < handlerList.size(); idx++) {
            // Calls handlers in registration order on the calling thread.
            handlerList.get(idx).ManifestDownloadUpdate(context, perc);
        }
    }

    ManifestDownloadHandler.ManifestAlertActionCode ManifestDownloadFinishedAll(boolean val) {
        // Starts from the alert code. Any handler that returns a different code replaces it, so
        // one handler returning MANIFEST_RESTART_WITHOUT_ALERT_MSG makes that the result.
        // onPostExecute ignores the return value.
        ManifestDownloadHandler.ManifestAlertActionCode sum = ManifestDownloadHandler.ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG;
        for (int idx = 0; idx < handlerList.size(); idx++) {
            ManifestDownloadHandler.ManifestAlertActionCode temp =
                    handlerList.get(idx).ManifestDownloadFinished(context, val);
            if (temp != ManifestDownloadHandler.ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG) {
                sum = temp;
            }
        }
        return sum;
    }

}
