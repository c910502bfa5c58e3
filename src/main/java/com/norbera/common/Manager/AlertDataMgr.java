/*
 * Turns downloaded alert data into notifications for alerts the user has not yet been notified of.
 * RunOnce asks AlertDbData to fetch from the alert url. update, called when AlertDbData notifies
 * its observers, walks the alert table and sends GPS location alerts to LocationAlarm and other
 * displayable ones to TimedAlert. Those either show a notification now or schedule an alarm whose
 * bundle comes back through OnReceiveBroadcast, where the bundle's type picks the path. Static
 * maps shared by all instances track active alarms and shown notifications for the HTML report
 * built by PrintCurrentAlarms.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.AlertDbData;
import com.norbera.common.AlertTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AlertData;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Util.EPBoundary;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;

public class AlertDataMgr extends EPDataManager implements Observer
{
    public static final String ALERT_ICON        = "ic_notification_warning";
    private static final String LOCATION_ICON    = "ic_notification_place";
    /**
     * Bundle type for a GPS alert whose start is still ahead; when its alarm fires,
     * OnReceiveBroadcast sends it back through LocationAlarm to set up boundary monitoring.
     */
    private final String TIMER_TYPE_LOCATION     = "timer:location";

    /**
     * Static, so one object serves every AlertDataMgr; the instance that first creates it in
     * GetAlertDbData registers as its observer, and later instances reuse it without registering.
     */
    private static AlertDbData alertDbData = null;
    /**
     * Cached per instance; an empty value means GetAlertUrl still has to build it.
     */
    private String ALERT_URL = "";
    
    /* Debugging - To list current active alarms and currently viewed notifications */
    private static HashMap<String, ArrayList<String>> activeGpsAlarms   = new HashMap<String, ArrayList<String>>();
    private static HashMap<String, ArrayList<String>> activeTimeAlarms  = new HashMap<String, ArrayList<String>>();
    /**
     * Each map is keyed by alert id, and a put for an existing id replaces its list;
     * viewedNotifications lists hold six strings in the order NotificationCounter reads them.
     */
    private static HashMap<String, ArrayList<String>> viewedNotifications  = new HashMap<String, ArrayList<String>>();
    
    
    //*************************************************************************************
    //  Constructor(s) 
    //*************************************************************************************
    public AlertDataMgr() { }
    /**
     * Keeps the context because update() gets no context of its own and reads currContext; the
     * no-argument constructor does not set it here. Also creates the shared AlertDbData and builds
     * the alert url.
     */
    public AlertDataMgr(Context context)
    {
        currContext = context;
        alertDbData = GetAlertDbData();
        GetAlertUrl(context);
    }

    public AlertDbData GetAlertDbData()
    {
        if (alertDbData == null)
        {
            alertDbData = new AlertDbData(); 
            alertDbData.addObserver(this);
        }
        return alertDbData;
    }
    /**
     * Built once per instance from the application domain plus the ALERT_URL define, with
     * "alert.xml" swapped for "alert.zip" so an xml address is fetched as the zip; a non-empty
     * cached value is returned as is.
     */
    public String GetAlertUrl(Context context)
    {
        if (ALERT_URL == null || ALERT_URL.equals(""))
        {
            ALERT_URL  = ApplicationData.Get(context).GetDomain(context);
            ALERT_URL += ApplicationData.GetDefine(context, "ALERT_URL");
            ALERT_URL  = ALERT_URL.replace("alert.xml", "alert.zip");
        }
        return ALERT_URL;
    }
    
    /**
     * Skips ids already notified. A start still in the future schedules a "timer" alarm at the
     * start time. A past start with a future stop notifies at once using ALERT_ICON. When both
     * times have passed nothing happens.
     */
    protected void TimedAlert(Context context, String id, String icon, String start, String stop, String name, String desc, String image, String url)
    {
        UserProfile up = ApplicationData.GetUserProfile(context);
        boolean bHasBeenNotified = UserProfileHelper.HasBeenNotified(up, id);
        if (!bHasBeenNotified)  // don't notify multiple times
        {
            Bundle bundle;
            boolean bStartsInFuture = EPUtility.InFuture(context, start);
            boolean bStopsInFuture  = EPUtility.InFuture(context, stop);
            if (bStartsInFuture)
            {
                bundle = new Bundle();
                bundle.putString("type", "timer");
                bundle.putString("icon", icon);
                bundle.putString("id", id);
                bundle.putString("start", start);
                bundle.putString("stop", stop);
                bundle.putString("title", name);
                bundle.putString("desc", desc);
                bundle.putString("img", image);
                bundle.putString("urn", url);
                
                // the alarm goes off at the alert's start time
                long startUtc = EPUtility.GetTimeMs(context, start);
                CreateAlarm(context, id, bundle, startUtc);
                // Listed in activeTimeAlarms until the "timer" broadcast arrives and removes it.
                IncrementDebugCount(activeTimeAlarms, id, name, url, start, null);
            }
            else if (bStopsInFuture)
            {
                AlertNotificationMgr alertNotMgr = ApplicationData.GetAlertNotificationMgr(context);
                alertNotMgr.AlertNotification(context, id, ALERT_ICON, name, desc, image, url);
            }
        }
    }
    /**
     * Acts only on location urns with the gps prefix. bHasStarted is true while the start time is
     * still ahead, and bHasEnded while the stop time is still ahead, since both come from
     * InFuture. With the start ahead it schedules a "timer:location" alarm; otherwise, with the
     * stop ahead, it either notifies at once or sets a GPS boundary alarm.
     */
    protected void LocationAlarm(Context context, String id, String icon, String location, String start, String stop, String name, String desc, String image, String url)
    {
        UserProfile up = ApplicationData.GetUserProfile(context);
        boolean bHasBeenNotified = UserProfileHelper.HasBeenNotified(up, id);
        if (!bHasBeenNotified)  // don't notify multiple times
        {
            Bundle bundle;
            boolean bHasStarted = EPUtility.InFuture(context, start);
            boolean bHasEnded   = EPUtility.InFuture(context, stop);

            // bundle data used by receiving clients
            bundle = new Bundle();
            bundle.putString("id",       id);
            bundle.putString("icon",     icon);
            bundle.putString("location", location);
            bundle.putString("start",    start);
            bundle.putString("stop",     stop);
            bundle.putString("title",    name);
            bundle.putString("desc",     desc);
            bundle.putString("img",      image);
            bundle.putString("urn",      url);

            if (location.startsWith("urn:norbera:all:location:gps:"))
            {
                bundle.putString("type", "gps");
                EPBoundary epBoundary = new EPBoundary(location, id);
                if (epBoundary.GetRadius() == 0)
                    epBoundary = new EPBoundary(location, id);
                	
				// we'll be getting an alarm to be displayed in the future
                if (bHasStarted)
                {
                    long startUtc = EPUtility.GetTimeMs(context, start);
                    // A start time that converts to 0 ms schedules nothing, and because the
                    // branches are exclusive, neither the immediate nor the boundary path runs
                    // either.
                    if (startUtc != 0)
                    {
                        // setting type to timer:location because when
                        // the alarm goes off, we'll monitor the boundary
                        bundle.putString("type", TIMER_TYPE_LOCATION);
                        // When this fires, OnReceiveBroadcast calls LocationAlarm again with the
                        // same values, now with the start passed, so it reaches one of the
                        // branches below.
                        CreateAlarm(context, id, bundle, startUtc);
                        IncrementDebugCount(activeTimeAlarms, id, name, url, start, location);
                    }
                }
                else if (bHasEnded && epBoundary.GetInside() == false && epBoundary.InRegion(context))
                {
                    // Reached when the start has passed, the stop is ahead, the boundary's inside
                    // flag is false and InRegion reports the device within it; the alert shows at
                    // once and is logged as immediate.
                    AlertNotificationMgr alertNotMgr = ApplicationData.GetAlertNotificationMgr(context);
                    alertNotMgr.AlertNotification(context, id, ALERT_ICON, name, desc, image, url);
                    IncrementViewedNotCount(id, name, url, start, location, true, false);
                }
                // otherwise monitor the boundary
                else if (bHasEnded)
                {
                    bundle.putString("type", "gps");
                    // The inside flag travels with the alarm so the "gps" broadcast can compare it
                    // with the entering value it receives.
                    bundle.putBoolean("inside", epBoundary.GetInside());
                    
                    // start time minus the location confirmation offset
                    long notifyTime = EPUtility.GetTimeMs(context, start) - EPTime.GetTimeMs(context, EPTime.LOC_CONF);
                    // Example: a start of 1,000,000 ms and a LOC_CONF offset of 300,000 ms give a
                    // notifyTime of 700,000 ms, passed along with the boundary's latitude,
                    // longitude and radius.
                    CreateGpsAlarm(context, id, bundle, epBoundary.GetLatitude(), epBoundary.GetLongitude(), epBoundary.GetRadius(), notifyTime);
                    IncrementDebugCount(activeGpsAlarms, id, name, url, "", location);
                }
            }
            else if (location.startsWith("urn:norbera:all:location:uuid:"))
            {
            	
            }
        }
    }
    //*************************************************************************************
    //  Primary method performed on each update cycle
    //*************************************************************************************
    @Override
    public void RunOnce(Context context)
    {
        // A null context does nothing. Request fetches from the cached url, and the alerts are
        // processed later in update() once AlertDbData notifies its observers.
        if (context != null)
        {
            // This local shadows the static field, but GetAlertDbData returns the same shared
            // object.
            AlertDbData alertDbData = GetAlertDbData();
            alertDbData.Request(context, GetAlertUrl(context));
        }
    }
    //*************************************************************************************
    // Required Broadcast to be received by clients that set the current mgr
    //*************************************************************************************
    @Override
    protected void OnReceiveBroadcast(Context context, Bundle bundle)
    {
        // A null bundle or one without a type is only logged.
        if (bundle != null && (bundle.getString("type") != null))
        {
            if (bundle.getString("type").equals(TIMER_TYPE_LOCATION))
            {
                // Re-enters LocationAlarm with the values saved when the alarm was set.
                LocationAlarm(context, 
                                bundle.getString("id"), 
                                bundle.getString("icon"),
                                bundle.getString("location"),
                                bundle.getString("start"),
                                bundle.getString("stop"),
                                bundle.getString("title"), 
                                bundle.getString("desc"), 
                                bundle.getString("img"), 
                                bundle.getString("urn"));
            }
            else
            {
                AlertNotificationMgr alertNotMgr = ApplicationData.GetAlertNotificationMgr(context);
                if (bundle.getString("type").equals("timer"))
                {
                    alertNotMgr.AlertNotification(context, bundle.getString("id"), bundle.getString("icon"), bundle.getString("title"), bundle.getString("desc"), bundle.getString("img"), bundle.getString("urn"));
                    // The time alarm has fired, so its debug entry goes; AlertNotification itself
                    // skips ids already notified.
                    activeTimeAlarms.remove(bundle.getString("id"));
                }
                else if (bundle.getString("type").equals("gps"))
                {
                    if (ApplicationData.EP_DEBUG)   Log.i("AlertDataMgr", "GPS Notification Boundary Broadcast Received");

                    String id           = (String)   bundle.getString("id");
                    String title        = (String)   bundle.getString("title");
                    String urn          = (String)   bundle.getString("urn");
                    String start        = (String)   bundle.getString("start");
                    String loc          = (String)   bundle.getString("location");
                    boolean bInside     = (boolean)  bundle.getBoolean ("inside");
                    // containsKey separates a missing entering value from false, since getBoolean
                    // falls back to false; with no key the alert is never shown.
                    boolean bEnteringExists   = (boolean)  bundle.containsKey("entering");
                    boolean bEntering         = (boolean)  bundle.getBoolean ("entering", false);

                    // get the most recent location position, time, and accuracy
                    LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location locGps = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Location locNet = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    long timeGps = 0, timeNet = 0;
                    Location currLoc;
                    float accuracy = 0;
                    boolean bLocGps;
                    if (locGps != null)  timeGps = locGps.getTime();
                    if (locNet != null)  timeNet = locNet.getTime();
                    // The fresher of the GPS and network fixes wins, and ties go to network; e.g.
                    // GPS time 5,000 and network time 4,000 pick GPS. When both are null, currLoc
                    // is null and nothing below runs.
                    if (timeGps > timeNet)
                    {
                        currLoc = locGps;
                        bLocGps = true;
                    }
                    else
                    {
                        currLoc = locNet;
                        bLocGps = false;
                    }
                    if (currLoc != null)
                    {
                        // this is the most recent location we know of.
                        long    age            = (System.currentTimeMillis() - currLoc.getTime()) / 1000;
                        if (currLoc.hasAccuracy())  accuracy = (float) currLoc.getAccuracy();
                        
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Id =               " + id);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Title =            " + title);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Urn =              " + urn);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Start =            " + start);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Location =         " + loc);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Inside =           " + bInside);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Entering Exists =  " + bEnteringExists);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Entering =         " + bEntering);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Current Lat/Long = " + currLoc.getLatitude() + ", " + currLoc.getLongitude());
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Location is GPS =  " + bLocGps);
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Accuracy =         " + accuracy + " m");
                        if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Age =              " + age + " s");
                        
                        // notify only when the entering flag matches the stored inside state
                        if (bEnteringExists && ((bEntering && bInside) || (!bEntering && !bInside)))
                        {
                            // For example, a stored inside of true with entering true notifies,
                            // while inside true with entering false does not; a shown alert is
                            // logged as a non-immediate viewed notification.
                            alertNotMgr.AlertNotification(context, bundle.getString("id"), bundle.getString("icon"), bundle.getString("title"), bundle.getString("desc"), bundle.getString("img"), bundle.getString("urn"));
                            IncrementViewedNotCount(id, title, urn, start, loc, false, bEntering);
                        }
                        
                        // In either case, we're using this one. Remove it. 
                        activeGpsAlarms.remove(bundle.getString("id"));
                    }
                }
                else if (bundle.getString("type").equals("uuid"))
                {
                }
            }
        }
        else
        {
            if (ApplicationData.EP_DEBUG) Log.e("AlertDataMgr", "Received empty broadcast.");
        }
    }
    
    // Called when alert data gets updated; re-evaluates every alert
    // the user has not yet been notified of.
    @Override
    public void update(Observable observable, Object data)
    {
        // Acts only on AlertDbData notifications; other observables are just logged.
        if (observable instanceof AlertDbData)
        {
            LogUtil.i("AlertDataMgr", "Notified of AlertDbData update");

            // Uses currContext from the constructor, since this callback carries no context.
            UserProfile up = ApplicationData.GetUserProfile(currContext);

            ArrayList<String> alertIdList = new ArrayList<String>();

            // Obtain all keys
            AlertTable alertTable = GetAlertDbData().GetAlertTable();
            // GetAll fills the id list; a false result skips the whole pass.
            if (alertTable.GetAll(alertIdList))
            {
                for (int idx = 0; idx < alertIdList.size(); idx++)
                {
                    // if the user has already been notified, don't look up the others that will be ignored
                    if (!UserProfileHelper.HasBeenNotified(up, alertIdList.get(idx)))
                    {
                        AlertData alertData = new AlertData();
                        if (alertTable.GetTableData(alertIdList.get(idx), alertData))
                        {
                            Log.i("AlertDataMgr", "    Alert Title: " + alertData.GetName());

                            // check for start time attribute for downloads
                            String start = alertData.GetStart();
                            String stop  = alertData.GetStop();
                            // Both times must be non-empty; otherwise the alert is skipped and,
                            // when EP_DEBUG is set, logged by its index.
                            if (!start.equals("") && !stop.equals(""))
                            {
                                // Only entries of type "alert" are acted on.
                                if (alertData.GetType().equals("alert"))
                                {
                                    // For location alerts the icon field carries the location urn;
                                    // these bypass ShouldDisplayAlert, and only the gps form is
                                    // set up.
                                    if (alertData.GetIcon().startsWith("urn:norbera:all:location:"))
                                    {
                                        if (alertData.GetIcon().startsWith("urn:norbera:all:location:gps:"))
                                        {
                                            Log.i("AlertDataMgr", "Setting up location alert");
                                            // LOCATION_ICON fills the icon argument, and the
                                            // alert's icon urn becomes the location argument.
                                            LocationAlarm(currContext, 
                                                    alertData.GetId(), 
                                                    LOCATION_ICON, 
                                                    alertData.GetIcon(),
                                                    alertData.GetStart(),
                                                    alertData.GetStop(),
                                                    alertData.GetName(), 
                                                    alertData.GetDesc(), 
                                                    alertData.GetImg(), 
                                                    alertData.GetURL());
                                        }
                                    }
                                    else if (alertDbData.ShouldDisplayAlert(currContext, alertData))
                                    {
                                        LogUtil.i("AlertDataMgr", "        Alert '" + alertData.GetName() + " should be displayed");
                                        
                                        // Non-location alerts get here only after
                                        // ShouldDisplayAlert agrees, and they always use
                                        // ALERT_ICON.
                                        TimedAlert(currContext, 
                                                    alertData.GetId(), 
                                                    ALERT_ICON, 
                                                    alertData.GetStart(),
                                                    alertData.GetStop(),
                                                    alertData.GetName(), 
                                                    alertData.GetDesc(), 
                                                    alertData.GetImg(), 
                                                    alertData.GetURL());
                                    }
                                    else
                                        LogUtil.i("AlertDataMgr", "        Alert '" + alertData.GetName()
                                                    + " should NOT be displayed");
                                }
                            }
                            else if (ApplicationData.EP_DEBUG) Log.d("AlertDataMgr", "Alert "+ idx +" missing start/stop time" );
                        }
                    }
                }
            }
        }
        else if (ApplicationData.EP_DEBUG) Log.i("AlertDataMgr", "Unexpected observable type: " + observable.getClass());
    }
    
    
    /**
     * Stores rather than counts: each call replaces the entry for id with title, urn, start, loc
     * and the immediate and entering flags as "True" or "False", matching the six indexes
     * NotificationCounter reads.
     */
    private void IncrementViewedNotCount(String id, String title, String urn, String start, String loc, boolean immediate, boolean bEntering)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(title);
        list.add(urn);
        list.add(start);
        list.add(loc);
        if (immediate) list.add("True");
        else           list.add("False");
        if (bEntering) list.add("True");
        else           list.add("False");
        
        viewedNotifications.put(id, list);
    }
    /**
     * Replaces the entry for id with title and urn, then start and loc only when non-empty, so
     * positions shift; a GPS alarm passed an empty start stores [title, urn, loc].
     */
    private void IncrementDebugCount(HashMap<String, ArrayList<String>> alarms, String id, String title, String urn, String start, String loc)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(title);
        list.add(urn);
        if (start != null && start.equals("") == false)
            list.add(start);
        if (loc != null && loc.equals("") == false)
            list.add(loc);
        alarms.put(id, list);
    }
    
    
    

    /**
     * Builds an HTML fragment with <br> breaks listing GPS alarms, time alarms, viewed
     * notifications and then the profile's viewed ids; AlarmCounter prints the current location
     * header on each of its two calls.
     */
    public String PrintCurrentAlarms(Context context)
    {
        String Message = "<br>";
            
        if (activeGpsAlarms != null)
        {
            Message += AlarmCounter(context, activeGpsAlarms, "active GPS");
        }
        if (activeTimeAlarms != null)
        {
            Message += AlarmCounter(context, activeTimeAlarms, "active time");
        }
        
        if (viewedNotifications != null)
        {
            Message += NotificationCounter(context, "viewed GPS");
        }
        
        Message += "<br>" + ViewedAlarmIds(context);
        Message += "<br>";
        
        return Message;
    }
    
    /**
     * Reads the freshest last-known fix the same way as the gps broadcast does, with ties going to
     * network, and prints it ahead of the alarm list; a missing fix prints unknown and N/A.
     */
    public String AlarmCounter(Context context, HashMap<String, ArrayList<String>> alarms, String netSource)
    {
        // get the most recent location position, time, and accuracy
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location locGps = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locNet = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        long timeGps = 0, timeNet = 0;
        Location currLoc;
        float accuracy = 0;
        if (locGps != null) timeGps = locGps.getTime();
        if (locNet != null) timeNet = locNet.getTime();
        if (timeNet < timeGps) currLoc = locGps;
        else                   currLoc = locNet;
        
        String Message = "";
        if (currLoc != null)
        {
        
            // this is the most recent location we know of.
            double lat        = currLoc.getLatitude();
            double lng        = currLoc.getLongitude();
            accuracy          = currLoc.getAccuracy();
            
            Message  = "GPS Location: " + lat + ", " + lng + "<br>";
            Message += "GPS Accuracy (&sigma;): " + accuracy + " m"         + "<br><br>";
        }
        else
        {
            Message  = "GPS Location: " + "unknown " + "<br>";
            Message += "GPS Accuracy (&sigma;): " + "N/A " + "<br><br>";
        }

        if (alarms == null || alarms.size() == 0)
        {
            Message += "There are no " + netSource + " alarms."+"<br>";
        }
        else
        {
            // Wording follows the count; e.g. 3 entries give "There are 3 active time alarms:".
            if (alarms.size() == 1)
                Message += "There is one " + netSource + " alarm:<br>";
            else
                Message += "There are " + alarms.size() + " " + netSource + " alarms:<br>";
                
            // Entries print in HashMap iteration order, which is not insertion order.
            Iterator<Entry<String, ArrayList<String>>> it = alarms.entrySet().iterator();
            while(it.hasNext())
            {
                Entry<String, ArrayList<String>> pair = (Entry<String, ArrayList<String>>) it.next();
                
                Message += "&nbsp;&nbsp; id:   " + (String) pair.getKey() + "<br>";
                Message += "&nbsp;&nbsp; name: " + (String) pair.getValue().get(0) + "<br>";
                Message += "&nbsp;&nbsp; urn:  " + (String) pair.getValue().get(1) + "<br>";
                if (pair.getValue() != null && pair.getValue().equals("") == false)
                    Message += "&nbsp;&nbsp; time: " + (String) pair.getValue().get(2) + "<br>";
                // A location line appears only when the list has a fourth entry.
                if (pair.getValue().size() > 3)
                    Message += "&nbsp;&nbsp; loc: " + (String) pair.getValue().get(3) + "<br>";
                Message += "<br>";
            }
        }
        
        return Message;
    }
    
    /**
     * Reads indexes 0 to 5 of each list, which IncrementViewedNotCount always fills.
     */
    public String NotificationCounter(Context context, String netSource)
    {
        String Message = "";
        if (viewedNotifications != null && viewedNotifications.size() != 0)
        {
            if (viewedNotifications.size() == 1)
                 Message += "There is one " + netSource + " notifications:<br>";
            else
                Message += "There are " + viewedNotifications.size() + " " + netSource + " notifications:<br>";
                
            Iterator<Entry<String, ArrayList<String>>> it = viewedNotifications.entrySet().iterator();
            while(it.hasNext())
            {
                Entry<String, ArrayList<String>> pair = (Entry<String, ArrayList<String>>) it.next();
                Message += "&nbsp;&nbsp; id:        " + (String) pair.getKey() + "<br>";
                Message += "&nbsp;&nbsp; title:     " + (String) pair.getValue().get(0) + "<br>";
                Message += "&nbsp;&nbsp; urn:       " + (String) pair.getValue().get(1) + "<br>";
                Message += "&nbsp;&nbsp; start:     " + (String) pair.getValue().get(2) + "<br>";
                Message += "&nbsp;&nbsp; loc:       " + (String) pair.getValue().get(3) + "<br>";
                Message += "&nbsp;&nbsp; immediate: " + (String) pair.getValue().get(4) + "<br>";
                Message += "&nbsp;&nbsp; entering:  " + (String) pair.getValue().get(5) + "<br>";
                Message += "<br>";
            }
        }
        else
        {
            Message += "There are no " + netSource + " notifications." + "<br>";
        }
        
        return Message;
    }
    
    /**
     * The ids come from NotifiedList on the same user profile that HasBeenNotified checks.
     */
    private String ViewedAlarmIds(Context context)
    {
        String Message =  "Viewed ids: " + "<br>";
        UserProfile up = ApplicationData.GetUserProfile(context);
        Message += UserProfileHelper.NotifiedList(up);
        return Message;
    }
}
