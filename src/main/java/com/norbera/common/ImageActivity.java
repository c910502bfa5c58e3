/*
 * Activity that runs each delivered ImageDisplayer on its own UI thread and ignores the activity
 * argument.
 */
package com.norbera.common;

import android.app.Activity;

public class ImageActivity extends Activity implements  ImageReceivedCallback{

	@Override
	public void onImageReceived(Activity activity,
			ImageDisplayer imageDisplayer) {
		runOnUiThread(imageDisplayer);

	}

}
