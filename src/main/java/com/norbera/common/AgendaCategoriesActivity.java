/*
 * Shows the agenda's categories as a list, with a "schedule at a glance" row at the top, and opens
 * a per-category agenda screen when a row is tapped. The title and the categories XML are loaded
 * before the layout exists. SetHandler then builds a header, an action bar, the list and a filter
 * popover. NumDefinesListViewItems fills four parallel lists (index, title, image, session count)
 * that DefinesListViewItemView reads by position. A cached row count of zero forces that rebuild,
 * so each filter change or resume resets the count and notifies the adapter.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------
public class AgendaCategoriesActivity extends NorbeRaActivity implements 
DefinesListViewHandler, PopoverView.PopoverViewHandler, DefinesActionBarViewHandler
{
	// fields --------------------------------------------------
	private String table = "agenda";
	private String title = "";
	/**
	 * Parallel lists filled together in NumDefinesListViewItems, so one position addresses the
	 * same row in all four.
	 */
	private ArrayList<Integer> catIndex = new ArrayList<Integer>();
    private ArrayList<String> catTitle = new ArrayList<String>();
    private ArrayList<Drawable> catDrawable = new ArrayList<Drawable>();
    private ArrayList<Integer> catCount = new ArrayList<Integer>();
	/**
	 * Loaded in BeforeActivityCreated; while it is null, NumDefinesListViewItems reports -1 rows.
	 */
	private CategoriesXml catXml = null;
	
	private DefinesListView definesListView = null;
	private DefinesEPPopoverView popover = null;
	private DefinesActionBarView actionBar = null;

    private BaseAdapter listViewAdapter = null;
    /**
     * Zero means the row data is stale and must be rebuilt on the next count request.
     */
    private int numDefinesListViewItems = 0;
	
	// methods -------------------------------------------------

	// BuildActivityAfterViewsCreated - derived from activity - called from OnCreate - return true if
	// derived Activity calls BuildActivity() OnCreate
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	// BeforeActivityCreated - called on create before layout created
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// The title falls back in order: the "title" extra, then the configured layout title, then
		// localized string 91.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			title = extras.getString("title");
			if (title == null) title = "";
		}
		if (title.equals("")) title = ApplicationData.GetLayoutTitle(this, "AgendaCategories");
		if (title.equals("")) title = EPLocal.GetString(91);
		
        catXml = ApplicationData.GetCategoriesXml(this);
		
		return true;
	}
	
    // events ---------------------------------------------------
	@Override
    public void onStart()
    {
        super.onStart();
    }

	@Override
	public void CallDidYouKnow(Context context, int whichTip)
	{
		// empty - no did you knows on this activity
	}

    //--------------------------------------------------------------------------------------------
    // DefinesListViewHandler
    @Override
    public int NumDefinesListViewItems()
    {
    	// The count is cached: once rows are built, later calls return the stored count until a
    	// caller resets it to zero.
    	if (numDefinesListViewItems == 0)
    	{
    		if (catXml == null) return -1;
    		
	        int tot;
	        int cnt = 0;
	
	        // With four categories, tot is 5: row 0 is the glance row and rows 1 to 4 map to
	        // category elements 0 to 3.
	        tot = catXml.GetNumSubItems(0)+1;	// add 1 for all schedule glance
	
	        // Cleared before refilling so a rebuild after a filter change does not append
	        // duplicate rows.
	        catIndex.clear();
	        catTitle.clear();
	        catDrawable.clear();
	        catCount.clear();
	        
	        for (int idx=0; idx<tot; idx++)
	        {
	        	int catNum;
	        	String txt = "";

	        	int count;
	            BitmapDrawable img;
	            
	            if (idx == 0) // schedule at a glance
		        {
		        	txt = ApplicationData.GetDefine(this, "EP_SCHEDULEGLANCE_TITLE");
		        }		        
		        else
		        {
		        	// get the category name
		        	catNum = idx-1; 
		            txt = catXml.GetElement(catNum).GetAttribute("s").trim();
		        }
	            
	        	if (ApplicationData.GetDefine(this, "EP_LARGE_DATA_MODE").equals("true"))
	        	{
	        		// set count to -1 to avoid opening database to get count
	        		count = -1;
	        	}
	        	else
	        	{
					// get the item count within the category
					AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
					// Clearing the date selector makes the count span every day rather than a
					// single day.
					agendaTable.ClearSelector("date");
					agendaTable.AddSelector("parent", "");	// no subsessions
					if (idx == 0) count = agendaTable.GetNumItems();
					else
					{
						// The user's current category selector is saved, replaced by this row's
						// category for the count, then restored. With a user category "A", the
						// count for "B" is taken with categoryid=B, and A is put back afterwards.
						String userCategory = agendaTable.GetSelectorValue("categoryid");
						agendaTable.AddSelector("categoryid", txt);
						count = agendaTable.GetNumItems();
						agendaTable.ClearSelector("categoryid");
						if (!userCategory.equals("")) agendaTable.AddSelector("categoryid", userCategory);
					}
	        	}
	
				// now retreive the image - if any
				// images are based on the order in event.xml
	            String name  = "";
	            String namei = "";
	        
				CategoriesXml catXml = ApplicationData.GetCategoriesXml(this);
	        
	            // The glance row always uses a bundled asset, because name stays empty for it and
	            // the load below falls through to the assets.
	            if (idx == 0) // schedule at a glance
	            {
	                if (NorbeRaActivity.bHighDensity)
	                {
	                	namei+="images/cat_cell_bg_black@2x.png";
	                }
	                else
	                {
	                	namei+="images/cat_cell_bg_black.png";
	                }
	            }        
	            else
	            {
	            	// Category images are looked up by the element's id attribute, giving
	            	// event_images/cat_bg_<id>.png, or the @2x file on high-density screens.
	            	NorbeRaElement typeElem = catXml.GetElement(0,idx-1);
	            	if (typeElem != null)
	            	{
						String strId = typeElem.GetAttribute("id");					
						if (NorbeRaActivity.bHighDensity)
						{
								namei += "event_images/cat_bg_" + strId + "@2x.png";
						}
						else
						{
								namei += "event_images/cat_bg_" + strId + ".png";
						}
		            	
						// An empty or null path here means no event image was found, and the asset
						// with the same relative name is used instead.
						name = ApplicationData.Get(this).GetEventImagePath(this, namei);
	            	}
	            }        
	        
	            // load the image data
	            Resources res = getResources();
	        
	            if ((name == null) || (name.equals("")))
	            {
	            	// no event image path - load from the assets
	            	img = new BitmapDrawable(res, EPUtility.CreateBitampFromAssets(this, namei));
	        	}
	            else
				{
					img = new BitmapDrawable(name);
				}
	
		        // keep the values
	        	cnt++;
		        catIndex.add(idx);
		        catTitle.add(txt);
		        catDrawable.add(img);
		        catCount.add(count);
	        }
        	// cnt equals tot here, because every loop pass adds one row.
        	numDefinesListViewItems = cnt;
    	}
        return(numDefinesListViewItems);
    }

	//---------------------------------------------------------------------------------------------
	@Override
    protected boolean HasHandler()
    {
        return true;    // true indicates DefinesView controller
    }

	@Override
	public void DefinesListViewOnItemClick(final View v, final int pos)
	{
		Intent intent;
		// The base context is used only for reading defines; intents are created from the activity
		// itself.
		final Context context = getBaseContext();
		
        // Row 0 opens the category screen with an empty type, which shows all sessions. Other rows
        // use pos-1 to reach the same category element the row was built from.
        if (pos == 0)	// list of all sessions - schedule at a glance
        {
    		if (ApplicationData.EP_DEBUG) Log.i("AgendaCategoriesActivity", "DefinesListViewOnItemClick: " + "Schedule at a glance");
           
            intent = CreateIntent(this, "AgendaCategory");
            intent.putExtra("type", "");
            intent.putExtra("title", ApplicationData.GetDefine(context, "EP_SCHEDULEGLANCE_TITLE"));
    		startActivityForResult(intent, 0);
        }
        else
        {
        	int item = pos-1;
        	
            if (ApplicationData.EP_DEBUG) Log.i("AgendaCategoriesActivity", "DefinesListViewOnItemClick: " + catXml.GetElement(item).GetAttribute("s"));
       	
            intent = CreateIntent(this, "AgendaCategory");
            // The category's "s" attribute serves as both the filter value and the title of the
            // opened screen.
            intent.putExtra("type", catXml.GetElement(item).GetAttribute("s"));
            intent.putExtra("title", catXml.GetElement(item).GetAttribute("s"));
    		startActivityForResult(intent, 0);
        }
	}
  	
	@Override
	public BaseAdapter GetListViewAdapter()
	{
		// Created once and reused, so notifyDataSetChanged calls elsewhere act on the adapter the
		// list is bound to.
		if (listViewAdapter == null) listViewAdapter = new CustomViewAdapter(this);
		
		return(listViewAdapter);
	}

	@Override
	public View DefinesListViewItemView(View view, int position)
	{
		View newView;
		
		// A null view means no recycled row is available, so one is created. Otherwise the
		// recycled row is refilled with this position's data.
		if (view == null)
		{
			newView = NorbeRaViewFactory.CreateAgendaCategoryView(this, catIndex.get(position), 
					catTitle.get(position), catDrawable.get(position), catCount.get(position), true);
		}
		else
		{
			newView = NorbeRaViewFactory.FillAgendaCategoryView(this, view, catIndex.get(position),
					catTitle.get(position), catDrawable.get(position), catCount.get(position), true);
		}
		
		return(newView);
	}
	
	//---------------------------------------------------------------------------------------------
	// SetHandler - called when defines views - return the root view to use
	@Override
	protected DefinesView SetHandler(DefinesView rootView)
	{
		DefinesRelativeView relLayout;
		DefinesLinearView verLayout;
		final Context context = getBaseContext();
		
        // The relative layout is the root: the vertical stack holds the header, action bar and
        // list, and the popover is added to the root after them so it can overlay the stack.
        relLayout = new DefinesRelativeView(context);
		
		// create a vertical linear layout within the relative layout
        verLayout = new DefinesLinearView(context, false);
        verLayout.SetWidthWrap(false);
        
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		verLayout.AddDefinesView(resultsHeaderView, context);
		
    	actionBar = new DefinesActionBarView(this, this);
    	verLayout.AddDefinesView(actionBar, this);
    	
    	// The list view is supplied by the caller as rootView and is wrapped here, not created.
    	definesListView = (DefinesListView)rootView;
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, context);
		
		relLayout.AddDefinesView(verLayout, context);
		
        // fill the popover list
        int autoSelNum=0;
		// Three parallel lists for the popover: each item's key, its label and its icon name, kept
		// in step by adding to all three together.
		final ArrayList<String> popoverItemList = new ArrayList<String>();
		final ArrayList<String> popoverItemLabels = new ArrayList<String>();
		final ArrayList<String> popoverItemIcons = new ArrayList<String>();
		
		popoverItemList.add("like");
		popoverItemLabels.add(EPLocal.GetString(310));
		popoverItemIcons.add("menu_star");
		// autoSelNum counts the entries added in this method, from 2 to 4. With the schedule
		// button shown and credit tracking enabled it reaches 4.
		autoSelNum++;
		
		popoverItemList.add("note");
		popoverItemLabels.add(EPLocal.GetString(145));
		popoverItemIcons.add("menu_note");
		autoSelNum++;
	
		if (!ApplicationData.Get(this).EP_HIDE_SCHEDULE_BUTTON)
		{
			popoverItemList.add("schedule");
			popoverItemLabels.add(EPLocal.GetString(311));
			popoverItemIcons.add("menu_schedule");
			autoSelNum += 1;
		}
	
		if (ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true"))
		{
			// add credit filter if enabled
			String tmpText;
	
			tmpText = EPLocal.GetString(312);
			// The credit label is built as string 312, a space, the configured caption and a
			// trailing space.
			tmpText += " ";
			tmpText += ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
			tmpText += " ";
	
			popoverItemList.add("credit");
			popoverItemLabels.add(tmpText);
			popoverItemIcons.add("menu_credits");
			autoSelNum++;
		}
	
		// fill in the initial values
		final ArrayList<Boolean> initalSetting = new ArrayList<Boolean>();
		// Fills initalSetting with each filter's starting state for this table before the popover
		// is built from it.
		EPPopoverView.FillFilters(this, table, popoverItemList, popoverItemLabels, popoverItemIcons, initalSetting);

		// The popover is built here and must exist before SetFilterButton runs, since that reads
		// the popover's filter state.
		popover = new DefinesEPPopoverView(this, popoverItemList, popoverItemLabels, 
		        popoverItemIcons, initalSetting, autoSelNum, popoverItemList.size(),
		        resultsHeaderView.GetHeight(),
		        table, true, this);
		relLayout.AddDefinesView(popover, context);

		// set the initial action bar button icon
        SetFilterButton();
		
		return relLayout;
	}

	@Override
	public void onClick(View button)
	{
		final Context context = getBaseContext();
		
        // The tag matches the one given to the header's right button in SetFilterButton.
        if (button.getTag().equals("results:filter"))
        {
    		popover.GetPopover().Show();

    		NorbeRaActivity.DidYouKnow(context, EPLocal.GetString(321), EPLocal.GetString(207));        	  
        }
        else if (button.getTag().equals("HomeButton"))
        {
            super.onClick(button);  // call base for correct behavior
        }
	}
    
	//---------------------------------------------------------------------------------------------
    public void onResume()
    {
        super.onResume();
        // Resetting the count makes the notify below rebuild rows with filters that may have
        // changed on other screens.
        numDefinesListViewItems = 0;
        
        // refresh the popover
        popover.GetPopover().UpdateFilterState(this);
        SetFilterButton();
        actionBar.UpdateActionBar();
    	
		GetListViewAdapter().notifyDataSetChanged();
    }
  
	//---------------------------------------------------------------------------------------------
	void SetFilterButton()
	{
        // set the correct button state and image
        if (popover.GetPopover().FilterActive())
        {
       		resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
		else
		{
       		resultsHeaderView.SetButtonImg(this, "results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
	}

	//-----------------------------------------------------------------------------------------
    // PopoverViewHandler interface
    //-----------------------------------------------------------------------------------------
    public boolean PopoverButtonPress(String itemName, boolean selected)
    {
    	boolean retval;
    	
		// After a filter toggle the header icon, row data and action bar are all refreshed so they
		// show the new filter state.
		retval = popover.GetPopover().ButtonPress(this, itemName, selected);
       
		// set the correct button state
		SetFilterButton();
		numDefinesListViewItems = 0;

		// update the results view
		GetListViewAdapter().notifyDataSetChanged();
		
		// update the action bar
		actionBar.UpdateActionBar();
        
		return retval;
    }

	@Override
	public void ActionBarButtonPressed()
	{
	    // called when the actionbar button is pressed - clear all filters
		popover.ClearAllFilters(this);
		// Clearing all filters invalidates the cached rows, just as a single toggle does.
		numDefinesListViewItems = 0;
		
        // refresh the popover
        popover.UpdateFilterState(this);
        SetFilterButton();
        
		// update the results view
		GetListViewAdapter().notifyDataSetChanged();
		
		// update the action bar
		actionBar.UpdateActionBar();
	}

	@Override
	public boolean ActionBarHidden()
	{
		// The bar stays hidden before the popover exists and whenever no filter is active.
		if (popover == null) return true;
        if (!popover.GetPopover().FilterActive()) return true;
        else return false;
	}


	@Override
	public String ActionBarText()
	{
		String txt;
		
		// The text reads as localized string 257, then ": ", then whatever the popover appends for
		// the active filters.
		txt = EPLocal.GetString(257);
		txt += ": ";
		txt = popover.GetCurrentFilterString(txt);
		
		return(txt);			
	}

	@Override
	public String ActionBarIcon()
	{
		return("button_filter_off_xml");				
	}

	@Override
	public int ActionBarHeight()
	{
		return 45;				
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos)
	{
		// return true since the short touch and long touch are the same
		return true;
	}

}
//--------------------------------------------------------------------------------------------
