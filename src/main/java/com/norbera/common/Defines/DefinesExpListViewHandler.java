/*
 * Supplies DefinesExpListView with its adapter and group count and receives item clicks and long
 * clicks by group and child position. The two view-building methods and NumDefinesExpListViewItems
 * are not called by DefinesExpListView itself.
 */
package com.norbera.common.Defines;

import android.view.View;

import com.norbera.common.ExpListAdapter;

public interface DefinesExpListViewHandler {
	public View DefinesExpListViewGroupItemView(View view, int groupPosition, boolean isExpanded);
	public View DefinesExpListViewItemView(View view, int groupPosition, int childPosition, boolean isLastChild);
	
	public ExpListAdapter GetExpListViewAdapter();
	public int NumDefinesExpListViewGroupItems();
	public int NumDefinesExpListViewItems(int index);
	public void DefinesExpListViewOnItemClick(View view, int groupPosition, int childPosition);
	public void DefinesExpListViewOnItemLongClick(View view, int groupPosition, int childPosition);
}
