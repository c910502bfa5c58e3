package com.norbera.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class HttpPost2 {

	protected ArrayList<String> ids = new ArrayList<String>();
	protected ArrayList<String> vals = new ArrayList<String>();

	protected HttpConnection http = null;

	protected Activity activity = null;

	protected String url = "";
	
	public HttpPost2(String URL, HttpPostHandler handler) {
		url = URL;
		postHandler = handler;
		
		http = new HttpConnection(handler_);
		http.SetUseMultipart(true);
	}
	
	public void SetUseMultipart(boolean val)
	{
		http.SetUseMultipart(val);
	}
	
	public boolean Request(Activity activity, String URL, ArrayList<String> ids, ArrayList<String> vals) {	
		this.activity = activity;

		http.post(URL, ids, vals);
		
		http.run();
		
		return true;
	}

	// Create a local reference to the handler that was passed in
	protected HttpPostHandler postHandler;

    private Handler handler_ = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            	// Error during post
                case HttpConnection.DID_ERROR:
                	try {
	                    if(ApplicationData.EP_DEBUG) Log.i("HttpPostFile", "Download error, " + msg.obj);
	
	                    postHandler.HttpPostError("");
                	}
                	catch (ClassCastException ex)
                	{
            			if(ApplicationData.EP_DEBUG) Log.e("HttpPostFile", "ClassCastException: Unable to cast object to integer.");
                	}
                    break;

                // Post successful
                case HttpConnection.DID_SUCCEED:            
                	try {
	                    if(ApplicationData.EP_DEBUG) Log.i("HttpPostFileDownload", "Success: " + 
	                    	((StringBuffer) msg.obj).toString());
	
	                    postHandler.HttpPostSuccess( ((StringBuffer) msg.obj).toString() );
                	}
                	catch (ClassCastException ex)
                	{
            			if(ApplicationData.EP_DEBUG) Log.e("HttpPostFile", ex.getLocalizedMessage() );
                	}
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
