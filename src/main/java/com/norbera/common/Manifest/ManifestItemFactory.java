/*
 * Chooses the ManifestItem subclass for a manifest file name, and answers whether a file exists in
 * the bundled assets or in local storage. XML names are matched by prefix in a fixed order; the
 * first match wins, and the full name becomes the item's filePath. .idx, .jet and .png names are
 * matched by extension and named after the text before the first underscore. Any other name gives
 * null.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.norbera.common.ApplicationData;
import com.norbera.common.Defines.DefinesXml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ManifestItemFactory
{
	private static final String TAG = "ManifestItemFactory";

	public static ManifestItem CreateManifestItem(String fileName, String url)
	{			
		ManifestItem item = null;
		
		if(fileName.endsWith(".xml"))
		{
			if(fileName.startsWith("agenda"))
			{	
				item = new AgendaXml(url, "agenda");
			}
			else if(fileName.startsWith("speakers"))
			{
				item = new SpeakersXml(url, "speakers");
			}
			else if(fileName.startsWith("exhibitors"))
			{
				item = new ExhibitorsXml(url, "exhibitors");
			}
			else if(fileName.startsWith("categories"))
			{
				item = new CategoriesXml(url, "categories");
			}
			else if(fileName.startsWith("images"))
			{
				item = new ImagesXml(url, "images");
			}
			else if(fileName.startsWith("exhcategories"))
			{
				item = new ExhCategoriesXml(url, "exhcategories");
			}
			else if(fileName.startsWith("members"))
			{
				item = new MembersXml(url, "members");
			}
			else if(fileName.startsWith("maps"))
			{
				item = new MapsXml(url, "maps");
			}
			else if(fileName.startsWith("media"))
			{
				item = new MediaXml(url, "media");
			}
			else if(fileName.startsWith("timeblock"))
			{
				item = new TimeBlockXml(url, "timeblock");
			}
			else if (fileName.startsWith("ad")) {
				// Broad prefix: any remaining name starting with "ad", such as "adverts.xml",
				// becomes an AdXml.
				item = new AdXml(url, "ad");
			}
			else if (fileName.startsWith("defines"))
			{
				item = new DefinesXml(url, "defines");
			}
			else if (fileName.startsWith("layout"))
			{
				item = new LayoutXml(url, "layout");
			}
			else if(ApplicationData.EP_DEBUG)
			{
				// Unknown XML names are logged only when ApplicationData.EP_DEBUG is set, and they
				// leave item null.
				Log.e(TAG, "Unknown item found: " + fileName);
			}
			
			if(item != null)
			{
				// Only XML items get filePath here; IndexFile sets its own, and DownloadFile
				// replaces it later.
				item.filePath = fileName;
			}
		}
		else if(fileName.endsWith(".idx"))
		{
			// The part before the first underscore names the item: "agenda_3.idx" gives "agenda",
			// while a name without underscores keeps its extension, as "agenda.idx".
			String[] arr = fileName.split("_");
			
			if(arr.length > 0)
			{
				item = new IndexFile(url, arr[0]);
			}
		}
		else if(fileName.endsWith(".jet"))
		{
			String[] arr = fileName.split("_");
			
			if(arr.length > 0)
			{
				item = new NorbeRaDatabase(url, arr[0], false);
			}
		}
		else if(fileName.endsWith(".png"))
		{
			String[] arr = fileName.split("_");
			
			if(arr.length > 0)
			{
				item = new PngFile(url, arr[0]);
			}

		}
		
		return item;
	}


	/**
	 * Probes the assets under data/ by opening and closing the stream; a missing asset throws
	 * IOException, and the result is false.
	 */
	public static boolean FileExistsResources(String name, Context context)
	{
		if(ApplicationData.EP_DEBUG)
		{
			Log.i(TAG, "FileExistsResources = " + name);
		}

		AssetManager asset = context.getAssets();

        try 
        {
        	InputStream is = asset.open("data/" + name);
            
        	// TODO Fix this
        	if(is != null)
            {
            	is.close();
            	return true;
            }
		} 
        catch (IOException e) 
        {
        	if(ApplicationData.EP_DEBUG)
        	{
        		Log.e(TAG, "FileExistsResources failed: Unable to get: " + name);
        	}
		}

		return false;
	}

	// Generate absolute uri path then call FileExists
	public static boolean FileExistsLocal(Context context, String uri)
	{
		// Resolves uri without a confid, unlike the overload below.
		String absPath = ApplicationData.GetLocalPath(context, uri);
		return FileExists(absPath);
	}

	public static boolean FileExistsLocal(Context context, String uri, String confid)
	{
		String absPath = ApplicationData.GetLocalPath(context, uri, confid);
		return FileExists(absPath);
	}

	private static boolean FileExists(String path)
	{
		File file = new File(path);

		if(ApplicationData.EP_DEBUG)
		{
			Log.i(TAG, "FileExistsLocal: Check to see if local file exists: " + path);
		}

		// File.exists is also true when a directory is at that path.
		boolean exists = file.exists();
	
		if(exists)
		{
			if(ApplicationData.EP_DEBUG)
			{
				Log.i(TAG, "FileExistsLocal: File exists: " + path);
			}
		}
		else
		{
			if(ApplicationData.EP_DEBUG)
			{
				Log.w(TAG, "FileExistsLocal: File does not exist: " + path);
			}
		}
		
		return exists;
	}
}
