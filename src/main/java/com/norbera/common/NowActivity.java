/*
 * Presents several feeds as one scrolling list, where each registered feed supplies a contiguous
 * block of rows in registration order. Row positions are mapped back to a feed by walking the
 * feeds' cumulative item counts. Feeds are registered before the activity is created and follow
 * its pause, resume and destroy events. A feed's update callback refreshes the list on the UI
 * thread. When the feeds hold no items and an intro message is defined, a single row shows that
 * message instead.
 */
package com.norbera.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesView;

import java.util.ArrayList;
import java.util.List;

public class NowActivity extends NorbeRaActivity implements DefinesListViewHandler, NowFeedClass.NowFeedHandler {
	/**
	 * Registration order sets the order of the row blocks, so reordering this list moves whole
	 * feeds in the display.
	 */
	protected List<NowFeedInterface> feedList = new ArrayList<NowFeedInterface>();
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter=null;
	/**
	 * Total of real feed items, written only by NumDefinesListViewItems. DefinesListViewItemView
	 * uses it to decide whether to show the message row, so it is only as fresh as the last count
	 * query.
	 */
	private int count=0;
	/**
	 * An empty value means no placeholder row is added when the feeds are empty.
	 */
	protected String defaultMsg="";
	
    protected DefinesView SetHandler(DefinesView definesView) {
		definesListView = (DefinesListView)definesView;
		definesListView.SetBackgroundColor(Color.WHITE);
		// Separators are hidden only when the define is exactly "true"; any other value shows
		// them.
		if (ApplicationData.GetDefine(this,"EP_HIDE_NOW_SEPARATORS").equals("true")) {
			definesListView.SetSeparator(false);
		} else {
			definesListView.SetSeparator(true);
		}
		((DefinesListView)definesView).SetHandler(this);
		return definesView;
	}
	
	protected void onDestroy() {
		// Each feed gets Exit so that a NowFeedClass stops its timer before the activity goes
		// away.
		int num = feedList.size();
		for (int idx=0; idx < num; idx++)
			feedList.get(idx).Exit();
		super.onDestroy();
	}
	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		defaultMsg=ApplicationData.GetDefine(this, "INTRO_MSG");
		ApplicationData app = ApplicationData.Get(this);
		// Feeds are registered for indices 0 to num-1, in that order, and each one gets this
		// activity as its update handler.
		int num = app.GetNumNowFeeds(this,this);
		for (int idx=0; idx < num; idx++)
			Register(ApplicationData.GetNowFeed(idx));
		return true;
	}
		
	protected boolean BuildActivityAfterViewsCreated() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return true;
	}
	
	//
	// DefinesListViewHandler methods
	//
	public int NumDefinesListViewItems() {
		// For example, feeds with 3 and 2 items give 5 rows. If both are empty and INTRO_MSG is
		// set, the result is 1 row.
		int cnt=0;
		int num = feedList.size();
		for (int idx=0; idx < num; idx++) 
			cnt += feedList.get(idx).GetNumItems(this);
		// The count is saved before the placeholder bump, so it stays 0 when only the message row
		// is shown.
		count = cnt;
		if (cnt == 0 && !defaultMsg.equals(""))
			cnt=1;
		return cnt;
	}
	
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null)
			listViewAdapter=new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public void DefinesListViewOnItemClick(View view, int pos) {
		int start=0,stop=0;
		int num = feedList.size();
		// With feed sizes 3 and 2, position 4 misses the first block [0,3), then falls in [3,5)
		// and becomes feed-local position 1. A position past every block, such as the message row,
		// matches no feed and the click is ignored.
		for (int idx=0; idx < num; idx++) {
			stop += feedList.get(idx).GetNumItems(this);
			if (pos >= start && pos < stop) {
				if (ApplicationData.EP_DEBUG)
					Log.i("NowActivity","Selected: ListPos="+pos+" FeedPos="+(pos-start));
				feedList.get(idx).Selected(this, view.getContext(),(pos-start),"");
				return;
			}
			start=stop;
		}
	}

	public boolean DefinesListViewOnItemLongClick(View view,int pos) {
		// Returning true consumes every long click without any action.
		return true;
	}


	public View DefinesListViewItemView(View convertView, int position) {
		View ret;
		// handle case where there are no entries in the list
		if (count!=0) {
			int start=0,stop=0;
			int num = feedList.size();
			for (int idx=0; idx < num; idx++) {
				stop += feedList.get(idx).GetNumItems(this);
				if (position >= start && position < stop) {
					// The feed's view is returned as is, even if it is null.
					ret=feedList.get(idx).GetView(this, this, position - start,"");
					if (ret == null && ApplicationData.EP_DEBUG)
						Log.i("NowActivity","NULL returned from view");
					return ret;
				}
				start=stop;
			}
			// This blank view covers a position beyond all blocks, for example when a feed's count
			// has shrunk since the last count query.
			return new View(this);
		}
		TextView retV=new TextView(this);
		ret=retV;
		retV.setTextSize(18.0f);
		retV.setPadding(10, 10, 10, 10);
		retV.setText(defaultMsg);
		return ret;
	}

	//
	// DefinesListViewHandler -- end
	//
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	//
	// NowActivity methods
	//
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	boolean UnRegister(NowFeedInterface nowFeed) {
		// Feeds are matched by reference, and only the first match is removed. Clearing its
		// handler stops that feed from notifying this activity.
		int num = feedList.size();
		for (int idx=0; idx < num; idx++) 
			if (feedList.get(idx) == nowFeed) {
				feedList.get(idx).setHandler(null);
				feedList.remove(idx);
				return true;
			}
		return false;
	}
	
	boolean Register(NowFeedInterface nowFeed) {
		// Duplicates are not checked, so registering a feed twice gives it two row blocks.
		nowFeed.setHandler(this);
		feedList.add(nowFeed);
		return true;
	}
	
	public void CallDidYouKnow(Context context,int idx) {
	}
	
	protected boolean HasHandler() {
		return true;
	}
	
	@SuppressWarnings("deprecation")
	public void onPause() {
		int num = feedList.size();
		for (int idx=0; idx < num; idx++) 
			feedList.get(idx).Pause();
		super.onPause();
		if (ApplicationData.EP_DEBUG)
			Log.i("NorbeRaActivity","onPause");
	}
	
	public void onResume() {
		if (ApplicationData.EP_DEBUG)
			Log.i("NowActivity","OnResume");
		int num = feedList.size();
		// Feeds resume before the list is refreshed. For a NowFeedClass, resuming schedules an
		// immediate timer update.
		for (int idx=0; idx < num; idx++) 
			feedList.get(idx).Resume();
		GetListViewAdapter().notifyDataSetChanged();
		super.onResume();
		super.PromptToRateApp();
	}

	/**
	 * A single Runnable is reused for every feed update.
	 */
	private final Runnable mDataSetChangedRunnable = new Runnable() {
		public void run() {
			GetListViewAdapter().notifyDataSetChanged();
		}
	};

	public void NowFeedUpdate(NowFeedInterface feed) {
		// Callers may be on any thread. runOnUiThread runs the refresh at once on the UI thread or
		// posts it there otherwise.
		runOnUiThread(mDataSetChangedRunnable);
	}
	
	//
	// NowActivity -- end
	//
}
