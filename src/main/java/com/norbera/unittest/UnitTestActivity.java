/*
 * Shows the tests in a list and lets a tap run, reset or ignore each one depending on its current
 * result. Position 0 of the list is a title row, so test i sits at position i+1, and both the
 * click listener and the adapter subtract one. Tests report progress through the UnitTestHandler
 * methods, which here only tell the adapter to redraw. Each row then reads the test's name, result
 * color and log afresh.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class UnitTestActivity extends Activity implements UnitTestHandler {
	
   /**
    * The list is static, so it outlives an activity instance; onCreate clears it before adding the
    * three tests so a recreated activity holds no duplicates.
    */
   private static ArrayList<UnitTest> testList = new ArrayList<UnitTest>();
   private BaseAdapter listViewAdapter = null;
   
   @Override
   public void onCreate( Bundle icicle ) {
      super.onCreate( icicle );
      // Sets the package name for the shared data layer before any test is built or run.
      ApplicationData.SetPackageName( "com.norbera.test" );
      Context context = getBaseContext();
      testList.clear();
      testList.add( new UserProfileTest( this, this ) );
      testList.add( new ScheduleBlocksUnitTest( this, this ) );
      testList.add( new BackgroundDataTest( this, this ) );
      ListView lv = new ListView( context );
      lv.setBackgroundColor( Color.WHITE );
      lv.setAdapter( GetListViewAdapter() );
      lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
         public void onItemClick( AdapterView parent, View v, int position, long id ) {
            // The title row has no test behind it.
            if( position == 0 )
               return;
            // Tap cycle: a running test ignores taps, and a passed or failed test is reset to not
            // started. Only a not-started test runs, with its log made visible first, so rerunning
            // a finished test takes two taps.
            if( testList.get( position - 1 ).GetResult() == UnitTest.UNIT_TEST_RUNNING )
               return;
            else if( testList.get( position - 1 ).GetResult() == UnitTest.UNIT_TEST_FAILURE ) {
               // Reset test
               testList.get( position - 1 ).ResetTest();
               return;
            } else if( testList.get( position - 1 ).GetResult() == UnitTest.UNIT_TEST_SUCCESS ) {
               // Allow rerun
               testList.get( position - 1 ).ResetTest();
               return;
            } else {
               Log.i( "UnitTestActivity", "Running Test " + testList.get( position - 1 ).GetName() + " ************************************" );
               testList.get( position - 1 ).SetShowLog( true );
               // Run is called on the UI thread, so tests that finish inside Run do all their work
               // here.
               testList.get( position - 1 ).Run( getBaseContext() );
            }
         }
      });
      lv.setTextFilterEnabled(true);
      setContentView(lv);
   }
   
   /**
    * Creates the adapter on the first call and returns the same one afterwards, so
    * notifyDataSetChanged reaches the adapter the list uses.
    */
   public BaseAdapter GetListViewAdapter() {
      if( listViewAdapter == null )
         listViewAdapter = new CustomViewAdapter();
      return( listViewAdapter );
   }
   
   ///////////////////////////////
   // UnitTestHandler API
   
   @Override
   public void UnitTestUpdate() {
      // Both callbacks only redraw the list; the pass or fail flag is not read here.
      GetListViewAdapter().notifyDataSetChanged();
   }

   @Override
   public void UnitTestFinished( boolean val ) {
      GetListViewAdapter().notifyDataSetChanged();
   }


   /////////////////////////////////////
   // Views
   
   public class CustomViewAdapter extends BaseAdapter {
      DefinesListViewHandler handler;

      /**
       * pos here is already the test index, not the list position.
       */
      public void SetBackgroundColor( int pos, View v ) {
         if( testList.get( pos ).GetResult() == UnitTest.UNIT_TEST_SUCCESS ) 
            v.setBackgroundColor( Color.GREEN );
         else if( testList.get( pos ).GetResult() == UnitTest.UNIT_TEST_RUNNING )
            v.setBackgroundColor( Color.YELLOW );
         else if( testList.get( pos ).GetResult() == UnitTest.UNIT_TEST_FAILURE )
            v.setBackgroundColor( Color.RED );
         else if( testList.get( pos ).GetResult() == UnitTest.UNIT_TEST_NOT_STARTED )
            v.setBackgroundColor( Color.WHITE );
      }
      
      @Override
      public View getView( int pos, View v, ViewGroup parent ) {
         LinearLayout layout = null;
         LinearLayout ll = null;
         Context context = getBaseContext();
         if( pos == 0 ) {
            layout = new LinearLayout( context );
            layout.setBackgroundColor( Color.WHITE );
            layout.setOrientation( LinearLayout.HORIZONTAL );
            TextView tv = new TextView( context );
            tv.setText( "Unit Tests" );
            tv.setTextColor( Color.BLACK );
            tv.setBackgroundColor( Color.TRANSPARENT );
            tv.setTypeface( Typeface.DEFAULT_BOLD );
            tv.setPadding( 10, 10, 10, 10 );
            tv.setTextSize( (float)34 );
            layout.addView( tv );
         } else {
            // Converts the list position to a test index; for example, position 3 shows
            // testList.get(2).
            pos = pos - 1;
            layout = new LinearLayout( context );
            layout.setBackgroundColor( Color.WHITE );
            // The minimum row height is four times the value EPUtility.DP gives for 20.
            layout.setMinimumHeight( EPUtility.DP( 20 ) * 4 );
            layout.setOrientation( LinearLayout.VERTICAL );
            ll = new LinearLayout( context );
            ll.setBackgroundColor( Color.WHITE );
            ll.setOrientation( LinearLayout.HORIZONTAL );
            SetBackgroundColor( pos, ll );
            TextView tv1 = new TextView( context );
            tv1.setText( testList.get( pos ).GetName() );
            tv1.setTextSize( 24 );
            tv1.setTextColor( Color.BLACK );
            tv1.setBackgroundColor( Color.TRANSPARENT );
            tv1.setTypeface( Typeface.DEFAULT_BOLD );
            tv1.setPadding( 10, 10, 10, 10 );
            ll.addView( tv1 );
            layout.addView( ll );
            TextView et = new TextView( context );
            et.setTextSize( 16 );
            et.setTextColor( Color.BLACK );
            et.setBackgroundColor( Color.WHITE );
            et.setText( testList.get( pos ).GetLog() );
            // The log text shows only after a tap has started the test, since SetShowLog(true) is
            // set then and ResetTest hides it again.
            if( testList.get( pos ).ShowLog() )
               et.setVisibility( View.VISIBLE );
            else
               et.setVisibility( View.GONE );
            layout.addView( et );
         }
         return( layout );
      }

      @Override
      public int getCount() {
         // One extra row for the title.
         return testList.size() + 1;
      }

      @Override
      public Object getItem( int arg0 ) {
         return null;
      }

      @Override
      public long getItemId( int arg0 ) {
         return arg0;
      }
   }
}
