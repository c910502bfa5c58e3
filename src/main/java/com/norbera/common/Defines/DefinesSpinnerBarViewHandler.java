/*
 * A callback that receives the selected spinner position. DefinesSpinnerBarView ignores the int it
 * returns.
 */
package com.norbera.common.Defines;

public interface DefinesSpinnerBarViewHandler {
	public int OnSpinnerBarViewChange(int id);
}
