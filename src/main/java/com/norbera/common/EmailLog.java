package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

//==============================================================================

public class EmailLog
{
	/**
	 * This state is static, so the click count is shared by every caller in the process.
	 */
	static int clickCount = 0;
	static long lastClick = 0;
	static Toast toastObject = null;
	static boolean bLaunching = false;
	
	//============================================================================
    /**
     * This is a hidden feature that enables the user to create a log file for
     * the primary purpose of analyzing logcat output when something goes wrong.  
     * Repeated clicks within a short time generate and email the log file. 
     * 
     * @param activity The request activity
     * 
     * @return boolean Whether the email was launched.
     */    
    public static boolean EmailLogHiddenClick(Activity activity)
    {
    	boolean bResult = false;
    	
    	// While a launch is in progress, clicks are ignored and are not counted.
    	if (!bLaunching)
    	{
    		long currClick = EPTime.GetTimeMs(activity, EPTime.LOC_UTC);
    	
        	// Inc or reset the click count
        	if (currClick - (1000 * 5) < lastClick) // 5 seconds before clicks lost
        	{
        		clickCount++;
        	}        	
        	else
        	{
        		clickCount = 1; // When clicking, we start with one.
        	}    	
        	if (ApplicationData.EP_DEBUG)
        	{
        	    Log.e("EmailLog", "This is a dummy log error output. Click count = " +
        	    		clickCount);	
        	}
        	if (ApplicationData.EP_DEBUG)
        	{
        	    Log.i("EmailLog", "This is a dummy log info output. Click count = " +
        	    		clickCount);	
        	}        	
        	// The window is measured from the previous click, not the first, so a steady series of
        	// clicks keeps counting.
        	lastClick = currClick;
        	
        	// Launch the e-mail after 7 clicks!
        	if (clickCount > 2)
        	{
            	if (clickCount < 6)
            	{	            	
            	    // The previous toast is cancelled so that countdown messages replace each
            	    // other instead of queueing.
            	    if(null != toastObject){toastObject.cancel();}
        	        toastObject = Toast.makeText(activity,
        	        		"Click " + (7 - clickCount) + " more times to send a log.", Toast.LENGTH_SHORT);	            						        	        		
        	        toastObject.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, EPUtility.DP(80));
        			toastObject.show();        			
            	}
            	else if (clickCount == 6)
            	{	            	
            	    if(null != toastObject){toastObject.cancel();}
        	        toastObject = Toast.makeText(activity,
        	        		"Click " + (7 - clickCount) + " more time to send a log.", Toast.LENGTH_LONG);	            						        	        		
        	        toastObject.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, EPUtility.DP(80));
        			toastObject.show();            	    			
            	}
            	else if (clickCount >= 7)
            	{
            		// Only want to run one email.
     
            	    if(null != toastObject){toastObject.cancel();}
        	        toastObject = Toast.makeText(activity,
        	        		"Generating email...", Toast.LENGTH_LONG);	            						        	        		
        	        toastObject.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, EPUtility.DP(80));
        			toastObject.show();
        			
        			// The flag is set before launching so that further clicks are ignored.
        			// LaunchEmailLog clears it when done.
        			bLaunching = true;
            		clickCount = 0;
            		bResult = LaunchEmailLog(activity);
            	}   
        	}
    	}   	
    	return bResult;
    }	    

    //============================================================================
    /**
     * This method launches an email that shows the Android log.     
     * 
     * @param activity The requesting activity
     * 
     * @return boolean The return value.
     */  
    public static boolean LaunchEmailLog(Activity activity)
    {
    	// GetLog returns "" on a read failure, and LogFile returns null on a write failure, so the
    	// attachment passed on may be null.
    	String log = GetLog();
    	Uri logFile = LogFile(activity, log); 
    	String strSubject = "NorbeRa Log - " + ApplicationData.GetCurrentConfid(activity);
    	String strBody = "An Android log for the NorbeRa app is attached to this email.";
    	
    	Log.i("EmailLog", "Generating an logcat report email.");    	
    	boolean bLaunchedEmail = NorbeRaLaunchFactory.LaunchEmailActivity(activity,activity,"", 
    			strSubject, strBody, logFile, -1);   	
    	
    	bLaunching = false;
    	return bLaunchedEmail;
    }	    
    
    protected static String GetLog()
    {
    	try
    	{
    		
    		//TODO limit the number of lines sent back

    		Process process = Runtime.getRuntime().exec("logcat -d");
    		// logcat -d dumps the current buffer and exits, so readLine reaches end of stream.
    		BufferedReader bufferedReader = new BufferedReader(
    		new InputStreamReader(process.getInputStream()));

    		StringBuilder log=new StringBuilder();
    		
    		String line = "";
    		while ((line = bufferedReader.readLine()) != null) 
    		{
    			log.append(line + "\n");
    		}
    		return log.toString();
    	} catch (IOException e) 
    	{
    	    if (ApplicationData.EP_DEBUG)
    	    {
    	        Log.e("EmailLog", "Error retrieving log:\n" + e.getLocalizedMessage());
    	    }  		
    		
    		return "";
    	}
    }  
    
    protected static Uri LogFile(Context context, String logText)
    {
    	Uri attachment = null;
    	Date curDate = new Date();
    	// getYear counts from 1900. getMonth is zero-based (January is 0), and no field is
    	// zero-padded.
    	int year=curDate.getYear()+1900;
    	String timeStamp=year+"_"+curDate.getMonth()+"_"+curDate.getDate()+"_"+curDate.getHours()+"_"+curDate.getMinutes()+"_"+curDate.getSeconds();
    	String fileName="EP_Log_"+ApplicationData.GetCurrentConfid(context)+"_"+timeStamp;
    	String filePath=ApplicationData.GetLocalPath(fileName+".txt");
    	try
    	{
    		File logFileName = new File(filePath);
    		FileWriter fileWriter = new FileWriter(logFileName);
    		BufferedWriter out = new BufferedWriter(fileWriter);
    		out.write(logText);
    		out.close(); //TODO put fileWriter in a try/finally block so that the file will always be closed
    		// The Uri is set only after the write and close succeed. Any exception returns null
    		// instead.
    		attachment =  Uri.fromFile(logFileName);
    	} catch (Exception e) {
    	    if (ApplicationData.EP_DEBUG)
    	    {
    	        Log.e("EmailLog", "Error writing log to file:\n" + e.getLocalizedMessage());
    	    }
    		return null;
    	}
    	return attachment;
    }
}
