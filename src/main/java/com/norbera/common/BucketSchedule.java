/*
 * Presents a list of DateTimeItem entries as a BucketObject and keeps the caller's list by
 * reference. SetIndex accepts an item only when its date string equals the given one, and colours
 * come from looking up each item's colour value in CategoriesXml.
 */
package com.norbera.common;

import android.graphics.Color;
import android.util.Log;

import com.norbera.common.Manifest.CategoriesXml;

import java.util.ArrayList;

public class BucketSchedule implements BucketObject {
    private ArrayList<DateTimeItem> dateTimeList;
	private CategoriesXml categoriesXml = null;
	
	public BucketSchedule(ArrayList<DateTimeItem> dateTimeArrayList, CategoriesXml caXml) {
        dateTimeList = dateTimeArrayList;
        categoriesXml = caXml;
	}
	
	@Override
	public int GetIndex(String idStr)
	{
        // A linear search that returns the first matching position, or -1 when no item has that
        // id.
        for (int i=0; i<dateTimeList.size(); i++)
        {
            if(dateTimeList.get(i).GetId().equals(idStr))
                return i;
        }
		return -1;
	}
	
	@Override
	public String GetName(int idx) {
		return dateTimeList.get(idx).GetTitle();
	}

	@Override
	public String GetLocation(int idx) {
		return dateTimeList.get(idx).GetLocation();
	}
	
	@Override
	public String GetSubName(int idx) {
 		return dateTimeList.get(idx).GetSubName();
	}

	@Override
	public String GetPersonal(int idx) {
		return dateTimeList.get(idx).GetPersonal();
	}
	@Override
	public int GetColor(int idx) {
        int color = Color.GRAY;
		String colorString = categoriesXml.GetCategoryColor(dateTimeList.get(idx).GetColor());
		// A colour string that cannot be parsed leaves the default gray.
		try{
			color = Color.parseColor(colorString);
		} catch(Exception e) {
			if (ApplicationData.EP_DEBUG)
                Log.e("BucketSchedule", "Unable to parse color: " + colorString);
		}
		
		return color;
	}

	@Override
	public boolean SetIndex(int idx, String additional) {
		String date = dateTimeList.get(idx).GetDate();
		// Items without a date are never placed in a bucket.
		if (date == null) {
			if (ApplicationData.EP_DEBUG)
				Log.e("BucketShcedule", "Null date value at index " + idx);
			return false;
		}
		if(date.equals(additional))
			return true;
		return false;
	}
	
	@Override
	public int GetStart(int idx) {
		return dateTimeList.get(idx).GetStartInt();
	}

	@Override
	public int GetEnd(int idx) {
		return dateTimeList.get(idx).GetStopInt();
	}

	@Override
	public String GetId(int idx) {
		return dateTimeList.get(idx).GetId();
	}

	@Override
	public boolean Gradient() {
		return false;
	}

	@Override
	public int GetNumBucketItems() {
        return dateTimeList.size();
    }
}
