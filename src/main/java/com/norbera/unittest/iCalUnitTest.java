/*
 * Runs a round-trip check of the iCal class. A fixed two-event calendar string is parsed into the
 * agenda table with ReadICS, then the schedule is written back out with CreateICS_FromSchedule and
 * compared with the input. The handler is notified as the test progresses and is told at the end
 * whether it passed. The test passes only if parsing empties the expected-event map and the
 * regenerated text equals the input exactly.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.iCal;

import java.util.HashMap;
import java.util.Map;

public class iCalUnitTest extends UnitTest
{
	public iCalUnitTest(Activity activity, UnitTestHandler handler)
	{
		super(activity, handler);
		name = "ICS Parse Test";
	}
	
	@Override
	public int Run(Context context)
	{
		Log("Testing iCal format");
		result = 1;
		handler.UnitTestUpdate();
		iCal ical = new iCal();
		
		// The manifest download for the test package is requested before the agenda table is
		// fetched from ApplicationData.
		ApplicationData.GetManifestDownload(context, "com.norbera.unittest");
		AgendaTable agenda = (AgendaTable)ApplicationData.GetTable(context, "agenda");
		String ics = "BEGIN:VCALENDAR\n"
	    +"VERSION:2.0\n"
	    +"PRODID:-//SampleVendor/NORBERA//EN\n"
	    +"BEGIN:VEVENT\n"
	    +"UID:SampleVendor_SampleConf11_2003_sample@calendar.example\n"
	    +"CATEGORIES:MEETING\n"
	    +"STATUS:CONFIRMED\n"
	    +"DTSTAMP:20110321T184455Z\n"
	    +"DTSTART:20110603T130000Z\n"
	    +"DTEND:20110603T141500Z\n"
	    +"SUMMARY:Implementing a Quality Research Program in a Community Setting\n"
	    +"DESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\n"
	    +"CLASS:PRIVATE\n"
	    +"END:VEVENT\n"
	    +"BEGIN:VEVENT\n"
	    +"UID:Test_Event0_2004_sample@calendar.example\n"
	    +"CATEGORIES:MEETING\n"
	    +"STATUS:CONFIRMED\n"
	    +"DTSTAMP:20110321T184455Z\n"
	    +"DTSTART:20110603T130000Z\n"
	    +"DTEND:20110603T141500Z\n"
	    +"SUMMARY:Implementing a Quality Research Program in a Community Setting\n"
	    +"DESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\n"
	    +"CLASS:PRIVATE\n"
	    +"END:VEVENT\n"
	    +"END:VCALENDAR\n";
		Map<String, String> addedEvents = new HashMap<String, String>();
		// Each key matches a segment of one of the two UIDs above, one key per event.
		addedEvents.put("2003", "2003");
		addedEvents.put("2004", "2004");
		ical.ReadICS(context, ics, ApplicationData.GetUserProfile(context), agenda, addedEvents);
		// Parsing succeeded when every expected event has been taken out of the map
		if(addedEvents.size()==0)
		{
			Log("ICS Test: Success");
			result = 1;
			handler.UnitTestUpdate();
			String eventName = ApplicationData.GetDefine(context, "EP_ORG_NAME");
			String environName = ApplicationData.GetDefine(context, "EP_PROJECT_NAME");
			String outICS = ical.CreateICS_FromSchedule(context, ApplicationData.GetUserProfile(context),
					agenda, "", eventName, environName, false);
			Log.i("iCalUnitTest", outICS);
			// The comparison is exact, so any difference in property order, line endings or
			// whitespace in the generated text counts as a failure.
			if(outICS.equals(ics))
			{
				Log("ICS Test compare: Success");
				// Only this path sets result to 0; every failure path sets it to -1.
				result = 0;
				handler.UnitTestFinished(true);
				return result;
			}
			else
			{
				Log("ICS Test compare: Failure");
				result = -1;
				handler.UnitTestFinished(false);
				return 0;
			}
		}
		else
		{
			Log("ICS Test: Failure");
			result = -1;
			handler.UnitTestFinished(false);
			return 0;
		}
	}

	
}
