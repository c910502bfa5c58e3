/*
 * Holds an ordered list of handout buttons, lays them out as one horizontal bar and relays their
 * clicks. Each Add method creates a particular button subclass with this object as its click
 * handler and appends it, so buttons appear in the order added. BuildView then splits the list
 * into a left group and a right-aligned group by each button's isLeft and builds every button's
 * own view. A button click reaches OnHandoutButtonClick here, which hands it to the stored view
 * handler and returns that handler's index to the button.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class DefinesHandoutView extends DefinesView implements DefinesHandoutButtonHandler {

    //===============================================================
    // Declarations
    //===============================================================
    private DefinesHandoutViewHandler handler = null;
    /**
     * Insertion order is kept and decides the order within each side; GetButton returns the first
     * match by name.
     */
    private ArrayList<DefinesHandoutButton> handoutButtonList;
    /**
     * Padding of the outer bar in pixels as given, applied only in BuildView, so SetPadding must
     * come before it.
     */
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    /**
     * A value of 0 means no background is set on any of the three layouts.
     */
    int backgroundColor = Color.WHITE;

    //===============================================================
    // DefinesHandoutView
    //===============================================================
    public DefinesHandoutView(Context context, DefinesHandoutViewHandler viewHandler) {
        super(context);

        handler = viewHandler;

        // create the array to hold handout buttons
        handoutButtonList = new ArrayList<DefinesHandoutButton>();
    }

    //===============================================================
    // DefinesHandoutView
    //===============================================================
    public DefinesHandoutView(Context context, String backgroundColor, DefinesHandoutViewHandler viewHandler) {
        super(context);

        handler = viewHandler;

        // create the array to hold handout buttons
        handoutButtonList = new ArrayList<DefinesHandoutButton>();

        // An unparseable string falls back to white rather than throwing.
        this.backgroundColor = GetColorFromString(backgroundColor, Color.WHITE);
    }

    //===============================================================
    // DefinesHandoutView
    //===============================================================
    public DefinesHandoutView(NorbeRaElement element, Context context) {
        // No handler is set here, so clicks from these buttons get 0 back from
        // OnHandoutButtonClick.
        super(element, context);

        // create the array to hold handout buttons
        handoutButtonList = new ArrayList<DefinesHandoutButton>();
    }

    //===============================================================
    // SetPadding
    //===============================================================
    public void SetPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    //===============================================================
    // AddSlides
    //===============================================================
    public DefinesHandoutButton AddSlides(Context context, boolean enabled) {
        // Passing this as handler routes the new button's clicks through OnHandoutButtonClick.
        DefinesHandoutButton button = new DefinesSlidesHandout(context, this, enabled);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddMap
    //===============================================================
    public DefinesHandoutButton AddMap(Context context, boolean enabled) {
        DefinesHandoutButton button = new DefinesMapHandout(context, this, enabled);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddNearMe
    //===============================================================
    public DefinesHandoutButton AddNearMe(Context context, boolean enabled) {
        DefinesHandoutButton button = new DefinesNearMeHandout(context, this, enabled);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddShare
    //===============================================================
    public void AddShare(Context context, boolean enabled, int itemIndex) {
        DefinesShareHandout button = new DefinesShareHandout(context, this, enabled);
        // The item index goes back to the view handler as itemParam when this button is clicked.
        button.SetItemIndex(itemIndex);
        handoutButtonList.add(button);
    }

    //===============================================================
    // AddUrl
    //===============================================================
    public DefinesUrlHandout AddUrl(Context context, boolean enabled, int itemIndex) {
        DefinesUrlHandout button = new DefinesUrlHandout(context, this, enabled);
        button.SetItemIndex(itemIndex);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddEmail
    //===============================================================
    public DefinesEmailHandout AddEmail(Context context, boolean enabled) {
        DefinesEmailHandout button = new DefinesEmailHandout(context, this, enabled);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddMessage
    //===============================================================
    public DefinesMessageHandout AddMessage(Context context, boolean enabled, boolean newMessages) {
        DefinesMessageHandout button = new DefinesMessageHandout(context, this, enabled, newMessages);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddComment
    //===============================================================
    public DefinesCommentHandout AddComment(Context context, boolean enabled, boolean bCommentsExist) {
        DefinesCommentHandout button = new DefinesCommentHandout(context, this, enabled, bCommentsExist);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddSchedule
    //===============================================================
    public DefinesScheduleHandout AddSchedule(Context context, boolean enabled, int index) {
        DefinesScheduleHandout button = new DefinesScheduleHandout(context, this, enabled, index);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddCredit
    //===============================================================
    public DefinesCreditHandout AddCredit(Context context, boolean enabled, int index) {
        DefinesCreditHandout button = new DefinesCreditHandout(context, this, enabled, index);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddNotes
    //===============================================================
    public DefinesHandoutButton AddNotes(Context context, boolean enabled, int index) {
        DefinesHandoutButton button = new DefinesNotesHandout(context, this, enabled, index);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // AddLike
    //===============================================================
    public DefinesHandoutButton AddLike(Context context, boolean enabled, int index) {
        DefinesHandoutButton button = new DefinesLikeHandout(context, this, enabled, index);
        handoutButtonList.add(button);
        return button;
    }

    //===============================================================
    // GetButton
    //===============================================================
    public DefinesHandoutButton GetButton(Context context, String name) {
        // Linear scan by GetName; returns the first button whose name equals name, or null when
        // none matches.
        if (handoutButtonList != null) {
            for (int idx = 0; idx < handoutButtonList.size(); idx++) {
                if (handoutButtonList.get(idx).GetName().equals(name)) {
                    return handoutButtonList.get(idx);
                }
            }
        }

        return null;
    }

    //===============================================================
    // BuildView
    //===============================================================
    @Override
    public View BuildView(Context context) {
		// 5 dp inset used at the outer ends of the left and right groups.
		int p5 = EPUtility.DP(5);
		
        // the handouts are organized into a horizontal layout
        LinearLayout linLayout= new LinearLayout(context);
        linLayout.setPadding(left, top, right, bottom);

        // Baseline alignment is turned off so buttons of different heights are not shifted to line
        // up text baselines.
        linLayout.setBaselineAligned(false);
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 0 is fully transparent; in that case the bar keeps its default background.
        if (backgroundColor != 0) {
            linLayout.setBackgroundColor(backgroundColor);
        }

        // add the left aligned items first
        LinearLayout leftLayout= new LinearLayout(context);
        leftLayout.setBaselineAligned(false);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setPadding(p5, 0, 0, 0);
        if (backgroundColor != 0) {
            leftLayout.setBackgroundColor(backgroundColor);
        }

        // add the right aligned items last
        LinearLayout rightLayout= new LinearLayout(context);
        rightLayout.setBaselineAligned(false);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.RIGHT);
        // Matching the parent width makes the right group take the width the left group leaves,
        // and right gravity packs its buttons against the far edge: left buttons A and B with
        // right button C give A B at the start and C at the end.
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightLayout.setPadding(0, 0, p5, 0);
        if (backgroundColor != 0) {
            rightLayout.setBackgroundColor(backgroundColor);
        }

        int num = handoutButtonList.size();
        // Each button builds its own view here and keeps its list order within its side.
        for (int idx = 0; idx < num; idx++) {
            if (handoutButtonList.get(idx).isLeft()) {
                leftLayout.addView(handoutButtonList.get(idx).BuildView(context));
            }
            else {
                rightLayout.addView(handoutButtonList.get(idx).BuildView(context));
            }
        }

        // The left group is added first so it sits at the start and the right group fills the
        // rest.
        linLayout.addView(leftLayout);
        linLayout.addView(rightLayout);

        return linLayout;
    }

    //===============================================================
    // OnHandoutButtonClick
    //===============================================================
    @Override
    public int OnHandoutButtonClick(Context context, String Name, int index, int itemParam) {
        // The view handler's return becomes the button's new index. Without a handler 0 is
        // returned: a button at index 0 stays unchanged, while one at index 2 switches to index 0
        // and redraws.
        if (handler != null) {
            return handler.OnHandoutButtonClick(context, Name, index, itemParam);
        }

        return 0;
    }

    //============================================================================
    // GetColorFromString
    //============================================================================
    public int GetColorFromString(String colorStr, int defaultColor) {
        // Starts from defaultColor, replaced only if Color.parseColor succeeds: "#FF0000" yields
        // red, while "notacolor" throws IllegalArgumentException and defaultColor is returned.
        int addBackground = defaultColor;

        try {
            // Ignore an error in color parsing while loading
            addBackground = Color.parseColor(colorStr);
        }
        catch (IllegalArgumentException e) {
            // Parse errors are logged only when ApplicationData.EP_DEBUG is set; either way the
            // default is kept.
            if (ApplicationData.EP_DEBUG) Log.e("DefinesView", "IllegalArgumentException: " + e.getLocalizedMessage());
        }
        catch (Exception e) {
            // Any other exception from parsing is swallowed the same way, so this method does not
            // throw.
            if (ApplicationData.EP_DEBUG) Log.e("DefinesView", "Exception: " + e.getLocalizedMessage());
        }

        return addBackground;
    }
}
