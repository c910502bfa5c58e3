/*
 * Turns one ExhibitorData into a preview view built by NorbeRaViewFactory from the exhibitor's
 * image, title and location. When bShowIcons is set, BuildView first asks the user profile whether
 * "note" and "like" items exist under "media" for the exhibitor's id, and passes those flags so
 * the preview can mark them. Otherwise both flags stay false and the profile is not read.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.NorbeRaViewFactory;

public class DefinesExhibitorView extends DefinesView {
	Activity activity = null;
	ExhibitorData exhibitorData = null;
	boolean bShowIcons = true;
	
	public DefinesExhibitorView(Activity activity, ExhibitorData exhibitorData, boolean bShowIcons) {
		super(activity);
		this.activity = activity;
		this.exhibitorData = exhibitorData;
		this.bShowIcons = bShowIcons;
	}
	
	@Override
	public View BuildView(Context context) {
		boolean bNote = false;
		boolean bLike = false;
		
		if(bShowIcons) {
			bNote = ApplicationData.GetUserProfile(activity).ItemExists(activity, "media", "note", exhibitorData.GetId());
			bLike = ApplicationData.GetUserProfile(activity).ItemExists(activity, "media", "like", exhibitorData.GetId());
		}
		
		return NorbeRaViewFactory.CreateExhibitorPreviewView(activity, exhibitorData.GetImg(), exhibitorData.GetTitle(), exhibitorData.GetLoc(), bNote, bLike);
	}
}
