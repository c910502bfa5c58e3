package com.norbera.common.Util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class EPTimeTest
{
	private final TimeZone saved = TimeZone.getDefault();

	@After
	public void restore()
	{
		TimeZone.setDefault(saved);
	}

	@Test
	public void eventClockAndUtc()
	{
		// a device far from the event: the event's times must not be read on the device's clock
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		Context ctx = RuntimeEnvironment.getApplication();

		// 2016-03-16 23:30:00 UTC
		long utc = 1458171000000L;
		assertEquals(utc, EPTime.GetUtcMs(ctx, "2016-03-16 23:30:00", EPTime.LOC_UTC));
		// Seconds may be left out.
		assertEquals(utc, EPTime.GetUtcMs(ctx, "2016-03-16 23:30", EPTime.LOC_UTC));

		TimeZone event = EPTime.GetTimeZone(ctx, EPTime.LOC_CONF);
		long conf = EPTime.GetUtcMs(ctx, "2016-03-16 23:30:00", EPTime.LOC_CONF);
		// LOC_CONF reads the text as wall time in the event's zone: the result is the same text
		// read as UTC minus that zone's offset at that instant.
		assertEquals(utc - event.getOffset(conf), conf);
		// GetTimeMs reads times on the event's clock, not the device's.
		assertEquals(conf, EPUtility.GetTimeMs(ctx, "2016-03-16 23:30:00"));

		// an event time late in the evening goes to iCal as UTC, on the date the zone gives
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(f.format(new java.util.Date(conf)), EPUtility.GetUTCFromDateTime2(ctx, "2016-03-16 23:30"));

		// unreadable text
		assertEquals(0, EPTime.GetUtcMs(ctx, "March 16", EPTime.LOC_CONF));
	}
}
