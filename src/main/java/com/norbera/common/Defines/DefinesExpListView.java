/*
 * Wraps an ExpandableListView in a vertical LinearLayout, optionally preceded by an indeterminate
 * progress spinner and followed by an empty view. The setters for handler, clickability, empty
 * view and progress bar take effect only if called before BuildView, which reads them once. The
 * adapter and the click and long-click reactions all come from the DefinesExpListViewHandler.
 * While a progress bar is included the list starts hidden until DismissProgressBar swaps them, and
 * RestoreExpand and ExpandAll do nothing until BuildView has created the list.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norbera.common.ApplicationData;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPUtility;

public class DefinesExpListView extends DefinesView {
	private LinearLayout progressLayout = null;
	private ProgressBar progressBar = null;
	private boolean bIncludeProgressBar = false;
	private View emptyView = null;
	
	/**
	 * Subclasses set this to true so group rows cannot be toggled by tapping and show no
	 * indicator.
	 */
	protected boolean bNoCollapse = false;
	private ExpandableListView lv = null;
	private boolean clickable = true;
	private boolean bDividers = true;
	
	private DefinesExpListViewHandler handler;
	
	public DefinesExpListView(Context context) {
		super(context);
	}
	
	public DefinesExpListView(NorbeRaElement element, Activity activity, DefinesExpListViewHandler handler) {
		super(element, activity);
		this.handler = handler;
	}

	public void SetHandler(DefinesExpListViewHandler handler) {
		this.handler = handler;
	}
	
	public void SetClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public void SetEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}
	
	/**
	 * Needs a handler; with none this throws NullPointerException.
	 */
	public void notifyDataSetChanged(Activity activity) {
		handler.GetExpListViewAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Mirrors the adapter's expanded state into the list for each group index below the handler's
	 * count; indices at or beyond the adapter's getGroupCount are collapsed. For example, with 3
	 * groups reported by the handler and 2 in the adapter, group 2 is collapsed.
	 */
	public void RestoreExpand() {
        if(lv != null) {
        	int num = handler.NumDefinesExpListViewGroupItems();
        	for(int idx = 0; idx < num; ++idx) {
	        	if(idx < handler.GetExpListViewAdapter().getGroupCount() && handler.GetExpListViewAdapter().getGroupIsExpanded(idx)) {
	        		lv.expandGroup(idx);
	        	} else {
	        		lv.collapseGroup(idx);
	        	}
	        }
        }
	}
	
	/**
	 * Iterates over the handler's group count and expands only groups not already expanded.
	 */
	public void ExpandAll() {
        if(lv != null) {
        	int num = handler.NumDefinesExpListViewGroupItems();
        	for(int idx = 0; idx < num; ++idx) {
	        	if(!lv.isGroupExpanded(idx)) {
	        		lv.expandGroup(idx);
	        	}
	        }
        }
	}
	
	public void SetIncludeProgressBar(boolean bIncludeProgressBar) {
		this.bIncludeProgressBar = bIncludeProgressBar;
	}
	
	/**
	 * Checking progressBar alone covers progressLayout because BuildView creates both together.
	 */
	public void DismissProgressBar() {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);  
			progressLayout.setVisibility(View.GONE);
		}
		if(lv != null) {
			lv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View BuildView(Context context) {
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setBackgroundColor(this.bgColor);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		if(bIncludeProgressBar) {
			progressLayout = new LinearLayout(context);
			progressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			progressLayout.setGravity(Gravity.CENTER);
			linLayout.addView(progressLayout);
			progressBar = new ProgressBar(context);   
			progressBar.setIndeterminate(true);   
			progressLayout.addView(progressBar);
		}
		
		lv = new ExpandableListView(context);
		lv.setBackgroundColor(this.bgColor);
		// Re-applies a HideDividers call made before the list existed, when only the flag could be
		// set.
		if(!bDividers) {
			HideDividers();
		}
		if(bNoCollapse) {
			lv.setGroupIndicator(null);

			lv.setOnGroupClickListener(new OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
		}  else {
			// Below API level 18 the carat_2x_xml drawable is used, otherwise carat_w_xml; both
			// sit in bounds from 5dp to 40dp.
			if(Build.VERSION.SDK_INT < 18) {
				int resID = ApplicationData.GetResourceByName("carat_2x_xml", "drawable", context);
				lv.setGroupIndicator(context.getResources().getDrawable(resID));
				lv.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
			} else {
				int resID = ApplicationData.GetResourceByName("carat_w_xml", "drawable", context);
				lv.setGroupIndicator(context.getResources().getDrawable(resID));
				lv.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
			}
		}
		// A cache colour hint of 0 is transparent, so scrolling doesn't paint a solid colour over
		// the custom background.
		lv.setCacheColorHint(0);
		lv.setClickable(clickable);
		lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lv.setTag("ExpListView");
		if(emptyView != null) {
			lv.setEmptyView(emptyView);
		}
		if(handler != null) {
			lv.setAdapter(handler.GetExpListViewAdapter());
			lv.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					if(ApplicationData.EP_DEBUG) Log.i("DefinesExpListView", "onChildClick(" + groupPosition + ", " + childPosition + ")");
					handler.DefinesExpListViewOnItemClick(v, groupPosition, childPosition);
					// Returning false leaves the list's default child-click handling in place
					// after the handler runs.
					return false;
				}
			});
			
			lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapter, View v,
						int position, long id) {
					// The id is decoded as a packed position into group and child; returning true
					// consumes the long click.
					int childPosition = ExpandableListView.getPackedPositionChild(id);
					int groupPosition = ExpandableListView.getPackedPositionGroup(id);
					if(ApplicationData.EP_DEBUG) Log.i("DefinesExpListView", "onChildLongClick(" + groupPosition + ", " + childPosition + ")");
					handler.DefinesExpListViewOnItemLongClick(v, groupPosition, childPosition);
					return true;
				}
			});
		} else {
			// Without a handler the list gets no adapter and no click listeners.
			if(ApplicationData.EP_DEBUG) Log.e("DefinesExpListView", "handler == null");
		}
		
		linLayout.addView(lv);
		
		// Because setEmptyView was called, the list switches its own and emptyView's visibility
		// depending on whether the adapter is empty.
		if(emptyView != null) {
			linLayout.addView(emptyView);
		}
		
		// Stays hidden until DismissProgressBar shows it.
		if(bIncludeProgressBar) {
			lv.setVisibility(View.GONE);
		}
		
		return linLayout;
	}

	/**
	 * Before BuildView this only records the flag for BuildView to apply; afterwards it also
	 * removes the dividers from the existing list.
	 */
	public void HideDividers() {
		ExpandableListView lv = GetLv();
		if(lv != null) {
			lv.setDivider(null);
			lv.setDividerHeight(0);
		}
		bDividers = false;
	}
	
	public void HideIndicators() {
	}
	
	public ExpandableListView GetLv() {
		return lv;
	}

}
