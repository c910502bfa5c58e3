// Stand-in for com.sonyericsson.zoom.ImageZoomView of the Sony Ericsson zoom tutorial (not served by any
// registry), with the tree's ImageZoomViewHandler hook: a View that draws its bitmap by the zoom state and
// the aspect quotient, and tells its handler the visible part of the image (fractions of the image) on change.
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws its bitmap scaled by the observed ZoomState and by its own AspectQuotient, which setImage
 * and onLayout recompute from the view and bitmap sizes. On each zoom state change it passes the
 * visible region, as fractions of the image, to the handler set by SetImageZoomViewHandler, then
 * redraws.
 */
public class ImageZoomView extends View implements Observer
{
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private final AspectQuotient mAspectQuotient = new AspectQuotient();
	private Bitmap mBitmap;
	private ZoomState mState;
	private ImageZoomViewHandler mHandler;

	public ImageZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetImageZoomViewHandler(ImageZoomViewHandler handler)
	{
		mHandler = handler;
	}

	public void setImage(Bitmap bitmap)
	{
		mBitmap = bitmap;
		mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(), mBitmap.getHeight());
		mAspectQuotient.notifyObservers();
		invalidate();
	}

	public void setZoomState(ZoomState state)
	{
		if (mState != null)
			mState.deleteObserver(this);
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	public AspectQuotient getAspectQuotient()
	{
		return mAspectQuotient;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap != null && mState != null)
		{
			final float aspectQuotient = mAspectQuotient.get();
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			final int bitmapWidth = mBitmap.getWidth();
			final int bitmapHeight = mBitmap.getHeight();
			final float panX = mState.getPanX();
			final float panY = mState.getPanY();
			final float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
			final float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

			// part of the bitmap shown, and where it goes in the view
			mRectSrc.left = (int)(panX * bitmapWidth - viewWidth / (zoomX * 2));
			mRectSrc.top = (int)(panY * bitmapHeight - viewHeight / (zoomY * 2));
			mRectSrc.right = (int)(mRectSrc.left + viewWidth / zoomX);
			mRectSrc.bottom = (int)(mRectSrc.top + viewHeight / zoomY);
			mRectDst.left = getLeft();
			mRectDst.top = getTop();
			mRectDst.right = getRight();
			mRectDst.bottom = getBottom();

			// keep the source rectangle within the bitmap
			if (mRectSrc.left < 0)
			{
				mRectDst.left += -mRectSrc.left * zoomX;
				mRectSrc.left = 0;
			}
			if (mRectSrc.right > bitmapWidth)
			{
				mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
				mRectSrc.right = bitmapWidth;
			}
			if (mRectSrc.top < 0)
			{
				mRectDst.top += -mRectSrc.top * zoomY;
				mRectSrc.top = 0;
			}
			if (mRectSrc.bottom > bitmapHeight)
			{
				mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
				mRectSrc.bottom = bitmapHeight;
			}

			canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mBitmap != null)
		{
			mAspectQuotient.updateAspectQuotient(right - left, bottom - top, mBitmap.getWidth(), mBitmap.getHeight());
			mAspectQuotient.notifyObservers();
		}
	}

	// the zoom state changed
	public void update(Observable observable, Object data)
	{
		if (mHandler != null)
		{
			final float aspectQuotient = mAspectQuotient.get();
			final float halfW = .5f / mState.getZoomX(aspectQuotient);
			final float halfH = .5f / mState.getZoomY(aspectQuotient);
			mHandler.Update(mState.getPanX() - halfW, mState.getPanY() - halfH, mState.getPanX() + halfW, mState.getPanY() + halfH);
		}
		invalidate();
	}
}
