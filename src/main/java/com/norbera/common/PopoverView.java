/*
 * Builds a full-screen dropdown menu of icon-and-label rows that fades in and out over the screen,
 * and reports row taps to a PopoverViewHandler. The constructor copies the parallel name, label,
 * icon and state lists and builds every child view once. Each row, icon and label gets its index
 * plus a base as its id, so later calls can find them with findViewById. Rows below
 * numPrimaryFilters form a single-choice group whose icons switch between normal and selected
 * images; later rows carry a disclosure arrow and only report taps. The showing flag flips only in
 * onAnimationEnd, so Show, FadeView and UnFadeView take their direction from the last finished
 * animation.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the dimmed backdrop and for each row, and as its own
 * animation listener so that visibility follows the fade.
 */
public class PopoverView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener{

	public interface PopoverViewHandler {
		/**
		 * Receives the tapped row's name and its state after the tap; onClick ignores the returned
		 * boolean.
		 */
		public boolean PopoverButtonPress(String name, boolean state);
	}
	
	/**
	 * True once a fade-in has finished and false once a fade-out has finished; onAnimationEnd is
	 * the only place that sets it.
	 */
	protected boolean showing = false;
	/**
	 * Top inset in pixels; the root view uses it, less 5dp, as top padding, so the pointer and
	 * menu start that far down.
	 */
	protected int heightOffset = 0;
	protected Context context = null;
	protected PopoverViewHandler handler = null;

	/**
	 * Count of leading rows that form the single-choice group; rows at or after this index get a
	 * disclosure arrow and are never toggled.
	 */
	protected int numPrimaryFilters;
	
	/**
	 * Parallel lists indexed by row; nameList sets their length and is the list that SetState and
	 * SetLabel search.
	 */
	protected ArrayList<String> nameList = new ArrayList<String>();
	protected ArrayList<String> labelList = new ArrayList<String>();
	protected ArrayList<String> iconList = new ArrayList<String>();
	protected ArrayList<Boolean> stateList = new ArrayList<Boolean>();

	static final int EP_POPOVER_TAG = 500;
    
    static final int EP_POPOVER_TITLE_TAG = 50;
    static final int EP_POPOVER_BG_TAG = 52;
    static final int EP_POPOVER_POINTER_IMG_TAG = 51;
    static final int EP_POPOVER_SEP_TAG = 53;
    
    // ** Base Values for creating IDs based on name order
    //----------------------------------------------------

    static final int EP_POPOVER_BUTTON_BASE = 100;        	// Used to set button Ids
    /**
     * Ids are index plus base, so ids stay distinct only while there are fewer than 100 rows; at
     * index 100 a button id would equal label 0's id, and onClick rejects button indices of 100 or
     * more.
     */
    static final int EP_POPOVER_LABEL_BASE = 200;        	// Used to set label Ids
    static final int EP_POPOVER_ICON_BASE = 300;        	// Used to set icon Ids
    static final int EP_POPOVER_DIS_BASE = 400;
	
	/**
	 * Expects labels, icons and states to have at least as many entries as listItems, and a
	 * non-null title. numItems becomes numPrimaryFilters, n is one more row index that gets a
	 * separator before it, and offset is the top inset.
	 */
	public PopoverView(Context con, ArrayList<String> listItems, ArrayList<String> labels, ArrayList<String> icons, ArrayList<Boolean> states, 
			String title, int numItems, int n, int offset, PopoverViewHandler i_handler){
		super (con); 
		
		int DP5 = EPUtility.DP(5);
		int DP10 = EPUtility.DP(10);
		int DP12 = EPUtility.DP(12);
		int DP15 = EPUtility.DP(15);
		int DP120 = EPUtility.DP(120);
		int DP180 = EPUtility.DP(180);

		// get maxWidth and width for view
		int maxWidth = DP120;
		int width = 0;
		int maxSepLen = DP180;
        // Minimum label width is 11dp per character of the longest label, never below 120dp; e.g.
        // a 14-character label gives DP(154), which beats DP(120).
        for (int j=0; j<labels.size(); ++j){
        	width = EPUtility.DP(labels.get(j).length()*11);
        	if (maxWidth < width)
            	maxWidth = width;
        }
		
		context = con;
		heightOffset = offset;
		numPrimaryFilters = numItems;
		handler = i_handler;
		// Entries go into this view's own lists, so later stateList.set calls change only these
		// copies and not the caller's lists.
		for (int k=0; k<listItems.size(); ++k){
			nameList.add(listItems.get(k));
			labelList.add(labels.get(k));
			iconList.add(icons.get(k));
			stateList.add(states.get(k));
		}
		
        setGravity(Gravity.RIGHT | Gravity.TOP);
        // Starts hidden; UnFadeView makes it visible before fading in.
        setVisibility(View.GONE);
        // The tag routes taps in onClick: "background" closes the menu and "button" marks a row.
        setTag("background");
        setOnClickListener(this);
        // Faint translucent overlay that fills the parent, so taps outside the menu body land here
        // and close it.
        setBackgroundColor(Color.argb(32, 16, 16, 16));
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, heightOffset-DP5, DP5, 0);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams (lp);


    	//
    	// Build the pointer
    	//
        
    	LinearLayout pointerView = new LinearLayout(context);
    	lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pointerView.setLayoutParams (lp);
        pointerView.setOrientation(LinearLayout.HORIZONTAL);
        pointerView.setGravity(Gravity.RIGHT);
        
        ImageView pointerImageView = new ImageView(context);
    	Bitmap branded_pointer = ApplicationData.GetBitmapFromAssetImages("images/menu_arrow", context);
        pointerImageView.setImageBitmap(branded_pointer);
        pointerImageView.setPadding(0, 0, EPUtility.DP(20), 0);
        
        pointerView.addView(pointerImageView);
        addView(pointerView);

        
        //
        //  Build the items list
        //

        LinearLayout layout = new LinearLayout(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams (lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        
        
        //
        //  Build the background view for the whole body
        //

    	Resources r = getResources();
    	// A resource id of 0 means no drawable has that name; the body is then left without a
    	// frame and a toast reports it.
    	int resourceID = ApplicationData.GetResourceByName("bg_filter", "drawable", context);
    	if (resourceID != 0) {
        	Bitmap bm = BitmapFactory.decodeResource(r, resourceID);
        	
        	// Get chunk from Bitmap
        	byte[] chunk = bm.getNinePatchChunk();
        	
        	// Make sure it's a valid nine-patch
        	if(NinePatch.isNinePatchChunk(chunk)) {
        	    // Create NinePatchDrawable
        	    NinePatchDrawable np = new NinePatchDrawable(bm, chunk, new Rect(), null);

        	    // The nine-patch chunk lets the frame stretch around whatever height the list of
        	    // rows reaches.
        	    layout.setBackgroundDrawable(np);
        	    
        	}
        	else
        	{
        	    Toast.makeText(context, "Resource Error, not nine-patch: " + "bg_filter", Toast.LENGTH_SHORT).show();
        	}
    	}
    	else
    	{
    	    Toast.makeText(context, "Resource Error, unable to find resource: " + "bg_filter", Toast.LENGTH_SHORT).show();
    	}
      
        
        
		//
        //  Build the Title View
        //
        
        LinearLayout titleView = new LinearLayout(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams (lp);
        titleView.setPadding(EPUtility.DP(10), EPUtility.DP(10), 0, 0);
        titleView.setOrientation(LinearLayout.HORIZONTAL);
        titleView.setGravity(Gravity.LEFT);
        
        // The title row is always added to keep the top spacing, but it gets text only when the
        // title is non-empty.
        if (!title.equals("")){
        	TextView titleTextView = new TextView(context);
        	titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        	titleTextView.setTextColor(Color.LTGRAY);
        	titleTextView.setText(title);
        	titleView.addView(titleTextView);
        }
        
        layout.addView(titleView);

        
        
        //
        // Build each individual button
        //
                
        for (int i=0; i<nameList.size(); ++i){
        	
        	//
        	//  Add separator at the start of each filter group
        	//
        	
        	if ((i == numPrimaryFilters) || (i == n)){
        		// A separator goes before the first row of each group, at index numPrimaryFilters
        		// and at index n, but never before row 0. E.g. with 3 primary rows, n=5 and 7
        		// rows, lines go before rows 3 and 5.
        		if (i > 0){

        			LinearLayout separator = new LinearLayout(context);
                    separator.setGravity(Gravity.CENTER);
                    separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));

                	ImageView sepMarker = new ImageView(context);
                	sepMarker.setMinimumHeight(1);
                	sepMarker.setMinimumWidth(maxSepLen);
                	sepMarker.setMaxWidth(maxSepLen);
                	
                	sepMarker.setPadding(DP10, DP5, DP10, DP5);
                	sepMarker.setBackgroundColor(Color.LTGRAY);
                	separator.addView(sepMarker);
                	layout.addView(separator);
        		}
        	}
        	
        	LinearLayout button = new LinearLayout(context); 
        	button.setTag("button");
        	button.setPadding(0,0,DP10,0);
        	// onClick decodes this id back to the row index; icons use +300 and labels +200 so
        	// that SetStateByIndex and SetLabelByIndex can find them.
        	button.setId(i+EP_POPOVER_BUTTON_BASE);
            button.setOnClickListener(this);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            button.setLayoutParams (lp);
            button.setOrientation(LinearLayout.HORIZONTAL);
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        	// No image is set here; the final loop of the constructor loads it through
        	// SetStateByIndex.
        	ImageView icon = new ImageView(context);
        	icon.setLayoutParams (new LayoutParams(EPUtility.DP(45), EPUtility.DP(45)));
        	icon.setId(i+EP_POPOVER_ICON_BASE);
    		icon.setScaleType(ScaleType.FIT_CENTER);
        	icon.setPadding(DP12, DP12, DP12, DP12);
			button.addView(icon);
        	
        	TextView label = new TextView(context);
        	LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
        	label.setLayoutParams(params);
        	label.setId(i+EP_POPOVER_LABEL_BASE);
        	// All labels share the width derived from the longest label, so the rows line up;
        	// longer text is cut to one line with an ellipsis.
        	label.setMinimumWidth(maxWidth);
        	label.setLines(1);
        	label.setEllipsize(TextUtils.TruncateAt.END);
        	label.setTextColor(Color.WHITE);
        	label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        	label.setPadding(DP5, DP10, DP10, DP10);
        	label.setText(labelList.get(i));
        	button.addView(label);
        	
        	// Only rows outside the primary group get the right-aligned disclosure arrow.
        	if (i >= numPrimaryFilters){
                
            	LinearLayout disclosure = new LinearLayout(context);
            	params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
            	disclosure.setLayoutParams(params);
            	disclosure.setOrientation(LinearLayout.HORIZONTAL);
               	disclosure.setGravity(Gravity.RIGHT);
            	
            	
            	ImageView disImage = new ImageView(context);
            	params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
            	disImage.setLayoutParams(params);
            	BitmapDrawable mSourceIcon = new BitmapDrawable(r, EPUtility.CreateBitampFromAssets(context, "images/disclosurebutton.png"));
            	disImage.setImageDrawable(mSourceIcon);
            	disImage.setPadding(DP10, DP10, DP5, DP10);
            	disclosure.addView(disImage);
            	button.addView(disclosure);
        	}
            
            layout.addView(button);
        }

        // Empty 15dp spacer that keeps the last row off the bottom edge of the frame.
        LinearLayout blankView = new LinearLayout(context);
        blankView.setMinimumHeight(DP15);
        layout.addView(blankView);
        
        addView(layout);

        
        // Set the state of the newly build buttons
        //
        for (int k=0; k<nameList.size(); ++k){
        	// Runs after addView(layout) because SetStateByIndex finds the icons with findViewById
        	// through this view's children; each row gets its normal or _sel image.
        	SetStateByIndex(context, k, stateList.get(k));
        }

	}



	
	//
	//  Fade Methods
	//
	
	public void Show(){
		// Fades out if the last finished animation left the menu showing, and fades in otherwise.
		if (showing)
			FadeView();
		else
			UnFadeView();
	}

	public void FadeView(){
		if (showing){
			Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			a.setAnimationListener(this);
			startAnimation(a);
		}
	}
	
	public void UnFadeView(){
		if (!showing) {
			// Must be visible before the fade-in starts, or the animation would run on a GONE view
			// and show nothing.
			this.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
			a.setAnimationListener(this);
			startAnimation(a);
		}
	}
	
	/**
	 * Records the state and swaps the icon: icon "star" with state true loads images/star_sel.png,
	 * and with false loads images/star.png. Indices at or beyond nameList.size() are ignored.
	 */
	void SetStateByIndex(Context con, int index, boolean state){
		
		if (index < nameList.size()){
			stateList.set(index, state);
			ImageView iv = (ImageView)findViewById(index + EP_POPOVER_ICON_BASE);
			if (iv != null){
				String icon = iconList.get(index);
				if (state){
					icon = icon + "_sel";
				}
				else
					icon = "" + icon;
				Resources r = getResources();
				BitmapDrawable mSourceIcon = new BitmapDrawable(r, EPUtility.CreateBitampFromAssets(con, "images/"+icon+".png"));
				iv.setImageDrawable(mSourceIcon);
			}
			else 
				if (ApplicationData.EP_DEBUG) Log.e("BasePopoverView", "SetStateByIndex");
		}
	}

	/**
	 * Changes only the displayed text; labelList keeps the label passed to the constructor.
	 */
	void SetLabelByIndex(Context con, int index, String s){
		
		if (index < nameList.size()){
			TextView tv = (TextView)findViewById(index + EP_POPOVER_LABEL_BASE);
			if (tv != null){
				tv.setText(s);
			}
			else 
				if (ApplicationData.EP_DEBUG) Log.e("BasePopoverView", "SetLabelByIndex");
		}
	}
	
	/**
	 * Acts on the first row whose name matches; an unknown name does nothing.
	 */
	public void SetState(Context con, String name, boolean state){
		for (int i=0; i<nameList.size(); ++i){
			if ((nameList.get(i)).equals(name)) {
	        	SetStateByIndex(con, i, state);
	        	break;
			}
		}
	}

       
	void SetLabel(Context con, String name, String s){
		for (int i=0; i<nameList.size(); ++i){
			if ((nameList.get(i)).equals(name)) {
		       	SetLabelByIndex(con, i, s);
		       	break;
			}
		}
	}

	@Override
	public void onClick(View v) {
        // Only the root and the rows register this listener, and both carry a tag.
        if (v.getTag().equals("background")){
            FadeView();
        }
        else if (v.getTag().equals("button")){
        	
        	// Recovers the row index from the view id; e.g. id 102 is row 2.
        	int index = v.getId() - EP_POPOVER_BUTTON_BASE;
			if ( (index >= 0) && (index < EP_POPOVER_BUTTON_BASE)){
				if (index < numPrimaryFilters){
					if (stateList.get(index)){
						stateList.set(index, false);
					}
					else
						stateList.set(index, true);
					// Radio-style pass: states [true,false,false] and a tap on row 1 give
					// [false,true,false]. Tapping the row that is already selected clears it and
					// leaves none selected. Only the tapped row reports to the handler.
					for (int j=0; j<numPrimaryFilters; ++j){
						if (j == index){
							SetStateByIndex(context, index, stateList.get(index).booleanValue());
							if (handler != null)
								handler.PopoverButtonPress(nameList.get(index), stateList.get(index));
						}
						else {
							stateList.set(j, false);
							SetStateByIndex(context, j, stateList.get(j).booleanValue());
						}
					}
					FadeView();
				}
				else{
					// Rows past the primary group report their stored state unchanged; the tap
					// does not toggle it.
					if (handler != null)
						handler.PopoverButtonPress(nameList.get(index), stateList.get(index));
					FadeView();
				}
			}
			else
				if (ApplicationData.EP_DEBUG) Log.e("BasePopoverView", "Invalid index on button up " + index);
		}
        
        if (ApplicationData.EP_DEBUG) Log.i("BasePopoverVeiw", "Click received");

    }
	
	
	//
	//  Overridable Animation Methods
	//

    public void onAnimationStart(Animation animation) {}

    /**
     * Flips showing and visibility when either fade ends; GONE after a fade-out takes the overlay
     * out of layout and touch handling.
     */
    public void onAnimationEnd(Animation animation) {
		if (showing)
		{
			this.setVisibility(View.GONE);
			showing = false;
		}
		else
		{
			this.setVisibility(View.VISIBLE);
			showing = true;
		}

    }

    public void onAnimationRepeat(Animation animation) {}

}
