/*
 * Runs asynchronously through callbacks. Run checks the network and starts the alert request. The
 * first AlertDbData notification then moves the test on to the profile sync, and the sync
 * callbacks end the test. Finish records the result and tells the handler.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;

import com.norbera.common.AlertDbData;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.UserProfile;

import java.util.Observable;
import java.util.Observer;

// The background data of BackgroundManager: the alert feed (AlertDataMgr) is fetched and
// loaded, then the EP Connect profile is synced (as EPConnectDataMgr does).
public class BackgroundDataTest extends UnitTest implements Observer, UserProfile.UserProfileHandler {

   public BackgroundDataTest( Activity activityV, UnitTestHandler handlerV ) {
      super( activityV, handlerV );
      name = "Background Data Test";
   }

   @Override
   public int Run( Context context ) {
      result = UNIT_TEST_RUNNING;
      handler.UnitTestUpdate();
      // Offline fails at once, and 0 is returned instead of the result field.
      if( !ApplicationData.isOnline( activity ) ) {
         Log( "Requires Internet" );
         Finish( false );
         return( 0 );
      }

      // Alerts: AlertDbData reports the loaded feed, as on the home page; the request refreshes it
      AlertDataMgr adm = ApplicationData.GetAlertDataManager( activity );
      AlertDbData adb = adm.GetAlertDbData();
      // The observer is added before NotifyObservers and RunOnce, so the first report of the alert
      // data reaches update.
      adb.Setup();
      adb.addObserver( this );
      adb.NotifyObservers();
      Log( "Requesting alerts: " + adm.GetAlertUrl( activity ) );
      adm.RunOnce( activity );
      // Still UNIT_TEST_RUNNING unless a callback has already called Finish; otherwise the outcome
      // arrives later through the handler.
      return( result );
   }

   void Finish( boolean val ) {
      result = val ? UNIT_TEST_SUCCESS : UNIT_TEST_FAILURE;
      handler.UnitTestUpdate();
      handler.UnitTestFinished( val );
   }

   @Override
   public void update( Observable o, Object arg ) {
      // Only the alert data moves the test on. Removing the observer at once keeps later alert
      // notifications from starting a second sync.
      if( !( o instanceof AlertDbData ) )
         return;
      AlertDbData alertDbData = (AlertDbData)o;
      alertDbData.deleteObserver( this );
      Log( "Alerts loaded: " + alertDbData.GetNumItems() );
      Log( ApplicationData.GetAlertDataManager( activity ).PrintCurrentAlarms( activity ) );

      // Profile sync
      UserProfile up = ApplicationData.GetUserProfile( activity );
      // A sync needs a signed-in user, so without one the test fails here.
      if( !up.IsLoggedIn( activity ) ) {
         Log( "Not logged in, login" );
         Finish( false );
         return;
      }
      // Registered before Sync so that the success or failure callback reaches this test. A Sync
      // that returns false sends nothing, so the registration is undone and the test fails.
      up.Register( this );
      Log( "Syncing profile" );
      if( !up.Sync( activity, "normal" ) ) {
         Log( "Sync not sent" );
         up.UnRegister( this );
         Finish( false );
      }
   }

   /////////////////////////////////
   // UserProfileHandler API
   @Override
   public void UserProfileUpdate( Context context, UserProfileItem item ) {
   }

   /**
    * Each outcome unregisters first, so a later profile sync elsewhere cannot call Finish again.
    */
   @Override
   public void UserProfileSyncSuccess( Context context ) {
      Log( "Background Data Test: Success" );
      ApplicationData.GetUserProfile( context ).UnRegister( this );
      Finish( true );
   }

   @Override
   public void UserProfileSyncFailure( Context context, int code, String val ) {
      Log( "UserProfile SyncFailure " + code + " " + val );
      ApplicationData.GetUserProfile( context ).UnRegister( this );
      Finish( false );
   }
}
