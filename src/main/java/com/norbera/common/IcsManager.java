/*
 * Keeps the user's agenda schedule in step with a server as an iCalendar file. Run chooses, from
 * the EP_ICS_* defines and static flags shared by all instances, whether to warn, ask for
 * credentials through the login dialog, download or upload. A download finishes asynchronously.
 * HttpPostFileReceived parses the body with ReadICS; in slave mode it then only reports success,
 * while otherwise it clears downloadSchedule and, through downloadSuccessHandler, reports success
 * and uploads a schedule rebuilt by UploadICS. A failed download reports failure and reopens the
 * dialog, and a confirmed login reruns Run.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IcsManager extends RemoteScheduleManager implements HttpPostFile.HttpPostFileHandler, LoginDialogHandler {	

	/**
	 * Static, so shared by all instances: it stays true until a non-slave download is read, after
	 * which Run uploads instead of downloading; onCreate sets it back for a manager that is not an
	 * uploader.
	 */
	private static boolean downloadSchedule = true;
	/**
	 * Static, so the schedule-login warning appears at most once per process, whichever instance
	 * shows it.
	 */
	private static boolean warningMsgDisplayed = false;
	
	public interface IcsManagerHandler {
		public void IcsManagerUpdated(boolean status);
	}
	
	LoginDialog icsLoginDialog = null;
	
	ProgressDialog progressBar = null;
	
	IcsManagerHandler icsMgrhandler = null;
	private HttpPostFileDownload icsPostDownload = null;
	private HttpPostFileUpload icsPostUpload = null;
	private iCal ical = null;
		
	private boolean upload = false;
	/**
	 * Set once from the EP_ICS_MODE define; in slave mode Run always takes the download branch,
	 * and a successful download is never followed by an upload.
	 */
	private boolean slave = false;
	
	// Constructor
	public IcsManager(Activity activity, IcsManagerHandler inHandler, boolean inUpload) {
		super(activity);
				
		this.activity = activity;
		
		this.icsMgrhandler = inHandler;

		if (ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave"))
			slave = true;
		
		upload = inUpload;
		
		// The dialog is tied to the "urn:norbera:udent:ics" login identifier, the same key used
		// for the username lookup and the HTTP requests, and it reports back through LoginOk and
		// LoginCancel.
		icsLoginDialog = new LoginDialog(activity, IcsManager.this, "urn:norbera:udent:ics", 
						ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_MSG"), "ep_addtoschedule"); 
		
	}

	// Run
	public void Run() {
			
		// iCal not enabled return
		if (ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled"))
			return;
		
		// Get username
		String user = ApplicationData.GetUsername(activity, "urn:norbera:udent:ics");
		
		// If using remote schedules (iCal), haven't set login for it yet and we haven't displayed 
		// the persistent warning message yet, then display the message
		if (!warningMsgDisplayed && ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Remote") && 
			(user.length() == 0 && !user.equals("not set"))) {

			// Persistent warning message for iCal
			final String iCalMsg = "Would you like to download your schedule? "+
				"Schedule login is intended for use on a single mobile device and, once synchronized, "+
				"will overwrite changes made through the website and other devices.";
			// The warning branch is tested first, so on the call that shows it neither a download
			// nor an upload starts.
			Warning(activity, iCalMsg);
			warningMsgDisplayed = true;		// Set so the warning is only displayed once
		}
		
		else if (downloadSchedule || slave) {
			// If the user cancelled the credential prompt nothing happens; if no credentials exist
			// yet, the dialog is shown and LoginOk later calls Run again.
			if (!icsLoginDialog.CancelledCredentials()) {
				if (icsLoginDialog.NoCredentials()) {
					icsLoginDialog.Show();
				}		
				else {
					// Attempt to download of ICS
					DownloadICS();
				}
			}
		}	
		else if (upload) {
			// Reached only when downloadSchedule is false outside slave mode, that is, after a
			// download has already been read successfully.
			UploadICS();	
		}
	}
	
	// Download ICS from server
	private boolean DownloadICS() {
		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
		
		// iCal not enabled return
		if (!ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled")) {
			// Being offline or having cancelled credentials ends the call silently; a started
			// request reports later through HttpPostFileReceived or HttpPostFileReceivedError, not
			// through the return value.
			if (ApplicationData.isOnline(activity)) {
				if (!icsLoginDialog.CancelledCredentials()) {
					// Close previous
					if (progressBar != null)
						progressBar.dismiss();
								
					// Get url
					String url = ApplicationData.GetDefine(activity, "EP_ICS_DOWNLOAD_URL");
	
					// Download
					icsPostDownload = new HttpPostFileDownload(url, "urn:norbera:udent:ics", this);
					// With EP_ANDROID_URL_ENCODE set to "true", multipart encoding is turned off
					// for the request.
					if (ApplicationData.GetDefine(activity, "EP_ANDROID_URL_ENCODE").equals("true"))
						icsPostDownload.SetUseMultipart(false);
					if (icsPostDownload.Request(url, activity, "urn:norbera:udent:ics"))
					{
						if (ApplicationData.EP_DEBUG) 
							Log.i("DayScheduleActivity", "Schedule Updating");
					} else {
						if (ApplicationData.EP_DEBUG) 
							Log.i("DayScheduleActivity", "Unable to update Schedule"); 
					}
				}
			}
			
		}
		return false;
	}
		
	// Create and upload an ICS from the agenda table and user schedule
	public boolean UploadICS() {
		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
		
		// iCal not enabled return
		if (ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled"))
			return true;

		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
		
		// Create after downloading
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(activity, "agenda");
		
		// The iCal helper is created lazily and reused by later uploads and ReadICS calls.
		if (ical == null) ical = new iCal();
		
		String org = ApplicationData.GetDefine(activity, "EP_ORG_NAME");
		String conf = ApplicationData.GetDefine(activity, "EP_PROJECT_NAME");
		
		// Create an ICS data string
		String data = ical.CreateICS_FromSchedule(activity, ApplicationData.GetUserProfile(activity), agendaTable, ApplicationData.GetUsername(activity, "urn:norbera:udent:ics"), org, conf , false);
		// A null or empty ICS string, or an empty upload URL, only produces a debug log; the
		// method returns true in every case.
		if (data != null && !data.equals("")) {
			// Upload
			String url = ApplicationData.GetDefine(activity, "EP_ICS_UPLOAD_URL");
			if (url != null && !url.equals("")) {
				// The ICS text goes out as the payload under the name "ics"; HttpPostFileSent or
				// HttpPostFileSentError reports the result.
				icsPostUpload = new HttpPostFileUpload(url, "urn:norbera:udent:ics", data, "ics", this);
				Toast.makeText(activity, "Updating Schedule on Server ...", Toast.LENGTH_SHORT).show();
				if (icsPostUpload.Request(url, activity, "urn:norbera:udent:ics")) {
					if (ApplicationData.EP_DEBUG) 
						Log.i("DayScheduleActivity", "Schedule Updating: \n"+data);
				} else {
					 if (ApplicationData.EP_DEBUG) 
						 Log.i("DayScheduleActivity", "Unable to update Schedule");
				}
			}
			else {
				if (ApplicationData.EP_DEBUG)
					Log.e("DayScheduleActivity", "Invalid ICS Upload URL"); 
			}
		}
		else {
			if (ApplicationData.EP_DEBUG) 
				Log.e("DayScheduleActivity", "CreateICS_FromSchedule data invalid");
		}
	
		
		return true;
	}
	
	
	/**
	 * A manager that does not upload re-arms the static download flag, so the next Run fetches the
	 * server schedule again.
	 */
	@Override
	public void onCreate() {
		// Download user's schedule from iCal file (overwrite it from ical)
		if (!upload)
			downloadSchedule = true;	
	}


	/**
	 * Parses ICS text into the user profile's agenda schedule and returns the parser's result; in
	 * slave mode it also prunes schedule entries, as described below.
	 */
	public boolean ReadICS(String val) {
        AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(activity, "agenda");
        
        if (ical == null) ical = new iCal();
        
		// In slave mode, start with the sessions already in the user's schedule
		Map<String, String> sessionsAdded = new HashMap<String, String>();
		// In slave mode the map is pre-filled with every symbol now in the profile's
		// "agenda"/"schedule" field, with the symbol as both key and value.
		if (ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave")) {
			ArrayList<String> symbolArray = new ArrayList<String>();
			ApplicationData.GetUserProfile(activity).GetFieldArrayFromType("agenda", "schedule", symbolArray);
			for (int i=0; i<symbolArray.size(); i++)
				sessionsAdded.put(symbolArray.get(i), symbolArray.get(i));
		}
		
		// The same map is handed to ical.ReadICS; its contents afterwards set the logged count
		// and, in slave mode, which symbols get removed.
		boolean result = ical.ReadICS(activity, val, ApplicationData.GetUserProfile(activity), agendaTable, sessionsAdded);

		if (ApplicationData.EP_DEBUG)
			Log.i("DayScheduleActivity", "Added " +sessionsAdded.size() + " session items from ICS");

		// A failed parse returns false and removes nothing from the schedule.
		if (result) {

			if (sessionsAdded.size() > 0) {
				
				if (ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave")) {
					if (ApplicationData.EP_DEBUG)
						Log.i("DayScheduleActivity", "ICS Slave Mode: removing sessions that are not on server");
					// Every symbol still in the map at this point is deleted from the profile's
					// schedule.
					Iterator<?> it = sessionsAdded.entrySet().iterator();
					while (it.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry pairs = (Map.Entry)it.next();
						ApplicationData.GetUserProfile(activity).Remove(activity, "agenda", "schedule", pairs.getKey().toString());
						it.remove(); // avoids a ConcurrentModificationException
					}
				}
			}
			else {
				// An empty map still counts as success; only a debug log records the raw ICS text.
				if (ApplicationData.EP_DEBUG)
					Log.i("IcsManager", "Empty ICS file received: "+val);
			}
			return true;
		}
		
		return false;
	}

	@Override
	public void HttpPostFileUsernameCancel() {
		if (progressBar != null)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileReceived(Context context, Map<String, List<String>> valMap) {

		// The downloaded file body is taken from the first value stored under "connData".
		String sVal = valMap.get("connData").get(0);
		
		if (ReadICS(sVal)) 
		{
			Toast.makeText(activity, "Schedule Received ...", Toast.LENGTH_SHORT).show();
			if (ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave")) {
				if (ApplicationData.EP_DEBUG)
					Log.i("DayScheduleActivity", "Read ICS Successfully, not sending new ICS (Slave Mode)");

				icsMgrhandler.IcsManagerUpdated(true);
			}
			else {

				// Clearing the static flag makes later Run calls upload rather than download.
				downloadSchedule = false;
				Message msg = new Message();
				msg.what = 10;
				// dispatchMessage runs handleMessage at once on the calling thread, so the success
				// notice and UploadICS both happen before this method returns; what 10 is the
				// value that selects the upload.
				downloadSuccessHandler.dispatchMessage(msg);

				if (ApplicationData.EP_DEBUG) 
					Log.i("DayScheduleActivity", "Read ICS Successfully, sending msg to send new ICS");
			}
		} else {
			if (ApplicationData.EP_DEBUG) 
				Log.i("DayScheduleActivity", "Unable to read downloaded ICS: ");
		}
		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileReceivedError(Context context, int responseCode) {
		// Every download error is shown as an invalid login, whatever the response code; the
		// update is then marked failed and the login dialog reopens.
		Toast.makeText(activity, "Invalid login!", Toast.LENGTH_SHORT).show();
		if (ApplicationData.EP_DEBUG) 
			Log.e("DayScheduleActivity", "Schedule error downloading");
		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
		icsMgrhandler.IcsManagerUpdated(false);
		icsLoginDialog.Show();
		
	}


	@Override
	public void HttpPostFileSent() {
		if (ApplicationData.EP_DEBUG) 
			Log.i("DayScheduleActivity", "Schedule successfully sent");
		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
		
	}


	@Override
	public void HttpPostFileSentError(Context context, int responseCode) {
		if (ApplicationData.EP_DEBUG) 
			Log.e("DayScheduleActivity", "Schedule error sending");
		// Close previous
		if (progressBar != null)
			progressBar.dismiss();
	}
	// User needs to enter credentials
	@Override
	public void HttpPostFileDisplayLogin(String login_identifier) {
		icsLoginDialog.Show();
	}

	@Override
	public void LoginCancel() {
	}


	@Override
	public void LoginOk(Context context, String username, String password) {
		// Run now finds credentials and starts the download.
		Run();
	}
	
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the manager; every message reports success, and only what == 10 also triggers an
	 * upload.
	 */
	final Handler downloadSuccessHandler  = new Handler (){
	    @Override
	    public void handleMessage(Message msg) {
	    	icsMgrhandler.IcsManagerUpdated(true);
	    	if (msg.what == 10) {
	    		UploadICS();	
	    	}
	    }
	};

}
