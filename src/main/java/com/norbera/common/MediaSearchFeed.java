/*
 * Provides media search results to a now-feed and answers only search queries. SetSearchTerm
 * matches the term against name and description in the media table named in the constructor. It
 * passes a preallocated list of 30 MediaData as the result holder and stores the returned count.
 * In the feed, row 0 is a banner and rows 1 to numMedia map to list entries at position-1.
 * Selecting a row launches that item together with the ids of every listed entry of the same media
 * type. The "mediaext" table is first routed through a journal issue lookup.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;

import java.util.ArrayList;

public class MediaSearchFeed extends NowFeedClass implements NowFeedInterface, ImageReceivedCallback
{
	private String table = "";
	private MediaTable mediaTable = null;
	
	private int numMedia = 0;

    protected ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
    private String searchTerm = "";
    private int timeInterval = 0;
    
    MediaSearchFeed(Activity act, NowFeedHandler handler, String tableURIString)
	{
		super(act,handler);
		table = tableURIString;
		mediaTable = (MediaTable)ApplicationData.GetTable(act, table);
		
		// Thirty reusable MediaData objects are passed to the table search as the holder for its
		// results.
		for( int i = 0; i < 30; i++ ) {
			mediaDataList.add( new MediaData() );
		}
	}
	
	@Override
	public void SetSearchTerm(Context context, String searchTerm)
	{
		this.searchTerm = searchTerm;
		// The search runs at once and synchronously whenever the term changes.
		GetMatchingMedia( context );
	}
	
	// get matching media from the database
	protected int GetMatchingMedia(Context context)
	{
		if (ApplicationData.EP_DEBUG) Log.i("MediaSearchFeed", "Searching");

		String[] columns = { "name", "description" };
		// The same term is matched against both columns, and the results are ordered by "name".
		String[] arg = { searchTerm, searchTerm };
		numMedia = mediaTable.GetTableSearch(columns, arg, "name", mediaDataList);
		
		if (ApplicationData.EP_DEBUG) Log.i("SessionSearchFeed", "Matching Media: " + numMedia);

		return numMedia;
	}

	public int GetFirstTimerInterval()
	{
		return 0;
	}

	public int GetTimerInterval()
	{
		// timeInterval starts at 0 and nothing in this class changes it.
		return timeInterval;
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType type)
	{
		return type == NowFeedQueryType.NowFeedQuerySearch;
	}

	public View GetBannerView(Context context)
	{
		View view = null;
		
		// The "mediaext" table gets the article banner; every other table gets a media banner
		// titled from the "Media" activity title.
		if (table.equals("mediaext")) {
			view = NorbeRaViewFactory.CreateIconBannerCellView(context,"nav_articlesearch","Articles");
		} else {
			String article = ApplicationData.GetActivityTitle(context, "Media");
			view = NorbeRaViewFactory.CreateIconBannerCellView(context,"nav_media",article);
		}

		return view;
	}

	@Override
	public void setHandler(NowFeedHandler handler)
	{
		this.nowFeedHandler = handler;
	}

	@Override
	public int GetNumItems(Context context)
	{
		// One extra row is counted for the banner, so 4 matches give 5 rows; zero matches give 0
		// rows, which means no banner either.
		return (numMedia > 0) ? numMedia+1 : 0;
	}

	@Override
	public void Selected(Activity act, Context context, int position, String idStr)
	{
		// Position 0 is the banner, so selecting it does nothing.
		if (position != 0)
		{
			MediaData mediaData = (MediaData) mediaDataList.get(position-1);
            ArrayList<String> list = new ArrayList<String>();
            // The ids of entries whose type equals the selected item's type are gathered and
            // passed along as the associated ids.
            for(int i = 0; i < mediaDataList.size(); i++) {
                if(((MediaData)mediaDataList.get(i)).GetType().equals(mediaData.GetType())) {
                    list.add(((MediaData)mediaDataList.get(i)).GetId());
                }
            }
            
			if (table.equals("mediaext")) {
				JournalManager jMgr = ApplicationData.Get(context).GetJournalManager(act,null);
				int[] volume = new int[1];
				int[] issue = new int[1];
				// The item's icon value is the key for the journal issue lookup. The one-element
				// arrays act as out-parameters that FindIssue and GetIssue fill in. Nothing is
				// launched unless all three lookups succeed.
				if (jMgr.FindIssue(mediaData.GetIcon(), volume, issue)) {
					String[] useTitle = new String[1];
					String[] url = new String[1];
					String[] image = new String[1];
					if (jMgr.GetIssue(volume[0], issue[0], useTitle, url, image)) {
						// This replaces the mediaTable field with the "mediaext" table.
						mediaTable = (MediaTable)ApplicationData.GetTable(context, "mediaext");
						MediaData data = new MediaData();
						if (mediaTable.GetTableData(mediaData.GetId(), data)) {
							NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(act, "mediaext", useTitle[0], mediaData, list, true);
						}
					}
				}
            } else {
				String name = "";
				NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(act,table,name,mediaData,list);
            }
		}
	}

	@Override
	public View GetView(final NowActivity act, Context context, int position, String idStr)
	{
		View view = null;
		if (position == 0)
		{
			view = GetBannerView(context);
		}
		else
		{
			// The list index is offset by one because of the banner row.
			MediaData mediaData = (MediaData) mediaDataList.get(position-1);
            view = NorbeRaViewFactory.CreateMediaCell(act, mediaData, true);
		}
		return view;
	}
	
	@Override
	protected void TimerUpdate(Context context)
	{
		
	}
	
	/* ImageReceivedCallback methods */
	
	@Override
	public void onImageReceived(Activity activity, ImageDisplayer displayer)
	{
		// The displayer is run on the activity's UI thread, where view updates have to happen.
		activity.runOnUiThread(displayer);
	}

}
