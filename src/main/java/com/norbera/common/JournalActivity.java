/*
 * Shows journal volumes as groups and their issues as child rows in an expandable list, fetching
 * the journal manager from ApplicationData in each method rather than caching it. Counts and row
 * contents come from that manager. The user profile's "like" and "note" ids become issue maps in
 * onResume, and rows use them to set their flags. Manager callbacks refresh the adapter, and only
 * the first update that brings groups expands them all. Ids of collapsed groups are captured on
 * pause and on save, then reapplied on resume and on restore.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalActivity extends NorbeRaActivity implements DefinesExpListViewHandler, View.OnClickListener, JournalManager.JournalManagerHandler, DefinesActionBarViewHandler
{
	/**
	 * Filled by FindIssuesWithIds; rows only test its values with containsValue, so the keys are
	 * never read here.
	 */
	Map<String, String> 		issueLikeUrlMap			= new HashMap<String, String>();
	Map<String, String> 		issueNoteUrlMap			= new HashMap<String, String>();
	
	private String				urn						= "";
	private DefinesExpListView 	expListView 			= null;
    private	ExpListAdapter 		expListViewAdapter 		= null;
    /**
     * Group count last seen: zero means the list has not yet been expanded for real data, and
     * JournalManagerUpdate uses this to expand only once.
     */
    private int					numListViewItems		= 0;
    /**
     * Starts empty rather than null, so the first onResume still runs restoreCollapsedState, and
     * with no ids every group gets expanded.
     */
    private long[]  			collapsedIds 			= new long[0];
    
    protected boolean BuildAgendaIdList()
    {
    	return true;
    }
    
    @Override
    protected boolean HasHandler()
    {
    	return true;
    }
    
    @Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
    	Context context = getBaseContext();
    	
		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		// The only place expListView is assigned; onStart, onDestroy and the collapsed-state
		// helpers dereference it unchecked, so this must run before them.
		expListView = new DefinesExpListView(this);
		expListView.SetHandler(this);
		verLayout.AddDefinesView(expListView, context);
		relLayout.AddDefinesView(verLayout, context);
		return relLayout;
	}
    
	/**
	 * A missing extras bundle or a null "url" value leaves urn as ""; an exception is only logged
	 * in debug builds and creation still goes on.
	 */
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		try
		{
			Bundle extras = getIntent().getExtras(); 
			if (extras != null)
			{
				urn = extras.getString("url");
				
				if(urn == null)
				{
					urn = "";
				}	    
			}
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.e("JournalActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		ApplicationData appData = ApplicationData.Get(this);
		// The manager is requested with this activity as handler before any view asks it for
		// volumes or issues.
		appData.GetJournalManager(this, this);
		return true;
	}
	
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	public void CallDidYouKnow(Context context, int dymkFlag) 
	{ 
		
	}
	
	/**
	 * Created lazily on first use; every caller goes through here, so the activity has a single
	 * adapter instance.
	 */
	public ExpListAdapter GetExpListViewAdapter()
	{
		if (expListViewAdapter == null)
		{
			expListViewAdapter = new ExpListAdapter(this);
		}
		
		return expListViewAdapter;
	}
    
    public View DefinesExpListViewGroupItemView(View v, int groupPosition, boolean nowExpanded)
    {
    	View view = null;
    	
    	// Single-element arrays serve as out-parameters that GetVolumes fills when it returns
    	// true.
    	String[] title 	= new String[1];
		String[] year 	= new String[1];
		ApplicationData appData = ApplicationData.Get(this); 
		JournalManager jMgr = appData.GetJournalManager(this, this);
			
		if (jMgr.GetVolumes(groupPosition, title, year))
		{
    		// A recycled view is reused and only refilled; a new one is created only when the list
    		// passes null.
    		if (v == null)
    		{
    			v = NorbeRaViewFactory.CreateGroupView(this.getBaseContext(), nowExpanded);
    		}
    		
    		view = NorbeRaViewFactory.FillGroupView(this.getBaseContext(), v, title[0], nowExpanded);
		}
		else
		{
			if (ApplicationData.EP_DEBUG) Log.e("JournalActivity", "Unable to get volume.");
			// A failed lookup yields an empty View so the list never receives null.
			view = new View(this);
		}

		return view;
    }

    public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild)
    {
    	View view = null;
    	
    	String[] title 	= new String[1];
		String[] url 		= new String[1];
		String[] img 		= new String[1];
		String[] num		= new String[1];
			
		ApplicationData appData = ApplicationData.Get(this); 
		JournalManager jMgr = appData.GetJournalManager(this, this);
			
		if (jMgr.GetIssue(groupPosition, childPosition, title, url, img, num))
		{
			boolean like = false;
			
			// An issue counts as liked when its url appears among the map's values.
			if (issueLikeUrlMap.containsValue(url[0]))
			{
				like = true;
			}
			
			boolean note = false;
			
			if (issueNoteUrlMap.containsValue(url[0]))
			{
				note = true;
			}
			
    		if (v == null)
    		{
    			v = NorbeRaViewFactory.CreateIssueItemView(this, img[0], title[0], num[0], like, note, true);
    		}
    		
    		// an issue numbered "0" is shown without its image
    		if (num[0].equals("0"))
    		{
    			img[0] = "";
    		}
    		
    		view = NorbeRaViewFactory.FillIssueItemView(this, v, img[0], title[0], num[0], like, note, true);
		}
		else
		{
			if (ApplicationData.EP_DEBUG) Log.e("JournalActivity", "Unable to get issue.");
			view = new View(this);
		}

		return view;
    }

    public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
    {
    	boolean didLaunch = false;
   	
		ApplicationData appData = ApplicationData.Get(this);
		JournalManager jMgr = appData.GetJournalManager(this, this);
		
		String[] title 	= new String[1];
		String[] url 		= new String[1];
		String[] img 		= new String[1];
		String[] num 		= new String[1];
		
		// A row opens the issue screen only if the lookup succeeds and its number isn't "0";
		// otherwise string 291 is toasted.
		if (jMgr.GetIssue(groupPosition, childPosition, title, url, img, num))
		{
			if (!num[0].equals("0"))
			{
	        	NorbeRaLaunchFactory.LaunchIssueActivity(this, v.getContext(), groupPosition, childPosition);
				
	        	didLaunch = true;
			}
		}
		
		if (!didLaunch)
		{
			Toast.makeText(this, EPLocal.GetString(291), Toast.LENGTH_SHORT).show();
		}
    }

    public int NumDefinesExpListViewGroupItems()
    {
    	int		numSections = GetNumberofSections();
    	
    	return numSections;
    }

    public int  NumDefinesExpListViewItems(int groupIdx)
    {
    	int numRows = GetNumberOfRows(groupIdx);
    	
    	return numRows;
    }
    
    /**
     * Long clicks are ignored.
     */
    public void DefinesExpListViewOnItemLongClick(View v, int pos, int sec) {}
    

    private void UpdateList()
    {
		GetExpListViewAdapter().notifyDataSetChanged();
    }
    
	private int GetNumberofSections() 
	{
		int numTables = 0;
		
		ApplicationData appData = ApplicationData.Get(this);
		JournalManager jMgr = appData.GetJournalManager(this, this);
		numTables = jMgr.GetNumVolumes();
		
		return numTables;
	}
	
	private int GetNumberOfRows(int section) 
	{
		int numRows = 0;
		
		ApplicationData appData = ApplicationData.Get(this);
		JournalManager jMgr = appData.GetJournalManager(this, this);
		numRows = jMgr.GetNumIssues(section);
		
		return numRows;
	}

	/**
	 * The action bar is hidden once the user is logged in.
	 */
	public boolean ActionBarHidden()
	{
		UserProfile 	up = ApplicationData.GetUserProfile(this);
		
		return up.IsLoggedIn(this);
	}

	public String ActionBarText()
	{
		return EPLocal.GetString(136);
	}

	public String ActionBarIcon()
	{
		return "button_login_xml";
	}

	public void ActionBarButtonPressed()
	{
		UserProfile up = ApplicationData.GetUserProfile(this);
		// When logged in the press does nothing; otherwise it opens the login web page with the
		// access error message key.
		if (!up.IsLoggedIn(this))
		{
			String url = "urn:norbera:all:webview:link:login_login.html";
			String msg = "error_logintoaccess";
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, url, msg);
		}
	}

	public int ActionBarHeight()
	{
		return 45;
	}

	public void UserProfileSyncSuccess()
	{
		UpdateList();
	}
	
	public void JournalManagerUpdate()
	{
		// Expands only on the first update that brings groups, so later refreshes keep the user's
		// collapsed groups; if an update still reports zero groups the count stays 0 and the next
		// update tries again.
		if (numListViewItems == 0)
		{
			numListViewItems = GetExpListViewAdapter().getGroupCount();
			if (numListViewItems != 0)
			{
				expListView.ExpandAll();
			}
		}
		
		UpdateList();
	}

	public void JournalManagerFailed()
	{
		Toast.makeText(this, EPLocal.GetString(149), Toast.LENGTH_LONG).show();
	}

	public void JournalManagerAuthRequired()
	{
		Toast.makeText(this, EPLocal.GetString(150), Toast.LENGTH_LONG).show();
	}
	
	public void onStart()
	{
		super.onStart();
		
		// Every start expands all groups; onResume, which follows onStart, then collapses the
		// groups recorded in collapsedIds.
		expListView.ExpandAll();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	
		restoreCollapsedState(collapsedIds);
		
		if (ApplicationData.EP_DEBUG) Log.i("JournalActivity", "Resuming JournalActivity.");
	    
        super.onResume();
        
        ApplicationData appData = ApplicationData.Get(this);
    	JournalManager jm = appData.GetJournalManager(this, this);
    	
    	// The like and note maps are rebuilt only when volumes are loaded; with none they keep
    	// their previous contents.
    	if (jm.GetNumVolumes() != 0)
    	{
    		UserProfile 	up = null;
    		ArrayList<String> idList = new ArrayList<String>();
		
    		up = ApplicationData.GetUserProfile(this);
    		issueLikeUrlMap.clear();
    		if (up.GetFieldArrayFromType("mediaext", "like", idList) > 0)
    		{
    			jm.FindIssuesWithIds(idList, issueLikeUrlMap);
    		}
    		
    		// idList is reused, so it is emptied before collecting note ids; otherwise like ids
    		// would also be matched as notes.
    		idList.clear();
    		issueNoteUrlMap.clear();
    		if (up.GetFieldArrayFromType("mediaext", "note", idList) > 0)
    		{
    			jm.FindIssuesWithIds(idList, issueNoteUrlMap);
    		}
    	}
    	
		jm.OnResume();
    	
		// Redraws rows so the freshly rebuilt like and note flags show.
		UpdateList();
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    
	    // Snapshot taken while the list still exists, reapplied in the next onResume.
	    collapsedIds = getCollapsedIds();
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();

		// Unbinds the drawables held by the list's view tree once the activity is destroyed.
		EPUtility.UnbindDrawables(expListView.GetView());
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        collapsedIds = getCollapsedIds();
        // Stored under "CollapsedIds", the key onRestoreInstanceState reads back.
        outState.putLongArray("CollapsedIds", collapsedIds);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        long[] ids = savedInstanceState.getLongArray("CollapsedIds");
        if (ids != null)
        {
        	restoreCollapsedState(ids);
        }
    }

    /**
     * Collects adapter group ids of every group not expanded; for example, with three groups and
     * only group 1 collapsed it returns {getGroupId(1)}.
     */
    private long[] getCollapsedIds()
    {
    	long[] ids = null;
    	
        ExpandableListAdapter adapter = (ExpandableListAdapter)GetExpListViewAdapter();
        // GetExpListViewAdapter always returns an instance, so the result is an array, empty when
        // nothing is collapsed.
        if (adapter != null)  
        {
	        ArrayList<Long> collapsedIds = new ArrayList<Long>();
	        for (int i = 0; i < adapter.getGroupCount(); i++)
	        {
	            if (!expListView.GetLv().isGroupExpanded(i))
	            {
	                collapsedIds.add(adapter.getGroupId(i));
	            }
	        }
	        
	        ids = toLongArray(collapsedIds);
        }
        
        return ids;
    }

    private void restoreCollapsedState(long[] ids)
    {
        // A null array leaves the list as it is; an empty one expands every group.
        if (ids != null)
        {
	        ExpandableListView expLv = (ExpandableListView)expListView.GetLv();
	        
	        // Notifies first so getGroupCount reflects the manager's current volumes before groups
	        // are matched by id.
	        GetExpListViewAdapter().notifyDataSetChanged();
	        ExpandableListAdapter adapter = (ExpandableListAdapter)GetExpListViewAdapter();
	        if (adapter != null)
	        {
		        // Also records the group count, which stops JournalManagerUpdate from later
		        // expanding everything.
		        numListViewItems = GetExpListViewAdapter().getGroupCount();
		        for (int i = 0; i < numListViewItems; i++)
		        {
		            long id = adapter.getGroupId(i);
		            if (inArray(ids, id))
		            {
		                expLv.collapseGroup(i);
		            }
		            else
		            {
		                expLv.expandGroup(i);
		            }
		        }
	        }
        }
    }

    /**
     * Linear scan, so restoring costs groups times saved ids comparisons.
     */
    private static boolean inArray(long[] arr, long id)
    {
        for (long curId : arr)
        {
            if (curId == id)
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Unboxes in list order; the elements come from getGroupId, which returns primitives, so none
     * are null.
     */
    private static long[] toLongArray(List<Long> list)
    {
        long[] ret = new long[list.size()];
        int i = 0;
        for (Long e : list)
        {
            ret[i++] = e.longValue();
        }
        
        return ret;
    }    	
}
