/*
 * Builds and posts Android notifications for subclasses in basic, inbox, big-picture and progress
 * layouts using NotificationCompat. Each layout method gets a builder from BuildBasicNotification,
 * adds its own style, then passes the builder to Notify. Notify posts only when the user needs
 * neither login nor authentication and the urn is not suppressed, attaching click and delete
 * PendingIntents keyed by the hash of the id, and then calls the subclass's MarkAsViewed. Inbox
 * items build up in static lists shared by all instances, while notificationCount and
 * bSingleSource are kept per instance. ClearInboxNotifications resets all of these, and
 * OnReceiveBroadcast calls it when a urn is opened or a ClearNotifications broadcast arrives.
 */
package com.norbera.common.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public abstract class EPNotificationManager extends EPManager 
{
	/**
	 * Notify hashes these ids into the notification id and the request codes, so each click/delete
	 * pair keeps its own notification slot and PendingIntents.
	 */
	protected final String AGENDA_CLICK_UNIQUE_ID = "id:agenda_click";
	protected final String AGENDA_DELETE_UNIQUE_ID = "id:agenda_delete";
	
	protected final String MESSAGE_CLICK_UNIQUE_ID = "id:message_click";
	protected final String MESSAGE_DELETE_UNIQUE_ID = "id_message_delete";
	
	protected final String MANIFEST_CLICK_UNIQUE_ID = "id:manifest_click";
	protected final String MANIFEST_DELETE_UNIQUE_ID = "id:manifest_delete";
	
	/**
	 * The lists are static, so every instance of every subclass shares them. The three lists are
	 * appended and cleared together, which keeps index i pointing at the same item in each.
	 */
	protected static ArrayList<String> itemTitleList = new ArrayList<String>();
	protected static ArrayList<String> itemTextList = new ArrayList<String>();
	protected static ArrayList<String> itemIdList = new ArrayList<String>();
	
	protected String lastItemTitle;
	/**
	 * Before each inbox post this equals the number of cached items, for example 3 on the third
	 * message. ClearInboxNotifications sets it back to 1.
	 */
	protected int notificationCount = 1;
	
	private boolean bSuppress = false;
	
	private ArrayList<String> suppressUrnList = new ArrayList<String>();
	
	/**
	 * Set to false once two consecutive items have different titles. Only ClearInboxNotifications
	 * sets it back to true.
	 */
	protected boolean bSingleSource = true;
	
    protected void BasicNotification(Context context, String id, String idDelete, String iconDrawable, String title, String content, String urn)
    {
    	NotificationCompat.Builder builder = BuildBasicNotification(context, iconDrawable, title, content, 0);
    	Notify(context, id, idDelete, builder, false, urn);   
    } 

    protected void InboxStyleNotification(Context context, String id, String idDelete, String iconDrawable, String title, String content,
    		String itemId, String itemTitle, String itemText, Bitmap largeIcon, String urn) 
    {
    	// Cache items for notifications view
    	itemTitleList.add(itemTitle);
    	itemTextList.add(itemText);
    	itemIdList.add(itemId);
    	
    	// only true if all notifications belong to the same single source
    	int notMsgCount = itemTitleList.size();
    	// The notMsgCount != 1 check ignores a lastItemTitle left over from before the lists were
    	// cleared, so the first item after a reset cannot mark the set as mixed.
    	if((lastItemTitle != null) && (itemTitle != null)&&
    			(!itemTitle.equals(lastItemTitle) && notMsgCount != 1))
    	{
    		bSingleSource = false;
    	}
    	
    	lastItemTitle = itemTitle;
    	   	
    	NotificationCompat.Builder builder = BuildBasicNotification(context, iconDrawable, title, content, notificationCount);
    	     	
    	// With a single source, the sender's bitmap is squared and scaled into the large icon.
    	if(bSingleSource)
    	{
    		builder.setLargeIcon(AdjustBitmap(largeIcon));
    		String appName = ApplicationData.GetDefine(context, "EP_APP_NAME");
    		builder.setContentTitle(appName);
    	}
    	
    	// With one item, the count text set by BuildBasicNotification is replaced by that item's
    	// title as plain text.
    	if(notMsgCount == 1)
    	{
    		builder.setContentText(Html.fromHtml(itemTitleList.get(0).toString()).toString());
    	}
    	else
    	{
    		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			for(int i = 0; i < notMsgCount; i++) 
			{
				// With a single source, rows 0 and 1 carry the coloured title and later rows show
				// only the text. For example, three messages from one sender give "Ann hi", "Ann
				// there", "how are you".
				if(bSingleSource && i > 1)
				{
					inboxStyle.addLine(Html.fromHtml(itemTextList.get(i).toString()));
				}
				else
				{
					// title colour depends on the platform version
					if(android.os.Build.VERSION.SDK_INT >= 21)
					{
						inboxStyle.addLine(Html.fromHtml("<font color='#000000'>"+Html.fromHtml(itemTitleList.get(i)).toString()+"</font> "+Html.fromHtml(itemTextList.get(i)).toString()));
					}
					else
					{
						inboxStyle.addLine(Html.fromHtml("<font color='#FFFFFF'>"+Html.fromHtml(itemTitleList.get(i)).toString()+"</font> "+Html.fromHtml(itemTextList.get(i)).toString()));
					}
				}
			}
			builder.setStyle(inboxStyle);
    	}
    	
    	Notify(context, id, idDelete, builder, false, urn);
    	
    	// Incremented only after posting, so the number passed to setNumber matches the items
    	// cached at that moment.
    	notificationCount++;
    	
    }
        
    protected void BigPictureStyleNotification(Context context, String id, String idDelete, String iconDrawable, String title, String content,
    		Bitmap bitmap, String urn) 
    {	
    	NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
    	
    	NotificationCompat.Builder builder = BuildBasicNotification(context, iconDrawable, title, content, 0);
    		  	
    	// Without a bitmap, the notification keeps the plain text layout.
    	if(bitmap!= null)
    	{
    		builder.setStyle(bigPictureStyle.bigPicture(bitmap));
    		builder.setLargeIcon(AdjustBitmap(bitmap));
    	}
    	
    	Notify(context, id, idDelete, builder, false, urn);
    }
    
    /**
     * Sound and vibration are cleared and Notify is called with bSilent true, so repeated updates
     * stay quiet. Each call reuses the id's hash, so it replaces the previous progress
     * notification.
     */
    protected void UpdateProgressStyleNotification(Context context, String id, String iconDrawable, int percent, String title, String content) 
    {
    	NotificationCompat.Builder builder = BuildBasicNotification(context, iconDrawable, title, content, 0);
    	builder = UpdateProgressBuilder(builder, percent, title, content);
    	builder.setOngoing(true); 	
    	builder.setSound(null);
    	builder.setVibrate(null);
    	Notify(context, id, null, builder, true, null);  
    }
    
    protected void CompleteProgressStyleNotification(Context context, String id, String iconDrawable, String title, String content, String urn) 
    {
    	NotificationCompat.Builder builder = BuildBasicNotification(context, iconDrawable, title, content, 0);
    	// setProgress(0, 0, false) removes the bar, and posting under the same id replaces the
    	// progress notification.
    	builder.setProgress(0, 0, false);
    	builder.setOngoing(true); 	
    	Notify(context, id, null, builder, false, urn); 
    }
    
    private NotificationCompat.Builder UpdateProgressBuilder(NotificationCompat.Builder currBuilder, int percent, String title, String content)
    {	
    	// A value outside 0..100, such as -1, leaves the builder without a progress bar.
    	if(percent >= 0 && percent <= 100)
    	{
    		currBuilder.setProgress(100, percent, false);
    	}
    	
    	// A null or empty title or content keeps the value already set by BuildBasicNotification.
    	if(title != null && !title.equals(""))
    	{
    		currBuilder.setContentTitle(title);
    	}
    	if(content != null && !content.equals(""))
    	{
    		currBuilder.setContentText(Html.fromHtml(content).toString());
    	}
    
    	return currBuilder;
    }
 
    /**
     * The content title is always the app name, and the title argument becomes the content text.
     */
    private NotificationCompat.Builder BuildBasicNotification(Context context, String iconDrawable, String title, String content, int count) 
    {  	
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    	int icon = ApplicationData.GetDrawableResource(iconDrawable, context);
        builder.setSmallIcon(icon);
      
        String appName = ApplicationData.GetDefine(context, "EP_APP_NAME");
        
    	builder.setContentTitle(appName);
     
    	// For a count of 0 or 1 no number is shown. From 2 on, the count is set and the text keeps
    	// its HTML styling.
    	if(count < 2)
    	{
    		builder.setContentText(Html.fromHtml(title).toString());
    	}
    	else
    	{
    		builder.setContentText(Html.fromHtml(title)).setNumber(count);
    	}

        return builder;
    }
    
    private void Notify(Context context, String id,  String idDelete, NotificationCompat.Builder builder, boolean bSilent, String urn)
    {	
    	// While login or authentication is pending, nothing is posted and MarkAsViewed is not
    	// called.
    	if(NorbeRaActivity.UserMustLogin(context) || NorbeRaActivity.UserMustAuthenticate(context))
    	{
    		if(ApplicationData.EP_DEBUG)
    		{
    			Log.i(getClass().getSimpleName(), "Notifications cannot be created until user is logged in/authenticated");
    		}
    	}
    	else
    	{
    		// For a suppressed urn nothing is posted, but MarkAsViewed below still runs.
    		if(!bSuppress && !suppressUrnList.contains(urn))
    		{
    			// Without a urn, no click intent is attached.
    			if((urn != null) && (!urn.equals("")))
    			{
    				if(ApplicationData.EP_DEBUG)
    				{
    					Log.i(getClass().getSimpleName(), "Creating Notification: urn: "+urn);
    				}
    				
    				Intent clickIntent; 
    				// This one action string is launched as a bare action intent. Every other urn
    				// opens the package's NorbeRaMain, where CLEAR_TOP with SINGLE_TOP reuses an
    				// existing instance instead of stacking a new one.
    				if(urn.equals("ativ.software.custom.intent.action.MANIFEST_UPDATE"))
    				{
    					clickIntent = new Intent("ativ.software.custom.intent.action.MANIFEST_UPDATE");
    				}
    				else
    				{
    					String pkg = context.getPackageName();
    					clickIntent = new Intent();
    					clickIntent.setClassName(pkg, pkg+".NorbeRaMain");
    					clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    					clickIntent.putExtra("event", "NotificationPressed");
    					clickIntent.putExtra("urn", urn);
    					// FLAG_UPDATE_CURRENT below makes these extras replace those of an earlier
    					// PendingIntent with the same request code, so the latest urn is
    					// delivered.
    					clickIntent.putExtra("alertId", id);
    				}
    				
    				// a distinct request code per notification id
    				PendingIntent clickIntentPending = PendingIntent.getActivity(context, id.hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);     		    
    				builder.setContentIntent(clickIntentPending);
    			}
    			
    			if(idDelete != null && idDelete != "")
    			{
    				// The delete intent is a broadcast to this manager's own class. Its
    				// ClearNotifications action makes OnReceiveBroadcast reset the inbox cache, so
    				// the next message starts a fresh list.
    				Intent deleteIntent = new Intent(context, this.getClass());
    				Bundle deleteExtras = new Bundle();
    				deleteExtras.putString("action", "ClearNotifications");
    				deleteIntent.putExtras(deleteExtras);
                
    				// FLAG_CANCEL_CURRENT drops any earlier delete PendingIntent with this request
    				// code before creating the new one.
    				PendingIntent deleteIntentPending = PendingIntent.getBroadcast(context, idDelete.hashCode(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    				builder.setDeleteIntent(deleteIntentPending);
    			}
         
    			if(!bSilent)
    			{
    				builder.setDefaults(Notification.DEFAULT_ALL);
    			}
                        
    			builder.setAutoCancel(true);
    			
    			NotificationManager notMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
    			// The hash of the id is the notification id, so posting again with the same id
    			// string replaces the shown notification.
    			notMgr.notify(id.hashCode(), builder.build());  
    		}
    		
    		// regardless, mark the notification as viewed
    		MarkAsViewed(context, id);
    	}  
    }
 
    /**
     * Pass the same id string used when posting, since the hash of the id is the notification id.
     */
    public void DeleteNotification(Context context, String id)
    {
    	NotificationManager notMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
    	notMgr.cancel(id.hashCode());
    }
    
	@Override
	public void Run(Context context) 
	{
	}
    
	public void SuppressUrn(String urn)
	{
		// Duplicates are kept, so a urn added twice needs two UnSuppressUrn calls before it is
		// posted again.
		suppressUrnList.add(urn);
	}
	
	public void UnSuppressUrn(String urn)
	{
		suppressUrnList.remove(urn);
	}
	
    /**
     * Only the cached items and counters are reset. Any notification already shown stays until it
     * is cancelled or replaced.
     */
    public void ClearInboxNotifications()
    {
    	itemTitleList.clear();
    	itemTextList.clear();
    	itemIdList.clear();
    	
    	notificationCount = 1;
    	
    	bSingleSource = true; 	
    }

    public abstract void MarkAsViewed(Context context, String id);
  
    /**
     * Pads a non-square bitmap onto a transparent square canvas centred on the longer side, then
     * scales it without filtering. For example, 100x60 gives size 100 and newRect (0,20,100,80). A
     * null source returns null.
     */
    private Bitmap AdjustBitmap(Bitmap source)
	 {  
		Bitmap output = null;
    	Bitmap bitmap = null;
	    if (source != null) {
	    	// resize bitmap to a square if not already
	    	if(source.getHeight() == source.getWidth())
	    	{
	    		output = source;
	    	}
	    	else
	    	{
	    		int size = Math.max(source.getHeight(), source.getWidth());
	    
	    		output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	    		Canvas canvas = new Canvas(output);
	    		canvas.drawColor(Color.TRANSPARENT);
	    		final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
	    		Rect newRect;
	    		if(source.getWidth() < source.getHeight())
	    		{
	    			newRect = new Rect((size - source.getWidth()) / 2, 0, (source.getWidth() + size )/ 2, size);
	    		}
	    		else
	    		{
	    			newRect = new Rect(0, (size - source.getHeight()) / 2, size, (source.getHeight() + size) / 2);
	    		}
	    		canvas.drawBitmap(source, rect, newRect, null);
	    	}
	     
	    	// scale bitmap appropriately so it is close to actual notification size for finer resolution
	    	int notificationSize = EPUtility.DP(72);  
	    	bitmap = Bitmap.createScaledBitmap(output, notificationSize, notificationSize, false);
	    }
	     return bitmap;
	 }

	@Override
	protected 	void OnReceiveBroadcast(Context context, Bundle extras) 
	{
		String urn = extras.getString("urn");
		String action = extras.getString("action");
		
		// Opening a urn starts the factory's activity and clears the inbox cache. If the factory
		// returns null, nothing is started and the cache stays.
		if(urn != null && !urn.equals(""))
		{
			Intent intent = NorbeRaLaunchFactory.CreateIntent(context, urn, null);
			if(intent != null)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// non-activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("resultCode", 11);
				context.startActivity(intent);
				
				ClearInboxNotifications();
			}
		}
		else if (action != null && action.equals("ClearNotifications"))
		{
			ClearInboxNotifications();
		}
		
	}
}
