/*
 * Integer rectangle with origin x, y and extents xLen, yLen.
 */
package com.norbera.common;

public class LocationRegion {
	public int x;
	public int y;
	public int xLen;
	public int yLen;

	public LocationRegion(int nX, int nY, int nXLen, int nYLen) {
		x = nX;
		y = nY;
		xLen = nXLen;
		yLen = nYLen;
	}
}
