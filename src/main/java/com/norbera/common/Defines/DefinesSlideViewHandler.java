/*
 * A callback interface through which a slide view reports its current position as an integer
 * index.
 */
package com.norbera.common.Defines;

public interface DefinesSlideViewHandler {
	public void PositionUpdate(int position);
}
