/*
 * Downloads one image over the network into app storage, without credentials, and marks the test
 * passed when ReadFileFromNetwork returns 0. An offline device fails immediately with a "Requires
 * Internet" log entry. The download runs inside Run itself, which returns 0 in every branch, so
 * the outcome is read through result and the UnitTestFinished call.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.NetworkFile;

public class NetworkFileUnitTest extends UnitTest {
	
	private DownloadLibrary library = null;

	public NetworkFileUnitTest( Activity activityV, UnitTestHandler handlerV ) {
      super( activityV, handlerV );
      name = "NetworkFile";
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
	  } else{
		   NetworkFile fileLoader = new NetworkFile();
		   int ret = fileLoader.ReadFileFromNetwork( "http://www.files-host.example/clients/Client/Event2010/xpub/Session_202.xpub/OEBPS/images/slide1.png", dstFileName, context );
		   if( ret == 0 ) {
			   Log( "Success" );
			   result = UNIT_TEST_SUCCESS;
		   } else {
			   Log( "Failure" );
			   result = UNIT_TEST_FAILURE;
		   }
		   // The handler gets true only when the download returned 0.
		   handler.UnitTestFinished( ret == 0 );
       }
	  return( 0 );
   }
}
