/*
 * Callbacks from DefinesEventView when its current icon URL finishes downloading or fails.
 */
package com.norbera.common.Defines;

public interface DefinesEventViewHandler {
	public void OnDefinesEventViewUpdate(String url);
	public void OnDefinesEventViewUpdateFailed(String url);
}
