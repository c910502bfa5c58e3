package com.norbera.common.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EPUtilityTest
{
	@Test
	public void urnParsing()
	{
		String[] act = new String[1];
		String[] typ = new String[1];
		ArrayList<String> vals = new ArrayList<String>();

		// with values: ',' and '|' both separate, ':' inside the values stays
		assertTrue(EPUtility.ParseURNForTypeAndActivity("urn:norbera:all:issue:volissue:12,3", act, typ, vals));
		assertEquals("issue", act[0]);
		assertEquals("volissue", typ[0]);
		assertEquals(Arrays.asList("12", "3"), vals);
		vals.clear();
		assertTrue(EPUtility.ParseURN("urn:norbera:all:agenda:id:7|9", "agenda", "id", vals));
		assertEquals(Arrays.asList("7", "9"), vals);
		vals.clear();
		// A ':' inside a value is kept, so a full URL survives as a single value.
		assertTrue(EPUtility.ParseURN("urn:norbera:all:webview:link:http://h/a.html", "webview", "link", vals));
		assertEquals(Arrays.asList("http://h/a.html"), vals);

		// without values, and without a type
		vals.clear();
		// "::" gives an empty type and no values.
		assertTrue(EPUtility.ParseURNForTypeAndActivity("urn:norbera:all:mapview::", act, typ, vals));
		assertEquals("mapview", act[0]);
		assertEquals("", typ[0]);
		assertTrue(vals.isEmpty());
		assertTrue(EPUtility.ParseURN("urn:norbera:all:event::", "event", "", vals));
		assertTrue(vals.isEmpty());

		// another activity or type does not match and leaves the list alone
		assertFalse(EPUtility.ParseURN("urn:norbera:all:event:id:42", "event", "start", vals));
		assertTrue(vals.isEmpty());

		// malformed
		assertFalse(EPUtility.IsURN("http://www.example.org/"));
		assertFalse(EPUtility.ParseURNForTypeAndActivity("http://www.example.org/", act, typ, vals));
		assertFalse(EPUtility.ParseURNForTypeAndActivity("urn:norbera:all", act, typ, vals));
		// An empty activity makes the URN malformed even when type and values are present.
		assertFalse(EPUtility.ParseURNForTypeAndActivity("urn:norbera:all::id:3", act, typ, vals));
		assertTrue(vals.isEmpty());

		// an id URN needs numeric ids
		assertTrue(EPUtility.IsUrnIdValid(null, "urn:norbera:all:agenda:id:12"));
		// An id URN is valid only with a non-empty numeric id.
		assertFalse(EPUtility.IsUrnIdValid(null, "urn:norbera:all:agenda:id:"));
		assertFalse(EPUtility.IsUrnIdValid(null, "urn:norbera:all:agenda:id:x1"));
	}

	@Test
	public void timesAcrossMidnight()
	{
		// the "now + 15 minutes" window of the Now screen late in the evening stays after its start as text
		String start = EPUtility.TsiTo24HourTime(String.valueOf(23 * 60 + 50));
		String stop = EPUtility.TsiTo24HourTime(23 * 60 + 50 + 15);
		assertEquals("23:50:00", start);
		assertEquals("24:05:00", stop);
		assertTrue(start.compareTo(stop) < 0);
		assertEquals("00:00", EPUtility.TsiTo24HourTimeNoSec(0));

		// database forms back to minutes since midnight
		assertEquals(0, EPUtility.TimeSinceMidnight("2016-03-17 00:00:00"));
		assertEquals(23 * 60 + 59, EPUtility.TimeSinceMidnight("23:59:59"));
		assertEquals(23 * 60 + 59, EPUtility.GetTimeInMinutesFromDateTime("2016-03-16 23:59:00"));
		assertEquals(5, EPUtility.GetTimeInMinutesFromTime("00:05:00"));

		// the day after midnight is a later date
		assertEquals("2016-03-17", EPUtility.GetDateFromDateTime("2016-03-17 00:05:00"));
		// CompareDate2 takes yyyy-MM-dd and CompareDate takes MM/dd/yyyy; both return -1, 0 or 1.
		assertEquals(-1, EPUtility.CompareDate2("2016-03-16", "2016-03-17"));
		assertEquals(0, EPUtility.CompareDate2("2016-03-17", "2016-03-17"));
		assertEquals(1, EPUtility.CompareDate("01/01/2017", "12/31/2016"));
	}
}
