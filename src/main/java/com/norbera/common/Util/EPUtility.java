package com.norbera.common.Util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.norbera.common.ApplicationData;
import com.norbera.common.EPTable;
import com.norbera.common.EventDetailActivity;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.Data.TableData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EPUtility
{
	private static final String TAG = "EPUtility";
	private static final String URN_PREFIX = "urn:norbera:";
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	// Languages of the Localization file's columns, in order
	private static final String[] LOCAL_LANGUAGES = { "en" };

	private static float density = 0;

	//======================================================================== URNs
	// urn:norbera:<scope>:<act>:<type>:<values>, values separated by ',' or '|'

	public static boolean IsURN(String str)
	{
		return str != null && str.startsWith(URN_PREFIX);
	}

	// Splits a URN into its activity, type and values; false if it is not a URN with an activity
	public static boolean ParseURNForTypeAndActivity(String urn, String[] activity, String[] type, ArrayList<String> valueList)
	{
		if(!IsURN(urn))
			return false;

		String[] parts = urn.split(":", 6);
		if(parts.length < 4 || parts[3].length() == 0)
		{
			if(ApplicationData.EP_DEBUG) LogUtil.e(TAG, "ParseURN: malformed urn: " + urn);
			return false;
		}

		activity[0] = parts[3];
		type[0] = parts.length > 4 ? parts[4] : "";
		if(parts.length > 5 && parts[5].length() > 0)
		{
			for(String val : parts[5].split("[,|]"))
				valueList.add(val);
		}
		return true;
	}

	// True if the URN has the given activity and type; its values are then added to valueList
	public static boolean ParseURN(String urn, String activity, String type, ArrayList<String> valueList)
	{
		String[] act = new String[1];
		String[] typ = new String[1];
		ArrayList<String> values = new ArrayList<String>();

		if(ParseURNForTypeAndActivity(urn, act, typ, values) && act[0].equals(activity) && typ[0].equals(type))
		{
			valueList.addAll(values);
			return true;
		}
		return false;
	}

	// A URN whose "id" values are all numbers (a URN of any other type is valid)
	public static boolean IsUrnIdValid(Activity activity, String urn)
	{
		String[] act = new String[1];
		String[] typ = new String[1];
		ArrayList<String> values = new ArrayList<String>();

		if(!ParseURNForTypeAndActivity(urn, act, typ, values))
			return false;
		if(!typ[0].equals("id"))
			return true;
		if(values.size() == 0)
			return false;
		for(String val : values)
		{
			if(!IsNumber(val))
				return false;
		}
		return true;
	}

	// An http(s) link that carries a URN in its "urn" query parameter
	public static boolean IsURNEmbbeddedURL(String str)
	{
		if(!IsHTTP(str))
			return false;
		try
		{
			return IsURN(Uri.parse(str).getQueryParameter("urn"));
		}
		catch(UnsupportedOperationException e)
		{
			return false;
		}
	}

	// Title of the item an "id" URN points to (agenda, speakers, members, expo, media, ...), from its table
	public static boolean GeTitleFromURN(NorbeRaActivity activity, String urn, String[] title)
	{
		String[] act = new String[1];
		String[] typ = new String[1];
		ArrayList<String> values = new ArrayList<String>();

		if(!ParseURNForTypeAndActivity(urn, act, typ, values) || !typ[0].equals("id") || values.size() != 1)
			return false;

		String tableName = act[0].equals("expo") ? "exhibitors" : act[0];
		EPTable table = ApplicationData.GetTable(activity, tableName);
		if(table == null)
			return false;

		TableData data = table.CreateDataObject();
		if(data == null || !table.GetItemFromId(values.get(0), data))
			return false;

		title[0] = table.GetTitleFromData(data);
		return true;
	}

	public static boolean IsHTTP(String str)
	{
		if(str == null)
			return false;
		String s = str.toLowerCase(Locale.US);
		return s.startsWith("http://") || s.startsWith("https://");
	}

	public static boolean IsMECARD(String str)
	{
		return str != null && str.toUpperCase(Locale.US).startsWith("MECARD:");
	}

	public static boolean IsNumber(String str)
	{
		return str != null && str.matches("-?[0-9]+(\\.[0-9]+)?");
	}

	// Fills the ##CONFID##/++CONFID++ and ##USERNAME##/++USERNAME++ placeholders; bEncode url-encodes the values
	public static String ModifyURLWithHashCodes(Context context, String url, boolean bEncode)
	{
		if(url == null)
			return url;

		String confid = ApplicationData.GetCurrentConfid(context);
		String username = ApplicationData.GetUsername(context, "urn:norbera:udent:userprofile");
		if(username == null)
			username = "";
		if(bEncode)
		{
			confid = Uri.encode(confid);
			username = Uri.encode(username);
		}

		return url.replace("##CONFID##", confid).replace("++CONFID++", confid)
				.replace("##USERNAME##", username).replace("++USERNAME++", username);
	}

	// As ModifyURLWithHashCodes, plus the ##ID##/++ID++ placeholder
	public static String ModifyURLWithHashCodesPlusID(Activity activity, String url, boolean bEncode, String id)
	{
		String value = ModifyURLWithHashCodes(activity, url, bEncode);
		if(value == null || id == null)
			return value;
		String idVal = bEncode ? Uri.encode(id) : id;
		return value.replace("##ID##", idVal).replace("++ID++", idVal);
	}

	// urn:norbera:all:file:res:<name> (an image of the app's assets) -> file:///android_asset/images/<name>.png
	public static String StringByReplacingResourceImgPathHashCode(String str)
	{
		ArrayList<String> values = new ArrayList<String>();
		if(ParseURN(str, "file", "res", values) && values.size() > 0)
		{
			String name = values.get(0);
			if(!name.contains("."))
				name += ".png";
			return "file:///android_asset/images/" + name;
		}
		return str;
	}

	//======================================================================== strings

	// The define named by key when captions are enabled (EP_ENABLE_CAPTIONS) and it is set, else the given caption
	public static String CaptionOverride(Context context, String key, String caption)
	{
		if(ApplicationData.GetDefine(context, "EP_ENABLE_CAPTIONS").equals("true"))
		{
			String define = ApplicationData.GetDefine(context, key);
			if(define != null && define.length() > 0)
				return define;
		}
		return caption;
	}

	// Makes a search word or phrase safe inside a quoted SQL LIKE term
	public static String ConditionSearchTermForQuery(String term)
	{
		return term.trim().replace("'", "''");
	}

	// Joins the items with the separator; bQuote puts each in single quotes (for SQL "IN (...)")
	public static String CreateSeparatedString(AbstractCollection<String> items, String separator, boolean bQuote)
	{
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = items.iterator();
		while(it.hasNext())
		{
			if(sb.length() > 0)
				sb.append(separator);
			String item = it.next();
			sb.append(bQuote ? "'" + item + "'" : item);
		}
		return sb.toString();
	}

	// Cuts the string to at most len characters; bEllipsis marks a cut with "..."
	public static String TruncateString(String str, int len, boolean bEllipsis)
	{
		if(str == null || str.length() <= len)
			return str;
		if(bEllipsis && len > 3)
			return str.substring(0, len - 3) + "...";
		return str.substring(0, len);
	}

	// Cuts the string so its UTF-8 form has at most maxBytes bytes, never splitting a character
	public static String truncateWhenUTF8(String str, int maxBytes)
	{
		int bytes = 0;
		for(int i = 0; i < str.length(); )
		{
			int cp = str.codePointAt(i);
			int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
			if(bytes + n > maxBytes)
				return str.substring(0, i);
			bytes += n;
			i += Character.charCount(cp);
		}
		return str;
	}

	public static String GetLastPathItemFromString(String path)
	{
		int idx = path.lastIndexOf('/');
		return idx >= 0 ? path.substring(idx + 1) : path;
	}

	// Last item of the url's path (no query)
	public static String GetURLPathExtension(String url)
	{
		String path = Uri.parse(url).getPath();
		return path == null ? "" : GetLastPathItemFromString(path);
	}

	// Extension of the url's file ("pdf"), "" if none
	public static String GetURLExt(String url)
	{
		String name = GetURLPathExtension(url);
		int idx = name.lastIndexOf('.');
		return idx >= 0 ? name.substring(idx + 1) : "";
	}

	//======================================================================== hashes

	private static String Digest(String algorithm, String str)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] hash = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : hash)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			LogUtil.e(TAG, algorithm + ": " + e.getLocalizedMessage());
		}
		catch(UnsupportedEncodingException e)
		{
			LogUtil.e(TAG, algorithm + ": " + e.getLocalizedMessage());
		}
		return "";
	}

	public static String MD5(String str)
	{
		return Digest("MD5", str);
	}

	public static String md5(String str)
	{
		return Digest("MD5", str);
	}

	// The first 20 hex digits of the SHA-1 of the string
	public static String SHA1_20(String str)
	{
		String sha1 = Digest("SHA-1", str);
		return sha1.length() > 20 ? sha1.substring(0, 20) : sha1;
	}

	//======================================================================== content download authentication

	// HTTP Basic user sent with every content download
	public static String GenAuthParam1()
	{
		return "norbera";
	}

	// HTTP Basic password sent with every content download: generated from the user
	public static String GenAuthParam2()
	{
		return MD5(GenAuthParam1() + ":EP7").substring(0, 12);
	}

	//======================================================================== density

	// Reads the screen density used by DP
	public static void GetDensity(NorbeRaActivity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	private static float Density()
	{
		if(density == 0)
			density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
		return density;
	}

	// Device-independent pixels to pixels
	public static int DP(int dp)
	{
		return (int) (dp * Density() + 0.5f);
	}

	// Pixels to device-independent pixels
	public static int GetDPSize(int px)
	{
		return (int) (px / Density() + 0.5f);
	}

	public static int PixelWidth(Drawable drawable)
	{
		return drawable.getIntrinsicWidth();
	}

	public static int PixelHeight(Drawable drawable)
	{
		return drawable.getIntrinsicHeight();
	}

	public static boolean ColorIsLight(int color)
	{
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance > 160;
	}

	//======================================================================== dates and times
	// database forms: date yyyy-MM-dd, time HH:mm:ss, date/time yyyy-MM-dd HH:mm:ss

	private static final String DB_DATE = "yyyy-MM-dd";
	private static final String DB_TIME = "HH:mm:ss";
	private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String HR_DATE = "MM/dd/yyyy";
	private static final String HR_TIME = "hh:mm a";

	private static Date Parse(String form, String str)
	{
		try
		{
			return new SimpleDateFormat(form, Locale.US).parse(str);
		}
		catch(ParseException e)
		{
			LogUtil.e(TAG, "Unable to parse " + str + " as " + form);
			return null;
		}
	}

	private static String Format(String form, Date date)
	{
		return new SimpleDateFormat(form, Locale.US).format(date);
	}

	// Minutes since midnight of "HH:mm:ss" or "yyyy-MM-dd HH:mm:ss"; 0 if unreadable
	public static int TimeSinceMidnight(String fieldValue)
	{
		int minutes = 0;
		if(fieldValue != null)
		{
			String[] dateTimeElems = fieldValue.trim().split(" ");
			String[] timeElems = dateTimeElems[dateTimeElems.length - 1].split(":");
			if(timeElems.length == 3)
				minutes = Integer.parseInt(timeElems[0]) * 60 + Integer.parseInt(timeElems[1]);
		}
		return minutes;
	}

	// Minutes since midnight of "HH:mm:ss" (or "HH:mm")
	public static int GetTimeInMinutesFromTime(String time)
	{
		String[] elems = time.trim().split(":");
		if(elems.length < 2)
			return 0;
		return Integer.parseInt(elems[0]) * 60 + Integer.parseInt(elems[1]);
	}

	// Minutes since midnight of "yyyy-MM-dd HH:mm:ss"
	public static int GetTimeInMinutesFromDateTime(String dateTime)
	{
		String[] elems = dateTime.trim().split(" ");
		return elems.length == 2 ? GetTimeInMinutesFromTime(elems[1]) : 0;
	}

	// "yyyy-MM-dd" of "yyyy-MM-dd HH:mm:ss"
	public static String GetDateFromDateTime(String dateTime)
	{
		return dateTime.trim().split(" ")[0];
	}

	// Minutes since midnight -> "HH:mm:ss"; minutes past the day's end count on (24:10:00), so a window that crosses midnight still compares as text
	public static String TsiTo24HourTime(int minutes)
	{
		return String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
	}

	public static String TsiTo24HourTime(String minutes)
	{
		return TsiTo24HourTime(Integer.parseInt(minutes.trim()));
	}

	// Minutes since midnight -> "HH:mm"
	public static String TsiTo24HourTimeNoSec(int minutes)
	{
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	private static int Sign(int n)
	{
		return n < 0 ? -1 : (n > 0 ? 1 : 0);
	}

	// Compares two "MM/dd/yyyy" dates: -1, 0, 1
	public static int CompareDate(String date1, String date2)
	{
		Date d1 = Parse(HR_DATE, date1);
		Date d2 = Parse(HR_DATE, date2);
		if(d1 == null || d2 == null)
			return Sign(date1.compareTo(date2));
		return Sign(d1.compareTo(d2));
	}

	// Compares two "yyyy-MM-dd" dates: -1, 0, 1
	public static int CompareDate2(String date1, String date2)
	{
		return Sign(date1.trim().compareTo(date2.trim()));
	}

	// Milliseconds since the epoch of a "yyyy-MM-dd HH:mm:ss" time of the event (define TIMEZONE)
	public static long GetTimeMs(Context context, String dateTime)
	{
		return EPTime.GetUtcMs(context, dateTime, EPTime.LOC_CONF);
	}

	// True if the event time "yyyy-MM-dd HH:mm:ss" is still to come
	public static boolean InFuture(Context context, String dateTime)
	{
		return GetTimeMs(context, dateTime) > EPTime.GetTimeMs(context, EPTime.LOC_UTC);
	}

	// Event time "yyyy-MM-dd HH:mm[:ss]" -> UTC in iCal form "yyyyMMdd'T'HHmmss'Z'"
	public static String GetUTCFromDateTime2(Context context, String dateTime)
	{
		long ms = EPTime.GetUtcMs(context, dateTime, EPTime.LOC_CONF);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(ms));
	}

	// "HH:mm:ss" -> the device's time form (12 or 24 hour); "" stays ""
	public static String GetLocalizedTime2(Context context, String time)
	{
		if(time == null || time.length() == 0)
			return "";
		Date d = Parse(time.length() == 5 ? "HH:mm" : DB_TIME, time.trim());
		if(d == null)
			return time;
		return Format(DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a", d);
	}

	private static Calendar DBDateToCalendar(String date)
	{
		Date d = date == null ? null : Parse(DB_DATE, date.trim());
		if(d == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal;
	}

	private static final int[] MONTHS = { EPLocal.LOC_MONTH_JAN, EPLocal.LOC_MONTH_FEB, EPLocal.LOC_MONTH_MAR,
		EPLocal.LOC_MONTH_APR, EPLocal.LOC_MONTH_MAY, EPLocal.LOC_MONTH_JUN, EPLocal.LOC_MONTH_JUL,
		EPLocal.LOC_MONTH_AUG, EPLocal.LOC_MONTH_SEP, EPLocal.LOC_MONTH_OCT, EPLocal.LOC_MONTH_NOV, EPLocal.LOC_MONTH_DEC };
	private static final int[] DAYS = { EPLocal.LOC_DAY_SUNDAY, EPLocal.LOC_DAY_MONDAY, EPLocal.LOC_DAY_TUESDAY,
		EPLocal.LOC_DAY_WEDNESDAY, EPLocal.LOC_DAY_THURSDAY, EPLocal.LOC_DAY_FRIDAY, EPLocal.LOC_DAY_SATURDAY };

	// "yyyy-MM-dd" -> "Mar 16" (localized month)
	public static String GetLocalizedShortDate2(Context context, String date)
	{
		Calendar cal = DBDateToCalendar(date);
		if(cal == null)
			return date;
		return EPLocal.GetString(MONTHS[cal.get(Calendar.MONTH)]) + " " + cal.get(Calendar.DAY_OF_MONTH);
	}

	// "yyyy-MM-dd" -> "Wednesday, Mar 16"
	public static String ConvertDateToDayOfWeekPlusShortDate(Context context, String date)
	{
		Calendar cal = DBDateToCalendar(date);
		if(cal == null)
			return date;
		return EPLocal.GetString(DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]) + ", " + GetLocalizedShortDate2(context, date);
	}

	// "yyyy-MM-dd" -> "Wednesday, Mar 16, 2016"
	public static String GetLocalizedLongDate2(NorbeRaActivity activity, String date)
	{
		Calendar cal = DBDateToCalendar(date);
		if(cal == null)
			return date;
		return ConvertDateToDayOfWeekPlusShortDate(activity, date) + ", " + cal.get(Calendar.YEAR);
	}

	public static Date DBDateToDate(String date)
	{
		return Parse(DB_DATE, date);
	}

	public static Date DBTimeToDate(String time)
	{
		return Parse(DB_TIME, time);
	}

	// "yyyy-MM-dd" -> "MM/dd/yyyy"
	public static String DBDateToHRDate(String date)
	{
		Date d = DBDateToDate(date);
		return d == null ? date : Format(HR_DATE, d);
	}

	public static CharSequence DateToHRDate(Date date)
	{
		return Format(HR_DATE, date);
	}

	public static CharSequence DateToHRTime(Date date)
	{
		return Format(HR_TIME, date);
	}

	// "MM/dd/yyyy" -> "yyyy-MM-dd"
	public static String HRDateToDBDate(String date)
	{
		Date d = Parse(HR_DATE, date);
		return d == null ? "" : Format(DB_DATE, d);
	}

	// "hh:mm AM" -> "HH:mm:ss"
	public static String HRTimeToDBTime(String time)
	{
		Date d = Parse(HR_TIME, time);
		return d == null ? "" : Format(DB_TIME, d);
	}

	//======================================================================== files

	private static boolean CopyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int n;
		while((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		out.close();
		in.close();
		return true;
	}

	// Copies an asset to the file of that name in the event's local directory
	public static boolean CopyAssetToFile(Context context, String assetPath, String fileName)
	{
		try
		{
			InputStream in = context.getAssets().open(assetPath);
			return CopyStream(in, new FileOutputStream(ApplicationData.GetLocalPath(context, fileName)));
		}
		catch(IOException e)
		{
			LogUtil.e(TAG, "CopyAssetToFile: " + assetPath + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	public static boolean CopyFileToFile(Context context, String srcPath, String dstPath)
	{
		try
		{
			return CopyStream(new FileInputStream(srcPath), new FileOutputStream(dstPath));
		}
		catch(IOException e)
		{
			LogUtil.e(TAG, "CopyFileToFile: " + srcPath + " -> " + dstPath + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	// Unzips a zip asset: its first entry becomes the local file fileName
	public static boolean UnzipAssetToFile(Activity activity, String assetPath, String fileName)
	{
		return UnzipAssetToFile(activity, assetPath, fileName, false);
	}

	// bAllEntries: every entry goes to the local directory under its own name (fileName unused)
	public static boolean UnzipAssetToFile(Activity activity, String assetPath, String fileName, boolean bAllEntries)
	{
		try
		{
			InputStream in = activity.getAssets().open(assetPath);
			boolean ok = UnzipStream(in, ApplicationData.GetLocalPath(activity, ""), bAllEntries ? null : fileName);
			in.close();
			return ok;
		}
		catch(IOException e)
		{
			LogUtil.e(TAG, "UnzipAssetToFile: " + assetPath + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	// Unzips dir + zipName into dir
	public static boolean Unzip(String dir, String zipName)
	{
		try
		{
			InputStream in = new FileInputStream(dir + zipName);
			boolean ok = UnzipStream(in, dir, null);
			in.close();
			return ok;
		}
		catch(IOException e)
		{
			LogUtil.e(TAG, "Unzip: " + dir + zipName + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	// false if the stream is not a zip (no entry)
	private static boolean UnzipStream(InputStream in, String dir, String singleFileName) throws IOException
	{
		ZipInputStream zis = new ZipInputStream(in);
		boolean any = false;
		ZipEntry entry;
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		File base = new File(dir);

		while((entry = zis.getNextEntry()) != null)
		{
			File out = new File(base, singleFileName != null ? singleFileName : entry.getName());
			if(!out.getCanonicalPath().startsWith(base.getCanonicalPath()))
				throw new IOException("zip entry outside the target: " + entry.getName());

			if(entry.isDirectory())
			{
				out.mkdirs();
			}
			else
			{
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				int n;
				while((n = zis.read(buffer)) > 0)
					fos.write(buffer, 0, n);
				fos.close();
			}
			any = true;
			if(singleFileName != null)
				break;
		}
		zis.close();
		return any;
	}

	public static void DeleteRecursive(File file)
	{
		if(file.isDirectory())
		{
			File[] children = file.listFiles();
			if(children != null)
				for(File child : children)
					DeleteRecursive(child);
		}
		file.delete();
	}

	// Free MB of internal storage
	public static long GetInternalDiskSpace(EventDetailActivity activity)
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	//======================================================================== bitmaps and views

	public static Bitmap CreateBitampFromAssets(Context context, String assetPath)
	{
		try
		{
			InputStream in = context.getAssets().open(assetPath);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		}
		catch(IOException e)
		{
			LogUtil.e(TAG, "CreateBitampFromAssets: " + assetPath + ": " + e.getLocalizedMessage());
			return null;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float roundPx = DP(8);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// Releases the drawables of a view tree
	public static void UnbindDrawables(View view)
	{
		if(view == null)
			return;
		if(view.getBackground() != null)
			view.getBackground().setCallback(null);
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++)
				UnbindDrawables(group.getChildAt(i));
			if(!(view instanceof android.widget.AdapterView))
				group.removeAllViews();
		}
	}

	//======================================================================== locale and location

	// Column of the Localization file for the device's language (0, English, when it has none)
	public static int GetLocalForAtivLocal(NorbeRaActivity activity)
	{
		String lang = Locale.getDefault().getLanguage();
		for(int i = 0; i < LOCAL_LANGUAGES.length; i++)
			if(LOCAL_LANGUAGES[i].equals(lang))
				return i;
		return 0;
	}

	// The user turned location off on the device
	public static boolean locationServicesOptOut()
	{
		LocationManager lm = (LocationManager) ApplicationData.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		return lm == null || !lm.isLocationEnabled();
	}

	public static boolean locationServicesGpsAvailable(NorbeRaActivity activity)
	{
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean locationServicesNetworkAvailable(NorbeRaActivity activity)
	{
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean locationServicesBluetoothAvailable()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
