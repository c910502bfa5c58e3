/*
 * Media cell for xpub items that shows an accessory, uses the slides cell background and takes its
 * icon from the first slide image.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.DownloadLibraryHandler;

public class DefinesXpubView extends DefinesStandardMediaView {

	public DefinesXpubView(Context context) {
		super(context);
		ShowAccessory(true);
	}
	
	public DefinesXpubView(Context context,DownloadLibraryHandler handler) {
		super(context);
		ShowAccessory(true);
		this.handler = handler;
	}
	
	@Override
	protected String GetCellBackground() {
		return "bg_cell_slides";
	}
	
	public void SetXpubURL(Context context, String xpubURL) {
		String url = xpubURL;
		// Example: base becomes base/OEBPS/images/slide1.jpg.
		url += "/OEBPS/images/slide1.jpg";
		SetIconImage(url);
	}
}
