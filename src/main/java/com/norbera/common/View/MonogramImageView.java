/*
 * Shows a person's photo or, while none is loaded, a monogram: the two initials over a background
 * colour picked from the last name's first letter. load starts the image load and at once chooses
 * which layer is visible. The view is also the image view's listener, so a later
 * onIconImageViewUpdate for the same image swaps the monogram for the photo. With bRound the photo
 * uses the round image variant.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

public class MonogramImageView extends RelativeLayout implements EPImageView.Interface {
    private static final String TAG = "MonogramImageView";

    /**
     * Holds 26 colours, index 0 for A through 25 for Z, indexed by the last name's first letter.
     */
    String[] colorRef = {"#89031A", "#AA091C", "#C61C28", "#CE4C24", "#D89339", // ABCDE
            "#8CC63F", "#39B54A", "#009245", "#006837", "#014422", // FGHIJ
            "#017F73", "#02665C", "#03617A", "#227A99", "#0071BC", // KLMNO
            "#046296", "#03537F", "#404ABC", "#2E3192", "#1B1464", // PQRST
            "#54297A", "#5E195E", "#7C0150", "#5B0F2E", "#603813", // UVWXY
            "#534741"};  // Z

    private final TextView mFirstnameTv;
    private final TextView mLastnameTv;
    private final EPImageView mEpImageView;
    private String mIconImg;
    private boolean bRound = false;

    public MonogramImageView(Context context) {
        this(context, false);
    }

    public MonogramImageView(Context context, boolean bRound) {
        super(context);

        this.bRound = bRound;

        setGravity(Gravity.CENTER);

        // Create Last name textview centered around center point with bottom-right bias
        mLastnameTv = new TextView(context);
        // Both initials sit in overlapping 75dp squares. The last-name letter is pushed to the
        // bottom right, 8dp from the edge, in 70/255 black, behind the centred white first-name
        // letter.
        mLastnameTv.setPadding(0, 0, EPUtility.DP(8), 0);
        mLastnameTv.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        mLastnameTv.setLayoutParams(new RelativeLayout.LayoutParams(EPUtility.DP(75), EPUtility.DP(75)));
        mLastnameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 54);
        mLastnameTv.setTextColor(Color.argb(70, 0, 0, 0));
        addView(mLastnameTv);

        // Create First name textview centered around center point
        mFirstnameTv = new TextView(context);
        mFirstnameTv.setGravity(Gravity.CENTER);
        mFirstnameTv.setLayoutParams(new RelativeLayout.LayoutParams(EPUtility.DP(75), EPUtility.DP(75)));
        mFirstnameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 54);
        mFirstnameTv.setTextColor(Color.WHITE);
        addView(mFirstnameTv);

        // Create image view which remains hidden until the image is loaded
        if (this.bRound == true) {
            // The round variant gets the 75dp diameter. Because the image view is added last, it
            // draws over the initials whenever it is visible.
            mEpImageView = new EPImageViewRound(context, EPUtility.DP(75), this);
        }
        else {
            mEpImageView = new EPImageView(context, this);
        }
        mEpImageView.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);
        mEpImageView.setVisibility(GONE);
        addView(mEpImageView);
    }

    private String getFirstLetter(String string) {
        String firstLetter = "";
        // A null or empty name gives an empty initial.
        if (string != null && string.length() > 0) {
            firstLetter = String.valueOf(string.charAt(0));
        }
        return firstLetter;
    }

    public void load(Context context, String firstname, String lastname, String iconImg) {
        LogUtil.i(TAG, "Loading monogram image with: " + firstname + ", " + lastname + ", " + iconImg);
        mIconImg = iconImg;
        mEpImageView.loadImage(context, iconImg);

        if (!mEpImageView.hasImage()) {
            // Character.getNumericValue maps letters of either case to 10..35, so subtracting A's
            // value gives 0..25; "Smith" gives 28 - 10 = 18. Digits, symbols and a missing last
            // name clamp to 0, and the upper clamp keeps any larger value on the last colour.
            int index = 0;
            if (lastname != null && lastname.length() > 0)
                index = Character.getNumericValue(lastname.charAt(0)) - Character.getNumericValue('A');
            if (index <= 0)
                index = 0;
            if (index >= colorRef.length)
                index = colorRef.length - 1;
            setBackgroundColor(Color.parseColor(colorRef[index]));
            mFirstnameTv.setText(getFirstLetter(firstname));
            mLastnameTv.setText(getFirstLetter(lastname));
            mFirstnameTv.setVisibility(View.VISIBLE);
            mLastnameTv.setVisibility(View.VISIBLE);
            mEpImageView.setVisibility(GONE);
        } else {
            mFirstnameTv.setVisibility(GONE);
            mLastnameTv.setVisibility(GONE);
            mEpImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIconImageViewUpdate(String iconImg) {
        // Only an update for the image most recently passed to load swaps to the photo, so a late
        // callback from an earlier load on a recycled view is ignored.
        if (mIconImg != null && mIconImg.equals(iconImg)) {
            mFirstnameTv.setVisibility(GONE);
            mLastnameTv.setVisibility(GONE);
            mEpImageView.setVisibility(View.VISIBLE);
            invalidate();
        }
    }
}
