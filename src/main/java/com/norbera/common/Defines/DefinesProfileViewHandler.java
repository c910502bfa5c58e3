/*
 * Callbacks for profile image download success, failure, and taps on the photo.
 */
package com.norbera.common.Defines;

public interface DefinesProfileViewHandler {
	public void OnDefinesProfileViewUpdate(String url);
	public void OnDefinesProfileViewUpdateFailed(String url);
	public void OnDefinesProfileImageClick();
}
