/*
 * A single callback with no arguments for a click on a cell view.
 */
package com.norbera.common.Defines;

public interface DefinesCellViewHandler
{
	void OnCellViewClick ();
}
