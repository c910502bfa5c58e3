/*
 * Builds one list row with a 110x80 dp icon on the left, an optional background image, a bold
 * title over an optional subtitle, an accessory caret and a right-aligned row of like and note
 * mini icons. Setters only store values. BuildView reads them to build a new view tree, and
 * BuildViewFromTags later updates an existing tree through the numeric ids given to its children.
 * CreateIconImage keeps the icon view, the image library and the requested URL in fields. The
 * download callbacks use those fields to update that icon and pass matching results on to the
 * optional handler.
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
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.Util.EPUtility;

public class DefinesStandardMediaView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {

	/**
	 * BuildView gives these ids to child views so BuildViewFromTags can find them again with
	 * findViewById; they must stay distinct within one row.
	 */
	private static final int ICON_IMG_VIEW = 100;
	private static final int TITLE_VIEW = 101;
	private static final int SUB_VIEW = 102;
	private static final int ACCESSORY_VIEW = 103;
	private static final int MINI_LIKE_VIEW = 104;
	private static final int MINI_NOTE_VIEW = 105;
	
	boolean putBackgroundBack = false;
	String title = "";
	String subTitle = "";
	boolean showAccessory = false;
	String defaultIconImg;
	int defaultIconImgRes = 0;
	String bgImg = "";
	
	ImageView bgIv = null;
	ImageView iconIv = null;
	TextView titleTv = null;
	TextView subtitleTv = null;
	int subtitleColor = Color.BLACK;
	
	DownloadLibrary imageLibrary = null;
	String url = "";				// Defines Value to identify incoming request from URL that we submitted

	String iconImg = "";
	/**
	 * Optional listener; it only hears of downloads whose URL equals url.
	 */
	DownloadLibraryHandler handler = null;
	
	public DefinesStandardMediaView(Context context)
	{
		super(context);
	}
	
	public DefinesStandardMediaView(Context context, DownloadLibraryHandler handler)
	{
		super(context);	
		this.handler = handler;
	}

	// Static Methods
	
	// Shows or hides the mini icon tagged with the given name
	public static void SetMiniIcon(View v, boolean val, String name)
	{
		// Does nothing if no child carries the tag; hiding uses INVISIBLE, so the icon keeps its
		// slot in the row.
		ImageView iv = (ImageView) v.findViewWithTag(name);
		if ( iv != null ) {
			if ( val ) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		} 
	}

	/**
	 * Both BuildView and BuildViewFromTags read these, so set them before either call.
	 */
	private boolean bLike = false;
	private boolean bNote = false;
	
	public void SetLike(boolean val)
	{
		bLike = val;
	}
	
	public void SetNote(boolean val)
	{
		bNote = val;
	}
	

	public void ShowAccessory(boolean val)
	{
		showAccessory = val;
	}
	
	protected String GetCellBackground()
	{
		return bgImg;
	}
	
	public void SetBgImg(String bgImgName)
	{
		bgImg = bgImgName;
	}
	
	public void SetTitle(String newTitle)
	{
		// Surrounding whitespace is trimmed so it doesn't take room from the ellipsized title.
		title = newTitle.trim();
	}
	
	public void SetSubTitle(String newSubTitle)
	{
		// Null becomes an empty subtitle, which BuildView treats as no subtitle: the title gets
		// two lines and the subtitle view is hidden.
		if (newSubTitle!=null){
			subTitle = newSubTitle.trim();
		} else {
			subTitle = "";
		}
	}			
	
	public void SetSubTitleColor( int color )
	{
		subtitleColor = color;
	}
	
	public void SetBackgroundBack()
	{
		// Makes BuildView add the background image before the icon layout, so the icon draws on
		// top of it.
		putBackgroundBack = true;
	}
	
	public void SetBackgroundFront()
	{
		putBackgroundBack = false;
	}
	
	public void SetDefaultIconImage(Context context, String img)
	{
		// Only the name is kept; CreateIconImage turns it into a drawable resource, or uses
		// default_slide_loading when it is null or empty.
		defaultIconImg = img;
	}
	
	public void SetIconImage(String img)
	{
		// Null maps to empty; the value goes to BuildImageView as the image to load and becomes
		// url.
		if (img!=null){
			iconImg = img;
		} else {
			iconImg = "";
		}
	}

	/**
	 * Stores the new view in iconIv and records img in url, so later download callbacks can tell
	 * whether a finished download belongs to this icon. Loading is handed to
	 * DefinesImageView.BuildImageView with this object as callback; a false result is only logged
	 * in debug builds.
	 */
	private ImageView CreateIconImage(Context context, String img)
	{
		int defaultImgRes;
		
		// Matches imgWidth and cellHeight in BuildView, so the icon fills its column.
		int w = EPUtility.DP(110);
		int h = EPUtility.DP(80);
		iconIv = new ImageView(context);
		
		iconIv.setMinimumWidth(w);
		iconIv.setMinimumHeight(h);

		LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(w,h);
		iconIv.setLayoutParams(vparams);

		iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconIv.setBackgroundColor(Color.TRANSPARENT);
		iconIv.setPadding(EPUtility.DP(10), EPUtility.DP(5), EPUtility.DP(10), EPUtility.DP(5));

        iconIv.setAdjustViewBounds(true);

        imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		url = img;
        if ( defaultIconImg != null && defaultIconImg.equals("") == false ) {
        	defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);
        } else {
        	defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
        }
        
        DefinesImageView definesImageView = new DefinesImageView();
        
        if ( definesImageView.BuildImageView(context, img, iconIv, true, defaultImgRes, null, this, false) == false ) {
           	if ( ApplicationData.EP_DEBUG == true ) {
           		Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
           	}
        }

		return iconIv;
	}

	/* (non-Javadoc)
	 * @see com.norbera.common.Defines.DefinesView#BuildView(android.content.Context)
	 */
	@Override
	public View BuildView(Context context) {
	    
		// Every call builds a fresh tree and replaces iconIv, titleTv, subtitleTv, bgIv, url and
		// imageLibrary, so download callbacks only reach the most recently built row.
		final int imgWidth = EPUtility.DP(110);
        final int cellHeight = EPUtility.DP(80);
        final int p10 = EPUtility.DP(10);
        final int p20 = EPUtility.DP(20);
        final int p2 = EPUtility.DP(2);

        // Only the title uses the app foreground color; the subtitle uses subtitleColor.
        final int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);

		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
				
		relLayout.setMinimumWidth(EPUtility.DP(100));
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellHeight);
		relLayout.setLayoutParams(params);

					
		LinearLayout iconLayout = new LinearLayout(context);				
		iconLayout.setBackgroundColor( Color.TRANSPARENT );
		
		ViewGroup.LayoutParams llParams = new ViewGroup.LayoutParams(imgWidth, cellHeight);
		iconLayout.setLayoutParams(llParams);
		iconLayout.setGravity(Gravity.CENTER);
		
		// CreateIconImage returns the same view it stores in iconIv, so iv and iconIv are one
		// view.
		ImageView iv = CreateIconImage(context, iconImg);
		iv.setId(ICON_IMG_VIEW);
		iconLayout.addView(iconIv);
		
		// RelativeLayout draws later children on top: adding the background first puts it behind
		// the icon, adding it after the icon layout covers the icon.
		if ( putBackgroundBack == true ) {
			if ( !GetCellBackground().equals("") ) {
				bgIv = new ImageView(context);
				bgIv.setImageBitmap( ApplicationData.GetBitmap(GetCellBackground(), context));
				relLayout.addView(bgIv);
			}
			
			relLayout.addView(iconLayout);	
		} else {
			// iconIv is in iconLayout
			relLayout.addView(iconLayout);			
			if ( !GetCellBackground().equals("") ) {
				bgIv = new ImageView(context);
				bgIv.setImageBitmap( ApplicationData.GetBitmap(GetCellBackground(), context));
				relLayout.addView(bgIv);
			}
		}
		
		LinearLayout verLayout = new LinearLayout(context);
		// Children of a RelativeLayout with no rules all sit at the top-left, so a left padding of
		// imgWidth keeps the text clear of the icon column.
		verLayout.setPadding(imgWidth, 0, EPUtility.DP(10), 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		
		ViewGroup.LayoutParams vlParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellHeight);
		verLayout.setLayoutParams(vlParams);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		
		titleTv = new TextView(context);
		titleTv.setId(TITLE_VIEW);
		
		titleTv.setGravity(Gravity.CENTER_VERTICAL );
		titleTv.setPadding(p10, p2, p20, 0);
				
		// Example: subtitle "" gives a two-line title and a GONE subtitle; any non-empty subtitle
		// gives a one-line ellipsized title.
		if (subTitle.equals("")){
			titleTv.setLines(2);
		} else {
			titleTv.setLines(1);
			titleTv.setSingleLine();
		}
		
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setText(title);	
		
		
		verLayout.addView(titleTv);
		
			// The subtitle view is created even when empty, so SUB_VIEW exists for
			// BuildViewFromTags to toggle.
			subtitleTv = new TextView(context);
			subtitleTv.setId(SUB_VIEW);
			
			subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			subtitleTv.setGravity(Gravity.CENTER_VERTICAL );
			subtitleTv.setPadding(p10, p2, p10, p2);
			subtitleTv.setLines(1);
			
			subtitleTv.setTextColor(subtitleColor);
			
			subtitleTv.setEllipsize(TextUtils.TruncateAt.END);			
			subtitleTv.setText(subTitle);
			
			if (subTitle.equals("")){
				subtitleTv.setVisibility(View.GONE);
			} else {
				subtitleTv.setVisibility(View.VISIBLE);
			}
			verLayout.addView(subtitleTv);
		
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams hlParams = new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT);
		horLayout.setLayoutParams(hlParams);
		
		ImageView iv_access = NorbeRaViewFactory.AddCarrotIv(context, relLayout);
		iv_access.setId(ACCESSORY_VIEW);
		
		// INVISIBLE rather than GONE keeps the caret's space whether it is shown or not.
		if ( showAccessory == true ) {
		
			iv_access.setVisibility(View.VISIBLE);
			
		} else {
		
			iv_access.setVisibility(View.INVISIBLE);
			
		}
		
		// like and note mini icons
		LinearLayout miniHorLayout = new LinearLayout(context);				
		miniHorLayout.setBackgroundColor( Color.TRANSPARENT );		
		ViewGroup.LayoutParams miniLlParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, EPUtility.DP(21));
		miniHorLayout.setLayoutParams(miniLlParams);
		miniHorLayout.setOrientation(LinearLayout.HORIZONTAL);
		miniHorLayout.setGravity( Gravity.RIGHT );

		// The ids on the returned icons let BuildViewFromTags toggle them later; bLike and bNote
		// give the starting state.
		NorbeRaViewFactory.
			AddMiniIcon(context, miniHorLayout, "mini_star@2x", "like", bLike).
				setId( MINI_LIKE_VIEW );
		
		NorbeRaViewFactory.
			AddMiniIcon(context, miniHorLayout, "mini_note@2x", "note", bNote).
				setId( MINI_NOTE_VIEW );
		// Added before verLayout, so the text column draws over the mini icon row.
		relLayout.addView(miniHorLayout );
		
		
		
		relLayout.addView(verLayout);
		relLayout.addView(horLayout);
		
		// Callers receive this wrapper, and BuildViewFromTags later searches inside it by id.
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.LEFT);
		wrapper.addView(relLayout);
		
		return wrapper;
	}
	
	/*
	 * Rebuild the View based upon the current mediaData
	 */
	public View BuildViewFromTags(Context context, MediaData mediaData, View v )	
	{
		// Only the title text comes from mediaData. Title line count and subtitle visibility
		// follow the stored subTitle field, and the mini icons follow bLike and bNote. v must come
		// from BuildView, since each lookup expects its id to exist.
		TextView tv = (TextView) v.findViewById(TITLE_VIEW);
		tv.setText( mediaData.GetName() );

		if (subTitle.equals("")){
			tv.setLines(2);
		} else {
			tv.setLines(1);
			tv.setSingleLine();
		}
		
		tv = (TextView) v.findViewById(SUB_VIEW);
		if (subTitle.equals("")){
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}


		ImageView likeIv = (ImageView) v.findViewById(MINI_LIKE_VIEW);
		if ( bLike ) {
			likeIv.setVisibility( View.VISIBLE );
		} else {
			likeIv.setVisibility( View.INVISIBLE );
		}
		
		ImageView noteIv = (ImageView) v.findViewById(MINI_NOTE_VIEW);
		if ( bNote ) {
			noteIv.setVisibility( View.VISIBLE );
		} else {
			noteIv.setVisibility( View.INVISIBLE );
		}
		
		return v;
	}


	@Override
	public void DownloadLibraryUpdate(Context context, String downloadedUrl) {
		// DefinesImageView compares the stored url with the finished one to decide whether iconIv
		// changes; the handler is told only when the two match.
		DefinesImageView.DownloadLibraryUpdate(url, downloadedUrl, iconIv, imageLibrary, this);
		if ( url.equals(downloadedUrl) == true && handler != null ) {
			handler.DownloadLibraryUpdate(context, downloadedUrl);
		}
		
	}

	@Override
	public void DownloadLibraryUpdateFailed(String downloadedUrl, boolean bNoSpace) {
		// Same URL matching as the success path; bNoSpace is only passed on to the handler.
		DefinesImageView.DownloadLibraryUpdateFailed(url, downloadedUrl, iconIv, 0, imageLibrary, this);
		if ( url.equals(downloadedUrl) == true && handler != null ) {
			handler.DownloadLibraryUpdateFailed(downloadedUrl, bNoSpace);
		}
		
	}

	/**
	 * Progress and error callbacks are ignored here and never reach handler.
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
