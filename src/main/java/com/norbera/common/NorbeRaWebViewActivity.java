/*
 * Hosts one WebView screen that is configured entirely from launch Intent extras: layout, web view
 * and splash resource ids, splash, zoom and progress flags, an initial scale and the start URL.
 * onCreate registers the activity with NorbeRaWebViewReceiver under its index so that a later
 * broadcast can call ReloadBaseURL. It then inflates the layout, configures the WebView and its
 * two clients, and loads the URL. When the splash is on, the web view stays hidden until the
 * handler receives STOPSPLASH. Link clicks go through shouldOverrideUrlLoading, and the progress
 * dialog it may show is closed by onPageFinished or onReceivedError.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbera.common.Util.EPLocal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//
// NorbeRaWebViewActivity
//
// NorbeRa WebView container activity
//
public class NorbeRaWebViewActivity extends Activity
{
    /**
     * Debug logging below runs only when ApplicationData.EP_DEBUG is set.
     */
    private static final String TAG = "MyActivity";
    /**
     * Message codes for splashHandler; STOPSPLASH reveals the web view and STARTSPLASH shows the
     * splash again.
     */
    private static final int STOPSPLASH = 0;
	private static final int STARTSPLASH = 1;
	/**
	 * Delay in milliseconds before the splash is hidden, so 1500 is 1.5 seconds.
	 */
	private static final long SPLASHTIME = 1500;

	/**
	 * Layout, web view and splash ids come from the extras; Bundle.getInt returns 0 when a key is
	 * absent.
	 */
	private int mainViewId;
	private int webViewId;
	private int splashViewId;
    private boolean splashOn;
    /**
     * Slot in NorbeRaWebViewReceiver.webviewList; that list is prefilled with 10 entries, so the
     * index must be 0 to 9.
     */
    private int webViewIndex;
    private boolean zoomOn;
    /**
     * When true, each intercepted link click shows the progress dialog.
     */
    private boolean progOn = false;
    /**
     * Initial scale percentage; any positive value also forces zoom controls and a wide viewport.
     */
    private int zoomOut;
    private String url;

	private WebView webview;
	private ImageView splash;
	private ProgressDialog progressBar;
	private NorbeRaWebViewReceiver webViewReceiver;

	/**
	 * Created with no Looper argument during activity construction, so messages are handled on the
	 * thread that builds the activity.
	 */
	private Handler splashHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		    switch (msg.what)
		    {
		        case STOPSPLASH:
		            splash.setVisibility(View.GONE);
		            webview.setVisibility(View.VISIBLE);
                    setProgressBarVisibility(true);
		            if(ApplicationData.EP_DEBUG)
		                Log.d(TAG, "msg stopsplash rcvd\n");
		            break;
		        // One STARTSPLASH message runs a full cycle, because it queues its own STOPSPLASH
		        // 1.5 seconds later.
		        case STARTSPLASH:
		            splash.setVisibility(View.VISIBLE);
		            Message msg1 = new Message();
		            msg1.what = STOPSPLASH;
		            sendMessageDelayed(msg1, SPLASHTIME);
		            if(ApplicationData.EP_DEBUG)
		                Log.d(TAG, "msg startsplash rcvd\n");
		            break;
		    }

			super.handleMessage(msg);
		}
	};

    //
    //------------------------------------------------------------------------------
    //
    // ReloadBaseURL
    //
    // Purpose: To clear the history and re-load the base url
    //
    //------------------------------------------------------------------------------

    public void ReloadBaseURL()
    {
        // History is cleared before the reload, so Back afterwards does not walk into pages
        // visited before the reload.
        webview.clearHistory();
        webview.loadUrl(url);
    }

    //
    //------------------------------------------------------------------------------
    //
    // onKeyDown
    //
    // Purpose: To handle the BACK KEY of phone
    //
    //------------------------------------------------------------------------------

    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Only BACK is acted on, and false is returned for every key, including after BACK has
        // been handled.
        switch (keyCode)
        {
            // special case for BACK
            case KeyEvent.KEYCODE_BACK:
                // With history present, Back steps one page back; on the first page it closes the
                // activity.
                if (webview.canGoBack())
                    webview.goBack();
                else
                    finish();
                break;
        }
        return false;
    }

	//
	//------------------------------------------------------------------------------
	//
	// onCreate
	//
	// Purpose: Main Activity
	//
	//------------------------------------------------------------------------------
	//
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    //------------------------------------------------------------------------------
	    //
	    super.onCreate(savedInstanceState);

	    //------------------------------------------------------------------------------
	    //
	    // Request the progress bar to be shown in the title
	    //
	    getWindow().requestFeature(Window.FEATURE_PROGRESS);
	    // Window features must be requested before setContentView, which is why this precedes the
	    // layout call below.
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
	    //
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(ApplicationData.EP_DEBUG)
            Log.d(TAG, "onCreate\n");

	        Bundle extras = getIntent().getExtras();

	        // Without extras every field keeps its default: ids of 0, flags false and url null.
	        if(extras != null)
	        {
	            webViewId   = extras.getInt("webId");
	            mainViewId  = extras.getInt("mainId");
	            splashViewId = extras.getInt("splashId");
	            splashOn    = extras.getBoolean("splashOn");
	            webViewIndex = extras.getInt("webIndex");
	            zoomOn      = extras.getBoolean("zoomOn");
	            progOn      = extras.getBoolean("progOn");
	            zoomOut     = extras.getInt("zoomOut");
	            url         = extras.getString("url");

	            // An empty url is only logged, and loading continues with it.
	            if(url.length() == 0)
	            {
	                if(ApplicationData.EP_DEBUG)
                        Log.d("NorbeRaWebViewActivity", "Invalid url");

	            }
	        }

	    // Set the webView to the static array
	    NorbeRaWebViewReceiver.SetWebViewActivity(this, webViewIndex);

	    // Set the main view
	    setContentView(mainViewId);

	    //------------------------------------------------------------------------------
	    //
        splash = (ImageView) findViewById(splashViewId);
        // A missing splash view is only logged here.
        if(splash == null)
        {
            if(ApplicationData.EP_DEBUG)
                Log.d("NorbeRaWebViewActivity", "Unable to find splashViewId");

        }
	    //
	    //
	    //------------------------------------------------------------------------------

	    //------------------------------------------------------------------------------
	    //
	    // Has a splash screen been defined
	    //
	    if(splashOn)
	    {
            // Set a delay to turn off splash screen (1.5 sec)
            Message msg = new Message();
            msg.what = STOPSPLASH;
            if(ApplicationData.EP_DEBUG)
                Log.d(TAG, "send STOPSPLASH\n");

            // This is a one-shot message; the web view is made invisible at the end of onCreate
            // and shown when it arrives.
            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        }

	    //------------------------------------------------------------------------------
	    //
	    //
        webview = (WebView) findViewById(webViewId);
        if(webview == null)
        {
            if(ApplicationData.EP_DEBUG)
                Log.d("NorbeRaWebViewActivity", "Unable to find webViewId");

        }

        if(ApplicationData.EP_DEBUG)
            Log.d(TAG, "set webview invisible\n");

        // The dialog uses a 0 to 100 range to match the WebChromeClient progress values; it is
        // shown only from shouldOverrideUrlLoading, so the first load never displays it.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // A single dialog is reused for every load error, with its title, message and button
        // overwritten each time.
        final AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLightTouchEnabled(true);
        // zoomOn sets the controls, but a positive zoomOut turns them on regardless of zoomOn.
        webview.getSettings().setBuiltInZoomControls(zoomOn);

        if(zoomOut > 0)
        {
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setUseWideViewPort(true);
            // For example, zoomOut of 50 starts the page at 50 percent scale.
            webview.setInitialScale(zoomOut);
        }

        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Captured because inside the anonymous client, this refers to the client and not the
        // activity.
        final Activity activity = this;

        webview.setWebChromeClient(new WebChromeClient()
        {
          public void onProgressChanged(WebView view, int progress)
          {
              // Progress updates the dialog even while it is hidden, so it opens at the current
              // value.
              progressBar.setProgress(progress);
          }

        });

        webview.setWebViewClient(new WebViewClient()
        {
            // Returning true stops the WebView from handling the click itself; non-mail links are
            // then loaded explicitly into the same view.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (ApplicationData.EP_DEBUG)
                    Log.i(TAG, "Processing webview url click...");

                if (progOn)
                    progressBar.show();

                // The mailto: prefix is stripped, and the rest becomes the single recipient of an
                // ACTION_SEND intent.
                if (url.contains("mailto:"))
                {
                    if (ApplicationData.EP_DEBUG)
                        Log.i(TAG, "Email address click ... starting email client");

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
                    // Subject, body, chooser title and the failure toast text come from numbered
                    // EPLocal string entries.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, EPLocal.GetString(358));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, EPLocal.GetString(359));

                    try
                    {
                        // If no activity can take the chooser, the resulting
                        // ActivityNotFoundException is turned into a short toast.
                        view.getContext().startActivity(Intent.createChooser(emailIntent, EPLocal.GetString(360) + "..."));
                    }
                    catch (android.content.ActivityNotFoundException ex)
                    {
                        Toast.makeText(view.getContext(), EPLocal.GetString(361), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // A progress dialog shown above stays up until onPageFinished or
                    // onReceivedError closes it.
                    view.loadUrl(url);
                }

                return true;
            }

            public void onPageFinished(WebView view, String url)
            {
                if (ApplicationData.EP_DEBUG)
                    Log.i(TAG, "Finished loading URL: " + url);

                // The isShowing check is needed because the dialog is opened only when progOn is
                // set.
                if (progressBar.isShowing())
                    progressBar.dismiss();

            }


            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if (progressBar.isShowing())
                    progressBar.dismiss();

                if(ApplicationData.EP_DEBUG)
                    Log.e(TAG, "Error: " + description);

                // Each error is reported twice: once as a toast and once in the reused alert
                // dialog.
                Toast.makeText(activity, EPLocal.GetString(41) + "! " + description, Toast.LENGTH_SHORT).show();
                alertDialog.setTitle(EPLocal.GetString(41));
                alertDialog.setMessage(description);
                // The listener does nothing; pressing the button just lets the dialog close.
                alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener()
                {
                          public void onClick(DialogInterface dialog, int which)
                          {
                              return;
                          }
                });

                alertDialog.show();
            }
        });

        if(ApplicationData.EP_DEBUG)
            Log.d(TAG, "load url\n");

        // Disable bitmap draw caching on WebView implementations that support it
        try
        {
            // getMethod throws NoSuchMethodException rather than returning null, so an absent
            // method lands in the empty catch and loading carries on.
            Method m = webview.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            if (m != null)
            {
                // The layout algorithm is changed only after the reflective call succeeds.
                m.invoke(webview, false);
                // Must set layout algorithm as well to refresh correctly
                webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }
        catch(NoSuchMethodException e) { }
        catch (IllegalAccessException ee){ }
        catch (InvocationTargetException eee) { }

        webview.loadUrl(url);

        // With the splash on, the page loads while hidden behind the splash; otherwise the splash
        // is removed immediately.
        if(splashOn)
            webview.setVisibility(View.INVISIBLE);
        else
        {
            webview.setVisibility(View.VISIBLE);
            splash.setVisibility(View.GONE);
        }
	}

    //
    //------------------------------------------------------------------------------
    //
    // onConfigurationChanged
    //
    //------------------------------------------------------------------------------
    //
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        //do nothing, just let it happen
        super.onConfigurationChanged(newConfig);
    }
    //
    public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver)
    {
        // Holds a receiver reference, read back only through getWebViewReceiver.
        this.webViewReceiver=webViewReceiver;
    }
    //
    public NorbeRaWebViewReceiver getWebViewReceiver() {
        return webViewReceiver;
    }
}
