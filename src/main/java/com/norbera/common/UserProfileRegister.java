/*
 * Registers a user account by posting a form through HttpPost2 and reports the outcome to a
 * UserProfileRegisterHandler. Register sends the request and returns at once. HttpPost2 then calls
 * HttpPostSuccess or HttpPostError, which parse the reply with ResponseXml and map its error
 * string to one of the UP_REG_ERRCODE values. The AsyncTask overrides only log and return a fixed
 * string, so registration does not depend on executing this task.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;

public class UserProfileRegister extends AsyncTask <URL, Context, String> implements HttpPostHandler
{
	public final static int UP_REG_ERRCODE_INVALID_SERVER_RESPONSE = 5000;
	public final static int UP_REG_ERRCODE_INVALID_FORM = 5001;
	public final static int UP_REG_ERRCODE_INVALID_EMAIL = 5002;
	public final static int UP_REG_ERRCODE_EMAIL_ALREADY_REGISTERED = 5003;
	public final static int UP_REG_ERRCODE_PASSWORDS_DO_NOT_MATCH = 5004;
	public final static int UP_REG_ERRCODE_REGISTRATION_FAILURE = 5005;
	public final static int UP_REG_ERRCODE_INVALID_ID = 5006;
	public final static int UP_REG_ERRCODE_CANCELLED = 5007;
	public final static int UP_REG_ERRCODE_INVALID_DATA = 5008;
	
	HttpPost2 userProfileRegPost = null;
	UserProfileRegisterHandler upRegHandler;
	Activity activity = null;

	public interface UserProfileRegisterHandler {
		public void UserProfileRegisterSuccess();
		public void UserProfileRegisterFailure(int code, String message);
	}
	
	public UserProfileRegister( Activity parentActivity )
	{
		activity = parentActivity;
	}

	public void SetActivity( Activity parentActivity )
	{
		activity = parentActivity;
	}
	
	public boolean Register( String username, String password, String password2, String firstName, String lastName
			, UserProfileRegisterHandler upHandler)
	{
		boolean success = false;
		
		upRegHandler = upHandler;
		
		String urlReg = ApplicationData.GetDefine( activity, "EP_USERPROFILE_REGISTRATION_URL" ).replace( "http://localhost:8888/", "http://10.0.2.2:8888/" );

		if( urlReg != null && ! urlReg.equals( "" ) )
		{
			// The conference id is sent both in the query string and as the confid form field.
			String url = urlReg + "?webapi=true&action=register&type=attendee&confid=";
			
			url += ApplicationData.GetCurrentConfid(activity);

			userProfileRegPost = new HttpPost2(url, this);

			// keys and values are matched by index, so both lists must stay in the same order.
			ArrayList<String> keys = new ArrayList<String>();
			keys.add( "confid" );
			keys.add( "firstname" );
			keys.add( "lastname" );
			keys.add( "username" );
			keys.add( "password" );
			keys.add( "password2" );
			
			ArrayList<String> values = new ArrayList<String>();
			values.add( ApplicationData.GetCurrentConfid(activity) );
			values.add( firstName );
			values.add( lastName );
			values.add( username );
			values.add( password );
			values.add( password2 );
			
			// True means only that the request was sent; the server's answer arrives later through
			// the HttpPostHandler callbacks, which rely on upRegHandler being set above.
			boolean sendStatus = userProfileRegPost.Request( activity, url, keys, values );

			if( sendStatus == true )
				success = true;
			else
			{
				if( ApplicationData.EP_DEBUG )
		      		Log.i( "UserProfile", "Unable to update UserProfile" );
			}
		}
		else
		{
			if( ApplicationData.EP_DEBUG )
	      		Log.e( "UserProfile", "Invalid UserProfile URL" );
		}
		return success;
	}

	@Override
	public void HttpPostSuccess(String result) 
	{
		InputStream is;
		try {
			is = new ByteArrayInputStream( result.getBytes("UTF-8") );
		} catch (UnsupportedEncodingException e) {
			if(ApplicationData.EP_DEBUG)
	            Log.e( "UserProfile", "UnsupportedEncodingException: " + e.getLocalizedMessage() );
			//No need to keep going.
			upRegHandler.UserProfileRegisterFailure(UP_REG_ERRCODE_INVALID_SERVER_RESPONSE, "Invalid Server Response");
			return;
		}
		ResponseXml rxml = new ResponseXml();
		if (rxml.Parse(is)) {
			if (rxml.IsSuccess())
				upRegHandler.UserProfileRegisterSuccess();
			else {
				String errStr = rxml.GetData();
				// Any error string not listed below keeps this generic code, and the handler
				// receives the server's message text with the chosen code; e.g. "INVALID_EMAIL"
				// gives 5002.
				int errCode = UP_REG_ERRCODE_INVALID_SERVER_RESPONSE;
				if (errStr.equals("INVALID_ID"))
					errCode = UP_REG_ERRCODE_INVALID_ID;
				else if (errStr.equals("INVALID_FORM"))
					errCode = UP_REG_ERRCODE_INVALID_FORM;
				else if (errStr.equals("INVALID_EMAIL"))
					errCode = UP_REG_ERRCODE_INVALID_EMAIL;
				else if (errStr.equals("EMAIL_ALREADY_REGISTERED"))
					errCode = UP_REG_ERRCODE_EMAIL_ALREADY_REGISTERED;
				else if (errStr.equals("PASSWORDS_DO_NOT_MATCH"))
					errCode = UP_REG_ERRCODE_PASSWORDS_DO_NOT_MATCH;
				else if (errStr.equals("REGISTRATION_FAILURE"))
					errCode = UP_REG_ERRCODE_REGISTRATION_FAILURE;
			
				upRegHandler.UserProfileRegisterFailure(errCode, rxml.GetMsg());
			}
		} else {
			// A reply that ResponseXml cannot parse is reported with the same code and text as a
			// transport error.
			upRegHandler.UserProfileRegisterFailure(UP_REG_ERRCODE_INVALID_SERVER_RESPONSE, "Invalid Server Response");
		}
	}

	@Override
	public void HttpPostError(String result) {
		upRegHandler.UserProfileRegisterFailure(UP_REG_ERRCODE_INVALID_SERVER_RESPONSE, "Invalid Server Response");		
	}

	@Override
	protected void onCancelled() 
	{
		
	}

	@Override
	protected void onPostExecute(String result) 
	{
		
	}
	
	@Override  
	protected void onPreExecute() 
	{
		
	}
	
	@Override
	protected String doInBackground(URL... urls) 
	{
       // Logs at error level, although it only signals that the task ran.
       if( ApplicationData.EP_DEBUG )
   			Log.e( "UserProfile", "UserProfileRegister running ..." );
		String result = "Done ...";
		return result;
	}

}
