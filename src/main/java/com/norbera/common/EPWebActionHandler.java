/*
 * Base web-action handler whose lifecycle, cancel and page hooks are empty or pass-through
 * defaults for subclasses to override. The constructor splits the incoming error string on colons,
 * keeps the pieces and takes the first as error. Helpers submit a JSON action and read an HTML
 * asset.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class EPWebActionHandler 
{
	protected EPWebView epWebView;
	protected String[] errorList = null;
	protected String error;
	protected String opt;

	/**
	 * For example, "hide_cancel:foo" gives errorList ["hide_cancel","foo"] and error
	 * "hide_cancel". Splitting ":" drops trailing empty strings and returns an empty array, so
	 * error stays null.
	 */
	EPWebActionHandler(String errorString)
	{
		errorList = errorString.split(":");
		if ( errorList.length > 0 )
			error = errorList[0];
	}
	public void SetError(String errStr) 
	{ 
		error = "";
		if ( errStr != null )
			error = errStr; 
	}
	
	public void SetOpt(String optStr)
	{
		opt = "";
		if ( optStr != null )
			opt = optStr;
	}

	public void Destroy()
	{}

	public void Pause()
	{}

	public void Resume()
	{}

	public void EPViewReload()
	{}

	public void PageLoading( Context context, String webPageExtra)
	{}

	public boolean DidFailWithError(String sErr)
	{
	    return true;
	}
	
	protected void onWindowVisibilityChanged(int visibility) 
	{}

	public String GetRunningMessage( String error_loading )
	{
		return "";
	}
	
	public boolean CancelActionRequested(EPWebView epWebView)
	{
		return true;
	}

	public void OnCancel()
	{}

	public String ReplaceInPage(EPWebView epWebView, String page)
	{
		return page;
	}

	public boolean Action(String urn, EPWebView epWebView)
	{
		boolean bRet = false;
		return bRet;
	}

	/**
	 * Stores the view for later use and reports the action handled only when dict has a "urn" key.
	 * A missing key takes the JSONException path and returns false.
	 */
	public boolean ActionSubmitDict(JSONObject dict, EPWebView epWebView)
	{
		this.epWebView = epWebView;
		String urn = null;
		try
	    {
			urn = dict.getString("urn");

	    } 
	    catch (JSONException e) 
	    {if ( ApplicationData.EP_DEBUG ) Log.e("EPWebActionHandler", "JSONException: " + e.getLocalizedMessage());}

		boolean handled = (urn != null);
		return handled;
    }
	
	/**
	 * Reads assets/html/fName line by line and ends each line with "\n". html is assigned only
	 * after the whole file is read, so any exception returns "".
	 */
	public String ReadHtml( Context context, String fName )
	{
		String html = "";
		
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		try 
		{
			inputStream = assetManager.open("html/" + fName);
			if ( inputStream != null )
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder buf = new StringBuilder();
				String str;
			
				while ((str=reader.readLine()) != null) 
				    buf.append(str).append("\n");
			    html = buf.toString();
			}
		} 
		catch (Exception e) 
		{}
	    return html;
	}
}
