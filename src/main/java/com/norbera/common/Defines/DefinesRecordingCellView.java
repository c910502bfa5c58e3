/*
 * Standard media view whose only change is the name of the cell background drawable.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesRecordingCellView extends DefinesStandardMediaView {

	public DefinesRecordingCellView(Context contextIn) {
		super(contextIn);
	}

	@Override
	protected String GetCellBackground() {
		return "bg_cell_info";
	}

}
