/*
 * Maps a row's source table name, and for media rows the media record's type, to a TYPE constant
 * whose ordinal serves as an integer view type. Media rows need the record looked up by tid in the
 * "media" table before its type string can be matched; every unmatched table or media type ends as
 * OTHER.
 */
package com.norbera.common.View;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.MediaTable;

public class EPItemViews {

	/**
	 * The order of this enum corresponds to view type.
	 * There's no significance as to the order, they just need
	 * to be unique.
	 */
	public enum TYPE
	{
		OTHER,
		SPEAKER,
		ATTENDEE,
		EXHIBITOR,
		SESSION,
		MEDIAEXT,
		MEDIA_AD,
		MEDIA_YOUTUBE,
		MEDIA_ALERT,
		MEDIA_MESSAGE,
		MEDIA_XPUB,
		MEDIA_PDF,
		MEDIA_HTML,
		MEDIA_CACHE_HTML,
		MEDIA_EXT_HTML,
		MEDIA_INT_HTML,
		SEARCH_MORE,
		SESSION_BANNER_SUBSESSION,
		SESSION_BANNER_TRACK,
		DETAIL_AD,
		SESSION_DETAIL_TITLE,
		SESSION_DETAIL_TIME_LOC,
		SESSION_DETAIL_DESCRIPTION,
		DETAIL_COMMENT,
		SESSION_DETAIL_HANDOUT
	}

	/**
	 * Ordinals run 0 to 24 in declaration order, so a "media" row of type "cache/html" gives
	 * MEDIA_CACHE_HTML, which is 13; reordering the enum changes these numbers.
	 */
	public static int getViewType(Context c,String table,String tid)
	{
		return getViewEnum(c, table, tid).ordinal();
	}
	public static TYPE getViewEnum(Context c,String table,String tid)
	{
		// table must be non-null, since equals is called on it.
		if(table.equals("speakers"))
		{
			return TYPE.SPEAKER;
		}
		else if(table.equals("members"))
		{
			return TYPE.ATTENDEE;
		}
		else if(table.equals("exhibitors"))
		{
			return TYPE.EXHIBITOR;
		}
		else if(table.equals("agenda"))
		{
			return TYPE.SESSION;
		}
		else if(table.equals("mediaext"))
		{
			return TYPE.MEDIAEXT;
		}
		else if(table.equals("media"))
		{
			MediaData mediaData = new MediaData();
			MediaTable media = (MediaTable) ApplicationData.GetTable(c,"media");
			media.GetTableData(tid,mediaData);

			String type = mediaData.GetType();
			// A record with no type is treated as an empty string, which matches none of the cases
			// below and falls through to OTHER.
			if(type==null) type="";
			if(type.equals("ad"))
			{
				return TYPE.MEDIA_AD;
			}
			else if(type.equals("youtube"))
			{
				return TYPE.MEDIA_YOUTUBE;
			}
			else if(type.equals("alert"))
			{
				return TYPE.MEDIA_ALERT;
			}
			else if(type.equals("message"))
			{
				return TYPE.MEDIA_MESSAGE;
			}
			else if(type.equals("xpub"))
			{
				return TYPE.MEDIA_XPUB;
			}
			else if(type.equals("pdf"))
			{
				return TYPE.MEDIA_PDF;
			}
			else if(type.equals("html"))
			{
				return TYPE.MEDIA_HTML;
			}
			else if(type.equals("cache/html"))
			{
				return TYPE.MEDIA_CACHE_HTML;
			}
			else if(type.equals("ext/html"))
			{
				return TYPE.MEDIA_EXT_HTML;
			}
			else if(type.equals("int/html"))
			{
				return TYPE.MEDIA_INT_HTML;
			}
		}
		else if(table.equals("search"))
		{
			return TYPE.SEARCH_MORE;
		}

		return TYPE.OTHER;

	}
}
