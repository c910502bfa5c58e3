package com.norbera.common.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norbera.common.ApplicationData;

import java.util.ArrayList;

// A location region of an alert: urn:norbera:all:location:gps:<latitude>,<longitude>,<radius m>[,inside|outside]
// ("inside", the default, is an alert for being in the region; "outside" one for being out of it)
public class EPBoundary
{
	private static final String TAG = "EPBoundary";

	private String id;
	private double latitude = 0;
	private double longitude = 0;
	private float radius = 0;
	private boolean bInside = true;

	public EPBoundary(String location, String id)
	{
		this.id = id;

		ArrayList<String> values = new ArrayList<String>();
		if(EPUtility.ParseURN(location, "location", "gps", values) && values.size() >= 3)
		{
			try
			{
				latitude = Double.parseDouble(values.get(0).trim());
				longitude = Double.parseDouble(values.get(1).trim());
				radius = Float.parseFloat(values.get(2).trim());
				if(values.size() > 3)
					bInside = !values.get(3).trim().equalsIgnoreCase("outside");
			}
			catch(NumberFormatException e)
			{
				LogUtil.e(TAG, "Alert " + id + ": bad location " + location);
				radius = 0;
			}
		}
		else
		{
			LogUtil.e(TAG, "Alert " + id + ": not a gps location " + location);
		}
	}

	public double GetLatitude()		{ return latitude; }
	public double GetLongitude()	{ return longitude; }
	public float GetRadius()		{ return radius; }
	public boolean GetInside()		{ return bInside; }

	// True when the alert's condition holds at the device's last known location (the newer of GPS and network):
	// within the region for an "inside" alert, out of it for an "outside" one
	public boolean InRegion(Context context)
	{
		if(radius == 0)
			return false;

		Location loc = null;
		try
		{
			LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location locGps = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location locNet = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(locGps != null && (locNet == null || locGps.getTime() > locNet.getTime()))
				loc = locGps;
			else
				loc = locNet;
		}
		catch(SecurityException e)
		{
			LogUtil.e(TAG, "InRegion: no location permission");
		}
		catch(IllegalArgumentException e)
		{
			LogUtil.e(TAG, "InRegion: no location provider");
		}

		if(loc == null)
			return false;

		float[] distance = new float[1];
		Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), latitude, longitude, distance);
		if(ApplicationData.EP_DEBUG) LogUtil.i(TAG, "Alert " + id + ": " + distance[0] + " m from the region centre, radius " + radius);
		return (distance[0] <= radius) == bInside;
	}

	public boolean IsActive(Context context)
	{
		return InRegion(context);
	}
}
