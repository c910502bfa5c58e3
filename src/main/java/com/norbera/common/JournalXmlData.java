/*
 * Loads the journal XML kept in the download library under the EP_JOURNAL_URL define, validates it
 * against the journal schema, parses it into a JournalXml and tells its JournalXmlDataHandler when
 * a fresh copy is open. Construction opens the stored file or, failing that, asks the library to
 * fetch it. Request registers this object as a library listener, so DownloadLibraryUpdate reopens
 * the file when the journal url updates. The library's failure, authentication and permission
 * callbacks do nothing.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norbera.common.Manifest.JournalXml;

public class JournalXmlData implements DownloadLibraryHandler
{
	String journalUrl = "";
	String err = "";
	String path = "";
	
	JournalXmlDataHandler handler = null;
	
	JournalXml journalXml = null;

	Activity activity = null;
	Context context = null;
	
	public JournalXmlData(Activity newActivity, JournalXmlDataHandler handler)
	{
        activity = newActivity;
        context = newActivity;
		this.handler = handler;
		
        if (OpenJournalXml() == false) {
            Request();
        }
	}
	
    public boolean OpenJournalXml()
    {
    	boolean result = false;
        // The url is re-read on each call; path keeps its old value when the library has no item
        // for it.
        journalUrl = ApplicationData.GetDefine(context, "EP_JOURNAL_URL");
        DownloadLibrary journalLibrary = ApplicationData.Get(context).GetJournalLibrary(activity);
        DownloadLibraryItem item = null;
        if (journalLibrary != null) {
            item = journalLibrary.GetItem(journalUrl);
        } else {
        	if (ApplicationData.EP_DEBUG) Log.e("JournalXmlData", "Unable to retrieve journal library");
        }
        if (item != null) {
            path = item.GetFilePath();
            if (ApplicationData.EP_DEBUG) Log.i("JournalXmlData", "Found journal.xml at:" + path);
            // A file that fails schema validation is marked not local so it counts as missing, and
            // the result stays false.
            if (XsdValidation.ValidateJournal(activity, path) == true) {
                int errorRow = 0;
                JournalXml jXml = GetJournalXml();
                if (jXml.OpenFile(context, path) == true) {
                    result = true;
                } else {
                	if (ApplicationData.EP_DEBUG) Log.i("JournalXmlData", "Unable to parse journal error line:" + path + errorRow);
                }
            } else {
                if (ApplicationData.EP_DEBUG) Log.i("JournalXmlData", "%s file failed to validate with:" + path + "xsd/journal.xsd");
                if (journalLibrary != null) {
                    item = journalLibrary.GetItem(journalUrl);
                    if (item != null) {
                        item.SetLocal(false);
                    }
                }
            }
        } else {
        	if (ApplicationData.EP_DEBUG) Log.i("JournalXmlData", "journal.xml does not exist at expected location, redownloading " + path);
        }
        
        return result;
    }
    
    /**
     * Created once with the path current at that moment; later loads call OpenFile on the same
     * object.
     */
    public JournalXml GetJournalXml()
    {
        if (journalXml == null) {
        	journalXml = new JournalXml(path);
        }
        return journalXml;
    }
	
	public void Request()
	{
        journalUrl = ApplicationData.GetDefine(context, "EP_JOURNAL_URL");
        DownloadLibrary journalLibrary = ApplicationData.Get(context).GetJournalLibrary(activity);
        
        // Registering lets DownloadLibraryUpdate hear of the journal download. When AddItem
        // returns false, the existing item for the url is downloaded directly.
        journalLibrary.Register(this);
        
        if (journalLibrary.AddItem(activity, journalUrl) == false) {
            journalLibrary.GetItem(journalUrl).Download(context);
        }
	}
	
	public void OnResume()
	{
		Request();
	}

	/**
	 * Only the context changes; the activity passed at construction is still used for library and
	 * validation calls.
	 */
	public void SetContext(Context context)
	{
		this.context = context;
	}

	//DownloadLibraryHandler methods
	@Override
	public void DownloadLibraryUpdate(Context context, String url)
	{
		// Updates for other urls are ignored, and the handler is notified only when the new file
		// validates and parses.
		if (journalUrl.equals(url)) {
			if (OpenJournalXml() == true) {
				if (handler != null) {
					handler.JournalXmlDataUpdate();
				}
			}
		}
	}
	
	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {}
	
	@Override
	public void DownloadLibraryPermissionError(String url) {}
	
	// interface for parent class callback
	//------------------------------------
	public interface JournalXmlDataHandler
	{
		public void JournalXmlDataUpdate();
		public void JournalXmlDataFailed();
		public void JournalXmlDataAuthRequired();
	}

}
