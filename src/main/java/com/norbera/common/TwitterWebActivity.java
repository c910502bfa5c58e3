/*
 * Shows a Twitter search feed as HTML in a web view under a header bar with settings and send
 * buttons, and asks for and checks account credentials. SetHandler builds the layout, opens a
 * progress dialog and starts a TwitterData request to the configured search URL. The request
 * answers through TwitterDataUpdate or TwitterDataUpdateFailed, which load a page and close the
 * dialog. Header taps reach onClick by their view tags. The settings tag opens a username/password
 * dialog whose ok tag starts TwitterVerifyAsync, which checks the credentials off the UI thread
 * and then either stores them or reopens the dialog. The two EditText fields and the one
 * AlertDialog are created lazily and shared by onClick and the task.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Defines.DefinesWebViewHandler;
import com.norbera.common.Util.EPLocal;

public class TwitterWebActivity extends NorbeRaActivity
	implements TwitterData.TwitterDataHandler, View.OnClickListener, DefinesWebViewHandler {
    
	/**
	 * Starts empty and can be replaced twice: first by the "title" extra in BeforeActivityCreated,
	 * then, if still empty, by a localized string in SetHandler.
	 */
	private String title = "";
	/**
	 * Created in SetHandler before the request starts, so it is set by the time the TwitterData
	 * callbacks read it.
	 */
	private TwitterData twitterData = null;
	private DefinesWebView webView = null;
	
	AlertDialog.Builder builder;
	static final int DIALOG_USERNAME_ID = 0;
	/**
	 * Built once and then reused; its view holds userEdit and passEdit, so those two fields must
	 * stay the same instances for the dialog to show their text.
	 */
	AlertDialog alertDialog;
	/**
	 * dismissDialog sets this to null after closing it, so a later dismissDialog call does
	 * nothing.
	 */
	ProgressDialog progDialog;
	private EditText userEdit = null;
	private EditText passEdit = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// Only a non-null "title" extra overrides the default; with no extras, or no such key,
			// the title stays empty.
			if(extras.getString("title") != null)
				this.title = extras.getString("title");
		}
		return true;
	}
	
	@Override
    protected boolean BuildActivityAfterViewsCreated() {
    	return true;
     }
	
	@Override
	protected boolean HasHandler() {
		return true;
	}
	@Override
	protected DefinesView SetHandler(DefinesView view) {
		Context context =  this.getBaseContext();

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		 
		// The view handed in must be a DefinesWebView; any other type throws ClassCastException
		// here.
		webView = (DefinesWebView)view;
		
		// set the background color
		webView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
		
		// Registering this activity routes the web view's events (WebError, WebLoad, LoadURN and
		// the others) to the methods below.
		webView.SetHandler(this);
		
		//Header with Title and Buttons
        DefinesTitleButtonHeaderView actionBar = new DefinesTitleButtonHeaderView(this, this, IsRoot());
       	// The strings "twitter:settings" and "twitter:send" are the same ones onClick compares
       	// view tags against.
       	actionBar.SetButtonImg(context, "twitter:settings", "menuab_settings_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    	actionBar.SetButtonImg(context, "twitter:send", "menuab_add_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_2);
    	actionBar.SetTitleImage("tab_twitter_sta_w@3x");
    	// An empty title, from no extra or an empty extra, falls back to localized string 121.
    	if(title.equals(""))
    		title = EPLocal.GetString(121);
    	actionBar.SetTitle(title);
    	verLayout.AddDefinesView(actionBar, context); 

    	// add the view to scroll layout
    	verLayout.AddDefinesView(webView, context); 
    	
		// Opened before the request starts and cancelable, so the user can dismiss it. Both
		// TwitterData callbacks close it through dismissDialog.
		progDialog = ProgressDialog.show(this, "", EPLocal.GetString(153), true);
		progDialog.setCancelable(true);
		
    	//get the twitter data from the server
    	twitterData = new TwitterData((TwitterData.TwitterDataHandler)this);
    	String url = ApplicationData.GetDefine(context, "TWITTER_SEARCH_URL");
    	twitterData.Request(context, url);
        
    	return verLayout;
	}

	     
    @Override
    public void TwitterDataUpdate(Context context) {
    	// With at least one item the items page is loaded. With zero items a "no items found" page
    	// is loaded with an empty second argument.
    	if(twitterData.GetNumTwitterItems() > 0) {
    		String html = twitterData.GetTwitterItemsAsHtml(context);
    		if(html != null) {
    			html.replace("http://a1.twimg.com/","");
    			 // set the background color
    			webView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
    			webView.loadString(html,"http://a1.twimg.com/");
    		}
    	}
        else {
        	String html = twitterData.GetTwitterNoItemsFoundAsHtml(context);
        	// set the background color
			webView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
			webView.loadString(html,"");
        }
       // Runs after both branches, including when the items HTML is null and nothing is loaded, so
       // the spinner never stays up after an answer.
       dismissDialog();  
    }
    
    @Override
	public void TwitterDataUpdateFailed() {
		// The failure page is only localized string 157 wrapped in a bare html/body pair.
		String html = "<html><body>";
		   html += EPLocal.GetString(157);
		 html += "</body></html>";
		webView.loadString(html);
		
	    dismissDialog();  
		
	}
	
	/**
	 * Any exception thrown while closing is ignored, and the finally block clears progDialog
	 * whether or not the close worked.
	 */
	private void dismissDialog() {
		try{
			if(progDialog != null && progDialog.isShowing()) 
				progDialog.dismiss();
		}catch(IllegalArgumentException ex){}
		catch(Exception ex) {}
		finally {progDialog = null;}	 
	}
	
	@Override
	public void onClick(View v) {	
		// Views without a tag are ignored; a tag that is not a String throws ClassCastException at
		// the cast.
		if(v.getTag() != null)
		{
			String val = (String)v.getTag();
			if(val.equals("twitter:settings")) {
				builder = new AlertDialog.Builder(this);
				
				// The same EditText instances are kept across taps because the cached
				// alertDialog's layout already contains them.
				if(userEdit == null)
					userEdit = new EditText(this);
				if(passEdit == null)
					passEdit = new EditText(this);

   		
				String username = ApplicationData.GetUsername(this, "urn:norbera:udent:twitter");
	    		String password = ApplicationData.GetPassword(this, "urn:norbera:udent:twitter");
				// Stored values are copied in only when a username exists; with an empty username
				// the fields keep whatever text they already had.
				if(username.length() > 0)
				{
					userEdit.setText(username);
					passEdit.setText(password);
				}
				
				// The dialog is built on the first tap only; later taps show the same dialog with
				// the refreshed field text.
				if(alertDialog == null) {
					View dialogLayout = NorbeRaViewFactory.CreateUsernameDialogView(this, this,
		    				"nav_twitter", EPLocal.GetString(156), "", null, null, userEdit, passEdit);
					builder.setView(dialogLayout);
					alertDialog = builder.create();
				}
				
		    	alertDialog.show();
			}
			else if(val.equals("twitter:send")) {
				NorbeRaLaunchFactory.LaunchTweetActivity(this, v.getContext());
			}
			else if(val.equals("user:ok")) {
				//dismiss username/password dialog request
				alertDialog.dismiss();
				
				//show spinner while verifying
				if(progressBar == null)
					CreateProgressBar();
				// progressBar comes from the parent class and may still be null after
				// CreateProgressBar, hence the null checks.
				if(progressBar != null) {
					progressBar.show();
					progressBar.setTitle("");
				}
				if(progressBar != null)
					progressBar.setMessage(EPLocal.GetString(220));
				
				// Verification runs on a background thread; its outcome is handled in
				// onPostExecute on the UI thread.
				TwitterVerifyAsync task = new TwitterVerifyAsync();
	  			task.execute();		
			}
			else if(val.equals("user:cancel")) {
				//dismiss username/password dialog request
				alertDialog.dismiss();
				
			}
			else if (v.getTag().equals("HomeButton")) { // check if we selected "home" button
				// Only the home tag is passed to the parent's click handling; unknown tags do
				// nothing.
				super.onClick(v);
            }

		}
	}
	
	/**
	 * Checks the entered credentials in doInBackground and keeps the result in fields.
	 * onPostExecute then closes the spinner and either saves the credentials with a confirmation
	 * toast or shows an error toast and reopens the login dialog.
	 */
	private class TwitterVerifyAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute; user and pass keep the checked text
		 * so it can be put back into the dialog.
		 */
		boolean authInvalid = false;
		String user = "";
		String pass = "";
		@Override
		protected Void doInBackground(Void... args) {
			//get the username passed in
			user = userEdit.getText().toString();
			pass = passEdit.getText().toString();
		
			
			//post to twitter and verify access
			if(user.length() <= 0 || !TwitterUtility.GetTwitterAccess(TwitterWebActivity.this, user, pass))
				authInvalid = true;
			else
				authInvalid = false;
			
			// Nothing is returned; the outcome travels through authInvalid, user and pass.
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(progressBar != null)
			    progressBar.dismiss();
		    
			// Connectivity is checked after the attempt and outranks it. For example, authInvalid
			// false while offline still takes the failure branch, shows toast 55 and reopens the
			// dialog.
			boolean bIsOnline = ApplicationData.isOnline(TwitterWebActivity.this);
		    // if authentication was valid then store on phone
		    if(authInvalid == false && bIsOnline) {
		    	
		    	//store login information on phone
		    	ApplicationData.SetUsername(TwitterWebActivity.this, "urn:norbera:udent:twitter", userEdit.getText().toString()); 
		    	// Saved values are read again from the EditText fields, not from the user and pass
		    	// copies taken in doInBackground.
		    	ApplicationData.SetPassword(TwitterWebActivity.this, "urn:norbera:udent:twitter", passEdit.getText().toString()); 
		    	
		    	Toast toast = Toast.makeText(TwitterWebActivity.this, EPLocal.GetString(154), Toast.LENGTH_SHORT);
		    	toast.show();   
			    	
			}
		    else {
		    	// Offline shows message 55; online with an empty username or rejected credentials
		    	// shows message 118.
		    	if(!bIsOnline)
		    		Toast.makeText(TwitterWebActivity.this, EPLocal.GetString(55), Toast.LENGTH_SHORT).show();
		    	else
		    		Toast.makeText(TwitterWebActivity.this, EPLocal.GetString(118), Toast.LENGTH_SHORT).show();
		    	
		    	//offline or credentials invalid - show the dialog again
		    	builder = new AlertDialog.Builder(TwitterWebActivity.this);
				
				if(userEdit == null)
					userEdit = new EditText(TwitterWebActivity.this);
				if(passEdit == null)
					passEdit = new EditText(TwitterWebActivity.this);

				// Puts back exactly the text that was checked, so the user can correct it.
				userEdit.setText(user);
				passEdit.setText(pass);
				
				// This is the same lazily built dialog as in onClick, so whichever path runs first
				// creates it.
				if(alertDialog == null) {
					View dialogLayout = NorbeRaViewFactory.CreateUsernameDialogView(TwitterWebActivity.this, TwitterWebActivity.this,
		    				"nav_twitter", EPLocal.GetString(156), "", null, null, userEdit, passEdit);
					builder.setView(dialogLayout);
					alertDialog = builder.create();
				}
				
		    	alertDialog.show();
		    }
		}
	}

	@Override
	public void WebError() {
		// On a load error the view steps back one page if it has history; otherwise nothing
		// happens.
		if(webView.canGoBack())
			webView.goBack();
	}
	@Override
	public boolean LoadURN(String urn) {
		return true;
	}

	@Override
	public boolean LoadURN(String urn, String data) {
		return true;
	}

	@Override
	public boolean WebLink(String link) {
		return true;
	}

	@Override
	public void WebViewCreated(WebView webview) {
	}

	/**
	 * Any link reaching WebLoad is opened in a separate external web activity, and false is
	 * returned in every case.
	 */
	@Override
	public boolean WebLoad(String link) {
		NorbeRaLaunchFactory.LaunchExternalWebActivity(this, (Context)this, link);
		return false;
	}
	
	@Override
	public void OnCancel() {
		// do nothing
	}
	
	public void ExternalLink(String url) {
		// Opens the URL in the app's web activity through the launch factory.
		NorbeRaLaunchFactory.LaunchWebActivity(this, (Context)this, url);
	}
	
	@Override
	public void CallDidYouKnow(Context context, int dialog) {
		return;
	}

}
