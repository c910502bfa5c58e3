/*
 * ListView that can keep its end in view whenever its size changes, after
 * SetScrollFromBottom(true) is called; every constructor starts with this turned off.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// To support our custom list view

public class DefinesCustomListView extends ListView {
	
    protected boolean	scrollFromBottom;

 
    public DefinesCustomListView(Context context) {
    	super(context);
        // Initializing member variables goes here

        scrollFromBottom = false;
    }

    public DefinesCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initializing member variables goes here

        scrollFromBottom = false;
    }

    public DefinesCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Initializing member variables goes here

        scrollFromBottom = false;
    }

    /**
     * The flag is only read on the next size change; setting it does not scroll the list by
     * itself.
     */
    public void SetScrollFromBottom(boolean bScrollFromBottom) {
    	scrollFromBottom = bScrollFromBottom;
    }
    
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) 
    {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        if (scrollFromBottom) {
        	// getCount() is one past the last index, which aims the selection at the bottom of the
        	// list.
        	setSelection(this.getCount()); 
        }
    }
}
