/*
 * Builds Android list rows, banners and dialog layouts in code and refills recycled rows, with no
 * layout XML. Several rows come as a Create/Fill pair: the Create method builds the tree and tags
 * child views with strings such as "status", "img" or "num", and the Fill method finds those
 * children with findViewWithTag and updates only their content, so a list adapter can reuse a row.
 * Many methods instead set fields on a Defines* builder and call BuildView for a new view or
 * BuildViewFromTags to refill an existing one. Bitmaps, config defines, tables and the user
 * profile come from ApplicationData, labels from EPLocal, and sizes go through EPUtility.DP. The
 * CreateMediaCell overloads all end in one dispatcher that picks a cell class from a media type
 * string.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesAlertCellView;
import com.norbera.common.Defines.DefinesAmazonView;
import com.norbera.common.Defines.DefinesBasicListView;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesBookView;
import com.norbera.common.Defines.DefinesCellViewHandler;
import com.norbera.common.Defines.DefinesContactCardView;
import com.norbera.common.Defines.DefinesEvaluationView;
import com.norbera.common.Defines.DefinesExhibitorView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesGalleryView;
import com.norbera.common.Defines.DefinesGroupView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesImageViewHandler;
import com.norbera.common.Defines.DefinesIntHtmlItemView;
import com.norbera.common.Defines.DefinesIntHtmlItemView2;
import com.norbera.common.Defines.DefinesIssueItemView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesMessageCellView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesMessageItemViewHandler;
import com.norbera.common.Defines.DefinesPaperView;
import com.norbera.common.Defines.DefinesPdfView;
import com.norbera.common.Defines.DefinesRecordingCellView;
import com.norbera.common.Defines.DefinesScrollView;
import com.norbera.common.Defines.DefinesSessionCellView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTitleSubTitleView;
import com.norbera.common.Defines.DefinesVideoView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesViewMimic;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Defines.DefinesXpubView;
import com.norbera.common.Defines.DefinesYouTubeView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.MediaXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.View.EPImageView;
import com.norbera.common.View.SpeakerItemView;

/**
 * Holds no per-instance state. Each builder that creates views takes the Context or Activity the
 * views are created with, so the results belong to that context.
 */
public class NorbeRaViewFactory {

	/**
	 * Log tag passed to every LogUtil call in this class.
	 */
	private static final String TAG = "NorbeRaViewFactory";
	
	/**
	 * Builds a row with a fixed 80dp badge frame on the left and a frame filling the rest of the
	 * width on the right. The badge frame holds an icon at its centre and a credits label at its
	 * bottom centre. The right frame stacks a status label at bottom-right, an arrow accessory at
	 * right-centre and a bold title of up to three lines at top-left. The placeholder texts are
	 * replaced by FillCreditView, which finds the children by the tags set here, so the tags in
	 * both methods must stay in step.
	 */
	public static View CreateCreditView(Context context)
	{
		// Setting this to true only tints backgrounds so the bounds of each frame and label can be
		// seen. Every if (debug) block changes a background colour and nothing else.
		boolean debug = false;
		int cellHeight = EPUtility.DP(80);
		int p5 = EPUtility.DP(5);
		
	    LinearLayout horLayout = new LinearLayout(context);
		horLayout.setTag("hor");
    
	    FrameLayout badgeLayout = new FrameLayout(context);
	    badgeLayout.setTag("frame");
	    if (debug) {
	    	badgeLayout.setBackgroundColor(Color.GREEN);
	    }
	    // Width and height are both DP(80), so the badge frame is square and as tall as the row.
	    LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(EPUtility.DP(80), cellHeight);
		badgeLayout.setLayoutParams(badgeParams);

		horLayout.addView(badgeLayout);
		
	    ImageView iv_badge = new ImageView(context);
	    iv_badge.setTag("icon");
	    if (debug) {
	    	iv_badge.setBackgroundColor(0xFF00FFFF);
	    }
	    FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		iv_badge.setLayoutParams(iconParams);
		// Clears the icon background so the badge frame shows through. This runs after the debug
		// block, so it also replaces the debug tint on this one view.
		iv_badge.setBackgroundColor(0x00000000);
		badgeLayout.addView(iv_badge);

	    TextView credits_tv = new TextView(context);
	    if (debug) {
	    	credits_tv.setBackgroundColor(0xFFFF0000);
	    }
		// Right padding keeps the credits text off the badge frame's right edge.
		credits_tv.setPadding(0, 0, p5, 0);
		credits_tv.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
  	    credits_tv.setTag("credits");
		credits_tv.setText("1.0");
		badgeLayout.addView(credits_tv);

	    FrameLayout labelFrameLayout = new FrameLayout(context);
	    if (debug) {
	    	labelFrameLayout.setBackgroundColor(0xFFFF00FF);
	    }
		// Fills the width left over after the badge, which lets the status label and arrow anchor
		// to the row's right edge.
		labelFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		horLayout.addView(labelFrameLayout);

	    TextView status_tv = new TextView(context); 
		status_tv.setPadding(p5, 0, p5, 0);
		if (debug) {
			status_tv.setBackgroundColor(0xFFCCCCCC);
		}
	    status_tv.setTag("status");
		// Localized placeholder plus an ellipsis, shown until FillCreditView writes the real
		// status.
		status_tv.setText(EPLocal.GetString(373) + "...");
		status_tv.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		labelFrameLayout.addView(status_tv);
 
	    ImageView iv_access = new ImageView(context);
		iv_access.setPadding(p5, 0, p5, 0);
	    iv_access.setTag("access");
		// Here the transparent background is set before the debug block, so, unlike the icon, the
		// debug tint does show on the arrow.
		iv_access.setBackgroundColor(0x00000000);
		if (debug) {
			iv_access.setBackgroundColor(0xFF00FFFF);
		}
		iv_access.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		// The arrow bitmap is looked up by name through ApplicationData.GetBitmap.
		iv_access.setImageBitmap(ApplicationData.GetBitmap("arrow", context));
		labelFrameLayout.addView(iv_access);
		
		TextView title_tv = new TextView(context);
		// These paddings are raw pixels and do not go through EPUtility.DP, so they stay the same
		// size on every screen density.
		title_tv.setPadding(3, 5, 25, 0);
		title_tv.setTextColor(Color.DKGRAY);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		title_tv.setTypeface(Typeface.DEFAULT_BOLD);
		// With END ellipsizing and a three-line limit, a longer title is cut after its third line
		// and ends in an ellipsis.
		title_tv.setEllipsize(TextUtils.TruncateAt.END);
		title_tv.setMaxLines(3);
		if (debug) {
			title_tv.setBackgroundColor(0xFFCCCCCC);
		}
		
	    title_tv.setTag("title");
		title_tv.setText("Here is a mockup of a title, just to see what happens when it is long.");
		labelFrameLayout.addView(title_tv);
		
		return horLayout;
	}
	
	/**
	 * Expects v to come from CreateCreditView. If a tag is missing, findViewWithTag returns null
	 * and the setText call that follows throws a NullPointerException. Returns the same view it
	 * was given so an adapter can return the result directly.
	 */
	public static View FillCreditView(Activity activity, View v, String title, String credits, String status, String icon)
	{
		TextView status_tv = (TextView) v.findViewWithTag("status");
		status_tv.setText(status);
		
		ImageView iv_badge = (ImageView) v.findViewWithTag("icon");
 		// When the bitmap cannot be loaded the failure is only logged and the badge keeps its
 		// current image, which in a recycled row is the icon of the row shown there before.
 		Bitmap bm = ApplicationData.GetBitmap(icon, activity);
 		if (bm != null) {
 			iv_badge.setImageBitmap(bm);
 		} else {
 			LogUtil.e(TAG, "FillCreditView, Unable to load bitmap: " + icon);
 		}
 		
		TextView credits_tv = (TextView) v.findViewWithTag("credits");
		credits_tv.setText(credits);
		
		TextView title_tv = (TextView) v.findViewWithTag("title");
		title_tv.setText(title);
		
		return v;
	}
	
	
	/**
	 * Returns a bare ImageView with no image and no layout params. The "adImage" tag lets a caller
	 * find it again in a larger tree.
	 */
	public static View BuildAdImageView(Context context)
	{
		ImageView iv_ad = new ImageView(context);
		iv_ad.setTag("adImage");
		
		return iv_ad;
	}
	
	/**
	 * Passes userCard, iconScale and the click handler to DefinesContactCardView with its fourth
	 * constructor argument fixed to true, then builds the view.
	 */
	public static View CreateContactCellView(Activity activity, MECard userCard, int iconScale, View.OnClickListener handler)
	{
		DefinesContactCardView contactCardView = new DefinesContactCardView(activity, userCard, iconScale, true, handler);
		return contactCardView.BuildView(activity);
	}

	
	/**
	 * Stacks, top to bottom, an icon and title row, an optional message, an optional input field
	 * and a cancel/ok button row. Both buttons share one listener, which tells them apart by their
	 * tags "event:ok" and "event:cancel". The caller creates eventEdit and keeps the reference to
	 * read the input. Because it is added to a new parent here, it must not already have a parent,
	 * or addView throws IllegalStateException. bExitApp only chooses which localized label the
	 * cancel button shows.
	 */
	public static View CreateFindEventDialogView(Context context, View.OnClickListener listener, String img, String title, String message, boolean bExitApp, EditText eventEdit)
	{
		LinearLayout verLayout = new LinearLayout(context);
    	verLayout.setGravity(Gravity.TOP);
    	verLayout.setOrientation(LinearLayout.VERTICAL);

    	LinearLayout iconTitleLayout = new LinearLayout(context);
   		iconTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
   		iconTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
    	ImageView iv = new ImageView(context);
    	// The asset path is "images/" + img + ".png", so an img of "logo" loads "images/logo.png".
    	ApplicationData.AddImageToImageView(context, iv, "images/" + img + ".png");
    	iv.setPadding(10, 10, 10, 10);
    	iconTitleLayout.addView(iv);
 		
        TextView tv = new TextView(context); 
    	tv.setGravity(Gravity.TOP);
    	tv.setText(title);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    	tv.setTypeface(Typeface.DEFAULT_BOLD);
    	tv.setPadding(10, 10, 10, 10);
      	iconTitleLayout.addView(tv);
      		
      	verLayout.addView(iconTitleLayout);

    	// A null or empty message adds no row at all, rather than an empty text line.
    	if ((message != null) && (message.length() > 0)) {
        	LinearLayout paddingLayout4 = new LinearLayout(context);
        	paddingLayout4.setOrientation(LinearLayout.VERTICAL);
        	paddingLayout4.setPadding(10, 3, 10, 3);
	    
	    	TextView stv = new TextView(context);
	    	stv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
	    	stv.setText(message);
	    	paddingLayout4.addView(stv);
	    
	    	verLayout.addView(paddingLayout4);
    	}

    	if (eventEdit != null) {
	    
   		    LinearLayout paddingLayout = new LinearLayout(context);
		    paddingLayout.setOrientation(LinearLayout.VERTICAL);
		    paddingLayout.setPadding(10, 3, 10, 3);
		    
		    // The minimum width is the screen width from NorbeRaActivity less 40 pixels. On a
		    // 720-pixel screen this gives 680, inside a wrapper that adds 10 pixels of padding on
		    // each side.
		    eventEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
		    // This hint is a literal string and is not taken from EPLocal.
		    eventEdit.setHint("Event Name");
		    eventEdit.setGravity(Gravity.TOP);
		    paddingLayout.addView(eventEdit);
		    
		    verLayout.addView(paddingLayout);
    	}
    	
    	LinearLayout horLayout = new LinearLayout(context);
    	horLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	horLayout.setPadding(10, 3, 10, 3);

    	Button okButton = new Button(context); 
 		okButton.setTag("event:ok");
		okButton.setText(EPLocal.GetString(82));
		okButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	okButton.setOnClickListener(listener);

       
       	Button cancelButton = new Button(context); 
   		cancelButton.setTag("event:cancel");
   		if (bExitApp) {
   			cancelButton.setText(EPLocal.GetString(198));
   	    }
   		else {
   			cancelButton.setText(EPLocal.GetString(13));
   		}
   		cancelButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
       	cancelButton.setOnClickListener(listener);

       	// A single weight-1 LayoutParams object is given to both buttons so they split the row
       	// equally. It replaces the FILL_PARENT params set on each button above. Because both
       	// buttons hold the same object, changing it later changes both.
       	LinearLayout.LayoutParams buttonWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
       	buttonWeight.weight = 1;
       	
        // Cancel is added first, so it sits on the left and ok on the right.
        horLayout.addView(cancelButton, buttonWeight);
    	horLayout.addView(okButton, buttonWeight);
    	verLayout.addView(horLayout);
    	
       	return verLayout;
	}

	/**
	 * Same layout as CreateFindEventDialogView but with up to three optional fields: badge, user
	 * name and password, each added only when its EditText is non-null. The buttons are tagged
	 * "user:ok" and "user:cancel". The caller owns each EditText and reads it after a click. Each
	 * field must not already have a parent. Padding around the icon and title scales with density
	 * through DP, while the wrapper paddings stay in raw pixels.
	 */
	public static View CreateUsernameDialogView(Context context, View.OnClickListener listener, String img, String title, String message, String badgeMessage, EditText badgeEdit, EditText userEdit, EditText passwordEdit)
	{
		int p5 = EPUtility.DP(5);
		LinearLayout verLayout = new LinearLayout(context);
    	verLayout.setGravity(Gravity.TOP);
    	verLayout.setOrientation(LinearLayout.VERTICAL);

    	LinearLayout iconTitleLayout = new LinearLayout(context);
   		iconTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
   		iconTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
    	ImageButton iv = new ImageButton(context);
    	// A transparent background stops the ImageButton from drawing a button frame around the
    	// icon.
    	iv.setBackgroundColor(0x00000000);
    	// The icon is a drawable resource id resolved by name, not an asset path as in the event
    	// dialog.
    	iv.setImageResource(ApplicationData.GetDrawableResource(img, context));
    	iv.setPadding(p5, p5, p5, p5);
    	iconTitleLayout.addView(iv);
 		
        TextView tv = new TextView(context); 
    	tv.setGravity(Gravity.TOP);
    	tv.setText(title);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    	tv.setTypeface(Typeface.DEFAULT_BOLD);
    	tv.setPadding(p5, p5, p5, p5);
      	iconTitleLayout.addView(tv);
      		
      	verLayout.addView(iconTitleLayout);

    	if ((message != null) && (message.length() > 0)) {
        	LinearLayout paddingLayout4 = new LinearLayout(context);
        	paddingLayout4.setOrientation(LinearLayout.VERTICAL);
        	paddingLayout4.setPadding(10, 3, 10, 3);
	    
	    	TextView stv = new TextView(context);
	    	stv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
	    	stv.setText(message);
	    	paddingLayout4.addView(stv);
	    
	    	verLayout.addView(paddingLayout4);
    	}
    	
    	if (badgeEdit != null) {
	    
   		    LinearLayout paddingLayout3 = new LinearLayout(context);
		    paddingLayout3.setOrientation(LinearLayout.VERTICAL);
		    paddingLayout3.setPadding(10, 3, 10, 3);
		    
		    badgeEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
		    badgeEdit.setHint(badgeMessage);
		    badgeEdit.setGravity(Gravity.TOP);
		    // A single-line field whose keyboard shows a done action.
		    badgeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		    badgeEdit.setSingleLine(); 
		    paddingLayout3.addView(badgeEdit);
		    
		    verLayout.addView(paddingLayout3);

        	// The "or" separator sits inside the badge block, so it appears only when both a badge
        	// field and a user field are present.
        	if (userEdit != null) {
        		LinearLayout orLayout = new LinearLayout(context);
            	orLayout.setOrientation(LinearLayout.HORIZONTAL);
        		orLayout.setGravity(Gravity.CENTER);
        		TextView tv2 = new TextView(context);
        		tv2.setText("or");
        		orLayout.addView(tv2);
            	verLayout.addView(orLayout);
        	}
    	}

    	if (userEdit != null) {
	    
   		    LinearLayout paddingLayout = new LinearLayout(context);
		    paddingLayout.setOrientation(LinearLayout.VERTICAL);
		    paddingLayout.setPadding(10, 3, 10, 3);
		    
		    userEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    userEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
		    userEdit.setHint(EPLocal.GetString(133));
		    userEdit.setGravity(Gravity.TOP);
		    // The next action moves keyboard focus onward, to the password field when it follows.
		    userEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		    userEdit.setSingleLine(); 
		    paddingLayout.addView(userEdit);
		    
		    verLayout.addView(paddingLayout);
    	}

    	if (passwordEdit != null) {
       	
   			LinearLayout paddingLayout2 = new LinearLayout(context);
	    	paddingLayout2.setOrientation(LinearLayout.VERTICAL);
	    	paddingLayout2.setPadding(10, 3, 10, 3);
       	
        	passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	passwordEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
        	passwordEdit.setHint(EPLocal.GetString(85));
        	// The transformation method masks the typed characters on screen whatever input type
        	// is set on the field.
        	passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        	passwordEdit.setGravity(Gravity.TOP);
        	paddingLayout2.addView(passwordEdit);
        
        	verLayout.addView(paddingLayout2);
    	}
    	
    	LinearLayout horLayout = new LinearLayout(context);
    	horLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	horLayout.setPadding(10, 3, 10, 3);

    	Button okButton = new Button(context); 
 		okButton.setTag("user:ok");
		okButton.setText(EPLocal.GetString(82));
		okButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	okButton.setOnClickListener(listener);

       
       	Button cancelButton = new Button(context); 
   		cancelButton.setTag("user:cancel");
   		// Unlike the event dialog, cancel always shows the same localized label here.
   		cancelButton.setText(EPLocal.GetString(13));
   		cancelButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
       	cancelButton.setOnClickListener(listener);

       	LinearLayout.LayoutParams buttonWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
       	buttonWeight.weight = 1;
       	
        horLayout.addView(cancelButton, buttonWeight);
    	horLayout.addView(okButton, buttonWeight);
    	verLayout.addView(horLayout);
    	
       	return verLayout;
	}

	
	/**
	 * Same as the overload below with no download handler.
	 */
	public static View CreateExhibitorPreviewView(Activity activity, String img, String title, String location, boolean bNote, boolean bLike)
	{
		return CreateExhibitorPreviewView(activity, null, img, title, location, bNote, bLike);
	}
	
	/**
	 * Configures a DefinesStandardMediaView as an exhibitor row: background from the
	 * EP_BACKGROUND_COLOR define, stored images on, "default_expo" as the default icon next to
	 * img, an accessory arrow, and a grey subtitle. A null title or location leaves that field at
	 * the builder's default. Color.parseColor is not guarded here, so a malformed define throws
	 * IllegalArgumentException.
	 */
	public static View CreateExhibitorPreviewView(Activity activity, DownloadLibraryHandler downloadLibraryHandler, String img, String title, String location, boolean bNote, boolean bLike)
	{
		DefinesStandardMediaView titleView = new DefinesStandardMediaView(activity, downloadLibraryHandler);
		titleView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(activity).EP_BACKGROUND_COLOR));
		titleView.SetStoreImages(activity, true);
		titleView.SetDefaultIconImage(activity, "default_expo");
		titleView.SetIconImage(img);
		// The define is parsed again and compared with opaque black (0xFF000000). "#000000"
		// matches, but a transparent "#00000000" or a near-black "#010101" does not, and those get
		// no rounded-corner background.
		if (Color.parseColor(ApplicationData.Get(activity).EP_BACKGROUND_COLOR) == Color.BLACK)
		{
			titleView.SetBgImg("default_roundedcornerbg");
		}
		titleView.ShowAccessory(true);
		titleView.SetBackgroundBack();
		if (title != null)
		{
			titleView.SetTitle(title);
		}
		if (location != null)
		{
			titleView.SetSubTitle(location);
		}
		titleView.SetSubTitleColor(Color.GRAY);
		
		// The note and like flags are passed straight to the builder, which shows or hides the
		// matching icons.
		titleView.SetNote(bNote);
		titleView.SetLike(bLike);
	
		return titleView.BuildView(activity);
	}

	/**
	 * Toggles a tagged icon between VISIBLE and INVISIBLE. INVISIBLE keeps the icon's space, so
	 * neighbouring icons do not shift when it is hidden. If no child has the tag, nothing happens.
	 */
	public static void SetMiniIcon(View v, boolean val, String name) {
		ImageView  iv = (ImageView) v.findViewWithTag(name);
		if (iv != null) {
			if (val)
			{
				iv.setVisibility(View.VISIBLE);
			}
			else
			{
				iv.setVisibility(View.INVISIBLE);
			}
		}

	}
	
	/**
	 * Appends an 18dp square icon to the end of layout and tags it with name so SetMiniIcon can
	 * toggle it later. Icons appear in the order of the calls. The view is returned so the caller
	 * can keep a direct reference.
	 */
	public static ImageView AddMiniIcon(Context context, LinearLayout layout, String imageName, String name, boolean visible)
	{
		ImageView iv = new ImageView(context);
		iv.setTag(name);
		if (visible)
		{
			iv.setVisibility(View.VISIBLE);
		}
		else
		{
			iv.setVisibility(View.INVISIBLE);
		}
		int p3 = EPUtility.DP(3);
		int p18 = EPUtility.DP(18);
		iv.setLayoutParams(new LayoutParams(p18,p18));
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(0x00000000);
		// With 3dp of top and right padding inside an 18dp box and CENTER_INSIDE scaling, the
		// bitmap is scaled down to fit the remaining 15dp area.
		iv.setPadding(0, p3, p3, 0);
	    iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));

		
		layout.addView(iv);
		
		return iv;
	}
	
	/**
	 * Calls the full overload with id 0, which assigns no view id.
	 */
	public static void AddAbsoluteBitmap(Context context, RelativeLayout relLayout, String bitmapName, String tagName, int xOffset, int yOffset, boolean bJustifyRight, int width, int height, int alpha, boolean visible)
	{
		AddAbsoluteBitmap(context, relLayout, bitmapName, tagName, xOffset, yOffset, bJustifyRight, width, height, alpha, visible, 0);
	}
	
	/**
	 * Places a bitmap at an offset inside relLayout using padding rather than RelativeLayout
	 * rules. A wrapper filling relLayout holds the image, and when bJustifyRight is set the
	 * wrapper's right gravity pushes the image to the right edge, with xOffset becoming right
	 * padding. The ImageView is sized width + xOffset by height + yOffset so the padding uses up
	 * the offset and leaves exactly width by height for the bitmap. For example, width 40, height
	 * 30, xOffset 10 and yOffset 5 give a 50 by 35 view with 10 and 5 of padding and a 40 by 30
	 * image area.
	 */
	public static void AddAbsoluteBitmap(Context context, RelativeLayout relLayout, String bitmapName, String tagName, int xOffset, int yOffset, boolean bJustifyRight, int width, int height, int alpha, boolean visible, int id)
	{
		LinearLayout imageLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageLayout.setLayoutParams(layoutParams);
		if (bJustifyRight)
		{
			imageLayout.setGravity(Gravity.RIGHT);
		}
		
		relLayout.addView(imageLayout);
		
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(0x00000000);
		iv.setTag(tagName);
		
		// Zero means no id, so an id of 0 can never be assigned through this method.
		if (id != 0)
		{
			iv.setId(id);
		}
		
		if (visible)
		{
			iv.setVisibility(View.VISIBLE);
		}
		else
		{
			// A hidden bitmap uses GONE, so unlike SetMiniIcon it takes up no space.
			iv.setVisibility(View.GONE);
		}

		layoutParams = new LayoutParams(width + xOffset, height + yOffset);
	    iv.setLayoutParams(layoutParams);
		iv.setScaleType(ScaleType.FIT_CENTER);
		if (bJustifyRight)
		{
			iv.setPadding(0, yOffset, xOffset, 0);
		}
		else
		{
			iv.setPadding(xOffset, yOffset, 0, 0);
		}
		iv.setImageBitmap(ApplicationData.GetBitmap(bitmapName, context));
		// setAlpha(int) takes 0 to 255. For example 128 draws the bitmap about half transparent.
		iv.setAlpha(alpha);
		
		imageLayout.addView(iv);
	}

	
	/**
	 * Overlays four children in one RelativeLayout: a centered title and subtitle block, the
	 * disclosure arrow, and note and star icons near the top. Each icon is full width, and its
	 * left padding positions it from the screen width in DisplayMetrics. The note starts 20dp from
	 * the right edge and the star 55dp from it, so the star sits left of the note. The two flags
	 * hide an icon with INVISIBLE instead of removing it.
	 */
	public static View CreateExhibitorTextView(Context context, String title, String subTitle, boolean bNote, boolean bLike)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		
		int cellHeight = EPUtility.DP(80);
		
	    RelativeLayout relLayout = new RelativeLayout(context);
	    relLayout.setBackgroundColor(0x00000000);
    
	    DefinesTitleSubTitleView titleView = new DefinesTitleSubTitleView(context);
	    titleView.SetGravity(Gravity.CENTER);
	    titleView.SetTitle(title);
	    titleView.SetSubTitle(subTitle);
	    titleView.SetSubtitleColor(Color.GRAY);
	    titleView.SetHeight(cellHeight);
	    
		relLayout.addView(titleView.BuildView(context));
		
		AddCarrotIv(context, relLayout);
		
		int p3 = EPUtility.DP(3);
		int p18 = EPUtility.DP(18);
	
		
	    ImageView iv_note = new ImageView(context);
		iv_note.setBackgroundColor(0x00000000);
		iv_note.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, p18));
		// If DP(20) is 40 pixels on a 720-pixel-wide screen, the padding is 680, so the icon is
		// drawn in the last 40 pixels of the width.
		iv_note.setPadding(screenWidth - EPUtility.DP(20), p3, 0, 0);
		iv_note.setScaleType(ScaleType.CENTER_INSIDE);
		iv_note.setImageBitmap(ApplicationData.GetBitmap("mini_note@2x", context));
		if (bNote)
		{
			iv_note.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_note.setVisibility(View.INVISIBLE);
		}
		relLayout.addView(iv_note);
		
		ImageView iv_star = new ImageView(context);
		iv_star.setBackgroundColor(0x00000000);
		iv_star.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, p18));
		iv_star.setPadding(screenWidth - EPUtility.DP(55), p3, 0, 0);
		iv_star.setScaleType(ScaleType.CENTER_INSIDE);
		iv_star.setImageBitmap(ApplicationData.GetBitmap("mini_star@2x", context));
		if (bLike)
		{
			iv_star.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_star.setVisibility(View.INVISIBLE);
		}
		relLayout.addView(iv_star);

		
				
		return relLayout;
	}
		
	
	/**
	 * Builds a horizontal row of a colour swatch and a white label, both using bgColor as their
	 * background. A string that Color.parseColor rejects is logged and replaced by white,
	 * separately for each view. setTextSize(12) with no unit is in scaled pixels.
	 */
	public static View CreateBannerCellView(Context context, String bgColor, String text) {
        LinearLayout linLayout = new LinearLayout(context);
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);

    	ImageView iv2 = new ImageView(context);
	    
		try
		{
			iv2.setBackgroundColor(Color.parseColor(bgColor));
		}
		catch (IllegalArgumentException exc)
		{
			LogUtil.i(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());
			iv2.setBackgroundColor(Color.WHITE);
		}
		iv2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	// ImageView alpha is on a 0 to 255 scale, so 250 is nearly opaque.
    	iv2.setAlpha(250);
    	
    	TextView tv = new TextView(context);
		
		try
		{
			tv.setBackgroundColor(Color.parseColor(bgColor));
		}
		catch (IllegalArgumentException exc)
		{
			LogUtil.i(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());
			tv.setBackgroundColor(Color.WHITE);
		}		
		tv.setPadding(5, 0, 0, 0);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        tv.setText(text);
        
        linLayout.addView(iv2);
        linLayout.addView(tv);
        
	    return linLayout;
	}

	/**
	 * An empty bold text means the right-hand label is left out.
	 */
	public static View CreateIconBannerCellView(Context context, String imageBaseName, String text) 
	{
		return CreateIconBannerCellView(context, imageBaseName, text, ""); 
	}
	
	public static View CreateIconBannerCellView(Context context, String imageBaseName, String text, String bldText) 
	{
		int height = EPUtility.DP(30);
		
        RelativeLayout relLayout = new RelativeLayout(context);
        // A view created a moment ago has no layout params yet, so the else branch sets
        // AbsListView.LayoutParams, the params type list views use for their rows.
        ViewGroup.LayoutParams params = relLayout.getLayoutParams();
        if (params != null)
        {
        	params.height = height;
        	params.width = LayoutParams.FILL_PARENT;
        	relLayout.setLayoutParams(params);
        }
        else
        {
        	relLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, height));
        }
        
        relLayout.setBackgroundColor(ApplicationData.Get(context).GetBannerColor());
        
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);
    	linLayout.setGravity(Gravity.CENTER_VERTICAL);

    	ImageView iv = new ImageView(context);
    	// Minimum width and height equal to the banner height give the icon at least a 30dp
    	// square.
    	iv.setMinimumHeight(height);
    	iv.setMinimumWidth(height);
    	iv.setPadding(EPUtility.DP(5), EPUtility.DP(1), EPUtility.DP(5), 0);
    	String path = "images/" + imageBaseName + "@2x.png";
 		ApplicationData.AddImageToImageView(context, iv, path);

        
        TextView tv = new TextView(context); 
        tv.setPadding(EPUtility.DP(5), EPUtility.DP(1), EPUtility.DP(5), 0);
        tv.setTextColor(Color.WHITE);
    	if (NorbeRaActivity.bHighDensity)
    	{
    		tv.setTextSize(12);
    	}
    	else
    	{
    		tv.setTextSize(14);
    	}

        tv.setText(text);
       
        linLayout.addView(iv);
        linLayout.addView(tv);
        
  		// The right label fills the space left in the row and is right-aligned, so its text ends
  		// at the row's right edge, 10dp in.
  		if (!bldText.equals(""))
  		{
  	  		TextView cv = new TextView(context); 
  	  		cv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
  	    	cv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
  	  		cv.setPadding(EPUtility.DP(5), EPUtility.DP(1), EPUtility.DP(10), 0);
  	    	cv.setTextColor(Color.WHITE);
  	    	if (NorbeRaActivity.bHighDensity)
  	    	{
  	    		cv.setTextSize(11);
  	    	}
  	    	else
  	    	{
  	    		cv.setTextSize(13);
  	    	}
  	    	
  	    	cv.setText(bldText);
  	
  	    	linLayout.addView(cv);
  		}
            
        relLayout.addView(linLayout);
        
        return relLayout;
	}


	/**
	 * Same as the overload below with no disclosure arrow.
	 */
	public static View CreateIconTitleCellView(Context context, String imageBaseName, String text) 
	{
		return CreateIconTitleCellView(context, imageBaseName, text, false);
	}
	
	/**
	 * Builds a 55dp row of an image and 20sp black text. Unlike CreateIconBannerCellView,
	 * imageBaseName is passed to AddImageToImageView as the full path. In a RelativeLayout later
	 * children draw on top, so the order of addView calls sets the stacking: the arrow first, then
	 * a full-size overlay ImageView, then the icon and text row. The paddings here are raw pixels.
	 */
	public static View CreateIconTitleCellView(Context context, String imageBaseName, String text, boolean bCarrot) 
	{
        RelativeLayout relLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams params = relLayout.getLayoutParams();
        if (params != null)
        {
        	int cellHeight = EPUtility.DP(55);
        	params.width = LayoutParams.FILL_PARENT;
        	relLayout.setLayoutParams(params);
        }
        else
        {
        	int cellHeight = EPUtility.DP(55);
        	relLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, cellHeight));
        }
        
        
        
        ImageView iv2 = new ImageView(context);
    	iv2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	iv2.setAlpha(100);
    	
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);
    	linLayout.setGravity(Gravity.CENTER_VERTICAL);

    	ImageView iv = new ImageView(context);
    	iv.setPadding(10, 10, 10, 10);
    	
 		ApplicationData.AddImageToImageView(context, iv, imageBaseName);

        
        TextView tv = new TextView(context); 
        tv.setPadding(10, 10, 10, 10);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(20);
        tv.setText(text);
    	
    	
        linLayout.addView(iv);
        linLayout.addView(tv);
        
        // The arrow is added only when requested and aligned to the parent's right side.
        if (bCarrot)
        {
	        ImageView iv2a = new ImageView(context);
			iv2a.setBackgroundColor(0x00000000);
			iv2a.setMinimumHeight(EPUtility.DP(16));
			iv2a.setMinimumWidth(EPUtility.DP(16));

			iv2a.setImageBitmap(ApplicationData.GetBitmap("detaildisclosurebutton@2x", context));

			RelativeLayout.LayoutParams iv2LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			
			iv2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
			
	        relLayout.addView(iv2a, iv2LayoutParams);
        }
        
		
		relLayout.addView(iv2);

        
		relLayout.addView(linLayout);
		
        return relLayout;
	}

    /**
     * Builds a 40dp banner whose text is indented 50dp. A tint of exactly opaque white
     * (0xFFFFFFFF) counts as no tint and is replaced by light grey 0xFFEEEEEE; any other value is
     * used as it is. The text colour is picked from the final background with
     * EPUtility.ColorIsLight: black on a light colour, white on a dark one. For example, a white
     * tint becomes 0xFFEEEEEE, and the text colour is then judged from that grey.
     */
    public static View CreateOffsetBannerCellView(Context context, String imageName, String text, int tint) {
        RelativeLayout relLayout = new RelativeLayout(context);
    	
    	int cellHeight = EPUtility.DP(40);
    	
    	ImageView iv2 = new ImageView(context);
    	int color = 0xFFEEEEEE;
    	if (tint != 0xFFFFFFFF) {
    		color = tint;
    	}
    	iv2.setBackgroundColor(color);
    	iv2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	iv2.setMinimumHeight(cellHeight);
    	iv2.setAlpha(100);
    	
        LinearLayout linLayout = new LinearLayout(context);
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);
         linLayout.setMinimumHeight(cellHeight);
        linLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(context); 
        tv.setPadding(EPUtility.DP(50), 0, EPUtility.DP(5), 0);
  		if (EPUtility.ColorIsLight(color)) {
  			tv.setTextColor(Color.BLACK);
  		}
  		else {
  			tv.setTextColor(Color.WHITE);
  		}
  		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
  		tv.setText(text);
    	
    	
        linLayout.addView(tv);
        
        // The background view is added before the text row so the text draws above it.
        relLayout.addView(iv2);
        relLayout.addView(linLayout);
		
        return relLayout;
	}

    /**
     * Builds an 80dp category row: a 23dp strip on the left showing the cropped drawable (tag
     * "img"), a two-line label (tag "label"), a count at the top right (tag "num"), and the
     * disclosure arrow (tag "access"). FillAgendaCategoryView updates the same tags, so names
     * added or changed here must match there. The label colour comes from the EP_FOREGROUND_COLOR
     * define through Color.parseColor.
     */
    public static View CreateAgendaCategoryView(Activity context, int pos, String title, Drawable resource, int count, boolean accessory)
	{
		int p5 = EPUtility.DP(5);
		int cellHeight = EPUtility.DP(80);
		int p23 = EPUtility.DP(23);

	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels; 
				
		
	    
	    RelativeLayout relLayout = new RelativeLayout(context);
	    relLayout.setBackgroundColor(0x00000000);
	    relLayout.setMinimumWidth(100);
	    
 	    LinearLayout linLayout = new LinearLayout(context);
    	linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, cellHeight));
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);
    	linLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
   	
 		// The arrow is added straight to relLayout before the row, so the row draws above it.
 		// accessory picks INVISIBLE rather than removing the arrow, so a recycled row can show it
 		// again.
 		ImageView iv2 = AddCarrotIv(context, relLayout);
 		iv2.setTag("access");
 		if (accessory)
 		{
 			iv2.setVisibility(View.VISIBLE);
 		}
 		else
 		{
 			iv2.setVisibility(View.INVISIBLE);
 		}
    	
        
    	ImageView	iv = new ImageView(context);
		iv.setTag("img");
		iv.setScaleType(ScaleType.CENTER_CROP);
    	iv.setLayoutParams(new LayoutParams(p23, cellHeight));
    	iv.setImageDrawable(resource);

    	linLayout.addView(iv);
    	
        TextView listLabel = new TextView(context); 
        listLabel.setTag("label");
        listLabel.setBackgroundColor(0x00000000);
 		listLabel.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		listLabel.setPadding(EPUtility.DP(15), 0, 0, 0);
		listLabel.setMinHeight(EPUtility.DP(64));
		// The label width is capped at the screen width less 60 pixels and less the strip. For
		// example, 720 - 60 - 46 = 614 when DP(23) is 46 pixels.
		int maxWidth = screenWidth - 60 - p23;
		listLabel.setMaxWidth(maxWidth);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(title);

		// Fixing two lines and ellipsizing at END keeps every row the same height and cuts long
		// titles with an ellipsis.
		listLabel.setLines(2);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
  		listLabel.setEllipsize(TextUtils.TruncateAt.END);
  		
		listLabel.setMinimumHeight(cellHeight);
		linLayout.addView(listLabel);

    	LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, cellHeight));
    	verLayout.setMinimumWidth(EPUtility.DP(30));
    	verLayout.setOrientation(LinearLayout.VERTICAL);
    	verLayout.setGravity(Gravity.TOP | Gravity.RIGHT);

        TextView numLabel = new TextView(context); 
        numLabel.setTag("num");
        numLabel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		numLabel.setPadding(0, 0, EPUtility.DP(p5), 0);
		numLabel.setGravity(Gravity.RIGHT);
		
        // In large-data mode the count label is still added but left empty. FillAgendaCategoryView
        // makes the same check, so the two conditions must stay the same.
        if (!ApplicationData.GetDefine(context, "EP_LARGE_DATA_MODE").equals("true"))
        {
        	numLabel.setText("" + count);
        	numLabel.setMinimumWidth(EPUtility.DP(30));
        }

    	
		verLayout.addView(numLabel);
		linLayout.addView(verLayout);

        relLayout.addView(linLayout);

		return relLayout;
	}

	
	/**
	 * Adds the disclosure arrow to relLayout, vertically centered and aligned to the right edge,
	 * and returns it so callers can tag or hide it. The 10dp padding on the left, top and bottom,
	 * with none on the right, enlarges the view while the arrow sits flush against the edge.
	 */
	public static ImageView AddCarrotIv(Context context, RelativeLayout relLayout)
	{
		int p10 = EPUtility.DP(10);
				
		ImageView iv2a = new ImageView(context);
		iv2a.setBackgroundColor(0x00000000);
		iv2a.setMinimumHeight(EPUtility.DP(16));
		iv2a.setMinimumWidth(EPUtility.DP(16));

		iv2a.setImageBitmap(ApplicationData.GetBitmap("detaildisclosurebutton@2x", context));
		
		iv2a.setPadding(p10, p10, 0, p10);
		
		RelativeLayout.LayoutParams iv2LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		iv2LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iv2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
        relLayout.addView(iv2a, iv2LayoutParams);
		
		return iv2a;
	}
	
	/**
	 * Expects v to come from CreateAgendaCategoryView. Each tagged child is looked up and updated,
	 * and a missing tag gives a NullPointerException. pos is not read. Returns v so an adapter can
	 * return it directly.
	 */
	public static View FillAgendaCategoryView(Activity context, View v, int pos, String title, Drawable resource, int count, boolean accessory)
	{
		ImageView iv2 = (ImageView) v.findViewWithTag("access");
 		if (accessory)
 		{
 			iv2.setVisibility(View.VISIBLE);
 		}
 		else
 		{
 			iv2.setVisibility(View.INVISIBLE);
 		}
		
		ImageView	iv = (ImageView) v.findViewWithTag("img");
    	iv.setImageDrawable(resource);
    	
        if (!ApplicationData.GetDefine(context, "EP_LARGE_DATA_MODE").equals("true"))
        {
        	TextView nv = (TextView) v.findViewWithTag("num");
        	nv.setText("" + count);
        }

		TextView tv = (TextView) v.findViewWithTag("label");
		tv.setText(title);
		
		return v;
	}
	
    /**
     * Builds a session row with item status shown and no cell handler.
     */
    public static View CreateSessionCellView(Context context, AgendaData agendaData, boolean bDarkBg) {
    	return CreateDefinesSessionCellView(context, agendaData, bDarkBg, true, null).BuildView(context);
    }
    
	/**
	 * Collects everything a session cell shows and returns the configured DefinesSessionCellView
	 * without building it. It gathers localized start and end times, a one-line title, a short
	 * date, a second line, a category background image, a subsession label and four status flags.
	 * The caller decides when to call BuildView.
	 */
	public static DefinesView CreateDefinesSessionCellView(Context context, AgendaData agendaData, boolean bDarkBg, boolean bShowItemStatus, DefinesCellViewHandler definesCellViewHander) {
		String imgPath = "";
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		DefinesSessionCellView cellView = new DefinesSessionCellView(context, definesCellViewHander);
  		
        String timeStart = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
        String timeEnd = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
		String title = agendaData.GetTitle();
		if (title != null) {
			// Newlines become spaces so a multi-line title reads as one line. A null title becomes
			// an empty string.
			title = title.replace("\n", " ");
		}
		else
		{
			title = new String();
		}
		
		
		String location = "";
		// When the SESSION_CELL_SPEAKER define is "true" the second line lists the session's
		// speakers instead of its location. If the speaker table is missing it stays "".
		if (ApplicationData.GetDefine(context, "SESSION_CELL_SPEAKER").equals("true"))
		{
			SpeakerTable speakerTable = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
			if (speakerTable != null)
			{
				location = speakerTable.GetSpeakersStringForSession(agendaData);
			}
		}
		else
			location = agendaData.GetLocation();

		String date = EPUtility.GetLocalizedShortDate2(context, agendaData.GetDate());
		
		String img = "event_images/";
		String type = agendaData.GetCategory();
		if (catXml != null) {
			int num = catXml.GetNumSubItems(0);
			for (int idx = 0; idx < num; idx++) {
				NorbeRaElement elem1 = catXml.GetElement(idx);
				if ((type != null) && type.equals(elem1.GetAttribute("s"))) {
					// 160 dpi is medium density. Any denser screen gets the @2x image.
					if (dm.densityDpi > 160) {
						img += "cat_bg_" + elem1.GetAttribute("id") + "@2x.png";
					}
					else {
						img += "cat_bg_" + elem1.GetAttribute("id") + ".png";
					}
					imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
					break;
				}
			}
		}
		
		String subSessionText = "";
		// A non-empty parent id marks a subsession, which is labelled with the EP_SUBSESSION_TITLE
		// define in upper case.
		if ( (agendaData != null) && (agendaData.GetParentId() != null) && ! agendaData.GetParentId().equals(""))
		{
			subSessionText = ApplicationData.Get(context).EP_SUBSESSION_TITLE.toUpperCase();
		}
		
		boolean bNote = false;
		boolean bSchedule = false;
		boolean bLike = false;
		boolean bCredit = false;
		// When status is not wanted, all four flags stay false and the user profile is not read.
		if (bShowItemStatus)
		{
			UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("agenda", "note", agendaData.GetId());
			if (item != null)
			{
				// A note counts only if it exists and has a non-empty value. A saved empty note
				// shows no note icon.
				if (!item.GetVal().equals(""))
				{
					bNote = true;
				}
				else
				{
					bNote = false;
				}
			}
			// The other flags are true when the profile holds an item keyed by "agenda", the flag
			// kind and the session id.
			bSchedule = ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "schedule", agendaData.GetId());
			bLike = ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "like", agendaData.GetId());
			bCredit = ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "credit", agendaData.GetId());
		}
		
		// The arguments are positional, so the order must match SetParameters in
		// DefinesSessionCellView: credit, schedule, note, like, then the dark-background flag.
		cellView.SetParameters(title, date, location, timeStart, timeEnd, img, subSessionText, bCredit, bSchedule, bNote, bLike, bDarkBg);
		cellView.SetImgPath(imgPath);
		
		return cellView;
	}
	

	
	/**
	 * Refills a recycled session row with the same data as CreateDefinesSessionCellView, but
	 * always reads the status flags and writes each value through the static
	 * DefinesSessionCellView setters on v. A null title is not replaced with "" here.
	 */
	public static View FillSessionCellView(Context context, View v, AgendaData agendaData, boolean bDarkBg) {
		String imgPath = "";
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		
    	String timeStart = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
    	String timeEnd = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
		String title = agendaData.GetTitle();
		if (title != null) {
			title = title.replace("\n", " ");
		}
		
		
		String location = "";
		if (ApplicationData.GetDefine(context, "SESSION_CELL_SPEAKER").equals("true"))
		{
			SpeakerTable speakerTable = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
			if (speakerTable != null)
			{
				location = speakerTable.GetSpeakersStringForSession(agendaData);
			}
		}
		else
			location = agendaData.GetLocation();
		
		String date = EPUtility.GetLocalizedShortDate2(context, agendaData.GetDate());
		
		String img = "event_images/";
		String type = agendaData.GetCategory();
		// num starts at 0, so without a CategoriesXml the loop does not run and catXml is never
		// dereferenced.
		int num = 0;
		if (catXml != null) {
			num = catXml.GetNumSubItems(0);
		}
		for (int idx = 0; idx < num; idx++) {
			NorbeRaElement elem1 = catXml.GetElement(idx);
			if ((type != null) && type.equals(elem1.GetAttribute("s"))) {
				if (dm.densityDpi > 160) {
					img += "cat_bg_" + elem1.GetAttribute("id") + "@2x.png";
				}
				else {
					img += "cat_bg_" + elem1.GetAttribute("id") + ".png";
				}
				imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
				break;
			}
		}
		
		
		boolean bNote = false;
		UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("agenda", "note", agendaData.GetId());
		if (item != null)
		{
			if (!item.GetVal().equals(""))
			{
				bNote = true;
			}
			else
			{
				bNote = false;
			}
		}
		boolean bSchedule = ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "schedule", agendaData.GetId());
		boolean bLike = ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "like", agendaData.GetId());
		boolean bCredit = ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "credit", agendaData.GetId());
  		
		// A session with a null or empty id shows the literal title "Item Removed" in place of its
		// title.
		if ((agendaData.GetId() == null) || (agendaData.GetId().length() == 0))
		{
			DefinesSessionCellView.SetTitle(v, "Item Removed");
		}
		else
		{
			DefinesSessionCellView.SetTitle(v, title);
			
		}
		DefinesSessionCellView.SetDate(v, date, timeStart, timeEnd);
		DefinesSessionCellView.SetLocation(v, location);


		DefinesSessionCellView.SetMiniIcon(v, bCredit, "credit");
		DefinesSessionCellView.SetMiniIcon(v, bSchedule, "schedule");
		DefinesSessionCellView.SetMiniIcon(v, bNote, "note");
		DefinesSessionCellView.SetMiniIcon(v, bLike, "like");
		DefinesSessionCellView.SetDarkBg(v, bDarkBg);
		
		// The subsession marker is shown only when the parent id is non-empty.
		if ((agendaData.GetParentId() == null) || ( agendaData.GetParentId().equals("")))
		{
			DefinesSessionCellView.SetSubsessionShow(context, v, false);
		}
		else {
			DefinesSessionCellView.SetSubsessionShow(context, v, true);
		}
		
		// Both the resolved path and the relative name are passed. When no category matched,
		// imgPath is "".
		DefinesSessionCellView.SetImagePath(context, v, imgPath, img);
	
        return v;
	}
	

	/**
	 * Wraps the HTML string in a DefinesWebView and returns it unbuilt.
	 */
	public static DefinesView CreateTwitterCellView(Activity activity, String html)
	{
		DefinesWebView definesWebView = new DefinesWebView(activity);
		definesWebView.setStr(html);
		return definesWebView;
	}
	
	/**
	 * Maps an exact, case-sensitive container name such as "ListView" or "WebView" to a new
	 * Defines* instance. An unknown name is logged, shown in a short toast and returns null, so
	 * callers must check for null. A null type throws on the first equals.
	 */
	public static DefinesView CreateDefinesView(Activity activity, String type)
	{
		DefinesView definesView = null;
		
		if (type.equals("ListView"))
		{
			definesView = new DefinesListView(activity);
		}
		else if (type.equals("GalleryView"))
		{
			definesView = new DefinesGalleryView(activity);
		}
		else if (type.equals("ScrollView"))
		{
			definesView = new DefinesScrollView(activity);
		}
		else if (type.equals("ExpListView"))
		{
			definesView = new DefinesExpListView(activity);
		}
		else if (type.equals("BasicView"))
		{
			definesView = new DefinesBasicView(activity);
		}
		else if (type.equals("BasicListView"))
		{
			definesView = new DefinesBasicListView(activity);
		}
		else if (type.equals("WebView"))
		{
			definesView = new DefinesWebView(activity);
		}
		else
		{
			LogUtil.i(TAG, "Undefined view in CreateView: " + type);
			Toast toast = Toast.makeText(activity, "Undefined view in CreateView: " + type, Toast.LENGTH_SHORT);
			toast.show();
		}
		
		return definesView;
	}

	/**
	 * Same as the overload below with no image-view handler.
	 */
	public static View CreateMediaCell(Activity activity, MediaXml mediaXml, int mediaIdx, boolean imagesEnabled)
	{
		return CreateMediaCell(activity, mediaXml, mediaIdx, imagesEnabled, null);
	}
	
	/**
	 * Reads the media element at position mediaIdx from the manifest and passes its fields to the
	 * string-based dispatcher. Missing Icon, Img, URL, Name or Desc subelements keep their
	 * defaults ("" or null). If the element itself is null, type stays null and the dispatcher
	 * returns null. width, height, bLike and bNote are passed as 0 and false.
	 */
	public static View CreateMediaCell(Activity activity, MediaXml mediaXml, int mediaIdx, boolean imagesEnabled, DefinesImageViewHandler handler) {
    
    	NorbeRaElement elemMedia = mediaXml.GetElement(0, mediaIdx);
    	String icon = "";
    	String type = null;
    	String img = null;
    	String url = "";
    	String name = "";
    	String desc = "";
    	int colorVal = 0;

    	if (elemMedia != null) {
    		NorbeRaElement elemIcon = elemMedia.GetSubElement("Icon");
    		if (elemIcon != null) {
    			icon = elemIcon.GetAttribute("s");
    		}
    		NorbeRaElement elem = elemMedia.GetSubElement("Type");
    		// The Type subelement is used without a null check, so each media element must contain
    		// one.
    		type = elem.GetAttribute("s");
    		NorbeRaElement elemImg = elemMedia.GetSubElement("Img");
    		if (elemImg != null) {
    			String s = elemImg.GetAttribute("c");
    			// Only a colour that starts with "#" is parsed. A malformed one becomes white, and
    			// a missing one leaves colorVal at 0, which is fully transparent.
    			if ((s != null) && !s.equals("") && s.startsWith("#")) {
    				try
    				{
    					colorVal = Color.parseColor(s);
    				}
    				catch (IllegalArgumentException exc)
    				{
    					LogUtil.i(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());
    					colorVal = Color.WHITE;
    				}
    			}
    			img = elemMedia.GetSubElement("Img").GetAttribute("s");
    		}
    		NorbeRaElement elemUrl = elemMedia.GetSubElement("URL");
    		if (elemUrl != null) {
    			url = elemUrl.GetAttribute("s");
    		}

    		NorbeRaElement elemName = elemMedia.GetSubElement("Name");
    		if (elemName != null) {
    			name = elemName.GetAttribute("s");
    		}
    		NorbeRaElement elemDesc = elemMedia.GetSubElement("Desc");
    		if (elemDesc != null) {
    			desc = elemDesc.GetText();
    		}
    	}
		return CreateMediaCell(activity, icon, type, img, url, name, desc, colorVal, 0, 0, imagesEnabled, false, false, handler);
	}
	
	
	/**
	 * Returns a full-width strip one pixel high in light grey. Its LinearLayout.LayoutParams suit
	 * a LinearLayout parent.
	 */
	public static LinearLayout GetDividerLv(Context context) {
    	LinearLayout dividerLv = new LinearLayout(context);
        dividerLv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
        dividerLv.setBackgroundColor(Color.LTGRAY);
        return dividerLv;
	}
	
	/**
	 * Same as the full dispatcher with no download-library handler.
	 */
	public static View CreateMediaCell(Activity activity, String icon, String type, String img, String url, String name, String desc, int colorVal, int width, int height, boolean imagesEnabled, boolean bLike, boolean bNote, DefinesImageViewHandler handler) {
		return CreateMediaCell(activity, icon, type, img, url, name, desc, colorVal, width, height, imagesEnabled, bLike, bNote, handler, null);
	}
	
	/**
	 * Picks a cell class from the media type string, fills in the fields that class uses, and
	 * builds it. A null type returns null. A type that matches no branch falls back to a
	 * DefinesImageView showing "ep_map". colorVal is applied only by the "ad" branch. For several
	 * types, url carries a book identifier or a download-library key rather than a web link.
	 */
	public static View CreateMediaCell(Activity activity, String icon, String type, String img, String url, String name, String desc, int colorVal, int width, int height, boolean imagesEnabled, boolean bLike, boolean bNote, DefinesImageViewHandler handler, DownloadLibraryHandler downloadLibraryHandler) {
		
		View view = null;

		if (type != null) {

			if (type.equals("ad")) {
				LinearLayout layout = null;
				layout = new LinearLayout(activity);
				view = layout;
				DefinesImageView cellView = new DefinesImageView(activity, handler);
				
				// With an image, the ad is scaled to 80dp high and centered in an 80dp horizontal
				// wrapper that carries the background colour. Without one, the builder's own
				// BuildView result is returned in place of the wrapper.
				if (img != null) {
					layout.setBackgroundColor(colorVal);
					cellView.SetBackgroundColor(colorVal);
					cellView.SetImage(img);
					
					int adHeight = EPUtility.DP(80);
					cellView.SetCustomScaling(adHeight);
		    		
					View v = cellView.BuildView2(activity);
				
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, adHeight));
				
					layout.addView(v);
				}
				else
				{
					view = cellView.BuildView(activity);
				}
			} 
			else if (type.equals("youtube")) {
				
				DefinesYouTubeView cellView = new DefinesYouTubeView(activity);
		
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetURL(url);
				cellView.SetStoreImages(activity, imagesEnabled);
				cellView.SetDefaultIconImage(activity, "icon_youtube");
				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
				cellView.SetLike(bLike);
				cellView.SetNote(bNote);

				view = cellView.BuildView(activity);
		
			} 
			else if (type.equals("alert")) {
				DefinesAlertCellView cellView = new DefinesAlertCellView(activity);
				
	        	cellView.SetTitle(name);
	    		// Strips anything between angle brackets with a non-greedy match, so "<b>Hi</b>
	    		// there" becomes "Hi there". desc must not be null on this path.
	    		desc = desc.replaceAll("\\<.*?>","");
				cellView.SetMessage(desc);
	
	
				view = cellView.BuildView(activity);
			} 
			else if (type.equals("message")) {
				DefinesMessageCellView cellView = new DefinesMessageCellView(activity);
				
	        	cellView.SetTitle(name);
	    		desc = desc.replaceAll("\\<.*?>","");
				cellView.SetMessage(desc);
	
	
				view = cellView.BuildView(activity);
			} 
			else if (type.equals("amazon")) {
				DefinesAmazonView cellView = new DefinesAmazonView(activity);
						
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetStoreImages(activity, imagesEnabled);
				// For this type, url is passed to SetISBN as the item identifier.
				cellView.SetISBN(activity, url);
				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
		
				view = cellView.BuildView(activity);
			} 
			else if (type.equals("book")) {
				DefinesBookView cellView = new DefinesBookView(activity);
				
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetStoreImages(activity, imagesEnabled);
				cellView.SetISBN(activity, url);
				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
		
				view = cellView.BuildView(activity);
				
			}
			
			else if (type.equals("xpub")) {
				// Uses the download library entry keyed by url. If it is an "xpub" entry whose
				// first slide image is stored locally, that file becomes the icon. For example,
				// url "lib/book1" looks for "lib/book1/OEBPS/images/slide1.jpg". Otherwise the
				// cell falls back to stored images and SetXpubURL. An entry typed "xpub" is cast
				// to DownloadLibrary, so such entries must be nested libraries.
				DefinesXpubView cellView = new DefinesXpubView(activity, downloadLibraryHandler);
				
				DownloadLibrary downloadLibrary = ApplicationData.Get(activity).GetDownloadLibrary(activity);
				DownloadLibraryItem item = downloadLibrary.GetItem(url);
				if ((item != null) && "xpub".equals(item.GetType())) {
					DownloadLibraryItem pageItem = ((DownloadLibrary) item).GetItem(url + "/OEBPS/images/slide1.jpg");
					if ((pageItem != null) && pageItem.GetLocal())
					{
						cellView.SetIconImage(pageItem.GetFilePath());
					}
					else
					{
						LogUtil.i(TAG, "Unable to get item for xpub: " + url + "/OEBPS/images/slide1.jpg");
						cellView.SetStoreImages(activity, imagesEnabled);
						cellView.SetXpubURL(activity, url);
					}
				}
				else
				{
					cellView.SetStoreImages(activity, imagesEnabled);
					cellView.SetXpubURL(activity, url);
				}
				
				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
				cellView.SetLike(bLike);
				cellView.SetNote(bNote);
		
				view = cellView.BuildView(activity);
		
			} 
			else if (type.equals("video")) {
				// A video cell is given only its background image. The name and description are
				// not set.
				DefinesVideoView cellView = new DefinesVideoView(activity);
				cellView.SetStoreImages(activity, imagesEnabled);
				cellView.SetBackgroundImage(activity, img);
		
				view = cellView.BuildView(activity);
			} 
			else if (type.equals("pdf")) {
				DefinesPdfView cellView = new DefinesPdfView(activity);
								
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetDefaultIconImage(activity, "icon_pdf");
				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
				cellView.SetLike(bLike);
				cellView.SetNote(bNote);
		
				view = cellView.BuildView(activity);

			}
			
			else if (type.equals("html")) {
				DefinesEvaluationView cellView = new DefinesEvaluationView(activity);
				
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetDefaultIconImage(activity, "icon_url");
				
				// The custom icon is set again after SetDefaultIconImage, so a supplied icon is
				// the last image applied. The three HTML-type branches below do the same.
				if ((icon != null) && !icon.equals(""))
					cellView.SetIconImage(icon);
				
				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
				cellView.SetLike(bLike);
				cellView.SetNote(bNote);
		
				view = cellView.BuildView(activity);
			}
			
			else if (type.equals("cache/html")) {
						
				// Cached HTML uses the paper cell with the "icon_paper" default and no like or
				// note flags.
				DefinesPaperView cellView = new DefinesPaperView(activity);
				
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetDefaultIconImage(activity, "icon_paper");
				
				if ((icon != null) && !icon.equals(""))
					cellView.SetIconImage(icon);

				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
		
				view = cellView.BuildView(activity);

			}
			
			else if (type.equals("ext/html")) {
				
				
				// External HTML uses the recording cell with the "icon_exthtml" default.
				DefinesRecordingCellView cellView = new DefinesRecordingCellView(activity);
				
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetDefaultIconImage(activity, "icon_exthtml");
				
				if ((icon != null) && !icon.equals(""))
					cellView.SetIconImage(icon);

				cellView.SetTitle(name);
				cellView.SetSubTitle(desc);
				cellView.SetLike(bLike);
				cellView.SetNote(bNote);
				
				view = cellView.BuildView(activity);

				
			}
			
			
			else if (type.equals("int/html")) {
				// Internal HTML reuses the evaluation cell with the "icon_paper" default and sets
				// no subtitle.
				DefinesEvaluationView cellView = new DefinesEvaluationView(activity);
				
				if ((icon != null) && !icon.equals(""))
				{
					cellView.SetIconImage(icon);
				}
		
				cellView.SetDefaultIconImage(activity, "icon_paper");
				
				if ((icon != null) && !icon.equals(""))
					cellView.SetIconImage(icon);
				
				cellView.SetTitle(name);
				cellView.SetLike(bLike);
				cellView.SetNote(bNote);
		
				view = cellView.BuildView(activity);
				
			} 
			else {
				// The fallback cell ignores every argument and shows the "ep_map" image with no
				// handler.
				DefinesImageView cellView = new DefinesImageView(activity, null);
	    		cellView.SetImage("ep_map");
	    		
	    		view = cellView.BuildView2(activity);
			}
		}

    	
    	return view;
	}
	
	/**
	 * Centers an EPImageView of desiredWidth by desiredHeight in a full-width wrapper of the same
	 * height. Both views use colorVal as background, so any area the image does not cover matches
	 * it. The image starts loading through epImageViewInterface before its size is set.
	 */
	public static View CreateAdCell(Context context, String img, int colorVal, int desiredWidth, int desiredHeight, EPImageView.Interface epImageViewInterface)
	{
		LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, desiredHeight);

		LinearLayout imageWrapper = new LinearLayout(context);
		imageWrapper.setGravity(Gravity.CENTER);
		imageWrapper.setLayoutParams(rlp);
		imageWrapper.setBackgroundColor(colorVal);
		
		EPImageView adIv = new EPImageView(context, epImageViewInterface);
		adIv.loadImage(context, img);
	    adIv.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, desiredHeight));
		adIv.setBackgroundColor(colorVal);
		
		imageWrapper.addView(adIv);

		return imageWrapper;
	}

	
	/**
	 * Same as the dispatcher with no handler and the like and note flags off.
	 */
	public static View CreateMediaCell(Activity activity, String icon, String type, String img, String url, String name, String desc, int colorVal, int width, int height, boolean imagesEnabled) {
		return CreateMediaCell(activity, icon, type, img, url, name, desc, colorVal, width, height, imagesEnabled, (DefinesImageViewHandler) null);
	}
	
	/**
	 * Same as the dispatcher with the like and note flags off.
	 */
	public static View CreateMediaCell(Activity activity, String icon, String type, String img, String url, String name, String desc, int colorVal, int width, int height, boolean imagesEnabled, DefinesImageViewHandler handler) {
		return CreateMediaCell(activity, icon, type, img, url, name, desc, colorVal, width, height, imagesEnabled, false, false, handler);
	}
		
	/**
	 * Refills a recycled media row from mediaData through
	 * DefinesStandardMediaView.BuildViewFromTags. Only the like and note flags are set here, and
	 * all other content comes from mediaData.
	 */
	public static View FillMediaCellView(Context context, View v, MediaData mediaData, boolean bLike, boolean bNote)
	{
		DefinesStandardMediaView view = new DefinesStandardMediaView(context);
		view.SetLike(bLike);
		view.SetNote(bNote);
		return view.BuildViewFromTags(context, mediaData, v);
    }
	
	/**
	 * Builds a media cell with no handlers and the like and note flags off.
	 */
	public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean imagesEnabled)
	{
		return CreateMediaCell(activity, mediaData, imagesEnabled, null, null);
	}
	
	/**
	 * Builds a media cell with the given handlers and the like and note flags off.
	 */
	public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean imagesEnabled, DefinesImageViewHandler handler, DownloadLibraryHandler downloadLibraryHandler)
	{
		return CreateMediaCell(activity, mediaData, imagesEnabled, false, false, handler, downloadLibraryHandler);
	}
	
	/**
	 * Builds a media cell with no download-library handler.
	 */
	public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean imagesEnabled, boolean bLike, boolean bNote, DefinesImageViewHandler handler) {
		return CreateMediaCell(activity, mediaData, imagesEnabled, bLike, bNote, handler, null);
	}
		
	/**
	 * Turns mediaData into the dispatcher's arguments with a fixed 80dp height. A colour without
	 * "#" gets one, so "FF8800" becomes "#FF8800" and parses to 0xFFFF8800. A malformed colour
	 * becomes white. A null or empty one stays 0x0FFFFFFF, white with alpha 0x0F, about six
	 * percent opaque.
	 */
	public static View CreateMediaCell(Activity activity, MediaData mediaData, boolean imagesEnabled, boolean bLike, boolean bNote, DefinesImageViewHandler handler, DownloadLibraryHandler downloadLibraryHandler)
	{	
    	String colorText = mediaData.GetColor();
    	int width = mediaData.GetWidth();
    	int height = EPUtility.DP(80);
    	
    	int colorVal = 0x0FFFFFFF;
		if ((colorText != null) && !colorText.equals("")) {
			if (!colorText.startsWith("#"))
				colorText = "#" + colorText;
			try
			{
				colorVal = Color.parseColor(colorText);
			}
			catch (IllegalArgumentException exc)
			{
				LogUtil.i(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());
				colorVal = Color.WHITE;
			}
		}
		
    	
        return CreateMediaCell(activity, mediaData.GetIcon(), mediaData.GetType(), mediaData.GetImg(), mediaData.GetURL(), mediaData.GetName(), mediaData.GetDesc(), colorVal, width, height, imagesEnabled, bLike, bNote, handler, downloadLibraryHandler);
	}
	
	public boolean AddViews(String type, int number) {
    	return false;
    }
		
	public View GetView(String type, int position)
	{
    	View listItemView = null;
    	
    	return listItemView;
    }
    
	
	/**
	 * Builds an expandable-list group header whose arrow reflects isExpanded.
	 */
	public static View CreateGroupView(Context context, boolean isExpanded)
	{
		DefinesGroupView groupItemView = new DefinesGroupView(context, isExpanded);
		return groupItemView.BuildView(context);
	}
	
	/**
	 * Same as the full FillGroupView with an empty count and no icon.
	 */
	public static View FillGroupView(Context context, View v, String title, boolean isExpanded)
	{
		return FillGroupView(context, v, title, "", "", isExpanded);	
    }
	
	/**
	 * Same as the full FillGroupView with no icon.
	 */
	public static View FillGroupView(Context context, View v, String title, String count, boolean isExpanded)
	{
		return FillGroupView(context, v, title, count, "", isExpanded);	
    }
	
	/**
	 * Refills a recycled group header through BuildViewFromTags with the title, count and expanded
	 * state.
	 */
	public static View FillGroupView(Context context, View v, String title, String count, String iconImg, boolean isExpanded)
	{
		DefinesGroupView groupItemView = new DefinesGroupView(context, isExpanded);
		groupItemView.SetTitle(title);
		groupItemView.SetCount(count);
		return groupItemView.BuildViewFromTags(context, v);
    }
	
	/**
	 * Builds a group header with its expand indicator hidden. The expanded flag is fixed to true.
	 */
	public static View CreateGroupViewNoArrow(Context context)
	{
		DefinesGroupView groupItemView = new DefinesGroupView(context, true);
		groupItemView.SetHideIndicator();
		return groupItemView.BuildView(context);
	}
	
	/**
	 * Refills a header built by CreateGroupViewNoArrow. Only the title is set.
	 */
	public static View FillGroupViewNoArrow(Context context, View v, String title)
	{
		DefinesGroupView groupItemView = new DefinesGroupView(context, true);
		groupItemView.SetTitle(title);
		return groupItemView.BuildViewFromTags(context, v);
    }
	
	/**
	 * Builds the issue row structure; its content is supplied by FillIssueItemView.
	 */
	public static View CreateIssueItemView(Context context, String img, String title, String count, boolean bLike, boolean bNote, boolean bDownloaded)
	{
		DefinesIssueItemView issueItemView = new DefinesIssueItemView(context);
		return issueItemView.BuildView(context);
	}
	
	/**
	 * Refills an issue row through BuildViewFromTags. The accessory arrow is always shown.
	 */
	public static View FillIssueItemView(Context context, View v, String img, String title, String count, boolean bLike, boolean bNote, boolean bDownloaded)
	{
		DefinesIssueItemView issueItemView = new DefinesIssueItemView(context);
		issueItemView.SetTitle(title);
		issueItemView.SetIconImage(img);
		issueItemView.SetLike(bLike);
		issueItemView.SetNote(bNote);
		issueItemView.ShowAccessory(true);
		issueItemView.SetArticleCount(count);
		return issueItemView.BuildViewFromTags(context, v);
    }
	
	
	/**
	 * Builds the internal-HTML row structure for FillMediaIntHtmlItemView to fill.
	 */
	public static View CreateMediaIntHtmlItemView(Context context)
	{
		DefinesIntHtmlItemView intHtmlItemView = new DefinesIntHtmlItemView(context);
		return intHtmlItemView.BuildView(context);
	}
	
	/**
	 * Uses the media's third meta id as the subtitle and passes -1 as the right padding, which
	 * keeps the builder's default.
	 */
	public static View FillMediaIntHtmlItemView(Context context, View v, MediaData mediaData, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded)
	{
		String type = mediaData.GetType();
		String title = mediaData.GetName();
		String url = mediaData.GetURL();
		String img =  mediaData.GetImg();
		String subtitle = mediaData.GetMetaId3();
		return FillMediaIntHtmlItemView(context, v, type, title, subtitle, -1, url, img, bLike, bNote, bAuth, bDownloaded);
    }
	
	/**
	 * Same as the overload above but passes subRightPad through.
	 */
	public static View FillMediaIntHtmlItemView(Context context, View v, MediaData mediaData, int subRightPad, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded)
	{
		String type = mediaData.GetType();
		String title = mediaData.GetName();
		String url = mediaData.GetURL();
		String img =  mediaData.GetImg();
		String subtitle = mediaData.GetMetaId3();
		return FillMediaIntHtmlItemView(context, v, type, title, subtitle, subRightPad, url, img, bLike, bNote, bAuth, bDownloaded);
    }
	
	/**
	 * Refills an internal-HTML row through BuildViewFromTags. subRightPad is applied only when it
	 * is above zero, so 0 and -1 both keep the builder's default padding.
	 */
	public static View FillMediaIntHtmlItemView(Context context, View v, String type, String title, String subtitle, int subRightPad, String url, String img, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded)
	{
		DefinesIntHtmlItemView intHtmlItemView = new DefinesIntHtmlItemView(context);
		intHtmlItemView.SetTitle(title);
		intHtmlItemView.SetSubtitle(subtitle);
		intHtmlItemView.SetIconImage(img);
		intHtmlItemView.SetLike(bLike);
		intHtmlItemView.SetNote(bNote);
		intHtmlItemView.ShowAccessory(true);
		intHtmlItemView.SetDownloaded(bDownloaded);
		intHtmlItemView.SetAuth(bAuth);
		if (subRightPad > 0)
		{
			intHtmlItemView.SetSubRightPad(subRightPad);
		}
		return intHtmlItemView.BuildViewFromTags(context, v);
    }
	
	
	/**
	 * Builds a finished DefinesIntHtmlItemView2 directly, with the accessory arrow always shown.
	 */
	public static View CreateMediaIntHtmlItemView2(Context context, String type, String title, String url, String img, boolean bAuth, boolean bDownloaded)
	{
		DefinesIntHtmlItemView2 intHtmlItemView = new DefinesIntHtmlItemView2(context);
		intHtmlItemView.SetTitle(title);
		intHtmlItemView.SetIconImage(img);
		intHtmlItemView.ShowAccessory(true);
		intHtmlItemView.SetDownloaded(bDownloaded);
		intHtmlItemView.SetAuth(bAuth);
		return intHtmlItemView.BuildView(context);
	}
	
	/**
	 * Builds an empty message row wired to handler. FillMessageItemView supplies the content.
	 */
	public static View CreateMessageItemView(Context context, DefinesMessageItemViewHandler handler) {
		DefinesMessageItemView cellView = new DefinesMessageItemView(context, handler);
		return cellView.BuildView(context);
	}
	
	/**
	 * Refills a message row with no height limit (-1), no linkify and no action sheet.
	 */
	public static View FillMessageItemView(Context context, View v, MessageInfo messageInfo, DefinesMessageItemViewHandler handler) {
		return FillMessageItemView(context, v, messageInfo, -1, false, false, handler);
	}
	
	/**
	 * Refills a message row with no height limit (-1).
	 */
	public static View FillMessageItemView(Context context, View v, MessageInfo messageInfo, boolean bLinkify, boolean bShowActionSheet, DefinesMessageItemViewHandler handler) {
		return FillMessageItemView(context, v, messageInfo, -1, bLinkify, bShowActionSheet, handler);
	}
	
	/**
	 * Turns the message timestamp into a relative label. Both the timestamp and the current time
	 * are divided by 60, so times are compared in whole minutes. Under 60 gives "Nm ago", under
	 * 1440 gives whole hours, and anything else gives whole days. For example, 150 minutes gives
	 * "2h ago" and 3000 gives "2d ago". A future timestamp gives "0 m ago". A timestamp of -1
	 * gives a localized pending text, and -2 gives an empty label.
	 */
	public static View FillMessageItemView(Context context, View v, MessageInfo messageInfo, int maxHeight, boolean bLinkify, boolean bShowActionSheet, DefinesMessageItemViewHandler handler) {
	    long minutes1 = Long.valueOf(messageInfo.GetTs()) / 60;
	    long minutes2 = EPTime.GetTimeSec(context, EPTime.LOC_UTC) / 60;
	    long time = minutes2 - minutes1;
	    String timeText;
	    if (messageInfo.GetTs() == -1)
	    {
	    	timeText = EPLocal.GetString(374) + " ...";
	    }
	    else if (time < 0)
	    {
	    	timeText = "0 m ago";
	    }
	    else if (time < 60)
	    {
	    	timeText = String.valueOf(time) + "m ago";
	    }
	    else if (time < 1440)
	    {
	    	timeText = String.valueOf(time / 60) + "h ago";
	    }
	    else
	    {
	    	timeText = String.valueOf(time / 1440) + "d ago";
	    }
	    
	    // This runs after the branches above, so for -2 whatever label was computed is replaced by
	    // "".
	    if (messageInfo.GetTs() == -2)
	    {
	    	timeText = "";
	    }
	
	    return FillMessageItemView(context, v, messageInfo.GetIcon(), messageInfo.GetName(), messageInfo.GetFirst(), messageInfo.GetLast(), timeText, messageInfo.GetMsg(), messageInfo.GetIndex(), messageInfo.bIsMyMessage, bLinkify, bShowActionSheet, maxHeight, handler);
	}
	
	/**
	 * Same as the full overload with no action sheet and no height limit.
	 */
	public static View FillMessageItemView(Context context, View v, String img, String name, String first, String last, String timeStamp, String message, int index, boolean bIsMyMessage, boolean bLinkify, DefinesMessageItemViewHandler handler) {
		return FillMessageItemView(context, v, img, name, first, last, timeStamp, message, index, bIsMyMessage, bLinkify, false, -1, handler);
	}
	
	/**
	 * Sets all message fields on a new builder and refills v through BuildViewFromTags. A null
	 * handler is not passed on, so the builder keeps the handler, if any, it was constructed with.
	 */
	public static View FillMessageItemView(Context context, View v, String img, String name, String first, String last, String timeStamp, String message, int index, boolean bIsMyMessage, boolean bLinkify, boolean bShowActionSheet, int maxHeight, DefinesMessageItemViewHandler handler) {
		DefinesMessageItemView cellView = new DefinesMessageItemView(context);
		cellView.SetParameters(name, first, last, timeStamp, img, message, index, bIsMyMessage, bLinkify);
		cellView.ShowActionSheet(bShowActionSheet);
		if (null != handler)
		{
			cellView.SetHandler(handler);
		}
		return cellView.BuildViewFromTags(context, v);
	}
	
	/**
	 * Blanks the name and message text of a recycled row so stale text does not show while new
	 * content loads.
	 */
	public static View ClearMessageItemView(Context context, View v) {
		DefinesMessageItemView cellView = new DefinesMessageItemView(context);
		cellView.SetName("");
		cellView.SetMessageText("");
		return cellView.BuildViewFromTags(context, v);
	}
	
	/**
	 * Looks up row tid in the table named by table and returns a DefinesView for it. "members" and
	 * "speakers" both read the speakers table and wrap a SpeakerItemView row in DefinesViewMimic.
	 * "exhibitors" and "agenda" use their own cell builders. "media", "mediaext", "user" and any
	 * other name return null. Each branch casts and uses its table without a null check, so the
	 * table must exist.
	 */
	public static DefinesView createDefinesCellView(Activity activity, String table, String tid, boolean bShowItemStatus, DefinesCellViewHandler definesCellViewHandler)
	{
		DefinesView view = null;
		if (table.equals("members"))
		{
			SpeakerTable memberTable = (SpeakerTable) ApplicationData.GetTable(activity, "speakers");
			SpeakerData memberData = new SpeakerData();
			memberTable.GetTableData(tid, memberData);
	        // CreateView stores its ViewHolder as the view's tag, which is read back on the next
	        // line so the holder can be filled and its icons hidden.
	        View v = SpeakerItemView.ViewHolder.CreateView(activity, null);
	    	SpeakerItemView.ViewHolder attendeeVh = (SpeakerItemView.ViewHolder) v.getTag();
	    	attendeeVh.fill(activity, "speakers", memberData);
	    	attendeeVh.hideIcons();
	    	DefinesViewMimic viewMimic = new DefinesViewMimic(activity, v);
			view = viewMimic;
		}
		else if (table.equals("exhibitors"))
		{
			ExhibitorTable exhibitorTable = (ExhibitorTable) ApplicationData.GetTable(activity, "exhibitors");
			ExhibitorData exhibitorData = new ExhibitorData();
			exhibitorTable.GetTableData(tid, exhibitorData);
			DefinesExhibitorView exhibitorCellView = new DefinesExhibitorView(activity, exhibitorData, bShowItemStatus);
			view = exhibitorCellView;
		}
		else if (table.equals("media") || table.equals("mediaext"))
		{
			MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(activity, table);
			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(tid, mediaData);
			
	        view = null;
		}
		else if (table.equals("agenda"))
		{
			AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(activity, "agenda");
			AgendaData agendaData = new AgendaData();
			agendaTable.GetTableData(tid, agendaData);
			// Agenda cells are built on a light background (bDarkBg false) with the caller's
			// status flag and handler.
			DefinesView definesView = CreateDefinesSessionCellView(activity, agendaData, false, bShowItemStatus, definesCellViewHandler);
			view = definesView;
		}
		else if (table.equals("speakers"))
		{
			SpeakerTable speakerTable = (SpeakerTable) ApplicationData.GetTable(activity, "speakers");
			SpeakerData speakerData = new SpeakerData();
			speakerTable.GetTableData(tid, speakerData);
	        View v = SpeakerItemView.ViewHolder.CreateView(activity, null);
	    	SpeakerItemView.ViewHolder speakerVh = (SpeakerItemView.ViewHolder) v.getTag();
	    	speakerVh.fill(activity, "speakers", speakerData);
	    	speakerVh.hideIcons();
			// The speakers branch differs from members only in also hiding the disclosure arrow.
			speakerVh.hideCarrot();
	    	DefinesViewMimic viewMimic = new DefinesViewMimic(activity, v);
			view = viewMimic;
		}
		else if (table.equals("user"))
		{
			view = null;
		}
		return view;
	}
	
	
}
