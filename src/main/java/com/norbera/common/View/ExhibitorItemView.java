/*
 * Builds and fills an exhibitor list row: an image block on the left and a title above a blue
 * subtitle line. The row can be filled from a Bundle of attributes through fill, or through the
 * nested ViewHolder, which looks up the child views once by their fixed ids and fills them from an
 * ExhibitorData plus the user profile's note and like entries. ViewHolder.CreateView reuses a
 * recycled row already tagged with this holder, or builds a fresh row and tags it.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPUtility;

public class ExhibitorItemView extends EPBaseItemView {
    private static final String TAG = "ExhibitorItemView";

    /**
     * Child view ids used both when the layouts are built and when fill or ViewHolder look the
     * views up, so they must stay in step and must not clash with other ids in the row.
     */
    public static int ICON_IV_ID = 11002;
    public static int TITLE_TV_ID = 11003;
    public static int SUBTITLE_TV_ID = 11004;

    protected int getImageWidth() {return IMG_WIDTH;}
    protected int getRowHeight() {return ROW_HEIGHT;}

    /**
     * Sizes in dp, converted to pixels with EPUtility.DP where they are used; the image frame is
     * 110 by 80.
     */
    public static int IMG_WIDTH = 110;
    public static int ROW_HEIGHT = 80;

    /**
     * Star and note flags and bCarrot pass through; the four flags between them are fixed to false
     * for exhibitor rows.
     */
    public ExhibitorItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bCarrot) {
        super(context, handler, bStar, bNote, false, false, false, false, bCarrot);
    }

    @Override
    protected RelativeLayout getImageLayout(Context context) {

        // The image sits in a frame of the full row height, 80 dp, inset by 5 dp on every side, so
        // the picture gets at most 100 by 70 dp.
        int img_width = EPUtility.DP(IMG_WIDTH);
        int img_height = EPUtility.DP(ROW_HEIGHT);
        int indent = EPUtility.DP(5);

        RelativeLayout relLayout = new RelativeLayout(context);
        relLayout.setGravity(Gravity.CENTER);
        relLayout.setMinimumWidth(EPUtility.DP(100));

        LinearLayout con_l = new LinearLayout(context);
        con_l.setBackgroundColor(0);
        con_l.setLayoutParams(new RelativeLayout.LayoutParams(img_width, img_height));
        con_l.setGravity(Gravity.CENTER);
        con_l.setPadding(indent, indent, indent, indent);

        EPImageView exhib_iv = new EPImageView(context, this);
        exhib_iv.setId(ICON_IV_ID);
        // Starts with the default_expo placeholder until fill loads the real image.
        exhib_iv.loadImage(context, "default_expo");
        con_l.addView(exhib_iv);


        // Color.parseColor throws IllegalArgumentException if EP_BACKGROUND_COLOR is not a
        // parsable color; only a pure black background gets the rounded-corner backdrop.
        int test = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
        if (test == Color.BLACK)
        {
            ImageView bg_iv = new ImageView(context);
            Bitmap bitmap_bg = ApplicationData.GetBitmap("default_roundedcornerbg", context);
            bg_iv.setImageBitmap(bitmap_bg);
            relLayout.addView(bg_iv);
        }

        // Added after the backdrop, so the image frame is drawn on top of it.
        relLayout.addView(con_l);


        return relLayout;
    }

    @Override
    public int getLeftIconPad()
    {
        return 0;
    }

    /**
     * Reads title, subtitle, image, like and note from the Bundle; getBoolean yields false for a
     * missing key, so such rows hide the star and note icons.
     */
    @Override
    public void fill(Context context, Bundle attributes) {
        String title = attributes.getString("title");
        String short_desc = attributes.getString("subtitle");
        String image_url = attributes.getString("image");
        boolean favourited = attributes.getBoolean("like");
        boolean withNote = attributes.getBoolean("note");

        SetTextById (TITLE_TV_ID, title);
        SetTextById (SUBTITLE_TV_ID, short_desc);

        SetIconInvisibleById (STAR_IV_ID, !favourited);
        SetIconInvisibleById (NOTE_IV_ID, !withNote);

        // The lookup can return null if getImageLayout is overridden without an ICON_IV_ID view,
        // and the image step is then skipped.
        EPImageView iv = (EPImageView) findViewById(ICON_IV_ID);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.loadImage(context, image_url);
        }
    }

    @Override
    protected LinearLayout getTextLayout(Context context) {

        // setPadding takes left, top, right, bottom, so both text lines get 5 dp left, 2 dp top
        // and 20 dp right padding; the subtitle adds 2 dp at the bottom.
        int left_pad = EPUtility.DP(2);
        int right_pad = EPUtility.DP(5);
        int left_icon_inset = EPUtility.DP(20);
        int row_height = EPUtility.DP(ROW_HEIGHT);

        LinearLayout parentLayout = new LinearLayout(context);

        LinearLayout emptyLayout = new LinearLayout(context);
        // Fixed at the 80 dp row height with vertical centering, so one or two text lines sit in
        // the middle of the row.
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, row_height);
        emptyLayout.setLayoutParams(relLayoutParams);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER_VERTICAL);

        // "title"
        TextView title_tv = new TextView(context);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title_tv.setTextColor(Color.BLACK);
        title_tv.setId(TITLE_TV_ID);
        title_tv.setLines(1);
        title_tv.setEllipsize(TextUtils.TruncateAt.END);
        title_tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title_tv.setPadding(right_pad, left_pad, left_icon_inset, 0);
        title_tv.setGravity(Gravity.CENTER_VERTICAL);

        emptyLayout.addView(title_tv);

        // "subtitle"
        TextView subtitle_tv = new TextView(context);
        subtitle_tv.setTextColor(Color.BLUE);
        subtitle_tv.setId(SUBTITLE_TV_ID);
        subtitle_tv.setSingleLine();
        subtitle_tv.setEllipsize( TextUtils.TruncateAt.END );
        subtitle_tv.setGravity(Gravity.CENTER_VERTICAL);
        subtitle_tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subtitle_tv.setPadding(right_pad, left_pad, left_icon_inset, left_pad);

        emptyLayout.addView(subtitle_tv);

        parentLayout.addView(emptyLayout);

        return parentLayout;
    }

    public static class ViewHolder extends EPBaseItemView.ViewHolder {

        EPImageView iconIv;
        TextView titleTv;
        TextView subtitleTv;
        ImageView noteIv;
        ImageView starIv;

        public static ExhibitorItemView CreateView(Context context, View convertView) {

            ExhibitorItemView rowView;
            // Only a view tagged with this ViewHolder is reused, and it is then assumed to be an
            // ExhibitorItemView; anything else gets a new row with no handler and with star, note
            // and carrot enabled.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                rowView = new ExhibitorItemView(context, null, true, true, true);
                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }
            else {
                rowView = (ExhibitorItemView) convertView;
            }
            return rowView;
        }

        /**
         * Must be given a fully built row, because the five fields are looked up by id here once.
         */
        public ViewHolder(View view) {
            super(view, EPItemViews.TYPE.EXHIBITOR);

            iconIv = (EPImageView) view.findViewById(ICON_IV_ID);
            titleTv = (TextView) view.findViewById(TITLE_TV_ID);
            subtitleTv = (TextView) view.findViewById(SUBTITLE_TV_ID);
            noteIv = (ImageView)view.findViewById(NOTE_IV_ID);
            starIv = (ImageView)view.findViewById(STAR_IV_ID);
        }

        public void fill(Context context, ExhibitorData exhibitorData) {

            // On null the row is left as it was, so a recycled row keeps its previous exhibitor's
            // text and icons.
            if (exhibitorData == null) {
                if (ApplicationData.EP_DEBUG) {
                    Log.w (TAG, "Warning: ExhibitorData was null!");
                }
                return;
            }
            titleTv.setText(exhibitorData.GetTitle());
            subtitleTv.setText(exhibitorData.GetLoc());

            // With an empty location the title may use two lines, taking the space the subtitle
            // would otherwise fill.
            if (exhibitorData.GetLoc().equals("")) {
                titleTv.setLines(2);
            } else {
                titleTv.setLines(1);
            }

            boolean withNote = false;
            // The note icon shows only when the profile holds a note for this exhibitor id and its
            // value is non-empty.
            UserProfileItem note = ApplicationData.GetUserProfile(context).GetItem("exhibitors", "note", exhibitorData.GetId());
            if (note != null)
            {
                if (!note.GetVal().equals(""))
                {
                    withNote = true;
                }
                else
                {
                    withNote = false;
                }

            }
            if (withNote)
            {
                noteIv.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the icon's space, so the text width stays the
                // same whether or not the icon shows.
                noteIv.setVisibility(View.INVISIBLE);
            }

            boolean favourited = ApplicationData.GetUserProfile(context).ItemExists(context, "exhibitors", "like", exhibitorData.GetId());

            if (favourited)
            {
                starIv.setVisibility(View.VISIBLE);
            }
            else
            {
                starIv.setVisibility(View.INVISIBLE);
            }

            if (iconIv != null) {
                iconIv.setVisibility(View.VISIBLE);

                // A null or empty image name falls back to the same default_expo placeholder used
                // when the layout is built.
                if (exhibitorData.GetImg () == null || exhibitorData.GetImg ().equals ("")) {
                    iconIv.loadImage (context, "default_expo");
                }
                else {
                    iconIv.loadImage (context, exhibitorData.GetImg ());
                }
            }
        }
    }
}
