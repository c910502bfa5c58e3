/*
 * Builds a speaker row whose picture slot holds a MonogramImageView instead of the regular icon.
 * getImageLayout places that view under MONOGRAM_RL_ID in a centred square. The Bundle fill and
 * the holder fills for speaker and user data set the row's content and then pass names and image
 * to the monogram's load. The holder hides the inherited icon view when there is one.
 */
package com.norbera.common.View;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Util.EPUtility;

public class MonogramSpeakerItemView extends SpeakerItemView {
    public static final int MONOGRAM_RL_ID = 110001;

    public MonogramSpeakerItemView(Context parentContext, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bMessage, boolean bDisclosure, boolean bBlocked) {
        super(parentContext, handler, bStar, bNote, bMessage, bDisclosure, bBlocked);

    }

    @Override
    protected RelativeLayout getImageLayout(Context context) {
        // The square's side is getImageWidth converted from dp to pixels, used for both width and
        // height.
        int imgW = EPUtility.DP(getImageWidth());

        RelativeLayout imageRv = new RelativeLayout(context);
        imageRv.setGravity(Gravity.CENTER);
        imageRv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));

        MonogramImageView monoRl = new MonogramImageView(context);
        monoRl.setId(MONOGRAM_RL_ID);
        imageRv.addView(monoRl);

        return imageRv;
    }

    @Override
    public void fill(Context context, Bundle attributes) {
        // Missing Bundle keys read as null strings and false flags. A null first or last name
        // still reaches the monogram, which leaves that initial blank.
        String firstname = attributes.getString("firstname");
        String lastname = attributes.getString("lastname");
        String title = attributes.getString("title");
        String subtitle = attributes.getString("subtitle");
        String image = attributes.getString("image");
        boolean bLike = attributes.getBoolean("like");
        boolean bNote = attributes.getBoolean("note");
        boolean bNewMsg = attributes.getBoolean("newmsg");
        boolean bMsg = attributes.getBoolean("msg");
        boolean bBlocked = attributes.getBoolean("blocked");

        SetTextById(NAME_TV_ID, firstname + " " + lastname);
        SetTextById(TITLE_TV_ID, title);
        SetTextById(SUBTITLE_TV_ID, subtitle);

        SetIconInvisibleById(STAR_IV_ID, !bLike);
        SetIconInvisibleById(NOTE_IV_ID, !bNote);
        SetIconGoneById(NEWMSG_IV_ID, !bNewMsg);
        SetIconGoneById(MSG_IV_ID, !bMsg);
        SetIconGoneById(BLOCKED_IV_ID, !bBlocked);

        // Relies on getImageLayout having added a view with MONOGRAM_RL_ID to this row.
        MonogramImageView monoRl = (MonogramImageView) findViewById(MONOGRAM_RL_ID);
        monoRl.load(context, firstname, lastname, image);
    }

    /*
     * Nested class ViewHolder
     */
    public static class ViewHolder extends SpeakerItemView.ViewHolder {

        MonogramImageView monoRl;

        public ViewHolder(View v) {
            // A holder built without a type is tagged as a plain speaker row.
            this(v, EPItemViews.TYPE.SPEAKER);
        }

        public ViewHolder(View v, EPItemViews.TYPE vhType) {
            super(v, vhType);

            // Looked up once here, so each fill uses the stored reference instead of searching the
            // view tree.
            monoRl = (MonogramImageView) v.findViewById(MONOGRAM_RL_ID);

            // the monogram view takes the place of the regular icon
            if (iconIv != null)
                iconIv.setVisibility(GONE);
        }

        public static MonogramSpeakerItemView CreateView(Context parentContext, View v) {
            MonogramSpeakerItemView monoSpeakerItemView;
            if (v != null && v.getTag() != null && v.getTag() instanceof MonogramSpeakerItemView.ViewHolder) { // re-use
                monoSpeakerItemView = (MonogramSpeakerItemView) v;
            } else { // create new view
                // Arguments in order: no handler, star on, note on, message off, disclosure on,
                // blocked on.
                View tmpView = monoSpeakerItemView = new MonogramSpeakerItemView(parentContext, null, true, true, false, true, true);
                MonogramSpeakerItemView.ViewHolder viewHolder = new MonogramSpeakerItemView.ViewHolder(tmpView);
                monoSpeakerItemView.setTag(viewHolder);
            }
            return monoSpeakerItemView;
        }

        @Override
        public void fill(Context context, String listviewName, SpeakerData speakerData) {

            // The monogram is loaded after the base fill and replaces whatever picture the
            // recycled row showed for its previous person.
            super.fill(context, listviewName, speakerData);

            monoRl.load(context, speakerData.GetFirstName(), speakerData.GetLastName(), speakerData.GetImage());
        }

        @Override
        public void fill(Context context, String listviewName, UserData userData) {
            super.fill(context, listviewName, userData);

            monoRl.load(context, userData.GetFirst(), userData.GetLast(), userData.GetImage());
        }

    }
}
