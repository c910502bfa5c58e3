/*
 * Creates a root library of type "lib" with no URL or parent, marked local, not set to download,
 * and preferring external storage.
 */
package com.norbera.common;

import android.content.Context;

public class DefaultDownloadLibrary extends DownloadLibrary
{
	public DefaultDownloadLibrary(Context context, String sFileNameNoPath, String sConfid)
	{
		super(context, "", false, true, sFileNameNoPath, "lib", true, null, sConfid);
	}
}
