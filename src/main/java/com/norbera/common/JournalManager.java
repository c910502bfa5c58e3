/*
 * Tracks the issues listed in the journal XML, queues their downloads through the journal download
 * library, and hands downloaded issues to IssueXmlData so their articles land in a media table,
 * reporting progress through JournalManagerHandler. Volume and issue indexes address the journal's
 * volume elements and the issue sub-items under each, and issue data comes back through output
 * arrays of length one. DownloadJournalEntries rebuilds volIssueMap from url to position, and
 * ProcessIssue acts only on urls found there. issueUrlMap caches each issue's title, image and
 * article count. Callbacks from JournalXmlData, IssueXmlData and the download library drive the
 * cycle, and a delayed Handler message reruns processing.
 */
package com.norbera.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.JournalXml;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class JournalManager implements JournalXmlData.JournalXmlDataHandler, IssueXmlData.IssueXmlDataHandler
{
    private Activity activity;
	private String table = "";
	private DownloadLibrary journalLibrary = null;
	private JournalXmlData journalXmlData = null;
	private JournalManagerHandler jMgrHandler = null;
	
	/**
	 * Issue url to its volume and issue index, rebuilt by DownloadJournalEntries; ProcessIssue
	 * ignores urls missing here and FindIssue reads it.
	 */
	public Map<String, VolIssue> volIssueMap = new HashMap<String, VolIssue>();
    IssueXmlData issueXmlData = null;
    /**
     * Cache of title, image and article count per issue url, filled by the six-argument GetIssue
     * and cleared on resume, on startup and when issue processing inserts records.
     */
    Map<String, IssueData> issueUrlMap = new HashMap<String, IssueData>();

	/**
	 * Any message, whatever its what code, reruns ProcessJournalEntries; the journal-data
	 * callbacks post one 5 seconds later to the looper of the thread that created this Handler.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			ProcessJournalEntries();
		}
	};

	public JournalManager(String newTable)
	{
		table = newTable;
	}
	
	public void SetActivity(Activity newActivity)
	{
		activity = newActivity;
	}
	
    /**
     * Creates the journal data on first use with this manager as its callback target, and its
     * constructor loads the stored journal or requests it. The context is reset to the current
     * activity on every call.
     */
    public JournalXmlData GetJournalXmlData()
    {
        if (journalXmlData == null) {
        	journalXmlData = new JournalXmlData(activity, this);
        }
        journalXmlData.SetContext(activity);
        return journalXmlData;
    }
    
    /**
     * Returns true when some locally stored issue has a url whose SHA1_20 hash equals id. Volumes
     * and issues are scanned in order, and the scan returns false as soon as one issue can't be
     * read, so issues after an unreadable one are never checked.
     */
    boolean GetCurrentIssue(String id) 
    {
    	for (int vIdx = 0; vIdx < GetNumVolumes(); vIdx++) {
	        for (int idx = 0; idx < GetNumIssues(vIdx); idx++) {
	            String[] title = new String[1];
	            String[] url = new String[1];
	            String[] img = new String[1];
	            if (GetIssue(vIdx, idx, title, url, img) == false) {
	                return false;
	            }
	            DownloadLibrary journalLibrary = ApplicationData.Get(activity).GetJournalLibrary(activity);
	            DownloadLibraryItem item = journalLibrary.GetItem(journalLibrary.GetUrlIndex(url[0]));
	            if (item != null && item.GetLocal()) {
	                if (id.equals(EPUtility.SHA1_20(url[0]))) {
    	                return true;
	                }
	            }
	        }
    	}
    	return false;
    }
    
	// for Journal Xml volume accessors
	//---------------------------------
	// get the number of volumes in the journal
    public int GetNumVolumes()
    {
        JournalXml jXml = GetJournalXmlData().GetJournalXml();
        return jXml.GetNumItems();
    }

	// get the title and year of a volume
    public boolean GetVolumes(int volume, String[] title, String[] year)
    {
        boolean result = false;
        JournalXml jXml = GetJournalXmlData().GetJournalXml();

        // A missing volume element leaves title and year untouched and returns false.
        Element elem = jXml.GetElem(volume);
        if (elem != null) {
	        if (elem.getAttribute("title") != null) {
	            title[0] = elem.getAttribute("title");
	        } else {
	            title[0] = "";
	        }
	        if (elem.getAttribute("year") != null) {
	            year[0] = elem.getAttribute("year");
	        } else {
	            year[0] = "";
	        }
	        result = true;
        }
        
        return result;
    }
	
	// map the given media ids to their issue urls
    public int FindIssuesWithIds(ArrayList<String> idList, Map<String, String> issueUrlMap)
    {
        // Uses the media table named at construction; the mediaicon values for the given ids go
        // into the caller's map, and the returned count comes straight from the table.
        MediaTable table = (MediaTable)ApplicationData.GetTable(activity, this.table);
        
        int t = table.GetDistinctFieldMapFromIds("mediaicon", idList, issueUrlMap);

        return t;
    }
    
    /**
     * Finds only urls recorded by the last DownloadJournalEntries pass; on a miss, volume and
     * issue keep the values passed in.
     */
    public boolean FindIssue(String url, int[] volume, int[] issue)
    {
        VolIssue vi = new VolIssue(0, 0);
    	boolean result = false;
    	vi = volIssueMap.get(url);
    	if (vi != null) {
            volume[0] = vi.volume;
            issue[0] = vi.issue;
            result = true;
        }

        return result;
    }
    
    public int GetNumIssues(int volume)
    {
        JournalXml jXml = GetJournalXmlData().GetJournalXml();
        return jXml.GetNumSubItems(volume);
    }
    
    /**
     * Registers the url with the journal library and asks it to start its next queued download;
     * returns true whatever the library does.
     */
    boolean DownloadIssue(String url)
    {
        journalLibrary = ApplicationData.Get(activity).GetJournalLibrary(activity);
        journalLibrary.AddItem(activity, url);
        journalLibrary.AddNextToDownload();
        
        return true;
    }

	// get the issue data for a volume/issue
    public boolean GetIssue(int volume, int issue, String[] title, String[] url, String[]  img)
    {
        boolean result = false;
    	// An index of -1 from a failed lookup, or journal data not yet created through
    	// GetJournalXmlData, returns false and leaves every output as it was.
    	if ((volume != -1) && (issue != -1) && (journalXmlData != null)) {
	        JournalXml jXml = journalXmlData.GetJournalXml();
	
	        NorbeRaElement elem = jXml.GetElement(volume, issue);
	        if (elem != null) {
		        if (elem.GetAttribute("title") != null)
		            title[0] = elem.GetAttribute("title");
		        else
		            title[0] = "";
		        if (elem.GetAttribute("src") != null)
		            url[0] = elem.GetAttribute("src");
		        else
		            url[0] = "";
		        if (elem.GetAttribute("img") != null)
		            img[0] = elem.GetAttribute("img");
		        else
		            img[0] = "";
		        result = true;
	        }
       	}
        
        return result;
    }

	// get the issue data for a volume/issue including num articles
    // the issue data is cached in a map by url
    public boolean GetIssue(int volume, int issue, String[] title, String[] url, String[]  img, String[] num)
    {
        // Unlike the five-argument form, this reads journalXmlData directly. On a cache hit it
        // returns the cached title, image and count instead of the element's attributes, while the
        // url always comes from the element.
        JournalXml jXml = journalXmlData.GetJournalXml();

        NorbeRaElement elem = jXml.GetElement(volume, issue);
        boolean result = elem != null;
        if (elem != null) {
	        if (elem.GetAttribute("src") != null) {
	            url[0] = elem.GetAttribute("src");
	        } else {
	            url[0] = "";
	        }
	        
	        IssueData issueData;
	        if (issueUrlMap.containsKey(url[0])) {
	        	issueData = issueUrlMap.get(url[0]);
            	title[0] = issueData.title;
            	img[0] = issueData.img;
            	num[0] = issueData.num;
	        } else {
		        if (elem.GetAttribute("title") != null)
		            title[0] = elem.GetAttribute("title");
		        else
		            title[0] = "";
		        if (elem.GetAttribute("img") != null)
		            img[0] = elem.GetAttribute("img");
		        else
		            img[0] = "";
	    		// The count starts empty and becomes the number of media ids whose mediaicon
	    		// matches the url, but only when the library has an index and an item for that
	    		// url.
	    		num[0] = "";
	            journalLibrary = ApplicationData.Get(activity).GetJournalLibrary(activity);
	            int idx = journalLibrary.GetUrlIndex(url[0]);
	            if (idx >= 0) {
	                DownloadLibraryItem item = journalLibrary.GetItem(idx);
	                if (item != null) {
	                    ArrayList<String> idList = new ArrayList<String>();
		                MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, table);
		                mediaTable.GetTableSearchId("mediaicon", url[0], idList);
	                    num[0] = String.format("%d", idList.size());
	                }
	            } else if (ApplicationData.EP_DEBUG) {
	            	Log.i("JournalManager", "Unable to find index of url:" + url[0]);
	            }
	            
	            // cache the issue data away for the next pass
	            if (!num[0].equals("0")) {
		    		// A count of "0" is not cached, so an issue whose articles aren't processed
		    		// yet is counted again on every pass, while an empty count is cached. For
		    		// example, 12 matching ids caches "12", and later calls skip the table query.
		    		issueUrlMap.put(url[0], new IssueData(title[0], img[0], num[0]));
	            }
	        }
        }
        
        return result;
    }

	
	// article data accessors
	//-----------------------
	// get the number of categories in an issue
    public int GetNumCategories(int volume, int issue)
    {
        String [] title = new String[1];
        String [] url = new String[1];
        String [] img = new String[1];

        int result = 0;
        if (GetIssue(volume, issue, title, url, img) == true) {
            MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, table);
            // Cached results are cleared and the mediaicon selector is set to the issue url. The
            // size of the metaid1 value list returned for those selectors is the category count,
            // and the selector stays set afterwards.
            mediaTable.ClearCachedResults();
            mediaTable.AddSelector("mediaicon", url[0]);
            
            ArrayList<String> fieldsList = new ArrayList<String>();
            fieldsList.add("mediaicon");
            fieldsList.add("metaid1");
            
            ArrayList<String> valList = mediaTable.GetValueListFromCurrentSelectors("metaid1", "", fieldsList, "position");

            result = valList.size();
        }
        return result;
    }

	// get the category string for a category index
    boolean GetCategory(int volume, int issue, int categoryIndex, String [] category)
    {
        String [] title = new String[1];
        String [] url = new String[1];
        String [] img = new String[1];

        boolean result = false;
        if (GetIssue(volume, issue, title, url, img) == true) {
            // Adds no selector of its own, so the categories come from whatever selectors earlier
            // calls such as GetNumCategories or GetArticlesIdList left on the table. An index at
            // or past the list size returns false.
            MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, table);
            
            ArrayList<String> fieldsList = new ArrayList<String>();
            fieldsList.add("mediaicon");
            fieldsList.add("metaid1");
            
            ArrayList<String> valList = mediaTable.GetValueListFromCurrentSelectors("metaid1", "", fieldsList, "position");
            if (categoryIndex < valList.size()) {
                category[0] = valList.get(categoryIndex);
                result = true;
            }
        }
        
        return result;
    }

	// get the dbid list in an article category
    public int GetArticlesIdList(String category, int volume, int issue, ArrayList<String> mediaIdList)
    {
        String [] title = new String[1];
        String [] url = new String[1];
        String []  img = new String[1];

        int result = 0;
        if (GetIssue(volume, issue, title, url, img) == true) {
            MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, table);
            // The mediaicon selector stays in place, but metaid1 is cleared after the query, so a
            // following GetCategory still sees this issue without the category filter.
            mediaTable.AddSelector("mediaicon", url[0]);
            mediaTable.AddSelector("metaid1", category);
            mediaTable.GetIdList("position", mediaIdList);
            mediaTable.ClearSelector("metaid1");
            result = mediaIdList.size();
        }
        return result;
    }
	
    
	// download item callbacks
	public void downloadToStart(DownloadLibraryItem downloadLibraryItem) {}
	public void downloadStarted(DownloadLibraryItem downloadLibraryItem) {}
	/**
	 * Only a finished download triggers work, and ProcessIssue ignores urls that aren't journal
	 * issues.
	 */
	public void downloadFinished(DownloadLibraryItem downloadLibraryItem) { ProcessIssue(downloadLibraryItem); }
	public void downloadFailed(DownloadLibraryItem downloadLibraryItem) {}
	public void downloadUpdate(DownloadLibraryItem downloadLibraryItem) {}
	public void downloadFailed401(DownloadLibraryItem downloadLibraryItem) {}
    
	/**
	 * Drops the article-count cache, re-requests the journal file and processes a downloaded issue
	 * that has no media yet.
	 */
	public void OnResume()
	{
		issueUrlMap.clear();

		GetJournalXmlData().Request();

		ProcessJournalEntries();
	}
	
	/**
	 * Same steps as OnResume, then queues downloads for every issue not yet stored locally.
	 */
	public void OnStartup()
	{
		issueUrlMap.clear();

		GetJournalXmlData().Request();
	
        // process the journal.xml file looking for issues
		ProcessJournalEntries();
        
		DownloadJournalEntries();
	}

	void ProcessIssue(DownloadLibraryItem item)
	{
		// Only urls listed in volIssueMap are parsed. The handler hears of an update only when
		// ProcessXmlData returns true, and debug builds log the parse time.
		VolIssue volIssue = volIssueMap.get(item.GetURL());
		if (volIssue != null) {
		    Long start = EPTime.GetTimeMs(activity, EPTime.LOC_UTC);
		    IssueXmlData issueXmlData = new IssueXmlData(activity, this);
			if (issueXmlData.ProcessXmlData(item) == true) {
				if (jMgrHandler != null) {
					jMgrHandler.JournalManagerUpdate();
				}
			}
		    Long end = EPTime.GetTimeMs(activity, EPTime.LOC_UTC);
			if (ApplicationData.EP_DEBUG) Log.i("ApplicationData", "ProcessIssue " + (end-start) + " ms");
		}

	}
	
	/**
	 * Clears and rebuilds volIssueMap from every readable issue, with a later duplicate url
	 * overwriting an earlier one. A download is queued for each issue the library lacks or hasn't
	 * stored locally.
	 */
	void DownloadJournalEntries()
    {
        // add the contents of the journal.xml file into the download library
		volIssueMap.clear();
        for (int vIdx = 0; vIdx < GetNumVolumes(); vIdx++) {
            for (int idx = 0; idx < GetNumIssues(vIdx); idx++) {
	            String [] title = new String[1];
	            String [] url = new String[1];
	            String [] img = new String[1];
                if (GetIssue(vIdx, idx, title, url, img) == true) {
                    VolIssue volIssue = new VolIssue(vIdx, idx);
                    volIssueMap.put(url[0], volIssue);

                    DownloadLibrary journalLibrary = ApplicationData.Get(activity).GetJournalLibrary(activity);
                    DownloadLibraryItem item = journalLibrary.GetItem(url[0]);
                    if (item == null || item.GetLocal() == false) {
                        DownloadIssue(url[0]);
                    }
                }
            }
        }
    }
    
    /**
     * Processes the first locally stored issue that has no rows under its url in the mediaext
     * table, then returns, so each call handles at most one issue. Later calls from the delayed
     * message or IssueXmlDataFinishedProcessing move on to the next.
     */
    public void ProcessJournalEntries()
    {
        // go through the journal.xml file looking for issues that are downloaded
        for (int vIdx = 0; vIdx < GetNumVolumes(); vIdx++) {
            for (int idx = 0; idx < GetNumIssues(vIdx); idx++) {
	            String [] title = new String[1];
	            String [] url = new String[1];
	            String [] img = new String[1];
	            String [] num = new String[1];
                if (GetIssue(vIdx, idx, title, url, img, num)) {
                    // if the issue is downloaded but there is no media associated with it yet we
                    // have to process it
                    DownloadLibrary journalLibrary = ApplicationData.Get(activity).GetJournalLibrary(activity);
                    DownloadLibraryItem item = journalLibrary.GetItem(url[0]);
                    if (item != null && item.GetLocal()) {
                    	MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, "mediaext");
                    	 mediaTable.ClearSelector("mediaicon");
                        if (mediaTable.GetNumItemsFromIdPrimaryTable("mediaicon", url[0]) == 0) {
                        	ProcessIssue(item);
                            return;
                        }
                    }
                }
            }
        }
     }

	/**
	 * Callbacks to the owner of this manager, set through SetHandler; each call is skipped while
	 * no handler is set.
	 */
	public interface JournalManagerHandler {
		public void JournalManagerUpdate();
		public void JournalManagerFailed();
		public void JournalManagerAuthRequired();
	}
	
	public void SetHandler(JournalManagerHandler handler)
	{
		jMgrHandler = handler;
	}
	
	public void onPause()
	{
	}

	// JournalXmlData handler
	//-----------------------
	@Override
	public void JournalXmlDataUpdate()
	{
		// Downloads are listed first so that volIssueMap is filled before ProcessJournalEntries
		// reaches ProcessIssue, and a reprocess is then scheduled 5 seconds later.
		DownloadJournalEntries();
		ProcessJournalEntries();
		if (jMgrHandler != null) {
   			jMgrHandler.JournalManagerUpdate();
   		}
		
		Message msg = new Message();
        msg.what = 10;
        handler.sendMessageDelayed(msg, 5000);
	}

	@Override
	public void JournalXmlDataFailed()
	{
		// The owner hears of the failure first, then the same steps as a successful update run on
		// the journal data already loaded.
		if (jMgrHandler != null) {
			jMgrHandler.JournalManagerFailed();
		}
		DownloadJournalEntries();
		ProcessJournalEntries();
		if (jMgrHandler != null) {
   			jMgrHandler.JournalManagerUpdate();
   		}
		
		Message msg = new Message();
        msg.what = 10;
        handler.sendMessageDelayed(msg, 5000);
	}

	@Override
	public void JournalXmlDataAuthRequired()
	{
		if (jMgrHandler != null) {
			jMgrHandler.JournalManagerAuthRequired();
		}
	}

	// IssueXmlData handler
	//-----------------------
	@Override
	public void IssueXmlDataUpdate()
	{
		if (jMgrHandler != null) {
   			jMgrHandler.JournalManagerUpdate();
   		}
	}

	@Override
	public void IssueXmlDataFailed()
	{
	}

	@Override
	public void IssueXmlDataAuthRequired()
	{
	}

	@Override
	public void IssueXmlDataFinishedProcessing(int numInserted)
	{
	    // if we added or removed records, clear the map which has our cache of num articles
	    if (numInserted > 0) {
	        issueUrlMap.clear();
	        if (ApplicationData.EP_DEBUG) Log.i("JournalManager", "issueUrlMap cleared.");
	    }
		
		// Moves on to the next unprocessed downloaded issue, because each ProcessJournalEntries
		// call handles at most one.
		ProcessJournalEntries();
        
    	if (jMgrHandler != null) {
			jMgrHandler.JournalManagerUpdate();
		}
	}

	// internal classes
	//----------------------------------
	class IssueData {
		/**
		 * Cached display values for one issue url, with num holding the article count as text.
		 */
		public String title = "";
		public String img = "";
		public String num = "";
		
		IssueData(String title, String img, String num) {
			this.title = title;
			this.img = img;
			this.num = num;
		}
	}

}
