/*
 * Builds one session cell with a time range and date stacked on the left and a location and
 * session number on the right, and forwards taps on the time, date or location text to a
 * caller-supplied handler. SetParameters must run before BuildView, because BuildView reads the
 * stored strings, colors and handler when it creates the text views. Each clickable view carries
 * an integer tag taken from a fixed string's hash code, and onClick compares a tapped view's tag
 * against those values to choose which handler method to call.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.MapsTable;
import com.norbera.common.Util.EPUtility;

public class DefinesTimeLocCellView extends DefinesView implements View.OnClickListener
{
	//	data
	String timeStr = "";
	String endTimeStr = "";
	String dateStr = "";
	String locationStr = "";
	String sessnumStr = "";
	/**
	 * The tags are hash codes of constant strings, so they have the same value on every run;
	 * setTag boxes them as Integer, and onClick's equals compares the boxed values.
	 */
	private static int TIME_VIEW = "session_time_tag".hashCode();
	private static int DATE_VIEW = "session_date_tag".hashCode();
	private static int LOC_VIEW = "session_loc_tag".hashCode();
	
	//TEXT COLOR AND BACKGROUND COLOR
	String textColor, backgroundColor;
	int textColorInt;
	
	//	UI
	TextView timeTv = null;
	TextView dateTv = null;
	TextView locTv = null;
	TextView sesTv = null;
	
	DefinesTimeLocCellViewHandler handler = null;
	
	public DefinesTimeLocCellView(Context context) 
	{
		super(context);
	}
	
	/**
	 * A null argument leaves the previous value in place, which starts as an empty string. Date,
	 * location and session number are trimmed, but time and end time are kept as given. The
	 * handler is replaced even when null, which stops click forwarding.
	 */
	public void SetParameters(String time, String endTime, String date, String location, String sessnum, 
							  DefinesTimeLocCellViewHandler hndl, String textcolor, String backgroundcolor) 
	{
		if  (time != null) 
			timeStr = time;
		
		if  (endTime != null) 
			endTimeStr = endTime;
		
		if  (date != null)
		{
			dateStr = date.trim();
		}
		if  (location != null) 
		{
			locationStr = location.trim();
		}
		
		if  (sessnum != null) 
		{
			sessnumStr = sessnum.trim();
		}
		
		handler = hndl;
		
		// textColorInt colors only the location and session number views; the time and date views
		// use the banner color instead.
		if (textcolor != null)
		{
			textColor = textcolor;
			textColorInt = GetColorFromString("#B3FFFFFF", 0xffffffff);
		}
		else
		{
			textColorInt = 0xff444444;	
		}

		if (backgroundcolor != null)
			backgroundColor = backgroundcolor;
		
		SetBackgroundColor(backgroundcolor);
	}
	
	@Override
	public View BuildView(Context context)
	{
		int PAD = EPUtility.DP(15);
		int INDENT = EPUtility.DP(16);
		
		//	vertical layout for border line
		LinearLayout mainVerLayout = new LinearLayout(context);
		mainVerLayout.setPadding(INDENT, PAD, PAD, PAD);
		mainVerLayout.setOrientation(LinearLayout.VERTICAL);		
		if (backgroundColor != null)
			mainVerLayout.setBackgroundColor(GetColorFromString(backgroundColor, 0xff444444));
		
		// For time "9:00" and end time "10:30" the text is "9:00-10:30"; an empty end time leaves
		// just "9:00", with no dash.
		String timeDate = "";
		timeDate += timeStr;
		if (!endTimeStr.equals(""))
		{
			timeDate += "-" + endTimeStr;
		}
		
		//	time range text
		timeTv = new TextView(context);
		((TextView)timeTv).setLines(1);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		timeTv.setPadding(0, 0, 0, 0);
		timeTv.setText(timeDate);
		timeTv.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		timeTv.setTag(TIME_VIEW);
		timeTv.setOnClickListener(this);
		timeTv.setTextColor(ApplicationData.Get(context).BANNER_COLOR);
	
		dateTv = new TextView(context);
		dateTv.setPadding(0, 0, 0, 0);
		dateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		dateTv.setLines(1);
		dateTv.setText(dateStr);
		dateTv.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dateTv.setOnClickListener(this);
		dateTv.setTag(DATE_VIEW);
		dateTv.setTextColor(ApplicationData.Get(context).BANNER_COLOR);
	
		locTv = new TextView(context);
		locTv.setPadding(0, 0, 0, 0);
		locTv.setGravity(Gravity.RIGHT);
		locTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		locTv.setSingleLine();
		locTv.setMaxLines(1);
		locTv.setText(locationStr);
		locTv.setEllipsize(TextUtils.TruncateAt.END);
		// The location takes the remaining row width, is right-aligned, and is cut to one line
		// with an ellipsis at the end.
		locTv.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		locTv.setTag(LOC_VIEW);
		locTv.setTextColor(textColorInt);
		locTv.setOnClickListener(this);
		
		//Check if a location with the same name is in the maps table. If yes, use the banner color.
		MapsData mapData = new MapsData();
		MapsTable mapTable = (MapsTable)ApplicationData.GetTable(context, "maps");
		if (!locationStr.equals("") && mapTable.GetTableData(locationStr, mapData))
		{
			locTv.setTextColor(ApplicationData.Get(context).BANNER_COLOR);
		}
	
		//	session number text
		sesTv = new TextView(context);
		sesTv.setPadding(0, 0, 0, 0);
		sesTv.setGravity(Gravity.RIGHT);
		sesTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		sesTv.setLines(1);
		sesTv.setText(sessnumStr);
		sesTv.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		sesTv.setTextColor(textColorInt);
	
		//	layout for above elements
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		leftLayout.setGravity(Gravity.LEFT);
	
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		rightLayout.setGravity(Gravity.RIGHT);
		leftLayout.addView(timeTv);
		leftLayout.addView(dateTv);
		rightLayout.addView(locTv);
		rightLayout.addView(sesTv);
		horLayout.addView(leftLayout);
		horLayout.addView(rightLayout);
		mainVerLayout.addView(horLayout);
		return mainVerLayout;
	}
	
	@Override
	public void onClick(View v) 
	{
		// With no handler set, taps do nothing. Views whose tag matches none of the three
		// constants are ignored.
		if (handler != null)
		{
			if (v.getTag().equals(TIME_VIEW))
			{
				handler.OnTimeButtonPress();	
			}
			else if (v.getTag().equals(DATE_VIEW))
			{
				handler.OnDateButtonPress();
			}
			else if (v.getTag().equals(LOC_VIEW))
			{
				handler.OnLocationButtonPress();
			}
			
		}
	}
	
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". For example, "#B3FFFFFF"
	 * yields 0xB3FFFFFF. Any exception while parsing is caught and logged only in debug builds,
	 * and defaultColor is returned instead.
	 */
	public int GetColorFromString(String val, int defaultColor)
	{
		int colorFinal = defaultColor;
		try
		{
			colorFinal = Color.parseColor(val);	
		}
		catch(IllegalArgumentException iae)
		{
			if (ApplicationData.EP_DEBUG) Log.e("DefinesView", "IllegalArgumentException: " + iae.getLocalizedMessage());
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.e("DefinesView", "Exception: " + e.getLocalizedMessage());
		}
		return colorFinal;
	}
	
	/**
	 * Callbacks for taps on the time, date and location text; the session number has no callback.
	 */
	public interface DefinesTimeLocCellViewHandler
	{
		public void OnTimeButtonPress();
		public void OnDateButtonPress();
		public void OnLocationButtonPress();
	}
 }
