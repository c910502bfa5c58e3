/*
 * Feed entry that tracks which users have sent messages. TimerUpdate refreshes idList from the
 * user profile and restarts the timer with 15000. GetNumItems counts the senders who are not
 * blocked. GetView builds an icon with a count label, and Selected opens either one conversation
 * or a filtered network list. It answers only date-time queries.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class MessagesFeed extends NowFeedClass implements NowFeedInterface
{
	private Activity activity = null;
	private ArrayList<String> idList = new ArrayList<String>();
	
	MessagesFeed(Activity activity, NowFeedClass.NowFeedHandler handler)
    {
		super(activity, handler);
		this.activity = activity;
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
    
    private void RunUpdate()
    {
    	// Cleared first so that ids from the previous refresh do not remain.
    	idList.clear();
		UserProfile up = ApplicationData.GetUserProfile(activity);	
		up.GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);

   }
    
    protected void TimerUpdate(Context context)
    {
    	RunUpdate();
    	// Rescheduled after each refresh, which gives a repeating cycle of 15000 ms.
    	TimerStart(15000);  // 15 seconds
    }    

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType)
   {
		return (queryType == NowFeedQueryType.NowFeedQueryDateTime);
   }
	
   public View GetView(Context context)
   {
		return null;
   }

	@Override
	public void setHandler(NowFeedClass.NowFeedHandler handler)
	{
		nowFeedHandler = handler;
	}

	@Override
	public void SetSearchTerm(Context context, String searchTerm)
	{
	}

	@Override
	public int GetNumItems(Context context)
   {
		int count = 0;
		
		// Blocked senders are excluded, so the count can be lower than idList.size(). For example,
		// three ids with one blocked gives 2.
		if (idList.size() > 0)
		{
			UserProfile up = ApplicationData.GetUserProfile(context);
			for (String id : idList)
			{
				boolean bBlocked = UserProfileHelper.GetUserBlocked(context, up, id);
				if (!bBlocked) count++;
			}
		}
      return count;
   }

	@Override
	public void Selected( final Activity activity, final Context context, int pos, String idStr)
	{
		// Branches on the raw idList size, not on the unblocked count. One id opens that
		// conversation directly, several open the new-message filter, and an empty list does
		// nothing.
		if (idList.size() == 1)
		{
			NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:messaging:id:"+idList.get(0));
		}
		else if (idList.size() > 1)
		{
			NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:network:filter:newmsg");
		}
	}

	@Override
	// Used by NowActivity
   public View GetView(NowActivity nowActivity, Context context, int pos, String idStr)
   {
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setId(1000);
		horLayout.setGravity(Gravity.CENTER);

		int padding = EPUtility.DP(5);

		ImageView iv = new ImageView(context);
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.DP(40), EPUtility.DP(40)));

		Bitmap bmp = ApplicationData.GetBitmapFromAssetImages( "images/mini_messagenew", context);
		iv.setImageBitmap(bmp);
		horLayout.addView(iv);

		TextView tv = new TextView(context);

		tv.setPadding(padding, padding, padding, padding);
		tv.setBackgroundColor(0x00000000); // clear
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
		tv.setTextColor(0xFF000000);
		
		// Singular text is used for exactly one unblocked sender. Otherwise the plural text is
		// prefixed with idList.size(). With no unblocked senders, the label stays empty.
		// GetNumItems runs twice here and rechecks the blocks each time.
		if (this.GetNumItems(context) == 1) tv.setText( EPLocal.GetString(277));
		else if (GetNumItems(context) > 1) tv.setText( idList.size() + " " + EPLocal.GetString(278));

		horLayout.addView(tv);

		return horLayout;
   }
}
