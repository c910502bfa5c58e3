/*
 * Tracks one downloadable file: its source URL, the directory it lands in, whether it is already
 * on disk, and the listeners to tell when its state changes. Loading is handed to a UrlFileStore
 * created by init, which calls back into this object through UrlFileUpdate or UrlFileUpdateFailed.
 * init must run before Download, cancel, SetUsernamePassword or SetEncrypt, because each of them
 * uses that store. A finished PNG, JPG, GIF, OPF or XML file is parsed before the item is marked
 * local and listeners are told. Failure codes -1 and -2 schedule a delayed reload through the
 * Handler field, and bDownloading is cleared whenever a load completes or fails.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DownloadLibraryItem implements UrlFileStore.UrlFileStoreHandler {
	
	// Debug.
	private static final String TAG = "DownloadLibraryItem";

	/**
	 * Source URL; on a successful update it is replaced by the URL the store reports.
	 */
	private String mUrl="";
	/** Base path of the file no filename or '/' */
	protected String mBasePath="";
	/**
	 * Bare file name; GetFilePath joins it to the parent's base path, not to this item's own.
	 */
	private String mFileNameNoPath="";
	private String mType="";
	protected String user;
	protected String pass;
	/**
	 * Set to true only after a download passes the checks in UrlFileUpdate, or by callers through
	 * SetLocal.
	 */
	private boolean bLocal=false;
	/**
	 * Guards Download against starting a second load while one is still running.
	 */
	private boolean bDownloading=false;
	protected DownloadLibraryItem mParentItem=null;
	protected boolean bPost=false;				// Post fields with URL
	protected boolean bEncrypt=false;			// Encrypt Result
	/**
	 * Null until init runs; every method that forwards settings to the store depends on it.
	 */
	protected UrlFileStore urlFileStore=null;
	protected NetworkFile.NetworkFileHandler	networkFileHandler=null;
	private Context context=null;
			

	/***************************************************************
	 * Set item type Enumeration
	 *
	 **************************************************************/
	public enum DownloadLibraryItemType_e
	{
		DownloadLibraryItemUnknownFile,	/**< Unknown File  */
		DownloadLibraryItemXpub,		/**< XPUB file Type  */
		DownloadLibraryItemLibrary,		/**< Library file Type  */
	
		DownloadLibraryItemPngFile,		/**< PNG file  */
		DownloadLibraryItemJpgFile,		/**< JPEG File  */
		DownloadLibraryItemGifFile,		/**< GIF file  */
		DownloadLibraryItemXmlFile,		/**< Generic XML file  */
		DownloadLibraryItemNoteFile,	/**< Note file  */
		DownloadLibraryItemAbstract,	/**< Abstract file  */
		DownloadLibraryItemHtmlFile,	/**< HTML file  */ 
		DownloadLibraryItemData,		/**< Generic Data file  */ 
		DownloadLibraryItemHtmlLib,		/**< Library File  */
		NumDownloadLibraryItems,	
	} 


	/**
	 * Only stores the arguments and creates an empty listener list; nothing is loaded and no store
	 * exists until init is called.
	 */
	public DownloadLibraryItem(Context context, String url, boolean download, boolean local, String fileNameNoPath, String basePath, String type, DownloadLibraryItem parent)
	{
		mUrl=url;
		bLocal=local;
		mFileNameNoPath=fileNameNoPath;
  		mBasePath=basePath;
  		mType=type;
  		mParentItem=parent;
  		this.context=context;
  		handlerList=new LinkedList<DownloadLibraryHandler>();  
	}
	
	public void cancel()
	{
     // Clearing the flag lets a later Download call start the load again.
     urlFileStore.cancelLoad();
     bDownloading=false;
   }
	
	public boolean init(Context context)
	{
		// The store writes into mBasePath and starts with credentials from EPUtility; a later
		// SetUsernamePassword replaces them. Setting this as the store's handler routes completion
		// and failure back here.
		urlFileStore = new UrlFileStore(context, mBasePath);
		urlFileStore.SetUsernamePassword(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2());
		urlFileStore.SetHandler(this);
		return true;
	}
	public boolean isDownloading() { return this.bDownloading;}

	public void SetDownloading(boolean val) { this.bDownloading=val;}
	public String GetType() { return this.mType;}
	
	
	public String GetURL() { return mUrl;}
	public boolean GetLocal() { return bLocal;}
	
	public void SetURL(String url) { mUrl=url;}
	
	public void SetNetworkFileHandler(NetworkFile.NetworkFileHandler networkFileHandler){this.networkFileHandler=networkFileHandler;}
	
	
	/**
	 * Returns true only when a load was actually started. It returns false when a load is already
	 * running, when the type is "xpub", or when loadData refuses the request.
	 */
	public boolean Download(Context context)
	{
		if(!bDownloading)
		{
			// The flag is raised before the store is configured, so a re-entrant call is rejected
			// at once.
			bDownloading=true;
			LogUtil.i(TAG,"Load    : "+mUrl);
			// Post, encrypt and network handler settings are copied into the store on each start,
			// because SetPost only records the flag locally.
			urlFileStore.SetPost(bPost);
			urlFileStore.SetEncrypt(bEncrypt);
			urlFileStore.SetNetworkFileHandler(this.networkFileHandler);

			// Items typed "xpub" are not fetched by this method, so the call returns false for
			// them.
			if(!mType.equals("xpub"))
			{
				boolean result=urlFileStore.loadData(context, mUrl, this);
				if(result) return true;
				// The flag is cleared when the store refuses, so a later call can try again.
				bDownloading=false;
			}
		}
		else
		{
			LogUtil.i(TAG,"Cannot start: "+mUrl);
		}
		return false;
	}

	public boolean Local() { return bLocal;}
	public void SetLocal(boolean local) { bLocal=local;}
	/**
	 * Credentials are kept on the item and also pushed into the store immediately.
	 */
	public void SetUsernamePassword(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
		urlFileStore.SetUsernamePassword(user, pass);
	}
	public void SetPost(boolean val){bPost=val;}
	/**
	 * Unlike SetPost, this takes effect in the store right away as well as on the next Download.
	 */
	public void SetEncrypt(boolean val) { bEncrypt=val; urlFileStore.SetEncrypt(val);}
	
	public String GetBasePath() { return mBasePath;}
	public void SetBasePath(String basePath) { mBasePath=basePath;}
	/**
	 * The directory comes from the parent's base path and the result is an empty string without a
	 * parent. For example, a parent base "/data/lib" and the name "a.png" give "/data/lib/a.png".
	 */
	public String GetFilePath() { return mParentItem!=null?mParentItem.GetBasePath()+"/"+mFileNameNoPath:""; }
	public String GetFileNameNoPath() { return mFileNameNoPath;}
	public void SetFileNameNoPath(String fileNameNoPath) { mFileNameNoPath=fileNameNoPath;}
	
	/**
	 * Counts as valid only if the file parses and yields at least one chapter.
	 */
	public boolean ParseOpf(String fileName)
	{
		ParseOpf parseOpf = new ParseOpf();
		parseOpf.Clear();
			
		if (parseOpf.Parse(fileName))
			if(parseOpf.GetNumChapters() > 0)
				return true;
		
		return false;
	}
	/**
	 * Parses the whole file with a SAXHandler only to prove it is readable XML. It returns true if
	 * parsing completes; any exception is logged and gives false.
	 */
	public boolean ParseXml(String fileName)
	{
		SAXParserFactory factory=null;
		SAXParser saxParser=null;


		factory=SAXParserFactory.newInstance();

		// Do not resolve external entities in downloaded files
		try
		{
			// If the parser does not support a feature, the error is logged and parsing still goes
			// ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (final Exception e)
		{
			LogUtil.e(TAG,"ValidateFile: setFeature: "+e.getLocalizedMessage());
		}

		try
		{
			saxParser = factory.newSAXParser();
		    File file = new File(fileName);
		    FileInputStream fis = new FileInputStream(file);  
		    SAXHandler handler=new SAXHandler();
		    try
		    {
				saxParser.parse(fis, handler);
		    }
		    finally
		    {
		    	// Closing in finally releases the stream even when the parse throws.
		    	fis.close();
		    }
		    return true;
		}
		catch (final IllegalArgumentException e)
		{
			LogUtil.e(TAG,"ValidateFile: IllegalArgumentException: "+e.getLocalizedMessage());
		}
		catch (final SAXException e)
		{
			LogUtil.e(TAG,"ValidateFile: SAXException: "+e.getLocalizedMessage());
		}
		catch (final IOException e)
		{
			LogUtil.e(TAG,"ValidateFile: IOException: "+e.getLocalizedMessage());
		}
		catch (final Exception e)
		{
			LogUtil.e(TAG,"ValidateFile: Exception: "+e.getLocalizedMessage());
		}
		return false;
		
	}
	/**
	 * Called by the store once a file is saved as path plus fileNameNoPath, joined with no
	 * separator added. The check depends on the extension, compared case-insensitively; files with
	 * other extensions are accepted without any check.
	 */
	@Override
	public void UrlFileUpdate(Context context,String url, String path, String fileNameNoPath)
	 {
		LogUtil.i(TAG,"UrlFileUpdate("+fileNameNoPath+"): "+url);
		
		boolean error=false;

		if(fileNameNoPath.toLowerCase().endsWith(".png") ||
		   fileNameNoPath.toLowerCase().endsWith(".jpg")|| 
		   fileNameNoPath.toLowerCase().endsWith(".gif"))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Only the bounds are decoded to check that the image is readable
			BitmapFactory.decodeFile(path + fileNameNoPath, options);
			// BitmapFactory leaves outWidth at -1 when it cannot decode the file.
			if (options.outWidth == -1)
			{
				error=true;
			}
		}
		else if(fileNameNoPath.toLowerCase().endsWith(".opf"))
		{
			if(!ParseOpf(path + fileNameNoPath))
			{
				LogUtil.i(TAG,"OpfValidate failed: "+url);
				error=true;
			}
		}
		else if(fileNameNoPath.toLowerCase().endsWith(".xml"))
		{
			if(!ParseXml(path + fileNameNoPath))
			{
				LogUtil.i(TAG,"XmlValidate failed: "+url);
				error=true;
			}
		}
		
		// The flag is cleared before listeners are notified, so a listener can call Download from
		// inside its callback.
		bDownloading=false;

		if(!error)
		{
			LogUtil.i(TAG,"UrlFileUpdate Success: "+url);
			// On success the item takes the URL, name and directory reported by the store, so
			// GetBasePath afterwards returns the download directory.
			SetLocal(true);
			SetURL(url);
			SetFileNameNoPath(fileNameNoPath);
			SetBasePath(path);
			NotifyDownloadLibraryUpdate( context, url);
		}
		else
		{
			LogUtil.e(TAG, "Failed to decode file: "+this.GetFilePath()+fileNameNoPath);
			NotifyDownloadLibraryUpdateFailed(url , false);
			
		}
		
	   
   }
	
	 /**
	  * Retry path for UrlFileUpdateFailed. It reloads mUrl with the current settings without
	  * checking bDownloading or the type, ignores the message contents and ignores the result of
	  * loadData.
	  */
	 private Handler handler = new Handler()
	   {
	     @Override
	     public void handleMessage(Message msg)
	     {
	    		bDownloading=true;
	    		urlFileStore.SetPost(bPost);
	    		urlFileStore.SetEncrypt(bEncrypt);
	    		urlFileStore.SetNetworkFileHandler(networkFileHandler);
				
	     		urlFileStore.loadData(context, mUrl, DownloadLibraryItem.this);	

	     		LogUtil.e(TAG, "Retry started: "+mUrl);
	     }
	   };

    
   /**
    * Maps store result codes to actions: -1 retries after 15 s and -2 after 60 s, both still
    * reporting the failure to listeners. -3 stops, 401 and 403 go to their own callbacks, -8
    * reports with the no-space flag set, and any other code is a plain failure. For example, -2
    * posts a message that, 60000 ms later, makes handleMessage reload mUrl.
    */
   @Override
   public void UrlFileUpdateFailed( Context context, String url,int result)
   {   
 	   LogUtil.i(TAG,"UrlFileUpdateFailed("+url+"): "+result);
 	   Message msg=null;
 	  bDownloading=false;
    	
    	
    	if(result == -1)
    	{
    		msg=new Message();
    		msg.what=10;
    		// The what value is not read by handleMessage; any message triggers the reload.
    		handler.sendMessageDelayed(msg, 15000);
    		LogUtil.e(TAG, "NetworkFile Error Received, retrying in 15s");
    		NotifyDownloadLibraryUpdateFailed(url,false);
    	}
    	else if(result == -2)
    	{
    		msg=new Message();
    		msg.what=10;
    		handler.sendMessageDelayed(msg, 60000);
    		LogUtil.e(TAG, "NetworkFile IOException Received, retrying in 60s "+url);
    		NotifyDownloadLibraryUpdateFailed(url,false);
    	}
    	else if(result == -3)
    	{
    		LogUtil.e(TAG, "NetworkFile Does Not Exist Received, stopping");
    		NotifyDownloadLibraryUpdateFailed(url,false);
    	}
		else if(result == 401)
		{
    		LogUtil.e(TAG, "NetworkFile Authentication Failure");
    		NotifyDownloadLibraryAuthenticationError(url);
		}
		else if(result == 403)
		{
    		LogUtil.e(TAG, "NetworkFile Authentication Failure");
    		NotifyDownloadLibraryPermissionError(url);
		}
    	
    	else if (result == -8) {
    		LogUtil.e(TAG, "NetworkFile IOException: No space left on device");
    		NotifyDownloadLibraryUpdateFailed(url,true);
    	}
		else
     		NotifyDownloadLibraryUpdateFailed(url,false);
	   
	   
   }
   
   /**
    * Listeners in registration order; Register keeps each one in the list at most once.
    */
   LinkedList<DownloadLibraryHandler> handlerList;
   /**
    * Every Notify method restarts iteration from the head when a callback changes the list size.
    * For example, with [A, B, C], if B unregisters itself, the loop restarts on [A, C], so A is
    * called a second time.
    */
   protected void NotifyDownloadLibraryAuthenticationError(String url)
   {
	   // The authentication and permission notices clear the download flag themselves; the update
	   // and failure notices do not.
	   bDownloading=false;
    DownloadLibraryHandler curHandler=null;
	int size = handlerList.size();
 
    Iterator<DownloadLibraryHandler> itr = handlerList.iterator();
 
    while(itr.hasNext())
     {
    	curHandler=itr.next();
    	curHandler.DownloadLibraryAuthenticationError(url); 	
        // If the list was modified, re-initialize the iterator.
        if(handlerList.size()!=size)
        {
           itr = handlerList.iterator();
           size=handlerList.size();
        }
    }
   }

   protected void NotifyDownloadLibraryPermissionError(String url)
   {
	   bDownloading=false;
    DownloadLibraryHandler curHandler=null;
	int size = handlerList.size();
 
    Iterator<DownloadLibraryHandler> itr = handlerList.iterator();
 
    while(itr.hasNext())
     {
    	curHandler=itr.next();
    	curHandler.DownloadLibraryPermissionError(url); 	
        // If the list was modified, re-initialize the iterator.
        if(handlerList.size()!=size)
        {
           itr = handlerList.iterator();
           size=handlerList.size();
        }
    }
   }

   protected void NotifyDownloadLibraryUpdate( Context context, String url)
   {
	   
       DownloadLibraryHandler curHandler=null;
  		int size = handlerList.size();
  		
       Iterator<DownloadLibraryHandler> itr = handlerList.iterator();
    
       while(itr.hasNext())
        {
       	curHandler=itr.next();
       	curHandler.DownloadLibraryUpdate(context,url); 	
           // If the list was modified, re-initialize the iterator.
           if(handlerList.size()!=size)
           {
              itr = handlerList.iterator();
              size=handlerList.size();
           }
       }
   }

   /**
    * bNoSpace is true only for result code -8 in UrlFileUpdateFailed.
    */
   protected void NotifyDownloadLibraryUpdateFailed( String url, boolean bNoSpace)
   {
       DownloadLibraryHandler curHandler=null;
	int size = handlerList.size();

      Iterator<DownloadLibraryHandler> itr = handlerList.iterator();
  
      while(itr.hasNext())
       {
      	curHandler=itr.next();
      	curHandler.DownloadLibraryUpdateFailed(url,bNoSpace); 	
          // If the list was modified, re-initialize the iterator.
          if(handlerList.size()!=size)
          {
             itr = handlerList.iterator();
             size=handlerList.size();
          }
      }
   }

   /**
    * Compares listeners by identity and appends new ones at the end; returns false if the listener
    * is already present.
    */
   public boolean Register(DownloadLibraryHandler handler)
   {
	   boolean _return = false;
	   int num = handlerList.size();
       
       for(int idx = 0; idx<num; idx++)
       {
          if(handlerList.get(idx)==handler)
          {
             return false;
          }
       }
   
       handlerList.add(handler);
       //we added one element
       _return =  true;
    
       return _return;
   }

   /**
    * Removes the first entry identical to the argument and returns false if none is found.
    */
   public boolean UnRegister(DownloadLibraryHandler handler)
   {
	   boolean _return = false;
	   int num = handlerList.size();
       for(int idx = 0; idx < num; idx++)
       {
          if(handlerList.get(idx)==handler)
          {
             handlerList.remove(idx);
             //we removed one element
            _return =  true;
            return _return;
           }
       }
    
       //We didn't remove anything!
       return _return;
   }
}
