/*
 * Gathers app and device facts into a Bundle and opens an error report through a send chooser.
 * getInfo reads the package label and version name, the build maker, model and release, and the
 * external storage state with its free space. sendException can put part of those facts ahead of
 * the message, then starts a chooser. When no app can take the chooser, the failure is only
 * logged.
 */
package com.norbera.common.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.norbera.common.ApplicationData;

// Device and app facts, and the error report sent as an e-mail
public class ExceptionHandler
{
	private static final String TAG = "ExceptionHandler";

	public static Bundle getInfo(Context context)
	{
		Bundle b = new Bundle();

		// Empty defaults mean that a failed package lookup leaves "" in the bundle rather than
		// null.
		String appName = "";
		String appVersion = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			// Throws NameNotFoundException, caught below, when the package cannot be found; then
			// both values stay empty.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
			appName = context.getApplicationInfo().loadLabel(pm).toString();
		}
		catch(PackageManager.NameNotFoundException e)
		{
			LogUtil.e(TAG, "getInfo: " + e.getLocalizedMessage());
		}
		b.putString("app_name", appName);
		b.putString("app_version", appVersion);
		b.putString("device", Build.MANUFACTURER + " " + Build.MODEL);
		b.putString("android_version", Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");

		String state = Environment.getExternalStorageState();
		b.putString("external_storage_state", state);
		String freeMb = "";
		// Free space is measured only on mounted storage; otherwise the field stays "".
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Integer division truncates: 5,400,000,000 available bytes / 1,048,576 gives 5149 MB.
			freeMb = String.valueOf(stat.getAvailableBytes() / (1024 * 1024));
		}
		b.putString("sd_card_free_mb", freeMb);

		return b;
	}

	// Opens an e-mail with the report; bAddInfo puts the device and app facts before the message
	public static void sendException(Context context, String msg, boolean bAddInfo)
	{
		String body = msg;
		if(bAddInfo)
		{
			Bundle b = getInfo(context);
			// Only name, version, device and Android version go in; the storage fields of getInfo
			// are left out. Lines end in CRLF and a blank line separates them from the message.
			body = "App Name: " + b.getString("app_name") + "\r\nVersion: " + b.getString("app_version") +
				"\r\nDevice: " + b.getString("device") + "\r\nAndroid Version: " + b.getString("android_version") +
				"\r\n\r\n" + msg;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "NorbeRa Error Report - " + ApplicationData.GetCurrentConfid(context));
		intent.putExtra(Intent.EXTRA_TEXT, body);

		Intent chooser = Intent.createChooser(intent, EPLocal.GetString(EPLocal.LOC_SEND_ERROR_REPORT));
		// Needed because the context passed in need not be an Activity, and starting an activity
		// from any other context requires a new task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(chooser);
		}
		catch(ActivityNotFoundException e)
		{
			LogUtil.e(TAG, "sendException: no e-mail app: " + e.getLocalizedMessage());
		}
	}
}
