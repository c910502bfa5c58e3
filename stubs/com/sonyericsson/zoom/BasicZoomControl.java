// Stand-in for com.sonyericsson.zoom.BasicZoomControl of the Sony Ericsson zoom tutorial (not served by any
// registry): changes a ZoomState by zoom and pan steps, keeping zoom and pan within limits.
package com.sonyericsson.zoom;

import java.util.Observable;
import java.util.Observer;

public class BasicZoomControl implements Observer
{
	private static final float MIN_ZOOM = 1;
	private static final float MAX_ZOOM = 16;

	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient;

	public void setAspectQuotient(AspectQuotient aspectQuotient)
	{
		if (mAspectQuotient != null)
			mAspectQuotient.deleteObserver(this);
		mAspectQuotient = aspectQuotient;
		mAspectQuotient.addObserver(this);
	}

	public ZoomState getZoomState()
	{
		return mState;
	}

	// zoom by factor f keeping the point (x, y), given in fractions of the view, where it is
	public void zoom(float f, float x, float y)
	{
		final float aspectQuotient = mAspectQuotient.get();
		final float prevZoomX = mState.getZoomX(aspectQuotient);
		final float prevZoomY = mState.getZoomY(aspectQuotient);

		mState.setZoom(mState.getZoom() * f);
		limitZoom();

		final float newZoomX = mState.getZoomX(aspectQuotient);
		final float newZoomY = mState.getZoomY(aspectQuotient);
		mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / newZoomX));
		mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / newZoomY));
		limitPan();

		mState.notifyObservers();
	}

	// pan by (dx, dy), given in fractions of the view
	public void pan(float dx, float dy)
	{
		final float aspectQuotient = mAspectQuotient.get();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspectQuotient));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspectQuotient));
		limitPan();

		mState.notifyObservers();
	}

	private float getMaxPanDelta(float zoom)
	{
		return Math.max(0f, .5f * ((zoom - 1) / zoom));
	}

	private void limitZoom()
	{
		if (mState.getZoom() < MIN_ZOOM)
			mState.setZoom(MIN_ZOOM);
		else if (mState.getZoom() > MAX_ZOOM)
			mState.setZoom(MAX_ZOOM);
	}

	private void limitPan()
	{
		final float aspectQuotient = mAspectQuotient.get();
		final float zoomX = mState.getZoomX(aspectQuotient);
		final float zoomY = mState.getZoomY(aspectQuotient);
		final float panMinX = .5f - getMaxPanDelta(zoomX);
		final float panMaxX = .5f + getMaxPanDelta(zoomX);
		final float panMinY = .5f - getMaxPanDelta(zoomY);
		final float panMaxY = .5f + getMaxPanDelta(zoomY);

		if (mState.getPanX() < panMinX)
			mState.setPanX(panMinX);
		if (mState.getPanX() > panMaxX)
			mState.setPanX(panMaxX);
		if (mState.getPanY() < panMinY)
			mState.setPanY(panMinY);
		if (mState.getPanY() > panMaxY)
			mState.setPanY(panMaxY);
	}

	// the aspect quotient changed (new image or view size): keep the state within the new limits
	public void update(Observable observable, Object data)
	{
		limitZoom();
		limitPan();
	}
}
