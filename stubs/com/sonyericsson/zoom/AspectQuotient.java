// Stand-in for com.sonyericsson.zoom.AspectQuotient of the Sony Ericsson zoom tutorial (not served by any
// registry): the content's aspect ratio divided by the view's, observed by the zoom control.
package com.sonyericsson.zoom;

import java.util.Observable;

public class AspectQuotient extends Observable
{
	private float mAspectQuotient;

	public float get()
	{
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight)
	{
		final float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (aspectQuotient != mAspectQuotient)
		{
			mAspectQuotient = aspectQuotient;
			setChanged();
		}
	}
}
