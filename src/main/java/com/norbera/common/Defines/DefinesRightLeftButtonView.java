/*
 * Draws a pair of previous/next image buttons on the left and right edges of the screen and passes
 * their taps to a DefinesRightLeftButtonHandler. The constructor records the screen width,
 * SetButtonTopPadding may set a top offset, and BuildView then lays out two half-width columns,
 * each holding a tappable strip with one button image. At the end of BuildView the buttons are
 * shown at ALPHA_DARK and faded out over FADE_DURATION. onAnimationEnd then leaves them at
 * ALPHA_LIGHT, so they stay nearly invisible but still respond to taps.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesRightLeftButtonView extends DefinesView implements View.OnClickListener, Animation.AnimationListener
{
	private final static int FADE_DURATION = 1500; // in milliseconds
	private final static int ALPHA_DARK = 200;		// 255 max alpha (dark)
	private final static int ALPHA_LIGHT = 1;		// nearly transparent
	
	/**
	 * Screen width in pixels, read once in the constructor and split by BuildView into the two
	 * column widths.
	 */
	private int width = 0;
	private DefinesRightLeftButtonHandler handler = null;
	
	private ImageView leftButton = null;
    private ImageView rightButton = null;
	/**
	 * Passed through EPUtility.DP in BuildView, so it only takes effect if set before BuildView
	 * runs.
	 */
	private int topPad = 0;
	
	// Constructor
	public DefinesRightLeftButtonView(Context context, DefinesRightLeftButtonHandler handler)
	{	
		super(context);
		this.handler = handler;		
		
		// get screen width
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay(); 
		width = display.getWidth();
	}
	
	public void SetButtonTopPadding(int val)
	{
		topPad = val;
	}

	@Override
	public View BuildView(Context context) 
	{
        RelativeLayout relLayout = new RelativeLayout(context);
        
        int pw90 = EPUtility.DP(90);
        int ph90 = EPUtility.DP(90);
        int phHeader = EPUtility.DP(topPad);
        
		// Each column gets half the screen; for example, a width of 1080 gives two 540-pixel
		// columns, which puts the right button against the right edge.
		int halfwidth = width / 2;

    	
        // ----------------------------------- 2 Columns to Pad Header ---------------------------------------------
        LinearLayout horLayout = new LinearLayout(context);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setLayoutParams(new ViewGroup.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        horLayout.setWeightSum((float) 1.0);
        relLayout.addView(horLayout);

        // left
        LinearLayout leftLayout = new LinearLayout(context); 
        // The column height is a fixed 1500 pixels and does not depend on the screen.
        leftLayout.setLayoutParams(new ViewGroup.LayoutParams( halfwidth, 1500));	// 50% window width
        leftLayout.setGravity(Gravity.LEFT);
        horLayout.addView(leftLayout);
        
        // right
        LinearLayout rightLayout = new LinearLayout(context); 
        rightLayout.setLayoutParams(new ViewGroup.LayoutParams( halfwidth, 1500));
        rightLayout.setGravity(Gravity.RIGHT);
        horLayout.addView(rightLayout);
        
        
        // ----------------------------------- 2 Vertical Layouts to add Items ---------------------------------------------
        // --- Prev Item in left layout --- //
        LinearLayout leftLayout2 = new LinearLayout(context); 
        leftLayout2.setLayoutParams(new ViewGroup.LayoutParams( pw90, LinearLayout.LayoutParams.FILL_PARENT));
        leftLayout2.setGravity(Gravity.TOP | Gravity.LEFT);
        leftLayout2.setPadding(0, phHeader, 0, 0); // -- add header padding
        // onClick matches on this tag, and the whole pw90-wide strip receives the tap, not just
        // the image inside it.
        leftLayout2.setTag("prevItem");
        leftLayout2.setOnClickListener(this);
        leftLayout.addView(leftLayout2);

        // --- Next Item in right layout --- //
        LinearLayout rightLayout2 = new LinearLayout(context);
        rightLayout2.setLayoutParams(new ViewGroup.LayoutParams( pw90, LinearLayout.LayoutParams.FILL_PARENT));
        rightLayout2.setGravity(Gravity.TOP | Gravity.RIGHT);
        rightLayout2.setPadding(0, phHeader, 0, 0); // -- add header padding
        rightLayout2.setTag("nextItem");
        rightLayout2.setOnClickListener(this);
        rightLayout.addView(rightLayout2);
        
        // ----------------------------------- Add images ---------------------------------------------
        // left image button
        leftButton = new ImageView(context);
        leftButton.setLayoutParams(new ViewGroup.LayoutParams( pw90, ph90));
        leftButton.setImageBitmap(ApplicationData.GetBitmap("button_gray_left@2x", context)); 
        // Starts nearly transparent; AnimateButtonFadeOut raises it for the duration of the fade.
        leftButton.setAlpha(ALPHA_LIGHT);
        leftLayout2.addView(leftButton);
        
        // right image button
        rightButton = new ImageView(context);
        rightButton.setLayoutParams(new ViewGroup.LayoutParams( pw90, ph90));
        rightButton.setImageBitmap(ApplicationData.GetBitmap("button_gray_right@2x", context)); 
        rightButton.setAlpha(ALPHA_LIGHT);
        rightLayout2.addView(rightButton);

        
        // Runs only after both ImageViews exist, since the fade method dereferences them.
        AnimateButtonFadeOut();
        
        return relLayout;
	}

	@Override
	public void onClick(View v)
	{

        // Only the two strips registered in BuildView reach here; any other tag is ignored.
        if (v.getTag().equals("prevItem")){
            handler.OnLeftButtonClick();
        }
        else if (v.getTag().equals("nextItem")){
            handler.OnRightButtonClick();
        }
      
   	}//end onClick
	
	   @Override
	    public void onAnimationEnd(Animation animation) {
		   // An Animation's alpha is applied on top of the view's own alpha and stops applying
		   // when the animation ends. The view alpha is therefore set back to ALPHA_LIGHT here, so
		   // the buttons stay faint instead of returning to ALPHA_DARK.
		   leftButton.setAlpha(ALPHA_LIGHT);
		   rightButton.setAlpha(ALPHA_LIGHT);
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	        // Do nothing if the animation is repeated.
	    }

	    @Override
	    public void onAnimationStart(Animation animation) {
	        // Do nothing if the animation starts.
	    }
	    
		/**
		 * Can be called again to flash the buttons, but only after BuildView has created them.
		 */
		public void AnimateButtonFadeOut()
		{
		    // Set the initial alpha state of the image prior to starting the animation.
			leftButton.setAlpha(ALPHA_DARK);
			rightButton.setAlpha(ALPHA_DARK);
	    
		    
	        // context is the field inherited from DefinesView; one Animation instance drives both
	        // buttons and reports its end to this listener.
	        Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		    fade.setDuration(FADE_DURATION);
		    fade.setAnimationListener(this);
	    
	        // Start the animation.
		    leftButton.startAnimation(fade);
	        rightButton.startAnimation(fade);

		}
	   
}
