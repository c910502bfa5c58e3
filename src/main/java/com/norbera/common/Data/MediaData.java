/*
 * Holds one media row as plain string fields, filled either from a cursor by fixed column position
 * or from explicit arguments through the overloaded Init methods. Getters return the stored
 * strings. Width and height are kept as text and parsed into integers only when first asked for,
 * with -1 marking a value not parsed yet. The list form of GetMetaId1 splits the comma-separated
 * first meta id into a list the caller supplies. copy builds a new instance and assigns the stored
 * strings to it field by field, so its width and height start unparsed.
 */
package com.norbera.common.Data;

import android.database.Cursor;
import android.util.Log;

import com.norbera.common.ApplicationData;

import java.util.ArrayList;

public class MediaData extends TableData {

	protected String idVal = "";
    protected String name = "";
    protected String start = "";
    protected String stop = "";
    protected String desc = "";
    protected String type = "";
    protected String url = "";
    protected String img = "";
    protected String icon = "";
    protected String color = "";
    protected String pos = "";
    protected String widthStr = "";
    /**
     * -1 means widthStr has not been parsed yet; GetWidth replaces it with 0 or the parsed number.
     */
    protected int width = -1;
    protected String heightStr = "";
    protected int height = -1;
    protected String metaid1 = "";
    protected String metaid2 = "";
    protected String metaid3 = "";
    
    /**
     * Columns are read by position, so the cursor's column order must match these indexes; pos is
     * not set here. Width and height are reset to -1 so the next getter call parses the new
     * strings. Returns true only when the id column is non-null and non-empty.
     */
    public boolean Init(Cursor cur) {
    	idVal  = cur.getString(1);
    	name   = cur.getString(2);
    	start  = cur.getString(3);
    	stop   = cur.getString(4);
    	desc  = cur.getString(5);
    	type = cur.getString(6);
    	url = cur.getString(7);
    	img = cur.getString(8);
    	icon = cur.getString(9);
    	color = cur.getString(12);
    	widthStr = cur.getString(13);
    	heightStr = cur.getString(14);
    	width = -1;
    	height = -1;
    	metaid1 = cur.getString(17);
    	metaid2 = cur.getString(18);
    	metaid3 = cur.getString(19);
    	return (idVal != null && !idVal.equals(""));
    }
 
    /**
     * Sets only id, name, stop, url and the third meta id; every other field keeps its current
     * value.
     */
    public void Init(String _id, String _name, String _stop, String _url, String _metaid3) {
    	idVal = _id;
      	name = _name;
      	stop = _stop;
    	url = _url;
    	metaid3 = _metaid3;
    }

    /**
     * Always returns true; width, height and the meta ids keep their earlier values.
     */
    public boolean Init(String _mediaid, String _title, String _start, String _stop,
		String _desc, String _type, String _url, String _img, String _icon, String _color, String _pos) {
    idVal = _mediaid;
   	name = _title;
   	start = _start;
   	stop = _stop;
   	desc = _desc;
   	type = _type;
   	url = _url;
   	img = _img;
   	icon = _icon;
   	color = _color;
   	pos = _pos;
    return true;
    }

    public MediaData copy() {

        MediaData tmpMediaData = new MediaData();
        tmpMediaData.idVal = idVal;
        tmpMediaData.name = name;
        tmpMediaData.start = start;
        tmpMediaData.stop = stop;
        tmpMediaData.desc = desc;
        tmpMediaData.type = type;
        tmpMediaData.url = url;
        tmpMediaData.img = img;
        tmpMediaData.icon = icon;
        tmpMediaData.color = color;
        tmpMediaData.widthStr = widthStr;
        tmpMediaData.heightStr = heightStr;
        tmpMediaData.metaid1 = metaid1;
        tmpMediaData.metaid2 = metaid2;
        tmpMediaData.metaid3 = metaid3;

        return tmpMediaData;
    }

    public String GetId() 		{ return idVal; }
    public String GetTitle()    { return GetName(); }
    public String GetName() 	{ return name; }
    public String GetStart() 	{ return start; }
    public String GetStop() 	{ return stop; }
    public String GetDesc() 	{ return desc; }
    public String GetType() 	{ return type; }
	public String GetURL() 		{ return url; }
	public String GetImg() 		{ return img; }
	/**
	 * A null icon yields an empty string instead of null. In that case a null id is also replaced
	 * with an empty string before it is logged in debug builds.
	 */
	public String GetIcon() {
        String iconRet;
		if (icon != null) {
			iconRet = icon;
		} else {
			if (idVal == null) {
				idVal = "";
			}
			if (ApplicationData.EP_DEBUG) Log.i("MediaData", "Media Item has null Icon. Id = " + idVal);
			iconRet = "";
		}
		return iconRet;
	}
    public void SetIcon(String icon) { this.icon = icon; }
    public String GetColor() {return color; }
    public String GetPos() { return pos; }
    /**
     * Parses widthStr once and caches the result: a null or empty string gives 0, and "640" gives
     * 640. If parsing fails the field stays -1, so the caller receives -1 and the next call tries
     * again.
     */
    public int GetWidth() {
        if (width == -1) {
            if ((widthStr == null) || (widthStr.equals(""))) {
                width = 0;
            } else {
                try {
                    width = Integer.parseInt(widthStr);
                } catch (NumberFormatException nfe) {
                    if (ApplicationData.EP_DEBUG) Log.e("MediaData", "NumberFormatException: " + nfe.getLocalizedMessage());
                } catch (Exception e) {
                    if (ApplicationData.EP_DEBUG)  Log.e("MediaData", "Exception: " + e.getLocalizedMessage());
                }
            }
        }
        return width;
    }
    /**
     * Same cached parse as GetWidth, using heightStr and height.
     */
    public int GetHeight() {
        if (height == -1) {
            if ((heightStr == null) || (heightStr.equals(""))) {
                height = 0;
            } else {
                try {
                    height = Integer.parseInt(heightStr);
                } catch (NumberFormatException nfe) {
                    if (ApplicationData.EP_DEBUG) Log.e("MediaData", "NumberFormatException: " + nfe.getLocalizedMessage());
                } catch (Exception e) {
                    if (ApplicationData.EP_DEBUG) Log.e("MediaData", "Exception: " + e.getLocalizedMessage());
                }
            }
        }
        return height;
    }
    public String GetMetaId1() { return metaid1; }

    /**
     * Clears idList and fills it with the comma-separated parts of metaid1; for example "4,9" adds
     * "4" and "9" and returns true. A null or empty metaid1 returns false and leaves the list
     * untouched. A value made only of commas clears the list and still returns false.
     */
    public boolean GetMetaId1(ArrayList<String> idList) {
        if (metaid1 != null && metaid1.length() > 0) {
            String[] idList1 = metaid1.split(",");
            idList.clear();
            for (int idx = 0; idx < idList1.length; idx++) {
                idList.add(idList1[idx]);
            }
            if (idList.size() > 0) return true;
        }
        return false;
    }

    public String GetMetaId2() { return metaid2; }
    public String GetMetaId3() { return metaid3; }
}
