/*
 * Keeps one parsed feed address and opens a new stream from it on every getInputStream call.
 */
package com.norbera.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseFeedParser
{
	private final URL feedUrl;

	protected BaseFeedParser(String feedUrl)
	{
		try
		{
			this.feedUrl = new URL(feedUrl);
		}
		catch (MalformedURLException e)
		{
			// A malformed address fails here, at construction, and not at the first read.
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream()
	{
		try
		{
			return feedUrl.openConnection().getInputStream();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
