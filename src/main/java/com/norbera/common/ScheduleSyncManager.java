/*
 * Keeps the user's schedule in step with a server. Run checks the sync rate, the feature switch
 * and connectivity; Sync then builds an XML of local schedule changes since the stored local mark,
 * and PostXmlData uploads it. The upload object reports back through the HttpPostFile callbacks.
 * ProcessScheduleSyncXml parses a reply off the UI thread and merges it into the user profile, and
 * only after that are both stored timestamps saved, so a failed round resends the same items.
 * lastLocalTs carries a value from BuildOutputXml to that final step, and lastTimeSync throttles
 * Run.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.Manifest.ScheduleSyncXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
//  SYNC Calendar to Personalization
///////////////////////////////////////////////////////////////////////////////////////////////////////////
public class ScheduleSyncManager extends RemoteScheduleManager implements 
			HttpPostFile.HttpPostFileHandler, LoginDialogHandler
{
	/**
	 * Lower bound for the server's last timestamp. Replies whose value is not above it are
	 * discarded without merging.
	 */
	final static long TS_2000 = 946706400;

	/**
	 * Static, so the missing-username warning appears at most once per process across all
	 * instances.
	 */
	private static boolean warningMsgDisplayed = false;

	private Activity activity = null;

	LoginDialog icsLoginDialog = null;
	ProgressDialog progressBar = null;
	IcsManager.IcsManagerHandler icsMgrhandler = null;
	
	/**
	 * Timestamp of the last local item put into the outgoing XML. It is saved as the local mark
	 * only after a successful reply, and it is null before the first build that has items.
	 */
	String lastLocalTs;
	
	private HttpPostFileUpload scheduleSyncPostUpload = null;

	protected HashMap<String, String> addMap = new HashMap<String, String>();
	protected HashMap<String, String> remMap = new HashMap<String, String>();
	
	/**
	 * Measured in seconds and compared against the profile's query rate in Run. Starting at zero
	 * lets the first Run pass the rate check.
	 */
	long lastTimeSync = 0;

	// ------------------------------------------------------------------------------------------------------
	public ScheduleSyncManager(Activity ac, IcsManager.IcsManagerHandler m) {
		super(ac);
		activity = ac;
		icsMgrhandler = m;
		
		// One dialog is created up front and reused by every callback that offers a login.
		icsLoginDialog = new LoginDialog(ac, this, "urn:norbera:udent:ics",
				ApplicationData
						.GetDefine(activity, "EP_ICS_USER_DLG_MSG"),
				"ep_addtoschedule");
	}

	// ------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------
	// Run
	// ------------------------------------------------------------------------------------------------------
	public void Run() 
	{	
		// Example: with rate 300, lastTimeSync 1000 and the time now 1200, the difference is 200,
		// not above 300, so nothing happens. lastTimeSync moves only when a reply is parsed or a
		// receive error arrives, so until then the rate check keeps passing.
		long rate = ApplicationData.GetUserProfile(activity).GetQueryRate();
		long ts = System.currentTimeMillis()/1000;
			if(
					ts - lastTimeSync > rate &&
					!ApplicationData.GetDefine(activity, "EP_ICS_ENABLED")
							.equals("Disabled") && ApplicationData.isOnline(activity))
			{
				// send to server			
					
				String user = ApplicationData.GetUsername(activity, "urn:norbera:udent:ics");

				// With a blank ICS username and profile login switched off, the first qualifying
				// call shows the warning instead of syncing. Later calls fall through to Sync.
				if (!warningMsgDisplayed
						&& !ApplicationData
								.GetDefine(activity, "EP_ICS_ENABLED")
								.equals("Disabled")
						&& user.length() == 0
						&& !user.equals("not set")
						&& !ApplicationData
								.GetDefine(activity,
										"EP_USERPROFILE_ENABLED")
								.equals("true")
								

						){
					Warning(activity, EPLocal.GetString(376));
					warningMsgDisplayed = true;
				} else {		
					
					Sync();
				}
		}
	}

	/**
	 * Zeroing both stored marks means the next upload asks the profile for items newer than "0"
	 * and sends a last-server value of "0". lastTimeSync is untouched, so Run's rate check still
	 * applies.
	 */
	public void Reset()	
	{
	  //reset timer tracker so that we sync immediately on the next refresh.
		SetLastTs("0");
		SetLastLocalTs("0");
	}
	
	// ------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------
	// Sync
	// ------------------------------------------------------------------------------------------------------
	public void Sync() {
				
		// When profile login is switched on and the user is not logged in, there is no upload and
		// no callback follows.
		if(ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals("true") &&
				!ApplicationData.GetUserProfile(activity).IsLoggedIn(activity))
		{
			// user isn't logged in
		}
		else
		{
			UserProfile up = ApplicationData.GetUserProfile(activity);
            String data = BuildOutputXml(activity, up);
			PostXmlData(data);			
		}				
	}	
	
	public String GetLastTs()
	{
		// Keys are per conference; for example, conference id abc uses
		// urn:norbera:abc:schedulesync:ts:val. A missing or empty setting reads as "0".
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String setting = "urn:norbera:" + confid + ":schedulesync:ts:val";
		String val = ApplicationData.GetSettingString(setting, activity);
		if (val == null || val.length() == 0)
		{
			val = "0";
		}
		
		return val;
	}
	
	// the timestamp of the last local change to the calendar
	public String GetLastLocalTs()
	{
		String confid = ApplicationData.GetCurrentConfid(null);
		
		// This is a separate key from the server mark, so the two timestamps advance
		// independently.
		String setting = "urn:norbera:" + confid + ":schedulesync:tslocal:val";
		String val = ApplicationData.GetSettingString(setting, activity);
		if (val == null || val.length() == 0)
		{
			val = "0";
		}
		
		return val;
	}
	
	public void SetLastTs(String val)
	{
		String confid = ApplicationData.GetCurrentConfid(null);
		String setting = "urn:norbera:" + confid + ":schedulesync:ts:val";
		ApplicationData.SetSettingString(setting, val, activity);
	}	
	
	public void SetLastLocalTs(String val)
	{
		String confid = ApplicationData.GetCurrentConfid(null);
		String setting = "urn:norbera:" + confid + ":schedulesync:tslocal:val";
		ApplicationData.SetSettingString(setting, val, activity);
	}
			
	// ------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------
	// Out Data
	// ------------------------------------------------------------------------------------------------------
	public String BuildOutputXml(Context context, UserProfile up) {
		
		String lastTs = GetLastTs();
		// The header carries the EP_PROJECT_NAME define, while the file path and the timestamp
		// keys use the current conference id.
		String confid = ApplicationData.GetDefine(activity, "EP_PROJECT_NAME");
				
		String path = ApplicationData.GetLocalPath("schedulesync.xml", ApplicationData.GetCurrentConfid(null));
		ScheduleSyncXml scheduleSyncXml = new ScheduleSyncXml(path);
		scheduleSyncXml.Create();
		
		// Pairs the current UTC time in seconds with the last server mark in the header.
		String curTs = String.valueOf(EPTime.GetTimeSec(activity, EPTime.LOC_UTC));		
		scheduleSyncXml.SetHeader(confid,curTs,lastTs);
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> operList = new ArrayList<String>();
		ArrayList<String> tsList = new ArrayList<String>();
		
		// Only items newer than the stored local mark are listed. The three lists are filled in
		// step, so index i describes one item.
		int num = up.GetFieldArrayFromTypeWithOperAndTs("agenda", "schedule", idList,operList,tsList, GetLastLocalTs());
		if(num > 0)
		{
			// The last item's timestamp is held in memory rather than stored, so a post that fails
			// leaves the stored mark unchanged and the same items go out again.
			lastLocalTs = tsList.get(num-1);
		}
		for(int i = 0; i < num; i++)
		{
			scheduleSyncXml.AddItem(tsList.get(i), operList.get(i), idList.get(i));
		}			
		
		return scheduleSyncXml.GetXmlAsString();
	}
			
	// ------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------
	// Out
	// ------------------------------------------------------------------------------------------------------
	public boolean PostXmlData(String data) {	
		
		if (progressBar != null)
			progressBar.dismiss();

		if (!ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals(
				"Disabled"))
		{
			if (progressBar != null)
				progressBar.dismiss();

			String filePostData = data;
			
			if (filePostData == null || filePostData.equals("")) {
				if(ApplicationData.EP_DEBUG)
					Log.e("ScheduleSyncManager", "ScheduleXml data invalid");
			} else {
				String url = ApplicationData.GetDefine(activity,
						"EP_ICS_UPLOAD_URL");
				
				url = url.replace("localhost", "10.0.2.2");		// map localhost to the emulator's host

				if (url != null && !url.equals("")) {
					scheduleSyncPostUpload = new HttpPostFileUpload(
							url, "urn:norbera:udent:ics", filePostData,
							"schedulesync", this);
					scheduleSyncPostUpload.SetTimeout(7000);
					if (scheduleSyncPostUpload.Request(url, activity,
							"urn:norbera:udent:ics")) {
						if(ApplicationData.EP_DEBUG)
							Log.i("ScheduleSyncManager",
								"Schedule Updating: \n"
										+ filePostData);
					} else {
						if(ApplicationData.EP_DEBUG)
							Log.i("ScheduleSyncManager",
								"Unable to update Schedule");
					}
				} else {
					if(ApplicationData.EP_DEBUG)
						Log.e("ScheduleSyncManager", "Invalid Upload URL");
				}
			}
		}
		// Returns true whether or not an upload was started; a false result from Request is only
		// logged.
		return true;
	}

	// ------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------
	// HttpPostFile callbacks
	// ------------------------------------------------------------------------------------------------------
	@Override
	public void HttpPostFileReceived(Context c,
			Map<String, List<String>> valMap) {
		String confid = ApplicationData.GetCurrentConfid(null);

		String connData = "connData";
		InputStream is = null;
		try {
			// The reply body is the first value under connData, turned back into a UTF-8 byte
			// stream. If that encoding were unsupported, the stream stays null and the parser
			// receives null.
			String sVal = valMap.get(connData).get(0);
			is = new ByteArrayInputStream(sVal.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("ScheduleSyncManager", "UnsupportedEncodingException: "
						+ e.getLocalizedMessage());
		}
		// The conference id read here is the one the reply must match in doInBackground.
		ProcessScheduleSyncXml processScheduleSyncXml = new ProcessScheduleSyncXml(
				is, confid);
		processScheduleSyncXml.execute();
	}	

	// ---------------------------- CONNECTION CALLBACKS
	// ------------------------------

	@Override
	public void HttpPostFileUsernameCancel()
	{
		if(progressBar != null)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileSent() {
		if(ApplicationData.EP_DEBUG)
			Log.i("ScheduleSyncManager", "Schedule successfully sent");

		 if(progressBar != null)
			 progressBar.dismiss();
	}

	@Override
	public void HttpPostFileSentError(Context c, int responseCode) {

		// A 401 gets its own message. Every other code gets the general send-failure message and a
		// debug log.
		if(responseCode == 401)
			Toast.makeText(
					activity, EPLocal.GetString(87),
					Toast.LENGTH_LONG).show();
		else
		{
			Toast.makeText(activity, EPLocal.GetString(378),
					Toast.LENGTH_LONG).show();
			if(ApplicationData.EP_DEBUG)
				Log.e("ScheduleSyncManager", "Schedule error sending");
		}

		// Without profile login, the ICS login dialog is offered so the user can enter credentials
		// and retry through LoginOk.
		if (!ApplicationData
				.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals(
						"true"))
			icsLoginDialog.Show();

		if (progressBar != null)
			progressBar.dismiss();
	}

	@Override
	public void HttpPostFileDisplayLogin(String login_identifier) {
		if (!ApplicationData
				.GetDefine(activity, "EP_USERPROFILE_ENABLED").equals(
						"true"))
			icsLoginDialog.Show();
	}

	@Override
	public void LoginCancel() {
		// A non-empty username stops Run's warning check from firing for this user, so later calls
		// go on to attempt Sync.
		String user = "not set";

		ApplicationData
				.SetUsername(activity, "urn:norbera:udent:ics", user);
	}

	@Override
	public void LoginOk(Context c, String username, String password) {
		// Retries the full sync. The username and password are not used directly here.
		Sync();
	}

	@Override
	public void HttpPostFileReceivedError(Context c, int responseCode) {
		// Moving lastTimeSync forward makes Run wait a full query-rate interval before trying
		// again.
		lastTimeSync = System.currentTimeMillis()/1000;
		if (!ApplicationData.GetDefine(activity,
				"EP_USERPROFILE_ENABLED").equals("true"))
			icsLoginDialog.Show();

		Toast.makeText(activity, EPLocal.GetString(379),
				Toast.LENGTH_LONG).show();
	}
	

	// ------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------
	// ProcessScheduleSyncXml
	// ------------------------------------------------------------------------------------------------------
	protected class ProcessScheduleSyncXml extends
			AsyncTask<InputStream, String, Void> {
		InputStream is;
		
		String [] ids = null;
		String [] opers = null;
		String [] tss = null;
		String confid;
		
		/**
		 * Left non-null only for a valid reply for this conference. onPostExecute skips all work
		 * when it is null.
		 */
		ScheduleSyncXml scheduleSyncXml = null;

		ProcessScheduleSyncXml(InputStream i, String c) {
			is = i;
			confid = c;
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(
					activity,
					EPLocal.GetString(377) + " ...",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(InputStream... params) {
			
			scheduleSyncXml = new ScheduleSyncXml("/data/data/"
					+ activity.getPackageName() + "/files/userprofile.xml");
			
			if (scheduleSyncXml.parseXmlFileValid(is)) {
				// Any reply that parses counts as contact with the server, so the rate timer
				// restarts even if the reply is then rejected.
				lastTimeSync = System.currentTimeMillis() / 1000;
				if(ApplicationData.EP_DEBUG)
					Log.i("ScheduleSyncManager", "Log: "
							+ scheduleSyncXml.GetComment());

				SetLoggedIn(activity, true);

				
				long lastTs = 0;

				try {					
					// A missing or non-numeric value, or one outside int range, leaves lastTs at
					// 0, which fails the check below.
					lastTs = Integer.parseInt(scheduleSyncXml.GetLastTS());					
				} catch(NumberFormatException e){					
					e.getLocalizedMessage();						
				}

				// The reply must match the conference id and carry a plausible last timestamp.
				// Otherwise nothing is merged and no timestamps are saved.
				if (confid.equals(scheduleSyncXml.GetConfid()) && lastTs > TS_2000) {	

					
					// Items are read from the first item group only. A count of 0 gives empty
					// arrays.
					int num = scheduleSyncXml.GetNumSubItems(0);
					if(ApplicationData.EP_DEBUG)
						Log.i("ScheduleSyncManager", "Number items: "+num);
					
					ids = new String[num];
					opers = new String[num];
					tss = new String[num];
					
					for(int i = 0; i < num; i++)
					{
						opers[i] = scheduleSyncXml.GetItemOper(i);
						tss[i] = scheduleSyncXml.GetItemTs(i);
						ids[i] = scheduleSyncXml.GetItemId(i);					
					}

				} else {
					scheduleSyncXml = null;
					if(ApplicationData.EP_DEBUG)
						Log.e("ScheduleSyncManager", "Invalid ScheduleSync Received");
				}
			} else {
				scheduleSyncXml = null;
				if(ApplicationData.EP_DEBUG)
					Log.i("ScheduleSyncManager", "UserProfileXml Empty");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (scheduleSyncXml != null) {
								
				long millis = System.currentTimeMillis();
				// Writes the received ids, timestamps and operations into the profile's agenda
				// schedule. The result says whether anything changed and is passed on to the
				// handler.
				boolean operationOccurred = ApplicationData.GetUserProfile(activity)
							.MergeItems("", "privt", "agenda", 
									"schedule", ids, "0", tss, opers);		
				
				if(!operationOccurred)
				{
					Log.i("ScheduleSyncManager", "***************************************");
					Log.e("ScheduleSyncManager", "Error: Merge Items Failed!");
					Log.i("ScheduleSyncManager", "***************************************");
				}
				else
				{
					String str = "";
					// Joins the ids for the log; for example, ids a and b give "a,b".
					for(int i = 0; i < ids.length; i++)
					{
						if(i != 0)
							str += ",";
						str += ids[i];						
					}
					Log.i("Sync","Syncing: "+str);
				}										
				
				Log.i("ScheduleSyncManager",
						"MergeItems Finished: "
								+ (System.currentTimeMillis() - millis) + "ms");
				
				// The stored marks advance only when the reply reports no error, whether or not
				// the merge changed anything.
				if (scheduleSyncXml.GetError().equals("false")) {
					SetLastTs(scheduleSyncXml.GetLastTS());
					// The local mark becomes the value BuildOutputXml last held in lastLocalTs.
					SetLastLocalTs(lastLocalTs);
				}
				
				if(icsMgrhandler != null)
					icsMgrhandler.IcsManagerUpdated(operationOccurred);
			}
		}
	}
}
