/*
 * Lays out an abstract list row for media items: an icon area with a small lock overlay on the
 * left and a column with a title and an optional subtitle. Subclasses pick the icon drawable by
 * name, the value passed for the lock, and whether the subtitle shows. Views are tagged with fixed
 * ids so the nested ViewHolder can find them. Its fill sets the texts from MediaData, shows the
 * note and star icons from the user profile, and loads the item's own icon.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Util.EPUtility;

public abstract class BaseMediaItemView extends EPBaseItemView
{
	private static String TAG = "BaseMediaItemView";

	/**
	 * These sizes are in dp. Layout code converts them with EPUtility.DP, while getImageWidth and
	 * getRowHeight return them unconverted. They are static and non-final, so a change affects
	 * every row.
	 */
	protected static int IMG_WIDTH = 110;
	protected static int ROW_HEIGHT = 75;

	/**
	 * The ids assigned in getImageLayout and getTextLayout must match the lookups in ViewHolder.
	 */
	public static int ICON_IV_ID = 11002;
    public static int LOCK_IV_ID = 11003;
	public static int TITLE_TV_ID = 11004;
	public static int SUBTITLE_TV_ID = 11005;

    // Subclasses override these to make the view custom
    protected abstract String GetDrawableName();
    /**
     * Passed to AddAbsoluteBitmap together with the lock drawable names and LOCK_IV_ID.
     */
    protected abstract boolean ShowLock();
    /**
     * true gives a single-line title and a visible subtitle; false gives a two-line title and
     * removes the subtitle with GONE.
     */
    protected abstract boolean ShowSubtitle();
	@Override
	protected int getImageWidth()
	{
		return IMG_WIDTH;
	}

	@Override
	protected int getRowHeight()
	{
		return ROW_HEIGHT;
	}
	
	public BaseMediaItemView(Context context, EPListItemHandler handler, boolean bCarrot)
	{
		super(context,  handler, true, true, true, true, false, false, bCarrot);
	}

    @Override
    protected RelativeLayout getImageLayout(Context context)
    {
		int imgWidth = EPUtility.DP(IMG_WIDTH);
		int imgHeight = EPUtility.DP(ROW_HEIGHT);
        int dp5 = EPUtility.DP(5);
		RelativeLayout imgLayout = new RelativeLayout(context);
		imgLayout.setGravity(Gravity.CENTER);

		// Icon image
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
		iconLayout.setGravity(Gravity.CENTER);
		imgLayout.addView(iconLayout);

		EPImageView iconIv = new EPImageView(context, null);
		iconIv.setId(ICON_IV_ID);
		iconIv.setPadding(0, dp5, 0, dp5);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
		// The drawable comes from the subclass's name when the layout is built; fill later loads
		// the item's own icon into this view.
		iconIv.setImageResource(ApplicationData.GetDrawableResource(GetDrawableName(), context));
		iconLayout.addView(iconIv);

        // Lock
        int lockSize = 14;
        int lockWidth = EPUtility.DP(lockSize);
        int lockHeight = EPUtility.DP(lockSize);
        int margin = EPUtility.DP(24);
        // With ROW_HEIGHT 75 and lockSize 14 this is DP(55), so a 14 dp lock at that y ends 6 dp
        // above the row's bottom.
        int yOffset = EPUtility.DP(ROW_HEIGHT - 6 - lockSize);
        int opacity = 255;
        NorbeRaViewFactory.AddAbsoluteBitmap(context, imgLayout, "mini_lock", "lock", margin, yOffset, false, lockWidth, lockHeight, opacity, ShowLock(), LOCK_IV_ID);

		return imgLayout;
    }

    @Override
    protected LinearLayout getTextLayout(Context context)
    {
        int dp5 = EPUtility.DP(5);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setPadding(dp5, 0, dp5, 0);
        textLayout.setBackgroundColor(Color.TRANSPARENT);
        // The column is fixed to the row height, so CENTER_VERTICAL centres the labels within the
        // row.
        textLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, EPUtility.DP(ROW_HEIGHT)));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setBackgroundColor(Color.TRANSPARENT);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Title label
        TextView titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setPadding(dp5, dp5, dp5, dp5);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setId(TITLE_TV_ID);
        textLayout.addView(titleTv);

        // Sub label
        TextView subTv = new TextView(context);
        subTv.setGravity(Gravity.CENTER_VERTICAL);
        subTv.setPadding(dp5, dp5, dp5, dp5);
        subTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subTv.setEllipsize(TextUtils.TruncateAt.END);
        subTv.setSingleLine();
        subTv.setTextColor(Color.BLACK);
        subTv.setId(SUBTITLE_TV_ID);
        textLayout.addView(subTv);

        if (ShowSubtitle())
        {
            titleTv.setSingleLine();
            subTv.setVisibility(View.VISIBLE);
        }
        else
        {
            // Two lines are reserved for the title, using the space the removed subtitle would
            // have taken.
            titleTv.setLines(2);
            subTv.setVisibility(View.GONE);
        }

        return textLayout;
    }

	public static class ViewHolder extends EPBaseItemView.ViewHolder
	{
        EPImageView mIconIv;
        ImageView mLockIv;
        TextView mTitleTv;
        TextView mSubTv;
        ImageView mNoteIv;
        ImageView mStarIv;

		public ViewHolder(View view, EPItemViews.TYPE vhType)
		{
            super(view, vhType);

            mIconIv = (EPImageView)view.findViewById(ICON_IV_ID);
            mLockIv = (ImageView)view.findViewById(LOCK_IV_ID);
            mTitleTv = (TextView)view.findViewById(TITLE_TV_ID);
            mSubTv = (TextView)view.findViewById(SUBTITLE_TV_ID);
            mNoteIv = (ImageView)view.findViewById(EPBaseItemView.NOTE_IV_ID);
            mStarIv = (ImageView)view.findViewById(EPBaseItemView.STAR_IV_ID);
        }
		
		public void fill(Context context, String table, MediaData mediaData)
		{
            mTitleTv.setText(mediaData.GetTitle());
            // The description is set even when the subtitle is hidden.
            mSubTv.setText(mediaData.GetDesc());

            boolean bNote = false;
            // The note icon shows only when a note item exists for this table and id and its value
            // is non-empty. INVISIBLE rather than GONE keeps the row layout from shifting.
            UserProfileItem upItem = ApplicationData.GetUserProfile(context).GetItem(table, "note", mediaData.GetId());
            if (upItem != null)
                bNote = !upItem.GetVal().equals("") ? true : false;

            if (bNote)
                mNoteIv.setVisibility(View.VISIBLE);
            else
                mNoteIv.setVisibility(View.INVISIBLE);

            // The star shows when a "like" item exists in the profile for this table and id.
            boolean bStar = ApplicationData.GetUserProfile(context).ItemExists(context, table, "like", mediaData.GetId());
            if (bStar)
                mStarIv.setVisibility(View.VISIBLE);
            else
                mStarIv.setVisibility(View.INVISIBLE);

			// Replaces the drawable that getImageLayout set from GetDrawableName.
			mIconIv.loadImage(context, mediaData.GetIcon());
		}
	}
}
