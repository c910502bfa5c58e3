/*
 * Tests user profile sync by taking note 2000 through a removal, two successive values and an
 * edited value, and then expecting a fixed merged text. Run checks network, login and external
 * storage, registers for profile callbacks and posts the first step to the UI thread. Each
 * RunState call does the work for the current state and advances it. Each successful sync callback
 * checks the stored note against what that state expects and, on a match, posts RunState again, so
 * steps run Prep, Start, Past, Merge and Finish in turn. A sync failure or a mismatch fails the
 * test and unregisters.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;

public class UserProfileTest extends UnitTest implements UserProfile.UserProfileHandler {
	
	/**
	 * Current step; RunState and UserProfileSyncSuccess both branch on it, and ResetTest sets it
	 * back to "Prep".
	 */
	String state = "Prep";

	public UserProfileTest( Activity activityV, UnitTestHandler handlerV ) {
	      super( activityV, handlerV );
	      name = "UserProfile Test";
	   }

   @Override
   public int Run( Context context ) {
	  result = UNIT_TEST_RUNNING;
      handler.UnitTestUpdate();
	   if( !ApplicationData.isOnline( activity ) ) {
		   Log( "Requires Internet" );
		   result = UNIT_TEST_FAILURE;
	       handler.UnitTestFinished( false );
	   } else {
	      UserProfile up = ApplicationData.GetUserProfile( context );
		   if( !up.IsLoggedIn( context ) ) {
			   Log( "Not logged in, login" );
			   result = UNIT_TEST_FAILURE;
			   handler.UnitTestFinished( false );
		   } else {
              if( !ApplicationData.ExternalDriveAvailable() ) {
            	  Log( "External drive not available" );
            	  result = UNIT_TEST_FAILURE;
            	  handler.UnitTestFinished( false );
              } else {
	               // Registration precedes the first Sync so that each success callback can drive
	               // the next step.
	               up.Register( this );
	               activity.runOnUiThread( mUpdateResults );
	               // Returns running; the result is decided later in the callbacks.
	               return( result );
		      }
          }
	   }
	   
	   return( 0 );
   }
	   
	/**
	 * Also rewinds the step so a rerun starts again from the removal.
	 */
	public void ResetTest() {
		state = "Prep";
		super.ResetTest();
	}
		   
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			RunState( activity );
		}
	};
		
	final Runnable syncRunnable = new Runnable() {
		public void run() {
		    UserProfile up = ApplicationData.GetUserProfile( activity );
			up.Sync( activity, "normal" );
		}
	};
			
	public void RunState( Context context ) {
		if( state.equals( "Prep" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );
			Log( "Removing note" );
			// Adds and then removes note 2000, so the following sync carries a removal for it.
			up.Add( context, "agenda", "note", "2000", "0", "", "store", "Test" );
			up.Remove( context, "agenda", "note", "2000" );
			Log( "Syncing removal" );
			up.Sync( activity, "normal" );
			state = "Start";
			handler.UnitTestUpdate();
		} else if( state.equals( "Start" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );
			Log( "Adding note 1" );
			up.Add( context, "agenda", "note", "2000", "0", "", "store", "Note 1" );
			Log( "Syncing note 1" );
			up.Sync( activity, "normal" );
			state = "Past";
			handler.UnitTestUpdate();
		} else if( state.equals( "Past" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );
			Log( "Adding note 2" );
			up.Add( context, "agenda", "note", "2000", "0", "", "store", "Note 2" );
			Log( "Syncing note 2" );
			up.Sync( activity, "normal" );
			state = "Merge";
			handler.UnitTestUpdate();
		} else if( state.equals( "Merge" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );
			// The success callback for Merge has already confirmed this note reads "Note 2" before
			// this step runs.
			UserProfileItem ep = (UserProfileItem)up.GetItem( "agenda", "note", "2000" );
			Log( "Resulting Value = " + ep.GetVal() );
			
			Log( "Adding ending ' Hi'" );
			UserProfileItem item = new UserProfileItem( );
			// The new value is this fixed prefix, then the current note, then " Hi"; with a
			// current value of "Note 2" the note becomes the prefix followed by "Note 2 Hi".
			String val = "TEST01234567890123456789012345678901";
			val = val + ep.GetVal();
			val = val + " Hi";
			item.Init( "", "", "privt", "agenda", "note", "2000", "0", "", "store", val );
			up.AddItem( context, item, false );
			up.Sync( activity, "normal" );
			state = "Finish";
			handler.UnitTestUpdate();
		} else if( state.equals( "Finish" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );
			UserProfileItem ep = (UserProfileItem)up.GetItem( "agenda", "note", "2000" );
			Log( "Resulting Value = " + ep.GetVal() );
			// The test passes only when the synced note equals this merged text exactly; the
			// success callback checks the same text in the Finish state.
			String expectedVal = "Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2";
			if( ep.GetVal().equals( expectedVal ) ) {
				Log( "UserProfile Test: Success" );
				result = UNIT_TEST_SUCCESS;
				handler.UnitTestFinished( true );
			} else {
				Log( "Expected value of: " + expectedVal + " instead recvd: " + ep.GetVal() );
				Log( "UserProfile Test: Failure" );
				result = UNIT_TEST_FAILURE;
				handler.UnitTestFinished( false );
			}
			// The state stays at "Finish", so any further success callback re-checks the text and
			// posts RunState again, which repeats the final comparison.
			state = "Finish";
			handler.UnitTestUpdate();
		}
	}
		   
	public Handler tmpHandler = new Handler();
		
	/////////////////////////////////
	// UserProfileHandler API
	@Override
	public void UserProfileUpdate( Context context, UserProfileItem item ) {
	}
	   
	/**
	 * Checks the result of the sync started by the previous RunState step. In Start the note
	 * record must have oper "remove", in Past the value must be "Note 1", in Merge "Note 2", and
	 * in Finish the merged text; "Prep" and any other state pass unchecked.
	 */
	@Override
	public void UserProfileSyncSuccess( Context context ) {		
		boolean valid = false;
		if( state.equals( "Start" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );		
			// Start looks the note up with the extra "0" key, while the other states look it up
			// without it.
			UserProfileItem item = (UserProfileItem)up.GetItem( "agenda", "note", "2000", "0" );
			if( item != null ) {
			    if( item.GetOper().equals( "remove" ) )
			    	valid = true;
			}
		} else if( state.equals( "Past" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );		
			UserProfileItem item = (UserProfileItem)up.GetItem( "agenda", "note", "2000" );
			if( item != null ) {
			    if( item.GetVal().equals( "Note 1" ) )
			    	valid = true;
			}
		} else if( state.equals( "Merge" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );		
			UserProfileItem item = (UserProfileItem)up.GetItem( "agenda", "note", "2000" );
			if( item != null ) {
			    if( item.GetVal().equals( "Note 2" ) )
			    	valid = true;
			}
		} else if( state.equals( "Finish" ) ) {
			UserProfile up = ApplicationData.GetUserProfile( context );		
			UserProfileItem item = (UserProfileItem)up.GetItem( "agenda", "note", "2000" );
			if( item != null ) {
			    if( item.GetVal().equals( "Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2" ) )
			    	valid = true;
			}
		} else
			valid = true;
		// A match posts the next RunState step to the UI thread; a mismatch fails the test and
		// unregisters, so no further steps run.
		if( valid == true )
			activity.runOnUiThread( mUpdateResults );
		else {
			result = UNIT_TEST_FAILURE;
		    handler.UnitTestUpdate();
			handler.UnitTestFinished( false );
		    UserProfile up = ApplicationData.GetUserProfile( context );
            up.UnRegister( this );
		}
	}
	   
	@Override
	public void UserProfileSyncFailure( Context context, int code, String val ) {
		// Any sync error logs its code and message, ends the test as failed and unregisters.
		Log( "UserProfile SyncFailure " + code + " " + val );
		result = UNIT_TEST_FAILURE;
	    handler.UnitTestUpdate();
		handler.UnitTestFinished( false );
	    UserProfile up = ApplicationData.GetUserProfile( context );
        up.UnRegister( this );
	}

}
