/*
 * Shows a web page in a full-screen WebView, taking the address, optional HTTP credentials and
 * display flags from the launching intent's extras. onCreate reads the extras, puts any
 * credentials into the URL, then calls onStart itself. onStart builds the WebView and dialogs,
 * installs the chrome and view clients, loads the URL and makes the WebView the content view. The
 * clients share the activity's fields: progress updates drive progressBar, onPageFinished swaps
 * the splash for the page, and the auth callback reads and resets user, pass, userSet, lastHost
 * and hostErrorCnt. The back key and onActivityResult end the activity with a result code.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class BaseWebViewActivity extends Activity {
	private static final String TAG = "BaseWebViewActivity";   // Class name
	/**
	 * Limit on repeat auth challenges from one host: once hostErrorCnt exceeds 100, the next
	 * challenge drops the stored credentials and is cancelled.
	 */
	private static final int URL_HOST_REQUEST_LIMIT = 100;
	// ProgressDialog created in onStart
	private ProgressDialog progressBar = null;
	private AlertDialog alertDialog = null;
	private ImageView splash = null;
	private int splashViewId;
	private WebView webview = null;
	private int webViewId;
	private URL urlObj = null;
	private AlertDialog usernameDialog = null;

	private String url;
	private String origUrl;
	private boolean splashOn = false;
	private boolean progHoriz = false;
	private int zoomOut;
	private boolean zoomOn;

	// Username, password stuff
	private boolean userSet = false;
	private String user = "";
	private String pass = "";
	private String lastHost = "";
	private int hostErrorCnt = 0;
	private boolean authLogOn = false;
	/**
	 * Clears the WebView's back history so navigation starts from this page, then reloads url,
	 * which carries the embedded credentials unless the auth callback has reset it to origUrl.
	 */
	public void ReloadBaseURL() {
		webview.clearHistory();
		webview.loadUrl(url);
	}
	/**
	 * The back key closes any loading dialog and finishes with result -1 (Activity.RESULT_OK).
	 * Returns false for every key, including back, so none is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressBar != null)
				progressBar.cancel();
			LogUtil.i(TAG, "KEYCODE_BACK");
			setResult(-1);
			finish();
		}
		return false;
	}
	private String AddAuthToURL(String url) {
		if (url.contains("http://"))
			return url.replace("http://", "http://" + user + ":" + pass + "@");
		else if (url.contains("https://"))
			return url.replace("https://", "https://" + user + ":" + pass + "@");
		else
			return "http://" + user + ":" + pass + "@" + url;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate");
		// Window features must be requested before any content is set; setContentView only runs
		// later, at the end of onStart.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			splashOn = extras.getBoolean("splashOn");
			zoomOn = extras.getBoolean("zoomOn");
			progHoriz = extras.getBoolean("progHoriz");
			zoomOut = extras.getInt("zoomOut");

			origUrl = extras.getString("url");
			url = origUrl;
			if (extras.getString("user") == null) {
				user = "";
				pass = "";
			} else {
				user = extras.getString("user");
				pass = extras.getString("pass");
				url = AddAuthToURL(url);
				if(authLogOn) {
					LogUtil.i(TAG, "Auth url: " + url);
				}
			}
			
			// userSet needs both values non-empty and gates the auth callback and link rewriting,
			// while url was already rewritten above whenever a user was supplied.
			if (user.equals("") || pass.equals("")) {
				LogUtil.i(TAG, "user/pass not set");
			} else {
				LogUtil.i(TAG, "user/pass set");
				userSet = true;
			}

			if (url.length() == 0) {
				LogUtil.d(TAG, "invalid url");
			}
			LogUtil.d(TAG, "webViewId: " + webViewId);
		} else {
			LogUtil.e(TAG, "no extras");
		}

		// Called here so the page is built during creation; the framework then calls onStart
		// again, and the null checks below reuse the existing URL, WebView and dialog on that
		// call.
		onStart();
	}

	@Override
	public void onStart() {
		LogUtil.i(TAG, "onStart");
		super.onStart();

		try {
			// Parsed once from url, which may include credentials; if parsing fails, urlObj stays
			// null and shouldOverrideUrlLoading then never adds credentials.
			if (urlObj == null) {
				urlObj = new URL(url);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		if (splash == null) {
			splash = (ImageView) findViewById(splashViewId);
			if (splash == null) {
				LogUtil.d(TAG, "unable to find splashViewId");
			}
		}

		if (webview == null) {
			webview = new WebView(this);
			webview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.MATCH_PARENT));
		}

		if (progressBar == null) {
			LogUtil.d(TAG, "Create ProgressDialog");
			progressBar = new ProgressDialog(this);
		}

		// Reapplied on every start, because onPause and onStop cancel and null the dialog and a
		// fresh one is made here.
		progressBar.setCancelable(true);
		progressBar.setMessage("Loading...");
		if (progHoriz) {
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		} else {
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		progressBar.setProgress(0);
		progressBar.setMax(100);

		LogUtil.d(TAG, "Create AlertDialog");
		alertDialog = new AlertDialog.Builder(this).create();

		LogUtil.d(TAG, "Configure webview");
		try {
			if (webview == null) {
				LogUtil.e(TAG, TAG + ":(214) webview == null");
			}

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(zoomOn);

			// A positive zoomOut turns on zoom controls and the wide viewport whatever zoomOn
			// says, and sets the initial scale in percent; e.g. 50 shows the page at half size.
			if (zoomOut > 0) {
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.setInitialScale(zoomOut);
			}

			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			LogUtil.d(TAG, "setWebChromeClient");

			webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					LogUtil.i(TAG, "onProgressChanged: " + progress);

					// Hiding rather than dismissing at 100 keeps the same dialog for the next page
					// load.
					if (progress < 100) {
						if (progressBar != null) {
							progressBar.show();
							progressBar.setProgress(progress);
						}
					} else if (progress == 100) {
						if (progressBar != null) {
							progressBar.hide();
						}
					}
				}
			});

			LogUtil.d(TAG, "setWebViewClient");

			final Activity activity = this;
			webview.setWebViewClient(new WebViewClient() {

				public void onReceivedHttpAuthRequest(WebView view,
						HttpAuthHandler handler, String host, String realm) {
					// With no usable stored credentials, the load is stopped and the challenge
					// refused.
					if (userSet && !user.equals("")) {
						// After too many repeats, the credentials are discarded, url reverts to
						// origUrl, the counter and lastHost are cleared, any username dialog is
						// shown, and the challenge is cancelled.
						if (hostErrorCnt > URL_HOST_REQUEST_LIMIT) {
							url = origUrl;
							userSet = false;
							user = "";
							pass = "";
							if (usernameDialog != null) {
								usernameDialog.show();
							}
							hostErrorCnt = 0;
							LogUtil.i(TAG,
									"onReceivedHttpAuthRequest(cancel lasthost = host)");
							lastHost = "";
							handler.cancel();
						} else if (lastHost.equals(host)) {
							hostErrorCnt++;
							LogUtil.i(TAG,
									"onReceivedHttpAuthRequest(lasthost = host):"
											+ hostErrorCnt);
							handler.proceed(user, pass);
						} else {
							LogUtil.i(TAG,
									"onReceivedHttpAuthRequest(use existing cred. "
											+ user + "): "
											+ host + realm);
							handler.proceed(user, pass);
						}
						lastHost = host;
					} else {
						webview.stopLoading();
						handler.cancel();
					}
				}

				// Loads every link in this view, adding the credentials when set and the host matches
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String val = url;
					if (userSet && !url.contains("@") && urlObj != null
							&& urlObj.getHost().equalsIgnoreCase(Uri.parse(url).getHost()))
						val = AddAuthToURL(url);
					if(authLogOn) {
						LogUtil.i(TAG, "shouldOverrideUrlLoading: " + val);
					}
					view.loadUrl(val);
					// Returning true after loading keeps every link inside this WebView.
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					view.setVisibility(android.view.View.VISIBLE);
					if (splash != null) {
						splash.setVisibility(android.view.View.GONE);
					}
					if(authLogOn) {
						LogUtil.i(TAG, "Finished loading URL: " + url);
					}
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					LogUtil.e(TAG, "onReceivedError: " + description);
					Toast.makeText(activity, EPLocal.GetString(41) + ": " + description, Toast.LENGTH_SHORT).show();					
					
					// The one alertDialog made in onStart is reused for each error; its button
					// only closes it.
					alertDialog.setTitle(EPLocal.GetString(41));
					alertDialog.setMessage(description);
					alertDialog.setButton(EPLocal.GetString(82),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();

					Toast.makeText(
							BaseWebViewActivity.this,
							EPLocal.GetString(27) + "!" + description,
							Toast.LENGTH_SHORT).show();
				}
			});

			if(authLogOn) {
				LogUtil.d(TAG, "load url: " + url);
			}
			webview.loadUrl(url);

			// With splashOn, the WebView stays invisible until onPageFinished shows it.
			if (splashOn) {
				webview.setVisibility(android.view.View.INVISIBLE);
			} else {
				webview.setVisibility(android.view.View.VISIBLE);
				splash.setVisibility(android.view.View.GONE);
			}

		} catch (OutOfMemoryError e) {
			LogUtil.e(TAG, "OutOfMemoryError");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception");
			e.printStackTrace();
		}

		setContentView(webview);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		LogUtil.i(TAG, "onRestart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
		LogUtil.i(TAG, "onPause");
		// Releases the dialogs as onPause does; the progress callback's null check skips updates
		// until onStart makes a new one.
		if (progressBar != null) {
			progressBar.cancel();
			progressBar = null;
		}
		if (usernameDialog != null) {
			usernameDialog.cancel();
			usernameDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		if (progressBar != null) {
			progressBar.cancel();
			progressBar = null;
		}
		if (usernameDialog != null) {
			usernameDialog.cancel();
			usernameDialog = null;
		}
	}

	private void ShowUsernameDialog() {
		usernameDialog.show();
	}

	public void authenticate(String url, String user, String pass) {
		LogUtil.e(TAG, "authenticate, not implemented");
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	   // Any result code other than 10 closes this activity too and reports result 2 to its
	   // caller; code 10 keeps it open.
	   if(resultCode != 10)
	   {
		   setResult(2,null);
		   LogUtil.d(TAG, "RequestCode=" + requestCode + " Notes text: "
				   + data);
		   finish();
	   }
	}	
}
