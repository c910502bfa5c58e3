/*
 * Lists the articles of one journal issue, chosen by the vol and issue extras, as an expandable
 * list grouped by category. Each time the issue is looked up in JournalManager, cached results on
 * the mediaext table are cleared and the issue URL is added as its mediaicon selector. Group and
 * row callbacks ask JournalManager for categories and article ids and cache the ids per group in
 * mediaIdListList. Item views and clicks then index that cache by position. JournalManagerUpdate
 * and onResume refresh the list as issue data arrives, and popover filters act on the same
 * mediaext table.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class IssueActivity extends NorbeRaListActivity implements
 JournalManager.JournalManagerHandler,  DefinesExpListViewHandler, View.OnClickListener, DefinesActionBarViewHandler, PopoverView.PopoverViewHandler, DefinesSearchBarViewHandler {

	/**
	 * Stays -1 until read from the intent extras; every JournalManager lookup here passes this vol
	 * and issue pair.
	 */
	private int vol = -1;
	private int issue = -1;
	/**
	 * Largest total item count seen by JournalManagerUpdate; the list is redrawn only when the
	 * count grows past it.
	 */
	private int lastNumExpListViewItems = 0;
	private String hint = EPLocal.GetString(314);
	/**
	 * One id list per category, with the index matching the group position. GetNumberOfRows fills
	 * it, and item views and clicks read it.
	 */
	private ArrayList<ArrayList<String>> mediaIdListList = new ArrayList<ArrayList<String>>();
	/**
	 * Header title; the default string is replaced by the issue title whenever GetIssue succeeds.
	 */
	private String title = EPLocal.GetString(398);
	MediaTable mediaTable = null;
	
    /**
     * Reads vol and issue, then clears the mediaext cache and adds the issue URL as the mediaicon
     * selector before the views exist. Any exception is logged and creation continues with the
     * defaults, for example a null getExtras() when no extras were passed. It always returns true.
     */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
    	
    	try {
            Bundle extras = getIntent().getExtras();
            vol = extras.getInt("vol");
            issue = extras.getInt("issue");
            mediaTable    = (MediaTable)ApplicationData.GetTable(this,"mediaext");
            
            
            JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
            // Single-element arrays serve as out-parameters that GetIssue fills.
            String[] title = new String[1];
            String[] url = new String[1];
            String[] img = new String[1];
            if (jMgr.GetIssue(vol, issue, title, url, img)) {
            	// Stored in the field so SetHandler can put the issue title in the header.
            	this.title = title[0];
            	mediaTable.ClearCachedResults();
                mediaTable.AddSelector("mediaicon",url[0]);
            	
            }
    		
    	} catch (Exception e) {
    		if (ApplicationData.EP_DEBUG) Log.e("IssueActivity","BeforeActivityCreated: " + e.getLocalizedMessage());
    	}
    	
    	return true;
    }
    
    @Override
	public void onStart() {
	  super.onStart();
	}

	// *************************************************
	//
	//   NorbeRaList overrides
	//
	// *************************************************
	
	@Override
	protected EPTable GetTable() {
		// Looked up by name on each call instead of returning the mediaTable field.
		return ApplicationData.GetTable(this,"mediaext");
	}
	
	@Override
	protected String GetTableName() {
		return "mediaext";
	}
	
	@Override
	protected boolean ShowQuickSearch() { return true; }
	
	
	@Override
    public void OnSearchBarSelect(String searchTerm) {
	  String[] title = new String[1];
      String[] url = new String[1];
      String[] img = new String[1];
      mediaTable  = (MediaTable)ApplicationData.GetTable(this,"mediaext");
      JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
      if (jMgr.GetIssue(vol, issue, title, url, img)) {
          mediaTable.ClearCachedResults();
          mediaTable.AddSelector("mediaicon",url[0]);
      }
	  if( this.ShowQuickSearch() ) {
		 if( GetTable() != null ) GetTable().ClearWhereIn();
	     NorbeRaLaunchFactory.LaunchSearchOverlay(this, this.GetTableName(), true /*overlay*/);
      }
    }
	
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		
		DefinesRelativeView relLayout = new DefinesRelativeView(this);
		
		DefinesLinearView verLayout = new DefinesLinearView(this,false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
		
		// NorbeRaListActivity
		resultsHeaderView = new DefinesTitleButtonHeaderView(this,this, IsRoot());
		((DefinesTitleButtonHeaderView)resultsHeaderView).SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView,this);
			
		actionBar = new DefinesActionBarView(this,this);
		verLayout.AddDefinesView(actionBar,this);
		
		searchBar = new DefinesSearchBarView(this, this, false);
		searchBar.SetFocus(false);
		// CaptionOverride receives the default hint as its fallback value.
		hint = EPUtility.CaptionOverride(this, "EP_CAPTION_QK_ISSUE", hint);
		searchBar.SetHint(hint);
		verLayout.AddDefinesView(searchBar,this);
		
		expListView = new DefinesExpListView(this);
		expListView.SetHandler(this);
		expListView.SetIncludeProgressBar(true);
		verLayout.AddDefinesView(expListView,this);
		
		relLayout.AddDefinesView(verLayout, this);
		
		// nameList, labelList and iconList are parallel, so a filter added to one needs matching
		// entries at the same index in the others.
		ArrayList<String> nameList = new ArrayList<String>();
        nameList.add("like");
        nameList.add("note");
  
        ArrayList<String> labelList = new ArrayList<String>();
        labelList.add(EPLocal.GetString(310));
        labelList.add(EPLocal.GetString(145));
  
        ArrayList<String> iconList = new ArrayList<String>();
        iconList.add("menu_star");
        iconList.add("menu_note");

        // stateList starts empty; FillFilters receives all four lists with the secondary-filter
        // flag set.
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
               
        boolean bShowSecondaryFilters = true;
        boolean bUseSelectorSet = false;
        EPPopoverView.FillFilters(this, "mediaext", nameList, labelList, iconList, stateList, bShowSecondaryFilters, !bUseSelectorSet);
        // Uses the list size after FillFilters and the header's height, so resultsHeaderView must
        // exist before this line.
        popover = new DefinesEPPopoverView(this,nameList, labelList, iconList, stateList, 2, nameList.size(), resultsHeaderView.GetHeight(), "mediaext", !bUseSelectorSet, this);
		
		relLayout.AddDefinesView(popover,this);
		
		// Runs after popover is assigned; with a null popover it would leave the button unchanged.
		SetFilterButton();
				
		return relLayout;
	}

	
	/**
	 * Returns the category count. When that count exceeds the cached group lists, mediaIdListList
	 * is replaced with one empty list per category. Example: 2 lists cached and 3 categories gives
	 * three new empty lists; a later count of 1 keeps the old lists.
	 */
	int GetNumberOfSections() {
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
		int numCategories = jMgr.GetNumCategories(vol, issue);		
		if (this.mediaIdListList.size() < numCategories) {
			mediaIdListList = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < numCategories; i++) {
				this.mediaIdListList.add(new ArrayList<String>());
			}
		}
		return numCategories;
	}
	
	@Override
	public int GetNumberOfRows(int groupIndex) {
		int numArticles = 0; 
		String[] category = new String[1];
		mediaIdListList.get(groupIndex).clear();
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
		if (jMgr.GetCategory(vol, issue, groupIndex, category)) {
			numArticles = jMgr.GetArticlesIdList(category[0], vol, issue, mediaIdListList.get(groupIndex));
			if (numArticles > 0)
			expListView.DismissProgressBar();
		}
		return numArticles;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupPosition, boolean isExpanded) {
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
		String[] category = new String[1];
		if (jMgr.GetCategory(vol, issue, groupPosition, category)) {
			ArrayList<String> mediaIdList = new ArrayList<String>();
			jMgr.GetArticlesIdList(category[0], vol, issue, mediaIdList);
			v = NorbeRaViewFactory.FillGroupView(this, v == null ? NorbeRaViewFactory.CreateGroupView(this, isExpanded) : v, category[0], isExpanded);
		}
		else {
			if (ApplicationData.EP_DEBUG) Log.e("IssueActivity","Unable to get category.");
			v = NorbeRaViewFactory.CreateGroupView(this, isExpanded);
		}
		return v;
	}
	
	@Override
	public View DefinesExpListViewItemView(View v,int groupPosition, int childPosition,boolean isLastChild) {	
	  
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
		String[] title = new String[1];
        String[] url = new String[1];
        String[] img = new String[1];
        
        if (jMgr.GetIssue(vol, issue, title, url, img)) {
        	mediaTable  = (MediaTable)ApplicationData.GetTable(this,"mediaext");
            MediaData mediaData = new MediaData();
            
        	if (mediaTable.GetTableDataOnlyNameAndMeta3(mediaIdListList.get(groupPosition).get(childPosition), mediaData)) {                
        		boolean bLike = ApplicationData.GetUserProfile(this).ItemExists(this, "mediaext", "like", mediaData.GetId());
                boolean bNote = ApplicationData.GetUserProfile(this).ItemExists(this, "mediaext", "note", mediaData.GetId());
                boolean bDownloaded = false;      
                DownloadLibraryItem item = ApplicationData.Get(this).GetDownloadLibrary(this).GetItem(mediaData.GetURL());
                // Counts as downloaded only when the library has an entry for the article URL and
                // that entry reports GetLocal().
                if( null != item ) { if( item.GetLocal() ) bDownloaded = true; }
                boolean bAuth = false;
        		String expireDate = mediaData.GetStop();
        		String currDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
        		// Authorised only with a non-empty stop date and a CompareDate2(current, stop)
        		// result of zero or less. The current date is formatted as YYYY-MM-DD for the
        		// comparison.
        		if (expireDate.length() > 0 && EPUtility.CompareDate2(currDate, expireDate) <= 0) {
        			bAuth = true;
        		}
                return NorbeRaViewFactory.FillMediaIntHtmlItemView(this, v == null ? NorbeRaViewFactory.CreateMediaIntHtmlItemView(this) : v, mediaData, bLike, bNote, bAuth, bDownloaded);
        	}		
        }
        else {
			if (ApplicationData.EP_DEBUG) Log.e("IssueActivity","Unable to get issue");
		}
        return NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);		        
	}
	
	@Override
	public boolean PopoverButtonPress(String name, boolean state) {
     
		
		
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
		String[] title = new String[1];
        String[] url = new String[1];
        String[] img = new String[1];
        if( jMgr.GetIssue(vol, issue, title, url, img)) {
        	this.title = title[0];
        	mediaTable.ClearCachedResults();
            mediaTable.AddSelector("mediaicon",url[0]);
        }
        
	  // launch popover filter handler
	  boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, name, state);

      UpdateList();
      actionBar.UpdateActionBar();

      // handle case where the filtering on category removes all the items in the list
	  int num = NumDefinesExpListViewItemsAllGroups();
	  if( 0 == num ) {    
		mediaTable.ClearWhereIn();
		EPPopoverView popoverView = popover.GetPopover();
		popoverView.SetState(this, name, false);  // turn off filter to get rid of no items
		ApplicationData.GetUserProfile(this).Remove(this, "mediaext", "filter", name);
		popoverView.NoMatchingItemsDialog(this);
		UpdateList();
	  }
      // Called again because the fallback above may have changed the filter state.
      actionBar.UpdateActionBar();
         
	  return bLaunchedPopoverFilter;
	}
	

	/**
	 * Sets the header's first right button to the filter-on or plain filter image, depending on
	 * whether the popover reports an active filter.
	 */
	void SetFilterButton() {
        if( null != popover ) {
           if( popover.GetPopover().FilterActive() ) {
              resultsHeaderView.SetButtonImg(this,"results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1); 
           } else {
              resultsHeaderView.SetButtonImg(this,"results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);	                 
           }
        }
    }
	

	@Override
	public void DefinesExpListViewOnItemClick(View v,int groupPosition, int childPosition) {
		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
		String[] title = new String[1];
        String[] url = new String[1];
        String[] img = new String[1];
        if (jMgr.GetIssue(vol, issue, title, url, img)) {
        	mediaTable  = (MediaTable)ApplicationData.GetTable(this,"mediaext");
            MediaData mediaData = new MediaData();
        	if (mediaTable.GetTableData(mediaIdListList.get(groupPosition).get(childPosition), mediaData)) {
        		// launch the media item along with the ids of all articles in the issue
           	    ArrayList<String> idList = new ArrayList<String>();
           	    // Example: groups holding [a, b] and [c] give idList [a, b, c].
           	    for (int idx = 0; idx < mediaIdListList.size(); idx++) {
           	        idList.addAll(mediaIdListList.get(idx));
           	    }
           	    NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", title[0], mediaData, idList,true);
        	}		
        }
	}
	
	protected boolean BuildActivityAfterViewsCreated() {
		   return true;
	}
	
	public void CallDidYouKnow(final Context context, final int sponsorTableFlag) { }

	@Override
	protected boolean HasHandler() { return true; }

	@Override
	public void JournalManagerUpdate() {
		int numExpListViewItems = NumDefinesExpListViewItemsAllGroups();
		if( 0 == numExpListViewItems )
	    {
			JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
			String[] title = new String[1];
	        String[] url = new String[1];
	        String[] img = new String[1];
			if (jMgr.GetIssue(vol, issue, title, url, img)) {
				this.title = title[0];
				((DefinesTitleButtonHeaderView)resultsHeaderView).SetTitle(this.title);
				mediaTable.ClearCachedResults();
	            mediaTable.AddSelector("mediaicon",url[0]);
			}
		    GetExpListViewAdapter().notifyDataSetChanged();
			expListView.ExpandAll();
	    }
	    else if( numExpListViewItems > lastNumExpListViewItems ) {
		    expListView.DismissProgressBar();
	    	lastNumExpListViewItems = numExpListViewItems;
	    	GetExpListViewAdapter().notifyDataSetChanged();
	    	expListView.ExpandAll();
	    }
	}
	
	@Override
	public void JournalManagerFailed() { }
	
	@Override
	public void JournalManagerAuthRequired() { }
	
	
	@Override
	public void onResume() {
		super.onResume();
		int num = NumDefinesExpListViewItemsAllGroups();
		if (num == 0) {
			if (ApplicationData.isOnline(this)) {
				JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, this);
				String[] title = new String[1];
		        String[] url = new String[1];
		        String[] img = new String[1];
		        mediaTable  = (MediaTable)ApplicationData.GetTable(this,"mediaext");
				if (jMgr.GetIssue(vol, issue, title, url, img)) {
					this.title = title[0];
					mediaTable.ClearCachedResults();
		            mediaTable.AddSelector("mediaicon",url[0]);
				} 
				Toast.makeText(this, "Issue loading....", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, "Unable to load, no network connection!", Toast.LENGTH_LONG).show();
			}
		}
		PopoverHint("");
	}
	
}
