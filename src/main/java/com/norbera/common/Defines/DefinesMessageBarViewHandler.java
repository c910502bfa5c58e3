/*
 * Callback for message bar sends, clears and keyboard display.
 */
package com.norbera.common.Defines;

public interface DefinesMessageBarViewHandler
{
	public void OnMessageBarButtonClick(String button, String msg);
	public void DefinesMessageBarKeyboardShow();
}
