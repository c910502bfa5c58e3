/*
 * Keeps an estimate of server time inside an Android service. One HTTP POST fetches a count of
 * seconds, and its gap from SystemClock.elapsedRealtime() is stored as a millisecond offset that
 * later reads add back. onCreate and each onStartCommand call sync(), which starts a SyncTask only
 * while no offset is stored. The task does the network work in the background and writes the
 * offset in onPostExecute on the main thread. Clients bind and reach the instance through
 * MyBinder, or start the service, and the nested receiver starts it on the broadcasts it accepts.
 */
package com.norbera.common.Util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import com.norbera.common.ApplicationData;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SecureTimeUtil extends Service {
	private final static String TAG = "SecureTimeUtil";
	
	private static final String TIME_URL = "https://timeserver.example/time.php";
	
	/**
	 * -1 marks "no successful sync yet"; isInSync, getTimeMs and sync all test for exactly this
	 * value.
	 */
	private long mOffsetMs = -1;
	
	
	/**
	 * BIND_AUTO_CREATE creates the service if needed, so onCreate runs a sync; the connection then
	 * receives MyBinder, whose getService() returns this instance.
	 */
	public static void bindHelper(Context context, ServiceConnection sc) {
		LogUtil.d(TAG, "Starting Service...");
		Intent serviceIntent = new Intent(context, SecureTimeUtil.class);
		
		context.bindService(serviceIntent, sc, Context.BIND_AUTO_CREATE);		
	}

	public static void startHelper(Context context) {
		LogUtil.d(TAG, "Starting Service...");
		context.startService(new Intent(context, SecureTimeUtil.class));
	}

	@Override
	public void onCreate() {
		sync();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sync();
	
		// START_STICKY lets the system recreate a killed service; the new instance starts at -1
		// and syncs again in onCreate.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LogUtil.d(TAG, "onDestroy");
	}

	public boolean isInSync() {
		return (mOffsetMs != -1);
	}
	
	/**
	 * elapsedRealtime counts from boot and does not follow wall-clock edits. Example: a reply of
	 * 1,000,000 s gives 1,000,000,000 ms; with elapsedRealtime 50,000 the offset is 999,950,000,
	 * and 10,000 ms later this returns 1,000,010,000.
	 */
	public long getTimeMs() {
		if (isInSync()) {
			return SystemClock.elapsedRealtime() + mOffsetMs;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * The offset is only set in onPostExecute, so calls made before a running task finishes each
	 * start their own task.
	 */
	private void sync() {
		if (!isInSync()) {
			LogUtil.d(TAG, "Syncing SecureTimeUtil...");
			
			// execute() passes no arguments; the task reads the context given to its constructor.
			SyncTask mTask = new SyncTask(getBaseContext());
			mTask.execute();
		}
		else {
			LogUtil.d(TAG, "Sync not necessary");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class MyBinder extends Binder {
		public SecureTimeUtil getService() {
			return SecureTimeUtil.this;
		}
	}
	private final IBinder mBinder = new MyBinder();
	
	
	
	private class SyncTask extends AsyncTask<Context, Void, Boolean> {
		private Context mContext;
		
		/**
		 * Holds the offset between doInBackground and onPostExecute; it is only copied out when
		 * the task returned true.
		 */
		private long mResultOffsetMs;
		
		
		private SyncTask(Context context) {
			mContext = context;
		}
				
		@Override
		protected Boolean doInBackground(Context... params) {
			ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			
			// With no connected network the task reports failure, and a later broadcast restarts
			// the service to retry.
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				LogUtil.d(TAG, "Network state: Connected");
				// A non-empty EP_TIME_URL define takes precedence over TIME_URL.
				String timeUrl = ApplicationData.GetDefine(mContext, "EP_TIME_URL").length() > 0 ? ApplicationData.GetDefine(mContext, "EP_TIME_URL") : TIME_URL;
				
			    LogUtil.d(TAG, "Fetching Server Time from: " + timeUrl);
			    
			    DefaultHttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(timeUrl);
			    
			    try {
			        // Execute HTTP Post Request
			        HttpResponse response = httpclient.execute(httppost);
			        // The body must be a bare integer. Long.valueOf rejects anything else,
			        // including a trailing newline, with NumberFormatException, which is caught
			        // below.
			        HttpEntity entity = response.getEntity();
			        
			        // Get response in seconds and convert to UTC time in ms
		            Long responseUtcMs = Long.valueOf(EntityUtils.toString(entity)) * 1000;
		            
		            // Calculate server time offset from local device up time
		            mResultOffsetMs = responseUtcMs - SystemClock.elapsedRealtime();
		            
		            LogUtil.d(TAG, "Sync Successful: UTC Time: " + responseUtcMs);
		            
		            return true;
			    }
			    catch (ClientProtocolException e) {
			    	LogUtil.d(TAG, "ClientProtocolException: " + e.getLocalizedMessage());
			    }
			    catch (IOException e) {
			    	LogUtil.d(TAG, "IOException: " + e.getLocalizedMessage());
			    }
			    catch (NumberFormatException e) {
			    	LogUtil.d(TAG, "NumberFormatException: " + e.getLocalizedMessage());
			    }
			}
			else {
				LogUtil.d(TAG, "Network state: Disconnected");
			}
			
			// This is reached when there is no network or after any caught exception; the offset
			// stays -1, so the next sync() retries.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mOffsetMs = mResultOffsetMs;
				
				LogUtil.d(TAG, "Sync Success");
			}
			else {
				LogUtil.d(TAG, "Sync Failure");
			}
		}
	}
	

	
//	Starts the service when the network connectivity changes.
	public static class SecureTimeBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent){
	        // Only the connectivity action and this exact action string start the service; null
	        // intents or actions are ignored. Once the offset is set, the restart just logs that
	        // no sync is needed.
	        if (intent != null && intent.getAction() != null 
	        		&& (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
	        				|| intent.getAction().equals("android.intent.action._BOOT_COMPLETED"))) {
	        	LogUtil.d(TAG, "ConnBroadcastReceiver: Intent Action: " + intent.getAction());
	        	
	        	startHelper(context);
	        }
	    }
	}
}
