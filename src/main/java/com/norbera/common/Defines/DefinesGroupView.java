/*
 * Builds a colored header row holding an icon, a bold single-line title and a right-aligned count,
 * then fills in its texts and visibility in a second pass. BuildView creates the view tree and
 * tags each child with a fixed id. BuildViewFromTags must run afterwards on that tree: it finds
 * the children by those ids and copies in the values stored by SetTitle, SetCount and SetVisible.
 * Image-download callbacks pass the stored url, the icon view and the library to
 * DefinesImageView's static helpers, then forward updates for that same url to the stored handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryHandler;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.Util.EPUtility;

public class DefinesGroupView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {
    //===============================================================
    // Declarations
    //===============================================================

    public static final int TITLE_TEXT_VIEW = 201;
    /**
     * Fixed ids given to the children in BuildView so BuildViewFromTags can find them again with
     * findViewById; they must stay distinct within the built tree.
     */
    private static final int COUNT_TEXT_VIEW = 202;
    public static final int ICON_IMG_VIEW = 203;
    private static final int GROUP_VIEW = 204;

    /**
     * Held until BuildViewFromTags copies them into the text views; changing them later shows
     * nothing until that method runs again.
     */
    private String title = "";
    private String count = "";
    /**
     * Read only in BuildView, where it picks the title's left padding, so it must be set before
     * the view is built.
     */
    private boolean bHideIndicator = false;

    private ImageView iconIv = null;
    private DownloadLibrary imageLibrary = null;
    /**
     * Compared with each download callback's url to decide whether the stored handler hears about
     * it.
     */
    private String url = "";
    private DownloadLibraryHandler handler = null;

    /**
     * Applied as VISIBLE or INVISIBLE in BuildViewFromTags, so a hidden header still keeps its
     * space in the layout.
     */
    private boolean bVisible = true;

    //===============================================================
    // DefinesGroupView
    //===============================================================
    public DefinesGroupView(Context context, boolean isExpanded) {
        super(context);
    }

    //===============================================================
    // SetVisible
    //===============================================================
    public void SetVisible(boolean bVisible) {
        this.bVisible = bVisible;
    }

    //===============================================================
    // SetTitle
    //===============================================================
    public void SetTitle(String newTitle) {
        title = newTitle;
    }

    public void SetCount(String newCount) {
        count = newCount;
    }

    //===============================================================
    // SetHideIndicator
    //===============================================================
    public void SetHideIndicator() {
        // No setter clears the flag, so once set it holds for every later BuildView on this
        // object.
        bHideIndicator = true;
    }

    //===============================================================
    // BuildView
    //===============================================================
    @Override
    public View BuildView(Context context) {
        int height = EPUtility.DP(35);

        // create the root relative layout that will hold all the views
        RelativeLayout relLayout = new RelativeLayout(context);
        relLayout.setId(GROUP_VIEW);
        // Color.parseColor throws IllegalArgumentException if HEADER_COLOR is not a parseable
        // color string, and nothing here catches it.
        int bannerColor = Color.parseColor(ApplicationData.HEADER_COLOR);
        relLayout.setBackgroundColor(bannerColor);

        // create the linear layout that holds the icon, title and count
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setBackgroundColor(0);
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        linLayout.setMinimumHeight(height);
        linLayout.setGravity(Gravity.CENTER_VERTICAL);

        iconIv = new ImageView(context);
        iconIv.setId(ICON_IMG_VIEW);
        linLayout.addView(iconIv);

        TextView tv = new TextView(context);

        // With the indicator hidden the title starts 10 dp in; otherwise 50 dp of left padding is
        // kept clear before the text.
        if (bHideIndicator) {
            tv.setPadding(EPUtility.DP(10), 0, 0, 0);
        }
        else {
            tv.setPadding(EPUtility.DP(50), 0, 0, 0);
        }

        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setId(TITLE_TEXT_VIEW);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        linLayout.addView(tv);

        TextView tvCount = new TextView(context);
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvCount.setId(COUNT_TEXT_VIEW);
        // Matching the parent width in a horizontal row lets the count take the width left after
        // the icon and title, and right gravity puts its text at the far edge, 10 dp in.
        tvCount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        tvCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tvCount.setPadding(0, 0, EPUtility.DP(10), 0);
        tvCount.setTextColor(Color.BLACK);
        linLayout.addView(tvCount);

        relLayout.addView(linLayout);

        return relLayout;
    }

    //===============================================================
    // BuildViewFromTags
    //===============================================================
    public View BuildViewFromTags(Context context, View v) {
        // The text views are null-checked, but the GROUP_VIEW result is used as is, so v must be,
        // or contain, the layout from BuildView; findViewById also checks v's own id, so passing
        // that root works.
        TextView tv = (TextView) v.findViewById(TITLE_TEXT_VIEW);

        if (tv != null) {
            tv.setText(title);
        }

        TextView tvCount = (TextView) v.findViewById(COUNT_TEXT_VIEW);

        if (tvCount != null) {
            tvCount.setText(count);
        }

        RelativeLayout relLayout = (RelativeLayout) v.findViewById(GROUP_VIEW);
        if (bVisible) {
            relLayout.setVisibility(View.VISIBLE);
        }
        else {
            relLayout.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    //===============================================================
    // DownloadLibraryUpdate
    //===============================================================
    @Override
    public void DownloadLibraryUpdate(Context context, String updatedUrl) {
        // The helper gets both urls, the icon, the library and this object as callback; the
        // handler is told only when updatedUrl equals the stored url, so an update for another
        // image stops here.
        DefinesImageView.DownloadLibraryUpdate(url, updatedUrl, iconIv, imageLibrary, this);
        if (url.equals(updatedUrl) && handler != null) {
            handler.DownloadLibraryUpdate(context, updatedUrl);
        }
    }

    //===============================================================
    // DownloadLibraryUpdatePercent
    //===============================================================
    @Override
    public void DownloadLibraryUpdatePercent(String url, int val) {
    }

    //===============================================================
    // DownloadLibraryAuthenticationError
    //===============================================================
    @Override
    public void DownloadLibraryAuthenticationError(String url) {
    }

    //===============================================================
    // DownloadLibraryPermissionError
    //===============================================================
    @Override
    public void DownloadLibraryPermissionError(String url) {
    }

    //===============================================================
    // DownloadLibraryUpdateFailed
    //===============================================================
    @Override
    public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace) {
        // A failure is handled like an update: the helper runs first, then only a failure for this
        // view's own url, with its no-space flag, reaches the handler.
        DefinesImageView.DownloadLibraryUpdateFailed(url, updatedUrl, iconIv, 0, imageLibrary, this);
        if (url.equals(updatedUrl) && handler != null) {
            handler.DownloadLibraryUpdateFailed(updatedUrl, bNoSpace);
        }
    }
}
