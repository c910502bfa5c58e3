/*
 * Builds a network contact row from the speaker row with star and note always off and a
 * MonogramImageView in the picture slot. getImageLayout creates that view under MONOGRAM_RL_ID.
 * The ViewHolder finds it by the same id and hides the inherited icon. fill for user data runs the
 * base fill and then loads the person's names and image into the monogram.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Data.UserData;
import com.norbera.common.Util.EPUtility;

public class NetworkItemView extends SpeakerItemView {
    /**
     * Holds the same value as MonogramSpeakerItemView's id. It must match between getImageLayout
     * and the holder's lookup.
     */
    protected static final int MONOGRAM_RL_ID = 110001;

    public NetworkItemView(Context parentContext, EPListItemHandler handler, boolean bMessage, boolean bDisclosure, boolean bBlocked) {
        super(parentContext, handler, false, false, bMessage, bDisclosure, bBlocked);

    }

    @Override
    protected RelativeLayout getImageLayout(Context context) {
        int imgW = EPUtility.DP(getImageWidth());

        RelativeLayout imageRv = new RelativeLayout(context);
        imageRv.setGravity(Gravity.CENTER);
        imageRv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));

        MonogramImageView monoRl = new MonogramImageView(context);
        monoRl.setId(MONOGRAM_RL_ID);
        imageRv.addView(monoRl);

        return imageRv;
    }

    /*
     * Nested class ViewHolder
     */
    public static class ViewHolder extends SpeakerItemView.ViewHolder {

        MonogramImageView monoRl;

        public ViewHolder(View v) {
            this(v, EPItemViews.TYPE.SPEAKER);
        }

        public ViewHolder(View v, EPItemViews.TYPE vhType) {
            super(v, vhType);

            monoRl = (MonogramImageView) v.findViewById(MONOGRAM_RL_ID);

            // the monogram view takes the place of the regular icon
            if (iconIv != null)
                iconIv.setVisibility(GONE);
        }

        public static NetworkItemView CreateView(Context parentContext, View v) {
            NetworkItemView networkItemView;
            if (v != null && v.getTag() != null && v.getTag() instanceof NetworkItemView.ViewHolder) { // re-use
                networkItemView = (NetworkItemView) v;
            } else { // create new view
                // Arguments in order: no handler, message on, disclosure on, blocked on.
                View tmpView = networkItemView = new NetworkItemView(parentContext, null, true, true, true);
                NetworkItemView.ViewHolder viewHolder = new NetworkItemView.ViewHolder(tmpView);
                networkItemView.setTag(viewHolder);
            }
            return networkItemView;
        }

        @Override
        public void fill(Context context, String listviewName, UserData userData) {
            // The monogram load comes after the base fill and replaces whatever picture a recycled
            // row showed before.
            super.fill(context, listviewName, userData);

            monoRl.load(context, userData.GetFirst(), userData.GetLast(), userData.GetImage());
        }

    }
}
