/*
 * Drives the registration form in a web view. ActionSubmitDict stores the view and the submitted
 * JSON and reads its urn, then posts mRunInUI to the UI thread. That runnable validates the form
 * fields and calls UserProfileRegister.Register with this object as the handler. The outcome
 * arrives through UserProfileRegisterSuccess, which loads the confirmation page, or
 * UserProfileRegisterFailure, which reloads the form with a localized error. ReplaceInPage refills
 * the form from the static field values, so a reloaded form still shows what the user typed.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPRegistrationWebAction extends EPWebActionHandler 
implements UserProfileRegister.UserProfileRegisterHandler
{
	/**
	 * These fields are static, so every instance shares the last submitted values; ReplaceInPage
	 * reads them when the form is redrawn after a failure.
	 */
	private static String user = "";
	private static String user2 = "";
	private static String first = "";
	private static String last = "";
	private static String pass1 = "";
	private static String pass2 = "";
	
	protected UserProfileRegister upRegister = null;
	
	/**
	 * Set by ActionSubmitDict and read later by mRunInUI on the UI thread.
	 */
	String urn = null;
	JSONObject jsonObj = null;
	
	UPRegistrationWebAction( String error_val )
	{
		super( error_val );
	}
	
	@Override
	public String GetRunningMessage( String title )
	{
		return EPLocal.GetString( 384 ) + " ...";
	}

	/**
	 * Clears error so a later render of the form shows no error. It records the registered status
	 * in the profile, then opens the confirmation page with the registered user name as its value.
	 */
	@Override
	public void UserProfileRegisterSuccess()
	{
		error = "";
		
		if (ApplicationData.EP_DEBUG)
		{
			Log.i( "UPLoginWebAction", "UserProfileRegisterSuccess" );
		}
		
		UserProfile up = ApplicationData.GetUserProfile( epWebView.getContext() );
		up.Add( epWebView.getContext(), "priv", "system", "upregister", "status", "",  "store", "registered" );

		epWebView.StopActivityIndicator();
		epWebView.RequestLoadURN( "urn:norbera:all:webview:link:login_regconfirm.html", user );
	}

	/**
	 * Reached both from the registration callback and from local validation in mRunInUI. Each case
	 * maps a code to a localized message ID, and unlisted codes keep 494. For example, 5004 gives
	 * 446, the same string ReplaceInPage uses for ##PASSNOMATCH##. Both 5005 and 5008 give 493.
	 */
	@Override
	public void UserProfileRegisterFailure( int errCode, String errMsg )
	{
		if (ApplicationData.EP_DEBUG)
		{
			Log.i( "UPRegistrationWebAction", "UserProfileRegisterFailure: " + errCode + ", " + errMsg );
		}

		epWebView.StopActivityIndicator();
		
		int locMsgVal = 494;
		
		switch (errCode)
		{
			case 5001:
				locMsgVal = 495;
				break;
				
			case 5002:
				locMsgVal = 492;
				break;
				
			case 5003:
				locMsgVal = 425;
				break;
				
			case 5004:
				locMsgVal = 446;
				break;
				
			case 5005:
				locMsgVal = 493;
				break;
				
			case 5006:
				locMsgVal = 418;
				break;
				
			case 5008:
				locMsgVal = 493;
				break;
				
			default:
				break;
		}
		
		// The numeric code is appended in parentheses; a 5006 failure yields string 418 followed
		// by " (5006)". errMsg is only logged, never shown.
		String locErrMsg = EPLocal.GetString( locMsgVal );
		locErrMsg += " (";
		locErrMsg += errCode;
		locErrMsg += ")";

		epWebView.RequestLoadURN( "urn:norbera:all:webview:link:login_registration.html", locErrMsg );
	}

	/**
	 * User-typed values are escaped as HTML before they go into the form, so markup in a name
	 * renders as text.
	 */
	@Override
	public String ReplaceInPage( EPWebView epWebView, String htmlPage )
	{
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
		
		orig.add( "##USERNAME##" );
		repl.add( StringEscapeUtils.escapeHtml4( user ) );
		orig.add( "##FIRSTNAME##" );
		repl.add( StringEscapeUtils.escapeHtml4( first ) );
		orig.add( "##LASTNAME##" );
		repl.add( StringEscapeUtils.escapeHtml4( last ) );
		orig.add( "##ERROR##" );
		repl.add( StringEscapeUtils.escapeHtml4( error ) );
		// With an error set, the page runs a jQuery call that shows the elements whose class is
		// the error text. escapeEcmaScript keeps quotes in that text from ending the script string
		// literal. With no error, the token becomes empty.
		orig.add( "##ONREADY##" );
		
		if (error.length() == 0)
			repl.add( "" );
		else
			repl.add( "$('." + StringEscapeUtils.escapeEcmaScript( error ) + "').show()" );
		
		// Unlike the other labels, this text is fixed English and is not taken from EPLocal.
		String pleaseRegisterSync2;
		pleaseRegisterSync2  = "An activation email will be sent to this address. ";
		pleaseRegisterSync2 += "If you don't receive the message, check your spam ";
		pleaseRegisterSync2 += "folder and add the email address register@mailer.example ";
		pleaseRegisterSync2 += "to your contacts or address book.";

		orig.add( "##REGISTER##" );
		repl.add( EPLocal.GetString( 401 ) );
		orig.add( "##YOUMUSTAGREE##" );
		repl.add( EPLocal.GetString( 413 ) );
		orig.add( "##PLEASEREGISTERSYNC##" );
		repl.add( EPLocal.GetString( 439 ) );
		orig.add( "##PLEASEREGISTERSYNC2##" );
		repl.add( pleaseRegisterSync2 );
		orig.add( "##ENTEREMAIL##" );
		repl.add( EPLocal.GetString( 440 ) );
		orig.add( "##ENTERFIRST##" );
		repl.add( EPLocal.GetString( 441 ) );
		orig.add( "##ENTERLAST##" );
		repl.add( EPLocal.GetString( 442 ) );
		orig.add( "##CREATEPASS##" );
		repl.add( EPLocal.GetString( 443 ) );
		orig.add( "##ENTERVALIDPASS##" );
		repl.add( EPLocal.GetString( 444 ) );
		orig.add( "##PASS##" );
		repl.add( EPLocal.GetString( 85 ) );
		orig.add( "##CONFIRMPASS##" );
		repl.add( EPLocal.GetString( 445 ) );
		orig.add( "##EMAIL##" );
		repl.add( EPLocal.GetString( 35 ) );
		orig.add( "##LFIRSTNAME##" );
		repl.add( EPLocal.GetString( 138 ) );
		orig.add( "##LLASTNAME##" );
		repl.add( EPLocal.GetString( 139 ) );
		orig.add( "##PASSNOMATCH##" );
		repl.add( EPLocal.GetString( 446 ) );
		orig.add( "##CONFIRMEMAIL##" );
		repl.add( EPLocal.GetString( 488 ) );
		orig.add( "##EMAILNOMATCH##" );
		repl.add( EPLocal.GetString( 489 ) );
		orig.add( "##IACCEPT##" );
		repl.add( EPLocal.GetString( 432 ) );
		orig.add( "##SVCAGREEMENT##" );
		repl.add( EPLocal.GetString( 433 ) );
		orig.add( "##AND##" );
		repl.add( EPLocal.GetString( 370 ) );
		orig.add( "##PRIVACYPOLICY##" );
		repl.add( EPLocal.GetString( 434 ) );
		orig.add( "##CANCEL##" );
		repl.add( EPLocal.GetString( 13 ) );
		orig.add( "##SUBMIT##" );
		repl.add( EPLocal.GetString( 116 ) );
		orig.add( "##CLOSE##" );
		repl.add( EPLocal.GetString( 412 ) );

		// The three tokens are added before the branch, so each branch must add exactly three
		// replacements in the same order. replaceEach matches by index and throws
		// IllegalArgumentException when the array lengths differ.
		orig.add( "##CASE_SENSITIVE##" );
		orig.add( "##CASE_SENSITIVE_BOOLEAN##" );
		orig.add( "##SAMEAS##" );
		// Anything other than the exact string "true" counts as case-insensitive. The page then
		// shows the user name in lowercase and uses the :same_as_nc rule instead of :same_as.
		if (ApplicationData.GetDefine( epWebView.activity, "EP_CONNECT_LOGIN_CASE_SENSITIVE" ).equals( "true" ))
		{
			repl.add( "" );
			repl.add( "false" );
			repl.add( ":same_as" );
		}
		else
		{
			repl.add( "style=\"text-transform:lowercase\"" );
			repl.add( "true" );
			repl.add( ":same_as_nc" );
		}

		String[] origArr = orig.toArray( new String[0] );
		String[] replArr = repl.toArray( new String[0] );
    	String finHTML = StringUtils.replaceEach( htmlPage, origArr, replArr );
		
		return finHTML;
	}

	/**
	 * If "urn" is missing, the JSONException is only logged and urn keeps its earlier value, null
	 * on a new instance. mRunInUI then reports failure 5008 with "Invalid URN".
	 */
	@Override
	public boolean ActionSubmitDict( JSONObject jsonObj_, EPWebView epWebView_ )
	{
		epWebView = epWebView_;
		jsonObj = jsonObj_;
		
		try 
		{
			urn = jsonObj.getString( "urn" );
		} 
		catch (JSONException e) 
		{
			if (ApplicationData.EP_DEBUG)
			{
				Log.e( "UPLoginWebAction", "JSONException: " + e.getLocalizedMessage() );
			}
		}
		
		// the registration itself runs on the UI thread
		epWebView.activity.runOnUiThread( mRunInUI );
		
		return false;
	}

	final Runnable mRunInUI = new Runnable()
	{
	    public void run() 
	    {
	    	upRegister = new UserProfileRegister( epWebView.activity );
	    					
	    	UserProfile up = ApplicationData.GetUserProfile( epWebView.getContext() );
			// The registration kickoff is recorded before the URN is checked, so it is stored even
			// when the URN is rejected.
			up.AddWithPerm( epWebView.getContext(), "priv", "system", "uplogin", "kickoff", "0", "store", "registration" );
			    
	        if (urn != null && urn.equals( "urn:norbera:all:webview:action:ep_up_registration" ))
	        {        	
	        	/**
	        	 * REGISTER:
	        	 * username 		= email provided
	        	 * username_confirm = email confirmation
	        	 * password 		= password provided
	        	 * password_confirm = password confirmation
	        	 * name_first  		= first name
	        	 * name_last		= last name
	        	 */
	        	
	        	try 
	        	{
	        		// A missing key throws at that line, and the remaining fields keep their
	        		// earlier static values.
	        		user 	= jsonObj.getString( "username" );
	        		user2 	= jsonObj.getString( "username_confirm" );
	        		pass1 	= jsonObj.getString( "password" );
	        		pass2 	= jsonObj.getString( "password_confirm" );
	        		first 	= jsonObj.getString( "name_first" );
	        		last 	= jsonObj.getString( "name_last" );
	        	} 
	        	catch (JSONException e) 
	        	{
	        		if (ApplicationData.EP_DEBUG)
	        		{
	        			Log.e( "UPLoginWebAction", "JSONException: " + e.getLocalizedMessage() );
	        		}
	        	}
	    	
	    		// bail with errors if something is null
	    		if (user  == null || 
	    			user2 == null || 
	    			pass1 == null || 
	    			pass2 == null || 
	    			first == null || 
	    			last  == null)
	    		{
		    		UserProfileRegisterFailure( 5008, "Invalid input parameters" );
		    		return;
	    		}

	    		// test case-sensitive/case non-sensitive username entry
	    		boolean caseSensitive = ApplicationData.GetDefine( epWebView.activity, "EP_CONNECT_LOGIN_CASE_SENSITIVE" ).equals( "true" );
	    		
	        	boolean inputError = false;
	        	int userLen1 = user.length();
	        	int userLen2 = user2.length();
	    		if (userLen1 != userLen2)
	    		{
	    			Log.e( "UPLoginWebAction", "user names length mismatch" );
	    			inputError = true;
	    		}
	    		else if (caseSensitive)
	    		{
	    			if (user.compareTo(user2) != 0)
	    			{
	    				Log.e( "UPLoginWebAction", "user names don't match (1) " + user + " " + user2 );
	    				inputError = true;
	    			}
	    		}
	    		else
	    		{
	    			if (user.compareToIgnoreCase(user2) != 0)
	    			{
	    				Log.e( "UPLoginWebAction", "user names don't match (2) " + user + " " + user2 );
	    				inputError = true;
	    			}
	    		}
	    		
	    		if (inputError)
	    		{
		    		// Code 5006 maps to string 418 in UserProfileRegisterFailure.
		    		UserProfileRegisterFailure( 5006, EPLocal.GetString( 418 ) );
		    		return;
	    		}
	    		
	        	// A length mismatch and a content mismatch both report 5004.
	        	int pass1Len = pass1.length();
	        	int pass2Len = pass2.length();
	    		if (pass1Len != pass2Len)
	    		{
		    		UserProfileRegisterFailure( 5004, "Passwords do not match" );
		    		return;
	    		}
	    		
	    		if (pass1.compareTo(pass2) != 0)
	    		{
		    		UserProfileRegisterFailure( 5004, "Passwords do not match" );
		    		return;
	    		}
	    		
		    	upRegister = new UserProfileRegister( epWebView.activity );
		    	
		    	// A true return only means the request was started. Success or failure comes later
		    	// through this object's handler methods, and the passwords are cleared from the
		    	// static fields at once.
		    	if (upRegister.Register( user, pass1, pass2, first, last, UPRegistrationWebAction.this ) == true)
		    	{
		    		pass1 = "";
		    		pass2 = "";
		    	}
		    	else
		    	{
		    		UserProfileRegisterFailure( 5008, "Register call failed" );
		    	}
	        }
	        else
	        {
	    		UserProfileRegisterFailure( 5008, "Invalid URN: " + urn );
	        }
	    }
	};

}
