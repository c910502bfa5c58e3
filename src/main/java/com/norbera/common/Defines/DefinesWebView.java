/*
 * Wraps an Android WebView in a RelativeLayout that BuildView creates once, together with a
 * progress dialog shown while pages load. Content comes from a URL or an HTML string set before
 * BuildView, or later through the load methods, which only log and return false until the WebView
 * exists. Link clicks pass through shouldOverrideUrlLoading, which sends YouTube, urn, mailto and
 * tel links to native handling and hands ordinary links to an optional DefinesWebViewHandler. The
 * handler is also told when the WebView is created, when a load fails and when the dialog is
 * cancelled. goBack sets a flag that lets one back navigation skip that routing.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefinesWebView extends DefinesView implements DialogInterface.OnCancelListener {

	protected WebView webview = null;
	/**
	 * Progress dialog created in BuildView from activity; it is shown only while progOn is true.
	 */
	private Dialog progressBar = null;
	private DefinesWebViewHandler handler = null;
	private boolean zoomOn = true;
	private String url = "";
	protected String str = "";
	private boolean progOn = false;
	/**
	 * Initial page scale in percent applied in BuildView; the default of 75 opens pages at 75
	 * percent.
	 */
	private int zoomOut = 75;
	/**
	 * Set by goBack so that the next overridden navigation is left to the WebView once; it is
	 * cleared afterwards.
	 */
	private boolean onBack = false;
	private boolean dimensionsSet = false;
	
	public DefinesWebView(Activity activity) {
		super(activity);
		this.activity = activity;
		SetBackgroundColor(Color.WHITE);
	}
	
	public DefinesWebView(NorbeRaElement elem,Context context) {
		super(elem,context);
		SetBackgroundColor(Color.WHITE);
	}
	
	public void SetActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void SetHandler(DefinesWebViewHandler handler) {
		this.handler = handler;
	}
	
	public WebView GetWebView() {
		return webview;
	}
	
	/**
	 * Cancels only when progress is enabled; cancelling also reaches onCancel, and the dropped
	 * dialog means the later null-checked shows are skipped.
	 */
	public void Cancel() {
		if ((progOn) && (progressBar != null)) {
			progressBar.cancel();
			progressBar = null;
		}
	}
	
	/**
	 * Width and height are not stored; the call only makes BuildView cap the container and WebView
	 * at 800 pixels high on displays taller than that.
	 */
	public void SetDimensions(int width, int height) {
		dimensionsSet = true;
		
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
	public void setStr(String html) {
		this.str = html;
	}
	
	/**
	 * Loads the manifest element's url attribute rather than the url field.
	 */
	public boolean loadUrl() {
		boolean rv = false;
		if (webview != null) {
			if (progOn) {
				progressBar.show();
			}
			webview.loadUrl(GetAttr("url"));
			rv = true;
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesWebView", "loadUrl");
		}
		return rv;
	}
	
	/**
	 * Sends postData as the body of a POST request to url.
	 */
	public boolean loadPostUrl(String url,byte[] postData) {
		boolean rv = false;
		if (webview != null) {
			if ((progOn) && (progressBar != null))
				progressBar.show();
			webview.postUrl(url, postData);
			rv = true;
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesWebView", "loadUrl");
		}
		return rv;
	}
	
	public boolean loadUrl(String url) {
		boolean rv = false;
		if (webview != null) {
			if ((progOn) && (progressBar != null))
				progressBar.show();
			webview.loadUrl(url);
			rv = true;
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesWebView", "loadUrl");
		}
		return rv;
	}
	
	/**
	 * With no base URL, relative links in html have nothing to resolve against; the overload
	 * taking baseUrl covers that case.
	 */
	public boolean loadString(String html) {
		boolean rv = false;
		if (webview != null) {
			webview.loadDataWithBaseURL(null, html,"text/html", "UTF-8", null);
			rv = true;
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesWebView", "loadUrl");
		}
		return rv;
	}
	
	public boolean loadString(String html,String baseUrl) {
		boolean rv = false;
		if (webview != null) {
			webview.loadDataWithBaseURL(baseUrl,html,"text/html", "UTF-8", null);
			rv = true;
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesWebView", "loadUrl");
		}
		return rv;
	}
	
	public void clearHistory() {
		 // Needs BuildView to have run first, because webview is used here without a null check.
		 webview.clearHistory();
	}

	public boolean canGoBack() {
		return (webview != null) ? webview.canGoBack() : false;
	}
	
	public void goBack() {
		// Marks the coming navigation as a back step, so shouldOverrideUrlLoading returns false
		// for it and the WebView carries it out itself.
		onBack = true;
		if ((progOn) && (progressBar != null)) {
			progressBar.cancel();
		}
		webview.goBack();
	}
	
	public void SetZoomOn() {
		zoomOn = true;
	}
	
	public void SetZoomOff() {
		zoomOn = false;
	}
	
	public void SetZoomFactor(int val) {
		zoomOut = val;
	}
	
	public void SetProgOn(boolean val) {
		progOn = val;
	}
	
	public void StartActivityIndicator(Activity activity,String msg) {
		progressBar.show();
	}
	
	public void StopActivityIndicator() {
		if (progressBar != null) {
			try {
				progressBar.dismiss();
			} catch (Exception ex) {}
		}
	}
	
	public static boolean LaunchIfYouTube(Activity activity,String url) {
		boolean rv = false;
		
		if (url == null) {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesWebView", "LauchIfYouTube url is null");
		} else {
			Uri uri = Uri.parse(url);
			
			try {
				String host = uri.getHost();
				if ( (host != null) && ( (host.equals("www.youtube.com")) || (host.equals("m.youtube.com")) ) ) {
					boolean vidIdExists = false;
					if (uri.getQueryParameter("v") != null)
						vidIdExists = true;
					
					if (vidIdExists) {
						try {
							String videoId = uri.getQueryParameter("v");
							Uri youtube_uri = Uri.parse("vnd.youtube://" + videoId);
					    	activity.startActivity(new Intent(Intent.ACTION_VIEW, youtube_uri));
					    	activity.finish();
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
							activity.finish();
						}
						rv = true;
					}
				}
			} catch (Exception ex) {
				if (ApplicationData.EP_DEBUG)
					Log.e("DefinesWebView", "LaunchIfYouTube Exception: " + ex.getLocalizedMessage());
			}
		}
		return rv;
	}
	
	@Override
	public View BuildView(Context context) {
		// Built once; later calls return the cached layout and ignore the new context.
		if (view == null) {
			RelativeLayout relLayout = new RelativeLayout(context);
			relLayout.setBackgroundColor(bgColor);
			
			if (dimensionsSet) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        
		        // Example: a display 1280 pixels high gets an 800-pixel container, while one 720
		        // pixels high fills the parent.
		        if (display.getHeight() > 800) {
		        	relLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,800));
		        } else {
		        	relLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
		        }
			} else {
				relLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
			}
			
			webview = new WebView(context);
			// The handler sees the WebView before any settings or loads, so the settings applied
			// below can override its changes.
			if (handler != null)
				handler.WebViewCreated(webview);
			
			webview.setBackgroundColor(bgColor);
			
			if (dimensionsSet) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        
		        if (display.getHeight() > 800) {
		        	webview.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,800));
		        } else {
		        	webview.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.MATCH_PARENT));
		        }
		    	
		        if (ApplicationData.EP_DEBUG)
		    		Log.i("DefinesWebView", "Setting Layout(wrap,fill)");
			} else {
				webview.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.MATCH_PARENT));
		    	
		    	if (ApplicationData.EP_DEBUG)
		    		Log.i("DefinesWebView", "Setting Layout(wrap,fill)");
			}
	    	
			// Requires activity to be set; cancelling the dialog with back calls onCancel, which
			// notifies the handler.
			progressBar = new Dialog(activity);
			progressBar.setOnCancelListener(this);
			progressBar.setCancelable(true);
			progressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout padView = new LinearLayout(activity);
			padView.setPadding(5, 5, 5, 5);
			ProgressBar progressbar = new ProgressBar(activity);
			padView.addView(progressbar);
			progressBar.addContentView(padView,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			webview.getSettings().setJavaScriptEnabled(true);
			
			// zoomOn matters only when zoomOut is 0 or less, because a positive zoomOut turns zoom
			// controls on regardless.
			webview.getSettings().setBuiltInZoomControls(zoomOn);
			
			/*
			 * Initial scale in percent, 0 or less keeps the default
			 */
			if (zoomOut > 0) {
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
				// With the wide viewport on, a zoomOut of 75 starts the page at 75 percent of its
				// size.
				webview.setInitialScale(zoomOut);
				if (ApplicationData.EP_DEBUG)
					Log.i("DefinesWebView", "ZoomOut = " + zoomOut); 
			}
			
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					if (progOn) {
						if ( (progressBar != null) && (!progressBar.isShowing()) ) {
							progressBar.show();
						}
					}
					
					if ( (progOn) && (progressBar != null) )
						progressBar.show();
					
					if (progOn) {
						// Dismissed when progress reaches 100; onPageFinished and onReceivedError
						// also dismiss it.
						if ( (progress == 100) && (progressBar != null) ) {
				    			progressBar.dismiss();
						}
					}
				}
			});
			
			webview.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onLoadResource(WebView view, String url) {
					if (ApplicationData.EP_DEBUG)
						Log.i("DefinesWebView","onLoadResource(" + url + ")");
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true means the app has handled the URL and the WebView does not
					// load it; only the onBack case returns false.
					boolean rv = true;
					if (ApplicationData.EP_DEBUG)
						Log.i("DefinesWebView", "shouldOverrideUrlLoading: " + url);
					
					if (progOn) {
						if (progressBar != null)
							progressBar.show();
					}
					
					// When there is an activity, YouTube links are launched natively first; any
					// other URL falls through to the checks below.
					if ( (activity == null) || (!LaunchIfYouTube(activity,url)) ) {
						/*
						 * Handle urn: protocol
						 */
						if (EPUtility.IsURN(url)) {
							// The handler gets the first say on urn links; if it declines, the
							// launch factory tries them.
							if ( (handler != null) && (handler.LoadURN(url)) ) {
								
							} else if (NorbeRaLaunchFactory.LaunchURN(activity,url,null)) {
								
							}
						}
						/*
						 * Check for email addresses
						 */
						  else if (url.contains("mailto:")) {
							    if (ApplicationData.EP_DEBUG)
							    	Log.i("DefinesWebView", "Email address click ... starting email client");
							     Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							         
							     emailIntent.setType("plain/text");
							     // The recipient is the link with its mailto: prefix removed; the
							     // subject, body and chooser title come from localized strings.
							     emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ url.replace("mailto:", "") });
							     emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, EPLocal.GetString(358));
							     emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, EPLocal.GetString(359));
							     try {
							    	 view.getContext().startActivity(Intent.createChooser(emailIntent,EPLocal.GetString(360) + "..."));
								} catch(ActivityNotFoundException ex) {
									 Toast.makeText(view.getContext(), EPLocal.GetString(361),Toast.LENGTH_SHORT).show();
								}
						 } else if (LaunchIfYouTube(activity,url)) {
							 
						 } else {
							 /*
							  * Phone links are handed to the native phone code
							  */
						 	if (url.contains("tel:")) {
						 	    // The number passed on is the link with tel: stripped.
						 	    NorbeRaLaunchFactory.LaunchPhone(activity, url.replace("tel:",""));
						 	/*
						 	 * OnBack being hit
						 	 */
						 	} else if (onBack) { 
						 		onBack = false;
						 		rv = false;
						 	}
						 	/*
						 	 * Load up in the webview
						 	 */
						 	else {
						 		/*
						 		 * Callback
						 		 */
						 		if (handler != null) {
						 			// The handler decides: true loads the URL here, while false
						 			// leaves it unloaded, since the method still returns true.
						 			if (handler.WebLoad(url)) {
						 				view.loadUrl(url);
						 			}
						 		/*
						 		 * No handler, if no callback set, load it
						 		 */
						 		} else {
						 			view.loadUrl(url);
						 		}
						 	}
						}
					}
					return rv;
				}
				
				@Override
			    public void onPageFinished(WebView view, String url){
			        // History is cleared after every finished page.
			        view.clearHistory();
			        if (ApplicationData.EP_DEBUG)
			        	Log.i("DefinesWebView", "Finished loading URL: " + url);
			        if ( (progOn) && (progressBar != null) && (progressBar.isShowing()) ) {
			        	progressBar.dismiss();
					}
			    }
				
				@Override
				public void onReceivedError(WebView view,int errorCode,String description,String failingUrl) {
			        if ( (progOn) && (progressBar != null) && (progressBar.isShowing()) ) {
			        	progressBar.dismiss();
					}
			        
			     // Failing urn links are retried through the handler instead of showing an error
			     // toast.
			     if (EPUtility.IsURN(failingUrl)) {
					if (handler != null)
						handler.LoadURN(failingUrl);
				} else {
					if (ApplicationData.EP_DEBUG)
			        	Log.e("DefinesWebView", "Error: " + description);
			        
					Toast.makeText(view.getContext(), EPLocal.GetString(362) + ": " + description, Toast.LENGTH_SHORT).show();
					if (handler != null)
						handler.WebError();
				}
				}
			});
			
			try {
				// setIsCacheDrawBitmap exists only on some WebView implementations; when it is
				// absent the exception is ignored and the layout algorithm stays unchanged.
				Method m = webview.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
				if (m != null) {
					m.invoke(webview,false);
					webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				}
			} catch (NoSuchMethodException ex) {
				
			} catch (IllegalAccessException ex) {
				
			} catch (InvocationTargetException ex) {
				
			}
			
			if (ApplicationData.EP_DEBUG)
				Log.i("DefinesWebView","WebView built");
			
			// url and str are exclusive; when both are set, nothing is loaded.
			if ( (!this.url.equals("")) && (!str.equals("")) ) {
				if (ApplicationData.EP_DEBUG)
					Log.e("DefinesWebView", "BuildView ERROR: url and str both set");
			} else {
				if (ApplicationData.EP_DEBUG)
					Log.e("DefinesWebView", "BuildView: Loading URL/STR");
				if (!this.url.equals("")) {
					loadUrl(this.url);
				} else if (!str.equals("")) {
					// HTML strings are shown as static content: full width, wrapped height,
					// padded, and neither focusable nor clickable.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					webview.setLayoutParams(lp);
					webview.setPadding(10, 10, 10, 10);
					webview.setFocusable(false);
					webview.setClickable(false);
					loadString(str);
				}
			}
			
			relLayout.addView(webview);
			view = relLayout;
		}
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (handler != null)
			handler.OnCancel();
	}
}
