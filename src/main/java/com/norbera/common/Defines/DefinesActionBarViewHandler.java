/*
 * Callbacks through which an action bar gets its icon name, title, hidden state and height, and
 * reports presses of its icon.
 */
package com.norbera.common.Defines;

public interface DefinesActionBarViewHandler
{
	String ActionBarIcon ();
	String ActionBarText ();
	boolean ActionBarHidden ();
	void ActionBarButtonPressed ();
	int ActionBarHeight ();
}
