/*
 * Builds and refreshes a list-cell view for an event. The cell has a side banner, an 80dp icon
 * loaded through the image library with a bundled placeholder, a bold title and a gray subtitle
 * over a white-to-gray gradient, and an optional disclosure arrow. Callers set the text and banner
 * with SetParameters or the setters before BuildView, which creates the view tree and keeps
 * references to its children. ReuseView and BuildViewFromTags later push the current text and icon
 * into an existing tree. Icon downloads report back through the DownloadLibraryHandler callbacks,
 * which notify the DefinesEventViewHandler only when the URL matches the one this view last
 * requested.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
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
import com.norbera.common.EPRotatedTextView;
import com.norbera.common.Util.EPUtility;

public class DefinesEventView extends DefinesImageView implements DownloadLibraryHandler {

	/**
	 * Ids given to child views so BuildViewFromTags can find them again with findViewById in a
	 * tree built earlier.
	 */
	private static final int BG_IMG_VIEW = 100;
	private static final int ICON_IMG_VIEW = 101;
	private static final int ORG_TEXT_VIEW = 104;
	private static final int SIDE_BANNER_VIEW = 105;
	private static final int TITLE_TEXT_VIEW = 103;
	
	boolean showAccessory = true;
	String title = "";
	String subTitle = "";
	String sideBannerColor = "";
	String sideBannerStr = "";
	String sideBannerTxtColor = "";
	ImageView bgIv = null;
	ImageView iconIv = null;
	LinearLayout horLayout = null;
	String iconImg = "";
	TextView titleTv = null;
	TextView subtitleTv = null;
	DownloadLibrary imageLibrary = null;
	/**
	 * Icon URL last passed to BuildIconImageView; the download callbacks compare against it so
	 * results for other images don't trigger the handler.
	 */
	String url = "";
	/**
	 * Zero means the placeholder resource has not been resolved yet; BuildIconImageView and
	 * BuildViewFromTags resolve it from defaultEventImgStr.
	 */
	int defaultEventImgRes = 0;
	String defaultEventImgStr = "";
	Bitmap defaultEventImg;
	DefinesEventViewHandler handler = null;
	boolean bHighDensity = false;
	
	/**
	 * Picks the placeholder by app background: when EP_BACKGROUND_COLOR parses to exactly white,
	 * the name without "_w" is used, otherwise the "_w" name; Color.parseColor throws
	 * IllegalArgumentException for an unparseable colour string.
	 */
	public DefinesEventView(Context context, DefinesEventViewHandler handler) {
		super(context, null);
		this.handler = handler;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		defaultEventImgStr = "default_slide_loading_w";
		if(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.WHITE) {
			defaultEventImgStr = "default_slide_loading";
		}
		defaultEventImg = ApplicationData.GetBitmap(defaultEventImgStr, context);
	}
	
	/**
	 * Same setup as the two-argument constructor, also recording bHighDensity.
	 */
	public DefinesEventView(Context context, DefinesEventViewHandler handler, boolean bHighDensity) {
		super(context, null);
		this.bHighDensity = bHighDensity;
		this.handler = handler;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		defaultEventImgStr = "default_slide_loading_w";
		if(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.WHITE) {
			defaultEventImgStr = "default_slide_loading";
		}
		defaultEventImg = ApplicationData.GetBitmap(defaultEventImgStr, context);
	}
	
	/**
	 * Values only reach a tree built after this call, or one refreshed by ReuseView or
	 * BuildViewFromTags; a null string throws NullPointerException from trim.
	 */
	public void SetParameters(String title, String subTitle, String sideBannerStr, String sideBannerColor, String sideBannerTxtColor, boolean showAccessory) {
		this.showAccessory = showAccessory;
		SetTitle(title);
		SetSubTitle(subTitle);
		SetSideBanner(sideBannerColor, sideBannerStr, sideBannerTxtColor);
	}
	
	/**
	 * Subclasses return a drawable name here; the empty string means BuildView creates no
	 * background image view.
	 */
	protected String GetCellBackground() {
		return "";
	}
	
	public void SetTitle(String str) {
		title = str.trim();
	}
	
	public void SetSubTitle(String str) {
		subTitle = str.trim();
	}
	
	/**
	 * Argument order is colour, text, text colour, while SetParameters passes the text before the
	 * colour.
	 */
	public void SetSideBanner(String color, String str, String txtColor) {
		this.sideBannerStr = str.trim();
		this.sideBannerColor = color.trim();
		this.sideBannerTxtColor = txtColor.trim();
	}
	public void SetIconImage(String img) {
		iconImg = img;
	}
	
	/**
	 * Records img as the current url, then has a fresh DefinesImageView load it into iv with the
	 * placeholder resource and the inherited storeImages; passing this routes download completion
	 * to DownloadLibraryUpdate. A failed build is only logged and iv is still returned.
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iv, String img) {
		url = img;
		iv.setBackgroundColor(Color.TRANSPARENT);
		defaultEventImgRes = ApplicationData.GetDrawableResource(defaultEventImgStr, context);
		DefinesImageView definesImageView = new DefinesImageView();
		if(!definesImageView.BuildImageView(context, img, iv, storeImages, defaultEventImgRes, null, this, true)) {
			if(ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "BuildIconImageView:BuildImageView Failed " + img);
		}
		
		return iv;
	}
	
	protected ImageView CreateIconImage(Context context, String img) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		BuildIconImageView(context, iv, img);
		return iv;
	}
	
	// Refreshes a previously built view, locating its children by their ids
	public View BuildViewFromTags(Context context, View v) {
		// Each child is looked up and null-checked separately, so a tree missing a child just
		// skips that part.
		ImageView bgIv = (ImageView)v.findViewById(BG_IMG_VIEW);
		if(bgIv != null) {
			int resID = ApplicationData.GetDrawableResource(this.GetCellBackground(), context);
			bgIv.setImageResource(resID);
		}
		
		EPRotatedTextView sideBannerText = (EPRotatedTextView)v.findViewById(SIDE_BANNER_VIEW);
		if(sideBannerText != null) {
			// Unlike BuildView, the banner shows whenever its text is non-empty, with white
			// background and black text as fallbacks for empty colours.
			if(!sideBannerStr.equals("")) {
				sideBannerText.setVisibility(View.VISIBLE);
			} else {
				sideBannerText.setVisibility(View.INVISIBLE);
			}
			if(!sideBannerColor.equals("")) {
				sideBannerText.setBackgroundColor(Color.parseColor(sideBannerColor));
			} else {
				sideBannerText.setBackgroundColor(Color.WHITE);
			}
			if(!sideBannerTxtColor.equals("")) {
				sideBannerText.setTextColor(Color.parseColor(sideBannerTxtColor));
			} else {
				sideBannerText.setTextColor(Color.BLACK);
			}
			sideBannerText.setText(sideBannerStr);
			sideBannerText.setId(SIDE_BANNER_VIEW); 
		}
		
		ImageView iconIv = (ImageView)v.findViewById(ICON_IMG_VIEW);
		if(iconIv != null) {
			try {
				// The placeholder is set before the load starts, so a recycled cell shows it
				// instead of its previous icon until the new image arrives.
				if(defaultEventImgRes == 0) {
					defaultEventImgRes = ApplicationData.GetDrawableResource(defaultEventImgStr, context);
				}
				iconIv.setImageResource(defaultEventImgRes);
				BuildIconImageView(context, iconIv, iconImg);
			} catch(OutOfMemoryError memoryError)  {
				if(ApplicationData.EP_DEBUG) Log.e("DeifnesSpeakerView", "OutOfMemoryError: " + memoryError.getLocalizedMessage());
			} catch(Exception e) {
				if(ApplicationData.EP_DEBUG) Log.e("DeifnesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
		}
			
		TextView titleTv = (TextView)v.findViewById(TITLE_TEXT_VIEW);
		if(titleTv != null) {
			titleTv.setText(title);
		}
		
		TextView subtitleTv = (TextView)v.findViewById(ORG_TEXT_VIEW);
		if(subtitleTv != null) {
			subtitleTv.setText(subTitle);
		}	
		
		return v;
	}
	
	@Override
	public View BuildView(Context context) {
		// The result is relLayout holding the optional accessory arrow and horLayout; horLayout
		// holds topLayout (banner, icon box, optional background) and a text column. The icon
		// image itself is not loaded here; ReuseView or BuildViewFromTags does that.
		int dp5, dp10, dp80;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setBackgroundColor(Color.TRANSPARENT);
		topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The same check at the later addView places bgIv after the icon box in topLayout.
		if(!GetCellBackground().equals("")) {
			bgIv = new ImageView(context);
			bgIv.setId(BG_IMG_VIEW);
		}
		
		EPRotatedTextView sideBannerText = new EPRotatedTextView(context);
		sideBannerText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sideBannerText.setVisibility(View.INVISIBLE);
		sideBannerText.setId(SIDE_BANNER_VIEW);
		sideBannerText.setTextColor(Color.WHITE);
		// The banner becomes visible only when both text and colour are non-empty; its text colour
		// is always white here.
		if(!sideBannerStr.equals("")) {
			if(!sideBannerColor.equals("")) {
				sideBannerText.setBackgroundColor(Color.parseColor(sideBannerColor));
				sideBannerText.setText(sideBannerStr);
				sideBannerText.setVisibility(View.VISIBLE);
			}
		}
		
		topLayout.addView(sideBannerText);
				
		// EPUtility.DP converts dp to pixels; the 80dp box fixes the icon area regardless of the
		// image size.
		dp80 = EPUtility.DP(80);
		RelativeLayout iconLayout = new RelativeLayout(context);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(dp80, dp80));
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setGravity(Gravity.CENTER);
		
		iconIv = new ImageView(context);
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setMinimumHeight(dp80);
		iconIv.setMinimumWidth(dp80);
		iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		dp5 = EPUtility.DP(5);
		dp10 = EPUtility.DP(10);
		iconIv.setPadding(dp5, dp5, dp5, dp5);
		
		iconLayout.addView(iconIv);
		
		topLayout.addView(iconLayout);
				
		if(!GetCellBackground().equals("")) {
			topLayout.addView(bgIv);
		}
		
		horLayout = new LinearLayout(context);
		horLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		horLayout.setGravity(Gravity.CENTER_VERTICAL);
		horLayout.setTag(this);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setKeepScreenOn(true);
		int[] shadowColors = new int[2];
		shadowColors[0] = Color.WHITE;
		shadowColors[1] = Color.LTGRAY;
		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		// 255 × 0.80 = 204 after truncation, so the gradient is drawn at about 80% opacity.
		int alpha = (int)(255 * .80f);
		grd.setAlpha(alpha);
		grd.setShape(GradientDrawable.RECTANGLE);
		horLayout.setBackgroundDrawable(grd);
		
		LinearLayout verLayout = new LinearLayout(context);
		// Weight 1.0 lets the text column take the width left after topLayout.
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		
		titleTv = new TextView(context);
		titleTv.setPadding(dp5, dp5, dp10, 0);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		titleTv.setTypeface(null, Typeface.BOLD);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setText(title);
		titleTv.setId(TITLE_TEXT_VIEW);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		subtitleTv = new TextView(context);
		subtitleTv.setPadding(dp10, dp10, dp10, 0);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(ORG_TEXT_VIEW);
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		verLayout.addView(titleTv);
		verLayout.addView(subtitleTv);
		
		horLayout.addView(topLayout);
		horLayout.addView(verLayout);
		if(showAccessory) {
			ImageView iv_access = new ImageView(context);
			iv_access.setBackgroundColor(Color.TRANSPARENT); 
			// The left padding of screenWidth minus 20 raw pixels pushes the arrow to the right
			// edge; being added before horLayout, it is drawn beneath it in the RelativeLayout.
			iv_access.setPadding(screenWidth-20, 29, 0, 0);
			iv_access.setImageBitmap(ApplicationData.GetBitmap("detaildisclosurebutton@2x", context));
			relLayout.addView(iv_access);			
		}		
		
		relLayout.addView(horLayout);
		return relLayout;
	}
	
	
	/**
	 * BuildView must have run on this object first, and Destroy must not have, since the stored
	 * child fields are used directly. Returns horLayout, not relLayout, so the accessory arrow is
	 * not part of the returned view.
	 */
	public View ReuseView(Context context) {
		BuildIconImageView(context, iconIv, iconImg);
		titleTv.setText(title);
		subtitleTv.setText(subTitle);
		
		return horLayout;
	}
	
	@Override
	public void DownloadLibraryUpdate(Context context, String url) {
		DefinesImageView.DownloadLibraryUpdate(this.url, url, iconIv, imageLibrary, this);
		if(this.url.equals(url)) {
			if(handler != null) {
				handler.OnDefinesEventViewUpdate(url);
			}
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
		
	}

	/**
	 * The helper falls back to the placeholder resource on iconIv; the handler is notified only
	 * for the current URL.
	 */
	public void DownloadLibraryUpdateFailed(String url) {
		DefinesImageView.DownloadLibraryUpdateFailed(this.url, url, iconIv, defaultEventImgRes, imageLibrary, this);
		if(this.url.equals(url)) {
			if(handler != null) {
				handler.OnDefinesEventViewUpdateFailed(url);
			}
		}
	}
	
	/**
	 * Clears the held views and library so they can be collected; ReuseView relies on these fields
	 * and must not follow this call.
	 */
	public void Destroy() {
		bgIv = null;
		iconIv = null;
		horLayout = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
		defaultEventImg = null;
	}

}
