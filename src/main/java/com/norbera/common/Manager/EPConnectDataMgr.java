/*
 * Turns user-profile sync updates into user notifications and session alarms. RunOnce is driven by
 * the inherited run timer and syncs the profile. When the object is built with the Context
 * constructor, UserProfileUpdate receives changed items and does one of two things: it posts a
 * message notification (once per message, recorded back in the profile), or it schedules or
 * cancels an agenda alarm. Agenda alarms fire back into this class through OnReceiveBroadcast,
 * which passes the saved extras to the agenda notification manager. A map of scheduled sessions
 * feeds an HTML debug listing.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EPConnectDataMgr extends EPDataManager
                              implements UserProfile.UserProfileHandler
{
   private final static String TAG = "EPConnectDataMgr";
   /**
    * Maps an agenda id to a two-element list, title then date-time text. IncrementDebugCount
    * writes it and AlarmCounter reads it, and AlarmCounter depends on that order.
    */
   private HashMap<String, ArrayList<String>> activeAlarms = new HashMap<String, ArrayList<String>>();

   public EPConnectDataMgr()
   {
   }

   public EPConnectDataMgr(Context context)
   {
      // Only this constructor registers for profile callbacks; the no-arg constructor registers
      // nothing.
      ApplicationData.GetUserProfile(context).Register(this);
   }

   public void RunOnce(Context context)
   {
      LogUtil.i(TAG, "Initiating EPConnect Sync..." );
      UserProfile up = ApplicationData.GetUserProfile( context);

      // Both sync kinds run in this order, normal then disc, on every RunOnce.
      up.Sync(context, "normal");
      up.Sync(context, "disc");
   }

   public void AgendaAlarm(Context context,
		   				   String idValue,
		   				   String dateValue,
		   				   String startTime,
		   				   String alarmTitle,
		   				   String alarmDesc)
   {
	   // Integer.valueOf throws NumberFormatException if the define is missing or not numeric.
	   int minutesBeforeValue = Integer.valueOf(ApplicationData.GetDefine( context, "EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE" ));
	   int startTimeMinutes = EPUtility.GetTimeInMinutesFromTime( startTime );
	   // Example: with a define of 15 and a start of 570 minutes, the alert is at 555. A start of
	   // 10 gives -5, which is clamped to 0, so the alert stays on dateValue instead of rolling
	   // back a day.
	   startTimeMinutes -= minutesBeforeValue;
	   if ( startTimeMinutes < 0 )
	  	  startTimeMinutes = 0;

	   String notifyTimeValue = EPUtility.TsiTo24HourTime( startTimeMinutes );

	   String notifyDateTime = dateValue + " " + notifyTimeValue;

	   // Alerts whose time has already passed are skipped, and a non-positive time from GetTimeMs
	   // schedules nothing.
	   if ( EPUtility.InFuture( context, notifyDateTime ))
	   {
		   // The urn travels with the alarm so the notification can deep-link to the session.
	   	   String urnValue = "urn:norbera:all:agenda:id:" + idValue;

	   	   long alarmTime = EPUtility.GetTimeMs( context, notifyDateTime );
	   	   if (alarmTime > 0 )
	   	   {
		       Bundle extraBundle = new Bundle();
		       extraBundle.putString("title", alarmTitle);
		       extraBundle.putString("desc", alarmDesc);
		       extraBundle.putString("urn", urnValue);
		       extraBundle.putString("id", idValue);

		       // The agenda id is the alarm key, so storing the same session again replaces its
		       // pending alarm, and RemoveAlarm with that id cancels it.
		       CreateAlarm(context, idValue, extraBundle, alarmTime);
	   	   }
	   }
   }

   public void OnReceiveBroadcast(Context context, Bundle extras)
   {
	  AgendaNotificationMgr agendaNotMgr = ApplicationData.GetAgendaNotificationMgr( context );
	  // Reads the same four keys that AgendaAlarm put in the bundle; a missing key yields null.
	  agendaNotMgr.AgendaNotification( context, extras.getString("id"), extras.getString("title"), extras.getString("desc"), extras.getString("urn") );
   }

   public void UserProfileUpdate(Context context, UserProfileItem item)
   {
      if ( (item.GetTable().equals("message")) && (item.GetOper().equals("store")) )
      {
    	  UserProfile up = ApplicationData.GetUserProfile(context);

    	  // The notified flag is keyed by tid and idx, so each message notifies at most once even
    	  // if its store update arrives again.
    	  boolean bAlreadyNotified = up.ItemExistsWithPerm("priv", "message", "notified", item.GetTid(), item.GetIdx());

    	  // This is a message...
          if ( (item.GetPerm().equals("nfrom")) && (bAlreadyNotified == false) )
          {
          	UserData  userData = new UserData();
          	boolean userInfo = up.GetUserDataFromId(item.GetTid(), userData);
          	// Skips unknown senders, the user's own id and blocked users.
          	if ( userInfo  && !up.IsMyId(userData.GetId()) && !UserProfileHelper.GetUserBlocked(context, up, userData.GetId()) )
          	{
          		String userName = userData.GetName();

          		// Empty or single-space names give no notification, and the message is not marked
          		// notified, so a later update can still notify it.
          		if ( !userName.equals("") && !userName.equals(" ") )
          		{
          			String messageStr = item.GetVal();
    	    		String urn = "urn:norbera:all:messaging:id:";
    	    		urn += userData.GetId();

    	    		// This may be null while the sender's image is still downloading; the
    	    		// notification is sent regardless.
    	    		Bitmap bitmap = GetUserIcon(context, userData.GetImage());

    	    		MessageNotificationMgr msgNotMgr = ApplicationData.GetMessageNotificationMgr(context);
    	    		msgNotMgr.MessageNotification(context, userName, messageStr, bitmap, urn);

    	    		up.AddWithPerm(context, "priv", "message", "notified", item.GetTid(), item.GetIdx(), "store", "true");
          		}
          	}
          }
      }
      else if ( item.GetTable().equals("agenda") && item.GetType().equals("schedule") )
      {
    	  AgendaTable pAgenda = (AgendaTable) ApplicationData.GetTable(context, "agenda");

    	  AgendaData ad = new AgendaData();
    	  if ( pAgenda != null )
    	  {
    		  // Both store and remove require the agenda table to return data for this tid.
    		  if ( pAgenda.GetTableData(item.GetTid(), ad ))
    		  {
    			  if ( item.GetOper().equals("store") )
    			  {
    				  if ( pAgenda.GetTableData(item.GetTid(), ad) )
    				  {
    					  // This is recorded before AgendaAlarm runs, so the debug list also shows
    					  // sessions whose alert time had passed and that got no alarm.
    					  IncrementDebugCount( activeAlarms, ad.GetId(), ad.GetTitle(), ad.GetDate() + " " + ad.GetStart() );
    					  AgendaAlarm( context, ad.GetId(), ad.GetDate(), ad.GetStart(), ad.GetTitle(), ad.GetDesc() );
    				  }
    			  }
    			  else if ( item.GetOper().equals("remove") )
    			  {
    				  RemoveAlarm( context, item.GetTid() );
    			  }
    		  }
    	  }
      }
   }

   public void UserProfileSyncSuccess(Context context)
   {
      if (ApplicationData.EP_DEBUG)
         Log.i("EPConnectDataManager", "An EPConnectMgr background update completed");
   }

   public void UserProfileSyncFailure(Context context, int errCode, String failureReason)
   {
      if (ApplicationData.EP_DEBUG)
         Log.e("EPConnectDataManager", "An EPConnectMgr background update failed");
   }


   /**
    * Returns a decoded bitmap only when the library item is local and its path is an existing
    * regular file; otherwise it returns null. A non-local item starts a download, so a later call
    * for the same name may succeed.
    */
   public Bitmap GetUserIcon(Context context, String userImageName)
   {
	   Bitmap iconBmp = null;
	   DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
	   DownloadLibraryItem imageItem = imageLibrary.GetItem( userImageName );

	   // This function returns null if the file cannot be found.
	   if ( imageItem != null )
	   {
		   if ( imageItem.GetLocal() == true )
		   {
			   File iconFile = new File( imageItem.GetFilePath() );	// Verify the file exists
			   if ( (iconFile.exists()) && (!iconFile.isDirectory()) )
			   {
				   iconBmp = BitmapFactory.decodeFile( imageItem.GetFilePath() );
			   }
		   }
		   else
		   {
			   // Not local yet: start the download and return null for now.
			   imageItem.Download( context );
		   }
	   }

	   return iconBmp;
   }


   // The following functions support the debug alarm counter view.  ***
   private void IncrementDebugCount(HashMap<String, ArrayList<String>> whichArray, String agendaId, String agendaTitle, String dateTime)
   {
	   // put replaces any earlier entry, so the map holds one entry per agenda id with its latest
	   // title and time, not a count.
	   ArrayList<String> sessionInfo = new ArrayList<String>();
	   sessionInfo.add( agendaTitle );
	   sessionInfo.add( dateTime );
	   whichArray.put( agendaId, sessionInfo );
   }

   public String PrintCurrentAlarms( Context context )
   {
	   String alarmInfoText = "<br>";
	   if ( activeAlarms != null )
	   {
		   alarmInfoText += AlarmCounter( context, activeAlarms );
		   alarmInfoText += "<br>";
	   }

	   return alarmInfoText;
   }

   public String AlarmCounter(Context context, HashMap<String, ArrayList<String>> whichArray)
   {
	   String sessionText = "";
	   if ( whichArray.size() == 0 )
	   {
		   sessionText += "There are no session alarms." + "<br>";
	   }
	   else
	   {
		   // Example: with two entries the header reads "There are 2 session alarms:". Each entry
		   // then adds an id, a title and a time line plus a blank line, in HashMap iteration
		   // order.
		   if ( whichArray.size() == 1 )
			   sessionText += "There is one session alarm:" + "<br>";
		   else
			   sessionText += "There are " + whichArray.size() + " session alarms:" + "<br>";

		   Iterator it = whichArray.entrySet().iterator();
		   while (it.hasNext())
		   {
			   Map.Entry<String, ArrayList<String>> pairs = (Map.Entry)it.next();
			   sessionText += "&nbsp;&nbsp; id:    " + pairs.getKey() + "<br>";

			   ArrayList<String> items = pairs.getValue();
			   sessionText += "&nbsp;&nbsp; title: " + items.get(0) + "<br>";
			   sessionText += "&nbsp;&nbsp; time:  " + items.get(1) + "<br>";
			   sessionText += "<br>";
		   }
	   }

	   return sessionText;
   }

}
