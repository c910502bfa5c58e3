/*
 * Downloads one image on its own thread and passes the decoded bitmap, wrapped in an
 * ImageDisplayer, to a callback. The callback is invoked on the download thread, so it must move
 * the displayer onto the UI thread itself, as ImageActivity and ImageAdapter do.
 */
package com.norbera.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public  class ImageReceiver extends Thread {
	ImageReceivedCallback callback;
	String url;
	ImageView view;
	int defaultImg = 0;
	boolean reduceMemoryUsage = false;
	
	public ImageReceiver(String url,ImageReceivedCallback callback, ImageView view) {
		this.url = url;
		this.callback = callback;
		this.view = view;
		// start() comes after every assignment, so run sees all fields set.
		start();
	}
	public ImageReceiver(String url,ImageReceivedCallback callback, ImageView view, int defaultImage) {
		this.url = url;
		this.callback = callback;
		this.view = view;
		this.defaultImg = defaultImage;
		start();
	}
	
	@Override
	public void run() {
		Activity activity = null;
		// The activity passed on is the view's context when that is an Activity, and null
		// otherwise.
		if (view != null && view.getContext() instanceof Activity)
			activity = (Activity) view.getContext();
		run(activity);
	}
	
	public void run(Activity activity) {
		try {
			
			// Open connection
			URL iurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)iurl.openConnection();

			conn.connect();
			int result = conn.getResponseCode();
			// Connected (HTTP_OK)
			if (result == HttpURLConnection.HTTP_OK) {
				Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
				// A stream that does not decode to a bitmap produces no callback, so the view
				// keeps whatever it showed before.
				if (bmp != null) {
					final ImageDisplayer imgDisplayer = new ImageDisplayer(view, bmp, defaultImg);
					if(callback!=null)callback.onImageReceived(activity, imgDisplayer);
					conn.disconnect();
				}
				else {
					if (ApplicationData.EP_DEBUG)
						Log.e("ImageReceiver","decode failure on: "+url);
					conn.disconnect();
				}

				} else {
					if (ApplicationData.EP_DEBUG)
						Log.e("ImageReceiver","Connection failed("+result+"): "+url);
					conn.disconnect();
			    }
		} catch (OutOfMemoryError e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("ImageReceiver","decodeFile exception: "+e.getLocalizedMessage());
		} catch (IOException e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("ImageReceiver","Unable to decode image stream:"+e.getLocalizedMessage());
		}
	}
}
