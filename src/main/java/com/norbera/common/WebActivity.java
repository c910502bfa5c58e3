/*
 * Activity that shows web content in a DefinesWebView: an http url from its extras, a literal HTML
 * string, or the url attribute of its activity, with an alert and a local page when the network is
 * down. On resume, a URN url is posted through LoadPageWithPost once the user profile reports a
 * login. Without a login it launches a login page on the first such resume and, on the next one,
 * finishes unless it is the root. SetHandler creates or adopts the web view and sets its zoom, and
 * the back key walks the web history before finishing.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Defines.DefinesWebViewHandler;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends NorbeRaActivity implements DefinesWebViewHandler
{
	/**
	 * Set lazily in BuildActivityAfterViewsCreated or by SetHandler; ReloadBaseURL, LoadURL,
	 * LoadPageWithPost and LoadURN need it to be set before they are called.
	 */
	protected DefinesWebView definesWebView = null;
	protected NorbeRaWebViewReceiver webViewReceiver;
	
	protected String _url;
	/**
	 * Set when the login page is launched and cleared on the next resume that still finds no
	 * login, so that login is launched only once in a row.
	 */
	protected boolean bShownLogin = false;
	
	public void ReloadBaseURL()
	{
		// History is cleared first so back presses cannot return to pages from before the reload.
		definesWebView.clearHistory();
		if (!LoadURL())
		{
			if (ApplicationData.EP_DEBUG)
				Log.e("WebActivity", "LoadURL failed");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any load in progress, then steps back in the web history, or finishes when
		// there is nothing to go back to. false is returned for every key, so the key is never
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (definesWebView != null)
			{
				definesWebView.Cancel();
				
				if (definesWebView.canGoBack())
				{
					definesWebView.goBack();
				}
				else
				{
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		return false;
	}
	
	/**
	 * Parses an html post URN into name=value pairs: the url pair becomes the https target
	 * address, and every other pair becomes a form field after ModifyURLWithHashCodes. Fields are
	 * joined in their order, so the pairs a=1 and b=2 give a=1&b=2. Returns false without loading
	 * when the URN does not parse.
	 */
	protected boolean LoadPageWithPost(String urn)
	{
		ArrayList<String> valueList = new ArrayList<String>();
		boolean res = false;
		
		if (EPUtility.ParseURN(urn, "html", "post", valueList))
		{
			ArrayList<String> post_names = new ArrayList<String>();
		    ArrayList<String> post_values = new ArrayList<String>();		
			String url = "", post_val = "";
			for (int idx=0; idx < valueList.size(); idx++) {
				String[] elems = valueList.get(idx).split("=");
				// A pair is used only when it splits into exactly two parts; an encoded %3D in the
				// url value is turned back into = after the split.
				if (elems.length == 2) {
					if (elems[0].compareTo("url") == 0) {
						url.replace("%3D", "=");
						// Only the address follows the url key, and the https scheme is always
						// prefixed.
						url = "https://";
						url = url+ elems[1].replace("%3D", "=");
						url = EPUtility.ModifyURLWithHashCodes(this, url, false);
					}
					else {
						post_val = elems[1];
						post_val = EPUtility.ModifyURLWithHashCodes(this, post_val, true);
						post_names.add(elems[0]);
						post_values.add(post_val);
					}
				}
			}
			String postString = "";
			for (int idx=0; idx < post_names.size(); idx++) {
				if (idx == 0)
					postString += post_names.get(idx) +"=";
				else
					postString += "&"+post_names.get(idx) +"=";					
				postString += post_values.get(idx);
			}
			
			definesWebView.loadPostUrl(url, EncodingUtils.getBytes(postString, "BASE64"));
			res = true;
		}
			
		return res;
	}
	
	/**
	 * Offline, it shows an alert and a local page built from localized title and description
	 * strings. With a baseActivity it loads that activity's url attribute, and otherwise it calls
	 * the web view's default loadUrl. The result of whichever load runs is returned.
	 */
	protected boolean LoadURL()
	{
		if (!ApplicationData.isOnline(WebActivity.this))
		{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
			builder.setMessage(EPLocal.GetString(74))
			       .setCancelable(false)
			       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       });
			
			AlertDialog alert = builder.create();
			
			alert.show();
			
			String title = EPLocal.GetString(54);
			String desc = EPLocal.GetString(55);
			
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			html += "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			html += "<h1>" + title + "</h1>";
			html += "<p>" + desc + "</p>";
			html += "</body></html>";
			
			return definesWebView.loadString(html);
		}
		else if (baseActivity != null)
		{
			String url = GetActivity(WebActivity.this).GetAttr("url");		
			
			if (ApplicationData.EP_DEBUG) Log.i("WebActivity", "DefinesWebView.loadUrl(" + url + ")");
			return definesWebView.loadUrl(url);
		}
		else
		{
			if (ApplicationData.EP_DEBUG) Log.i("WebActivity", "DefinesWebView.loadUrl()");
			return definesWebView.loadUrl();
		}
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()	
	{
		if (ApplicationData.EP_DEBUG) Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");
		
		// The extras bundle must be present; a missing url or str value becomes an empty string.
		Bundle extras = getIntent().getExtras();
		_url = extras.getString("url");
		
		String str = extras.getString("str");
		
		if (_url == null)
			_url = "";

		if (str == null)
			str = "";
		
		// A literal HTML string can be shown offline, so the web view is built when online or when
		// str is given. Otherwise only the alert appears, and the offline page loads only if a web
		// view already exists.
		if (ApplicationData.isOnline(WebActivity.this) || !str.equals(""))
		{
			// Built only when none exists, so a view already adopted through SetHandler is reused.
			if (definesWebView == null)
			{
				definesWebView = new DefinesWebView(getParent());
				definesWebView.SetActivity(this);
				definesWebView.SetHandler(this);
				definesWebView.SetProgOn(true);
				definesWebView.SetBackgroundColor(Color.WHITE);
				setContentView(definesWebView.BuildView(WebActivity.this));
			}
			
			// http urls load directly unless LaunchIfYouTube handles them; any other value falls
			// back to str and then to LoadURL.
			if (EPUtility.IsHTTP(_url))
			{
				if (!DefinesWebView.LaunchIfYouTube(this, _url))
				{
				
					if (ApplicationData.EP_DEBUG) Log.e("DefinesWebView", "BuildView: Loading URL/STR");
					definesWebView.loadUrl(_url);
				}
			}
			else
			{
				if (!str.equals(""))
					definesWebView.loadString(str);
				else
				{
					if (!LoadURL())
					{
						if (ApplicationData.EP_DEBUG)
							Log.e("WebActivity", "LoadURL failed");
					}
				}
			}
		}
		else
		{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
			builder.setMessage("Network is currently unavailable!")
			       .setCancelable(false)
			       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       });
			
			AlertDialog alert = builder.create();
			
			alert.show();
			
			String title = EPLocal.GetString(54);
			String desc = EPLocal.GetString(55);
			
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			html += "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			html += "<h1>" + title + "</h1>";
			html += "<p>" + desc + "</p>";
			html += "</body></html>";

			if (definesWebView != null)
				definesWebView.loadString(html);
		}
		
		return true;
	}
	
	public void setWebViewReceiver(NorbeRaWebViewReceiver receiver) {
		this.webViewReceiver = receiver;
	}

	public NorbeRaWebViewReceiver getWebViewReceiver() {
		return this.webViewReceiver;
	}


	@Override public void CallDidYouKnow(Context caller, int dyk_id) {}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Adopts the given view, which must be a DefinesWebView, or creates one, and links it back to
	 * this activity. The zoom extra is parsed as a whole number when present; otherwise 125 is
	 * used on a display wider than it is tall and 75 on any other. Example: a 1280x800 display
	 * with no zoom extra gets 125.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView handler)
	{
		if (handler == null)
		{
			definesWebView = new DefinesWebView(this);
		}
		else
		{
			definesWebView = (DefinesWebView)handler;
		}

		definesWebView.SetActivity(this);
		definesWebView.SetHandler(this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();		
		String zoom = extras.getString("zoom");
		
		if (zoom == null)
			zoom = "";
		
		definesWebView.SetProgOn(true);
		definesWebView.SetZoomOn();
		Display display = getWindowManager().getDefaultDisplay(); 
		float sw = display.getWidth();
		float sh = display.getHeight();
		if (ApplicationData.EP_DEBUG) Log.i("WebActivity", "zoom = " + zoom);
		if (!zoom.equals("")) {
			definesWebView.SetZoomFactor(Integer.parseInt(zoom));
		} else if(sw > sh) {
			definesWebView.SetZoomFactor(125);
		} else {
			definesWebView.SetZoomFactor(75);
		}
		
		return definesWebView;
	}
	
	@Override
	public boolean LoadURN(String urn)
	{
		// Stops the progress display before the URN goes to NorbeRaLaunchFactory, whose result is
		// returned.
		definesWebView.SetProgOn(false);
		definesWebView.StopActivityIndicator();
		
		return NorbeRaLaunchFactory.LaunchURN(this, urn, null);
	}
	
	/**
	 * This variant, WebLoad and WebLink return true without doing anything.
	 */
	@Override
	public boolean LoadURN(String urn, String external)
	{
		return true;
	}
	
	@Override
	public boolean WebLoad(String url)
	{
		return true;
	}
	
	@Override
	public boolean WebLink(String url)
	{
		return true;
	}
	
	@Override
	public void WebViewCreated(WebView webView)
	{
	}
	
	@Override
	public void WebError() { finish(); }
	
	@Override
	public void OnCancel() { }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancels any pending load once the activity is destroyed.
		if (definesWebView != null)
			definesWebView.Cancel();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A url that is not a URN reloads through LoadURL on every resume.
		if (EPUtility.IsURN(_url))
		{
			if (ApplicationData.GetUserProfile(this).IsLoggedIn(this) == false)
			{
				// The login page is not launched while the database reports low disk space; a
				// resume without a login that finds the flag already set resets it and finishes
				// unless this is the root.
				if (!bShownLogin && !NorbeRaDatabase.bDatabaseError_LowDiskSpace)
				{
					bShownLogin = true;
					NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
				}
				else
				{
					bShownLogin = false;
					
					if (!bRoot)
					{
						finish();
					}
				}
			}
			else
			{
				// Logged in, the URN is parsed and posted by LoadPageWithPost.
				LoadPageWithPost(_url);
			}
		}
		else
		{
			if (!LoadURL())
			{
				if (ApplicationData.EP_DEBUG)
					Log.e("WebActivity", "LoadURL failed");
			}
		}
	}
}
