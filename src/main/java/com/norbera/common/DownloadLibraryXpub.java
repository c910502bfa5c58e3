/*
 * Downloads a publication made of an OPF package file plus two images per chapter, building on
 * DownloadLibrary and listening to its items through DownloadLibraryHandler. init reuses an OPF
 * that is already local or else queues it for download. Once the OPF parses, the JPG and PNG URLs
 * of every chapter under baseURL/OEBPS that are not yet known are queued, and loading continues
 * through AddNextToDownload. Each time a non-OPF item finishes, completion is reported for the
 * publication URL if every item is local; otherwise the next download starts.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Util.EPUtility;

import java.io.File;
import java.util.ArrayList;

public class DownloadLibraryXpub extends DownloadLibrary implements DownloadLibraryHandler
{
	String baseURL="";
	String opfURL="";
	ParseOpf opf=null;

	public DownloadLibraryXpub(Context context, String path, String url, boolean external, DownloadLibraryItem parent)
	{
		// The local name is the MD5 of the URL plus ".xpub", so each publication URL always maps
		// to the same name.
		super(context, url, true, false, EPUtility.md5(url)+".xpub", "xpub", external, parent, "");
		baseURL=url;
		
	}

	@Override
	public boolean init(Context context)
	{
		super.init(context);
		// The package file always sits at the fixed path OEBPS/default.opf under the publication
		// URL.
		opfURL=baseURL+"/OEBPS/default.opf";
		DownloadLibraryItem item = GetItem(baseURL+"/OEBPS/default.opf");
		if (item != null && item.Local()) {
			if(ParseOpf(context, item))
			{
				Download();
			}
			else
			{
				if (ApplicationData.EP_DEBUG) Log.e("DownloadLibraryXpub", "ParseOpf Failed");
				ResetItem(item.GetURL());
			}
		}
		else
		{
			AddItem(context, opfURL);
			Download();
		}
		
		return true;
	}
	
	public boolean Download()
	{
		return super.AddNextToDownload();
	}

	
	/**
	 * Returns true only if the OPF parses and has chapters; in that case it queues image URLs that
	 * GetItem does not know, notifies listeners and continues downloading. A file that fails to
	 * parse is deleted, while one that parses with zero chapters is kept and still gives false.
	 */
	private boolean ParseOpf(Context context,DownloadLibraryItem item)
	{
		ArrayList<String> urlList=new ArrayList<String>();
		opf = new ParseOpf();
		opf.Clear();

		if (opf.Parse(item.GetFilePath()))
		{
			if(opf.GetNumChapters() != 0)
			{
				ParsedOpfDataSet opfData = opf.GetOpfData();
				String jpgURL;
				int num=opfData.GetNumChapters();

				for(int idx=0;idx<num;idx++)
				{
					jpgURL=baseURL+"/OEBPS/"+opfData.GetJpgFile(idx);
					
					DownloadLibraryItem jpgImageItem = GetItem(jpgURL);
					if (jpgImageItem == null)
					{
						urlList.add(jpgURL);
					}
					jpgURL=baseURL+"/OEBPS/"+opfData.GetPngFile(idx);
					DownloadLibraryItem pngImageItem = GetItem(jpgURL);
					if (pngImageItem == null)
					{
						urlList.add(jpgURL);
					}

				}
				AddItemList(context, urlList);
				NotifyDownloadLibraryUpdate(context, item.GetURL());
				Download();
				return true;
			}
				
		}
		else
		{
			File file = new File(item.GetFilePath());
			file.delete();
		}
		return false;
	}
	
	public int GetNumSlides() { return opf!=null?opf.GetNumChapters():0; }
	public String GetTitle() { return opf!=null?opf.GetTitle():""; }
	
	/**
	 * Unlike the inherited version, this only stores the credentials and does not push them into a
	 * store.
	 */
	@Override
	public void SetUsernamePassword(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
	}
	@Override
	public void DownloadLibraryAuthenticationError(String url)
   	{
   		super.DownloadLibraryAuthenticationError(url);
   		if(ApplicationData.EP_DEBUG)Log.i("DownloadLibraryXpub", "DownloadLibraryAuthenticationError: "+url);
   	}
   	@Override
	public void DownloadLibraryUpdate( Context context, String url)
   	{
   		super.DownloadLibraryUpdate(context,url);
   		if(ApplicationData.EP_DEBUG)Log.i("DownloadLibraryXpub", "DownloadLibraryUpdate: "+EPUtility.GetLastPathItemFromString(url));
   		// Finishing the OPF triggers parsing; any other finished item triggers the all-local check
   		// below.
   		if(url.equals(opfURL))
   		{
   			DownloadLibraryItem item=GetItem(url);
   			if(item.Local())
   			{
   				if(!ParseOpf(context,item))
   		   		{
   					if(ApplicationData.EP_DEBUG)Log.e("XpubDownloadLibrary", "ParseOpf Failed");
   		   		}
   			}
   			else
   			{
   				if(ApplicationData.EP_DEBUG)Log.i("DownloadLibraryXpub", "Opf File not local");		
   			}

   		}
   		else
   		{
   			if(AllLocal())
   			{
   				// The notice uses the publication's own URL, so listeners learn that the whole set
   				// is ready.
   				NotifyDownloadLibraryUpdate(context, GetURL());
   			}
   			else
   				Download();
   		}
   	}
  	@Override
	public void DownloadLibraryUpdatePercent(String url, int val)
  	{
  		
  	}
  	@Override
	public void DownloadLibraryUpdateFailed( String url, boolean bNoSpace)
   	{
   		super.DownloadLibraryUpdateFailed(url, bNoSpace);
   		
   	}
}
