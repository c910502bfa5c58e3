/*
 * Callbacks for taps on a left button and a right button.
 */
package com.norbera.common.Defines;

public interface DefinesRightLeftButtonHandler {
	public void OnLeftButtonClick();
	public void OnRightButtonClick();
}
