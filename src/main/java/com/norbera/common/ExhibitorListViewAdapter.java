/*
 * Builds and refreshes list rows for exhibitor entries. Create makes a new row from one
 * ExhibitorData, and Fill updates an existing row by finding its children through fixed ids (101
 * title, 102 location, 100 icon) and the "like" and "note" tags. The row layout depends on the
 * text-only flag and on whether the entry's "categoryType" is "preview"; a preview row adds an
 * icon column and shifts the text right by the icon width. SetTextOnly has to be called before
 * Create, because the flag only affects rows built afterwards.
 */
package com.norbera.common;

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

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Util.EPUtility;

public class ExhibitorListViewAdapter extends DownloadViewAdapter {

	/**
	 * When true, the preview icon layout is never used and the location line is placed above the
	 * title.
	 */
	protected boolean bTextOnly = false;
	
	public ExhibitorListViewAdapter(Context context) {
		super(context);
	}
	
	public void SetTextOnly(boolean bSet) {
		bTextOnly = bSet;
	}
	
	@Override
	public View Create(TableData obj) {
		
		ExhibitorData ed = (ExhibitorData)obj;

		boolean bPreview = false;
		
		// A row gets the icon column only when the category is exactly "preview" and text-only
		// mode is off.
		if (ed != null && ed.Get("categoryType").equals("preview") && !bTextOnly) {
			bPreview = true;
		}
		
		int iconWidth = EPUtility.DP(120);
		int iconHeight = EPUtility.DP(80);
				

		// Preview rows are 80dp tall, matching the icon height; other rows are 70dp.
		int rowHeight = EPUtility.DP(70);
		if (bPreview) {
			rowHeight = EPUtility.DP(80);
		}
		int leftPadding = EPUtility.DP(10);
		int rightPadding = EPUtility.DP(20);	
		int topPadding = EPUtility.DP(2);
		int textColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setMinimumWidth(EPUtility.DP(100));
		
		if (bPreview) {			
			LinearLayout imgLayout = new LinearLayout(context);
			imgLayout.setBackgroundColor(Color.TRANSPARENT);
			
			imgLayout.setLayoutParams(new RelativeLayout.LayoutParams(iconWidth, iconHeight));
			imgLayout.setGravity(Gravity.CENTER);		
			
			ImageView imageView = CreateIconImage(context, ed.GetImg());
			imgLayout.addView(imageView);
			
			// Rounded background behind the icon on black themes
			if (Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.BLACK) {
				ImageView imageViewBG = new ImageView(context);			
				imageViewBG.setImageBitmap(ApplicationData.GetBitmap("default_roundedcornerbg",context));
				// This background is added before imgLayout, and RelativeLayout draws children in
				// the order they are added, so it ends up beneath the icon.
				relLayout.addView(imageViewBG);
			}
			relLayout.addView(imgLayout);					
		}
			
		LinearLayout vert_layout = new LinearLayout(context);
		int padLeft = 0;
		if (bPreview) {
			// Left padding equal to the 120dp icon width makes the text start to the right of the
			// icon column rather than on top of it.
			padLeft = iconWidth;
		}
			
		vert_layout.setPadding(padLeft,0,0,0);		
		vert_layout.setBackgroundColor(Color.TRANSPARENT);			

		// -1 is MATCH_PARENT, so the text column spans the row width at the chosen row height.
		vert_layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, rowHeight));
			
		vert_layout.setOrientation(LinearLayout.VERTICAL);
		vert_layout.setGravity(Gravity.CENTER_VERTICAL);
			
		TextView tv = new TextView(context);
		// Fill finds the two text views on reused rows by ids 101 and 102, so these ids and the
		// ones in Fill must change together.
		tv.setId(101);
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		
		// The title gets two lines only in a preview row whose location is empty, which uses the
		// space the location line would take. Otherwise it is forced to one ellipsized line.
		if (ed.GetLoc().equals("") && bPreview) {
			tv.setLines(2);
		} else {
			tv.setLines(1);
			tv.setSingleLine();
		}
			
		tv.setTextColor(textColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setEllipsize(TextUtils.TruncateAt.END);	
		
		tv.setText(ed.GetTitle());
		
		TextView tv2 = new TextView(context);
		tv2.setId(102);
		
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		tv2.setLines(1);
		
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tv2.setTextColor(ApplicationData.Get(context).BANNER_COLOR);
		tv2.setEllipsize(TextUtils.TruncateAt.END);		
		tv2.setText(ed.GetLoc());
		tv2.setVisibility(View.VISIBLE);
			
		// The padding on the two lines follows their order. Whichever line is on top pads its top,
		// and the bottom line pads both edges, so there are 2dp above, between and below the
		// lines. For example, in text-only mode tv2 contributes 2dp on top and 0dp below, then tv
		// contributes 2dp on top and 2dp below.
		if (bTextOnly) {
			tv.setPadding(leftPadding, topPadding, rightPadding, topPadding);
			tv2.setPadding(leftPadding, topPadding, rightPadding, 0);

			vert_layout.addView(tv2);
			vert_layout.addView(tv);

		} else {
			tv.setPadding(leftPadding, topPadding, rightPadding, 0);
			tv2.setPadding(leftPadding, topPadding, rightPadding, topPadding);

			vert_layout.addView(tv);
			vert_layout.addView(tv2);
		}
			
		ImageView iv_access = NorbeRaViewFactory.AddCarrotIv(context, relLayout);
		// Id 103 tags the disclosure image; Fill does not update it.
		iv_access.setId(103);
		iv_access.setVisibility(ImageView.VISIBLE);				
		
			// The like and note icons are right-aligned in a strip along the top of the row, 3dp
			// down from the edge.
			LinearLayout miniHorLayout = new LinearLayout(context);
			miniHorLayout.setBackgroundColor(Color.TRANSPARENT);
			miniHorLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			miniHorLayout.setOrientation(LinearLayout.HORIZONTAL);			
			
			miniHorLayout.setPadding(0,EPUtility.DP(3),0,0);
			miniHorLayout.setGravity(Gravity.RIGHT );

            boolean hasLike = false;
			boolean hasNote = false;
			
			// A like or note counts as present only when its field is non-null and non-empty.
			String like = ed.Get("Like");
			String note = ed.Get("Note");
			if (like != null && !like.equals("")) {
				hasLike = true;
			}
			if (note != null && !note.equals("")) {
				hasNote = true;
			}
			
			// The "like" and "note" strings passed here match the tags Fill searches for with
			// findViewWithTag.
			ImageView iv1 = NorbeRaViewFactory.AddMiniIcon(context, miniHorLayout, "mini_star@2x", "like", hasLike);
			iv1.setId(104);
			
			ImageView iv2 = NorbeRaViewFactory.AddMiniIcon(context, miniHorLayout, "mini_note@2x", "note", hasNote);
			iv2.setId(105);

			relLayout.addView(miniHorLayout);	
		// The text column is added last so it is drawn above the icon strip.
		relLayout.addView(vert_layout);
		
		LinearLayout retLayout = new LinearLayout(context);
		retLayout.setGravity(Gravity.LEFT);
		retLayout.addView(relLayout);
		
		return retLayout;
	}

	@Override
	public void Fill(View v, TableData obj) {

		// A null entry leaves the view unchanged. Each child lookup is null-checked, so rows
		// missing a child are simply skipped.
		if (obj != null) {
			ExhibitorData ed = (ExhibitorData)obj;
				
			TextView tv = (TextView)v.findViewById(101);
			if (tv != null) {
				tv.setText(ed.GetTitle());
			}
			
			TextView tv2 = (TextView)v.findViewById(102);
			
			if (tv2 != null) {
				tv2.setText(ed.GetLoc());
			}
		
			ImageView iconImage = (ImageView)v.findViewById(100);
			if (iconImage != null) {
				String imgUrlStr = ed.GetImg();				
				DefinesImageView definesImageView = new DefinesImageView();
				definesImageView.SetScaleType(ImageView.ScaleType.CENTER_INSIDE);
				int resId = ApplicationData.GetDrawableResource("default_expo", context);
				// The icon is reloaded scaled with CENTER_INSIDE, with the "default_expo" drawable
				// as the fallback resource and this adapter passed in as a callback.
				boolean success = definesImageView.BuildImageView(context, imgUrlStr, iconImage, true, resId, null, this, false);

				// A failed load is only logged, and only in debug builds; the row keeps whatever
				// image it already shows.
				if (!success) {
					if (ApplicationData.EP_DEBUG == true) {
						Log.e("ExhibitorListViewAdapter", "BuildImageView Failed " + imgUrlStr);
					}
				}

			}
			
			boolean hasLike = false;
			boolean hasNote = false;
			String like = ed.Get("Like");
			String note = ed.Get("Note");
			if (like != null && !like.equals("")) {
				hasLike = true;
			}
			if (note != null && !note.equals("")) {
				hasNote = true;
			}
			
			ImageView iconLike = (ImageView)v.findViewWithTag("like");
			ImageView iconNote = (ImageView)v.findViewWithTag("note");
			
			if (iconLike != null) {
				SetMiniIcon(context, iconLike, hasLike);
			}
			if (iconNote != null) {
				SetMiniIcon(context, iconNote, hasNote);
			}
		
		}

	}

}
