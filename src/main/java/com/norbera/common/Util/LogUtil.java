package com.norbera.common.Util;

import android.util.Log;

// Logging of the NorbeRa framework; callers guard with ApplicationData.EP_DEBUG / EP_SQL_DEBUG where they mean to
public class LogUtil
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg)
	{
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void sql(String tag, String msg)
	{
		Log.d(tag, "SQL: " + msg);
	}
}
