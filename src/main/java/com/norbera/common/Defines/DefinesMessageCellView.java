/*
 * Builds an 80dp list row with an icon, a one-line title and a two-line message; both texts are
 * rendered from HTML and cut with an ellipsis. The setters store the title and message trimmed,
 * and BuildView reads them only once, so they must be set first. Subclasses can change the icon
 * through GetCellBackground and add a right-aligned detail image through DetailButton, whose
 * default returns null.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesMessageCellView extends DefinesView
{
	String title = "";
	String msgStr = "";
	ImageView iv = null;
	TextView titleTv = null;
	TextView tv = null;
	LinearLayout detailLayout = null;
	ImageView detailIv = null;
	
	public DefinesMessageCellView(Context context)
        { super(context); }
	
	public void SetTitle(String text)
		{ title = text.trim(); }
	
	/**
	 * This drawable name goes to ApplicationData.GetBitmap for the row icon; subclasses override
	 * it.
	 */
	protected String GetCellBackground()
	{
		return "bg_cell_info";
	}
	
	public void SetMessage(String msg)
		{ msgStr = msg.trim(); }
	
	public View BuildView(Context context)
	{
		// Color.parseColor throws IllegalArgumentException if the stored string is not a valid
		// colour.
		int textColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
		Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);

		RelativeLayout relLayout = new RelativeLayout(context);
        // AbsListView layout params suit a row placed in a ListView or GridView.
        relLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, EPUtility.DP(80)));
        
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setBackgroundColor(Color.TRANSPARENT);
		wrapper.setGravity(Gravity.LEFT);
	
		relLayout.addView(wrapper);
		
		LinearLayout horWrapper = new LinearLayout(context);
		horWrapper.setOrientation(LinearLayout.HORIZONTAL);
		horWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.addView(horWrapper);
		
        iv = new ImageView(context);
        iv.setPadding(EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10));
        Bitmap bmp = ApplicationData.GetBitmap(GetCellBackground(), context);
        iv.setImageBitmap(bmp);
        horWrapper.addView(iv);

		LinearLayout verText = new LinearLayout(context);
		verText.setOrientation(LinearLayout.VERTICAL);
		horWrapper.addView(verText);
		
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setLines(1);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(16);
		titleTv.setPadding(EPUtility.DP(2), EPUtility.DP(10), EPUtility.DP(10), 0);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		// Html.fromHtml turns markup in the title into styled text, so plain text containing
		// characters such as "<" is interpreted as markup.
		titleTv.setText(Html.fromHtml(title));
		verText.addView(titleTv);
		
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setLines(2);
		tv.setPadding(0, EPUtility.DP(5), EPUtility.DP(10), EPUtility.DP(5));
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setText(Html.fromHtml(msgStr));
		verText.addView(tv);
		
		detailLayout = new LinearLayout(context);
		detailLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		detailLayout.setLayoutParams(rel);
		// It is added after the wrapper, so this full-size layout lies over the text and holds the
		// detail image at the right edge, vertically centred.
		relLayout.addView(detailLayout);
		
		detailIv = DetailButton(context);
		if(detailIv != null)
		{
			detailLayout.addView(detailIv);
			
			// Right padding keeps the text away from the detail image.
			horWrapper.setPadding(0, 0, EPUtility.DP(10), 0);
		}
		
		return relLayout;
	}
	
	/**
	 * Returns null by default, which leaves the detail area empty; a subclass returns an image to
	 * show one.
	 */
	public ImageView DetailButton(Context context)
		{ return null; }
	
	public int DetailButtonWidth()
		{ return 0; }
}
