package com.norbera.common.Util;

import android.content.Context;

import com.norbera.common.ApplicationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// The clock of the event (define TIMEZONE) and of UTC
public class EPTime
{
	private static final String TAG = "EPTime";

	// which clock
	public static final int LOC_CONF = 0;
	public static final int LOC_UTC = 1;

	// text forms
	public static final int FORMAT_YYYY_MM_DD = 0;
	public static final int FORMAT_YYYY_MM_DD_HH_MM_SS = 1;
	public static final int FORMAT_MM_DD_YYYY = 2;
	public static final int FORMAT_YYYY_MM_DD_HH_MM = 3;
	public static final int FORMAT_MM_DD_YYYY_HH_MM = 4;
	public static final int FORMAT_HH_MM = 5;

	private static final String[] formats = { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", "yyyy-MM-dd HH:mm",
		"MM/dd/yyyy HH:mm", "HH:mm" };

	// Time zone of the clock: the event's (define TIMEZONE, e.g. America/New_York) or UTC
	static TimeZone GetTimeZone(Context context, int loc)
	{
		if(loc == LOC_CONF)
		{
			String tz = ApplicationData.GetDefine(context, "TIMEZONE");
			if(tz != null && tz.length() > 0)
				return TimeZone.getTimeZone(tz);
			return TimeZone.getDefault();
		}
		return TimeZone.getTimeZone("UTC");
	}

	// Current date/time of the clock in the given text form
	public static String GetDateTime(Context context, int loc, int format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(formats[format], Locale.US);
		sdf.setTimeZone(GetTimeZone(context, loc));
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	// Seconds since the epoch
	public static long GetTimeSec(Context context, int loc)
	{
		return GetTimeMs(context, loc) / 1000;
	}

	// Milliseconds since the epoch (the same instant on both clocks)
	public static long GetTimeMs(Context context, int loc)
	{
		return System.currentTimeMillis();
	}

	// Minutes since midnight on the clock
	public static int GetMinuteOfDay(Context context, int loc)
	{
		Calendar cal = Calendar.getInstance(GetTimeZone(context, loc));
		cal.setTimeInMillis(System.currentTimeMillis());
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	// Milliseconds since the epoch of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm", "yyyy-MM-dd") time read on the clock; 0 if unreadable
	public static long GetUtcMs(Context context, String dateTime, int loc)
	{
		String form = formats[FORMAT_YYYY_MM_DD_HH_MM_SS];
		if(dateTime.length() == 16)
			form = formats[FORMAT_YYYY_MM_DD_HH_MM];
		else if(dateTime.length() == 10)
			form = formats[FORMAT_YYYY_MM_DD];

		SimpleDateFormat sdf = new SimpleDateFormat(form, Locale.US);
		sdf.setTimeZone(GetTimeZone(context, loc));
		try
		{
			return sdf.parse(dateTime).getTime();
		}
		catch(ParseException e)
		{
			LogUtil.e(TAG, "GetUtcMs: unable to parse: " + dateTime);
			return 0;
		}
	}
}
