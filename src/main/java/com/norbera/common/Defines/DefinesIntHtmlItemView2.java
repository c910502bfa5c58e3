/*
 * Builds a one-line list row with a bold title next to an 80dp icon, a lock marker over the icon
 * and an optional disclosure arrow. All of the row's content is filled in during BuildView, so
 * title, icon, auth and download state must be set beforehand. The icon is created and its load
 * started in CreateIconImage. The download callbacks pass the recorded URL and icon view to
 * DefinesImageView's static helpers and forward matching results to the handler. BuildViewFromTags
 * returns null, so this row cannot be refilled from an existing view.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.Util.EPUtility;

public class DefinesIntHtmlItemView2 extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {
	private boolean bDownloaded = false;
	private boolean bAuth = false;
    	
	//create text sub-elements
	private String title = "";
	/**
	 * The disclosure arrow is hidden unless ShowAccessory(true) is called before BuildView.
	 */
	private boolean bShowAccessory = false;
	
	private ImageView iconIv = null;
	private TextView titleTv = null;

	// Kept so the download callbacks can update the icon
	private DownloadLibrary imageLibrary = null;
	/**
	 * URL recorded by CreateIconImage; the callbacks match incoming URLs against it.
	 */
	private String url = "";
	private String defaultIconImg = "icon_paper";
	
	private String iconImg = "";
	private DownloadLibraryHandler handler = null;

	private boolean putBackgroundBack = false;
	private String bgImg = "";
	private ImageView bgIv = null;

	
	public static void SetMiniIcon(View v, boolean val, String name) {
		ImageView iv = (ImageView)v.findViewWithTag(name);
		if (iv != null) {
			if (val) {
				iv.setVisibility(ImageView.VISIBLE);
			}
			else {
				iv.setVisibility(ImageView.INVISIBLE);
			}
		}
	}

	public DefinesIntHtmlItemView2(Context context) {
		super(context);
	}
		
	public void ShowAccessory(boolean val) {
		bShowAccessory = val;
	}
	
	protected String GetCellBackground() {
		return bgImg;
	}

	public void SetBgImg(String bgImgName) {
		bgImg = bgImgName;
	}
	
	/**
	 * str must not be null because trim is called on it directly.
	 */
	public void SetTitle(String str) {
		title = str.trim();
	}
	
	public void SetBackgroundBack() {
		putBackgroundBack = true;
	}
	
	public void SetBackgroundFront() {
		putBackgroundBack = false;
	}
	
	protected void SetDefaultIconImage(Context context, String img) {
		defaultIconImg = img;
	}

	public void SetDownloaded(boolean downloaded) {
		bDownloaded = downloaded;
	}
	
	public void SetAuth(boolean auth) {
		bAuth = auth;
	}
	
	public void SetIconImage(String img) {
		if (img!= null) {
			iconImg = img;
		}
		else {
			iconImg = "";
		}
	}
				
	/**
	 * Creates a new icon view, records the image library and URL for the callbacks, and starts the
	 * load with a placeholder taken from defaultIconImg or "default_slide_loading".
	 */
	private ImageView CreateIconImage(
		Context context, 
		String img,
		int alpha) {
		
		int pad5 = EPUtility.DP(5);

		ImageView iconIv = new ImageView(context);
		// iconWidth and iconHeight already return pixels, so no further DP conversion is applied
		// here.
		iconIv.setMinimumWidth(iconWidth());
		iconIv.setMinimumHeight(iconHeight());
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
		// CENTER_CROP fills the square 80dp icon and trims whichever side of the image overflows.
		iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconIv.setBackgroundColor(Color.TRANSPARENT);
		iconIv.setPadding(0,0, pad5, 0);
		iconIv.setAdjustViewBounds(true);
		
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		url = img;
		
		int defaultImgRes;
		if ((defaultIconImg != null) && (!defaultIconImg.equals(""))) {
			defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);
		}
		else {
			defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
		}

		DefinesImageView definesImageView = new DefinesImageView();
		if (!definesImageView.BuildImageView(
				context, 
				img, 
				iconIv, 
				true, 
				defaultImgRes,
				null,
				this,
				false)) {
			if (ApplicationData.EP_DEBUG) Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
		}
		iconIv.setAlpha(alpha);
		
		return iconIv;
	}
		
	private int iconHeight() {
		return EPUtility.DP(80);
	}
	
	private int iconWidth() {
		return EPUtility.DP(80);
	}
		
   @Override
   public View BuildView(Context context) {		
		// The cell is 82dp tall; the disclosure arrow at 31dp from the top sits roughly centred
		// with its 20dp height.
		int cellHeight = 82;
		int cellPixelHeight = EPUtility.DP(cellHeight);
		int pad10 = EPUtility.DP(10);
		int pad20 = EPUtility.DP(20);

		int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);

		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setMinimumWidth(50);
		
		// Add Disclosure
		NorbeRaViewFactory.AddAbsoluteBitmap(
			context,
			relLayout,
			"disclosurebutton@2x",
			"access",
			pad10,
			EPUtility.DP(31),
			true,
			pad20,
			pad20,
			255,
			bShowAccessory);

		int alpha = 255;
		// Rows whose content is not downloaded show the icon and lock at alpha 100 instead of 255.
		if (!bDownloaded)
			alpha = 100;
		
		/*
		 * Add Icon
		 */
		iconIv = CreateIconImage(
			context, 
			iconImg, 
			alpha);

		// The icon column is as wide as the icon and aligns it right and vertically centred within
		// the cell height.
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(iconWidth(), cellPixelHeight));
		iconLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		iconLayout.addView(iconIv);

		/*
		 * Add background if it exists
		 */
		if (putBackgroundBack) {
			if (!GetCellBackground().equals("")) {
				bgIv = new ImageView(context);
				bgIv.setImageBitmap(ApplicationData.GetBitmap(GetCellBackground(), context));
				relLayout.addView(bgIv);
			}
			relLayout.addView(iconLayout);
		}
		else {
			relLayout.addView(iconLayout);
			if (!GetCellBackground().equals("")) {
				bgIv = new ImageView(context);
				bgIv.setImageBitmap(ApplicationData.GetBitmap(GetCellBackground(), context));
				relLayout.addView(bgIv);
			}
		}

		// Add Lock
		int pLock = EPUtility.DP(20);
		// The lock is 20dp square at x = 80dp − 34dp = 46dp and y = 44dp, placing it over the
		// icon's lower right part; it is visible only when bAuth is set.
		int pwOffset = iconWidth() - EPUtility.DP(34);
		int phOffset = EPUtility.DP(44);
		NorbeRaViewFactory.AddAbsoluteBitmap(
			context,
			relLayout,
			"mini_lock",
			"like",
			pwOffset,
			phOffset,
			false,
			pLock,
			pLock,
			alpha,
			bAuth);
		
		/*
		 * Add Title
		 */
		LinearLayout verLayout = new LinearLayout(context);
		// The 80dp left padding starts the title after the icon; the right padding of 62 is in raw
		// pixels.
		verLayout.setPadding(iconWidth(), 0, 62, 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellPixelHeight));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(5, 5, 5, 5);
		titleTv.setLines(1);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleTv.setTypeface(null, Typeface.BOLD);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		// The title is set at build time, so later SetTitle calls do not change an already built
		// row.
		titleTv.setText(title);
		verLayout.addView(titleTv);

		relLayout.addView(verLayout);

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT));

		relLayout.addView(horLayout);

		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.LEFT);
		wrapper.addView(relLayout);

		return wrapper;
	}
	
	/**
	 * Returns null in every case, so callers get no refilled view from this class.
	 */
	public View BuildViewFromTags(Context context, View v) {
		return null;
	}
	
	/*
	 * Image download callbacks: DefinesImageView updates the icon, then the
	 * handler is told when the URL is the one this view asked for.
	 */

	@Override
	public void DownloadLibraryUpdate(Context context, String updatedUrl) {
		// DefinesImageView decides from both URLs whether the downloaded image belongs to iconIv.
		DefinesImageView.DownloadLibraryUpdate(url, updatedUrl, iconIv, imageLibrary, this); 

		// The handler is notified only for this row's own URL, and only when one is set.
		if (url.equals(updatedUrl)) {
			if (handler != null) {
				handler.DownloadLibraryUpdate(context, updatedUrl);
			}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace) {
		DefinesImageView.DownloadLibraryUpdateFailed(url, updatedUrl, iconIv, 0, imageLibrary, this); 
		
		if (url.equals(updatedUrl)) {
			if (handler != null) {
				handler.DownloadLibraryUpdateFailed(updatedUrl, bNoSpace);
			}
		}
	}

	/**
	 * Progress, authentication and permission events are ignored by this view.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
			
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
	}
	
}
