/*
 * Adapts a ListDataSource to an ExpandableListView that it creates and owns, using sections as
 * groups and rows as children, and hands view creation and filling to a ViewAdapter. Initialize
 * must run before Reload, Redraw or any notify call, because those use the list it builds. In
 * non-expandable mode the group indicator is hidden and group 0 is expanded again after each data
 * change and group draw, so the list acts as a flat list. Taps and long presses are mapped back to
 * a TableData row and passed to the optional selection handler. Expand state is saved when the
 * view goes inactive and restored when it becomes active.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norbera.common.Data.TableData;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class EPListView extends BaseExpandableListAdapter implements EPViewInterface {

	/**
	 * Receives the TableData row behind a tap or long press; neither callback runs when no handler
	 * was given.
	 */
	public interface EPListViewSelectionHandler
	{
		void OnListItemSelection(TableData selection);
		void OnListItemLongPress(TableData selection);
	}
	
	protected ViewAdapter viewAdapter = null;
	protected ListDataSource dataSource = null;
	protected ExpandableListView expListView = null;
	protected EPListViewSelectionHandler selectionHandler = null;
	protected Context context = null;
	protected boolean bExpandable = false;
	protected int numViewTypes = 1;
	/**
	 * Holds one entry per section, 1 for expanded and 0 for collapsed; SaveExpandState fills it
	 * and RestoreExpandState reads it.
	 */
	protected ArrayList<Integer> expandState = new ArrayList<Integer>();

public EPListView(Context newContext, boolean bExpandableFlag, ListDataSource lds,
		ViewAdapter va, EPListViewSelectionHandler handler) {
	context = newContext;
	bExpandable = bExpandableFlag;
	viewAdapter = va;
	dataSource = lds;
	selectionHandler = handler;
}

/**
 * Child type values returned by the data source must lie in 0 to numTypes-1 so the list can
 * recycle views by type.
 */
public void SetNumViewTypes(int numTypes) {
	numViewTypes = numTypes;
}

/**
 * The data source refreshes its content first, so the list rebuilds its rows from the new data.
 */
public void Reload() {
	dataSource.Update();
	notifyDataSetChanged();
}

public void Redraw() {
	notifyDataSetChanged();
	if (bExpandable == false)
	{
		expListView.expandGroup(0);
	}
}

public void ViewActive(boolean active) {
	if (active)
		RestoreExpandState();
	else
		SaveExpandState();
}

public void Initialize() {
	expListView = new ExpandableListView(context);
	expListView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	expListView.setAdapter(this);
	expListView.setBackgroundColor(Color.TRANSPARENT);
	expListView.setCacheColorHint(Color.TRANSPARENT);

	if (bExpandable == false)
	{
		expListView.setGroupIndicator(null);
	}
	else {
		// Older platform versions use a different indicator drawable, and both branches place it
		// from 5dp to 5dp plus 35dp.
		if (android.os.Build.VERSION.SDK_INT < 18)
		{
			int resID = ApplicationData.GetResourceByName("carat_2x_xml", "drawable", context);
			expListView.setGroupIndicator(context.getResources().getDrawable(resID));
			expListView.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
		}
		else {
			int resID = ApplicationData.GetResourceByName("carat_w_xml", "drawable", context);
			expListView.setGroupIndicator(context.getResources().getDrawable(resID));
			expListView.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
		}
	}

	expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
				int childPosition, long id) {
			if(ApplicationData.EP_DEBUG){Log.i("DefinesExpListView", "onChildClick("+groupPosition+", "+childPosition+")");}

			OnSelected(view, groupPosition, childPosition);
			// Returning false leaves the click unconsumed, so the list still applies its default
			// handling.
			return false;
		}
    });

	expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			ExpandableListView lv = (ExpandableListView)parent;
			// The listener gets a flat position over the visible rows, and converting it to a
			// packed position recovers group and child. On a group row the child index is -1 and
			// is passed on unchanged.
			long pos = lv.getExpandableListPosition(position); 
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);

			if(ApplicationData.EP_DEBUG){Log.i("DefinesExpListView", "onChildLongClick("+groupPos+", "+childPos+")");}

			OnLongPress(view, groupPos, childPos);
			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}
    });

}

public void ExpandAll()
{
	if (expListView != null)
	{
		int numGroups = dataSource.GetNumSections();
		for (int idx = 0; idx < numGroups; ++idx)
		{
			if (expListView.isGroupExpanded(idx) == false)
				expListView.expandGroup(idx);
		}
	}
}
public void RestoreExpandState()
{
	if (expListView != null)
	{
		// Every group is expanded instead of applying stale state when nothing is saved or when
		// the section count differs from the saved count, for example 3 saved and 4 now.
		if (expandState.size() == 0)
		{
			ExpandAll();
		}
		else {
			int numGroups = dataSource.GetNumSections();
			if (expandState.size() != numGroups)
			{
				ExpandAll();
			}
			else {
				for (int idx = 0; idx < numGroups; ++idx)
				{
					if (expandState.get(idx) == 1)
						expListView.expandGroup(idx);
					else
						expListView.collapseGroup(idx);
				}
			}
		}
	}
}

public void SaveExpandState()
{
	if (expListView != null)
	{
		expandState.clear();
		for (int idx = 0; idx < dataSource.GetNumSections(); ++idx)
		{
			expandState.add(expListView.isGroupExpanded(idx) ? 1 : 0);
		}
	}
}

public View GetListView() {
	return expListView;
}

protected int GetGroupCount() {
	return dataSource.GetNumSections();
}

protected void OnLongPress(View view, int groupPos, int position) {
	// The data source takes the row before the section here, the reverse of the GetRowType
	// argument order.
	TableData td = dataSource.GetRowData(position, groupPos);
	if (selectionHandler != null)
	{
		selectionHandler.OnListItemLongPress(td);
	}
}

protected void OnSelected(View view, int groupPos, int position) {
	TableData td = dataSource.GetRowData(position, groupPos);
	if (selectionHandler != null)
	{
		selectionHandler.OnListItemSelection(td);
	}
}

// begin ExpandableListView methods
@Override
public Object getChild(int groupPosition, int childPosition) {
	return null;
}


@Override
public long getChildId(int groupPosition, int childPosition) {
	// Group 2, child 4 gives 3*1000000+5 = 3000005. Group ids are multiples of 1000000, so a child
	// id differs from its group's id while childPosition+1 stays below 1000000, which the stable
	// ids depend on.
	return (groupPosition+1)*1000000 + (childPosition+1);
}


@Override
public int getChildTypeCount() {
	return numViewTypes;
}


@Override
public int getChildType(int groupPosition, int childPosition) {
	return dataSource.GetRowType(groupPosition, childPosition);
}


@Override
public View getChildView(int groupPosition, int childPosition,
		boolean isLastChild, View convertView, ViewGroup parent) {
	if (viewAdapter != null) {
		TableData td = dataSource.GetRowData(childPosition, groupPosition);
		// A recycled view is only refilled, and Create runs only when the list offers no view to
		// reuse.
		if (convertView == null) {
			convertView = viewAdapter.Create(td);
		}
		viewAdapter.Fill(convertView, td);
		return convertView;
	}
	return null;
}


@Override
public int getChildrenCount(int groupPosition) {
	return dataSource.GetNumRows(groupPosition);
}


@Override
public Object getGroup(int groupPosition) {
	return null;
}


@Override
public int getGroupCount() {
	int temp = dataSource.GetNumSections();
	return temp;
}


@Override
public long getGroupId(int groupPosition) {
	return (groupPosition+1)*1000000;
}


@Override
public View getGroupView(int groupPosition, boolean isExpanded,
		View convertView, ViewGroup parent) {
	if (viewAdapter != null) {
		TableData td = dataSource.GetSection(groupPosition);
		if (convertView == null) {
			convertView = viewAdapter.CreateGroupView(context, td);
		}	
		if (bExpandable == false)
			expListView.expandGroup(0);
		// The list shows the view that FillGroupView returns, which may differ from convertView.
		return viewAdapter.FillGroupView(context, convertView, td);
	}
	return null;
}


@Override
public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
}


@Override
public void notifyDataSetChanged() {
	super.notifyDataSetChanged();
	// In flat mode group 0 is expanded again after each change, so its rows stay shown.
	if (bExpandable == false)
	{
		expListView.expandGroup(0);
	}
}


@Override
public void notifyDataSetInvalidated() {
	super.notifyDataSetInvalidated();
	if (bExpandable == false)
	{
		expListView.expandGroup(0);
	}
}


@Override
public boolean hasStableIds() {
	return true;
}
// end ExpandableListView methods
}
