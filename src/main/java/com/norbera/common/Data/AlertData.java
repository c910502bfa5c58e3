/*
 * Reads one alert row from a cursor into the fields inherited from MediaData, and adds optional
 * user-type and device values. Init reports success only when the id in column 1 is non-empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class AlertData extends MediaData
{
	protected String userType = "";
	protected String device = "";

	public boolean Init(Cursor cursor)
	{
		int col;

		// Columns are read by fixed position from 1 to 13. Position 10 is not read here.
		idVal		= cursor.getString(1);
		name	    = cursor.getString(2);
		start		= cursor.getString(3);
		stop	    = cursor.getString(4);
		desc        = cursor.getString(5);
		type        = cursor.getString(6);
		url	        = cursor.getString(7);
		img	        = cursor.getString(8);
		icon		= cursor.getString(9);
		color		= cursor.getString(11);
		widthStr	= cursor.getString(12);
		heightStr	= cursor.getString(13);

		// optional columns
		if ((col = cursor.getColumnIndex("usertype")) > -1) {
			userType = cursor.getString(col);
		}
		if ((col = cursor.getColumnIndex("device")) > -1) {
			device = cursor.getString(col);
		}

		return (idVal != null && !idVal.equals(""));
	}

	public AlertData copy() {
		// Copies each field, including the two alert-only ones, into a new instance.
		AlertData tmpAlertData = new AlertData();
		tmpAlertData.idVal = idVal;
		tmpAlertData.name = name;
		tmpAlertData.start = start;
		tmpAlertData.stop = stop;
		tmpAlertData.desc = desc;
		tmpAlertData.type = type;
		tmpAlertData.url = url;
		tmpAlertData.img = img;
		tmpAlertData.icon = icon;
		tmpAlertData.color = color;
		tmpAlertData.widthStr = widthStr;
		tmpAlertData.heightStr = heightStr;
		tmpAlertData.userType = userType;
		tmpAlertData.device = device;
		return tmpAlertData;
	}

	public String GetUserType() {
		return userType;
	}

	public String GetDevice() {
		return device;
	}
}
