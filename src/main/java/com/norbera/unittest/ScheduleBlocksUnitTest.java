/*
 * Checks that the blocks table accounts for every session of the first agenda day. Run selects the
 * first day's date in the agenda table and collects that day's session ids. It then asks the
 * blocks table to organize those sessions and passes only if the session count summed over all
 * blocks equals the number of ids. The work is synchronous; Run returns 1 on success and 0 on any
 * failure.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;

import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.BlocksTable;
import com.norbera.common.SessionBlock;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class ScheduleBlocksUnitTest extends UnitTest {
	
   public ScheduleBlocksUnitTest( Activity activityV, UnitTestHandler handlerV ) {
      super( activityV, handlerV );
      name = "Schedule Blocks Test";
   }
   
   @Override
   public int Run( Context context ) {
	   result = UnitTest.UNIT_TEST_RUNNING;
	   handler.UnitTestUpdate();
	   
	   AgendaTable ptable = (AgendaTable)ApplicationData.GetTable( activity, "agenda" );
	   // An agenda with no days fails the test, since there is no day 0 to select.
	   if( ptable.GetNumDays() < 1 ) {
		  result = UnitTest.UNIT_TEST_FAILURE;
		  handler.UnitTestUpdate();
		  return( 0 );
	   }
	   
	   // Clears any parent selector so the session list is filtered by date alone.
	   ptable.ClearSelector( "parent" );
	   String t = ptable.GetDayDate( 0 );
	   ptable.AddSelector( "date", t );
	   ArrayList<String> vals = ptable.GetValueListFromCurrentSelectors( "sessionid", "", null, "" );
	   if( vals.size() <= 0 ) {
		   result = UnitTest.UNIT_TEST_FAILURE;
	       handler.UnitTestUpdate();
		   return( 0 );
	   }
	   // Joins the session ids with commas into the single string the blocks query takes.
	   String ids = EPUtility.CreateSeparatedString( vals, ",", true );
	   
	   BlocksTable parm = (BlocksTable)ApplicationData.GetTable( activity, "blocks" );
	   ArrayList<ArrayList<SessionBlock>> blocks = new ArrayList<ArrayList<SessionBlock>>();
	   parm.GetOrganizedBlocksForSessions( ids, 5, blocks );
	   
	   // Counts sessions across every block of every row; for example, one row with blocks of 2
	   // and 3 sessions and another with a block of 1 give 6, which must equal vals.size().
	   long numBlockSessions = 0;
	   for( int i = 0; i < blocks.size(); i++ )
		   for( int j = 0; j < blocks.get( i ).size(); j++ )
			   numBlockSessions = numBlockSessions + blocks.get( i ).get( j ).sessionIDs.size();
	   // Any mismatch fails the test, such as a session left out of every block or counted in two.
	   if( numBlockSessions != vals.size() ) {
		   result = UnitTest.UNIT_TEST_FAILURE;
	       handler.UnitTestUpdate();
		   return( 0 );
	   }
	   
	   result = UnitTest.UNIT_TEST_SUCCESS;
	   handler.UnitTestUpdate();
	   return( 1 );
   }
   
   
}
