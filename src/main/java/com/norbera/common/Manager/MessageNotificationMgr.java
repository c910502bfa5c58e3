/*
 * Posts chat-message notifications through the parent's inbox style. The title reflects the item
 * count, and the tap is redirected to a new-message filter urn when the items no longer come from
 * one sender.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.graphics.Bitmap;

public class MessageNotificationMgr extends EPNotificationManager
{
	private final String SINGLE_ITEM_TITLE = "New message";
	private final String MULTI_ITEM_TITLE = "new messages";
	private final String MESSAGE_ICON = "ic_notification_chat";
		
	public void MessageNotification(Context context, String itemTitle, String itemText, Bitmap largeIcon, String urn)
	{	
		String title = SINGLE_ITEM_TITLE;	
    	if(notificationCount > 1)
    	{
    		title = notificationCount + " " + MULTI_ITEM_TITLE;
    		// This runs before InboxStyleNotification updates lastItemTitle and bSingleSource. A
    		// changed title therefore redirects even the post that first makes the set mixed.
    		if(!itemTitle.equals(lastItemTitle) || !bSingleSource)
    		{
    			urn="urn:norbera:all:network:filter:newmsg";
    		}
    	}
    	
    	InboxStyleNotification(context, MESSAGE_CLICK_UNIQUE_ID, MESSAGE_DELETE_UNIQUE_ID, MESSAGE_ICON, title, "", "", itemTitle, itemText, largeIcon, urn);
	}

	@Override
	public void MarkAsViewed(Context context, String id)
	{
		
	}


}
