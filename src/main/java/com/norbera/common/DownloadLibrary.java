/*
 * Keeps a list of downloadable child items, stored in a library.xml file under the library's base
 * path, and downloads those children one at a time. The constructor chooses the base path: under a
 * parent, on external storage, or in internal storage. init() rebuilds the children from the XML
 * through DownloadLibraryFactory and flags "lib" children whose files are missing so they are
 * fetched again. The Add methods append new entries, save the XML and usually start a download.
 * Children report back through the DownloadLibraryHandler callbacks, which rewrite the entry's
 * flags in the XML; after a success the next pending child is started.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Environment;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.LibraryXml;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Acts both as an item, since it can be the child of another library, and as the handler its own
 * children register with, so their download results arrive in the callback methods below.
 */
public class DownloadLibrary extends DownloadLibraryItem implements DownloadLibraryHandler, UrlFileStore.UrlFileStoreHandler
{
	private static final String TAG =  "DownloadLibrary";
	/**
	 * Stores the children persistently; its path is set here from mBasePath and set again in init
	 * from the file store path.
	 */
	LibraryXml xml = null;
	protected Context context = null;
	/**
	 * Whether the base path should go on external storage; children built by the factory copy this
	 * value from their owner.
	 */
	boolean external = false;

	/**
	 * Holds the children in the order they were loaded or added; index lookups and URL searches
	 * both walk this list, and the first URL match wins.
	 */
	ArrayList<DownloadLibraryItem> libraryItemList;

	////////////////////////////////////////////////////////////////////////////
	//
	// HANDLER METHODS
	//
	////////////////////////////////////////////////////////////////////////////

	public void DownloadLibraryUpdatePercent(String URL, int val)
	{
		// don't do anything
	}

	/**
	 * Records the failure with the same flag pair init writes for a child that must be fetched
	 * again; unlike the success path, no next download is started here.
	 */
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		SetDownloading(false);

		DownloadLibraryItem dlItem = GetItem(url);
		if(dlItem != null)
		{
			xml.SetLibraryItem(url, "false", "true", dlItem.GetFileNameNoPath());
			xml.Save();
		}
		else
		{
			LogUtil.e(TAG, "DownloadLibraryUpdateFailed no item: " + url);
		}
		// Listeners are told about the failure even when no child matched the URL.
		NotifyDownloadLibraryUpdateFailed(url, bNoSpace);
	}

	/**
	 * Authentication and permission errors change nothing in the XML; they only clear the busy
	 * state and notify listeners.
	 */
	public void DownloadLibraryAuthenticationError(String url)
	{
		SetDownloading(false);
		NotifyDownloadLibraryAuthenticationError(url);
	}

	public void DownloadLibraryPermissionError(String url)
	{
		SetDownloading(false);
		NotifyDownloadLibraryPermissionError(url);
	}

	/**
	 * On success the entry gets the opposite flag pair to a failure and is saved, listeners are
	 * told, then AddNextToDownload starts the next pending child, so children download one after
	 * another.
	 */
	public void DownloadLibraryUpdate(Context context, String url)
	{
		SetDownloading(false);
		DownloadLibraryItem dlItem = GetItem(url);
		if(dlItem != null)
		{
			xml.SetLibraryItem(url, "true", "false", dlItem.GetFileNameNoPath());
			xml.Save();
		}
		else
		{
			LogUtil.e(TAG, "DownloadLibraryUpdate no item: " + url);
		}
		NotifyDownloadLibraryUpdate(context, url);
		// Keeps the chain going; without this call only the first pending child would ever be
		// fetched.
		AddNextToDownload();
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// STATIC UTILITY METHODS
	//
	////////////////////////////////////////////////////////////////////////////

	// Convert an input stream to a string
	public static String ConvertStreamToString(InputStream is) throws Exception
	{
		// Reads line by line and decodes with the platform default charset, so every line ending,
		// including \r\n, becomes a single \n and a final \n is added to non-empty input; empty
		// input gives an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	// Fetch the contents of a file as a string
	public static boolean GetStringFromFile(String sFilePath, String out[]) throws Exception
	{
		// The text is returned in out[0], so callers must pass an array with at least one element;
		// any exception, including a missing file, is swallowed and reported as false, and out[0]
		// is then left as it was.
		File fl = new File(sFilePath);
		try
		{
			FileInputStream fin = new FileInputStream(fl);
			out[0] = ConvertStreamToString(fin);

			// Make sure you close all streams.
			fin.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
		}
		catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Returns false without trying when the source does not exist; otherwise returns the result of
	 * File.renameTo.
	 */
	public static boolean RenameLibrary(String sSourcePath, String sDestPath)
	{
		File source = new File(sSourcePath);

		boolean result = false;
		if(source.exists())
		{
			File destPath = new File(sDestPath);
			result = source.renameTo(destPath);
		}
		return result;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	////////////////////////////////////////////////////////////////////////////

	public DownloadLibrary(Context context, String sURL, boolean download, boolean local, String sFileNameNoPath, String type, boolean bExternal, DownloadLibraryItem parent, String confid)
	{
		super(context, sURL, download, local, sFileNameNoPath, "", type, parent);
		this.context = context;
		external = bExternal;

		// For example, a parent at /x with sFileNameNoPath "lib1" gives /x/lib1; a root marked
		// external uses the external path and falls back to the internal path from ApplicationData
		// when that directory can't be made.
		if(parent != null)
		{
			mBasePath = parent.GetBasePath() + "/" + sFileNameNoPath;
		}
		else if( external == true )
		{
			mBasePath = GetExternalPath(sFileNameNoPath, confid);
			File path = new File(mBasePath);
			if(path.exists())
				LogUtil.i(TAG, "External library path exists: " + mBasePath);
			else
			{
				// Need to make path
				if( path.mkdirs() == false )
				{
					LogUtil.d(TAG, "Unable to create path using internal memory: " + mBasePath);
					mBasePath = ApplicationData.GetLocalPath(sFileNameNoPath, confid);
				}
				else
					if( path.exists() == false )
					{
						LogUtil.i(TAG, "SDCard unavailable using internal memory");
						mBasePath = ApplicationData.GetLocalPath(sFileNameNoPath, confid);
					}
			}
		}
		else
		{
			mBasePath = ApplicationData.GetLocalPath(sFileNameNoPath, confid);
		}

		// This XML path is provisional; init replaces it with one built from the file store path.
		xml = new LibraryXml(mBasePath + "/library.xml");
		libraryItemList = new ArrayList<DownloadLibraryItem>();
	}

	/**
	 * Cancels every child, then any load still running on this library's own file store.
	 */
	public void Close()
	{
		this.cancel();
		if(urlFileStore != null)
			urlFileStore.cancelLoad();
	}

	/**
	 * Only affects later decisions, such as the external flag that newly built children copy; the
	 * mBasePath chosen in the constructor is not changed.
	 */
	public void SetExternal(boolean val)
	{
		external = val;
	}

	// get the application path
	public static String GetPath(Context context, String confid)
	{
		return ApplicationData.GetLocalPath(context, confid);
	}

	/**
	 * Uses the given confid, or the current one when it is empty, then builds
	 * Android/data/<package>/files/<confid> under the external storage directory when it is
	 * mounted read-write, and under the fixed /sdcard root otherwise. A null confid throws,
	 * because equals is called on it.
	 */
	public static String GetExternalPath(String sEventConfid)
	{
		String sConfid = "";

		if(sEventConfid.equals("") == false)
		{
			sConfid = sEventConfid;
		}
		else
		{
			sConfid = ApplicationData.GetCurrentConfid(null);
		}

		// default path if external storage is not mounted
		String extFilesPath = "/sdcard/Android/data/" + ApplicationData.GetPackageName() + "/files/" + sConfid;

		String extStorageState = Environment.getExternalStorageState();
		// if it's mounted, we'll use external
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{

			File extFilesDir = Environment.getExternalStorageDirectory();
			extFilesPath = extFilesDir.getAbsolutePath() + "/Android/data/" + ApplicationData.GetPackageName() + "/files/" + sConfid;
		}

		// if it's mounted read only, then we'll live with the alternate path
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))
		{
			LogUtil.e(TAG, "External drive mounted read-only");
		}
		// if it's not mounted at all, use the alternate path
		else
		{
			LogUtil.e(TAG, "External drive inaccessible");
		}

		return extFilesPath;
	}

	/**
	 * Builds the same root as the one-argument form, then adds sPath as a child directory; confid
	 * "c1" and sPath "lib1" give <root>/Android/data/<package>/files/c1/lib1.
	 */
	public static String GetExternalPath(String sPath, String sEventConfid)
	{
		String sConfid = "";
		if(sEventConfid.equals("") == false)
			sConfid = sEventConfid;
		else
		{
			sConfid = ApplicationData.GetCurrentConfid(null);
		}

		// default path if external storage is not mounted
		String extFilesPath = "/sdcard/Android/data/" + ApplicationData.GetPackageName() + "/files/" + sConfid;

		String extStorageState = Environment.getExternalStorageState();
		// if it's mounted, we'll use external
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{

			File extFilesDir = Environment.getExternalStorageDirectory();
			extFilesPath = extFilesDir.getAbsolutePath() + "/Android/data/" + ApplicationData.GetPackageName() + "/files/" + sConfid;
		}

		// if it's mounted read only, then we'll live with the alternate path
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))
		{
			LogUtil.e(TAG, "External drive mounted read-only");
		}
		// if it's not mounted at all, use the alternate path
		else
		{
			LogUtil.e(TAG, "External drive inaccessible");
		}

		File newDir = new File(extFilesPath, sPath);
		return newDir.getAbsolutePath();
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Access methods
	//
	////////////////////////////////////////////////////////////////////////////

	public String GetItemPath(Context context, String sFilename)
	{
		return urlFileStore.GetPath() + "/" + sFilename;
	}

	/**
	 * Starts at most one download: the first child that is neither local nor already downloading,
	 * after copying onto it this library's credentials, POST flag and encryption setting. Returns
	 * that child's Download result, or false when no child is pending.
	 */
	public boolean AddNextToDownload()
	{
		int numItems = GetNumItems();
		for( int idx = 0; idx < numItems; idx++ )
		{
			if ((GetItem(idx).GetLocal() == true) || (GetItem(idx).isDownloading() == true))
				continue;

			// set attributes
			if(user != null && user.length() > 0)
			{
				// Credentials are copied only when a non-empty user is set, so otherwise a child
				// keeps whatever it already has.
				GetItem(idx).SetUsernamePassword(user, pass);
			}
			// POST is only ever switched on here, never off.
			if(bPost == true)
				GetItem(idx).SetPost(true);

			// encrypt
			GetItem(idx).SetEncrypt(bEncrypt);

			return GetItem(idx).Download(context);
		}
		return false;
	}

	@Override
	public void cancel()
	{
		// Cancels the children only; super.cancel is not called, and the library's own file store
		// is cancelled in Close.
		int numItems = GetNumItems();
		// Cancel all children
		for( int idx = 0; idx < numItems; idx++ )
		{
			GetItem(idx).cancel();
		}
	}

	@Override
	public boolean init(Context context)
	{
		// The base init runs first, because the directory and the library.xml path below both come
		// from urlFileStore.
		super.init(context);

		boolean result = false;

		xml.SetFilePath(urlFileStore.GetPath() + "library.xml");

		// Get all elements from the file. If it didn't exist it will be created.
		File dir = new File("", urlFileStore.GetPath());
		if(dir.isDirectory())
			result = true;
		else
		{
			// maybe it doesn't exist so try again
			if( dir.mkdirs() == true )
				result = true;
		}
		// Entries are rebuilt in file order through the factory, and each child is initialised
		// before it is added to the list.
		if(result == true && xml.OpenFile(context, dir.getAbsolutePath() + "/library.xml"))
		{
			int sublibs = xml.GetNumSubItems(0);
			for( int idx = 0; idx < sublibs; ++ idx )
			{
				NorbeRaElement ele = xml.GetElement(idx);
				DownloadLibraryItem dll = DownloadLibraryFactory.BuildDownloadLibraryItem(context, ele, this);
				dll.init(context);
				libraryItemList.add(dll);
			}

			// make sure every file still exists
			int numItems = libraryItemList.size();
			for(int idx = 0; idx < numItems; idx++)
			{
				DownloadLibraryItem dlItem = this.GetItem(idx);
				if(dlItem != null)
				{
					File dlFile = new File(dlItem.GetFilePath());
					// Only "lib" children are checked: one whose file is missing, or which is not
					// marked local, gets an empty file name and is flagged in the XML to be
					// downloaded again; children of other types stay as loaded.
					if( dlItem.GetType().equals("lib") && ((dlFile.exists() == false) || (dlItem.Local() == false)) )
					{
						dlItem.SetLocal(false);
						dlItem.SetFileNameNoPath("");
						xml.SetLibraryItem(dlItem.GetURL(), "false", "true", "");
						LogUtil.i(TAG, "Re-loading file for URL: " + dlItem.GetURL());
					}
				}
			}
			// Saved even when no entry changed, so library.xml is written on every successful
			// init.
			xml.Save();
			result = true;
		}

		return result;
	}

	// direct access using the indexer / also indexes the library
	public int GetNumItems()
	{
		return libraryItemList.size();
	}

	public DownloadLibraryItem GetItem(int idx)
	{
		return libraryItemList.get(idx);
	}

	/**
	 * Returns -1 when no child has the URL; matching is exact string equality.
	 */
	public int GetUrlIndex(String URL)
	{
		int numItems = libraryItemList.size();
		for(int idx = 0; idx < numItems; idx++)
		{
			if(libraryItemList.get(idx).GetURL().equals(URL))
				return idx;
		}
		return -1;
	}

	public DownloadLibraryItem GetItem(String sURL)
	{
		int numItems = libraryItemList.size();
		for(int idx = 0; idx < numItems; idx++)
		{
			if(libraryItemList.get(idx).GetURL().equals(sURL))
				return libraryItemList.get(idx);
		}
		return null;
	}

	public boolean ItemExistsInLibrary(String sURL)
	{
		return GetItem(sURL) == null ? false : true;
	}

	/**
	 * The URL must belong to a child, because dlItem is used without a null check. When that child
	 * is idle, its file is deleted, its entry is reset as in init and a new download starts;
	 * returns false while it is still downloading.
	 */
	public boolean ResetItem(String url)
	{
		boolean result = false;
		DownloadLibraryItem dlItem = GetItem(url);
		if(dlItem.isDownloading() == false)
		{
			File dlFile = new File(dlItem.GetFilePath());
			dlFile.delete();

			dlItem.SetLocal(false);
			dlItem.SetFileNameNoPath("");
			xml.SetLibraryItem(dlItem.GetURL(), "false", "true", "");
			LogUtil.i(TAG, "Resetting file for URL: " + dlItem.GetURL());

			dlItem.Download(context);
			dlItem.Register(this);
			result = true;
		}
		return result;
	}

	/**
	 * Adds an "xpub" entry only when no child has this URL, saves the XML and starts the download
	 * at once; when the URL is already present, null is returned.
	 */
	public DownloadLibrary AddLibrary(Context context, String URL)
	{
		DownloadLibraryItem dlItem = null;
		if(ItemExistsInLibrary(URL) == false)
		{
			NorbeRaElement elem = xml.AddLibraryItem("xpub", false, true, URL, "");
			dlItem = DownloadLibraryFactory.BuildDownloadLibraryItem(context, elem, this);
			dlItem.init(context);
			libraryItemList.add(dlItem);
			xml.Save();
			dlItem.Download(context);
		}
		return (DownloadLibraryXpub)dlItem;
	}

	/**
	 * Does the same steps as AddLibrary, but with an xpub return type; returns null when the URL
	 * is already present.
	 */
	public DownloadLibraryXpub AddXpubLibrary(Context context, String URL)
	{
		DownloadLibraryItem dlItem = null;
		if(ItemExistsInLibrary(URL) == false)
		{
			NorbeRaElement elem = xml.AddLibraryItem("xpub", false, true, URL, "");
			dlItem = DownloadLibraryFactory.BuildDownloadLibraryItem(context, elem, this);
			dlItem.init(context);
			libraryItemList.add(dlItem);
			xml.Save();
			dlItem.Download(context);
		}
		return (DownloadLibraryXpub)dlItem;
	}

	/**
	 * Unlike the other add methods, this does no duplicate check and starts no download. It saves
	 * once at the end and returns false for an empty list or a failed save.
	 */
	public boolean AddItemList(Context context, ArrayList<String> items)
	{
		boolean result = false;
		boolean addedItem = false;

		int numItems = items.size();
		for(int idx = 0; idx < numItems; ++ idx)
		{
			String fileText = EPUtility.GetLastPathItemFromString(items.get(idx));
			NorbeRaElement elem = xml.AddLibraryItem(fileText, false, true, items.get(idx), "");

			// You can add an entire xpub file or a set of html or jpg files from a search.
			// Both are defined by type and handled by the same class.
			DownloadLibraryItem dlItem = DownloadLibraryFactory.BuildDownloadLibraryItem(context, elem, this);
			dlItem.init(context);
			libraryItemList.add(dlItem);
			addedItem = true;
		}
		if(addedItem == true)
			result = xml.Save();

		return result;
	}

	/**
	 * The shorter overloads pass this library's stored context, empty credentials, no POST and no
	 * encryption unless those are given.
	 */
	public boolean AddItem(String URL)
	{
		// most requests are not encrypted
		return AddItem(context, URL, "", "", false, false);
	}

	public boolean AddItem(String URL, boolean bEncrypt)
	{
		return AddItem(context, URL, "", "", false, bEncrypt);
	}

	public boolean AddItem(Context context, String URL) {
		// most requests are not encrypted
		return AddItem(context, URL, "", "", false, false);
	}

	public boolean AddItem(String URL, String user, String pass)
	{
		return AddItem(context, URL, user, pass, false, false);
	}

	public boolean AddItem(String URL, String user, String pass, boolean bPost)
	{
		return AddItem(context, URL, user, pass, bPost, false);
	}

	public boolean AddItem(String URL, String user, String pass, boolean bPost, boolean bEncrypt)
	{
		return AddItem(context, URL, user, pass, bPost, bEncrypt);
	}

	/**
	 * Only URLs that EPUtility.IsHTTP accepts are added, and a URL already in library.xml returns
	 * false with no change. The duplicate check reads the XML, not the list. The return value is
	 * whether the XML save succeeded, not whether a download started.
	 */
	public boolean AddItem(Context context, String URL, String user, String pass, boolean bPost, boolean bEncrypt)
	{
		if(EPUtility.IsHTTP(URL))
		{
			// If it exists in the XML file, no need to add it
			int numItems = xml.GetNumSubItems(0);
			for( int idx = 0; idx < numItems; ++ idx )
			{
				if(xml.GetElement(0, idx).GetAttribute("url").equals(URL))
					return false;
			}

			String fileText = EPUtility.GetURLPathExtension(URL);
			NorbeRaElement elem = xml.AddLibraryItem(fileText, false, true, URL, "");
			DownloadLibraryItem dlItem = DownloadLibraryFactory.BuildDownloadLibraryItem(context, elem, this);
			dlItem.init(context);
			// save the reference
			libraryItemList.add(dlItem);

			// set attributes
			if(user.length() > 0)
			{
				// POST is set only together with credentials, so bPost is ignored when user is
				// empty; user must not be null.
				dlItem.SetUsernamePassword(user, pass);
				dlItem.SetPost(bPost);
			}

			// encrypt
			dlItem.SetEncrypt(bEncrypt);

			// save to xml
			boolean bSaved = xml.Save();

			// A child that is already downloading is left alone; otherwise it gets this library's
			// network handler and starts, and the library stays marked busy until one of the
			// callbacks clears it.
			if( dlItem.isDownloading() == false )
			{
				dlItem.SetNetworkFileHandler(networkFileHandler);
				dlItem.Download(context);
				SetDownloading(true);
			}
			return bSaved;
		}
		return false;
	}
	
	/**
	 * Counts the children whose GetLocal is true; AllLocal below uses the same test but requires
	 * it of every child.
	 */
	public int GetNumItemLocal()
	{
		int cnt = 0;
		int numItems = this.GetNumItems();
		for(int idx = 0; idx < numItems; idx++)
		{
			if(this.GetItem(idx).GetLocal())
				cnt++;
		}
		return cnt;
	}

	/**
	 * An empty library is reported as not all local, so it never counts as complete.
	 */
	public boolean AllLocal()
	{
		int numItems = this.GetNumItems();
		if(numItems == 0)
			return false;
		else
		{
			for(int idx = 0; idx < numItems; idx++)
			{
				if(this.GetItem(idx).GetLocal() == false)
				{
					return false;
				}
			}
		}
		return true;
	}
}
