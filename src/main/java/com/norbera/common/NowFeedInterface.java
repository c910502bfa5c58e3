/*
 * Contract between NowActivity and each feed: item count, views and selection by feed-local
 * position, lifecycle calls, the update handler, search terms and supported query types.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public interface NowFeedInterface {
	public enum NowFeedQueryType { NowFeedQueryDateTime, NowFeedQuerySearch, NowFeedQueryNumType }
	
	public boolean InUse();
	public void SetInUse(boolean inUse);
	abstract void Exit();
	public abstract void Resume();
	abstract void Pause();
	abstract boolean RespondsToQueryType(NowFeedQueryType type);
	abstract void setHandler(NowFeedClass.NowFeedHandler handler);
	/**
	 * The position counts from 0 within this feed's own block.
	 */
	abstract View GetView(NowActivity nowActivity, Context context, int position,String searchTerm);
	abstract int GetNumItems(Context context);
	public abstract void SetSearchTerm(Context context, String searchTerm);
	public abstract void Selected(Activity activity, Context context, int pos,String searchTerm);
}
