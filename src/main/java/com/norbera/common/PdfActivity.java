/*
 * Turns a launch address into a PDF on disk and hands it to an external viewer.
 * BeforeActivityCreated reads the intent extras and, for a non-HTTP address, resolves a media or
 * pdf id URN through the media table. InitiateDownload then either reuses a library item or adds
 * one, and the shared download library calls back with progress, completion, failure,
 * authentication or permission events. Each callback is filtered by comparing its URL with url,
 * except the permission callback. An authentication failure routes to a login page or to a
 * username/password dialog, whose buttons land in onClick to store the credentials and retry.
 * onResume re-registers with the library and retries, and onPause cancels the download and
 * unregisters.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Launches the Pdf viewing application using the URL.
 * 
 */

public class PdfActivity extends BaseDetailActivity implements
		DownloadLibraryHandler, View.OnClickListener,
		DialogInterface.OnCancelListener, NetworkFile.NetworkFileHandler {

	/**
	 * Holds the address that each library callback is matched against; it is replaced by the
	 * stored media URL when a URN resolves.
	 */
	protected String url = "";
	protected DownloadLibrary downloadLibrary = null;
	/**
	 * Set once the login page has been launched, so a second authentication error with no login
	 * closes the activity instead of launching the page again.
	 */
	protected boolean bEPConnectLogin = false;
	protected boolean bPost = false;
	/**
	 * Passed to the library item alongside bPost whenever an item is added or its credentials are
	 * updated.
	 */
	protected boolean bEncrypt = false;
	/**
	 * Guards the permission dialog so it is shown at most once per activity instance.
	 */
	protected boolean b403Error = false;
	private EditText userEdit = null;
	private EditText passEdit = null;
	private Dialog alertDialog;
	private String mediaId = "";
	/**
	 * Checked before MarkViewed is called when the viewer is launched.
	 */
	private boolean bMarkedViewed = false;
	/**
	 * Output list filled by ParseURNForTypeAndActivity with the values that follow the URN type.
	 */
	private ArrayList<String> valueArray = new ArrayList<String>();

	/**
	 * Dismisses any existing dialog first, so only one progress dialog is ever on screen. Its 0 to
	 * 100 scale matches the percentages passed to the progress callbacks, and cancelling it
	 * reaches onCancel, which closes the activity.
	 */
	private void ShowProgress(Context context, boolean spinner) {

		if (progressBar != null) {
			progressBar.dismiss();
			progressBar = null;
		}

		progressBar = new ProgressDialog(this);
		progressBar.setOnCancelListener(this);
		progressBar.setCancelable(true);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.show();
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		// get the launch URL from the activity parameters
		try {
			// A missing extras bundle throws here and is only logged, which leaves the fields at
			// their defaults.
			Bundle extras = getIntent().getExtras();
			url = extras.getString("url");
			bPost = extras.getBoolean("bPost");
			mediaId = extras.getString("uid");
		} catch (Exception e) {
			if (ApplicationData.EP_DEBUG) {
				Log.e("PdfActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
			}
		}

		// Non-HTTP addresses are parsed as URNs. A parsed activity of "media" or "pdf" with type
		// "id" and exactly one value selects a media uid. If the table lookup fails, url stays the
		// URN.
		if (EPUtility.IsHTTP(url) == false) {
			// check for media URI
			String[] activityStr = new String[1];
			String[] type = new String[1];
			if (EPUtility.ParseURNForTypeAndActivity(url, activityStr, type,
					valueArray)) {
				if (activityStr[0].equals("media") || activityStr[0].equals("pdf")) {
					if (type[0].equals("id")) {
						if (valueArray.size() == 1) {
							MediaData mediaData = new MediaData();
							MediaTable mediaTable = (MediaTable) ApplicationData
									.GetTable(this, "media");
							// mediaId takes the URN value even when the lookup fails, so GetUid
							// still reports it.
							mediaId = valueArray.get(0);
							if (mediaTable.GetTableData(mediaId, mediaData)) {
								url = mediaData.GetURL();
							}
						}
					}
				}
			}
		}

		// build an empty view until computation completes
		Context context = this.getBaseContext();

		// The placeholder layout stays empty because the document itself is shown by another
		// application.
		DefinesLinearView linLayout = new DefinesLinearView(context, false);
		linLayout.SetGravity(Gravity.TOP);

		setContentView(linLayout.BuildView(context));

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected void CloseActivity() {
		finish();
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {

		// Starts the fetch once the placeholder view is set. onResume also calls InitiateDownload.
		InitiateDownload();

		return true;
	}

	/**
	 * A library miss while online adds the item, with credentials when a username is available. A
	 * hit refreshes the item's credentials and flags, then opens a local copy or starts a
	 * download. Offline with no local copy, it shows a message, dismisses the progress dialog and
	 * closes.
	 */
	protected void InitiateDownload() {
		Context context = getBaseContext();

		// show a progress dialog
		ShowProgress(this, true);
		// get the download library
		downloadLibrary = ApplicationData.Get(context).GetDownloadLibrary(
				context);
		//register interest in library
		downloadLibrary.Register(this);
		
		// check for the file in the library
		DownloadLibraryItem libraryItem = downloadLibrary.GetItem(url);
		if (libraryItem == null) {
			//Not found in library
			if (ApplicationData.isOnline(this)) {
				// get username and password, if available
				String user = ApplicationData.GetUsername(this, "urn:norbera:udent:pdf");
				String pass = ApplicationData.GetPassword(this, "urn:norbera:udent:pdf");
				// When this define reads "Enabled", generated credentials replace the stored ones.
				if(ApplicationData.GetDefine(this, "EP_SECURE_PDF_FILES_SETTING").equals("Enabled")) {
					user = EPUtility.GenAuthParam1();
					pass = EPUtility.GenAuthParam2();
				}
					
				// An empty username selects the unauthenticated AddItem overload.
				if (user.length() > 0) {
					//download with authentication
					downloadLibrary.SetNetworkFileHandler(this);
					downloadLibrary.AddItem(url, user, pass, this.bPost, this.bEncrypt);
					// Re-reads the item that AddItem just created so its post and encrypt flags
					// can be set directly.
					DownloadLibraryItem item = downloadLibrary.GetItem(url);
					item.SetPost(this.bPost);
					item.SetEncrypt(this.bEncrypt);
				} else {
					//download without authentication
					downloadLibrary.SetNetworkFileHandler(this);
					downloadLibrary.AddItem(url, this.bEncrypt);		
				}
			} else {
				// file cannot be found locally or online
				// display error message
				Toast.makeText(this, EPLocal.GetString(74), Toast.LENGTH_SHORT)
					.show();
				// remove the progress dialog and close
                progressBar.dismiss();
                CloseActivity();
			}
		} else {
			String user = ApplicationData.GetUsername(this, "urn:norbera:udent:pdf");
			String pass = ApplicationData.GetPassword(this, "urn:norbera:udent:pdf");
			if(ApplicationData.GetDefine(this, "EP_SECURE_PDF_FILES_SETTING").equals("Enabled")) {
				user = EPUtility.GenAuthParam1();
				pass = EPUtility.GenAuthParam2();
			}
			
			if (user.length() > 0) {
				if(ApplicationData.EP_DEBUG) {
					Log.i("PdfActivity", "InitiateDownload: " + url);
				}
				if(ApplicationData.EP_DEBUG) {
					Log.i("PdfActivity", "InitiateDownload: user = " + user);
				}
				libraryItem.SetUsernamePassword(user, pass);
				libraryItem.SetPost(bPost);
				libraryItem.SetEncrypt(bEncrypt);
			} 
			// A local copy skips the network and goes straight to DownloadLibraryUpdate, which
			// launches the viewer.
			if (libraryItem.Local()) {
				// file exists locally
				DownloadLibraryUpdate(context, url);
			} else {
				//download file
				if(ApplicationData.isOnline(this)) {
					// Registering this activity as the network handler routes byte progress to
					// NetworkFileProgressUpdate.
					libraryItem.SetNetworkFileHandler(this);
					libraryItem.Download(context);
				} else {
					Toast.makeText(this, EPLocal.GetString(74), Toast.LENGTH_SHORT).show();
					progressBar.dismiss();
					CloseActivity();
				}
			}
		}
	
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
		// do nothing
		return;
	}

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView defView) {
		return null;
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String aUrl) {
		// The shared library reports on every URL it handles, so only the one matching url
		// dismisses the dialog and proceeds.
		if (url.equals(aUrl)) {
			progressBar.dismiss();
			DownloadLibraryItem libraryItem = downloadLibrary.GetItem(aUrl);
			if (libraryItem != null) {
				if (libraryItem.Local()) {
					if(ApplicationData.EP_DEBUG) { Log.i("PdfActivity", "Launching PDF Viewer: " + aUrl); }
					File file = new File(libraryItem.GetFilePath());
					// A file URI with the "application/pdf" type lets any installed PDF handler
					// answer the ACTION_VIEW intent.
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setDataAndType(path, "application/pdf");
					if(ApplicationData.EP_DEBUG) { Log.i("PdfActivity", "Launching pdf viewer: " + path); }
					if(bMarkedViewed == false) {
						MarkViewed();
					}
					try {
						startActivity(intent);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(this, EPLocal.GetString(204), Toast.LENGTH_LONG).show();
					}
					// close this activity
					CloseActivity();
				}
			}
		}
	}
	
	/**
	 * val is applied directly to the 0 to 100 progress dialog.
	 */
	public void DownloadLibraryUpdatePercent(String urn, int val) {
		if(ApplicationData.EP_DEBUG) { Log.i("PdfActivity", urn + " download percentage: " + val); }
		if(url.equals(urn)) {
			progressBar.setProgress(val);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String aUrl, boolean bNoSpace) {
		
		if (url.equals(aUrl)) {
			// report download error
			progressBar.dismiss();
			// A lack of storage space gets its own combined message. Otherwise the message depends
			// on whether the device is still online.
			if (bNoSpace) {
				Toast.makeText(
						this,
						EPLocal.GetString(205) + " - "
								+ EPLocal.GetString(363),
						Toast.LENGTH_LONG).show();
			} else {
				if (ApplicationData.isOnline(this)) {
					Toast.makeText(this,
							EPLocal.GetString(514),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,
							EPLocal.GetString(205),
							Toast.LENGTH_LONG).show();
				}
			}
			// remove the progress dialog and close
			CloseActivity();
		}
	}
	
	@Override
	public void DownloadLibraryPermissionError(String url) {
		// http 403 - forbidden
		if(b403Error == false) {
			b403Error = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ApplicationData.GetDefine(this, "EP_INVALID_PERMISSION_MSG"))
				    .setCancelable(false)
				    .setPositiveButton(EPLocal.GetString(82),new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
				   	PdfActivity.this.setResult(12);
				   	PdfActivity.this.finish();
				   }
				   });
		
			AlertDialog alert = builder.create();
			// Showing the dialog after the activity's window is gone raises BadTokenException,
			// which is only logged.
			try {
				alert.show();
			} catch(WindowManager.BadTokenException e) {
				if(ApplicationData.EP_DEBUG) {
					Log.e(getLocalClassName(), e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Handles a rejected login for the current url. Stored credentials are first copied onto the
	 * item. Then either single sign-on is used, or the user is prompted, or a message is shown.
	 */
	public void DownloadLibraryAuthenticationError(String aUrl) {

		if (url.equals(aUrl)) {
			// remove the progress dialog and close
			progressBar.dismiss();
			
			if (ApplicationData.isOnline(this)) {
				DownloadLibraryItem libraryItem = downloadLibrary.GetItem(aUrl);
				if (libraryItem != null) {
					if (libraryItem.Local() == false) {
						// file is online
						// get username and password, if available
						String user = ApplicationData.GetUsername(this, "urn:norbera:udent:pdf");
						String pass = ApplicationData.GetPassword(this, "urn:norbera:udent:pdf");
						if (user.length() > 0) {
							if(ApplicationData.EP_DEBUG) { Log.i("SlidesActivity", "DownloadLibraryAuthenticationError: " + aUrl); }
							if(ApplicationData.EP_DEBUG) { Log.i("SlidesActivity", "DownloadLibraryAuthenticationError: user = " + user); }
							libraryItem.SetUsernamePassword(user, pass);
							libraryItem.SetPost(bPost);
						}

						// get defines
						String userProfileEnabled = ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED");
						String oneSignOnEnabled = ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED");
						
						// Both defines must equal "true" exactly. When the user is logged out, the
						// first error launches the login page and the next one closes the
						// activity. When the user is logged in, the download is restarted.
						if(userProfileEnabled.equals("true") && oneSignOnEnabled.equals("true")) {
							if(!ApplicationData.GetUserProfile(this).IsLoggedIn(this)) {
								if(bEPConnectLogin == false) {
									// launch login screen
									NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
									// note that the user has been prompted
									bEPConnectLogin = true;
								} else {
									CloseActivity();
								}
							} else {
								InitiateDownload();
							}
						} else {
							// Cleared so the credentials dialog opens with empty fields.
							user = "";
							pass = "";
							// prompt user for http authentication
							if(ApplicationData.GetDefine(this, "EP_SECURE_PDF_FILES_SETTING").equals("Enabled")) {
								Toast.makeText(this, EPLocal.GetString(243), Toast.LENGTH_SHORT).show();
							} else {
								// Each field forces the soft keyboard open when it gains focus.
								userEdit = new EditText(this);
								userEdit.setText(user);
								userEdit
										.setOnFocusChangeListener(new View.OnFocusChangeListener() {
											@Override
											public void onFocusChange(View v,
													boolean hasFocus) {
												if (hasFocus) {
													InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
												}
											}
										});

								passEdit = new EditText(this);
								passEdit.setText(pass);
								passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									@Override
									public void onFocusChange(View v,
											boolean hasFocus) {
										if (hasFocus) {
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
										}
									}
								});

								// display username/password dialog
								View inputView = NorbeRaViewFactory
										.CreateUsernameDialogView(this, this,
												"icon_paper", EPLocal
														.GetString(450),
												"", null, null, userEdit,
												passEdit);
								
								// display dialog
								alertDialog = new Dialog(this);
								alertDialog.setTitle(EPLocal.GetString(218));
								alertDialog.setContentView(inputView);
								alertDialog.show();
								alertDialog.getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								// Cancelling the credentials dialog reaches onCancel and closes
								// the activity.
								alertDialog.setOnCancelListener(this);
								userEdit.requestFocus();
							}
						}
					}
				} 
			} else {
				// file cannot be found locally or online
				// display error message
				Toast.makeText(this, EPLocal.GetString(74), Toast.LENGTH_SHORT).show();
				// close activity
				CloseActivity();
			}
		}
	}


	@Override
	public void onClick(View v) {

		// The dialog's buttons carry the tags "user:ok" and "user:cancel"; views with no tag are
		// ignored. The tag is cast to String.
		Object tag = v.getTag();
		if (tag != null) {
			String val = (String) tag;
			if (val.equals("user:ok")) {
				// An empty username is rejected with a message, but an empty password is accepted.
				if (userEdit.getText().toString().equals("")) {
					userEdit.requestFocus();
					Toast.makeText(this, EPLocal.GetString(418),
							Toast.LENGTH_SHORT).show();
				} else {
					// close the keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);

					// remove the progress dialog
					progressBar.dismiss();

					// store the user name and password for later
					ApplicationData.SetUsername(this, "urn:norbera:udent:pdf",
							userEdit.getText().toString());
					ApplicationData.SetPassword(this, "urn:norbera:udent:pdf",
							passEdit.getText().toString());

					// send user name and password to file library item
					DownloadLibraryItem libraryItem = downloadLibrary
							.GetItem(url);
					if (libraryItem != null) {
						libraryItem.SetUsernamePassword(
								userEdit.getText().toString(), passEdit
										.getText().toString());
						libraryItem.SetPost(bPost);
						// re-initiate download
						if (libraryItem.Download(this)) {
							alertDialog.dismiss();
						}
					}

					// add a progress dialog
					ShowProgress(this, true);
				}
			} else if (val.equals("user:cancel")) {
				// close the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);

				// close the dialog and the activity
				alertDialog.dismiss();
				CloseActivity();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// reset download library class
		downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
		//register interest in library
		downloadLibrary.Register(this);
		//try to download file again.
		InitiateDownload();
	}
	
	@Override
	public void onPause() {
		// Cancelling and unregistering stops library callbacks from reaching this activity while
		// it is paused.
		super.onPause();
		// reset download library class
		downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
		// cancel file download
		downloadLibrary.cancel();
		downloadLibrary.UnRegister(this);		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Shared by the progress dialog and the credentials dialog, so cancelling either one
		// closes the activity.
		CloseActivity();
	}

	@Override
	public void NetworkFileProgressUpdate(String networkUrl, int perc) {
		// Skips updates that arrive before any progress dialog exists or that belong to another
		// URL.
		if (progressBar != null && url.equals(networkUrl)) {
			progressBar.setProgress(perc);
		}
	}
	
	@Override
	protected String GetTable() {
		// Identifies the record for the base class as the media table row keyed by mediaId.
		return "media";
	}

	@Override
	protected String GetUid() {
		return mediaId;
	}  

}
