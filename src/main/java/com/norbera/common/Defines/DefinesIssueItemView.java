/*
 * Builds and fills one list row for an issue: a square icon slot with a loading spinner on the
 * left, a single-line title beside it, an article count on the right, and accessory, note and like
 * mini icons. The setters only store state. BuildView creates the row skeleton and gives the key
 * children fixed ids. BuildViewFromTags then finds those ids in a built or reused row, applies the
 * stored state and starts the icon load, so SetIconImage must run before it. The download
 * callbacks hand icon updates to DefinesImageView and pass matches for the current icon url on to
 * handler when one is set.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.Util.EPUtility;

public class DefinesIssueItemView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback
{
	private String 		title = "";
	private boolean		bShowAccessory = true;
	private ImageView	iconIv = null;
	private TextView	titleTv = null;
	private DownloadLibrary imageLibrary = null;
	/**
	 * Drawable name used as the placeholder while the icon loads; FillIconImage falls back to
	 * "default_slide_loading" when this is null or empty.
	 */
	private String		defaultIconImg = "ic_menu_refresh";
	/**
	 * Assigned by FillIconImage to the icon source last requested; the download callbacks compare
	 * incoming urls against it.
	 */
	private String		url = "";							// Icon image
	private String		iconImg = "";
	private DownloadLibraryHandler handler = null;
	private String		articleCount = "";
	private boolean		bNote = false;
	private boolean		bLike = false;
	private LinearLayout wrapper = null;
	/**
	 * True only when SetIconImage found the icon already local in the image library;
	 * BuildViewFromTags uses it to show either the icon or the spinner.
	 */
	private boolean		bShowImage = false;
	
	/**
	 * Ids given to children in BuildView and looked up with findViewById in BuildViewFromTags, so
	 * they must stay distinct within one row.
	 */
	private final static int ICON_IMG_VIEW = 101;
	private final static int TITLE_TEXT_VIEW = 102;
	private final static int ARTICLE_COUNT_TEXT_VIEW = 103;
	private final static int ICON_LIKE = 104;				// Like if true
	private final static int ICON_NOTE = 105;				// Note if true
	private final static int ICON_PROG_VIEW = 106;

	public DefinesIssueItemView(Context context) 
	{
		super(context);
	}
	
	/**
	 * Finds the child by tag rather than id; a missing tag is a no-op. Hiding uses INVISIBLE,
	 * which keeps the icon's space, unlike the GONE used in BuildViewFromTags.
	 */
	public static void SetMiniIcon(View v, boolean val, String name)
	{
		ImageView	iv;
		
		// Show/hide like or note
		iv = (ImageView)v.findViewWithTag(name);
		if (iv != null)
		{
			if (val)
				iv.setVisibility(ImageView.VISIBLE);
			else
				iv.setVisibility(ImageView.INVISIBLE);
		}
	}
	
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
		bShowAccessory = val;
	}
	
	public void SetTitle(String str)
	{
		title = str.trim();
	}
	
	public void SetArticleCount(String count)
	{
		articleCount = count;
	}
	
	public void SetIconImage(String img)
	{
		// Reset first so a true left over from an earlier image cannot carry over to a new or
		// empty one.
		bShowImage = false;		// Image not shown

		if (img != null)
		{
			if (!img.equals(""))
			{
				// Am I in the download library
				imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
				DownloadLibraryItem item = imageLibrary.GetItem(img);
				if (item != null)
				{
					// Show only if already local
					if (item.GetLocal())
						bShowImage = true;			
				}
			}
			
			// A null image is stored as "", and an empty one is kept as is, so iconImg is never
			// null.
			iconImg = img;
		}
		else
			iconImg = "";
	}
	
	/**
	 * Sizes the view to iconWidth() by iconHeight(), 60dp square with 5dp padding on each side,
	 * which leaves 50dp for the bitmap. It records url and picks the placeholder resource, then
	 * hands loading to DefinesImageView.BuildImageView with this as the callback. A false result
	 * is only logged, and the same view is returned.
	 */
	private ImageView FillIconImage(Context context, ImageView iconIv, String img)
	{
		int pad = EPUtility.DP(5);

		iconIv.setMinimumWidth(iconWidth());
		iconIv.setMinimumHeight(iconHeight());
		
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
		iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconIv.setBackgroundColor(0x00000000);
		iconIv.setPadding(pad, pad, pad, pad);
		iconIv.setAdjustViewBounds(true);
		
		int defaultImgRes;

		// Download image
		url = img;

		// Set default if one isn't specified
		if (defaultIconImg != null && !defaultIconImg.equals(""))
			defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);
		else
			defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
		
		DefinesImageView definesImageView = new DefinesImageView();
		if (!definesImageView.BuildImageView(context, img, iconIv, true, defaultImgRes, null, this, false))
		{
			if (ApplicationData.EP_DEBUG) Log.e("DefinesStandardMedia","BuildImageView Failed " + img);
		}
		
		return iconIv;
	}
	
	/**
	 * Converted to pixels through EPUtility.DP. iconWidth returns the same value, so the slot
	 * stays square.
	 */
	private int iconHeight()
	{
		return EPUtility.DP(60);
	}
	
	private int iconWidth()
	{
		return iconHeight();	// square
	}
	@Override
	public View BuildView(Context context)
	{
		int 		pad;
		int 		mDispWidth;
		int			cell_height;
		
		// Kept in dp and converted with EPUtility.DP where it is used.
		cell_height = 60;
		pad = EPUtility.DP(5);
		// mDispWidth, 20dp, is the size passed for all three mini icons; pad, mDispWidth1 and
		// mDispWidth2 are passed to AddAbsoluteBitmap for the accessory, note and like icons in
		// that order.
		mDispWidth = EPUtility.DP(20);
		final int mDispWidth1 = EPUtility.DP(35);
		final int mDispWidth2 = EPUtility.DP(60);
		int iconH = iconHeight();
		// Color.parseColor throws IllegalArgumentException if EP_FOREGROUND_COLOR is not a
		// parseable color string.
		int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);

		RelativeLayout relLayout = new RelativeLayout(context);

		relLayout.setBackgroundColor(0x00000000);
		relLayout.setGravity(Gravity.RIGHT);
		relLayout.setMinimumWidth(45);

	    // Item Count Text View
	    TextView itemCountTv = new TextView(context);
	    itemCountTv.setId(ARTICLE_COUNT_TEXT_VIEW);
		itemCountTv.setTextSize(11);
	    itemCountTv.getHeight();
		itemCountTv.setTextColor(Color.BLACK);
	    itemCountTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    itemCountTv.setGravity(Gravity.RIGHT);
	    itemCountTv.setPadding(0, EPUtility.DP(3), EPUtility.DP(6), 0);

	    // Add accessory, note and like icons
	    NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout,
	    		"disclosurebutton@2x", "access", pad, EPUtility.DP(20), true, mDispWidth, mDispWidth, 255, bShowAccessory);
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout,
	    			"mini_note@2x", "note", mDispWidth1, EPUtility.DP(20), true, mDispWidth, mDispWidth, 90, bNote, ICON_NOTE);
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout,
				"mini_star@2x", "like", mDispWidth2, EPUtility.DP(20), true, mDispWidth, mDispWidth, 90, bLike, ICON_LIKE);
		
		// ProgressBar - hidden until needed
		ProgressBar loadingProgress = new ProgressBar(context);
		loadingProgress.setId(ICON_PROG_VIEW);
		loadingProgress.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(40), EPUtility.DP(40)));
		loadingProgress.setBackgroundColor(0x00000000);
		loadingProgress.setPadding(pad, pad, pad, pad);
		loadingProgress.isIndeterminate();
		// Starts GONE; BuildViewFromTags makes it visible while the icon is not yet local.
		loadingProgress.setVisibility(ProgressBar.GONE);

		// Create imageview for later
		iconIv = new ImageView(context);
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setVisibility(ImageView.GONE);

		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setBackgroundColor(0x00000000);
		// The left column is iconH (60dp) wide and cell_height tall and centres both the icon and
		// the spinner; only one of them is meant to be visible.
		leftLayout.setLayoutParams(new ViewGroup.LayoutParams(iconH, EPUtility.DP(cell_height)));
		leftLayout.setGravity(Gravity.CENTER);
		leftLayout.addView(iconIv);
		leftLayout.addView(loadingProgress);
		
		// Add left layout to left
		relLayout.addView(leftLayout);
		
		// Vertical layout - both pieces are centered here
		LinearLayout verLayout = new LinearLayout(context);
		// RelativeLayout children with no rules stack at the top-left, so this left padding of
		// iconH moves the title column past the icon column.
		verLayout.setPadding(iconH, 0, 0, 0);
		verLayout.setBackgroundColor(0x00000000);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, EPUtility.DP(cell_height)));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// Title
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(pad, pad, pad, 0);
		titleTv.setSingleLine();
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setId(TITLE_TEXT_VIEW);
		verLayout.addView(titleTv);

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT));
	    
		relLayout.addView(verLayout);
		relLayout.addView(horLayout);
	    
		// Add item Count to right
		relLayout.addView(itemCountTv);
	    
		// This wrapper is the returned root, and the id lookups in BuildViewFromTags search
		// beneath it.
		wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.LEFT);
		wrapper.addView(relLayout);
		
		return (wrapper);
	}

	/**
	 * Fills a row built by BuildView from this object's stored fields; any child not found by id
	 * is skipped, and the same view is returned.
	 */
	public View BuildViewFromTags(Context context, View view) 
	{
		// Progress bar
		ProgressBar loadingProgress = (ProgressBar)view.findViewById(ICON_PROG_VIEW);
		if (loadingProgress != null)
		{
			// Spinner and icon are set opposite to each other: when the image is not local, the
			// spinner is VISIBLE and the icon GONE.
			if (!bShowImage)
				loadingProgress.setVisibility(ProgressBar.VISIBLE);
			else
				loadingProgress.setVisibility(ProgressBar.GONE);
		}
		
		// Image
		iconIv = (ImageView)view.findViewById(ICON_IMG_VIEW);
		if (iconIv != null)
		{
			try
			{
				// Fill icon image automatically
				iconIv = FillIconImage(context, iconIv, iconImg);
				
				if (bShowImage)
					iconIv.setVisibility(ImageView.VISIBLE);
				else
					iconIv.setVisibility(ImageView.GONE);
			}	
			catch (OutOfMemoryError e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
		}

		ImageView	iv;

		// Icon
		iv = (ImageView)view.findViewById(ICON_LIKE);
		if (iv != null)
		{
			try
			{
				// Uses GONE here, whereas SetMiniIcon uses INVISIBLE.
				if (bLike)
					iv.setVisibility(ImageView.VISIBLE);
				else
					iv.setVisibility(ImageView.GONE);
			}	
			catch (OutOfMemoryError e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
		}
	
		iv = (ImageView)view.findViewById(ICON_NOTE);
		if (iv != null)
		{
			try
			{
				if (bNote)
					iv.setVisibility(ImageView.VISIBLE);
				else
					iv.setVisibility(ImageView.GONE);
			}	
			catch (OutOfMemoryError e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				if (ApplicationData.EP_DEBUG) Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
		}
		
		// Title Text View
		TextView	titleTv;
		titleTv = (TextView)view.findViewById(TITLE_TEXT_VIEW);
		if (titleTv != null)
			titleTv.setText(title);
		
		// Article 
		TextView	articleCountTv;
		articleCountTv = (TextView)view.findViewById(ARTICLE_COUNT_TEXT_VIEW);
		if (articleCountTv != null)
			articleCountTv.setText(articleCount);
		
		return view;
	}
	
	/**
	 * DefinesImageView handles the icon update first. The event is then forwarded to handler only
	 * when updatedUrl is the icon this row last requested.
	 */
	@Override
	public void DownloadLibraryUpdate(Context context, String updatedUrl)
	{
		DefinesImageView.DownloadLibraryUpdate(url, updatedUrl, iconIv, imageLibrary, this);
		
		// Is this what I'm looking for?
		if (url.equals(updatedUrl))
		{
			if (handler != null)
				handler.DownloadLibraryUpdate(context, updatedUrl);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace)
	{
		// The failure path follows the same pattern: DefinesImageView handles it first, then it is
		// forwarded only for this row's url, with bNoSpace passed through.
		DefinesImageView.DownloadLibraryUpdateFailed(url, updatedUrl, iconIv, 0, imageLibrary, this);
		
		// Is this what I'm looking for?
		if (url.equals(updatedUrl))
		{
			if (handler != null)
				handler.DownloadLibraryUpdateFailed(updatedUrl, bNoSpace);
		}
	}
	
	/**
	 * Progress, authentication and permission events are ignored by this row.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) 
	{
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}

	@Override
	public void DownloadLibraryPermissionError(String url)
	{
	}
}
