/*
 * Base adapter that builds and fills list row views from TableData; subclasses override Height,
 * Create and Fill, whose defaults are 42, null and nothing. It also supplies section header views:
 * CreateGroupView lays out an icon, a title and a count in one row and tags each child with a
 * fixed id, and FillGroupView finds those children by id to set the title and ChildCount values.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Util.EPUtility;

//
 //	Base class for view adapters.
 //	Create()		- builds a view
 //	Fill()		- moves data to this view
 //
public class ViewAdapter {

	/**
	 * Fixed ids let FillGroupView find the children that CreateGroupView added; ICON_IMG_VIEW is
	 * public so that other code can reach the icon.
	 */
	private static final int TITLE_TEXT_VIEW = 201;
	private static final int COUNT_TEXT_VIEW = 202;
	public static final int ICON_IMG_VIEW = 203;
	private static final int GROUP_VIEW = 204;

	public EPViewInterface viewInterface = null;

	protected Context context = null;

	public ViewAdapter(Context context) {
		this.context = context;
	}
	public int Height(TableData tabledata) {
		return 42;
	}

	public View Create(TableData tabledata) {
		return null;
	}

	public void Fill(View view, TableData tabledata) {
	}

	public View CreateGroupView(Context ctx, TableData data) {
		View view;
		
		// Null data yields a plain separator instead of a header row, and FillGroupView also does
		// nothing for null data.
		if (data == null) {
			view = (View)new DefinesSeparatorView(ctx).BuildView(ctx);
		}
		else {
			
			// The 35 dp header height, converted by DP, is used for both the row and the count
			// text.
			int height = EPUtility.DP(35);
			RelativeLayout rlv = new RelativeLayout(ctx);
			view = (RelativeLayout)rlv;
		
			rlv.setId(GROUP_VIEW);
			int color = ApplicationData.Get(ctx).SECONDARY_COLOR;
	        rlv.setBackgroundColor(color);	

	        LinearLayout col = new LinearLayout(ctx);
	        col.setOrientation(LinearLayout.HORIZONTAL);
	        col.setLayoutParams(new RelativeLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, height));
	        col.setMinimumHeight(height);
	        col.setGravity(Gravity.CENTER_VERTICAL);

	        ImageView mImageView = new ImageView(ctx);
			mImageView.setId(ICON_IMG_VIEW);
			col.addView(mImageView);
	        
	        TextView mTextView = new TextView(ctx);
			mTextView.setPadding(EPUtility.DP(50), 0, 0, 0);
			mTextView.setTextColor(Color.WHITE);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	        mTextView.setId(TITLE_TEXT_VIEW);
			mTextView.setSingleLine();
	        mTextView.setTypeface(null, Typeface.NORMAL);
			mTextView.setEllipsize(TextUtils.TruncateAt.END);
			col.addView(mTextView);
			
			TextView tvCount = new TextView(ctx);	

			tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvCount.setTypeface(null, Typeface.BOLD);
			tvCount.setId(COUNT_TEXT_VIEW);
			// MATCH_PARENT width makes the count fill the rest of the row, so right gravity places
			// the number at the right edge.
			tvCount.setLayoutParams(new LinearLayout.LayoutParams
					(LayoutParams.MATCH_PARENT, height));
			tvCount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
	        tvCount.setPadding(0, 0, EPUtility.DP(10), 0);
			// White with alpha C8, so the count is slightly translucent beside the title.
			tvCount.setTextColor(Color.parseColor("#C8FFFFFF"));

			col.addView(tvCount);

	        rlv.addView(col);
		}
        return view;
    } 
    
    /**
     * Returns the view it was given; a child that cannot be found by its id is simply left unset.
     */
    public View FillGroupView(Context context, View view, TableData data) {  
 	   if (data != null) {
 		    TextView tv = (TextView)view.findViewById(TITLE_TEXT_VIEW);
 		    if (tv != null && data != null) {
 		    	tv.setText( data.Get("title") );
 		    }
 		    TextView tvCount = (TextView)view.findViewById(COUNT_TEXT_VIEW);
 		    if (tvCount != null && data != null) {
 		    	tvCount.setText( data.Get("ChildCount") );
 		    }
 	   }
	   
       return view;
	}
}
