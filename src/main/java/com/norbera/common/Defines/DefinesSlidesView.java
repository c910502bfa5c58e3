/*
 * Builds a horizontally paged strip of numSlides image views inside a HorizontalScrollView.
 * Touches go first to a gesture detector, whose fling handler moves activeFeature one page forward
 * or back and scrolls there. A release that isn't a fling snaps to the nearest page instead. Both
 * paths share activeFeature and the sv field, and both treat one page as the scroll view's
 * measured width.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DefinesSlidesView extends DefinesView{
	private int numSlides;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private HorizontalScrollView sv;
    /**
     * The index of the page currently shown. It is written both by the snap logic and by the fling
     * handler.
     */
    private int activeFeature = 0;
    /**
     * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, for
     * a fling to count as a page swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;	    
    
	public DefinesSlidesView(Context context, int numSlides) {
		super(context);
		
		this.numSlides = numSlides;
	}

	public View BuildView(Context context){
        sv = new HorizontalScrollView(context);

        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        for(int idx = 0; idx < numSlides; idx++){
        	ImageView iv = new ImageView(context);
        	// Ids start at 100, so the slide at index idx has id idx + 100.
        	iv.setId(idx+100);
        	linLayout.addView(iv);
        }
        
        sv.addView(linLayout);

        // Gesture detection
        gestureDetector = new GestureDetector(new MyGestureDetector());
        
        sv.setOnTouchListener(
        		new View.OnTouchListener() {
                    
	        		public boolean onTouch(View v, MotionEvent event) {
	                    // If the detector handled a fling, the event is consumed and no snap is
	                    // done.
	                    if (gestureDetector.onTouchEvent(event)) {
	                            return true;
	                    }
	                    else if (event.getAction() == MotionEvent.ACTION_UP ||
	                                    event.getAction() == MotionEvent.ACTION_CANCEL){
	                            // Snap to the nearest slide
	                            int scrollX = sv.getScrollX();
	                            int featureWidth = sv.getMeasuredWidth();
	                            // Rounds to the nearest page: with width 400 and scrollX 650, (650
	                            // + 200) / 400 = 2, so the view scrolls to 800.
	                            activeFeature = ((scrollX + (featureWidth/2))/featureWidth);
	                            int scrollTo = activeFeature*featureWidth;
	                            sv.smoothScrollTo(scrollTo, 0);
	                            return true;
	                    }
	                    else{
	                            // Returning false for other events lets the scroll view handle
	                            // normal dragging itself.
	                            return false;
	                    }
        		}
        	}
        );
        
        // The scroll view is kept in sv and returned
        return sv;
    }
	
	// ======================================================
    // Gesture detection
	// ======================================================
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                        // right to left swipe
                        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                // Moves forward one page, but stays on the last one: with
                                // numSlides 3, activeFeature 2 stays 2.
                                activeFeature = (activeFeature < (numSlides-1))? activeFeature+1:numSlides-1;
                                sv.smoothScrollTo(activeFeature*sv.getMeasuredWidth(), 0);
                                return true;
                        }
                        // left to right swipe
                        else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                // Moves back one page, but stays on page 0.
                                activeFeature = (activeFeature > 0)? activeFeature-1:0;
                                sv.smoothScrollTo(activeFeature*sv.getMeasuredWidth(), 0);
                                return true;
                        }
                } catch (Exception e) {
                }
                // A short or slow fling, or any exception, returns false, so the touch listener
                // falls through to its snap-on-release logic.
                return false;
        }
	}

}
