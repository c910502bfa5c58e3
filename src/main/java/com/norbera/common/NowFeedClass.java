/*
 * Base for feeds that refresh on a repeating timer. Resume schedules TimerUpdate right away and
 * then every 30 seconds; Pause and Exit remove pending runs. Subclasses call Notify to tell their
 * handler that items changed.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public abstract class NowFeedClass implements NowFeedInterface {
	public interface NowFeedHandler {
		public void NowFeedUpdate(NowFeedInterface nowFeed);
	}
	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper, and the
	 * timer runs there.
	 */
	private Handler mHandler = new Handler();
	private boolean inUse=false;
	private Context context=null;
	
	protected NowFeedHandler nowFeedHandler;
	
	public NowFeedClass(Context c,NowFeedHandler handler) {
		nowFeedHandler = handler;
		context=c;
	}
	
	
	
	abstract protected void TimerUpdate(Context context);
	
	public boolean InUse() {
		return inUse;
	}
	
	public void SetInUse(boolean val) {
		inUse=val;
	}
	
    public void Exit() {
		if (ApplicationData.EP_DEBUG)
			Log.i("NowFeedClass","Exiting");
		TimerStop();
	}
		
	public void Pause() {
		if (ApplicationData.EP_DEBUG)
			Log.i("NowFeedClass","Pause");
		TimerStop();
	}
	
	public void Resume() {
		if (ApplicationData.EP_DEBUG)
			Log.i("NowFeedClass","Resume");
		TimerStart(0);
	}
	
	void TimerStart(int msec) {
		// Pending runs are removed first so that repeated starts do not stack several timers.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, msec);
	}
	
	void TimerStop() {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	void Notify() {
		if (nowFeedHandler != null)
			nowFeedHandler.NowFeedUpdate(this);
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
       		// The subclass update runs first, then the next run is queued 30000 ms later until
       		// TimerStop removes it.
       		TimerUpdate(context);
        	// repeat
       		mHandler.postDelayed(this,30000);
        }
    };
}
