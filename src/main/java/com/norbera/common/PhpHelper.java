/*
 * Builds GET URLs from parallel id and value lists and runs them through one HttpConnection per
 * helper. Request runs the connection on the calling thread, while RequestAsync posts it to a
 * Handler created in the constructor. Both methods return true regardless of outcome.
 */
package com.norbera.common;

import android.os.Handler;
import android.util.Log;

import java.util.List;

/**
 * Execute PHP script at server URL with a list of variables.
 * 
 */

public class PhpHelper {
	
	private HttpConnection http = null;
	private Handler handler = null;
	protected PhpHelperHandler helper = null;

	public PhpHelper() {
		http = new HttpConnection();
		handler = new Handler();
	}

	public PhpHelper(PhpHelperHandler helperHandler) {
		handler = new Handler();
		helper = helperHandler;
		http = new HttpConnection();
	}
	
	/**
	 * For example, ids [a, b] and vals [1, 2] give url?a=1&b=2, with values appended as given. An
	 * empty ids list gives url?, and vals must be at least as long as ids.
	 */
	public boolean Request(String url, List<String> ids, List<String> vals) {

		//append id/value pairs
		String url2 = url;
		url2 += "?";
		for(int idx=0; idx<ids.size(); idx++) {
			url2 += ids.get(idx);
			url2 += "=";
			url2 += vals.get(idx);
			if(idx < (ids.size()-1)) {
				url2 += "&";
			}
		}
		
		if(ApplicationData.EP_DEBUG) {
			Log.i("PhpHelper", "PhpHelper:Request - " + url2);
		}
		
		//set request
		http.get(url2);
		// Executes the request synchronously on the current thread.
		http.run();
		
		return true;
	}
	
	public boolean RequestAsync(String url, List<String> ids, List<String> vals) {

		//append id/value pairs
		String url2 = url;
		url2 += "?";
		for(int idx=0; idx<ids.size(); idx++) {
			url2 += ids.get(idx);
			url2 += "=";
			url2 += vals.get(idx);
			if(idx < (ids.size()-1)) {
				url2 += "&";
			}
		}
		
		if(ApplicationData.EP_DEBUG) {
			Log.i("PhpHelper", "PhpHelper:Request - " + url2);
		}
		
		//set request
		http.get(url2);
		// The Handler belongs to the thread that built the helper, so the connection later runs on
		// that thread's looper.
		handler.post(http);
		
		return true;
	}

	//Handler interface
	public interface PhpHelperHandler {
		/**
		 * Callback type stored in helper by the second constructor.
		 */
		public boolean Result(String res);
	}
	
}
