/*
 * Hosts an Android WebView that shows either remote http pages or local HTML assets picked by URN
 * strings, and passes page actions to pluggable EPWebActionHandler objects. Init has to run before
 * any load that uses the activity: it stores that activity, registers the JavaScript bridge,
 * installs the clients that intercept navigation, and then loads the preset url or str.
 * Navigation, RequestLoadURN and the bridge all lead into LoadURN or GetActionHandler. LoadURN
 * reads html/<name> from assets, fills the ## placeholders, lets the current handler rewrite the
 * page, and loads it with the asset folder as base. The current handler is held in actionObj and
 * the one it replaced in tempObj; Pause, Resume, visibility changes and dialog cancel are
 * forwarded to it.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Defines.DefinesWebViewHandler;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a dialog cancel listener: a cancelled dialog makes this view fetch the handler for its
 * current URN and call OnCancel on it.
 */
public class EPWebView extends WebView implements DialogInterface.OnCancelListener, EPViewInterface {
	public Activity activity = null;
	/**
	 * Passed to setBuiltInZoomControls in Init, but a positive zoomOut turns the controls on
	 * whatever this flag says.
	 */
	private boolean zoomOn = false;
	private String url = "";
	protected String str = "";
	/**
	 * Initial scale percentage given to setInitialScale in Init. Any value above zero also enables
	 * zoom controls and the wide viewport, so the default of 75 does this unless SetZoomFactor(0)
	 * is called before Init.
	 */
	private int zoomOut = 75;
	/**
	 * Read and reset by shouldOverrideUrlLoading: while it is true, the next ordinary URL is left
	 * to the WebView by returning false, and the flag goes back to false.
	 */
	private boolean onBack = false;
	private String error = "";
	/**
	 * Option string passed with a URN to the action factory. The three-argument RequestLoadURN and
	 * LoadURN set it, and later loads that pass no option reuse it.
	 */
	public String opt = "";
	/**
	 * Set by SetDimensions. Once it is set, widthWindow replaces ##DEVICE_WIDTH## in asset pages
	 * instead of the literal device-width.
	 */
	private boolean dimensionsSet = false;
	private int widthWindow = 0;
	protected boolean pushNewActivity = false;
	/**
	 * Optional hook. When present it can veto ordinary link loads through WebLoad and is told
	 * about load errors; when null, links load directly.
	 */
	private DefinesWebViewHandler handler = null;
	/**
	 * Handler for the page now shown. LoadURN moves the previous one into tempObj, so a failed URN
	 * navigation can put it back.
	 */
	protected EPWebActionHandler actionObj = null;
	protected EPWebActionHandler tempObj = null;
	protected ToastHandler toastHandler = null;
	protected Object userData = null;
	/**
	 * Handlers keyed by the action name from EPWebActionFactory; only the "map" entry is ever read
	 * back.
	 */
	protected HashMap<String, Object> actionMap = new HashMap<String, Object>();
	protected NorbeRaWebViewReceiver webViewReceiver;
	/**
	 * One bridge instance, exposed as JSListener on this view in Init and on any WebView passed to
	 * WebViewCreated.
	 */
	private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener(this);
	protected ActivityIndicatorInterface activityIndicatorInterface;
	
	/**
	 * Stores collaborators only; the activity comes later from Init.
	 */
	public EPWebView(Context context,Object userDataObj,ActivityIndicatorInterface activityIndicatorInterface,ToastHandler toastInt)
	{
		super(context);
		this.activityIndicatorInterface = activityIndicatorInterface;
		this.toastHandler = toastInt;
		this.userData = userDataObj;
	} // end EPWebView
	
	@Override 
	protected void onWindowVisibilityChanged (int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// Lets the current handler react when the window is shown or hidden; with no handler this
		// does nothing.
		if(this.actionObj != null)
			this.actionObj.onWindowVisibilityChanged(visibility);
	} // end onWindowVisibilityChanged
	
	public void Reload() 
	{
		if(this.actionObj != null)
			this.actionObj.EPViewReload();
	} // end Reload
	
	public void Redraw() 
	{	
		// nada
	} // end Redraw
	
	public void DisplayToast(String message)
	{
		if(this.toastHandler != null)
			this.toastHandler.DisplayToast(message,this);
	} // end DisplayToast
	
	public Object GetUserData()
	{
		return(this.userData);
	} // end GetUserData
	
	public boolean PushNewActivity()
	{
		return(this.pushNewActivity);
	} // end PushNewActivity
	
	public void SetPushNewActivity(boolean flag)
	{
		this.pushNewActivity = flag;
	} // end SetPushNewActivity
	
	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver) {
        this.webViewReceiver = webViewReceiver;
    }//setWebViewReceiver
	
	public NorbeRaWebViewReceiver getWebViewReceiver() {
		return this.webViewReceiver;
	} // end getWebViewReceiver
	
	/**
	 * Only the width is stored; height is not used, and the method always returns true.
	 */
	public boolean SetDimensions(int width,int height)
	{
		this.dimensionsSet = true;
		this.widthWindow = width;
		return(true);
	} // end SetDimensions
	
	void StartActivityIndicator(String title)
	{
		// Needs the non-null indicator interface given to the constructor.
		activityIndicatorInterface.StartActivityIndicator(title);
	} // end StartActivityIndicator
	
	void StopActivityIndicator()
	{
		activityIndicatorInterface.StopActivityIndicator();
	} // end StopActivityIndicator
	
	public void RequestLoadURN(String urn,String error)
	{
		// Posts the load to the UI thread, because WebView methods must run there; activity must
		// already be set by Init.
		this.activity.runOnUiThread(new LoadRunnable(urn,error));
	} // end RequestLoadURN
	
	public void RequestLoadURN(String urn,String error,String opt)
	{
		// opt is written at once on the caller's thread, so it is already in place when the posted
		// load reads this.opt.
		this.opt = opt;
		this.activity.runOnUiThread(new LoadRunnable(urn,error));
	} // end RequestLoadURN
	
	public void setURL(String url) 
	{
		this.url = url;
	} // end setURL
	
	public void setStr(String str) 
	{
		this.str = str;
	} // end setStr
	
	/**
	 * Carries urn and error to the UI thread and calls the two-argument LoadURN, which uses
	 * whatever opt holds when it runs.
	 */
	public class LoadRunnable implements Runnable
	{
		String urn = "";
		String error = "";
		
		public LoadRunnable(String urn,String error)
		{
			this.error = error;
			this.urn = urn;
		} // end LoadRunnable
		
		public void run()
		{
			LoadURN(urn,error);
		}//end run
	} // end LoadRunnable
	
	public void loadString(String str) 
	{
		// With no base URL, relative paths in the markup are not resolved against the asset
		// folder, unlike LoadHTMLPage.
		this.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
	} // end loadString
	
	public void loadString(String str,String path)
	{
		this.loadDataWithBaseURL(path, str, "text/html", "UTF-8", null);
	} // end loadString
	
	// loads the given html string relative to the asset folder
	public void LoadHTMLPage(String designPath) 
	{
		// An empty string loads nothing and leaves the current page in place.
		if(designPath.length() > 0)
		{
			this.loadString(designPath,"file:///android_asset/");
		}// end if
	} // end LoadHTMLPage	
	
	public void SetZoomOn() 
	{
		this.zoomOn = true;
	} // end SetZoomOn
	
	public void SetZoomOff() 
	{
		this.zoomOn = false;
	} // end SetZoomOff
	
	public void SetZoomFactor(int zoom) 
	{
		this.zoomOut = zoom;
	} // end SetZoomFactor

	/**
	 * Uses the stored str, url, error and opt fields.
	 */
	public boolean LoadPage() { return(this.LoadPage(this.str,this.url,this.error,this.opt)); } // end LoadPage
	
	/**
	 * Picks one source in priority order. First, an http url, which goes to the video app when it
	 * matches and is loaded here otherwise. Next, non-empty htmlString. Then URN loading with the
	 * error. Last, URN loading with opt, which stores url as current when it succeeds. For
	 * example, a urn: url with empty html and empty error takes the last branch. The result is
	 * always true, so failures show only in debug logs.
	 */
	protected boolean LoadPage(String htmlString,String url,String error,String opt) 
	{
		if(EPUtility.IsHTTP(url))
		{
			// hook for if the URL is youtube, let's give it to the YouTube app
			if(EPWebView.LaunchIfYouTube(this.activity,url) == false)
			{
				if(ApplicationData.EP_DEBUG){Log.e("EPWebView","BuildView: Loading URL/STR");}
				this.loadUrl(url);
			} // end if(EPWebView.LaunchIfYouTube(this.activity,url))
		}
		else if(htmlString.equals("") == false)
		{
			this.loadString(htmlString);
		} // end if
		else if(error.equals("") == false)
		{
			if(this.LoadURN(url,error) == false)
			{
				if(ApplicationData.EP_DEBUG){Log.e("EPWebView","LoadURL failed: " + url + " " + error);}
			} // end if
		}
		else if(this.LoadURN(url,error,opt) == false)
		{
			if(ApplicationData.EP_DEBUG){Log.e("EPWebView","LoadURL failed: " + url + " " + error);}
		}
		else
		{
			this.url = url;
		} // end if
		return(true);
	} // end LoadPage
	
	protected EPWebActionHandler GetActionHandler(String urn,String error,String opt) 
	{
		EPWebActionHandler actionObj = null;
		
		// A null action name means the factory does not recognise the URN, and null is returned.
		String actionName = EPWebActionFactory.GetEPWebActionNameFromURN(urn,error,opt);
		if(actionName != null)
		{
			// Only the "map" handler is reused from the cache, with its error and opt refreshed.
			// Any other name gets a new handler that replaces the cached entry. A null from the
			// factory leaves the old entry but returns null.
			if((this.actionMap.containsKey(actionName)) && (actionName.equals("map") == true))
			{
				// returns the cached object with reset error and opt vars
				actionObj = (EPWebActionHandler)this.actionMap.get(actionName);
				actionObj.SetError(error);
				actionObj.SetOpt(opt);
			}
			else
			{	
				actionObj = EPWebActionFactory.CreateEPWebActionHandlerByURN(urn,error,opt);
				if(actionObj != null)
				{
					this.actionMap.put(actionName,actionObj);
				} // end if
			} // end if
		} // end if
		return(actionObj);
	} // end GetActionHandler
	
	protected boolean LoadURL() { return(this.LoadURN(this.url)); } // end LoadURL
	public boolean LoadURN(String urn) { return(this.LoadURN(urn,"","")); } // end LoadURN
	
	public boolean LoadURN(String url,String error,String opt) 
	{
		// Writes opt first, because the two-argument overload and the asset load read this.opt.
		this.opt = opt;
		return(LoadURN(url,error));
	} // end LoadURN
	
	/**
	 * Returns true only when an http url was handed to LoadPage, the map index link finished the
	 * activity, or non-empty HTML was loaded. Both cancel URNs return false even though they act.
	 */
	public boolean LoadURN(String url,String error) 
	{
		boolean bRet = false;
		Context context = this.activity;
		if(EPUtility.IsHTTP(url))
		{
			this.LoadPage("",url,error,this.opt);
			bRet = true;
		}
		else
		{
			// One-element arrays serve as out parameters filled by ParseURNForTypeAndActivity.
			// valueList receives the URN's values, and the first one names the asset file.
			String activityStr[] = new String[1];
			String typeStr[] = new String[1];
			ArrayList<String> valueList = new ArrayList<String>();
			if(url.equals("urn:norbera:all:webview:action:cancel") == true)
			{
				// Asks the handler of the page now shown (this.url, not the cancel URN) whether to
				// finish; with no handler the activity finishes at once.
				EPWebActionHandler actionHandler = this.GetActionHandler(this.url,"","");
				if(actionHandler != null)
				{
					if(actionHandler.CancelActionRequested(this) == true) this.activity.finish();
				}
				else
				{
					this.activity.finish();
				} // end if(actionHandler != null)
			}
			else if(url.equals("urn:norbera:all:webview:action:cancel_reset") == true)
			{
				// Clears the stored confid setting. It then restarts through the parent-event URN
				// for the two listed editions, or otherwise returns result code 10 and finishes.
				ApplicationData.SetSettingString("confid", "", context);
				
				// Do we need to restart the active actvitiy
				String edition = ApplicationData.GetDefine(activity, "EP_EDITION");
				if (edition.equals("Express") || edition.equals("Enterprise")) 
				{
					NorbeRaLaunchFactory.LaunchRestartActivity(activity, "urn:norbera:all:event:parent:");
				}
				else 
				{
					if (activity != null) 
					{
						activity.setResult(10);
						activity.finish();
					} // end if ... finish activity
				} // end if ... Express or Enterprise
			}
			else if(EPUtility.ParseURNForTypeAndActivity(url,activityStr,typeStr,valueList) == true)
			{	
				// When this view pushes new activities, the map index link closes the current
				// activity instead of loading a page.
				if((url.equals("urn:norbera:all:webview:link:ep_map_index.html") == true) && (this.PushNewActivity() == true)) // link to a new activity
				{
					this.activity.finish();
					bRet = true;
				}
				else
				{
					String html = "";
					AssetManager asset = context.getAssets();
					try 
					{
						// Only a first value containing .html, in any case, is read, from the
						// assets html/ folder. Otherwise html stays empty and only the handler's
						// ReplaceInPage can supply content.
						if(valueList.size() > 0 && valueList.get(0).toLowerCase().contains(".html") == true)
						{
							InputStream is = asset.open("html/" + valueList.get(0));
							if(is != null)
							{
								BufferedReader reader = new BufferedReader(new InputStreamReader(is));
								StringBuilder total = new StringBuilder();
								String line;
								while((line = reader.readLine()) != null) 
								    total.append(line).append('\n');
								html = total.toString();
								
								// Replace placeholder information in the html
								List<String> orig = new ArrayList<String>();
								List<String> repl = new ArrayList<String>();
								
								orig.add("##DEVICE_WIDTH##");
								// After SetDimensions(320, 480) the key becomes 320; without that
								// call it becomes the literal device-width.
								if(this.dimensionsSet == true) repl.add("" + this.widthWindow);
								else                           repl.add("device-width");
								
								// the emulator reaches the host machine's localhost via 10.0.2.2
								String root_domain = ApplicationData.GetDefine(context, "ROOT_DOMAIN");
								if(root_domain.equals("http://localhost:8888/") == true) root_domain = "http://10.0.2.2:8888/";
								orig.add("##EP_USERPROFILE_POWERED_BY##");
								repl.add(ApplicationData.GetDefine(context, "EP_USERPROFILE_POWERED_BY"));
								orig.add("##JQM_PATH##");
								repl.add("file:///android_asset/jquerymobile/");
								orig.add("##JQUERY_PATH##");
								repl.add("file:///android_asset/jquery/");
								orig.add("##IMAGES_PATH##");
								repl.add("file:///android_asset/images/");
								orig.add("##WWW_PATH##");
								repl.add("file:///android_asset/html/");
								orig.add("##ROOT_DOMAIN##");
								repl.add(root_domain);
								orig.add("##MODAL##");
								repl.add("false");
								
								String origArr[] = orig.toArray(new String[0]);
								String replArr[] = repl.toArray(new String[0]);
								// replaceEach makes a single pass, so replacement text that
								// contains another key is not expanded again.
								html = StringUtils.replaceEach(html, origArr, replArr);
							} // end if
							else
							{
								if(ApplicationData.EP_DEBUG){Log.e("EPWebActivity","open asset www/" + valueList.get(0) + " failed");}
							} // end if
						} // end if
						
						// The old handler is destroyed before the new one is looked up, but it is
						// kept in tempObj so shouldOverrideUrlLoading can restore it if this load
						// fails.
						if(this.actionObj != null) this.actionObj.Destroy();
						this.tempObj = this.actionObj;
						this.actionObj = GetActionHandler(url,error,this.opt);
						if(this.actionObj != null)
						{
							// The handler gets the final say on the markup and may also produce a
							// page when no asset was read.
							html = this.actionObj.ReplaceInPage(this, html);
						} // end if
						else
						{
							if(ApplicationData.EP_DEBUG){Log.i("EPWebView","Unable to create an EPActionHandler for URN: " + url);}
						} // end if
					} // end try
					catch (IOException e) 
					{
						if(ApplicationData.EP_DEBUG){Log.e("EPWebView","Unable to get www/" + valueList.get(0) + " from assets");}
					}
					if(html.length() != 0)
					{
						this.LoadHTMLPage(html);
						bRet = true;
					} // end if		
				} // end if
			} // end if(EPUtility.ParseURNForTypeAndActivity(url,activityStr,typeStr,valueList) == true)
			else
			{
				if(ApplicationData.EP_DEBUG){Log.e("EPWebView","Unable to parse URN: " + this.url);}
			} // end if(EPUtility.ParseURNForTypeAndActivity(url,activityStr,typeStr,valueList) == true)
		} // end if(EPUtility.IsHTTP(url) == true)
		return(bRet);
	} // end LoadURN
	
	public static boolean LaunchIfYouTube(Activity theActivity,String url) 
	{
		boolean bRet = false;
		
		if(url == null)
		{
			if(ApplicationData.EP_DEBUG){Log.e("EPWebView","LauchIfYouTube url is null");}
		}
		else
		{
			Uri uri = Uri.parse(url);
			try 
			{
				String host = uri.getHost();
				if((host != null) && ((host.equals("www.youtube.com") == true) || (host.equals("m.youtube.com") == true)))
				{
					boolean vidIdExists = false;
					if (uri.getQueryParameter("v") != null) 
					{
						vidIdExists = true;
					}//end if
	
					if(vidIdExists == true) 
					{
						try 
						{
							String videoId = uri.getQueryParameter("v");
							Uri youtube_uri = Uri.parse("vnd.youtube://"+ videoId);
							theActivity.startActivity(new Intent(Intent.ACTION_VIEW, youtube_uri));
							theActivity.finish();
							bRet = true;
						}
						catch(ActivityNotFoundException ex)
						{
							theActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							theActivity.finish();
							bRet = true;
						} // end catch
					} // end if
				} // end if
			} // end try
			catch(Exception ex)
			{
				if(ApplicationData.EP_DEBUG){Log.e("EPWebView","LaunchIfYouTube Exception: " + ex.getLocalizedMessage());}
			} // end catch
		} // end if(url == null)
		return(bRet);
	} // end LaunchIfYouTube

	/**
	 * Call once with the hosting activity before any load. Enables JavaScript and DOM storage,
	 * turns off saving of form data, applies zoom, installs the clients, clears the cache, and
	 * then loads url or str.
	 */
	void Init(Activity activity) 
	{
		// Registered before the first page loads, so scripts on that page can already call
		// JSListener.
		this.addJavascriptInterface(this.myJavaScriptInterface, "JSListener");
		
		this.activity = activity;
		this.getSettings().setSaveFormData(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setBuiltInZoomControls(this.zoomOn);
		// A positive zoomOut turns zoom controls on regardless of zoomOn and starts at that
		// percentage, e.g. 75 shows the page at three quarters of full scale.
		if(this.zoomOut > 0)
		{	
			this.getSettings().setBuiltInZoomControls(true);
			
			this.getSettings().setUseWideViewPort(true);
			this.setInitialScale(this.zoomOut);
			if(ApplicationData.EP_DEBUG){Log.i("EPWebView","ZoomOut = " + this.zoomOut);}
		} // end if
		
		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// error reporting
		this.setWebChromeClient(new WebChromeClient() 
		{
			public void onPageFinished(WebView view, String url) 
			{	
				EPWebView.this.loadUrl("javascript:(function() { alert('hello') })()");
			} // end onPageFinished
		    
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
		    {    
		        return super.onJsAlert(view, url, message, result);
		    } // end onJsAlert
		    
		    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("MyApplication", message + " -- From line "
                                     + lineNumber + " of "
                                     + sourceID);
            }
			// Sends page console output to logcat and returns true to mark it handled.
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			     Log.d("MyApplication", consoleMessage.message() + " -- From line "
			                         + consoleMessage.lineNumber() + " of "
			                         + consoleMessage.sourceId() );
			    return true;
			}
			@Override
            public void onProgressChanged(WebView view, int progress) {
            }
		});
		
		
		
		// Passing true also deletes cached files on disk, not only memory, before anything loads.
		this.clearCache(true);
		this.setWebViewClient(new WebViewClient() 
    	{
	        @Override
	        public void onLoadResource (WebView view,String url)
	        {
	        	if(ApplicationData.EP_DEBUG){Log.i("EPWebView","onLoadResource(" + url + ")");}	
	        } // end onLoadResource
    		
	        // Returns true, meaning the app takes over the navigation, for every URL except the
	        // one that follows onBack. The current handler hears of each navigation first. URNs go
	        // to LoadURN; if that fails, the previous handler is restored and the URN goes to the
	        // launch factory. mailto opens a send chooser, tel dials, and other URLs are loaded
	        // into this view by hand.
	        @Override
	        public boolean shouldOverrideUrlLoading (WebView view,String url) 
	        {
	        	boolean bRet = true;
	        	if(ApplicationData.EP_DEBUG){Log.i("EPWebView","shouldOverrideUrlLoading: " + url);}

	        	if(actionObj != null)
        			actionObj.PageLoading(activity, url);
  	        		
        		// If DefinesWebView.LaunchIfYouTube returns true, nothing else runs. A null
        		// activity skips this check.
        		if((activity == null) || (DefinesWebView.LaunchIfYouTube(activity,url) == false))
	        	{	
					if(EPUtility.IsURN(url) == true)
					{
						if(LoadURN(url) == false)
						{
							if(tempObj != null)
								actionObj = tempObj;
							if(NorbeRaLaunchFactory.LaunchURN(activity, url, null) == false)
							{
							} // end if
						} // end if
					}
					else if(url.contains("mailto:"))
			        {
			        	// start a intent to call the email
		        		if(ApplicationData.EP_DEBUG){Log.i("EPWebView","Email address click ... starting email client");}
						Intent email = new Intent(android.content.Intent.ACTION_SEND);
						email.setType("plain/text");
						// Only the mailto: prefix is removed, so any query part such as ?subject=
						// stays in the recipient string.
						email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {url.replace("mailto:","")});
						email.putExtra(android.content.Intent.EXTRA_SUBJECT,EPLocal.GetString(358));
						email.putExtra(android.content.Intent.EXTRA_TEXT,EPLocal.GetString(359));
				        try
				        {          
				        	view.getContext().startActivity(Intent.createChooser(email,EPLocal.GetString(360) + "..."));
				        } // end try
				        catch(android.content.ActivityNotFoundException ex)
				        {          
				        	// With no mail app installed, a short localized message is shown
				        	// instead of an exception.
				        	Toast.makeText(view.getContext(), EPLocal.GetString(361), Toast.LENGTH_SHORT).show();
				        } // end catch        
			        } // end if(url.contains("mailto:"))
	        		else if(DefinesWebView.LaunchIfYouTube(activity,url) == false)
	        		{	
		        		if(url.contains("tel:")) // is this a phone number
		        		{
		        			NorbeRaLaunchFactory.LaunchPhone(activity,url.replace("tel:",""));
		        		}
		        		else if(onBack == true)
		        		{
		        			onBack = false;
		        			bRet = false;
		        		}
		        		else
		        		{
		        			if(handler != null)
		        			{
		        				// WebLoad lets the handler veto the load; a veto still returns
		        				// true, so the link is dropped.
		        				if(handler.WebLoad(url) == true) view.loadUrl(url);
		        			}
		        			else view.loadUrl(url);
		        		} // end if
	        		} // end if
        		} // end if(DefinesWebView.LaunchIfYouTube(activity,url) == false)
	        	return(bRet);
	        } // end shouldOverrideUrlLoading
	        
	        
	        public void onPageFinished(WebView view, String urlPage) {
	            // Clearing history after each page keeps canGoBack false, so goBack cannot return
	            // to earlier pages of this view.
	            view.clearHistory();
	            if(ApplicationData.EP_DEBUG){Log.i("EPWebView","Finished loading URL: " + urlPage);}
	          }
	        
	        @Override
	        public void onReceivedError (WebView view,int errorCode,String description,String failingUrl)
	        {
	        	// A failing URN is passed to handler.LoadURN when a handler exists and is
	        	// otherwise ignored. Other failures show a toast with the description and notify
	        	// handler.WebError.
	        	if(EPUtility.IsURN(failingUrl) == true)
	        	{
	        		if(handler != null)
	        			handler.LoadURN(failingUrl);
	        	}
	        	else
	        	{
	        		if(ApplicationData.EP_DEBUG){Log.e("EPWebView","Error: " + description);}
	        		Toast.makeText(view.getContext(), EPLocal.GetString(362) + ": " + description, Toast.LENGTH_SHORT).show();
	        		if(handler != null)
	        		{
	        			handler.WebError();
	        		} 
	        	} // end if
	        } // end onReceivedError
		}
		);//end setWebViewClient
        				
		// turn off the cache draw bitmap where the WebView implementation offers it
		Method m;
		try
		{
			// Looked up by reflection because setIsCacheDrawBitmap is not part of the standard
			// WebView API. When it is absent or fails, the exceptions are ignored and the layout
			// algorithm stays as it was.
			m = getClass().getMethod("setIsCacheDrawBitmap",new Class[] {boolean.class});
			if(m != null)
			{
				m.invoke(this,new Object[] {false});
				this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			} // end if
		}
		catch (NoSuchMethodException e)
		{
			// nada
		}
		catch (IllegalAccessException e)
		{
			// nada
		}
		catch (InvocationTargetException e)
		{
			// nada
		} // end catch
		
		if(ApplicationData.EP_DEBUG){Log.i("EPWebView","WebView built");}
		// url and str are mutually exclusive; when both are set, neither is loaded.
		if((this.url.equals("") == false) && (this.str.equals("") == false))
		{
			if(ApplicationData.EP_DEBUG){Log.e("EPWebView","BuildView ERROR: url and str both set");}
		}
		else
		{
			if(ApplicationData.EP_DEBUG){Log.e("EPWebView","BuildView: Loading URL/STR");}
			if(this.url.equals("") == false) this.loadUrl(this.url);
			else if(this.str.equals("") == false)
			{
				// A str page is laid out as a block that fills the width, takes weight 1 in a
				// LinearLayout parent, and neither takes focus nor handles clicks.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f;
				this.setLayoutParams(lp);
				this.setPadding(10, 10, 10, 10);
				this.setFocusable(false);
				this.setClickable(false);
				this.loadString(this.str);
			}// end if
		} // end if
	} // end Init
	
	public void onCancel(DialogInterface dialog) 
	{	
		// actionObj is replaced by the handler for the current url, error and opt before the
		// cancel is reported.
		this.actionObj = this.GetActionHandler(this.url,this.error,this.opt);
		if(this.actionObj != null)
		{
			this.actionObj.OnCancel();
		}
		else
		{
			if(ApplicationData.EP_DEBUG){Log.i("EPWebView","Unable to create an EPActionHandler for URN: " + this.url);}
		} // end if
	} // end onCancel
	
	public boolean WebLink(String url) 
	{
		// The exact cancel URN is tested first because it also starts with the action prefix. Here
		// it only asks the handler to cancel and finishes nothing.
		if(url.equals("urn:norbera:all:webview:action:cancel") == true)
		{
			this.actionObj = this.GetActionHandler(url,this.error,this.opt);
			if(this.actionObj != null)
			{
				this.actionObj.CancelActionRequested(this);
			} // end if
		}
		else if(url.startsWith("urn:norbera:all:webview:action:"))
		{
			this.actionObj = this.GetActionHandler(url,this.error,this.opt);
			if(this.actionObj != null)
			{
				// Other action URNs return the handler's Action result. Link URNs and every other
				// case, including no handler, return true.
				return(this.actionObj.Action(url,this));
			} // end if
		}
		else if(url.startsWith("urn:norbera:all:webview:link:"))
		{
			this.LoadURN(url);
		} // end if
		return(true);
	} // end WebLink
	
	public void WebViewCreated(WebView webview)
	{
		// Exposes the same bridge object on another WebView, so its pages reach this view's
		// handlers.
		webview.addJavascriptInterface(this.myJavaScriptInterface, "JSListener");
	} // end WebViewCreated
	
	/**
	 * Always returns true, whatever url is given.
	 */
	public boolean WebResource(String url)
	{
		int index = url.indexOf("FORM?");
		if(index != -1)
		{
			url = url.substring(index + 5);
			url = URLDecoder.decode(url);
		} // end if
		return(true);
	} // end WebResource
	
	public String GetUrl() { return(this.url); } // end GetUrl
	public void Cancel() { } // end Cancel
	
	/**
	 * Object exposed to page scripts as JSListener. It is built as a field initializer, so
	 * mContext comes from the view while the view itself is being constructed.
	 */
	public class ExternalJSListener 
	{
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    ExternalJSListener(EPWebView webView) 
	    {
	        mContext = webView.getContext();
	    } // end ExternalJSListener

	    public void ShowToast(String toast) 
	    {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    } // end ShowToast
	    
	    /**
	     * Takes the JSON a page submits. actionObj is cleared first, so invalid JSON or an unknown
	     * URN leaves the view with no current handler. The map view link with a map_image, while
	     * new activities are pushed, launches a mapview URN such as
	     * urn:norbera:all:mapview:map:floor1. Otherwise the URN's handler shows its running
	     * message, if it has one, in the activity indicator and receives the whole object.
	     */
	    public void RetrieveData(String jsonString)
	    {
	    	EPWebView.this.actionObj = null;
	    	try
	    	{
	    		JSONObject jsonObject = new JSONObject(jsonString);
	    		// getString throws JSONException when urn is missing, so that case ends in the
	    		// catch below.
	    		String urn = jsonObject.getString("urn");
	    		if(urn != null)
	    		{	
	    			String mapName = "";
	    			if(jsonObject.has("map_image"))
	    				mapName = jsonObject.getString("map_image");
	    			if((EPWebView.this.PushNewActivity() == true) &&
	    			   (mapName.length() > 0)                     &&
	    			   (urn.equals("urn:norbera:all:webview:link:ep_map_view.html") == true))
	    			{
	    				String mapURN = "urn:norbera:all:mapview:map:";
	    				mapURN += mapName;
	    				NorbeRaLaunchFactory.LaunchURN(EPWebView.this.activity, mapURN);		
	    			}
	    			else
	    			{
		    			EPWebView.this.actionObj = GetActionHandler(urn,EPWebView.this.error,EPWebView.this.opt);
		    			if(EPWebView.this.actionObj != null)
		    			{
		    				String msg = EPWebView.this.actionObj.GetRunningMessage(urn);
		    				if(msg.length() > 0)
		    				{
		    					EPWebView.this.StartActivityIndicator(msg);
		    				} // end if
		    				EPWebView.this.actionObj.ActionSubmitDict(jsonObject,EPWebView.this);
		    			} // end if
		    			else
		    			{
		    				if(ApplicationData.EP_DEBUG){Log.e("EPWebView","Unable to create an EPActionHandler for URN: " + urn);}
		    			} // end if
	    			} // end if
	    		} // end if
	    		else
	    		{
	    			if(ApplicationData.EP_DEBUG){Log.e("EPWebView","No urn for this action");}
	    		} // end if
	    	} // end try
	    	catch(JSONException e)
	    	{
	    		if(ApplicationData.EP_DEBUG){Log.e("EPWebView","Unable to parse json array: " + e.getLocalizedMessage());}
	    	} // end catch
	    } // end RetrieveData
	} // end ExternalJSListener
	
	public void Pause()
	{
		// Does nothing when there is no current handler; Resume behaves the same way.
		if(this.actionObj != null) this.actionObj.Pause();
	} // end Pause
	
	public void Resume()
	{
		if(this.actionObj != null) this.actionObj.Resume();
	} // end Resume
	
} // end EPWebView
