/*
 * ExpensiveOperationExists compares the build numbers of the local manifest and the bundled one.
 * It asks for unpacking only when the bundled build is newer, and then RunExpensiveOperation
 * copies the assets to local storage. BeforeActivityCreated marks the activity as the tab root and
 * reads any notification URN for launch after the splash. onNewIntent launches such a URN at once.
 * CallDidYouKnow maps the opened tab's activity name to a tip.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.LogUtil;

/**
 * The root activity of a NorbeRa app: the tab host that the launcher starts.
 * Unpacks the bundled event content on a first run or a new build, then
 * builds the tabs; a notification's URN is launched after the splash.
 */
public abstract class NorbeRaBaseMain2 extends NorbeRaActivity {
	private static final String TAG = "NorbeRaBaseMain2";

	@Override
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState) {
		String confid = ApplicationData.GetCurrentConfid(this);
		// Only the returned build number is used. The arrays are out-parameters that are not read
		// afterwards.
		int local = ManifestDownload.ParseManifestLocalForVersion(this, confid, new String[1], new int[1], new int[1]);
		int bundled = ManifestDownload.ParseManifestResourceForVersion(this, new String[1], new int[1], new int[1]);
		// The test is strictly greater, so equal builds skip unpacking. For example, local 12 and
		// bundled 13 unpack, but 12 and 12 do not.
		unpackingManifest = bundled > local;
		if(ApplicationData.EP_DEBUG) {
			LogUtil.i(TAG, "Local build " + local + ", bundled build " + bundled);
		}
		return unpackingManifest;
	}

	@Override
	protected boolean RunExpensiveOperation(Bundle savedInstanceState) {
		manifest = ApplicationData.GetManifestDownload(this);
		return manifest.CopyAssetToLocal(this);
	}

	@Override
	protected void ExpensiveOperationFinsihed(boolean success, Bundle savedInstanceState) {
		if(ApplicationData.EP_DEBUG) {
			LogUtil.i(TAG, "Bundled content unpacked: " + success);
		}
		// Cleared whether or not the copy succeeded.
		unpackingManifest = false;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		bTabs = true;
		bRoot = true;
		ReadLaunchUrn(getIntent());
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The app is already running here, so the URN is launched directly rather than after the
		// splash.
		if(ReadLaunchUrn(intent)) {
			NorbeRaLaunchFactory.LaunchURN(this, launchUrn);
		}
	}

	// A tapped notification starts the app with its URN
	private boolean ReadLaunchUrn(Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras != null && "NotificationPressed".equals(extras.getString("event"))) {
			launchUrn = extras.getString("urn");
			// A missing or empty urn leaves nothing to launch.
			bLaunchUrn = launchUrn != null && !launchUrn.equals("");
		}
		return bLaunchUrn;
	}

	// Tips shown once for the tab the user opens
	@Override
	public void CallDidYouKnow(Context context, int idx) {
		DefinesLayout layout = ApplicationData.GetLayoutXml(context).GetLayout();
		// Indices outside the layout's items are ignored.
		if(idx < 0 || idx >= layout.GetNumLayoutItems()) {
			return;
		}
		String activity = layout.GetLayoutActivity(idx);
		int msg = -1;
		// Prefix matches cover every activity name that begins with Agenda or Twitter; the other
		// names must match exactly.
		if(activity.startsWith("Agenda")) {
			msg = EPLocal.LOC_DYK_PROGRAM_TOP_LEVEL_STR;
		} else if(activity.equals("Schedule")) {
			msg = EPLocal.LOC_DYK_ADD_TO_CALENDAR_STR;
		} else if(activity.equals("Slides")) {
			msg = EPLocal.LOC_DYK_PRESS_SLIDE_LEFT_RIGHT;
		} else if(activity.equals("EmailNotes")) {
			msg = EPLocal.LOC_DYK_EMAIL_NOTES_STR;
		} else if(activity.startsWith("Twitter")) {
			msg = EPLocal.LOC_DYK_TWITTER_STR;
		}
		// msg stays at -1 for tabs that have no tip.
		if(msg >= 0) {
			// The key is "Tab" plus the activity name, so each tab's tip is tracked on its own.
			DidYouKnow(context, "Tab" + activity, EPLocal.GetString(msg));
		}
	}
}
