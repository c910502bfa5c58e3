/*
 * Receives a ready ImageDisplayer once a background image download has decoded.
 */
package com.norbera.common;

import android.app.Activity;

public interface ImageReceivedCallback {
	void onImageReceived(Activity activity, ImageDisplayer imageInfo);
}
