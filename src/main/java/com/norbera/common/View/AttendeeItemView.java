/*
 * Builds a speaker-style list row for attendees whose image area holds a monogram view instead of
 * a plain image. The nested ViewHolder reuses a recycled row when its tag is this holder type, and
 * otherwise builds and tags a new one. When filling, it lets the speaker holder set the shared
 * fields and then loads the monogram from the person's names and image.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Util.EPUtility;

public class AttendeeItemView extends SpeakerItemView
{
    /**
     * The ViewHolder uses this id with findViewById to locate the monogram view.
     */
    protected static final int MONOGRAM_RL_ID = 110001;

    public AttendeeItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bMessage, boolean bCarrot, boolean bBlocked)
    {
        super(context, handler, bStar, bNote, bMessage, bCarrot, bBlocked);
    }

    @Override
    protected RelativeLayout getImageLayout(Context context)
    {
        // Square area, getImageWidth() dp on each side.
        int imgSize = EPUtility.DP(getImageWidth());
        RelativeLayout imgLayout = new RelativeLayout(context);
        imgLayout.setGravity(Gravity.CENTER);
        imgLayout.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
        MonogramImageView monoRl = new MonogramImageView(context, false);
        monoRl.setId(MONOGRAM_RL_ID);
        imgLayout.addView(monoRl);

        return imgLayout;
    }

    public static class ViewHolder extends SpeakerItemView.ViewHolder
    {
        MonogramImageView monoRl;

        public static AttendeeItemView CreateView(Context context, View view)
        {
            // A recycled view is reused only if its tag is this ViewHolder type. Otherwise a new
            // row is built with a null handler, star, note, carrot and blocked enabled, and
            // message disabled.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder))
            {
                AttendeeItemView rl = new AttendeeItemView(context, null, true, true, false, true, true);
                ViewHolder holder = new ViewHolder(rl);
                rl.setTag(holder);

                return rl;
            }
            else
                return (AttendeeItemView)view;
        }

        public ViewHolder(View view)
        {
            super(view, EPItemViews.TYPE.ATTENDEE);

            monoRl = (MonogramImageView)view.findViewById(MONOGRAM_RL_ID);
        }


        @Override
        public void fill(Context context, String table, SpeakerData data)
        {
            // The superclass fills the speaker fields first; the monogram then gets the first
            // name, last name and image.
            super.fill(context, table, data);

            monoRl.load(context, data.GetFirstName(), data.GetLastName(), data.GetImage());
        }
    }
}
