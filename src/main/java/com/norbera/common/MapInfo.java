/*
 * A plain holder for one map's name, image path, width, height and thumbnail. The copy constructor
 * copies each field across, sharing the same String objects.
 */
package com.norbera.common;

public class MapInfo
{
	public String mapname;
	public String path;
	public int width;
	public int height;
	public String thumbnail;
	
	public MapInfo(String name, String p, int w, int h, String thumb)
	{
		mapname = name; path = p; width = w; height = h; thumbnail = thumb;
	}
	public MapInfo(MapInfo info)
	{
		mapname = info.mapname; path = info.path; width = info.width; height = info.height; thumbnail = info.thumbnail;
	}
}
