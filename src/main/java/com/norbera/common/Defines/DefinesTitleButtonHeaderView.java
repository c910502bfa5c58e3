/*
 * Builds a fixed-height header bar with a centered bold title, an optional title image, one left
 * button slot and two right button slots, and a thin gray strip that widens with manifest download
 * progress. The image, text and tag setters store their values in fields and also update the views
 * when BuildView has already created them, so they work both before and after building. BuildView
 * creates a button only when its tag and either its image or its text are set. Taps go to the
 * View.OnClickListener passed in, which can tell buttons apart by their string tags. Download
 * callbacks store a pixel width and post a Runnable to the UI thread that resizes the strip.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.ManifestDownload;
import com.norbera.common.Util.EPUtility;

public class DefinesTitleButtonHeaderView extends DefinesView implements ManifestDownload.ManifestDownloadHandler
{
	/**
	 * Slot ids passed to the setters. An id other than these three changes nothing in any setter.
	 */
	public static int BUTTON_RIGHT_1 = 1;
	public static int BUTTON_RIGHT_2 = 2;
	public static int BUTTON_LEFT_1 = 11;
	
	//	data
	private String title = "";
	private String tagNameL1 = "";
	private String tagNameR1 = "";
	private String tagNameR2 = "";
	private String buttonImgL1 = "";
	private String buttonTxtL1 = "";
	private String buttonImgR1 = "";
	private String buttonTxtR1 = "";
	private String buttonImgR2 = "";
	private String buttonTxtR2 = "";
	
	//	UI elements
	private ImageView imgButtonL1 = null;
	private TextView txtButtonL1 = null;
	private ImageView imgButtonR1 = null;
	private TextView txtButtonR1 = null;
	private ImageView imgButtonR2 = null;
	private TextView txtButtonR2 = null;
	private LinearLayout overallLayout = null;
	private RelativeLayout relLayout = null;
	private View prog = null;
	private String titleImgName = "";
	private ImageView titleImg = null;
	
	/**
	 * Size in dip used for text buttons.
	 */
	private static int TEXT_SIZE = 24;
	private View.OnClickListener handler = null;
	
	private boolean bHideHome = false;
	
	/**
	 * The host activity is kept for the display width in SetTitleWidth and ManifestDownloadUpdate,
	 * and for posting UI-thread work. If hideTheHomeButton is false, BuildView fills the left slot
	 * with the home button.
	 */
	public DefinesTitleButtonHeaderView(Activity hostAct, View.OnClickListener hndl, boolean hideTheHomeButton)
	{
		super(hostAct);
		this.activity = hostAct;
		this.bHideHome = hideTheHomeButton;
		
		handler = hndl;
	}
	
	/**
	 * Before BuildView has run, this only stores the image name for BuildView to use. After
	 * building, it also resolves the drawable id, shows the image view and hides the text view of
	 * the same slot.
	 */
	public void SetImg(Context context, String imgName, int buttonID)
	{
		if (buttonID == BUTTON_LEFT_1)
		{
			this.buttonImgL1 = imgName;
			if (imgButtonL1 != null)
			{
				int resId = ApplicationData.GetDrawableResource(buttonImgL1, context);
				imgButtonL1.setVisibility(View.VISIBLE);
				imgButtonL1.setImageResource(resId);
			}
			if (this.txtButtonL1 != null)
				txtButtonL1.setVisibility(View.GONE);
		}
		else if (buttonID == BUTTON_RIGHT_1)
		{
			this.buttonImgR1 = imgName;
			if (imgButtonR1 != null)
			{
				int resId = ApplicationData.GetDrawableResource(buttonImgR1, context);
				imgButtonR1.setVisibility(View.VISIBLE);
				imgButtonR1.setImageResource(resId);
			}
			if (this.txtButtonR1 != null)
				txtButtonR1.setVisibility(View.GONE);	
		}
		else if (buttonID == BUTTON_RIGHT_2)
		{
			this.buttonImgR2 = imgName;
			if (imgButtonR2 != null)
			{
				int resId = ApplicationData.GetDrawableResource(buttonImgR2, context);
				imgButtonR2.setVisibility(View.VISIBLE);
				imgButtonR2.setImageResource(resId);
			}
			if (this.txtButtonR2 != null)
				txtButtonR2.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Handles only the right slots. The image view for that slot must already exist, which needs
	 * BuildView to have run with an image set for it.
	 */
	public void SetImgSelected(Context context, int buttonID, boolean bSel)
	{
		if (buttonID == BUTTON_RIGHT_1)
		{
			imgButtonR1.setSelected(bSel);
		}
		else if (buttonID == BUTTON_RIGHT_2)
		{
			imgButtonR2.setSelected(bSel);
		}
	}
	
	public void SetImgEnabled(Context context, int buttonID, boolean bEnable)
	{
		if (buttonID == BUTTON_RIGHT_1)
		{
			imgButtonR1.setEnabled(bEnable);
		}
		else if (buttonID == BUTTON_RIGHT_2)
		{
			imgButtonR2.setEnabled(bEnable);
		}
	}
	
	/**
	 * Mirrors SetImg: when the views exist, the image is hidden and the text is shown and updated.
	 * The text is always stored for a later BuildView.
	 */
	public void SetText(Context context, String txtName, int buttonID)
	{
		if (buttonID == BUTTON_LEFT_1)
		{
			if (imgButtonL1 != null)
				imgButtonL1.setVisibility(View.GONE);
			if (txtButtonL1 != null)
			{
				this.txtButtonL1.setVisibility(View.VISIBLE);			
				this.txtButtonL1.setText(txtName);
			}
			this.buttonTxtL1 = txtName;
		}
		else if (buttonID == BUTTON_RIGHT_1)
		{
			if (imgButtonR1 != null)
				imgButtonR1.setVisibility(View.GONE);
			if (txtButtonR1 != null)
			{
				this.txtButtonR1.setVisibility(View.VISIBLE);			
				this.txtButtonR1.setText(txtName);
			}
			this.buttonTxtR1 = txtName;
		}
		else if (buttonID == BUTTON_RIGHT_2)
		{
			if (imgButtonR2 != null)
				imgButtonR2.setVisibility(View.GONE);
			if (txtButtonR2 != null)
			{
				this.txtButtonR2.setVisibility(View.VISIBLE);			
				this.txtButtonR2.setText(txtName);
			}
			this.buttonTxtR2 = txtName;
		}
	}
	
	/**
	 * Only image views get the new tag here; a text view keeps the tag it was given when created.
	 * The title width is recomputed afterwards because SetTitleWidth counts buttons by non-empty
	 * tags.
	 */
	public void SetTag(Context context, String tagName, int buttonID)
	{
		if (buttonID == BUTTON_LEFT_1)
		{
			this.tagNameL1 = tagName;
			if (imgButtonL1 != null)
				imgButtonL1.setTag(tagNameL1);
		}
		else if (buttonID == BUTTON_RIGHT_1)
		{
			this.tagNameR1 = tagName;
			if (imgButtonR1 != null)
				imgButtonR1.setTag(tagNameR1);
		}
		else if (buttonID == BUTTON_RIGHT_2)
		{
			this.tagNameR2 = tagName;
			if (imgButtonR2 != null)
				imgButtonR2.setTag(tagNameR2);
		}
		
		SetTitleWidth();
	}
	
	/**
	 * An empty name leaves any bitmap already shown in place.
	 */
	public void SetTitleImage(String imageName)
	{
		titleImgName = imageName;
		if (titleImg != null && !(titleImgName.equals("")))
			titleImg.setImageBitmap(ApplicationData.GetBitmap(titleImgName, context));
	}
	
	/**
	 * With an empty image name this returns a bare ImageView with no bitmap, padding or layout
	 * params, which still gets added to the left row.
	 */
	public ImageView CreateTitleImage()
	{
		ImageView titleImage = new ImageView(context);
		if (!titleImgName.equals(""))
		{
			titleImage.setImageBitmap(ApplicationData.GetBitmap(titleImgName, context));
			titleImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
									
			titleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			titleImage.setPadding(EPUtility.DP(10), 0, 0, 0);
		}
		return titleImage;
	}
	
	/**
	 * The image is set before the tag, so the width recalculation in SetTag sees the final state
	 * of the slot.
	 */
	public void SetButtonImg(Context context, String tagName, String imgName, int buttonID)
	{
		SetImg(context, imgName, buttonID);
		SetTag(context, tagName, buttonID);
	}
	
	public void SetButtonTxt(Context context, String tagName, String text, int buttonID)
	{
		SetText(context, text, buttonID);
		SetTag(context, tagName, buttonID);
	}
	
	/**
	 * Before BuildView the title is only stored; BuildView applies it later through its own
	 * SetTitle call.
	 */
	public void SetTitle(String val)
	{
		this.title = val;
		if (tv != null)
		{
			tv.setText(val);
			SetTitleWidth();
		}
	}
	
	/**
	 * Limits the width of the title TextView tv so that it fits between the header buttons.
	 */
	private void SetTitleWidth()
	{
		if (tv != null)
		{
			int numButtonsLeft = 0;
			int numButtonsRight = 0;
			if (!tagNameL1.equals(""))
				numButtonsLeft++;
			if (!tagNameR1.equals(""))
				numButtonsRight++;
			if (!tagNameR2.equals(""))
				numButtonsRight++;
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			
			// The larger side's count is reserved on both sides so the centered title never runs
			// under a button. Example: home button plus two right buttons gives max(1, 2) = 2; if
			// DP(48) returns 144 on a 1080-pixel screen, the width is 1080 - 2*288 - 10 = 494.
			int numButtons = Math.max(numButtonsLeft, numButtonsRight);
			int widthButtons = numButtons * EPUtility.DP(48);
			int titleWidth = screenWidth - 2 * widthButtons - 10;
			tv.setMaxWidth(titleWidth);
		}
	}
	
	public int GetHeight()
	{
		return EPUtility.DP(50);
	}
	
	/**
	 * Returns the inner RelativeLayout, not the outer LinearLayout that BuildView returns.
	 */
	@Override
	public View GetView()
	{
		return this.relLayout;
	}
	
	@Override
	public View BuildView(Context context)
	{
		int headerHeight = GetHeight();
		// Color.parseColor throws if HEADER_COLOR is not a parsable color, and nothing here
		// catches it.
		int headerColor = Color.parseColor(ApplicationData.HEADER_COLOR);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		
		//	overall layout
		overallLayout = new LinearLayout(context);
		overallLayout.setOrientation(LinearLayout.VERTICAL);
		overallLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		overallLayout.setGravity(android.view.Gravity.BOTTOM);
		
		//	top layout, supposedly for the elements in the header
		relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		overallLayout.addView(relLayout);
		
		//	layout to contain all text for header
		verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		// The RelativeLayout children get no positioning rules, so the title layout and both
		// button rows all stack at its top left, overlapping. The right row fills the width with
		// right gravity, which pushes its buttons to the right edge.
		verLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight));
		verLayout.setGravity(android.view.Gravity.CENTER);
		verLayout.setHorizontalFadingEdgeEnabled(true);
		verLayout.setBackgroundColor(headerColor);
		relLayout.addView(verLayout);
		
		LinearLayout layButtonsLeft = new LinearLayout(context);
		layButtonsLeft.setOrientation(LinearLayout.HORIZONTAL);
		layButtonsLeft.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight));
		layButtonsLeft.setGravity(Gravity.LEFT);
		relLayout.addView(layButtonsLeft);
		
		LinearLayout layButtonsRight = new LinearLayout(context);
		layButtonsRight.setOrientation(LinearLayout.HORIZONTAL);
		layButtonsRight.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight));
		layButtonsRight.setGravity(Gravity.RIGHT);
		relLayout.addView(layButtonsRight);
		
		//	home button
		if (!this.bHideHome)
		{
			tagNameL1 = "HomeButton";
			buttonImgL1 = "menuab_home_b_xml";
		}
		
		// When both an image and a text are set for a slot, both views are added side by side.
		if (!tagNameL1.equals("") && (!buttonImgL1.equals("") || !buttonTxtL1.equals("")) )
		{
			LinearLayout layButtonL1 = ButtonLayout(60, 48, Gravity.LEFT);
			layButtonsLeft.addView(layButtonL1);	
			if (!buttonImgL1.equals(""))
			{
				imgButtonL1 = CreateImgButton(context, buttonImgL1, tagNameL1);
				layButtonL1.addView(imgButtonL1);
			}
			if (!buttonTxtL1.equals(""))
			{
				txtButtonL1 = CreateTextButton(context, buttonTxtL1, tagNameL1);
				layButtonL1.addView(txtButtonL1);
			}
		}
		
		if (!tagNameR1.equals("") && (!buttonImgR1.equals("") || !buttonTxtR1.equals("")) )
		{
			LinearLayout layButtonR1 = ButtonLayout(60, 48, Gravity.RIGHT);
			layButtonsRight.addView(layButtonR1);	
			if (!buttonImgR1.equals(""))
			{
				imgButtonR1 = CreateImgButton(context, buttonImgR1, tagNameR1);
				layButtonR1.addView(imgButtonR1);
			}
			if (!buttonTxtR1.equals(""))
			{
				txtButtonR1 = CreateTextButton(context, buttonTxtR1, tagNameR1);
				layButtonR1.addView(txtButtonR1);
			}
		}
		
		if (!tagNameR2.equals("") && (!buttonImgR2.equals("") || !buttonTxtR2.equals("")) )
		{
			LinearLayout layButtonR2 = ButtonLayout(60, 48, Gravity.RIGHT);
			layButtonsRight.addView(layButtonR2);	
			if (!buttonImgR2.equals(""))
			{
				imgButtonR2 = CreateImgButton(context, buttonImgR2, tagNameR2);
				layButtonR2.addView(imgButtonR2);
			}
			if (!buttonTxtR2.equals(""))
			{
				txtButtonR2 = CreateTextButton(context, buttonTxtR2, tagNameR2);
				layButtonR2.addView(txtButtonR2);
			}
			
		}
		//	progress indicator
		prog = new View(context);
		prog.setBackgroundColor(Color.GRAY);
		prog.setLayoutParams(new RelativeLayout.LayoutParams(0, 2));
		relLayout.addView(prog);
		
		// The title image goes into the left row after the left button, so it sits beside the home
		// button.
		titleImg = CreateTitleImage();
		layButtonsLeft.addView(titleImg);
		
		tv = new TextView(context);
		// Provisional limit only: SetTitle below calls SetTitleWidth, which replaces it with the
		// button-based width.
		tv.setMaxWidth(screenWidth - EPUtility.DP(60));
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(5, 2, 5, 2);
		tv.setLines(1);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		SetTitle(title);
		
		// Black text on a light header and white text otherwise keep the title readable.
		if (EPUtility.ColorIsLight(headerColor))
			tv.setTextColor(Color.BLACK);
		else
			tv.setTextColor(Color.WHITE);
		verLayout.addView(tv);
		return overallLayout;
	}
	
	/**
	 * Each button slot is a horizontal row that fills the header height and wraps its width.
	 */
	private LinearLayout ButtonLayout(int h, int w, int gravity)
	{
		LinearLayout butLay = new LinearLayout(context);
		butLay.setOrientation(LinearLayout.HORIZONTAL);
		butLay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		butLay.setGravity(gravity);
		butLay.setGravity(Gravity.CENTER_VERTICAL);
		return butLay;
	}
	
	@SuppressWarnings("deprecation")
	private ImageView CreateImgButton(Context context, String imgResource, String id)
	{
		// A resource id of 0 means no drawable was found. The button is still created, 48 by 60
		// dp, with its tag and click listener, but shows no image.
		int rId = ApplicationData.GetDrawableResource(imgResource, context);
		Drawable drawable = null;
		Resources res = context.getResources();
		if (rId != 0)
			drawable = res.getDrawable(rId);
		
		ImageView imgButton = new ImageView(context);
		imgButton.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(48), EPUtility.DP(60)));

		if (drawable != null)
		{
			imgButton.setImageDrawable(drawable);
			imgButton.setMinimumHeight(EPUtility.PixelHeight(drawable));
			imgButton.setMinimumWidth(EPUtility.PixelWidth(drawable));
		}
		imgButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
			
		imgButton.setTag(id);
		imgButton.setOnClickListener(handler);
		
		return imgButton;
	}
	
	@SuppressWarnings("deprecation")
	private TextView CreateTextButton(Context context, String textToButton, String id)
	{
		int padding = EPUtility.DP(6);
		
		TextView txtButton = new TextView(context);

		txtButton.setText(textToButton);
		//Button textColor
		ColorStateList colorStateList = new ColorStateList(
		        new int[][] { { -android.R.attr.state_pressed },
		                { android.R.attr.state_pressed } }, 
		                new int[] { Color.WHITE, Color.parseColor("#f5b01d") } // first not pressed, second pressed
		);
		txtButton.setTextColor(colorStateList);
		
		txtButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		txtButton.setTag(id);
		txtButton.setPadding(padding, padding, padding, padding);
		txtButton.setOnClickListener(handler);
		
		return txtButton;
	}
	
	@Override
	public ManifestDownload.ManifestDownloadHandler.ManifestAlertActionCode ManifestDownloadFinished(Context context, boolean bSuccess)
	{
		// A finished download resets the strip to zero width through the same UI-thread Runnable.
		// The return value is always null.
		manifestDownloadProg = 0;
		this.activity.runOnUiThread(mRunInUI);
		return null;
	}
	
	@Override
	public void ManifestDownloadMsg(Context context, String pszMsg)
	{
		
	}
	
	/**
	 * Unlike the download callbacks, this changes the strip directly without posting, so it must
	 * run on the UI thread after BuildView.
	 */
	public void ClearProgressIndicator()
	{
		prog.setLayoutParams(new RelativeLayout.LayoutParams(0, 2));
		prog.invalidate();
	}
	
	/**
	 * Strip width in pixels. It is written by the download callbacks and read later by mRunInUI on
	 * the UI thread.
	 */
	int manifestDownloadProg = 0;
	@Override
	public void ManifestDownloadUpdate(Context context, int perc)
	{
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		
		// Dividing by 100.0f keeps the fraction; integer division would give 0 for every value
		// below 100. Example: 45 percent on a 1080-pixel screen gives 486 pixels.
		int wid = (int)(screenWidth * (perc / 100.0f));
		manifestDownloadProg = wid;
		this.activity.runOnUiThread(mRunInUI);
	}
	
	@Override
	public void ManifestAuxillaryFilesDownloaded() {}
	
	@Override
	public void ManifestAuxillaryFilesDownloadFailed() {}
	
	@Override
	public void ManifestAuxillaryPerc(int perc) {}
	
	//	private vars
	private LinearLayout verLayout = null;
	private TextView tv = null;
	
	/**
	 * The Runnable reads manifestDownloadProg when it runs, not when it is posted, so several
	 * queued updates all apply the latest width.
	 */
	final Runnable mRunInUI = new Runnable() 
	{
        public void run() 
        {
        	prog.setLayoutParams(new RelativeLayout.LayoutParams(manifestDownloadProg, 2));
        	prog.invalidate();
            
        }
    };
}
