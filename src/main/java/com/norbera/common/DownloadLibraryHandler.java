/*
 * Callbacks a download reports to, keyed by URL: progress, success, failure with a no-space flag,
 * and authentication or permission errors.
 */
package com.norbera.common;

import android.content.Context;

public interface DownloadLibraryHandler
{
	public void DownloadLibraryAuthenticationError(String url);

	public void DownloadLibraryPermissionError(String url);

	public void DownloadLibraryUpdate(Context context, String url);

	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace);

	public void DownloadLibraryUpdatePercent(String url, int val);
}
