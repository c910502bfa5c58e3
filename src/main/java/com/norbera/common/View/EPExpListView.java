package com.norbera.common.View;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbera.common.Adapter.EPBaseExpListAdapter;

//
// EPExpListView
//
// The expandable list of EPBaseListActivity: shows the adapter's groups and rows and hands
// child clicks and long presses to the adapter. The group views draw their own indicator.
//
public class EPExpListView extends ExpandableListView
{
	public EPExpListView(Context context, EPBaseExpListAdapter adapter)
	{
		super(context);
		setGroupIndicator(null);
		setCacheColorHint(0);
		setAdapter(adapter);
		setOnChildClickListener(adapter);
		setOnItemLongClickListener(adapter);
	}

	// Groups stay open: a click on a group header does nothing
	public void noCollapse()
	{
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
}
