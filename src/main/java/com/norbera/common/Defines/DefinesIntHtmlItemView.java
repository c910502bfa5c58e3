/*
 * Builds one fixed-height list row: a title and subtitle beside an icon that loads asynchronously,
 * with small note, like and lock markers and an optional disclosure arrow. BuildView creates the
 * row's structure once and gives the icon, marker and text views fixed ids. BuildViewFromTags
 * later looks those children up by id in a built view and fills them from the fields set through
 * the setters, so the setters must run before it. FillIconImage starts the icon load through
 * DefinesImageView and records the URL and image library. The download callbacks then use those,
 * together with the icon view BuildView created.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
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

public class DefinesIntHtmlItemView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {
	private static final String TAG = "DefinesIntHtmlItemView";

	private boolean bDownloaded = false;
	private boolean bAuth = false;
    	
	//create text sub-elements
	private String title = "";
	private String subtitle = "";
	/**
	 * Right padding of the subtitle; the default 5 is used as raw pixels, while SetSubRightPad
	 * stores a value already converted from dp.
	 */
	private int subRightPad = 5;
	private boolean bShowAccessory = true;
	
	/**
	 * Created by BuildView; the download callbacks hand this view to DefinesImageView when an
	 * image arrives or fails.
	 */
	private ImageView iconIv = null;
	private TextView titleTv = null;
	private TextView subtitleTv = null;

	// Kept so the download callbacks can update the icon
	private DownloadLibrary imageLibrary = null;
	/**
	 * URL of the last icon requested by FillIconImage; each callback compares incoming URLs
	 * against it before notifying the handler.
	 */
	private String url = "";
	private String defaultIconImg = "icon_paper";
	
	private String iconImg = "";
	private DownloadLibraryHandler handler = null;
	
	private boolean bNote = false;
	private boolean bLike = false;
	
	/**
	 * These double as view ids, letting BuildViewFromTags find each child of a built row again
	 * with findViewById.
	 */
	static final int ICON_NOTE =   100;
	static final int ICON_LIKE  =  101;
	static final int ICON_LOCK  =  102;
	static final int ICON_IMAGE_VIEW  =  103;
	static final int TEXTVIEW_TITLE  =  104;
	static final int TEXTVIEW_SUBTITLE  =  105;

	/**
	 * When true the background image is added to the RelativeLayout before the icon column, so the
	 * icon draws over it; when false the background is added last of the two and covers the icon.
	 */
	private boolean putBackgroundBack = false;
	private String bgImg = "";
	private ImageView bgIv = null;

	
	/**
	 * Finds the first descendant carrying the given tag; INVISIBLE keeps its layout space, and
	 * nothing happens when no view has that tag.
	 */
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

	public DefinesIntHtmlItemView(Context context) {
		super(context);
	}
	
	public void SetLike(boolean val) {
		bLike = val;
	}
	
	public void SetNote(boolean val) {
		bNote = val;
	}
	
	
	public void ShowAccessory(boolean val) {
		bShowAccessory = val;
	}
	
	/**
	 * A null title is ignored and the previous value kept; any other value is stored trimmed.
	 */
	public void SetTitle(String str) {
		if (str != null)
			title = str.trim();
	}
	
	public void SetSubtitle(String str) {
		if (str != null)
			subtitle = str.trim();
	}
	
	protected String GetCellBackground() {
		return bgImg;
	}

	public void SetBgImg(String bgImgName) {
		bgImg = bgImgName;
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
	
	/**
	 * The argument is in dp and is converted to pixels here.
	 */
	public void SetSubRightPad(int rightPad) {
		subRightPad = EPUtility.DP(rightPad);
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
	 * Sizes the given view to 70x80 dp with 5dp padding on all sides, then starts the load through
	 * DefinesImageView with this object as the callback target and returns the same view.
	 */
	private ImageView FillIconImage(
		Context context, 
		ImageView iv,
		String img,
		int alpha) {
		
		int pad5 = EPUtility.DP(5);

		iv.setMinimumWidth(EPUtility.DP(iconWidth()));
		iv.setMinimumHeight(EPUtility.DP(iconHeight()));
		iv.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(iconWidth()), EPUtility.DP(iconHeight())));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setPadding(pad5, pad5, pad5, pad5);
		iv.setAdjustViewBounds(true);
		
		
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		url = img;
		
		int defaultImgRes;
		// A null or empty defaultIconImg falls back to the "default_slide_loading" drawable as the
		// placeholder.
		if ((defaultIconImg != null) && (!defaultIconImg.equals(""))) {
			defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);
		}
		else {
			defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
		}

		DefinesImageView definesImageView = new DefinesImageView();
		// A failed build is only logged when EP_DEBUG is on; the view is still returned with the
		// alpha applied.
		if (!definesImageView.BuildImageView(
				context, 
				img, 
				iv, 
				true, 
				defaultImgRes,
				null,
				this,
				false)) {
			if (ApplicationData.EP_DEBUG) Log.e(TAG, "BuildImageView Failed " + img);
		}

		// Alpha is on the 0–255 scale: 255 is opaque and the 100 passed by BuildViewFromTags is
		// about 39% opaque.
		iv.setAlpha(alpha);
		
		return iv;
	}
		
	private int iconHeight() {
		return 80;
	}
	
	private int iconWidth() {
		return 70;
	}
		
   @Override
   public View BuildView(Context context) {
		int pad5 = EPUtility.DP(5);
		int pad10 = EPUtility.DP(10);
		int pad20 = EPUtility.DP(20);
		int pad32 = EPUtility.DP(32);
		// The icon column width comes from iconHeight, so it is 80dp inside a 90dp-tall cell.
		int imgWidth = EPUtility.DP(iconHeight());
		int cellPixelHeight = EPUtility.DP(90);

		// Color.parseColor throws IllegalArgumentException if the configured foreground colour
		// string cannot be parsed.
		int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellPixelHeight));
		// The disclosure arrow's visibility is fixed here from bShowAccessory, while the note and
		// like markers start hidden and get ids so BuildViewFromTags can switch them for each row.
		relLayout.setGravity(Gravity.RIGHT);
		
		// Add Disclosure
		NorbeRaViewFactory.AddAbsoluteBitmap(
			context,
			relLayout,
			"disclosurebutton@2x",
			"access",
			pad10,
			EPUtility.DP(35),
			true,
			pad20,
			pad20,
			255,
			bShowAccessory);
		
		// Add Note
		NorbeRaViewFactory.AddAbsoluteBitmap(
			context,
			relLayout,
			"mini_note@2x",
			"note",
			pad10,
			pad10,
			true,
			pad20,
			pad20,
			255,
			false,
			ICON_NOTE);
		
		// Add Like
		NorbeRaViewFactory.AddAbsoluteBitmap(
			context,
			relLayout,
			"mini_star@2x",
			"like",
			pad32,
			pad10,
			true,
			pad20,
			pad20,
			255,
			false,
			ICON_LIKE);
				
		
		// The lock marker is 14dp square at (40dp, 68dp) and starts hidden; BuildViewFromTags dims
		// it and shows it when bAuth is set.
		int alpha = 255;
		// Add Lock
		int pwLock = EPUtility.DP(14);
		int phLock = EPUtility.DP(14);
		int pwOffset = EPUtility.DP(40);
		int phOffset = EPUtility.DP(68);
		NorbeRaViewFactory.AddAbsoluteBitmap(
			context,
			relLayout,
			"mini_lock",
			"like",
			pwOffset,
			phOffset,
			false,
			pwLock,
			phLock,
			alpha,
			false,
			ICON_LOCK);
		
		/*
		 * Add Icon
		 */
		iconIv = new ImageView(context);
		// The id lets BuildViewFromTags reach this view inside a recycled row.
		iconIv.setId(ICON_IMAGE_VIEW);
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(imgWidth, cellPixelHeight));
		iconLayout.setGravity(Gravity.CENTER);
		iconLayout.addView(iconIv);

		/*
		 * Add background if it exists
		 */
		if (putBackgroundBack) {
			// An empty bgImg means no background; bgImg must be non-null because equals is called
			// on it.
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
		
		/*
		 * Add Title
		 */
		LinearLayout verLayout = new LinearLayout(context);
		// A left padding of 80dp minus 5dp starts the text 75dp in, just before the icon column's
		// right edge.
		verLayout.setPadding(imgWidth - pad5, 0, pad5, 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellPixelHeight));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		// The 50dp right padding keeps the two-line title clear of the disclosure arrow and
		// markers on the right.
		titleTv.setPadding(0, pad5, EPUtility.DP(50), pad5);
		titleTv.setLines(2);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setId(TEXTVIEW_TITLE);
		verLayout.addView(titleTv);

		/*
		 * Add Subtitle
		 */
		subtitleTv = new TextView(context);
		subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
		subtitleTv.setPadding(0, pad5, subRightPad, pad5);
		subtitleTv.setLines(1);
  		// setSingleLine keeps the text on one line so END ellipsizing truncates long subtitles.
  		subtitleTv.setSingleLine();
		subtitleTv.setTextColor(textColor);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
		// This second call overrides the foreground colour set above, so the subtitle always shows
		// in gray.
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setId(TEXTVIEW_SUBTITLE);
		verLayout.addView(subtitleTv);
		
		relLayout.addView(verLayout);

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT));
		horLayout.setBackgroundColor(Color.TRANSPARENT);

		relLayout.addView(horLayout);

		// The wrapper is the returned root; findViewById searches descendants, so
		// BuildViewFromTags can be given this wrapper.
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.LEFT);
		wrapper.addView(relLayout);

		return wrapper;
	}
	
	/**
	 * Refills a row made by BuildView with this object's state: it loads the icon, toggles the
	 * markers from bLike, bNote and bAuth, and sets both texts. It returns the same view.
	 */
	public View BuildViewFromTags(Context context, View v) {
		
		if (!bDownloaded) {
		}
		/*
		 * Fill the icon, shown dimmed
		 */
		int alpha = 100;
		// The icon is always loaded at alpha 100 here, whatever bDownloaded holds.
		ImageView iv = (ImageView)v.findViewById(ICON_IMAGE_VIEW);
		if (iv != null) {
			try {
				FillIconImage(
					context, 
					iv, 
					iconImg, 
					alpha);
			}
			catch (OutOfMemoryError OOME) {
				// Out-of-memory errors from bitmap loading are caught so the rest of the row is
				// still filled.
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "OutOfMemoryError: " + OOME.getLocalizedMessage());
			}
			catch (Exception E) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + E.getLocalizedMessage());
			}
		}
		
		ImageView ivLike = (ImageView)v.findViewById(ICON_LIKE);
		if (ivLike != null) {
			try {
				// Like and note use GONE when off, whereas the lock uses INVISIBLE.
				if (bLike)
					ivLike.setVisibility(ImageView.VISIBLE);
				else
					ivLike.setVisibility(ImageView.GONE);
			}
			catch (OutOfMemoryError OOME) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "OutOfMemoryError: " + OOME.getLocalizedMessage());
			}
			catch (Exception E) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + E.getLocalizedMessage());
			}
		}


		ImageView ivNote = (ImageView)v.findViewById(ICON_NOTE);
		if (ivNote != null) {
			try {
				if (bNote)
					ivNote.setVisibility(ImageView.VISIBLE);
				else
					ivNote.setVisibility(ImageView.GONE);
			}
			catch (OutOfMemoryError OOME) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "OutOfMemoryError: " + OOME.getLocalizedMessage());
			}
			catch (Exception E) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + E.getLocalizedMessage());
			}
		}

		ImageView ivLock = (ImageView)v.findViewById(ICON_LOCK);
		if (ivLock != null) {
			try {
				// The lock is always drawn dimmed at alpha 100.
				ivLock.setAlpha(100);
				if (bAuth)
					ivLock.setVisibility(ImageView.VISIBLE);
				else
					ivLock.setVisibility(ImageView.INVISIBLE);
			}
			catch (OutOfMemoryError OOME) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "OutOfMemoryError: " + OOME.getLocalizedMessage());
			}
			catch (Exception E) {
				if (ApplicationData.EP_DEBUG) Log.e(TAG, "Exception: " + E.getLocalizedMessage());
			}
		}

		TextView tv = (TextView)v.findViewById(TEXTVIEW_TITLE);
		if (tv != null) {
			tv.setText(title);
		}
		tv = (TextView)v.findViewById(TEXTVIEW_SUBTITLE);
		if (tv != null) {
			tv.setText(subtitle);
			// subRightPad is reapplied so a value set after BuildView still takes effect.
			tv.setPadding(0, 5, subRightPad, 5);
		}
		return v;
	}
	
	/*
	 * Image download callbacks: DefinesImageView updates the icon, then the
	 * handler is told when the URL is the one this view asked for.
	 */

	@Override
	public void DownloadLibraryUpdate(Context context, String updatedUrl) {
		// The static helper receives both URLs so it can decide whether this update belongs to
		// iconIv.
		DefinesImageView.DownloadLibraryUpdate(url, updatedUrl, iconIv, imageLibrary, this); 

		// Only a match with this row's requested URL is passed on, and only when a handler is set.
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
