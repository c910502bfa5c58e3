/*
 * Activity that hosts one EPWebView filling the screen, optionally under a title bar, and loads
 * the page its intent extras describe. BeforeActivityCreated reads the title-bar flag.
 * BuildActivityAfterViewsCreated then uses that flag while it builds the layout and the progress
 * dialog and starts the load. The opt extra kept from that load later steers the Back key. The
 * progress dialog is shown and hidden from any thread through UI-thread runnables, and cancelling
 * it cancels the web view.
 */
package com.norbera.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebViewHandler;
import com.norbera.common.Util.EPLocal;

public class EPWebActivity  extends NorbeRaActivity implements DefinesWebViewHandler, ActivityIndicatorInterface, DialogInterface.OnCancelListener
{
	private static final String TAG = "EPWebActivity";
	/**
	 * View id given to the title bar so the web view can be placed below it with
	 * RelativeLayout.BELOW.
	 */
	protected static final int TITLE_BAR_ID = 100;
	protected EPWebView epWebView = null;
	protected String opt = "";
	private boolean bShowTitlebar = false;
	private String mTitle = "";
	public Dialog progressDialog = null;

	protected Object GetUserDataObject()
	{
		return this;
	}

	/**
	 * Both runnables use progressDialog, which exists only after BuildActivityAfterViewsCreated,
	 * so the indicator methods rely on that method having run.
	 */
	public class ProgressDisplay implements Runnable 
	{
		public String msg;
		public ProgressDisplay(String m)
		{
			msg = m;
		}
		
	    @Override
	    public void run() {
	    	progressDialog.show();
	    }
	}
	
	public class ProgressDismiss implements Runnable 
	{
		public ProgressDismiss()
		{}
		
		@Override
	    public void run()
	    {
			progressDialog.hide();
	    }
	}

	
	/**
	 * When opt contains "exit_on_back", Back sets result 10 and finishes. With
	 * "display_cancel_reset" it launches the restart activity for the Express and Enterprise
	 * editions and otherwise also sets result 10 and finishes. Any other opt steps back in web
	 * history. With no history, Back goes to the superclass when bRoot is set and otherwise
	 * finishes. contains matches substrings, so opt may carry several flags. Returns false for
	 * every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if ( opt.contains("exit_on_back") )
			{
				setResult( 10 );
				finish();
			}
			else if ( opt.contains("display_cancel_reset") )
			{
				String edition = ApplicationData.GetDefine(this, "EP_EDITION");
				if ( edition.equals("Express") || edition.equals("Enterprise") )
					NorbeRaLaunchFactory.LaunchRestartActivity(this, "urn:norbera:all:event:parent:");
				else
				{
					setResult( 10 );
					finish();
				}
			}
			else
			{
				if ( epWebView != null )
				{
			        if (epWebView.canGoBack()) 
			            epWebView.goBack();
			        else
					{
						if ( bRoot )
							super.onKeyDown(keyCode, event);
						else
							finish(); 
					}
				}
				else
					finish();
			}
		}
		return false;
	}

	public boolean WebLoad(String url)
	{
		return true;
	}
	
	public boolean WebLink(String url) 
	{
		return false;
	}
	
	public void WebViewCreated(WebView webView) {}
	
    public void CallDidYouKnow(Context context, int eventId)
    {
    }

	@Override
    public boolean LoadURN(String url)
    {
    	return false;
    }

	@Override
    public boolean LoadURN(String url, String urn)
    {
    	return false;
    }

    /**
     * Posted with runOnUiThread so handlers running on other threads can hide the dialog.
     */
    public void StopActivityIndicator()
    {
    	runOnUiThread(new ProgressDismiss());
    }
    
    public void StartActivityIndicator(String msg)
    {
    	runOnUiThread(new ProgressDisplay(msg));
    }
    
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Bundle.getBoolean returns false for a missing key, so the title bar stays off unless the
		// intent asks for it.
		Bundle extras = this.getIntent().getExtras();
		if ( extras != null )
			this.bShowTitlebar = extras.getBoolean("showTitlebar"); 
			
		return true;
	}

	protected boolean HasHandler()
	{
		return false;
	}

	protected DefinesView SetHandler( DefinesView handler )
	{
		super.setTheme(android.R.style.Theme);
		return null;
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The web view is created and initialised before it is added to the layout. The dialog is
	 * built before the load so the indicator can show during it. opt is read from extras before
	 * LoadPage. Missing extras become empty strings, and the "error" extra is passed as LoadPage's
	 * urn argument.
	 */
	protected boolean BuildActivityAfterViewsCreated()
	{
		if ( ApplicationData.EP_DEBUG ) Log.d(TAG, "BuildActivityAfterViewsCreated\n");
		RelativeLayout relLayout = new RelativeLayout(this);
		
        this.epWebView = new EPWebView(this, GetUserDataObject(), this, null);
        this.epWebView.Init(this);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if ( bShowTitlebar == true )
        {
        	DefinesTitleButtonHeaderView definesTitlebar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
            definesTitlebar.SetTitle(getActivityTitle());
            RelativeLayout.LayoutParams params = 
            					  new RelativeLayout.LayoutParams(
            							 ViewGroup.LayoutParams.MATCH_PARENT,
            							 ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            View titlebarView = definesTitlebar.BuildView(this);
            titlebarView.setId(TITLE_BAR_ID);
            relLayout.addView(titlebarView, params);
    		webViewParams.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
        }
        relLayout.addView(this.epWebView, webViewParams);
        setContentView(relLayout);

    	progressDialog = new Dialog(this);
    	progressDialog.setOnCancelListener(this);
    	progressDialog.setCancelable(true);
    	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	LinearLayout padView = new LinearLayout(this);
    	padView.setPadding(5, 5, 5, 5);
    	ProgressBar progressbar = new ProgressBar(this); 
    	padView.addView(progressbar);
    	progressDialog.addContentView(padView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	
		// Without the "nodialog" extra the web view is fixed at 320 by 480; with it, only the
		// theme is set.
		if ( this.getIntent().hasExtra("nodialog") )
			super.setTheme(android.R.style.Theme);
		else
	    	epWebView.SetDimensions(320, 480);
		Bundle intentExtras = this.getIntent().getExtras();
		if ( intentExtras == null )
			intentExtras = new Bundle();
		String url = intentExtras.getString("url");
		String urn = intentExtras.getString("error");
		opt = intentExtras.getString("opt");
		String page = intentExtras.getString("str");
		if ( url == null ) 		url = "";
		if ( urn == null )		urn = "";
		if ( opt == null )		opt = "";
		if ( page == null )		page = "";
		
		return this.epWebView.LoadPage(page, url, urn, opt);
	}
	
	public void WebError()
	{
		finish();
	}

	/**
	 * The null check covers destruction that happens before BuildActivityAfterViewsCreated has
	 * created the web view.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if ( epWebView != null )
			epWebView.Cancel();
	}
	
	protected void onResume()
	{
		super.onResume();
		if ( epWebView != null )
			epWebView.Resume();
	}

	public void OnCancel() 
	{
		epWebView.Cancel();
	}

	/**
	 * The dialog is cancelable, so dismissing it reaches the same web view Cancel as OnCancel.
	 */
	public void onCancel(DialogInterface dialog) 
	{
		epWebView.Cancel();
	}
	
	/**
	 * Caches the title in mTitle, and a null or empty value falls through to the next source. The
	 * sources are the "title" extra, then the layout title of the about page URN, then
	 * EPLocal.GetString(1).
	 */
	protected String getActivityTitle()
	{
		if ( mTitle == null || mTitle.equals("") )
		{
			Bundle extras = this.getIntent().getExtras();
			if ( extras != null )
				mTitle = extras.getString("title");
			if ( mTitle == null || mTitle.equals("") )
			{
				mTitle = ApplicationData.GetLayoutTitle(this, "urn:norbera:all:webview:link:about.html");
			}
			if ( mTitle == null || mTitle.equals("") )
			{
				mTitle = EPLocal.GetString(1);
			}
		}
		return mTitle;
	}

}
