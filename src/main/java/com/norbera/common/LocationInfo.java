/*
 * Plain holder for one map pin or list row: display text, link, room name, coordinates as strings,
 * source table, id or joined ids, and user flags. The no-argument constructor leaves every field
 * null or false.
 */
package com.norbera.common;

public class LocationInfo {
	public String title;
	public String subtitle;
	public String link;

	public String location;
	public String x;
	public String y;
	public String table;
	public String tid;

	public boolean starred;
	public boolean note;
	public boolean scheduled;
	public boolean cme;

	public LocationInfo() { }

	public LocationInfo(String titleStr, String subTitle, String url, String loc, String sX, String sY, String tableName, String idStr, boolean bLike, boolean bNote, boolean bScheduled, boolean bCme) {
		title = titleStr; 
		subtitle = subTitle;
		link = url;

		location = loc;
		x = sX;
		y = sY;
		table = tableName;
		tid = idStr;

		starred = bLike;
		note = bNote;
		scheduled = bScheduled;
		cme = bCme;								

	}
}
