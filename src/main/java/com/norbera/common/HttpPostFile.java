package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpPostFile {

	protected String user = "";
	protected String pass = "";
	protected String login_identifier = "";

	protected ArrayList<String> ids = new ArrayList<String>();
	protected ArrayList<String> vals = new ArrayList<String>();

	protected HttpConnection http = null;

	protected String identifier = "";
	
	protected String url;
	
	protected String data;
	
	protected String dataName;
	
	protected Context context = null;
	protected boolean uploadFile = false;
	
	public HttpPostFile(String URL, String idfier, String datastamp,
			String datastampName, HttpPostFileHandler handler) {
		url = URL;
		data = datastamp;
		dataName = datastampName;
		if ( data == null || data.equals("") )
			uploadFile = false;
		else
			uploadFile = true;
		identifier = idfier;
		fileHandler = handler;
		
		http = new HttpConnection(handler_);
		http.SetUseMultipart(true);
	}
	
	public void SetTimeout(int val)
	{
		http.SetTimeout(val);
	}
	
	public void SetUseMultipart(boolean val)
	{
		http.SetUseMultipart(val);
	}
	
	public boolean Request(Context cxt, String URL, ArrayList<String> ids, ArrayList<String> vals) {	
		context = cxt;

		if ( uploadFile )
			http.post(URL, ids, vals, data, dataName);
		else
			http.post(URL, ids, vals);
		
		http.run();
		
		return true;
	}
	
	public boolean Request(String url, Context cxt, String identifier) {	
		login_identifier = identifier;
		context = cxt;

		user = ApplicationData.GetUsername(cxt, identifier);
		pass = ApplicationData.GetPassword(cxt, identifier);
		
		if ( user.length() > 0 && 
				user.equals( "not set" ) )
			return false;
		else 
		{
			if ( user.equals( "" ) )
			{
				fileHandler.HttpPostFileDisplayLogin(login_identifier);
			}
			else
			{
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> vals = new ArrayList<String>();
				ids.add("username");
				vals.add(user);
				ids.add("password");
				vals.add(pass);
				
				if ( uploadFile )
					http.post(url, ids, vals, data, dataName);
				else
					http.post(url, ids, vals);
		
				http.run();
				
				context = null;
			}
			
			return true;
		}
	}

	
	// HttpHandler, called when the post file message is received
	public static interface HttpPostFileHandler {
		void HttpPostFileSent();
		
		void HttpPostFileSentError(Context context, int responseCode);
		
		void HttpPostFileReceived(Context context, Map<String, List<String>> response);

		void HttpPostFileReceivedError(Context context, int responseCode);
		
		void HttpPostFileDisplayLogin(String identifier);
		
		void HttpPostFileUsernameCancel();
	}

	// Create a local reference to the handler that was passed in
	protected HttpPostFileHandler fileHandler;

    private Handler handler_ = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            	// Error during post
                case HttpConnection.DID_ERROR:
                	try {
	                    if(ApplicationData.EP_DEBUG) Log.i("HttpPostFile", "Download error, responseCode=" + (Integer)msg.obj);
	
	                    if ( uploadFile )
	                    {
	                        if ( msg.obj == null )
	                            fileHandler.HttpPostFileSentError(context, 
	                                    0);
	                        else
	                            fileHandler.HttpPostFileSentError(context, 
	                                    (Integer)msg.obj);
	                    }
	                    else
	                        fileHandler.HttpPostFileReceivedError(context, 
	                        		(msg.obj == null) ? 0 : (Integer)msg.obj);
                	}
                	catch (ClassCastException ex)
                	{
            			if(ApplicationData.EP_DEBUG) Log.e("HttpPostFile", "ClassCastException: Unable to cast object to integer.");
                	}
                    break;

                // Post successful
                case HttpConnection.DID_SUCCEED:            
                	try {
	                    if ( uploadFile )
	                        fileHandler.HttpPostFileSent();
	                    fileHandler.HttpPostFileReceived(context, (Map<String, List<String>>) msg.obj);
                	}
                	catch (ClassCastException ex)
                	{
            			if(ApplicationData.EP_DEBUG) Log.e("HttpPostFile", "ClassCastException: Unable to cast object to string.");
                	}
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
