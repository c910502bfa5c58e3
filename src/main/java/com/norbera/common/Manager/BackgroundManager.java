/*
 * Prepares background work: the constructor creates the three notification managers up front, Run
 * puts the alert and connect data managers on their slow update setting, and incoming broadcasts
 * are ignored.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.os.Bundle;

import com.norbera.common.ApplicationData;

public class BackgroundManager extends EPManager
{
    public BackgroundManager(Context context)
    {
        // make sure the notification managers exist
        ApplicationData.GetAlertNotificationMgr(context);
        ApplicationData.GetAgendaNotificationMgr(context);
        ApplicationData.GetMessageNotificationMgr(context);
    }
    
    @Override
    protected void OnReceiveBroadcast(Context context, Bundle bundle) {}
    
    @Override
    public void Run(Context context)
    {
        AlertDataMgr alertMgr = ApplicationData.GetAlertDataManager(context);
        alertMgr.SetUpdateSlow(context);
        
        ApplicationData.GetEPConnectDataManager(context).SetUpdateSlow(context);
    }
}
