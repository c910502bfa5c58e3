package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.IssueXml;
import com.norbera.common.Util.EPUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Tracks one issue xml download, matched by issueUrl. When it finishes, the file is parsed on a
 * background thread and new items are inserted on the handler's thread one message at a time, with
 * progress reported through IssueXmlDataHandler.
 */
public class IssueXmlData
{
	public interface IssueXmlDataHandler
	{
		public void IssueXmlDataUpdate();
		public void IssueXmlDataFailed();
		public void IssueXmlDataAuthRequired();
		public void IssueXmlDataFinishedProcessing(int numItems);
	}
	String					err		= "";
	String					path 	= "";
	IssueXmlDataHandler 	handler = null;
	IssueXml				issueXml = null;
	String					issueUrl = "";
	Activity				activity = null;
	Context					context = null;
	IssueXmlAsyncTask		issueXmlAsyncTask = null;
	/**
	 * Cursor and success count for the insert loop in insertXmlDataHandler. Both are reset in
	 * onPostExecute before the first message is sent.
	 */
	int						curProcessedMediaIdx = 0;
	int						numInsertedMediaIdx = 0;
	
	public IssueXmlData(Activity activity, IssueXmlDataHandler handler)
	{
		this.activity = activity;
		
		this.handler = handler;
	}

	public void downloadToStart(DownloadLibraryItem di) {}

	public void downloadStarted(DownloadLibraryItem di) {}

	/**
	 * Failures of downloads whose URL differs from issueUrl are ignored.
	 */
	public void downloadFailed(DownloadLibraryItem di) 
	{
		if (issueUrl.equals(di.GetURL()))
		{
			if (handler != null)
			{
				handler.IssueXmlDataFailed();
			}
		}
	}

	public void downloadUpdate(DownloadLibraryItem di) {}
	
	/**
	 * Built once from path as it is at the first call. A later change of path does not rebuild it.
	 */
	public IssueXml GetIssueXml()
	{
		if (issueXml == null)
		{
			issueXml = new IssueXml(path);
		}
		
		return issueXml;
	}
	
	/**
	 * Only queues the background task, so it returns true at once. The real outcome arrives later
	 * through IssueXmlDataFinishedProcessing.
	 */
	boolean ProcessXmlData(DownloadLibraryItem item)
	{
		issueXmlAsyncTask = new IssueXmlAsyncTask(item);
		issueXmlAsyncTask.execute();
		
		return true;
	}

	public void downloadFinished(DownloadLibraryItem item) 
	{
		// Only local, finished downloads of issueUrl are handled. A missing file is logged in
		// debug builds only and the handler is not told.
		if (this.issueUrl.equals(item.GetURL()) && (item.GetLocal()))
		{
			// check the file exists, if so, process it
			File tmpXmlFile = new File(item.GetFilePath());
			
			if (!tmpXmlFile.exists())
			{
				if (ApplicationData.EP_DEBUG) 
				{
					Log.i("IssueXmlData", "Issue download item not found. Item Url       = " + item.GetURL());
					Log.i("IssueXmlData", "Issue download item not found. IssueUrl       = " + this.issueUrl);
					Log.i("IssueXmlData", "Issue download item not found. FileNameNoPath = " + item.GetFileNameNoPath());
					Log.i("IssueXmlData", "Issue download item not found. BasePath       = " + item.GetBasePath());
					Log.i("IssueXmlData", "Issue download item not found. FilePath       = " + item.GetFilePath());
				}
			}
			else
			{
				if (ProcessXmlData(item))
				{
					if (handler != null)
					{
						// Fires as soon as the task is queued, before any item is parsed or
						// inserted.
						handler.IssueXmlDataUpdate();
					}
				}
			}
		}
	}

	public void ReRequest() 
	{
		
	}

	public void Request() 
	{
		
	}

	public void downloadFailed401(DownloadLibraryItem item) 
	{
		if (this.issueUrl.equals(item.GetURL()))
		{
			if (handler != null)
			{
				handler.IssueXmlDataAuthRequired();
			}
		}
	}

	public void OnResume()
	{
		Request();
	}
	
    public void SetContext(Context context) 
    {
    	this.context = context;
    }
    
    /**
     * Runs in doInBackground. It fills four parallel lists, where index k of each belongs to the
     * same item. Items whose id is already in the media table are skipped. Returns true only if at
     * least one new item was collected.
     */
    boolean LoadXmlIntoDatabase(DownloadLibraryItem item, ArrayList<MediaData> mediaList, ArrayList<ArrayList<String>> categoryListList,
    	 	 		 ArrayList<ArrayList<String>> tagListList, ArrayList<ArrayList<String>> authorListList)
    {
    	// Collect the issue items that are not yet in the media table
    	boolean success = false;

		// Only new items take a position. For items A (already stored), B and C, B gets "0" and C
		// gets "1".
		int absPos = 0;

		if (item != null)
		{
			path = item.GetFilePath();
			if (ApplicationData.EP_DEBUG) Log.i("IssueXmlData", "Found issue.xml at:"+path);
			
			if (item.ParseXml(path))
			{
				// validate the issue xml against its schema
				
				if (XsdValidation.ValidateIssue(activity, path))
				{
					issueXml = GetIssueXml();
					if (issueXml.OpenFile(activity, item.GetFilePath()))
					{
						//------ extras table	
						MediaTable mt = null;
						mt = (MediaTable)ApplicationData.GetTable(activity, "mediaext");
						
						if (mt != null)
						{
							NorbeRaElement tmpElem = null;
							
							int numItems = issueXml.GetNumItems();
							
							for (int e=0; e<numItems; e++)
							{
								int numSubElements = issueXml.GetNumSubItems(e);
								
								for (int i=0; i<numSubElements; i++)
								{
									String auth_expires = "";
									// The group element's name attribute becomes the single
									// category of every item in that group.
									if (issueXml.GetElem(e) != null)			{ auth_expires = issueXml.GetElem(e).getAttribute("name");		}
									
									ArrayList<String> categoryList = new ArrayList<String>();
									categoryList.add(auth_expires);
									
									tmpElem = issueXml.GetSubElement("item", e, i);
									if (tmpElem != null)
									{
										auth_expires = "";
										if ((tmpElem.GetAttribute("auth_expires") != null) && (tmpElem.GetAttribute("auth_expires") != ""))				{ auth_expires = tmpElem.GetAttribute("auth_expires");		}
	
										String title = "";
										if ((tmpElem.GetAttribute("title") != null) && (tmpElem.GetAttribute("title") != ""))							{ title = tmpElem.GetAttribute("title");					}
										String type = "";
										if ((tmpElem.GetAttribute("type") != null) && (tmpElem.GetAttribute("type") != ""))								{ type = tmpElem.GetAttribute("type");						}
										String src ="";
										if ((tmpElem.GetAttribute("src") != null) && (tmpElem.GetAttribute("src") != ""))								{	src = tmpElem.GetAttribute("src");						}
	
										String id = "";
										// Every item gets the issue xml's own URL as its auth_url.
										String auth_url = item.GetURL();
										String revision = "";
										String position = Integer.toString(absPos);
										
										// additional data
										String desc = "";
										ArrayList<String> tagList = new ArrayList<String>();
										ArrayList<String> authorList = new ArrayList<String>();
										
										// Single quotes are doubled, so "it's" is stored as
										// "it''s". Authors, tags and the summary get the same
										// treatment.
										title = title.replace("'", "''");
										
										// getElements for sub objects
										ArrayList<NorbeRaElement> groupList = new ArrayList<NorbeRaElement>();
										tmpElem.GetSubElementsNonRecursive("author", groupList);
										for(int j=0; j<groupList.size(); j++)
										{
											String author = groupList.get(j).GetAttribute("name");
											author = author.replace("'", "''");
											
											authorList.add(author);
										}
										
										groupList.clear();
										tmpElem.GetSubElementsNonRecursive("tag", groupList);
										for(int j=0; j<groupList.size(); j++)
										{
											String tag = groupList.get(j).GetAttribute("name");
											tag = tag.replace("'", "''");
											
											tagList.add(tag);
										}
	
										groupList.clear();
										tmpElem.GetSubElementsNonRecursive("summary", groupList);
										// When several summary elements exist, only the last one
										// is kept.
										for(int j=0; j<groupList.size(); j++)
										{
											desc = groupList.get(j).GetText();
											desc = desc.replace("'", "''");
										}
										
										// The id depends only on src. Two items with the same src
										// in one file both pass the check below, because nothing
										// is inserted until the UI loop runs.
										id 				= EPUtility.SHA1_20(src);
										MediaData mediaData	= new MediaData();
										
										// if it does not exist then we can insert it
										if (!mt.GetItemFromId(id, mediaData))
										{
											mediaData.Init(id, title, "", auth_expires, desc, type, src, "", auth_url, revision, position);
											
											mediaList.add(mediaData);
											categoryListList.add(categoryList);
											tagListList.add(tagList);
											authorListList.add(authorList);
											
											absPos++;
										}
									}
									else
									{
										if (ApplicationData.EP_DEBUG)  Log.e("IssueXmlData", "Unable to get item elem from IssueXml");
									}
								}
							}						
						}
						else
						{
							if (ApplicationData.EP_DEBUG)  Log.e("IssueXmlData", "Unable to fetch media table");
						}
					}
					else
					{
						if (ApplicationData.EP_DEBUG) Log.e("IssueXmlData", "Unable to parse issue "+ item.GetFilePath()+" error line:");
					}
				}
				else
				{
					if (ApplicationData.EP_DEBUG) Log.e("IssueXmlData", "Validation failed");
				}
			}
			else
			{
				if (ApplicationData.EP_DEBUG)  Log.e("IssueXmlData", "Xml Validation failed");
			}
		}
		else
		{
			if (ApplicationData.EP_DEBUG) 
			{
				Log.e("IssueXmlData", "issue.xml does not exist at expected location " + path);
			}
		}
		
		// A file whose items are all already stored yields false.
		if (absPos > 0)
		{
			success = true;
		}
		
		return success;
    }
    
    private class IssueXmlAsyncTask extends AsyncTask<Void, Void, Void> 
    {
    	protected DownloadLibraryItem 			item;
    	protected ArrayList<MediaData> 			mediaList = new ArrayList<MediaData>();
    	protected ArrayList<ArrayList<String>> 	categoryListList = new ArrayList<ArrayList<String>>();
    	protected ArrayList<ArrayList<String>> 	tagListList = new ArrayList<ArrayList<String>>();
    	protected ArrayList<ArrayList<String>> 	authorListList = new ArrayList<ArrayList<String>>();
    	
    	public IssueXmlAsyncTask(DownloadLibraryItem item)
    	{
    		this.item = item;
    	}
    	
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The boolean result is not used. The number of inserted items is reported at the end
			// of the insert loop instead.
			LoadXmlIntoDatabase(item, mediaList, categoryListList, tagListList, authorListList);
			return null;
		}

		@Override
	    protected void onPostExecute(Void v) 
	    {
			// after we load the new xml into memory, we must now insert it into the db
			curProcessedMediaIdx = 0;
			numInsertedMediaIdx = 0;
			Message msg = new Message();
			msg.what 	= 10;
			insertXmlDataHandler.sendMessageDelayed(msg, 100);
	    }
		
		/**
		 * Handler() binds to the looper of the thread that constructs the task.
		 */
		private Handler insertXmlDataHandler = new Handler()
		{
	    	public void handleMessage(Message msg)
	        {
	    		String confid = ApplicationData.GetCurrentConfid(activity);
	    		MediaTable mt = null;
				mt = (MediaTable)ApplicationData.GetTable(activity, "mediaext");
	    		
	    		int totalNumMediaIdx = mediaList.size();
	    		
	    		// Each message inserts one item and schedules the next 10 ms later. Once the
	    		// cursor reaches the list size, the count of fully stored items is reported.
	    		if (curProcessedMediaIdx < totalNumMediaIdx)
	    		{
    				MediaData mediaData = mediaList.get(curProcessedMediaIdx);
    				ArrayList<String> categoryList = categoryListList.get(curProcessedMediaIdx);
    				ArrayList<String> tagList = tagListList.get(curProcessedMediaIdx);
    				ArrayList<String> authorList = authorListList.get(curProcessedMediaIdx);
					if (InsertTableEntry(mt, confid, mediaData, categoryList, tagList, authorList))
					{
						numInsertedMediaIdx++;
					}
					
					curProcessedMediaIdx++;
					
					// insert the next item after a short delay so the UI thread is not blocked
					Message tmp = new Message();
					tmp.what = 10;
					insertXmlDataHandler.sendMessageDelayed(tmp, 10);
	    		}
	    		else
	    		{
	    			handler.IssueXmlDataFinishedProcessing(numInsertedMediaIdx);
	    		}
	        }
		};
    
		/**
		 * Returns false when any metadata list is empty or fails to store, even if the item row
		 * itself was added. An item without tags therefore does not count.
		 */
		private boolean InsertTableEntry(MediaTable mt,
										 String confid,
										 MediaData mediaData,
										 ArrayList<String> categoryList,
										 ArrayList<String> tagList,
										 ArrayList<String> authorList)
		{
			boolean success = true;
			
			if (mt.AddItem(confid, mediaData))
			{
				// An empty list skips the add call through short-circuit evaluation.
				if ((categoryList.size() <= 0) || !mt.AddMetadata1(confid, mediaData.GetId(), categoryList)) 
				{
					success = false;
				}
				if ((tagList.size() <= 0) || !mt.AddMetadata2(confid, mediaData.GetId(), tagList)) 
				{
					success = false;
				}
				if ((authorList.size() <= 0) || !mt.AddMetadata3(confid, mediaData.GetId(), authorList)) 
				{
					success = false;
				}
			}
			else
			{
				if (ApplicationData.EP_DEBUG) Log.e("IssueXmlData", "Unable to add item "+ mediaData.GetId() + " " + mediaData.GetName());
			}
			
			return success;
		}
    }
}
