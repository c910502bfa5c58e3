/*
 * Base broadcast receiver that schedules wall-clock alarms, repeating alarms and proximity alerts
 * aimed back at its own concrete class, then dispatches what it receives. Each alarm is identified
 * by the hash code of a string id, used as the PendingIntent request code. So creating an alarm
 * with an id already in use replaces the earlier one, and RemoveAlarm with that id cancels it.
 * onReceive sends bundles whose action is ACTION_RUN to Run and all other bundles to
 * OnReceiveBroadcast.
 */
package com.norbera.common.Manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.ApplicationData;

import java.util.HashMap;

public abstract class EPManager extends BroadcastReceiver
{
   protected static final String ACTION_RUN = "action:run";

   protected static String RUN_ALARM_ID = "id:run";

   /**
    * Set to the context of the most recent onReceive; it is null before the first broadcast.
    */
   protected Context currContext = null;

   protected void CreateAlarm(Context context, String alertIndex, Bundle dataBundle, long alertTimeUTC)
   {
      // getClass() targets the subclass, so the broadcast returns to the same manager type's
      // onReceive.
      Intent intent = new Intent(context, getClass());
      intent.putExtras(dataBundle);
      PendingIntent pendingIntent    = PendingIntent.getBroadcast(context, alertIndex.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager      = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      // alertTimeUTC is an absolute wall-clock time in milliseconds, and RTC_WAKEUP wakes the
      // device to deliver it.
      alarmManager.set(AlarmManager.RTC_WAKEUP, alertTimeUTC, pendingIntent);      
   }

   public void RemoveAlarm( Context context, String alertIndex )
   {
      Intent intent = new Intent(context, getClass());
      // Extras take no part in intent matching, so this bare intent finds the PendingIntent made
      // with the same class and id, whatever bundle that one carried.
      PendingIntent pendingIntent    = PendingIntent.getBroadcast(context, alertIndex.hashCode(), intent, 0);
      AlarmManager alarmManager      = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel( pendingIntent );

      // Also drop any proximity alert registered with the same intent
      LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
      locationManager.removeProximityAlert( pendingIntent );
   }

   protected void ClearCurrentAlarms(Context context, HashMap<String, Integer> alarmNames)
   {
      // Iterates over a copy, so changes to alarmNames during removal do not disturb the loop. The
      // run timer id is skipped so the periodic loop keeps going.
      HashMap<String, Integer> refMap = new HashMap<String, Integer>(alarmNames);
      for (String key : refMap.keySet())
      {
         if (!key.equals(RUN_ALARM_ID))
         {
            RemoveAlarm(context, key);
         }
      }
   }

   protected void CreateSingleAlarm(Context context, String alertIndex, long alertTime, Bundle dataBundle)
   {
      Intent intent = new Intent(context, getClass());
      intent.putExtras(dataBundle);
      PendingIntent pendingIntent    = PendingIntent.getBroadcast(context, alertIndex.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager      = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      // alertTime here is a delay: 300000 schedules the alarm five minutes after the current
      // wall-clock time.
      long msAfterBoot = System.currentTimeMillis() + alertTime;
      alarmManager.set(AlarmManager.RTC_WAKEUP, msAfterBoot, pendingIntent);
   }

   protected void CreateRepeatingAlarm(Context context, String alertIndex, long alertTime, Bundle dataBundle)
   {
      Intent intent = new Intent(context, getClass());
      intent.putExtras(dataBundle);
      PendingIntent pendingIntent    = PendingIntent.getBroadcast(context, alertIndex.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager      = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      long msAfterBoot = System.currentTimeMillis() + alertTime;
      // Fires first one interval from now, then every alertTime ms.
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, msAfterBoot, alertTime, pendingIntent);
   }

   protected void CreateGpsAlarm(Context context, String alertIndex, Bundle dataBundle, double alertLati, double alertLongi, float alertRad, long alertTimeout)
   {
      Intent intent = new Intent(context, getClass());
      intent.putExtras(dataBundle);
      PendingIntent pendingIntent    = PendingIntent.getBroadcast(context, alertIndex.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      
	  // An invalid argument leaves no alert registered and is logged only in debug builds;
	  // alertTimeout is the alert lifetime in ms, and -1 means no expiry.
	  try
	  {
		  locationManager.addProximityAlert(alertLati, alertLongi, alertRad, alertTimeout, pendingIntent);
	  }
	  catch( java.lang.IllegalArgumentException e )
	  {
          if (ApplicationData.EP_DEBUG)
              Log.e("EPManager", "Error: " + e.getLocalizedMessage());
	  }
   }

   protected void CreateBeaconAlarm(Context context, String alertIndex, Bundle dataBundle, String alertMacAddress, String beaconProximity, long alertTimeout)
   {
   }

   public void onReceive(Context context, Intent intent)
   {
	  currContext = context; 

      Bundle extraBundle = intent.getExtras();
      // A broadcast with no extras is only logged; nothing runs.
      if (extraBundle != null)
      {
         // The run action restarts the manager; anything else is an alarm payload
         String alarmIdValue = extraBundle.getString("action");
         // Agenda alarm bundles carry no action key, so they take the else branch.
         if ( (alarmIdValue != null) && (alarmIdValue.equals(ACTION_RUN)) )
         {
            Run(context);
         }
         else
         {
            OnReceiveBroadcast(context, extraBundle);
         }
      }
      else
      {
         if (ApplicationData.EP_DEBUG)
            Log.e("EPManager", "Invalid Broadcast received by " + getClass().getSimpleName());
      }
   }

   protected abstract void OnReceiveBroadcast(Context context, Bundle extraBundle);
   abstract public void Run(Context context);
}
