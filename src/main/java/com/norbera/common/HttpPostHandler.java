/*
 * Callback pair reporting an HTTP POST's response text or its error message.
 */
package com.norbera.common;

// HttpPost Handler
public interface HttpPostHandler {
	public void HttpPostSuccess(String xmlResponse);
	public void HttpPostError(String error);
}
