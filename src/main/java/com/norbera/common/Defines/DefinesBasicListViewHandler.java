/*
 * Callbacks that supply the item count and each row's text and icon string, and that receive row
 * clicks.
 */
package com.norbera.common.Defines;

import android.view.View;

public interface DefinesBasicListViewHandler
{
	int NumDefinesListViewItems ();
	String DefinesListViewText (int index);
	String DefinesListViewIcon (int index);
	void DefinesListViewOnItemClick (View v, int pos);
}
