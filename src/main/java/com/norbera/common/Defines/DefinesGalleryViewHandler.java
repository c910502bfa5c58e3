/*
 * Supplies the gallery's adapter when no other source was set, and receives each selected
 * position.
 */
package com.norbera.common.Defines;

import android.widget.BaseAdapter;

public interface DefinesGalleryViewHandler {
	public BaseAdapter GetGalleryViewAdapter();
	public void OnItemSelected(int pos);
}
