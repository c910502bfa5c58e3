/*
 * Lists members by reusing the speaker list with the members table, an attendee data source and
 * member-specific captions for the title and search hint.
 */
package com.norbera.common;

import com.norbera.common.DataSources.AttendeeDataSource;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

public class AttendeeListActivity extends SpeakerListActivity {

	@Override
	protected String getTableName() {
		return "members";
	}

	@Override
	protected boolean CanDisplay() {
		// Display is refused only when attendee blocking and user profiles are both enabled and
		// nobody is logged in; a define counts as enabled only when it equals "true" exactly.
		return (!ApplicationData.GetDefine(this, "EP_BLOCK_ATTENDEES").equals("true") ||
				!ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true") ||
				ApplicationData.GetUserProfile(this).IsLoggedIn(this));
	}

	protected AttendeeDataSource getDataSource() {
		// The data source is created on first use and then reused from mDataSource.
		if (mDataSource == null) mDataSource = new AttendeeDataSource(this, mUrn);
		return (AttendeeDataSource) mDataSource;
	}
	@Override
	protected String searchHint() {
		// The hint is built once, from a localized string that the caption define may override.
		if (mHint == null || mHint.equals("")) {
			mHint = EPLocal.GetString(335);
			mHint = EPUtility.CaptionOverride(this, "EP_CAPTION_QK_SPEAKERS", mHint);
		}
		return mHint;
	}

	protected String getActivityTitle() {
		return activityTitleHelper(mTitle, "Members", "EP_CAPTION_MEMBER", 60);
	}

}
