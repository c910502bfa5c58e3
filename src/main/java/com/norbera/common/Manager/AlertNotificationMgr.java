/*
 * Shows each alert at most once as a big-picture notification. AlertNotification returns early for
 * ids already marked in the user profile, and MarkAsViewed records an id there so later calls
 * stop.
 */
package com.norbera.common.Manager;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;

public class AlertNotificationMgr extends EPNotificationManager
{
    @Override
    public void MarkAsViewed(Context context, String id)
    {
        UserProfileHelper.MarkNotified(context, ApplicationData.GetUserProfile(context), id);
    }
    
    
    public void AlertNotification(Context context, String alertId, String icon, String name, String desc, String image, String url)
    {
        // Notifications should only be seen once. If it has been notified in the past, return. 
        UserProfile up = ApplicationData.GetUserProfile(context);
        boolean bHasBeenNotified = UserProfileHelper.HasBeenNotified(up, alertId);
        if (bHasBeenNotified) return;

        // The caller's url is replaced by the alert urn; e.g. id 17 gives
        // urn:norbera:all:alert:id:17.
        url = "urn:norbera:all:alert:id:" + alertId;
        BigPictureStyleNotification(context, alertId, null, icon, name, desc, null, url);
    }
}
