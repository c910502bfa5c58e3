/*
 * Builds a horizontal row of an icon and a one-line title in the colors from DefinesView. An icon
 * name containing "/" is loaded as an asset bitmap, and any other name is looked up as a drawable
 * resource; if either lookup fails, a Toast names the icon and the image stays empty.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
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

public class DefinesIconWithTitle extends DefinesView {
	String title = "";
	String icon = "";
  /**
   * -1 leaves the image alpha unchanged; only values from 0 to 255 are applied.
   */
  int alpha = -1;
	/**
	 * Used as raw pixels for the image's width and height; with 10 px padding at the sides and 5
	 * px at top and bottom, width 30 leaves a 10 by 20 px area for the image.
	 */
	int width = 30;

	public DefinesIconWithTitle(Context context) {
		super(context);
	}

	public void SetTitle(String title) {
		this.title = title;
	}

	public void SetIcon(String icon) {
		this.icon = icon;
	}

	public void SetAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void SetWidth(int width) {
		this.width = width;
	}

	@Override
	public View BuildView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imageView = new ImageView(context);
		imageView.setMinimumWidth(width);
		imageView.setPadding(10, 5, 10, 5);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		if(alpha >= 0 && alpha <= 255) {
			imageView.setAlpha(alpha);
		}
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

		TextView listLabel = new TextView(layout.getContext());
		// 50 dp of end padding keeps the ellipsized title clear of the row's right edge.
		listLabel.setPadding(5, 0, EPUtility.DP(50), 0);
		listLabel.setTextColor(fgColor);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(title);
		listLabel.setLines(1);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		listLabel.setEllipsize(TextUtils.TruncateAt.END);

		layout.addView(listLabel);
		layout.setBackgroundColor(bgColor);
		return layout;
	}

}
