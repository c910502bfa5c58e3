/*
 * Builds a horizontally scrolling strip of icon buttons with titles from the layout XML, one
 * column per layout element from index 1 on, and opens the matching screen when a button is
 * tapped. GetView builds a new strip on every call. It first saves the old strip's horizontal
 * offset, then applies that offset to the new strip, so the scroll position carries over between
 * rebuilds. Each button's view id is its layout index, and onClick uses that id to build the
 * intent and read the element's url. The feed reports one item and answers only date/time queries.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Util.EPUtility;

public class MoreFeed extends NowFeedClass implements NowFeedInterface, View.OnClickListener {
	/**
	 * Static, so it is shared by every MoreFeed instance; the last saved scroll offset is applied
	 * to whichever instance builds a strip next.
	 */
	private static int svOffset = 0;
	private Activity activity = null;
	private MenuScrollView sv = null;

	MoreFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);
		this.activity = activity;
	}

	protected void TimerUpdate(Context context) {

	}

	public void setHandler(NowFeedHandler nowFeedHandler) {
		this.nowFeedHandler = nowFeedHandler;
	}

	@Override
	public int GetNumItems(Context context) {
		return 1;
	}

	public void Selected(Activity activity, Context context, int pos, String caller) {

	}

	/*
		This should return a single MenuScrollView along with all images.
	 */
	public View GetView(NowActivity nowActivity, Context context, int position, String caller) {
		final int textWidth = EPUtility.DP(70);
		final int iconSize = EPUtility.DP(32);
		final int paddingLarge = EPUtility.DP(10);
		final int paddingSmall = EPUtility.DP(5);

		LayoutXml ux = ApplicationData.GetLayoutXml(context);
		DefinesLayout definesLayout = ux.GetLayout();

		// Reads the offset from the strip built by the previous call before sv is replaced; on the
		// first call sv is null and the saved static value is used.
		if (sv != null) {
			svOffset = sv.GetXOffset();
		}

		sv = new MenuScrollView(context);
		sv.setHorizontalScrollBarEnabled(false);
		sv.setVerticalScrollBarEnabled(false);

		final ApplicationData ad = ApplicationData.Get(context);
		final int color = ad.BANNER_COLOR;
		sv.setBackgroundColor(color);

		LinearLayout lhor = new LinearLayout(context);
		lhor.setOrientation(LinearLayout.HORIZONTAL);

		// The loop starts at 1, so element 0 never gets a column; with numSubItems 5, columns are
		// built for elements 1 to 4.
		final int numSubItems = ux.GetNumSubItems(0);
		for (int i = 1; i < numSubItems; i++) {
			LinearLayout lver = new LinearLayout(context);
			lver.setOrientation(LinearLayout.VERTICAL);
			lver.setGravity(Gravity.BOTTOM);

			lver.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

			ImageButton ib = null;
			// If GetBitmap fails after the button is created, ib is still non-null and the button
			// is added without an image; only a failure while constructing it leaves ib null, and
			// then the column shows just its title.
			try {
				ib = new ImageButton(context);
				final String img = ux.GetElement(i).GetAttribute("img");
				final String default_image = img + "_sta_w@3x";

				final Bitmap bitmap = ApplicationData.GetBitmap(default_image, context);
				ib.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e1) {
				if(ApplicationData.EP_DEBUG)
					Log.e("MoreFeed", "OutOfMemoryError: " + e1.getLocalizedMessage());
			} catch (Exception e1) {
				if(ApplicationData.EP_DEBUG)
					Log.e("MoreFeed", "Exception: " + e1.getLocalizedMessage());
			}
			if(ib != null) {
				// The layout index becomes the view id, which onClick reads back to find the
				// element and build its intent.
				ib.setId(i);

				ib.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingSmall);

				ib.setMinimumWidth(iconSize);
				ib.setMinimumHeight(iconSize);

				ib.setMaxWidth(iconSize);
				ib.setMaxHeight(iconSize);

				ib.setBackgroundColor(Color.TRANSPARENT);

				ib.setOnClickListener(this);
				lver.addView(ib);
			}

			TextView tv = new TextView(context);
			// Titles come from DefinesLayout using the same index i, so icon and title refer to
			// the same element.
			tv.setText(definesLayout.GetLayoutTitle(i));
			tv.setPadding(paddingSmall, 0, paddingSmall, paddingSmall);
			tv.setLines(1);
			tv.setSingleLine(true);
			tv.setMinimumHeight(14);
			// Equal minimum and maximum widths fix every title at 70dp, so columns line up; longer
			// titles are cut with an ellipsis at the end.
			tv.setMinimumWidth(textWidth);
			tv.setMaxWidth(textWidth);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			tv.setGravity(Gravity.CENTER);

			lver.addView(tv);
			lhor.addView(lver);
		}
		sv.addView(lhor);

		// Restores the offset saved above so that rebuilding the strip does not jump it back to
		// the start.
		sv.SetScrollX(svOffset);

		return sv;
	}

	public void onClick(View v) {
		/*
		 * Web links are sent to the device's default browser
		 */
		int index = v.getId();
		// A null intent means the index has no launchable screen, and the tap does nothing.
		Intent i = NorbeRaActivity.CreateIntent(activity, index);
		if(i != null) {
			LayoutXml ux = ApplicationData.GetLayoutXml(activity);
			String url = ux.GetElement(index).GetAttribute("url");
			if(url != null && !url.equals("")) {
				i.putExtra("url", url);
			}
			try {
				// An http url opens a plain view intent in the browser and the built intent is not
				// used; otherwise the built intent is started for a result, carrying the url as an
				// extra when one is set.
				if(EPUtility.IsHTTP(url)) {
					Intent externalBrowserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(externalBrowserIntent);
				} else {
					activity.startActivityForResult(i, 0);
				}
			} catch (ActivityNotFoundException e) {
				if(ApplicationData.EP_DEBUG)
					Log.e("MoreFeed", "ActivityNotFoundException: " + e);
			}
		}
	}

	/**
	 * Only date/time queries get true; SetSearchTerm ignores search terms to match.
	 */
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		if (queryType == NowFeedQueryType.NowFeedQueryDateTime)
			return true;

		return false;
	}

	public void SetSearchTerm(Context context, String searchTerm) {
		// Ignored. Only care about Date/Time.
	}

}
