/*
 * Builds an ad row that is only an image spanning the row width, with no text layout, and fills it
 * from MediaData by tinting the image background from the record's color before loading its image.
 * ViewHolder.CreateView reuses a row tagged with this holder, or builds a new one wired to the
 * given handler.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;

// No title or subtitle on these
public class MediaAdItemView extends BaseMediaItemView {
    private static String TAG = "MediaAdItemView";

    /**
     * Passes false, so ad rows are built without a disclosure indicator.
     */
    public MediaAdItemView(Context context, EPListItemHandler handler) {
        super(context, handler, false);
    }

    protected String GetDrawableName() {return null;}

    /**
     * Bundle-based filling does nothing here; ad content arrives only through ViewHolder.fill.
     */
    protected void fill(Context context, Bundle attrs) {}

    protected boolean ShowSubtitle() {return false;}

    protected boolean ShowLock() {return false;}

    protected boolean centerImage() {return true;}

    @Override
    protected int getImageWidth() {return ViewGroup.LayoutParams.FILL_PARENT;}

    @Override
    public int getLeftIconPad() {return 0;}

    @Override
    public int getTopBottomIconPad() {return 0;}

    @Override
    protected RelativeLayout getImageLayout(Context context) {

        RelativeLayout relLayout = new RelativeLayout(context);
        relLayout.setGravity(Gravity.CENTER);

        EPImageView ad_iv = new EPImageView(context, this);
        // Fills the whole layout and scales with FILL_CENTER, matching the full-width image size
        // and the zero icon paddings above.
        ad_iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ad_iv.setCustomScaleType(EPImageView.CustomScaleType.FILL_CENTER);
        ad_iv.setId(ICON_IV_ID);
        relLayout.addView(ad_iv);

        return relLayout;
    }

    @Override
    protected LinearLayout getTextLayout(Context context) {
        return null;
    }


    public static class ViewHolder extends BaseMediaItemView.ViewHolder {

        public static MediaAdItemView CreateView(Context context, EPListItemHandler handler, View convertView) {

            MediaAdItemView rowView;
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                rowView = new MediaAdItemView(context, handler);
                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }
            else {
                rowView = (MediaAdItemView) convertView;
            }
            return rowView;
        }

        public ViewHolder(View view) {
            super(view, EPItemViews.TYPE.MEDIA_AD);
        }

        public void fill(Context context, MediaData mediaData) {

            // Default when no color is given: white with alpha 0x0f, so almost fully transparent.
            int bg_color = 0x0fffffff;
            String hex_color = mediaData.GetColor();
            if (hex_color!=null && !hex_color.equals(""))
            {
                // add the "#" prefix if it is missing
                if (!hex_color.startsWith("#"))
                {
                    String tmp = "#";
                    tmp += hex_color;
                    hex_color = tmp;
                }

                // With the prefix added, "ff0000" becomes "#ff0000" and parses as red, while a
                // named color such as "red" becomes "#red", fails to parse and ends as white.
                try {
                    bg_color = Color.parseColor(hex_color);
                }
                catch(IllegalArgumentException exc) {
                    if (ApplicationData.EP_DEBUG)
                        Log.i(TAG, "IllegalArgumentException: " + exc.getLocalizedMessage());

                    // fall back to white on an unparsable color
                    bg_color = Color.WHITE;
                }
            }
            // The color is set on every fill, so a recycled row never keeps a previous ad's tint.
            mIconIv.setBackgroundColor(bg_color);


            mIconIv.loadImage(context, mediaData.GetImg());

        }
    }
}
