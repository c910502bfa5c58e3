// Stand-in for com.google.analytics.tracking.android.EasyTracker of Google Analytics for Android v2 (not served
// by any registry): there is no analytics service, so the activity starts and stops it would report are logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker
{
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	public static EasyTracker getInstance()
	{
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity)
	{
		Log.i(TAG, "activityStart: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity)
	{
		Log.i(TAG, "activityStop: " + activity.getClass().getName());
	}
}
