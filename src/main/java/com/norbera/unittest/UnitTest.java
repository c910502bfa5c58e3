/*
 * Serves as the base for each test shown in the list. It holds the test's name, result code,
 * accumulated log text and whether the log is shown, plus the activity and handler it reports to.
 * Subclasses set name in their constructor, move result through running to success or failure
 * inside Run, and append to the log with Log.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

abstract public class UnitTest {

	/**
	 * Result codes; the list activity colors a row red, green, yellow or white for failure,
	 * success, running and not started.
	 */
	public static final int UNIT_TEST_FAILURE = -1;
	public static final int UNIT_TEST_SUCCESS = 0;
	public static final int UNIT_TEST_RUNNING = 1;
	public static final int UNIT_TEST_NOT_STARTED = 2;

	String name = "UnitTest";
	int result = UNIT_TEST_NOT_STARTED;
	protected boolean showLog = false;
	protected TextView  tv = null;
	protected EditText et = null;
	protected Activity activity = null;
	protected String   log = "";
	protected UnitTestHandler handler = null;

	public UnitTest( Activity activityV, UnitTestHandler handlerV ) 
	   {
	      activity = activityV;
	      handler = handlerV;
	   }
	   
	   public String GetName() {
	      return( name );
	   }
	   
	   public String GetLog() {
		   return( log );
	   }
	   
	   /**
	    * Writes to Android's log under the test name and appends the value to the log text after a
	    * newline, so the text starts with an empty line; returns the whole log.
	    */
	   public String Log( String val ) {
		   android.util.Log.i( name, val );
		   log = log + "\n" + val;
		   return( log );
	   }
	   
	   public void SetShowLog( boolean val ) {
		   showLog = val;
	   }
	   
	   public boolean ShowLog() {
		   return( showLog );
	   }
	   
	   /**
	    * Returns the test to not started, clears and hides its log, then asks the handler to
	    * redraw.
	    */
	   public void ResetTest() {
		   result = UnitTest.UNIT_TEST_NOT_STARTED;
		   log = "";
		   showLog = false;
		   handler.UnitTestUpdate();
	   }
	   
	   public int GetResult() {
		   return( result );
	   }
	   
	   abstract public int Run( Context context );
}
