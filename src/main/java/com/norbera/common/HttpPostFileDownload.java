package com.norbera.common;

public class HttpPostFileDownload extends HttpPostFile 
{
	// Perform an Http request and download a file
	public HttpPostFileDownload(String url, String login_identifier, HttpPostFileHandler inHandler)
	{
		// Passes an empty payload and data name to the shared HttpPostFile request; only these two
		// arguments differ from the upload variant.
		super(url, login_identifier, "", "", inHandler);		
	}
}
