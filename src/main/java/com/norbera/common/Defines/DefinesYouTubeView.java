/*
 * Media cell for YouTube videos that shows an accessory and uses the video's thumbnail as its
 * icon.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesYouTubeView extends DefinesStandardMediaView {

	public DefinesYouTubeView(Context context) {
		super(context);
		ShowAccessory(true);
	}
	
	public void SetURL(String url) {
		// Takes the text after the first v= up to the next &; e.g. watch?v=abc&t=5 gives abc.
		// Without v=, the icon is left unchanged.
		int pos = url.indexOf("v=");
		if (pos > -1) {
			String urlFragment = url.substring(pos + 2);
			int end = urlFragment.indexOf('&');
			if (end > -1) {
				urlFragment = urlFragment.substring(0, end);
			}
			String ytPreviewImg = "http://i1.ytimg.com/vi/" + urlFragment + "/default.jpg";
			SetIconImage(ytPreviewImg);
		}
	}
	
	@Override
	protected String GetCellBackground() {
		return "bg_cell_video";
	}
}
