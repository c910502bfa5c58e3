/*
 * Contract for DefinesListView: the list takes its adapter from GetListViewAdapter and forwards
 * item clicks and long clicks with row view and position.
 */
package com.norbera.common.Defines;

import android.view.View;
import android.widget.BaseAdapter;

public interface DefinesListViewHandler{
	public void DefinesListViewOnItemClick(View v, int pos);
	public boolean DefinesListViewOnItemLongClick(View v, int pos);
	public int NumDefinesListViewItems();
	public View DefinesListViewItemView(View v, int pos);
	public BaseAdapter GetListViewAdapter();
}
