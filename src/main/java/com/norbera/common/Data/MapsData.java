/*
 * Holds one room-placement row on a map: x and y coordinates, room name, map name, map path and
 * id, all read by fixed column position.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MapsData extends TableData
{
	private String idVal = "";
	private String mapx = "";
	private String mapy = "";
	private String roomname = "";
	private String mapname = "";
	private String mappath = "";
	
	public MapsData copy() {
		MapsData tmpMapsData = new MapsData();
		tmpMapsData.idVal = idVal;
		tmpMapsData.mapx = mapx;
		tmpMapsData.mapy = mapy;
		tmpMapsData.roomname = roomname;
		tmpMapsData.mapname = mapname;
		tmpMapsData.mappath = mappath;
		return tmpMapsData;
	}

	public boolean Init(Cursor cursor)
	{
		if (cursor != null) {
			mapx			= cursor.getString(1);
			mapy			= cursor.getString(2);
			roomname		= cursor.getString(3);
			mapname			= cursor.getString(4);
			mappath			= cursor.getString(5);
			// The id is the last column read (position 6), and Init succeeds only when it is
			// non-empty.
			idVal			= cursor.getString(6);

			return (idVal != null && !idVal.equals(""));
		}
		else {
			return false;
		}
	}
    
    public String GetId() {
    	return idVal;
    }

    /**
     * The room name serves as the title.
     */
    public String GetTitle() {
 		return GetRoomName();
 	}

	public int GetMapX()
	{
		// A null or empty coordinate gives -1; non-numeric text throws NumberFormatException.
		return mapx != null && mapx.length() > 0 ? Integer.parseInt(mapx) : -1;
	}
	
	public int GetMapY()
	{
		return mapy != null && mapy.length() > 0 ? Integer.parseInt(mapy) : -1;
	}

	public String GetRoomName()
	{
		return roomname;
	}

	public String GetMapName()
	{
		return mapname;
	}

	public String GetMapPath()
	{
		return mappath;
	}
}
