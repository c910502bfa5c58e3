/*
 * Draws a 48 dp image button whose icon is picked from its enabled flag and its current index, and
 * lets a click move it to a new index. SetImage asks the overridable GetIconEnabledName or
 * GetIconDisabledName for a name and resolves it with ApplicationData.GetDrawableResource. On
 * click the button asks its handler for the next index and redraws only when that index changed.
 * SetVisible and SetIndex update the live ImageButton once BuildView has created it; before that
 * they only store the value for BuildView to use.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPUtility;

public class DefinesHandoutButton extends DefinesView implements View.OnClickListener {
    //===============================================================
    // Declarations
    //===============================================================

    private int index = 0;
    /**
     * Chooses the left or the right group when DefinesHandoutView lays out its buttons.
     */
    private boolean left = false;
    private String name = "";
    private DefinesHandoutButtonHandler handler = null;
    private boolean enabled = false;
    /**
     * Null until BuildView runs; the setters check it before touching the view.
     */
    protected ImageButton button = null;
    /**
     * Passed unchanged to the handler as itemParam on each click.
     */
    private int itemIndex = 0;
    private boolean visible = true;

    //===============================================================
    // DefinesHandoutButton
    //===============================================================
    public DefinesHandoutButton(Context context, DefinesHandoutButtonHandler buttonHandler, boolean isEnabled, String buttonName, int buttonIndex, boolean onLeft) {
        super(context);

        left = onLeft;
        index = buttonIndex;
        name = buttonName;
        handler = buttonHandler;
        enabled = isEnabled;
    }

    //===============================================================
    // DefinesHandoutButton - pass in a default NorbeRaElement
    //===============================================================
    public DefinesHandoutButton(NorbeRaElement element, Context context) {
        // This constructor sets none of the fields, so handler stays null and must be in place
        // before onClick can run.
        super(element, context);
    }

    //===============================================================
    // SetEnabled
    //===============================================================
    public void SetEnabled(boolean isEnabled) {
        // Only stores the flag: the icon and click listener of a view already built stay as they
        // were until BuildView runs again.
        enabled = isEnabled;
    }

    //===============================================================
    // GetName
    //===============================================================
    @Override
    public String GetName() {
        return name;
    }

    //===============================================================
    // SetItemIndex
    //===============================================================
    public void SetItemIndex(int idx) {
        itemIndex = idx;
    }

    //===============================================================
    // SetVisible
    //===============================================================
    public void SetVisible(boolean isVisible) {
        visible = isVisible;

        if (button != null) {
            if (visible) {
                button.setVisibility(View.VISIBLE);
            }
            else {
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    //===============================================================
    // GetItemIndex
    //===============================================================
    public int GetItemIndex() {
        return itemIndex;
    }

    //===============================================================
    // isLeft
    //===============================================================
    public boolean isLeft() {
        return left;
    }

    /**
     * Icon-name hooks for subclasses; in this class each returns an empty name whatever the index.
     */
    public String GetIconDisabledName(int i) {
        return "";
    }

    public String GetIconEnabledName(int i) {
        return "";
    }

    public String GetIconSelName(int i) {
        return "";
    }

    //===============================================================
    // SetImage
    //===============================================================
    protected void SetImage(Context context, ImageButton button) {
        String iconName;
        if (enabled) {
            iconName = GetIconEnabledName(index);
        }
        else {
            iconName = GetIconDisabledName(index);
        }
        button.setImageResource(ApplicationData.GetDrawableResource(iconName, context));
    }

    //===============================================================
    // BuildView
    //===============================================================
    @Override
    public View BuildView(Context context) {
        int p5 = EPUtility.DP(5);
        int p48 = EPUtility.DP(48);

        button = new ImageButton(context);
        SetImage(context, button);
        button.setBackgroundColor(0);
        // A 48 dp square with 5 dp inset on each side, the icon scaled down to fit inside.
        button.setLayoutParams(new ViewGroup.LayoutParams(p48, p48));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (left) {
            button.setPadding(p5, p5, p5, p5);
        }
        else {
            button.setPadding(p5, p5, p5, p5);
        }
        // A button built while disabled gets no click listener, so it ignores taps.
        if (enabled) {
            button.setOnClickListener(this);
        }
        // Reapplies the stored visibility now that button exists, covering a SetVisible call made
        // before BuildView.
        SetVisible(visible);
        return button;
    }

    //===============================================================
    // SetIndex
    //===============================================================
    public void SetIndex(int idx) {
        index = idx;
        // if the button is already drawn update it
        if (button != null) {
            // Uses the context stored by DefinesView, not one passed in.
            SetImage(context, button);
        }
    }

    //===============================================================
    // onClick
    //===============================================================
    @Override
    public void onClick(View v) {
        // call the hander first to see if the index is changed
        int val = handler.OnHandoutButtonClick(context, name, index, itemIndex);

        // The handler's return value is the new index: with index 0 and a return of 1, index
        // becomes 1 and the icon is redrawn from GetIconEnabledName(1) or GetIconDisabledName(1);
        // a return of 0 leaves the icon as it is.
        if (index != val) {
            // handout button changed set the state
            index = val;
            // update the image shown
            SetImage(v.getContext(), button);
        }
    }
}
