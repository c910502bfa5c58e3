package com.norbera.common.Util;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.ManifestDownload;

import java.io.IOException;
import java.io.InputStream;

// Facts of the local manifest
public class ManifestUtil
{
	private static final String TAG = "ManifestUtil";

	// True when the app_version of the local manifest (else of the shipped data/manifest.xml) is at least the given "x.y.z"
	public static boolean localManifestVersionAtLeast(String version)
	{
		Context context = ApplicationData.getAppContext();
		String[] app_version = { "" };
		int[] rate = new int[1];
		int[] num_files = new int[1];

		if(ManifestDownload.ParseManifestLocalForVersion(context, ApplicationData.GetCurrentConfid(context), app_version, rate, num_files) < 0)
		{
			try
			{
				InputStream is = context.getAssets().open("data/manifest.xml");
				ManifestDownload.ParseManifest(is, app_version, rate, num_files);
				is.close();
			}
			catch(IOException e)
			{
				LogUtil.e(TAG, "localManifestVersionAtLeast: no manifest: " + e.getLocalizedMessage());
				return false;
			}
		}

		// an empty app_version is taken as 7.0.8, as ManifestDownload.CompareAppVersions does
		String local = (app_version[0] == null || app_version[0].length() == 0) ? "7.0.8" : app_version[0];
		if(ApplicationData.EP_DEBUG) LogUtil.i(TAG, "local manifest app_version " + local + ", wanted " + version);
		return VersionAsInteger(local) >= VersionAsInteger(version);
	}

	// "7.0.9" -> 7000009, -1 if not x.y.z
	private static int VersionAsInteger(String version)
	{
		String[] parts = version.split("[.]");
		if(parts.length != 3)
			return -1;
		try
		{
			return Integer.parseInt(parts[0]) * 1000000 + Integer.parseInt(parts[1]) * 1000 + Integer.parseInt(parts[2]);
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}
}
