/*
 * Downloads one image into app storage, passing a user name and password, and marks the test
 * passed when ReadFileFromNetwork returns 0. An offline device fails at once with a "Requires
 * Internet" log entry. The download runs inside Run itself, which returns 0 in every branch, so
 * the outcome is read through result and the UnitTestFinished call.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.NetworkFile;

public class NetworkFileAuthUnitTest extends UnitTest {
	
	private DownloadLibrary library = null;

	public NetworkFileAuthUnitTest( Activity activityV, UnitTestHandler handlerV ) {
      super( activityV, handlerV );
      name = "NetworkFileAuth";
   }

   @Override
   public int Run( Context context ) {
	  result = UNIT_TEST_RUNNING;
      handler.UnitTestUpdate();
      String dstFileName = "/data/data/com.norbera.unittest/files/output.png";
	  if( !ApplicationData.isOnline( activity ) ) {
		  Log( "Requires Internet" );
		  result = UNIT_TEST_FAILURE;
	      handler.UnitTestFinished( false );
	   } else {
		   boolean bPost = false;
		   NetworkFile fileLoader = new NetworkFile();
		   int ret = fileLoader.ReadFileFromNetwork( "http://www.dev-host.example/test/accesstest/NorbeRa4xpub.xpub/OEBPS/images/slide1.png", dstFileName, context, "testuser", "PASSWORD", bPost );
		   // A return of 0 counts as success; any other value fails the test.
		   if( ret == 0 ) {
			   Log( "Success" );
			   result = UNIT_TEST_SUCCESS;
		   } else {
			   Log( "Failure" );
			   result = UNIT_TEST_FAILURE;
		   }
		   handler.UnitTestFinished( ret == 0 );
        }
	  return( 0 );
   }
}
