/*
 * Describes one downloadable data item (XML, PNG, index or database) and how it is fetched,
 * checked and read. DownloadFile stores the target path, base URL and context, builds the download
 * address from a relative "./" or absolute "http" URL, and fetches it through NetworkFile. It then
 * calls the ValidateFile hook and deletes the file if the check fails. OpenInputStream later reads
 * the item from the local copy when one exists, and from bundled assets otherwise. Subclasses
 * supply OpenFile, ValidateFile and UsesIndex and set manifestType, while confid is passed along
 * when bare file names are resolved to local paths.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.content.res.AssetManager;

import com.norbera.common.ApplicationData;
import com.norbera.common.NetworkFile;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManifestItem
{
	private static final String TAG = "ManifestItem";

	public enum ManifestType
	{
		ManifestTypeUnknown,
		ManifestTypeXml,
		ManifestTypePng,
		ManifestTypeIdx,
		ManifestTypeDb,
		NumManifestType;
	}

	public enum ManifestItemLocation
	{
		ManifestItemLocationUnknown,
		ManifestItemLocationRemote,
		ManifestItemLocationResource,
		ManifestItemLocationFile,
		NumManifestItemLocation;
	}

	protected String name = "";
	protected String filePath;
	
	/**
	 * Stays 0 until SetBuildVersion is called; GetVersion reports it unchanged.
	 */
	private int  buildVersion = 0;
	    
	private String url;
	private String baseUrl;

	protected Context context = null;
	
	private String confid = "";

	private static final int IO_BUFFER_SIZE = 4 * 1024;

    // True if file deemed valid and is available for use
	protected boolean bLocal = false;
	
	/**
	 * Stays Unknown unless a subclass assigns it; the base ValidateFile only logs it.
	 */
	protected ManifestType manifestType = ManifestType.ManifestTypeUnknown;

	public ManifestItem(String url, String name)
	{
		this.name = name;
		this.url = url;
	}

	public void SetBuildVersion(int buildVersion)
	{
		this.buildVersion = buildVersion;
	}

	/**
	 * The base version always answers false, so only an override can report that an index is used.
	 */
	protected boolean UsesIndex()
	{
		LogUtil.e(TAG, "HasIndex must be overriden by derived classes");
		return false;
	}

	/**
	 * The base version always returns false after logging, so unless a subclass overrides it,
	 * every DownloadFile deletes the file it just fetched. ManifestTypeDb has no case and gets
	 * only the first message.
	 */
	protected boolean ValidateFile()
	{
		LogUtil.e(TAG, "ValidateFile must be overriden by derived classes");

    	switch(manifestType)
    	{
    		case ManifestTypeUnknown:
    		    LogUtil.e(TAG, "Unknown Manifest Type");

    			break;
    		case ManifestTypeXml:
    			LogUtil.e(TAG, "Xml Manifest Type");

        		break;
    		case ManifestTypePng:
    			LogUtil.e(TAG, "Png Manifest Type");

    			break;
    		case ManifestTypeIdx:
    			LogUtil.e(TAG, "Idx Manifest Type");

    			break;
    	}

		return false;
	}

	public abstract boolean OpenFile(Context context);
	
	/**
	 * Searches bundled assets in order: "data/" plus the URL minus its first two characters (for
	 * "./a.xml" that is "data/a.xml"), then "images/" with the same name, then "data/" plus
	 * filePath. Returns null if none opens, and the caller must close the stream it gets.
	 */
	public InputStream OpenResourceInputStream(Context context)
	{
			
		InputStream is = null;
	
		AssetManager asset = context.getAssets();
		
        try 
        {
        	is = asset.open("data/" + url.substring(2));
		
        	if(is == null)
        	{
        		is = asset.open("images/" + url.substring(2));
        		
        		if(is == null)
        		{
        			is = asset.open("data/" + filePath);
        		}
        	}
		} 
        catch (IOException e) 
        {
        	// A missing asset surfaces as an IOException, so the images and filePath lookups are
        	// retried from here.
        	LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get: " + url);
       
        	try
			{
        		is = asset.open("images/" + url.substring(2));
			}
        	catch (IOException e2)
			{
        		// not under images either, try the path below
			}

        	if(is == null)
        	{
        		try
				{
        			is = asset.open("data/" + filePath);
				} 
        		catch (IOException e1)
				{
        			LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get by path: data/" + filePath);
				}
        	}
		}
		        
        return is;
	}
	
	public InputStream OpenFileInputStream(Context context)
	{
		BufferedInputStream stream;
		
		try 
		{	
			// A name that contains a slash is opened as given. A bare name such as "x.png" is
			// resolved through ApplicationData.GetLocalPath together with confid.
			if(filePath.contains("/"))
			{
				File file = new File(filePath);	
				FileInputStream fis = new FileInputStream(file);
				stream = new BufferedInputStream(fis, IO_BUFFER_SIZE);				
			}
			else
			{
                // A bare file name: resolve it to the local path
				String path = ApplicationData.GetLocalPath(context, filePath, confid);
				LogUtil.i(TAG, "OpenFileInputStream: " + path);				
				FileInputStream fis = new FileInputStream(path);
				stream = new BufferedInputStream(fis, IO_BUFFER_SIZE);				
			}			
		}   
		catch (FileNotFoundException e) 
		{
			LogUtil.e(TAG, "OpenFileInputStream: FileNotFound: " + e.getLocalizedMessage());
			// Callers get null instead of an exception when the file is missing.
			stream = null;
		}
		
		return stream;
	}
	
	/**
	 * Opens fileName only when it names an existing regular file. A directory or a missing path
	 * returns null without logging.
	 */
	public InputStream OpenFileInputStream(Context context, String fileName)
	{
		InputStream stream = null;
		File file = new File(fileName);
		
		if(file.isFile() == true)
		{
			String path = fileName;
			
			try 
			{					
				LogUtil.i(TAG, "OpenFileInputStream: " + path);				
				FileInputStream fis = new FileInputStream(path);
				stream = new BufferedInputStream(fis, IO_BUFFER_SIZE);
			}   
			catch (FileNotFoundException e) 
			{
				LogUtil.e(TAG, "FileNotFoundException: " + e.getLocalizedMessage());
			}
			catch (IllegalArgumentException e)
			{
				LogUtil.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}

		return stream;
	}
	
		
	public InputStream OpenInputStream(Context context)
	{
		InputStream stream;

		// Prefers the downloaded copy when filePath is set and FileExistsLocal finds it under
		// confid. Otherwise it falls back to the bundled assets.
		if(filePath != null && ManifestItemFactory.FileExistsLocal(context, filePath, confid))
		{
			LogUtil.i(TAG, "OpenInputStream: " + filePath);
			stream = OpenFileInputStream(context);
		}
		else
		{
			stream = OpenResourceInputStream(context);
		}
		
		return stream;
	}

	public ManifestType GetType()
	{
		return manifestType;
	}

	public void SetConfid(String confid)
	{
		this.confid = confid;
	}

	public String GetName()
	{
		return name;
	}
	
	public String GetFileName()
	{
		return filePath;
	}

	public String GetURL()
	{
		return url;
	}
	
	public String GetBaseURL()
	{
		return baseUrl;
	}

	public int GetVersion()
	{
		return buildVersion;
	}

	protected boolean DeleteFile()
	{
    	// Relies on the context and filePath stored by DownloadFile, and resolves the path without
    	// confid.
    	File file = new File(ApplicationData.GetLocalPath(context, filePath));
		return file.delete();
	}

	public boolean DownloadFile(String fullPath, String baseUrl, Context context)
	{
		boolean returnValue = false;
		
		LogUtil.i(TAG, "ManifestItem(" + filePath + "," + baseUrl + "...");
		
		// These are stored before the download so that ValidateFile and DeleteFile, which read
		// these fields, act on the new target.
		this.filePath = fullPath;
		this.baseUrl = baseUrl;
		this.context = context;
		
		boolean result = false;
        String urlPath;

        // With baseUrl "B/" and url "./x.png", the address becomes "B/x.png".
        if(url.startsWith("./"))
        {
        	// TODO Remove the trailing and leading slash if needed
        	urlPath = baseUrl + url.substring(2);
        }
        else if(url.startsWith("http"))
        {
        	urlPath = url;
        }
        else
        {
        	// Any other URL form is rejected before any network access.
        	LogUtil.e(TAG, "Invalid url to store");
        	return returnValue;
        }

        // Now download the file and put it locally
        NetworkFile networkFile = new NetworkFile();
        String param1 = EPUtility.GenAuthParam1();
        String param2 = EPUtility.GenAuthParam2();
        networkFile.SetAuthentication(param1, param2, false);
        // A return of 0 means success. Any other value skips validation and the method returns
        // false.
        int val = networkFile.ReadFileFromNetwork(urlPath, filePath, context);

        // Check to see if we downloaded the file successfully
        if(val == 0)
        {
        	// Check to see if the file successfully validated
        	if(ValidateFile())
        	{
        		LogUtil.i(TAG, "DownloadFile: ValidateFile success");
        		
        		// Marks the item as valid and available for use.
        		bLocal = true;
        		result = true;
        	}
        	else
        	{
        		LogUtil.e(TAG, "DownloadFile: ValidateFile failure, deleting file: " + filePath);
        		DeleteFile();
        		result = false;
        	}
        }

        returnValue = result;
		
		return returnValue;
	}

}
