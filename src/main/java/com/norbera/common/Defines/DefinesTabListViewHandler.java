/*
 * Callbacks that a tab list's owner implements to supply item counts, group and item views, click
 * and long-click handling and the list adapter, each keyed by tab or group index.
 */
package com.norbera.common.Defines;

import android.view.View;

import com.norbera.common.ExpListAdapter;

public interface DefinesTabListViewHandler {
	int NumDefinesTabListViewItems( int tabNumber );
	
	View DefinesTabListViewGroupItemView(View convertView,
			int groupIdx, boolean isExpanded);
	
	View DefinesTabListViewItemView(View convertView,
			int groupIdx, int childPosition, boolean isLastChild);
	
	void DefinesTabListViewOnItemClick( View child, int groupIdx, int childIdx );

	ExpListAdapter GetTabListViewAdapter(DefinesExpListViewHandler handler);
	
	void DefinesTabListViewOnItemLongClick( View child, int groupIdx, int childIdx );


}
