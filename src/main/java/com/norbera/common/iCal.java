/*
 * Converts the user's saved schedule to and from iCalendar text. Each event UID is built as
 * org_conf_sessionid_user followed by an @ and a host, which lets the session id be read back from
 * the text. CreateICS_FromSchedule puts together the header, one VEVENT per scheduled session and
 * the footer. ReadICS and ValidICS scan the UID lines to import or count sessions.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Map;

public class iCal {

	
	/**
	 * Linear search that returns the first index whose entry equals sSession, or -1 when there is
	 * none.
	 */
	public int GetSessionIndex(ArrayList<String> array, String sSession)
	{
		
		int nItems = array.size();
		for (int i=0; i<nItems; i++)
		{
			if (array.get(i).equals(sSession))
				return i;
		}
		return -1;
		
	}
	
	/**
	 * Counts the UIDs that split into exactly four underscore-separated parts. The text passed to
	 * split still starts with "UID:", so "UID:acme_conf_123_jane@host" gives
	 * ["UID:acme","conf","123","jane"], which counts as one session.
	 */
	public int ValidICS(String ICS)
	{
		int startFrom = 0;
		int nSessionsOnSched = 0; 

		int iData = ICS.indexOf("UID:", startFrom);
		int iDataPrev = 0; // to prevent infinite loop
		// The loop stops when a search returns the same position as the last one. This happens
		// when no UID is left, since -1 repeats, or when a UID has no following @, because
		// startFrom does not advance.
		while (iData != iDataPrev) 
		{
			iDataPrev = iData;
			if(iData != -1)
			{
			
				int iDataEnd = ICS.indexOf("@", iData);
				if (iDataEnd != -1)
				{
				    if(iData<iDataEnd) 
					{
						if(ApplicationData.EP_DEBUG) Log.i("iCal","endPos: "+iDataEnd);
												
						String[] uid_array = ICS.substring(iData, iDataEnd).split("_");
						
						// UID format: org_conf_sessionid_user@host
						if (uid_array.length == 4)
						{								
							String session_id = uid_array[2];
							if(ApplicationData.EP_DEBUG) Log.i("iCal","ValidICS: "+session_id);
							nSessionsOnSched += 1; 
						}
						
						// The next search starts at this UID's @, so each UID is read only once.
						startFrom = iDataEnd;

		            }
				}
			} 
			iData = ICS.indexOf("UID:", startFrom);
		}
        
        return nSessionsOnSched;
	}

	/**
	 * Returns false only when the text does not start with BEGIN:VCALENDAR; otherwise it returns
	 * true even if no session was added. A session is added to the schedule only when it is not
	 * already there, with value "0". Every parsed id is removed from existSessionList, so the
	 * entries left afterwards are sessions missing from this file.
	 */
	public boolean ReadICS(Context context, String ICS, UserProfile up, AgendaTable agenda, Map<String, String> existSessionList) {
		// check that it's .ics file
		if (ICS.startsWith("BEGIN:VCALENDAR")){

			int startFrom = 0;

			int iData = ICS.indexOf("UID:", startFrom);
			int iDataPrev = 0; // to prevent infinite loop
			while (iData != iDataPrev) 
			{
				iDataPrev = iData;
				if(iData != -1)
				{

					int iDataEnd = ICS.indexOf("@", iData);
					if (iDataEnd != -1)
					{
					    if(iData<iDataEnd) 
						{
							String[] uid_array = ICS.substring(iData, iDataEnd).split("_");

							// UID format: org_conf_sessionid_user@host
							if (uid_array.length >= 4)
							{								
								String session_id = uid_array[2];
								boolean success = false;
								if (!up.ItemExists(context, "agenda", "schedule", session_id) && up.Add(context, "agenda", "schedule", session_id, "0", "store", session_id))
									success = true;
								if (existSessionList != null)
									existSessionList.remove(session_id);

								if (success) {
									if(ApplicationData.EP_DEBUG) Log.i("iCal","Added session: "+session_id);
								} else {
									if(ApplicationData.EP_DEBUG) Log.i("iCal","Unable to add session: "+session_id);
								}
							}

							startFrom = iDataEnd;

			            }
					}
				} 
				iData = ICS.indexOf("UID:", startFrom);
			}
			return true;
		} else {
			if(ApplicationData.EP_DEBUG) Log.e("iCal", "Invalid ICS file received: " + ICS);
		}

		return false;
	}
	

		
	String WriteICS_Header(String version, String orgname)
	{
		String sData="";
		
		sData += "BEGIN:VCALENDAR\n"; 
		sData += "VERSION:2.0\n"; 
		sData += "PRODID:-//" + orgname + "/NORBERA//EN\n"; 

		return sData; 
	}
	
	/**
	 * An empty argument leaves its property line out. An empty dtstamp also drops CATEGORIES and
	 * STATUS, and an empty description drops CLASS.
	 */
	String WriteICS_Entry(String orgname, String uid, String confname, String userName, String dtstamp, String dtstart, String dtend, String organizername, String organizeremail, String summary, String location, String description)
	{
		String sData="";
		
		sData += "BEGIN:VEVENT\n"; 
		sData += "UID:" + orgname + "_" + confname + "_" + uid + "_" +  userName+ "@app.example\n";
		
		if(!dtstamp.equals(""))
		{
		   sData += "CATEGORIES:MEETING\n"; 
		   sData += "STATUS:CONFIRMED\n"; 
		   sData += "DTSTAMP:" + dtstamp + "\n"; 
		}
		
		if(!organizername.equals(""))
			sData += "ORGANIZER:CN=" + organizername + ":MAILTO:" + organizeremail + "\n"; 
		
		if(!dtstart.equals("")) sData += "DTSTART:" + dtstart + "\n"; 
		if(!dtend.equals("")) sData += "DTEND:" + dtend + "\n"; 
		if(!summary.equals("")) sData += "SUMMARY:" + summary + "\n"; 
		if(!location.equals("")) sData += "LOCATION:" + location + "\n";		
		if(!description.equals("")) 
		{						
			// iCalendar text values must not contain raw line breaks, so newlines become the two
			// characters \n.
			sData += "DESCRIPTION:" + description.replace("\n", "\\n") + "\n"; 
			sData += "CLASS:PRIVATE\n";
		}
		
		sData += "END:VEVENT\n"; 
		
		return sData;
	}
	
	String WriteICS_Footer()
	{
		String sData="";
		sData += "END:VCALENDAR";
		return sData; 
	}
	
	public String CreateICS_FromSchedule(Context ctx, 
			UserProfile up, 
			AgendaTable agenda, 
			String userName, 
			String orgName,
			String confName, 
			boolean trueFalseUseDateTimeLocation
			)
	{
		ArrayList<String> schedData = new ArrayList<String>();
		String ICS;
		
		// With no scheduled sessions the result is an empty string, with no calendar header or
		// footer.
		int nItems = up.GetFieldArrayFromType("agenda", "schedule", schedData);
		
		if (nItems == 0)
			return "";
		
		ICS = WriteICS_Header("2", orgName);
		

		for (int i=0; i<nItems; i++) 
		{
				
				AgendaData adata = new AgendaData();

				String uid = schedData.get(i);
				if (trueFalseUseDateTimeLocation) 
				{
					// Sessions that are not found in the agenda table are skipped, so the file can
					// have fewer events than nItems.
					if (agenda.GetTableData(uid, adata)) 
					{
						String date = adata.GetDate();
						// Start and end become "date HH:MM" in 24-hour form and are then converted
						// to UTC. DTSTAMP uses the current conference-local time, converted the
						// same way.
						String timestart = date + " " + EPUtility.TsiTo24HourTimeNoSec(adata.GetStartInt());
						String timeend = date + " " + EPUtility.TsiTo24HourTimeNoSec(adata.GetStopInt());
						String speaker = adata.GetSpeaker(0);
						String location = adata.GetLocation();
						String sNowTime = EPUtility.GetUTCFromDateTime2(ctx, EPTime.GetDateTime(ctx, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM));
						String sTimeStart = EPUtility.GetUTCFromDateTime2(ctx, timestart);
						String sTimeEnd = EPUtility.GetUTCFromDateTime2(ctx, timeend);
						ICS += WriteICS_Entry(orgName, uid, confName, userName, sNowTime, sTimeStart, sTimeEnd, speaker, "", adata.GetTitle(), location, adata.GetDesc());							
					}
				} else {
					// Without date, time and location, each event has only its UID. That is still
					// enough for ReadICS to restore the schedule.
					ICS += WriteICS_Entry(orgName, uid, confName, userName, "", "", "", "", "", "", "", "");
				}
				
		}		
		
		ICS += WriteICS_Footer();
		
		if(ApplicationData.EP_DEBUG) Log.i("iCal",ICS);
		
		return ICS;
		
	}

}
