package com.norbera.common;

public class HttpPostFileUpload extends HttpPostFile 
{
	// Perform an Http request with a file upload
	public HttpPostFileUpload(String url, String login_identifier, String dataPayload, String dataName, HttpPostFileHandler inHandler)
	{
		// Payload and data name go to HttpPostFile as given. Only these two arguments differ from
		// the download variant.
		super(url, login_identifier, dataPayload, dataName, inHandler);		
	}
}
