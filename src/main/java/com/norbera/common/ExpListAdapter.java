/*
 * onGroupExpanded and onGroupCollapsed record each group's state by position, and
 * getGroupIsExpanded reads it back. All counts and views come from the handler. Ids are plain
 * positions and are reported unstable. Group and child objects are always null, so callers work
 * from positions.
 */
package com.norbera.common;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.norbera.common.Defines.DefinesExpListViewHandler;

//
// ExpListAdapter
//
// Expandable list adapter whose groups and rows come from a DefinesExpListViewHandler;
// remembers which groups are open so a rebuilt list can restore them
//
public class ExpListAdapter extends BaseExpandableListAdapter
{
	private DefinesExpListViewHandler handler;
	/**
	 * Keyed by group position, not by group. If groups are reordered, a stored state applies to
	 * whichever group now holds that slot.
	 */
	private SparseBooleanArray expandedGroups = new SparseBooleanArray();

	public ExpListAdapter(DefinesExpListViewHandler handler)
	{
		this.handler = handler;
	}

	public boolean getGroupIsExpanded(int groupPosition)
	{
		// A group that was never expanded or collapsed reads false.
		return expandedGroups.get(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
		super.onGroupExpanded(groupPosition);
		expandedGroups.put(groupPosition, true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition)
	{
		super.onGroupCollapsed(groupPosition);
		expandedGroups.put(groupPosition, false);
	}

	@Override
	public int getGroupCount()
	{
		return handler.NumDefinesExpListViewGroupItems();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return handler.NumDefinesExpListViewItems(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids repeat across groups, since each is only the child position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// The ids are positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child row can be selected.
		return true;
	}
}
