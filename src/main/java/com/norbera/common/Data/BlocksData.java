/*
 * Holds one row of block data read by fixed column positions 1 to 8. Every value stays as cursor
 * text.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class BlocksData extends TableData
{
	protected String idVal = "";
	protected String categoryId = "";
	protected String start = "";
	protected String end = "";
	protected String date = "";
	protected String subsession = "";
	protected String overlap = "";
	protected String count = "";

	public boolean Init(Cursor cursor)
	{
		// Any non-null cursor counts as success; unlike the other rows, no id check is made.
		if (cursor == null) {
			return false;
		}
		else {
			idVal = cursor.getString(1);
			categoryId = cursor.getString(2);
			start = cursor.getString(3);
			end = cursor.getString(4);
			date = cursor.getString(5);
			subsession = cursor.getString(6);
			overlap = cursor.getString(7);
			count = cursor.getString(8);

			return true;
		}
	}
	
	public String GetId() {
		return idVal;
	}

	public void SetId(String newId) {
		idVal = newId;
	}

	public String GetTitle() {
		// The id doubles as the title.
		return idVal;
	}

	public String GetCategoryId() {
		return categoryId;
	}

	public String GetStartTime() {
		return start;
	}

	public String GetEndTime() {
		return end;
	}

	public String GetDate() {
		return date;
	}

	public String GetSubsession() {
		return subsession;
	}

	public String GetOverlap() {
		return overlap;
	}

	public String GetCount() {
		return count;
	}
}
