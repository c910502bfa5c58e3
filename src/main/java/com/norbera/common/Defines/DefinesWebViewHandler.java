package com.norbera.common.Defines;

import android.webkit.WebView;

/**
 * Callbacks from DefinesWebView. WebViewCreated runs before any load.
 */
public interface DefinesWebViewHandler {

	public void WebViewCreated(WebView webview);	// Called after WebView is created and before load to allow the creator to modify
	/**
	 * Returns true when the URN was handled; false lets the launch factory try it.
	 */
	public boolean LoadURN(String url);
	public boolean LoadURN(String url,String anchor);
	public boolean WebLink(String url);
	public boolean WebLoad(String url);				// Called on load, return true for default handling
	public void WebError();
	public void OnCancel();							// Called on progress dialog cancel
}
