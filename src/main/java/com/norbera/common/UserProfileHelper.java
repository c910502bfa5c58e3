package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPTime;

import java.util.ArrayList;

public class UserProfileHelper 
{
   /**
    * Existing entries are incremented whatever perm is. New entries are created only for "priv" or
    * "privt", and other perms record nothing.
    */
   public static void IncrementViewed( Context ctx, UserProfile up, String perm, String type, String tid )
   {
       // Were updating an item already in our personal profile
      // so we need to INC the ["vf-viewed"] value by 1
      if( up.ItemExists( ctx, type, "viewed", tid ) )
      {
         up.Increment( ctx, type, "viewed", tid, up.GetUID(), "1" );
      }
      // Were adding a new item so, finish filling it out and make it
      else if( perm.equals( "priv" ) || perm.equals( "privt" ) )
      {
         up.AddWithPerm( ctx, perm, type, "viewed", tid, up.GetUID(), "store", "1" );
      }
   }

   public static void IncrementClicked( Context ctx, UserProfile up, String perm, String type, String tid )
   {
      // Were updating an item already in our personal profile
      // so we need to INC the ["vf-clicked"] value by 1
       if( up.ItemExists( ctx, type, "clicked", tid ) ) 
      {
         up.Increment( ctx, type, "clicked", tid, up.GetUID(), "1" );
      }
      // Were adding a new item so, finish filling it out and make it
      else if( perm.equals( "priv" ) || perm.equals( "privt" ) ) 
      {
         up.AddWithPerm( ctx, perm, type, "clicked", tid, up.GetUID(), "store", "1" );
      }
   }
   
   /**
    * A new export counter is always stored as "privt".
    */
   public static void IncrementIcsExport( Context ctx, UserProfile up )
   {
          if( up.ItemExists( ctx, "agenda", "export", "ics" ) ){
                // Were updating an item already in our personal profile
                // so we need to INC the export count by 1
                up.Increment( ctx, "agenda", "export", "ics", up.GetUID(), "1" );
          }else{
                // Were adding a new item so, finish filling it out and make it
                up.AddWithPerm( ctx, "privt", "agenda", "export", "ics", up.GetUID(), "store", "1");
          }       
   }

   public static boolean HasBeenViewed( Context ctx, UserProfile up, String t, String xmlId )
   {
      return up.ItemExists( ctx, t, "viewed", xmlId );
   }
      
   public static void MarkNotified( Context ctx, UserProfile up, String xmlId )
   {
      // Make sure this is NOT a duplicate entry
      if( up.ItemExists( ctx, "alert", "notified", xmlId ) == false ) 
      {
         up.AddWithPerm( ctx, "priv", "alert", "notified", xmlId, up.GetUID(), "store", "" );
      }
   }
   
   public static boolean HasBeenNotified( UserProfile up, String xmlId )
   {
      return up.ItemExistsWithPerm( "priv", "alert", "notified", xmlId );
   }
      
   /**
    * Returns 0 when there is no private notified entry. Both timestamps must be numeric strings,
    * otherwise parseLong throws NumberFormatException. For example, TS "1000" and now "1060" give
    * 60.
    */
   public static long NotifiedSecAgo( Context ctx, UserProfile up, String xmlId )
   {
      long result = 0;

      // Only private notified entries carry the alert time
      if( up.ItemExistsWithPerm( "priv", "alert", "notified", xmlId ) )
      {
         UserProfileItem pi = up.GetItemWithPerm( "alert", "notified", xmlId, "priv" );
         // Checked again because GetItemWithPerm may return null.
         if( pi != null && pi.GetPerm().equals( "priv" ) )
         {
            String alertTS = pi.GetTS();
            long alertTime = Long.parseLong( alertTS );

            String currTS = UserProfile.GetTime( ctx );
            long curTime = Long.parseLong( currTS );

            result = (curTime - alertTime);
         }
      }

      return result;
   }
   
   public static String NotifiedList( UserProfile up )
   {
      ArrayList<String> notifiedList = new ArrayList<String>(); 
      String result = "";

      up.GetDistinctFieldArrayFromTypeAndPerm("alert", "notified", "priv", notifiedList );
      // ArrayList.toString separates entries with ", ", so ["a","b"] becomes "a, b". Brackets
      // inside ids are removed too.
      result = notifiedList.toString().replace("[", "").replace("]", "");  // comma separated ids without brackets
      return result;
   }

   public static boolean GetUserBlocked( Context ctx, UserProfile up, String uid )
   {
      return up.ItemExists( ctx, "block", "message", uid );
   }

   public static void SetUserBlocked( Context ctx, UserProfile up, String uid, boolean b )
   {
      if( b )
      {
         up.AddWithPrivate( ctx, "block", "message", uid, "0", "0" );
      }
      else
      {
         up.Remove( ctx, "block", "message", uid );
      }
   }

   /**
    * The term is lowercased with the default locale, and a null term throws. Tracking runs only
    * when the define is exactly "true".
    */
   public static void trackSearch( Context ctx, UserProfile up, String type, int numResults, String term )
   {
      term = term.toLowerCase();

      String searchTrackingEnabled = ApplicationData.GetDefine(ctx, "EP_ENABLE_SEARCH_TRACKING");

      if( searchTrackingEnabled.equals ("true") ) 
      {
            // The id is the result count, for example "3", and the field is the current UTC time
            // in seconds.
            String id = String.valueOf(numResults);
            String field = String.valueOf(EPTime.GetTimeSec(ctx, EPTime.LOC_UTC));
           
            up.AddWithPrivate( ctx, type, "search", field, id, term );
      }
   }

   public static void trackLocationServices( Context ctx, UserProfile up, String value, boolean hasOptedOut,
         boolean areLocationServicesAvailable )
   {
      String entityName = "location";
      String id = "android";
      String status = "available";
      String field = "0";

      // Opt-out takes precedence over unavailability.
      if( hasOptedOut )
         status = "opt-out";
      else if( !areLocationServicesAvailable )
         status = "unavailable";

      up.AddWithPrivate( ctx, entityName, value, id, field, status );
   }

   public static boolean newMessagesFromUser(UserProfile up, Context ctx, String userId) 
   {
      boolean result = false;
      
      // The user's own id never counts as having new messages.
      if( up.IsMyId(userId) == false )
         result = up.ItemExistsWithPerm( "nfrom", "message", "from", userId );
      
      return result;
   }

}
