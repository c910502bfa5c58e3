/*
 * Runs an update screen that waits for network access, migrates stored user data into the user
 * profile and restarts the app, showing each stage's label in one activity indicator. Steps are
 * chained by posting Runnables on one Handler with fixed delays rather than by calling each other
 * directly. onResume starts a connectivity check that repeats every second while offline, or until
 * a background fetch of success.html from the configured root domain returns a body starting with
 * "success". The migration chain runs the profile database update, then the note migration, then
 * either a manifest download or Restart. The bDataDownloading flag and restartTimer counter are
 * the state these steps share.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.NotesXml;
import com.norbera.common.Util.EPLocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AppUpdateActivity extends NorbeRaActivity implements ManifestDownload.ManifestDownloadHandler {
	
	// Application update: checks internet access, migrates stored data
	// and restarts the app.
	
	// Local variables ////////////////////////////////////////////////////////////////
	private Handler mHandler = new Handler(); 
	/**
	 * Built by CreateActivityIndicator from SetHandler; ShowActivityIndicator and
	 * HideActivityIndicator dereference it, so they need that view to exist.
	 */
	DefinesActivityIndicatorView activityIndicatorView;
	/**
	 * Counts one-second ticks in WaitRestart; it is reset to 0 before a wait begins and again when
	 * the wait ends.
	 */
	int restartTimer;
	/**
	 * True while a manifest download started by DownloadManifestData is running;
	 * ManifestDownloadFinished and each connectivity check clear it.
	 */
	boolean bDataDownloading;

	/**
	 * mHandler is created while the activity is constructed on the UI thread, so every posted step
	 * runs there, one after another.
	 */
	private Runnable verifyInternetAccessRunnable = new Runnable(){ 
		public void run() {
			VerifyInternetAccess();
		}
	};
	private Runnable updateUserProfileDatabaseRunnable = new Runnable(){ 
		public void run() {
			UpdateUserProfileDatabase();
		}
	};
	
	private Runnable updateXpubNotesRunnable = new Runnable(){ 
		public void run() {
			UpdateXpubNotes();
		}
	};
	
	private Runnable downloadManifestDataRunnable = new Runnable(){ 
		public void run() {
			DownloadManifestData();
		}
	};
	
	private Runnable waitRestartRunnable = new Runnable(){ 
		public void run() {
			WaitRestart();
		}
	};
	private Runnable restartRunnable = new Runnable(){ 
		public void run() {
			Restart();
		}
	};

	// Local methods //////////////////////////////////////////////////////////////////
	
	// Returns true if any downloaded xpub contains a note item
	public static boolean NotesRequiresUpdating(Activity activity) {
		// The break leaves only the loop over one xpub's items; the outer loop still visits every
		// remaining library item, and the result stays true once set.
		boolean updateRequired = false;
		DownloadLibrary library;
		library = ApplicationData.Get(activity).GetDownloadLibrary(activity);
		if (library != null) {
			int num = library.GetNumItems();
			for (int idx = 0; idx < num; idx++) {
				DownloadLibraryItem item = library.GetItem(idx);
				if (item != null) {
					if (item.GetType().equals("xpub")) {
						DownloadLibraryXpub xpub = (DownloadLibraryXpub)item;
						for (int xpubItemIdx=0; xpubItemIdx < xpub.GetNumItems(); xpubItemIdx++) {
							DownloadLibraryItem xpubItem = xpub.GetItem(xpubItemIdx);
							if (xpubItem.GetType().equals("note")) {
								updateRequired = true;
								break;
							}
						}
					}
				}
			}
		}
		return updateRequired;
	}
	
	// Always returns false
	public static boolean DataRequiresUpdating(Activity activity) {
		boolean updateRequired = false;
		return updateRequired;
	}

	// Migrate existing xpub notes (xml) into the user profile
	public void UpdateAllXpubNotes() {
		// For each note item in each xpub, finds the media rows whose mediaurl equals the xpub's
		// URL and replays every note element for every matching media id. It stores a "like" entry
		// when star is exactly "true" and a "note" entry when the text is non-empty, both keyed by
		// media id and slide. For example, 2 matching ids and 3 notes give up to 12 Add calls.
		UserProfile up = ApplicationData.GetUserProfile(this);
		
		DownloadLibrary library;
		library = ApplicationData.Get(this).GetDownloadLibrary(this);
		int num = library.GetNumItems();
		for (int idx = 0; idx < num; idx++) {
			DownloadLibraryItem item = library.GetItem(idx);
			if (item != null) {
				if (item.GetType().equals("xpub")) {
					DownloadLibraryXpub xpub = (DownloadLibraryXpub)item;
					for (int xpubItemIdx=0; xpubItemIdx < xpub.GetNumItems(); xpubItemIdx++) {
						DownloadLibraryItem xpubItem = xpub.GetItem(xpubItemIdx);
						if (xpubItem.GetType().equals("note")) {
							ArrayList<String> idList = new ArrayList<String>();
							MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
							String[] fieldList = new String[1];
							String[] termList = new String[1];
							fieldList[0] = "mediaurl";
							termList[0] = xpub.GetURL();
							ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
							// Matches are appended to mediaDataList and read back as MediaData; a
							// count of 0 or less skips this note item.
							if (mediaTable.GetTableSearch(fieldList, termList, "mediaid", mediaDataList) > 0) {
								 for (int mIdx = 0; mIdx < mediaDataList.size(); mIdx++) {
									 idList.add(((MediaData)mediaDataList.get(mIdx)).GetId());
								 }
								 if (idList.size() > 0) {
									 // The notes file is opened once per note item, then read
									 // again for each media id in idList.
									 NotesXml notesXml = new NotesXml(xpubItem.GetFilePath());
									 notesXml.Open(this);
									 for (int idIdx = 0; idIdx < idList.size(); idIdx++) {
										 int numNotes = notesXml.GetNumItems();
										 for (int nIdx = 0; nIdx < numNotes; nIdx++) {
												 String mediaid = idList.get(idIdx);
												 String slideNum = notesXml.GetElem(nIdx).getAttribute("slide");
												 String slideStar = notesXml.GetElem(nIdx).getAttribute("star");
												 if (slideStar.equals("true")) {
													 up.Add(this, "media", "like", mediaid, slideNum, "store", "true");
												 }
												 String slideNote = notesXml.GetElem(nIdx).getTextContent();
												 if (slideNote.length() > 0) {
													 up.Add(this, "media", "note", mediaid, slideNum, "store", slideNote);
												 }
										 }
									 }
								 }
							}
						}
					}
				}
			}
		}
		
	}
	/**
	 * The label is set and then the migration runs on this same thread. If the current confid's
	 * manifest needs a remote update, DownloadManifestData runs 500 ms later; otherwise Restart
	 * runs at once.
	 */
	void UpdateXpubNotes() {
		String msg = EPLocal.GetString(306) + " ";
		ShowActivityIndicator(msg);
		UpdateAllXpubNotes();
		
		if (ManifestDownload.ManifestRequiresRemoteUpdate(this, ApplicationData.GetCurrentConfid(this)))
		{
			mHandler.postDelayed(downloadManifestDataRunnable, 500);
		} else {
			Restart();
		}
		
	}
	
	/**
	 * First step of the migration chain: after the database update it schedules the note migration
	 * 500 ms later.
	 */
	void UpdateUserProfileDatabase() {
		String msg = EPLocal.GetString(306) + " ";
		ShowActivityIndicator(msg);
		
		UserProfile.UpdateDatabase(this);
		
		mHandler.postDelayed(updateXpubNotesRunnable, 500);
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return false;
	}

	@Override
	public void CallDidYouKnow(Context context, int i) {
		return;
	}

	@Override
	protected DefinesView SetHandler(DefinesView base) {
		DefinesRelativeView relLayout = new DefinesRelativeView(this);
		// 0xff000000 is opaque black in ARGB; the indicator is the only child of this layout.
		relLayout.SetBackgroundColor(0xff000000);

		activityIndicatorView = CreateActivityIndicator();
        relLayout.AddDefinesView(activityIndicatorView, this);
		
		return relLayout;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	void PerformChecks() {
	}
	/**
	 * Clearing bDataDownloading here lets a later DownloadManifestData start a fresh download.
	 * While offline this method re-posts itself, so it keeps looping until a connection exists.
	 */
	void VerifyInternetAccess() {
		bDataDownloading = false;
		if (ApplicationData.isOnline(this)) {
			DownloadSuccessFile();
		} else {
			// wait 1000ms and check again
			String msg = EPLocal.GetString(304) + " ";
			ShowActivityIndicator(msg);
	        mHandler.postDelayed(verifyInternetAccessRunnable, 1000);	
		}
	}
	
	/**
	 * Registers this activity for manifest download callbacks before the first connectivity check,
	 * which is posted 100 ms later.
	 */
	boolean MigrateInternalData() {
		String msg = EPLocal.GetString(305) + " ";
		ShowActivityIndicator(msg);
        ApplicationData.GetManifestDownload(this).Register(this);
        mHandler.postDelayed(verifyInternetAccessRunnable, 100);
		return true;
	}

	public void onResume() {
		super.onResume();
		// Clears the static flag read by ApplicationDataHelper, so that class then reports
		// MANIFEST_RESTART_WITHOUT_ALERT_MSG and passes false on finish.
		ApplicationDataHelper.SetAlertExit(false);
		VerifyInternetAccess();
	}
	
	/**
	 * Blanks both the username and the password for each of the four urns before restartApp; the
	 * dialog's positive button also clears the current confid before calling this.
	 */
	void Restart() {
		// clear stored credentials
		ApplicationData.SetUsername(this, "urn:norbera:udent:ics", "");
		ApplicationData.SetUsername(this, "urn:norbera:udent:pdf", "");
		ApplicationData.SetUsername(this, "urn:norbera:udent:xpub", "");
		ApplicationData.SetUsername(this, "urn:norbera:udent:app", "");
		ApplicationData.SetPassword(this, "urn:norbera:udent:ics", "");
		ApplicationData.SetPassword(this, "urn:norbera:udent:pdf", "");
		ApplicationData.SetPassword(this, "urn:norbera:udent:xpub", "");
		ApplicationData.SetPassword(this, "urn:norbera:udent:app", "");
		
		restartApp();
	}

	/**
	 * Starting from 0, the first fifteen calls each add one and re-post after 1 s; the sixteenth
	 * resets the counter and posts Restart 1 s later, so Restart runs about 16 s after the first
	 * call.
	 */
	void WaitRestart() {
		if(restartTimer<15) {
			restartTimer++;
			String msg = EPLocal.GetString(307) + " ";
			ShowActivityIndicator(msg);
			ShowActivityIndicator(msg);
			mHandler.postDelayed(waitRestartRunnable, 1000);
		} else {
			restartTimer = 0;
			mHandler.postDelayed(restartRunnable, 1000);
		}
		
	}
	void DownloadSuccessFile() {
		// A new task is made on every call because an AsyncTask instance may be executed only
		// once.
		AsyncDownloadSuccessFile asyncDownloadSuccessFile = new AsyncDownloadSuccessFile();
		asyncDownloadSuccessFile.execute();
	}

	/**
	 * Since DataRequiresUpdating returns false, only the else branch runs here, starting
	 * WaitRestart 1 s later. In the other branch, the first call pauses the manifest timer and
	 * starts a download with this activity as its handler. Later calls re-poll every 500 ms until
	 * ManifestDownloadFinished clears bDataDownloading.
	 */
	void DownloadManifestData() {
		boolean updateRequired = DataRequiresUpdating(this);
		if (updateRequired) {
			if (bDataDownloading == false) {
				String msg = EPLocal.GetString(308) + " ";
				ShowActivityIndicator(msg);
				ManifestDownload.TimerPause();
				ManifestDownload manifestDownload = ApplicationData.RestartManifestDownload(this);
				manifestDownload.Register(this);
				bDataDownloading = true;
			} else {
				mHandler.postDelayed(downloadManifestDataRunnable, 500);
			}
		} else {
			restartTimer = 0;
			mHandler.postDelayed(waitRestartRunnable, 1000);
			
		}
	}

	/**
	 * The dialog cannot be cancelled, so one button must be chosen. The positive one forces a full
	 * content reload and restart; the negative one resumes connectivity polling after 1 s.
	 */
	public void ResetAppDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String msg = EPLocal.GetString(300) + " ";
		msg += EPLocal.GetString(301);
		
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   // clear the current confid so its content is downloaded again
		        	   ApplicationData.SetCurrentConfid("", AppUpdateActivity.this);
		        	   
		        	   Restart();
		        	   
		           }
		       })
		       .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   mHandler.postDelayed(verifyInternetAccessRunnable, 1000);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean bSuccess) {
		// Cleared first so that a pending DownloadManifestData poll stops waiting. Both outcomes
		// return the same action code.
		bDataDownloading = false;
		if (bSuccess) {
			String msg = EPLocal.GetString(309);
			msg += " ";
			ShowActivityIndicator(msg);
			Restart();
		} else {
			String msg = EPLocal.GetString(302);
			ShowActivityIndicator(msg);
			ResetAppDialog(this);
			
		}
		return ManifestAlertActionCode.MANIFEST_RESTART_WITHOUT_ALERT_MSG;
	}

	@Override
	public void ManifestDownloadUpdate(Context context, int perc) {
		String msg = EPLocal.GetString(182);
		msg += " ";
		// With perc 42 the label ends in " 42%".
		msg += perc + "%";
		
		ShowActivityIndicator(msg);
	}

	@Override
	public void ManifestAuxillaryFilesDownloaded() {
	}

	@Override
	public void ManifestAuxillaryFilesDownloadFailed() {
	}

	@Override
	public void ManifestAuxillaryPerc(int perc) {
	}

    DefinesActivityIndicatorView CreateActivityIndicator() {
    	// The field is assigned here as well as returned, so SetHandler's assignment stores the
    	// same object again.
    	activityIndicatorView = new DefinesActivityIndicatorView(this);
		activityIndicatorView.SetSize(250);
		activityIndicatorView.SetHeader("");
		activityIndicatorView.SetLabel("");
		return activityIndicatorView;
    }
    
    void ShowActivityIndicator(String title) {
    	activityIndicatorView.SetLabel(title);
    	activityIndicatorView.SetVisible(true);
    }
    void HideActivityIndicator() {
    	activityIndicatorView.SetVisible(false);
    }
    
    @Override
	public void ManifestDownloadMsg(Context context, String msg) {
	}
    
	/**
	 * result is written in doInBackground on a worker thread and read in onPostExecute on the UI
	 * thread; AsyncTask orders the two calls.
	 */
	private class AsyncDownloadSuccessFile extends AsyncTask<Void, Void, Void> {
		NetworkStream networkStream = new NetworkStream();
		
		public boolean result;
		
		public AsyncDownloadSuccessFile() {
			result = false;
		}

		@Override
		protected Void doInBackground(Void... unused) {
			String root_domain = ApplicationData.GetDefine(AppUpdateActivity.this, "ROOT_DOMAIN");
			// The Android emulator reaches its host machine's localhost through a special alias,
			// so a local development root is swapped for it.
			if (root_domain.equals("http://localhost:8888/")) {
				root_domain = "http://10.0.2.2:8888/";
			}
			// replace changes every "https" in the domain, which downgrades the scheme to plain
			// http.
			final String successUrl = root_domain.replace("https", "http") + "/success.html";
			String compareStr = "success";
			
			InputStream[] is = new InputStream[1];
			// A return of 0 from ReadStreamFromNetwork is taken as success, with the stream left
			// in is[0].
			if (networkStream.ReadStreamFromNetwork(successUrl, is, AppUpdateActivity.this) == 0) {
				byte[] buffer = new byte[32];
				try {
					// Asks for at most 7 bytes, the length of "success". The rest of the 32-byte
					// buffer stays zero, so the decoded string has trailing NUL characters and is
					// tested with startsWith; a short read fails the test and polling retries.
					is[0].read(buffer, 0, compareStr.length());
					String val = new String(buffer, "UTF-8");
					if (val.startsWith(compareStr)) {
											
						result = true;
					}
				} catch(IOException e) {
					if (ApplicationData.EP_DEBUG) {
						Log.e("AppUpdateActivity", successUrl + " Exception: " + e.getLocalizedMessage());
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			// On success PerformChecks runs; otherwise the connectivity check is posted again
			// after 1 s.
			if(result)
			{
				PerformChecks();
			} else {
				mHandler.postDelayed(verifyInternetAccessRunnable, 1000);
			}
		}
	}
	
	
}
