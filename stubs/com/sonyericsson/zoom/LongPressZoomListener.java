// Stand-in for com.sonyericsson.zoom.LongPressZoomListener of the Sony Ericsson zoom tutorial (not served by
// any registry): touch listener of the zoom view; a drag pans, a long press followed by a drag zooms
// (dragging up zooms in, down zooms out) around the point first touched.
package com.sonyericsson.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressZoomListener implements View.OnTouchListener
{
	private enum Mode
	{
		UNDEFINED, PAN, ZOOM
	}

	private BasicZoomControl mZoomControl;
	private Mode mMode = Mode.UNDEFINED;
	private float mX;
	private float mY;
	private float mDownX;
	private float mDownY;
	private final int mLongPressTimeout;
	private final int mScaledTouchSlop;

	private final Runnable mLongPressRunnable = new Runnable()
	{
		public void run()
		{
			mMode = Mode.ZOOM;
		}
	};

	public LongPressZoomListener(Context context)
	{
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(BasicZoomControl control)
	{
		mZoomControl = control;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				v.postDelayed(mLongPressRunnable, mLongPressTimeout);
				mDownX = x;
				mDownY = y;
				mX = x;
				mY = y;
				break;

			case MotionEvent.ACTION_MOVE:
			{
				final float dx = (x - mX) / v.getWidth();
				final float dy = (y - mY) / v.getHeight();

				if (mMode == Mode.ZOOM)
				{
					mZoomControl.zoom((float)Math.pow(20, -dy), mDownX / v.getWidth(), mDownY / v.getHeight());
				}
				else if (mMode == Mode.PAN)
				{
					mZoomControl.pan(-dx, -dy);
				}
				else
				{
					final float scrollX = mDownX - x;
					final float scrollY = mDownY - y;
					final float dist = (float)Math.sqrt(scrollX * scrollX + scrollY * scrollY);
					if (dist >= mScaledTouchSlop)
					{
						v.removeCallbacks(mLongPressRunnable);
						mMode = Mode.PAN;
					}
				}

				mX = x;
				mY = y;
				break;
			}

			default:
				v.removeCallbacks(mLongPressRunnable);
				mMode = Mode.UNDEFINED;
				break;
		}
		return true;
	}
}
