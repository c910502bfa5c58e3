/*
 * Supplies a feed entry that shows at most one item, an email icon beside localized text, and only
 * on the conference's stop date. GetNumItems returns 1 only if the "emailnotes" entry has not been
 * viewed and the stop-date define matches today's conference-local date. Selecting the item
 * increments the viewed record for that same "emailnotes" key and opens the favorites URN. The
 * feed answers only date-time queries. Its item view comes from the four-argument GetView; the
 * context-only overload returns null.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;

public class EmailFeed  extends NowFeedClass implements NowFeedInterface {

	EmailFeed(Activity activity, NowFeedHandler nowFeedHandler)
	{
		super(activity, nowFeedHandler);
	}
	
	@Override
	public void Resume()
	{
		super.Resume();
	}
	
	@Override
	public void Pause()
	{
		super.Pause();
	}	
	
	//============================================================================
    /**
     * This method performs updates when a timed update occurs.
     * 
     * @param context The context
     */	
	@Override
	protected void TimerUpdate(Context context)
	{	
		// We currently do nothing aside from the base class updates.
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType type)
	{
		// Date-time is the only query type this feed accepts; every other type returns false.
		if (type == NowFeedQueryType.NowFeedQueryDateTime)
			return true;
		
		return false;
	}	
	
	/**
	 * No standalone view is provided; the per-item view is built by the overload taking a
	 * NowActivity.
	 */
	public View GetView(Context context)
	{	
		return null;
	}
	
	/**
	 * Replaces the handler given to the constructor.
	 */
	public void setHandler(NowFeedHandler handler)
	{
		this.nowFeedHandler = handler;
	}
	
	//============================================================================
    /**
     * This method returns the number of items in the feed.
     * 
     * @param context The context
     * 
     * @return int The number of items in the feed.
     */		
    public int GetNumItems(Context context)
    {    	
    	// show only if not yet viewed and today is the conference's stop date
    	UserProfile up = ApplicationData.GetUserProfile(context);    	
    	
    	if(! UserProfileHelper.HasBeenViewed(context, up, "emailnotes", ""))
    	{    	
	    	// Exact string comparison, so the define must use the same YYYY_MM_DD format that
	    	// EPTime produces for the conference location.
	    	if (ApplicationData.GetDefine(context, "EP_STOP_DATE").equals(EPTime.GetDateTime(context, EPTime.LOC_CONF,  EPTime.FORMAT_YYYY_MM_DD)))
	    	{
	    		return 1;
	    	}    	
    	}
    	return 0; 
    }	    
    
    public void SetSearchTerm(Context context, String searchTerm){}
    
	public void Selected(Activity activity, Context context, int pos, String idStr)
	{
		UserProfile up = ApplicationData.GetUserProfile(context);
		
		// Uses the "emailnotes" key that GetNumItems passes to HasBeenViewed.
		UserProfileHelper.IncrementViewed(context, up,  "privt", "emailnotes", "");

		NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:favorites::" );
	}
	
	public View GetView(NowActivity nowActivity, Context context, int pos, String idStr)
	{
		LinearLayout horLayout = new LinearLayout(context);
		// A fixed id, so every view built here shares the same id.
		horLayout.setId(1000);
		horLayout.setGravity(Gravity.CENTER);
		
		// Converts 5 dp to pixels; the icon is sized the same way at 40 by 40 dp.
		int padding = EPUtility.DP(5);
		
		ImageView iv = new ImageView(context);
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(40), EPUtility.DP(40)));
		Bitmap bmp = ApplicationData.GetBitmapFromAssetImages("images/mini_email", context);
		iv.setImageBitmap(bmp);
		
		horLayout.addView(iv);		
		
		TextView tv = new TextView(context);		
		tv.setPadding(padding, padding, padding, padding);
		tv.setBackgroundColor(Color.TRANSPARENT);
		// Size is given in raw pixels, 28 px, and is not scaled for screen density like the
		// padding is.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
		tv.setTextColor(Color.BLACK);
		tv.setText(EPLocal.GetString(37));
		
		horLayout.addView(tv);
		
		return horLayout;
	}	
}
