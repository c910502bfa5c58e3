/*
 * Callback that receives a rectangle as its minimum and maximum x and y values through Update.
 */
package com.sonyericsson.zoom;

public interface ImageZoomViewHandler 
{
	public void Update(float minx, float miny, float maxx, float maxy);

}
