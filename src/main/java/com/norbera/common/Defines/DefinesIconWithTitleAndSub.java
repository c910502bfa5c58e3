/*
 * Builds an entry with a 1 px black line on top and, under it, a row holding an icon beside a bold
 * title stacked over a smaller subtitle. An icon name containing "/" loads from assets, and any
 * other name is looked up as a drawable; a failed lookup shows a Toast naming the icon and leaves
 * the image empty.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesIconWithTitleAndSub extends DefinesView {
	String title = "";
	String subtitle = "";
	String icon = "";

	public DefinesIconWithTitleAndSub(Context context) {
		super(context);
	}

	public void SetTitle(String title) {
		this.title = title;
	}
	public void SetSubTitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void SetIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public View BuildView(Context context) {
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The outer layout matches the parent width and wraps its height around the line and the
		// row.
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Full-width line one pixel high, added before the row so it sits above it.
		View lineImage = new View(context);
		lineImage.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				1));
		lineImage.setBackgroundColor(Color.BLACK);
		
		verLayout.addView(lineImage);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imageView = new ImageView(context);
		imageView.setPadding(10, 10, 10, 10);
		// A 65 px square with 10 px padding all round leaves 45 by 45 px for the image; these are
		// raw pixels, not DP.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(65, 65));
		// see if the icon is from assets dir
		if (icon.contains("/")) {
			// Check assets folder
			Bitmap bmp = EPUtility.CreateBitampFromAssets(context, icon);
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} else {
				Toast.makeText(context, "Asset Error, unable to find asset: " + icon, Toast.LENGTH_SHORT).show();
			}
		} else {
			// else Check drawable folder
			int resID = ApplicationData.GetResourceByName(icon, "drawable", context);
			if (resID != 0) { // 0 is an unused resource id.
				imageView.setImageResource(resID);
			} else {
				Toast.makeText(context, "Resource Error, unable to find resource: " + icon, Toast.LENGTH_SHORT).show();
			}
		}

		layout.addView(imageView);
		
		LinearLayout verLayout2 = new LinearLayout(context);
		verLayout2.setOrientation(LinearLayout.VERTICAL);

		TextView listLabel = new TextView(layout.getContext());
		// Title and subtitle use fixed white and #EEEEEE text instead of DefinesView's fgColor.
		listLabel.setTextColor(Color.WHITE);
		listLabel.setPadding(5, 0, 0, 0);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(title);
		// Both labels are kept to one line and end with an ellipsis when too long.
		listLabel.setLines(1);
		listLabel.setTypeface(Typeface.DEFAULT_BOLD);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        listLabel.setEllipsize(TextUtils.TruncateAt.END);
		verLayout2.addView(listLabel);
		
		listLabel = new TextView(layout.getContext());
		listLabel.setTextColor(Color.parseColor("#EEEEEE"));
		listLabel.setPadding(5, 0, 0, 0);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(subtitle);
		listLabel.setLines(1);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        listLabel.setEllipsize(TextUtils.TruncateAt.END);
		verLayout2.addView(listLabel);
        
		
		layout.addView(verLayout2);
		// bgColor fills only the icon row; the line and the outer layout keep their own
		// backgrounds.
		layout.setBackgroundColor(bgColor);
		verLayout.addView(layout);
		return verLayout;
	}

}
