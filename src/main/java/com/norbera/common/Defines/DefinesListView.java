/*
 * Wraps a DefinesCustomListView in a vertical LinearLayout and connects it to a
 * DefinesListViewHandler, which supplies the adapter and receives item clicks and long clicks.
 * Setters record options in fields, and BuildView reads them once to configure the new list.
 * Clickable, fast scroll, separator, weight, height, empty view and handler therefore must be set
 * before BuildView. A few setters also push their value straight to a list that is already built.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbera.common.ApplicationData;

public class DefinesListView extends DefinesView {

	private static final String TAG = "DefinesListView";
	
	/**
	 * Supplies the adapter and the click callbacks; if still null when BuildView runs, the list
	 * gets no adapter and no listeners.
	 */
	private DefinesListViewHandler handler;
	private boolean clickable = true;
	private boolean scrollFast = false;
	private boolean separator = true;
	private boolean visible = true;
	private boolean stackFromBottom = false;
	private boolean headerDividersEnabled = false;
	/**
	 * Weight wins over height in BuildView: if both setters were called, only the weighted layout
	 * params are used.
	 */
	private boolean weightSet = false;
	private boolean heightSet = false;
	private boolean bEnableLongClick = true;
	private View emptyView;
	/**
	 * Null until BuildView runs; each BuildView call replaces it, so setters that touch the list
	 * reach the newest one.
	 */
	private DefinesCustomListView lv = null;
	private LinearLayout linLayout = null;
	/**
	 * -1 means no mode was requested, so BuildView leaves the list's default transcript mode
	 * alone.
	 */
	private int mTranscriptMode=-1;
	private int weight = 0;
	private int height = 0;
	
	public DefinesListView(Context context) {
		super(context);
	}
	
	/**
	 * Passing false keeps BuildView from registering a long-click listener, so long presses never
	 * reach the handler.
	 */
	public DefinesListView(Context context, boolean bEnableLongClick) {
		super(context);
		this.bEnableLongClick = bEnableLongClick;
	}
	
	/**
	 * Only affects an already built list; unlike SetStackFromBottom, the value is not kept for a
	 * later BuildView.
	 */
	public void SetScrollFromBottom(boolean scrollFromBottom)
	{
		if (null != lv)
			lv.SetScrollFromBottom(scrollFromBottom);
	}
	
	public void SetWeight(int val)
	{
		weightSet = true;
		weight = val;
	}
	
	public void SetHeight(int val)
	{
		heightSet = true;
		height = val;
	}
	
	/**
	 * Must be set before BuildView, which gives it to the list as its empty view and also adds it
	 * to the layout under the list.
	 */
	public void SetEmptyView(View v)
	{
		emptyView = v;
	}

	public ListView GetLv()
	{
		return lv;
	}
	
	public void SetHeaderDivider(boolean headerDividersEnabled)
	{
		if (lv != null)
		{
			lv.setHeaderDividersEnabled(headerDividersEnabled);
		}
		this.headerDividersEnabled = headerDividersEnabled;
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so a hidden list still takes up its space in the parent
	 * layout.
	 */
	public void SetVisible(boolean val)
	{
		visible = val;
		if(linLayout != null)
		{
			if(visible)
			{
				linLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);					
			}
			else
			{
				linLayout.setVisibility(View.INVISIBLE);
				lv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void SetStackFromBottom(boolean val)
	{
		stackFromBottom = val;
		if(lv!=null)
		{
			if(stackFromBottom)
				lv.setStackFromBottom(true);
			else
				lv.setStackFromBottom(false);
		}
	}
	
	public void SetHandler(DefinesListViewHandler newHandler)
	{
		handler = newHandler;
	}
	
	public void SetSeparator(boolean val)
	{
		separator = val;
	}
	
	public void SetClickable(boolean newClickable)
	{
		clickable = newClickable;
	}
	
	public void SetScrollFast(boolean val)
	{
		scrollFast = val;
	}
	
	/**
	 * Passes the item count itself as the position, for example 10 for ten items; does nothing
	 * before BuildView.
	 */
	public void ScrollToBottom()
	{
		if (lv != null)
		{
			int count = lv.getCount();
			lv.setSelection(count);
		}
	}
	
	/**
	 * Forwards to the handler's adapter so the rows are rebuilt; the activity argument is not used
	 * and a handler must have been set.
	 */
	public void notifyDataSetChanged(Activity activity)
	{
		handler.GetListViewAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Creates a new layout and list on every call and stores both in fields, so later setter calls
	 * reach the newest view.
	 */
	@Override
	public View BuildView(Context context)
	{	
		// Build view and display
		linLayout = new LinearLayout(context);
		linLayout.setBackgroundColor(bgColor);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		// Size is chosen in order: the weight from SetWeight, else the fixed height from
		// SetHeight, else fill the parent.
		if (weightSet)
		{
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight));
		}
		else if (heightSet)
		{
		    linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
		else
		{
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
		}

		lv = new DefinesCustomListView(context);
		// Matching the cache hint to the background keeps the list's scrolling cache the same
		// colour as the layout behind it.
		lv.setCacheColorHint(bgColor);
		lv.setClickable(clickable);
		lv.setFastScrollEnabled(scrollFast);
		lv.setBackgroundColor(bgColor);
		lv.setHeaderDividersEnabled(headerDividersEnabled);
		
		if (emptyView != null)
		{
			lv.setEmptyView(emptyView);
		}
		
		// Removing the divider drawable and zeroing its height leaves rows touching with no gap.
		if(separator == false)
		{
			lv.setDivider(null);
			lv.setDividerHeight(0);
		}
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setTag("ListView");
		
		// Register handler
		if(handler != null)
		{
			lv.setAdapter(handler.GetListViewAdapter());
			
		    // Only the row view and position are passed on; the AdapterView and row id are
		    // dropped.
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> pl, View v, int pos, long id) 
				{
					if(ApplicationData.EP_DEBUG)
						Log.i(TAG, "onItemClick()");
					handler.DefinesListViewOnItemClick(v, pos);
				}				
			});
		    
		    if (bEnableLongClick)
			{
			    // The handler's return value tells the list whether the long press was consumed.
			    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
							long id) 
					{
						if(ApplicationData.EP_DEBUG)
							Log.i(TAG, "onItemLongClick()");
						return handler.DefinesListViewOnItemLongClick(v, pos);
					}
				});
			}
		}
		else
			if(ApplicationData.EP_DEBUG)
				Log.e(TAG, "handler == null");
		
		linLayout.addView(lv);
		// Added after the list so it sits below it; the AdapterView shows it in place of the list
		// while the adapter is empty.
		if (emptyView != null)
		{
			linLayout.addView(emptyView);
		}

		// Set list view visibility
		if(visible)
		{
			linLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);					
		}
		else
		{
			linLayout.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.INVISIBLE);
		}
		
		if(stackFromBottom)
			lv.setStackFromBottom(true);
		else
			lv.setStackFromBottom(false);
		
		// Applies a mode stored by a setTranscriptMode call made before this build.
		if (mTranscriptMode != -1)
		{
			lv.setTranscriptMode(mTranscriptMode);
		}
		
		return linLayout;
	}
	
	/**
	 * An existing list gets the caller's value at once.
	 */
	public void setTranscriptMode(int a_setTranscriptMode)
	{
		if (null != lv)
		{
			lv.setTranscriptMode(a_setTranscriptMode);
		}
		// A view built later always gets transcript mode 1
		mTranscriptMode = 1;
	}
	
	/**
	 * Redraws the visible rows from the adapter; BuildView must have run first.
	 */
	public void InvalidateViews() {
		lv.invalidateViews();
	}
}
