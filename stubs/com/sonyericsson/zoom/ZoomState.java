// Stand-in for com.sonyericsson.zoom.ZoomState of the Sony Ericsson "Android one finger zoom" tutorial
// (not served by any registry): the zoom and pan of a zoomable image, observed by its view.
package com.sonyericsson.zoom;

import java.util.Observable;

public class ZoomState extends Observable
{
	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getPanX()
	{
		return mPanX;
	}

	public float getPanY()
	{
		return mPanY;
	}

	public float getZoom()
	{
		return mZoom;
	}

	public void setPanX(float panX)
	{
		if (panX != mPanX)
		{
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY)
	{
		if (panY != mPanY)
		{
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom)
	{
		if (zoom != mZoom)
		{
			mZoom = zoom;
			setChanged();
		}
	}

	// zoom along x and y relative to the view: the wider side of the content fits the view at zoom 1
	public float getZoomX(float aspectQuotient)
	{
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	public float getZoomY(float aspectQuotient)
	{
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
