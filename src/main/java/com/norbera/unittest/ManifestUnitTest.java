/*
 * Runs a test of manifest download: it deletes the cached XML files, starts a download, cancels it
 * at the first progress report, then starts it again. Run starts the first download,
 * ManifestDownloadUpdate does the one-time restart on the UI thread, and ManifestDownloadFinished
 * checks the loaded data and reports to the handler. The restart flag and the manifestDownload
 * field are shared between these callbacks.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaXmlIndexer;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.MediaXml;
import com.norbera.common.Manifest.SpeakersXml;
import com.norbera.common.ManifestDownload;

import java.util.concurrent.RejectedExecutionException;

public class ManifestUnitTest extends UnitTest implements ManifestDownload.ManifestDownloadHandler {
	
	/**
	 * Once set, later progress updates no longer cancel and restart the download, so the restart
	 * happens only once.
	 */
	private boolean restart = false;
	private Context context = null;
	private ManifestDownload manifestDownload = null;
	
   public ManifestUnitTest( Activity activityV, UnitTestHandler handlerV ) {
      super( activityV, handlerV );
      name = "Manifest Test";
   }
   
   /**
    * Deletes the cached manifest and data files so the download starts with nothing stored. It
    * uses the context field, so it must run after Run has set that field.
    */
   public void Setup() {
	   context.deleteFile( "agenda_1.xml" );
	   context.deleteFile( "categories_1.xml" );
	   context.deleteFile( "defines_1.xml" );
	   context.deleteFile( "exhcategories_1.xml" );
	   context.deleteFile( "exhibitors_1.xml" );
	   context.deleteFile( "layout_1.xml" );
	   context.deleteFile( "maps_1.xml" );
	   context.deleteFile( "media_1.xml" );
	   context.deleteFile( "members_1.xml" );
	   context.deleteFile( "speakers_1.xml" );
	   context.deleteFile( "timeblock_1.xml" );
	   context.deleteFile( "manifest.xml" );
   }
   
   protected String GetManifestURL() {
	   return( "http://ep65.admin-host.example/doc/clients/Test/Event0/data/data_proof/manifest.xml" );
   }

   @Override
   public int Run( Context context ) {
      // Run returns this running state; the final result is set later, when
      // ManifestDownloadFinished is called.
      result = UnitTest.UNIT_TEST_RUNNING;
      handler.UnitTestUpdate();
      this.context = context;
      Setup();
      manifestDownload = new ManifestDownload( context, this, null, false, ApplicationData.GetCurrentConfid( context ) );
      manifestDownload.SetURL( GetManifestURL() );
      
  		// If execute is rejected, the error is only logged and result stays UNIT_TEST_RUNNING.
  		try {
  	        manifestDownload.execute();
  		} catch( RejectedExecutionException e ) {
  			Log( "RestartManifestDownload: RejectedExecutionException" + e.getLocalizedMessage() );
  		}
  		
  		Log( "Manifest Test: Running" );
      return( result );
   }
   
   /**
    * Passes only if the media index validates and the lookup of "7014" yields an element with that
    * id, and the speakers element "3003" also has that id. It reads the manifestDownload field,
    * not the data argument.
    */
   protected boolean Verify( ManifestDownload data ) {
	   boolean success = false;
	   MediaXml eventData = (MediaXml)manifestDownload.GetItem( "media" );
	   NorbeRaXmlIndexer index = eventData.GetIndex();
	   if( index != null ) {
		   if( index.Validate() ) {
			   int index1 = eventData.GetMediaIndex( "7014" );
			   if( index1 != -1 ) {
				   NorbeRaElement element = eventData.GetMediaElem( index1 );
				   if( element != null ) {
					   String id = element.GetAttribute( "id" );
					   if( id.equals( "7014" ) )
						   success = true;
				   }
			   }
		   }
	   }
	   
	   // The speakers check runs only after the media check passed, and success is reset so that a
	   // failed speakers lookup gives false.
	   if( success ) {
		   success = false;
		   SpeakersXml eventData2 = (SpeakersXml)manifestDownload.GetItem( "speakers" );
		   NorbeRaXmlIndexer index2 = eventData2.GetIndex();
	 	   if( index2 != null ) {
		 	   NorbeRaElement element = eventData2.GetElement( "3003" );
		 	   if( element != null ) {
		 		   String id = element.GetAttribute( "id" );
		 		   if( id.equals( "3003" ) ) {
		 			   Log( "Manifest Test: Success" );
		 			   success = true;
		 		   }
		 	   }
		   }
	   } else
		   success = false;
	   return( success );
   }

   /////////////////////////////
   // ManifestDownloadHandler

   @Override
   public ManifestAlertActionCode ManifestDownloadFinished( Context context, boolean success ) {
	   Log.i( "ManifestUnitTest", "ManifestDownloadFinished: " + success );
	   if( success ) {
		   Log( "Manifest Test: Processing" );
		   manifestDownload = null;
		   // The object is replaced before verifying, with true and an empty confid, and Verify
		   // reads from this new field value.
		   manifestDownload = new ManifestDownload( context, this, null, true, "" );
		   success = Verify( manifestDownload );
	   } 
	   
	   if( !success )
		   Log( "Manifest Test: Failure" );
	   // The same success value sets result and is passed to the handler, so the two always agree.
	   result = success ? UNIT_TEST_SUCCESS : UNIT_TEST_FAILURE;
	   handler.UnitTestFinished( success );
	   
	   // Returns this code whether the test passed or failed.
	   return( ManifestAlertActionCode.MANIFEST_RESTART_ALERT_MSG );
   }

   @Override
   public void ManifestDownloadMsg( Context context, String msg ) {
   }

   @Override
   public void ManifestDownloadUpdate( Context context, int perc ) {
	   // On the first progress update the running download is cancelled and replaced on the UI
	   // thread. The flag is set only inside the runnable, after the new download has started.
	   if( !restart ) {
		   activity.runOnUiThread( new Runnable() {
			   public void run() {
						   Log.i( "ManifestUnitTest", "ManifestDownloadUpdate: " );
						   Log( "Manifest Test: Stopped" );
						   manifestDownload.cancel( true );
						   manifestDownload = null;
			   	           manifestDownload = new ManifestDownload( ManifestUnitTest.this.context, ManifestUnitTest.this, null, true, "" );
			   	           manifestDownload.SetURL( GetManifestURL() );
			   	           manifestDownload.execute();
			   			   Log( "Manifest Test: Restarted" );
			   			   restart = true;
			   }
		   });
	   }
   }

   @Override
   public void ManifestAuxillaryFilesDownloaded() {
   }

   @Override
   public void ManifestAuxillaryFilesDownloadFailed() {
   }

   @Override
   public void ManifestAuxillaryPerc( int perc ) {
   }
   
}
