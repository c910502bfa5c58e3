/*
 * Builds one list cell for a session: a background layout tagged "cellbg" that holds an arrow icon
 * and a horizontal row made of an optional rotated sub-banner, a category image and a text block.
 * The text block has two rows: the title beside the mini icons, then the time range and date
 * beside the location. SetParameters and SetImgPath store the values, and BuildView reads them
 * when it creates the views. Each child view gets a tag, so the static setters can later find it
 * with findViewWithTag and update an already built cell without rebuilding it. Clicks on the inner
 * row reach the handler only when one was passed to the constructor.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.EPRotatedTextView;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Util.EPUtility;

/**
 * Implements OnClickListener itself so that the inner row can forward taps to the optional
 * handler.
 */
public class DefinesSessionCellView extends DefinesView implements View.OnClickListener{
	private String title;
	private String date;
	private String location;
	private String timeStart;
	private String timeEnd;
	private String img;
	private String imgPath;
	private String subBanner;
	/**
	 * The flags default to false, so a cell built without SetParameters shows no mini icons and a
	 * white background.
	 */
	private boolean credit = false;
	private boolean schedule = false;
	private boolean note = false;
	private boolean like = false;
	private boolean bDarkBg = false;
	/**
	 * When this is null, BuildView attaches no click listener, so taps on the row do nothing.
	 */
	private DefinesCellViewHandler handler = null;
	/**
	 * Assigned in BuildView; it is the row that receives the click listener.
	 */
	LinearLayout linLayout;
	
	public DefinesSessionCellView(Context context){
		super(context);
	}
	
	public DefinesSessionCellView(Context context, DefinesCellViewHandler handler){
		super(context);
		this.handler = handler;
	}
	
	/**
	 * Must be called before BuildView, because BuildView calls title.trim() and
	 * subBanner.equals(""), and both throw a NullPointerException if the value is still null.
	 */
	public void SetParameters(String title, String day, String location,
			   String timeStart, String timeEnd, String img, 
			   String subBanner, boolean credit,
			   boolean schedule, boolean note,
			   boolean like, boolean bDarkBg)
	{
		this.title = title;
		// The day argument is stored as date and shown after the time range.
		this.date = day;
		this.location = location;
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
		this.img = img;
		this.subBanner = subBanner;
		this.credit = credit;
		this.schedule = schedule;
		this.note = note;
		this.like = like;
		this.bDarkBg = bDarkBg;
	}

	/**
	 * A non-empty path makes BuildView load the category image from this file instead of from the
	 * asset named by img.
	 */
	public void SetImgPath(String imgPath){
		this.imgPath = imgPath;
	}
	
	/**
	 * findViewWithTag also checks the view itself, so this works both on the cell root and on any
	 * ancestor of it. The dark variant is an opaque light grey (248, 248, 248), otherwise the
	 * background is white. Nothing happens if no "cellbg" view is found.
	 */
	public static void SetDarkBg(View v, boolean bDarkBg)
	{
		RelativeLayout rel = (RelativeLayout) v.findViewWithTag("cellbg");
		if(rel != null)
		{	
			int r = 248;
			int g = 248;
			int b = 248;
			int a = 255;
				
			if(bDarkBg)
				rel.setBackgroundColor(Color.argb(a, r, g, b));
			else
				rel.setBackgroundColor(Color.WHITE);
		}		
	}
	
	/**
	 * The name is one of the tags given to the mini icons in BuildView ("credit", "schedule",
	 * "like", "note"). Hidden icons use INVISIBLE rather than GONE, so they keep their space and
	 * the remaining icons don't shift.
	 */
	public static void SetMiniIcon(View v, boolean val, String name)
	{
		ImageView iv = (ImageView) v.findViewWithTag(name);
		
		if(iv != null)
		{
			if(val)
				iv.setVisibility(View.VISIBLE);
			else
				iv.setVisibility(View.INVISIBLE);
		}
	}
	
	public static void SetTitle(View v, String title)
	{
		TextView tv = (TextView) v.findViewWithTag("title");
		
		if(tv != null)
			tv.setText(title);
	}
	
	public static void SetLocation(View v, String loc)
	{
		TextView tv = (TextView) v.findViewWithTag("location");
		
		if(tv != null)
			tv.setText(loc);
	}

	/**
	 * Uses the same format as BuildView: timeStart "09:00", timeEnd "10:30" and date "Monday" give
	 * "09:00-10:30  Monday", with two spaces before the date.
	 */
	public static void SetDate(View v, String date, String timeStart, String timeEnd)
	{
		TextView tv = (TextView) v.findViewWithTag("date");
		
		if(tv != null)
			tv.setText(timeStart + "-" + timeEnd + "  " + date);
	}	

	/**
	 * When shown, the banner text comes from the EP_SUBSESSION_TITLE define in upper case, not
	 * from the subBanner field. When hidden, GONE removes its width, so the category image moves
	 * to the left edge.
	 */
	public static void SetSubsessionShow(Context context, View v, boolean val)
	{
		EPRotatedTextView tv = (EPRotatedTextView) v.findViewWithTag("subsession");
		
		if(tv != null)
		{
			if(val)
			{
				tv.setText(ApplicationData.GetDefine(context, "EP_SUBSESSION_TITLE").toUpperCase());
				tv.setVisibility(View.VISIBLE);
			}
			else
			{
				tv.setText("");
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Follows the same image rule as BuildView: a non-empty file path wins, otherwise the bitmap
	 * is loaded from assets by name. Only the asset case also caps the size at 23 x 70 dp; both
	 * cases set it as the minimum size.
	 */
	public static void SetImagePath(Context context, View v, String imgPath, String img)
	{
		ImageView iv = (ImageView) v.findViewWithTag("category");
		
		int h = EPUtility.DP(70);
		int w = EPUtility.DP(23);
		
		if(iv != null)
		{
			BitmapDrawable drawable;
			
			if ((imgPath != null) && (!imgPath.equals("")))
				drawable = new BitmapDrawable(imgPath);
			else
			{
				Resources res = context.getResources();
				drawable = new BitmapDrawable(res, EPUtility.CreateBitampFromAssets(context, img));
				iv.setMaxHeight(h);
				iv.setMaxWidth(w);
			}

			iv.setMinimumHeight(h);
			iv.setMinimumWidth(w);
			
			iv.setImageDrawable(drawable);
		}
		else
		{
			if(ApplicationData.EP_DEBUG) Log.e("DefineSessionCellView", "Unable to retrieve category image view");
		}		
	}

	
	/**
	 * Reads the fields set through SetParameters and SetImgPath and returns the root
	 * RelativeLayout. The inner row is also kept in linLayout.
	 */
	public View BuildView(Context context){

		int p5 = EPUtility.DP(5);
		int p10 = EPUtility.DP(10);
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setTag("cellbg");
		// Works on the new root itself because findViewWithTag matches the view's own tag
		// "cellbg".
		DefinesSessionCellView.SetDarkBg(relLayout, bDarkBg);
		
		linLayout = new LinearLayout(context);	
		linLayout.setTag("session");
		linLayout.setGravity(Gravity.LEFT);
		
        if(handler!=null)
        	linLayout.setOnClickListener(this);

		// A newly created LinearLayout has no layout params yet, so the else branch gives it full
		// width and wrap-content height.
		ViewGroup.LayoutParams params = linLayout.getLayoutParams();
		if (params != null) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			linLayout.setLayoutParams(params);
		} else
			linLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		
		// The arrow icon is added straight to the root layout rather than to the inner row, and is
		// tagged "access" so it can be looked up later.
		ImageView iv_access = NorbeRaViewFactory.AddCarrotIv(context, relLayout);
		iv_access.setTag("access");
		iv_access.setVisibility(View.VISIBLE);
		
        // The weight of 1 lets the title take whatever width the wrap-content icon layout leaves
        // in the first row.
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.LEFT | Gravity.TOP);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1));	        

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));	        

        
        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setGravity(Gravity.LEFT | Gravity.TOP);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout locLayout = new LinearLayout(context);
        locLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
        locLayout.setPadding(0, 0, 0, 0);
        locLayout.setOrientation(LinearLayout.HORIZONTAL);
        locLayout.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));        
        
        //Horizontal linear layout holds the title and mini icon layouts
        LinearLayout horLayout1 = new LinearLayout(context);
        // The top padding of 5 dp on the first row is matched by a bottom padding of 5 dp on the
        // second row.
        horLayout1.setPadding(0, p5, 0, 0);
        horLayout1.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.MATCH_PARENT, 1));
        horLayout1.setOrientation(LinearLayout.HORIZONTAL);
        
        
        // The second row holds the date on the left and the location on the right.
        LinearLayout horLayout2 = new LinearLayout(context);
        horLayout2.setPadding(0, 0, 0, p5);
        horLayout2.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT));
        horLayout2.setOrientation(LinearLayout.HORIZONTAL);
        horLayout2.setWeightSum(1);    
        
        // A narrow dark strip on the far left that fills the cell's height and shows subBanner in
        // white 10-size text.
        EPRotatedTextView rotatedTextView = new EPRotatedTextView(context);
        rotatedTextView.setTag("subsession");
        rotatedTextView.setTextSize(10);
        rotatedTextView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        rotatedTextView.setTextColor(Color.WHITE);
        rotatedTextView.setBackgroundColor(
                Color.parseColor("#1D2321"));
        rotatedTextView.setText(subBanner);

        // An empty subBanner removes the strip completely (GONE), so the image starts at the left
        // edge.
        if(!subBanner.equals(""))
        	rotatedTextView.setVisibility(View.VISIBLE);
        else
        	rotatedTextView.setVisibility(View.GONE);

        linLayout.addView(rotatedTextView);
        
        ImageView iv = new ImageView(context);
		
		// The category image is a fixed 23 x 70 dp box, and CENTER_CROP fills it by cropping
		// rather than letterboxing.
		int h = EPUtility.DP(70);
		int w = EPUtility.DP(23);
		
        iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        iv.setTag("category");
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        Resources res = context.getResources();
        
        // A non-empty imgPath loads the image from a file. Otherwise it is loaded from the asset
        // named img, and the maximum size is also capped to the box.
        if ((imgPath != null) && (!imgPath.equals("")))
        {
        	BitmapDrawable drawable = new BitmapDrawable(imgPath);
        	iv.setMinimumHeight(h);
        	iv.setMinimumWidth(w);
        	iv.setImageDrawable(drawable);
        }
        else
        {
        	BitmapDrawable drawable = new BitmapDrawable(res, EPUtility.CreateBitampFromAssets(context, img));
        	iv.setMinimumHeight(h);
        	iv.setMaxHeight(h);
        	iv.setMinimumWidth(w);
        	iv.setMaxWidth(w);
        	iv.setImageDrawable(drawable);
        }
        
        linLayout.addView(iv);
                
		TextView titleText = new TextView(context);
        titleText.setTag("title");
        titleText.setBackgroundColor(0x00000000);
        // The title is trimmed, limited to two lines, and cut with an ellipsis at the end.
        titleText.setText(title.trim());
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setMaxLines(2);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The left padding of 3 is in raw pixels, while the right padding is 10 dp.
        titleText.setPadding(3, 0, p10, 0);
        
        TextView dateText = new TextView(context);
        dateText.setTag("date");
        // Must match the format in SetDate so that a rebuilt cell and an updated cell look the
        // same.
        dateText.setText(timeStart + "-" + timeEnd + "  " + date);
        dateText.setTextColor(Color.GRAY);
        dateText.setGravity(Gravity.LEFT);
        dateText.setPadding(3, 0, p10, 0);
        dateText.setSingleLine();
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        TextView locationText = new TextView(context);
        locationText.setTag("location");
        locationText.setText(location);
        locationText.setTextColor(Color.GRAY);
        // The location is right-aligned on a single line and ends with an ellipsis when too long.
        locationText.setGravity(Gravity.RIGHT);
        locationText.setPadding(p5, 0, p5, 0);
        locationText.setSingleLine();
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        locationText.setLayoutParams(
        	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        	LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Stacks the title row above the date and location row.
        LinearLayout verLayout = new LinearLayout(context);
        verLayout.setOrientation(LinearLayout.VERTICAL);
        verLayout.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.MATCH_PARENT));
	        
        titleLayout.addView(titleText);
        
    	// Adds the four mini icons in a fixed order: credit, schedule, like, then note. Each one
    	// is tagged so SetMiniIcon can toggle it later.
    	NorbeRaViewFactory.AddMiniIcon(context, iconLayout, "mini_credit@2x", "credit", (credit));
    	NorbeRaViewFactory.AddMiniIcon(context, iconLayout, "mini_schedule@2x", "schedule", (schedule));
    	NorbeRaViewFactory.AddMiniIcon(context, iconLayout, "mini_star@2x", "like", like);
    	NorbeRaViewFactory.AddMiniIcon(context, iconLayout, "mini_note@2x", "note", note);
        
		// The order of the addView calls sets the layout: in the inner row the banner comes first,
		// then the image, then the text block.
		subLayout.addView(dateText);
        locLayout.addView(locationText);
        horLayout1.addView(titleLayout);
        horLayout1.addView(iconLayout);
        horLayout2.addView(subLayout);
        horLayout2.addView(locLayout);
        verLayout.addView(horLayout1);
        verLayout.addView(horLayout2);
        linLayout.addView(verLayout);
        
        relLayout.addView(linLayout);
		return relLayout;
	}

	/**
	 * Forwards the tap without the view or any cell data, so the handler must already know which
	 * cell it belongs to.
	 */
	@Override
	public void onClick(View v) {
		if(handler!= null)
			handler.OnCellViewClick();
	}

}
