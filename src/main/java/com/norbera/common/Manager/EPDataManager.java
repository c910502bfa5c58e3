/*
 * Adds a self-rescheduling run loop to EPManager: Run does one RunOnce pass, then sets a one-shot
 * alarm that fires Run again after the query rate. The static fast/slow flag is shared by every
 * subclass, and a change takes effect at once because it resets the timer.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.os.Bundle;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.LogUtil;

public abstract class EPDataManager extends EPManager
{
   private static final String TAG = "EPDataManager";

   private static boolean bUpdateFast = false;

   public void SetUpdateFast(Context context)
   {
	   bUpdateFast = true;

	   SetRunTimer( context );
   }

   public void SetUpdateSlow(Context context)
   {
	   bUpdateFast = false;

	   SetRunTimer( context );
   }


   public void Run(Context context)
   {
      RunOnce(context);
      SetRunTimer(context);
   }

   protected void SetRunTimer(Context context)
   {
      long ms = GetQueryRate(context);
      LogUtil.i(TAG, "Timer set to run in " + ms + " ms");

      Bundle extraBundle = new Bundle();
      extraBundle.putString("action", ACTION_RUN);

      CreateSingleAlarm(context, RUN_ALARM_ID, ms, extraBundle);
   }

   abstract protected void RunOnce(Context context);

   /**
    * Example: a rate of 60 s gives 60000 ms in fast mode and 1800000 in slow mode; 600 s in slow
    * mode gives 18000000, which is cut to 14400000.
    */
   protected long GetQueryRate(Context context)
   {
      long ms = ApplicationData.GetQueryRate(context) * 1000;
      
      // In slow mode, run 30 times less often, capped at four hours
      if ( bUpdateFast == false )
      {
    	  ms = ms * 30;

    	  if (ms > (240*60*1000))
    		  ms = 240*60*1000;
      }
	  
      return ms;
   }
}
