/*
 * Callbacks for action-image, profile-image and row taps, each given the row index.
 */
package com.norbera.common.Defines;

public interface DefinesMessageItemViewHandler {
	public void showContextMenu(int index);
	
	public void onProfileImageClick(int index);
	
	public void onMessageItemClick(int indx);
	
}
