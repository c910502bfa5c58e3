/*
 * Posts agenda session notifications. A single pending session keeps the caller's url, while more
 * than one gets a counted title and a combined urn before the inbox-style helper posts it with
 * fixed click and delete action ids. MarkAsViewed is empty, so agenda items are never recorded as
 * notified.
 */
package com.norbera.common.Manager;

import android.content.Context;

public class AgendaNotificationMgr extends EPNotificationManager
{
    private final String SINGLE_ITEM_TITLE    = "Upcoming session";
    private final String MULTI_ITEM_TITLE     = "upcoming sessions";
    private final String SESSION_ICON         = "ic_notification_content_event";


    @Override
    public void MarkAsViewed(Context context, String id) { }


    public void AgendaNotification(Context context, String id, String title, String desc, String url)
    {
        String compositeTitle  = SINGLE_ITEM_TITLE;
        if (notificationCount > 1)
        {
            // several pending sessions are combined into one urn separated by '|'
            compositeTitle = notificationCount + " " + MULTI_ITEM_TITLE;
            url = "urn:norbera:all:agenda:id:" + id;
            if (itemIdList != null)
            {
                // Appends at most notificationCount - 1 ids and skips indexes past the list end
                // and null entries; e.g. count 3, id 42 and list [7, 9] give "3 upcoming sessions"
                // with urn urn:norbera:all:agenda:id:42|7|9.
                for (int idx = 0; idx < (notificationCount - 1); idx++)
                {
                    if (itemIdList.size() > idx && itemIdList.get(idx) != null)
                        url += ("|" + itemIdList.get(idx));
                }
            }
        }
        InboxStyleNotification(context, "id:agenda_click",
                                        "id:agenda_delete", 
                                        SESSION_ICON, compositeTitle, "", id, title, desc, null, url);
    }
}
