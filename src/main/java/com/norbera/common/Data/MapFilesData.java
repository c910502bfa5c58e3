/*
 * Holds one map-file row read by fixed column positions. The map name serves as both id and title.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MapFilesData extends TableData
{
	private String mapname = "";
	private String mappath = "";
	private String width = "";
	private String height = "";
	private String version = "";
	private String position = "";
	private String proof_version = "";
	private String scale = "";
	private String thumbnail = "";
	
	public MapFilesData copy() {
		MapFilesData tmpMapFilesData = new MapFilesData();
		tmpMapFilesData.mapname = mapname;
		tmpMapFilesData.mappath = mappath;
		tmpMapFilesData.width = width;
		tmpMapFilesData.height = height;
		tmpMapFilesData.version = version;
		tmpMapFilesData.position = position;
		tmpMapFilesData.proof_version = proof_version;
		tmpMapFilesData.scale = scale;
		tmpMapFilesData.thumbnail = thumbnail;
		return tmpMapFilesData;
	}

	public boolean Init(Cursor cursor)
	{
		if (cursor != null) {
			mapname			= cursor.getString(1);
			mappath			= cursor.getString(2);
			width			= cursor.getString(3);
			height			= cursor.getString(4);
			version			= cursor.getString(5);
			position		= cursor.getString(6);
			proof_version	= cursor.getString(7);
			// Columns 8 to 14 are not read; scale and thumbnail come from positions 15 and 16.
			scale			= cursor.getString(15);
			thumbnail		= cursor.getString(16);

			// A row counts as valid only when the map name is non-empty.
			return (mapname != null && !mapname.equals(""));
		}
		else {
			return false;
		}
	}
    
    public String GetId() {
    	return GetMapName();
    }
    
    public String GetTitle() {
    	return GetMapName();
	}

	public int GetWidth()
	{
		// Integer.parseInt throws NumberFormatException when width is empty or non-numeric.
		// GetHeight works the same way on height.
		return Integer.parseInt(width);
	}
	
	public int GetHeight()
	{
		return Integer.parseInt(height);
	}

	public String GetMapName()
	{
		return mapname;
	}

	public String GetMapPath()
	{
		return mappath;
	}
	
	public String GetVersion() {
		return version;
	}
	
	public String GetPosition() {
		return position;
	}
	
	public String GetProofVersion() {
		return proof_version;
	}
	
	public String GetScale() {
		return scale;
	}
	
	public String GetThumbnail() {
		return thumbnail;
	}
}
