/*
 * Count and row views come from the handler. Rows carry no data objects, and each id is simply the
 * position.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesListViewHandler;

//
// CustomViewAdapter
//
// List adapter whose rows come from a DefinesListViewHandler
//
public class CustomViewAdapter extends BaseAdapter
{
	protected DefinesListViewHandler handler;

	public CustomViewAdapter(DefinesListViewHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public int getCount()
	{
		return handler.NumDefinesListViewItems();
	}

	@Override
	public Object getItem(int pos)
	{
		// There are no item objects; callers use the position with the handler.
		return null;
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
		// The handler gets the recycled view, which may be null, and must return a filled row.
		return handler.DefinesListViewItemView(v, pos);
	}
}
