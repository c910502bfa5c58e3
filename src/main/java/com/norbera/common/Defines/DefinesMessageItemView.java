/*
 * Builds and refreshes one message row: a sender icon or initials tile, the sender name, an action
 * image, the message text and a time. Setters only store values. BuildView creates the view tree
 * once and gives each child a fixed id. BuildViewFromTags finds those children by id to rebind
 * colors, texts, links, icon state and row tags, while ReuseView rebinds texts and icon on the
 * views this object kept. The icon is drawn only once the shared image library holds it locally;
 * until then a download is requested and a monogram of the first and last initials is shown. Taps
 * on the row, icon or action image go to a DefinesMessageItemViewHandler with the row index.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

public class DefinesMessageItemView extends DefinesView implements View.OnClickListener, DownloadLibraryHandler, DefinesImageViewHandler{
	private static final String TAG = "DefinesMessageItemView";
	/**
	 * Icon name meaning no icon at all; BuildViewFromTags then hides the whole icon area, monogram
	 * included.
	 */
	private static final String NO_IMG_NAME = "no_image";
	/**
	 * Icon image size, also used to size iconLayout around the image plus its padding.
	 */
	private int icon_w = EPUtility.DP(70);
	private int icon_h = EPUtility.DP(85);
	private ImageView iconIv = null;
	private String iconImg = "";
	/**
	 * Resource id of the placeholder image, looked up again from defaultMessageImgStr on every
	 * BuildIconImageView call.
	 */
	private int defaultMessageImgRes = 0;
	private String defaultMessageImgStr = "";
	private DefinesMonogramView monogramView = null;
	private TextView messageTextTv = null;
	private LinearLayout horLayout = null;
	private LinearLayout vertLayout = null;
	private LinearLayout headerLayout = null;	
	private TextView nameTv = null;
	private String name = "";
	private String first = "";
	private String last = "";
	private TextView timeTv = null;
	private String time = "";
	private String messageText = "";
	private LinearLayout footerLayout = null;
	private LinearLayout footerLayout2 = null;
	
	private boolean bIsMyMessage = false;
	private boolean bLinkify = false;
	private int messageTextColor = Color.BLACK;
	private boolean bShowActionSheet = false;
	
	/**
	 * Child view ids set in BuildView so BuildViewFromTags can find each child and onClick can
	 * tell the clicked views apart; they must stay distinct from each other.
	 */
	private static final int MONOGRAM_VIEW = 100;
	private static final int ICON_IMG_VIEW = 101;	
	private static final int NAME_TEXT_VIEW = 102;
	private static final int TIME_TEXT_VIEW = 103;
	private static final int MESSAGETEXT_TEXT_VIEW = 104;
	private static final int HORIZONTAL_VIEW = 105;
	private static final int ACTION_IMG_VIEW = 106;
	private static final int ICON_LAYOUT_VIEW = 107;
	/**
	 * Offset added to the row index before it is stored as an image tag, and subtracted again in
	 * onClick: row 3 is stored as 503 and reported as 503 - 500 = 3.
	 */
	private static final int ACTION_IMG_INDEX = 500;
	private DefinesMessageItemViewHandler handler = null;
	/**
	 * Row index reported to the handler; -1 until SetParameters sets it.
	 */
	private int index = -1;
	private DownloadLibrary imageLibrary;
	
	public DefinesMessageItemView(Context context) {
		super(context);
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		defaultMessageImgStr = "default_speaker";
	}
	
	public DefinesMessageItemView(Context context, DefinesMessageItemViewHandler hdlr) {
		super(context);
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		defaultMessageImgStr = "default_speaker";
		handler = hdlr;
	}
	
	//------------------------------------------------------------------------------
	public void SetParameters(String n, String firstStr, String lastStr, String t, String icon, String tt, int indx, boolean isMine, boolean link){
		// n, t, firstStr and lastStr must be non-null because they are trimmed; icon and tt are
		// stored untrimmed.
		name = n.trim();
		time = t.trim();
		first = firstStr.trim();
		last = lastStr.trim();
		iconImg = icon;
		messageText = tt;
		bIsMyMessage = isMine;
		bLinkify = link;
		index = indx;
	}
	
	//------------------------------------------------------------------------------
	protected String GetCellBackground()
	{
		return "";
	}

	//------------------------------------------------------------------------------
	public void SetName(String n){
		name = n.trim();
	}

	//------------------------------------------------------------------------------
	public void SetFirst(String firstStr){
		first = firstStr.trim();
	}

	//------------------------------------------------------------------------------
	public void SetLast(String lastStr){
		last = lastStr.trim();
	}
	
	//------------------------------------------------------------------------------
	public void SetLinkify(boolean _bLinkify){
		bLinkify = _bLinkify;
		// Passing false only clears the flag for later binds, and links already added stay; before
		// BuildView there is no TextView, so the flag waits for the next bind.
		if(messageTextTv != null){
			if(bLinkify)
				Linkify.addLinks(messageTextTv, Linkify.ALL);
		}
	}
	
	//------------------------------------------------------------------------------
	public void ShowActionSheet(boolean bShow){
		bShowActionSheet = bShow;
	}
	
	//------------------------------------------------------------------------------
	public void SetTime(String t){
		time = t.trim();
	}
	
	//------------------------------------------------------------------------------
	public void SetHandler(DefinesMessageItemViewHandler hdlr){
		handler = hdlr;
	}
	
	//------------------------------------------------------------------------------
	protected void SetIconImage(String img){
		iconImg = img;
	}	
	
	//------------------------------------------------------------------------------
	public void SetMessageText(String text){
		messageText = text.trim();
	}
	
	//------------------------------------------------------------------------------
	public void SetMessageTextColor(int color){
		messageTextColor = color;
	}
	
	//------------------------------------------------------------------------------
	public void SetMessageAsNew(boolean bNew){
		
	}
	
	//------------------------------------------------------------------------------
	protected ImageView BuildIconImageView(Context context, ImageView iv, String img){
		// Color 0 is fully transparent, so nothing shows behind an image that does not fill the
		// view.
		iv.setBackgroundColor(0);
		String defaultImage = defaultMessageImgStr;
		defaultMessageImgRes = ApplicationData.GetDrawableResource(defaultImage, context);		
				
		DefinesImageView definesImageView = new DefinesImageView();
		// Loads img into iv with the placeholder resource as fallback and this object as image
		// callback; a false result is only logged and iv is returned as it is.
		if(!definesImageView.BuildImageView(context, img, iv, storeImages, defaultMessageImgRes, null, this, false))			
			LogUtil.e(TAG, "BuildIconImageView: BuildImageView Failed " + img);
		
		return iv;
	}
	
	//------------------------------------------------------------------------------
	protected ImageView CreateIconImage(Context context, String img){
		ImageView iv = new ImageView(context);
		BuildIconImageView(context, iv, img);
		return iv;
	}
	
	//------------------------------------------------------------------------------
	/**
	 * BuildViewFromTags
	 * Use this function to redisplay the cell.
	 */
	public View BuildViewFromTags(Context context, View v){
		int color1;
		int color2;

		// The background gradient runs from top-left to bottom-right, using one color pair for the
		// user's own messages and another pair for all other messages.
		if(v != null){
			if(bIsMyMessage){
				color1 = Color.parseColor("#939598");
				color2 = Color.parseColor("#808285");
			}else{
				color1 = Color.parseColor("#F1F2F2");
				color2 = Color.parseColor("#E6E7E8");
			}
		    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { color1,color2 });
			v.setBackgroundDrawable(gradient);
		}	
		
		// Three icon cases. With no icon, the whole icon area is hidden. An image already stored
		// locally is shown and the monogram is hidden. Otherwise a download is requested and the
		// initials monogram takes the image's place.
		if(!iconImg.equals(NO_IMG_NAME)){
			LinearLayout lv = (LinearLayout)v.findViewById(ICON_LAYOUT_VIEW);
			if(lv != null){
				lv.setVisibility(View.VISIBLE);
			}
			DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
			// The item must exist and be local before it is drawn. The download and image
			// callbacks at the end of the class are empty, so a finished download shows only on
			// the next bind.
			if(item != null && item.GetLocal()){
				ImageView iv = (ImageView)v.findViewById(ICON_IMG_VIEW);				
				if(iv != null){
					// The listener stays the object that ran BuildView, even when another item
					// object rebinds this view here, so the row number travels in the tag instead.
					iv.setTag(index + ACTION_IMG_INDEX);
					iv.setLayoutParams(new LinearLayout.LayoutParams(icon_w, icon_h));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);			
					iv.setVisibility(View.VISIBLE);
					try{
						// The placeholder is set first so the view is not left blank or stale if
						// loading fails; both caught errors are only logged and the bind goes on.
						iv.setImageResource(ApplicationData.GetDrawableResource("default_speaker", context));
						BuildIconImageView(context, iv, iconImg);
					}catch(OutOfMemoryError e){
						LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
					}catch(Exception e){
						LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
					}
				}
				View mv = (View)v.findViewById(MONOGRAM_VIEW);
				if(mv != null){
					mv.setVisibility(View.GONE);
				}
			}else{
				// Requests the image so that a later bind can find it local.
				imageLibrary.AddItem(iconImg);
				View mv = (View)v.findViewById(MONOGRAM_VIEW);
				if(mv != null){
					// Reuses the monogram object made in BuildView, and creates one only when none
					// exists.
					if(monogramView == null)
						monogramView = new DefinesMonogramView(context);
					// SetName must come before the repaint, since the tile takes its letters and
					// color from it.
					monogramView.SetName(first, last);
					monogramView.BuildViewFromTags(mv);
				}
				ImageView iv = (ImageView)v.findViewById(ICON_IMG_VIEW);
				if(iv != null){
					iv.setVisibility(View.GONE);
				}
			}
		}else{
			// No-icon case: monogram, image and their container are all hidden, so the text column
			// takes the space.
			View mv = (View)v.findViewById(MONOGRAM_VIEW);
			if(mv != null){
				mv.setVisibility(View.GONE);
			}
			ImageView iv = (ImageView)v.findViewById(ICON_IMG_VIEW);
			if(iv != null){
				iv.setVisibility(View.GONE);
			}
			LinearLayout lv = (LinearLayout)v.findViewById(ICON_LAYOUT_VIEW);
			if(lv != null){
				lv.setVisibility(View.GONE);
			}
		}
		TextView tv = (TextView) v.findViewById(NAME_TEXT_VIEW);
		if(tv != null){
			tv.setText(name);	 // set name
			// Name and time share one color per owner, which differs between own messages and
			// others.
			if(bIsMyMessage){
				tv.setTextColor(Color.parseColor("#BCBEC0"));
			}else{
				tv.setTextColor(Color.parseColor("#939598"));
			}
		}

		TextView tv2 = (TextView) v.findViewById(TIME_TEXT_VIEW);
		if(tv2 != null){
			tv2.setText(time);	 // set time
			if(bIsMyMessage){
				tv2.setTextColor(Color.parseColor("#BCBEC0"));
			}else{
				tv2.setTextColor(Color.parseColor("#939598"));
			}
		}

		TextView tv3 = (TextView) v.findViewById(MESSAGETEXT_TEXT_VIEW);
		if(tv3 != null){
			// Links are added after setText because setText replaces the text along with any link
			// spans it held.
			tv3.setText(messageText);	 // set messageText
			if(bLinkify)
				Linkify.addLinks(tv3, Linkify.ALL);			
			if(bIsMyMessage){
				// These colors replace the messageTextColor applied in BuildView, so that setter
				// only affects a view that is never rebound here.
				tv3.setTextColor(Color.parseColor("#E6E7E8"));
			}else{
				tv3.setTextColor(Color.parseColor("#231F20"));
			}
		}
		ImageView iv2 = (ImageView)v.findViewById(ACTION_IMG_VIEW);
		if(iv2 != null){
			// INVISIBLE rather than GONE keeps the button's space, so the header does not shift
			// between rows that show it and rows that do not.
			if(bShowActionSheet){
				iv2.setVisibility(View.VISIBLE);
				iv2.setTag(index + ACTION_IMG_INDEX);
			}else{
				iv2.setVisibility(View.INVISIBLE);
			}
		}		
		return v;
	}
	
	//------------------------------------------------------------------------------
	@Override	
	/**
	 * Builds an empty view
	 * @param context
	 */
	public View BuildView(Context context) {
		// Builds horLayout holding iconLayout (monogram, icon image) and vertLayout. vertLayout
		// holds headerLayout (name, action image), footerLayout (message) and footerLayout2
		// (time). Every child that BuildViewFromTags later updates gets its id here.
		int dp3 = EPUtility.DP(3);
		int dp5 = EPUtility.DP(5);
		int dp10 = EPUtility.DP(10);
		int dp30 = EPUtility.DP(30);
		
		// TableViewCell layout
		horLayout = new LinearLayout(context);		
		horLayout.setTag(this);
		horLayout.setId(HORIZONTAL_VIEW);
		horLayout.setClickable(true);
		// A tap on the row body reaches onClick with an id that matches neither special case, so
		// the index field is reported.
		horLayout.setOnClickListener(this);
		
		LinearLayout iconLayout = new LinearLayout(context);		
		iconLayout.setGravity(Gravity.TOP);
		iconLayout.setPadding(dp3, dp3, 0, dp3);
		// Width is icon_w plus DP(3) for the left padding only, since the right padding is 0;
		// height is icon_h plus 2 × DP(3) for the top and bottom padding.
		iconLayout.setLayoutParams(new LinearLayout.LayoutParams(icon_w + dp3, icon_h + (dp3*2)));
		iconLayout.setId(ICON_LAYOUT_VIEW);
		horLayout.addView(iconLayout);

		// The monogram is built before any name is set; BuildViewFromTags calls SetName and
		// repaints it later.
		monogramView = new DefinesMonogramView(context);
		View v = monogramView.BuildView(context);
		v.setId(MONOGRAM_VIEW);
		iconLayout.addView(v);
		
		iconIv = new ImageView(context);
		iconIv.setMinimumWidth(icon_w);
		iconIv.setMinimumHeight(icon_h);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(icon_w, icon_h));
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconIv.setOnClickListener(this);
		// The tag starts as this object rather than an Integer, so onClick falls back to the index
		// field until BuildViewFromTags stores a row number.
		iconIv.setTag(this);
		iconLayout.addView(iconIv);	
		
		vertLayout = new LinearLayout(context);
		vertLayout.setOrientation(LinearLayout.VERTICAL);
		vertLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));				
		vertLayout.setTag(this);
		horLayout.addView(vertLayout);
		
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.addView(headerLayout);
		
		nameTv = new TextView(context);
		nameTv.setPadding(dp10, dp3, 0, dp3);
		nameTv.setMinimumHeight(14);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameTv.setText(name);	 // set name
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setGravity(Gravity.LEFT);
		headerLayout.addView(nameTv);
				
		LinearLayout actionLayout = new LinearLayout(context);
		actionLayout.setPadding(0, dp10, dp10, 0);
		actionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		actionLayout.setGravity(Gravity.RIGHT);
		headerLayout.addView(actionLayout);
		
		ImageView actionSheetIv = new ImageView(context);
		actionSheetIv.setId(ACTION_IMG_VIEW);
		actionSheetIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		actionSheetIv.setImageBitmap(ApplicationData.GetBitmapFromAssetImages("images/mini_menu", context));
		actionSheetIv.setLayoutParams(new ViewGroup.LayoutParams(dp30, dp30));
		// Same listener as the row; onClick recognises this view by ACTION_IMG_VIEW. It has no tag
		// until BuildViewFromTags shows it.
		actionSheetIv.setOnClickListener(this);
		actionLayout.addView(actionSheetIv);
		
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		vertLayout.addView(footerLayout);

		messageTextTv = new TextView(context);
		messageTextTv.setPadding(dp10, 0, dp5, dp3);
		messageTextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		messageTextTv.setId(MESSAGETEXT_TEXT_VIEW);
		messageTextTv.setTextColor(messageTextColor);
		footerLayout.addView(messageTextTv);

		footerLayout2 = new LinearLayout(context);
		footerLayout2.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.addView(footerLayout2);
		
		timeTv = new TextView(context);
		timeTv.setPadding(0, 0, dp10, 2);
		timeTv.setMinimumHeight(12);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		timeTv.setText(time);	 // set time
		timeTv.setId(TIME_TEXT_VIEW);
		timeTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		timeTv.setGravity(Gravity.RIGHT);
		footerLayout2.addView(timeTv);

		return horLayout;
	}
	
	//------------------------------------------------------------------------------
	/**
	 * ReuseView - It is better to reuse a view than to construct it each time!
	 * This functions provides a means to reuse views.
	 */
	public View ReuseView(Context context){
		// Needs BuildView first and must not follow Destroy, because it writes to the kept views;
		// unlike BuildViewFromTags it changes no colors, visibility, monogram or tags.
		BuildIconImageView(context, iconIv, iconImg);
		nameTv.setText(name);	 // set name
		timeTv.setText(time);	 // set time
		messageTextTv.setText(messageText); // set messageText
		if(bLinkify)
			Linkify.addLinks(messageTextTv, Linkify.ALL);	
		return horLayout;
	}
	
	//------------------------------------------------------------------------------
	public void Destroy(){
		// Only these three references are cleared; after this, ReuseView must not be called.
		vertLayout = null;
		nameTv = null;
		timeTv = null;
	}	
	
	//------------------------------------------------------------------------------
	@Override
	/**
	 * The user selects this cell
	 * 
	 */
	public void onClick(View v) {
		// Dispatches by the clicked view's id, and does nothing when no handler is set. Icon and
		// action taps read the row from an Integer tag minus ACTION_IMG_INDEX, or use the index
		// field when the tag is not an Integer.
		if(handler != null && v.getId() == ACTION_IMG_VIEW)	
			handler.showContextMenu(v.getTag() instanceof Integer ? (Integer) v.getTag() - ACTION_IMG_INDEX : index);
		else if(handler != null && v.getId() == ICON_IMG_VIEW)
			handler.onProfileImageClick(v.getTag() instanceof Integer ? (Integer) v.getTag() - ACTION_IMG_INDEX : index);
		else if(handler != null)
			handler.onMessageItemClick(index);
	}

	//------------------------------------------------------------------------------
	public void DownloadLibraryUpdate(Context context, String up) {}

	//------------------------------------------------------------------------------
	public void DownloadLibraryUpdatePercent(String up, int percent) {}
	
	//------------------------------------------------------------------------------
	public void DownloadLibraryUpdateFailed(String up, boolean noSpace) {}

	//------------------------------------------------------------------------------
	public void DownloadLibraryAuthenticationError(String url) {}
	
	//------------------------------------------------------------------------------
	public void DownloadLibraryPermissionError(String url) {}
	
	//------------------------------------------------------------------------------
	public void OnDefinesImageViewUpdate(String url) {}
		
	//------------------------------------------------------------------------------
	public void OnDefinesImageViewUpdateFailed(String url){}
}
