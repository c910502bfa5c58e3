/*
 * Draws an EPImageView clipped to the largest circle centred in its bounds, with a square size
 * fixed in pixels.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.ViewGroup;

//
// EPImageViewRound
//
// EPImageView of a given size in px, drawn inside a circle
//
public class EPImageViewRound extends EPImageView
{
	private final Path mCircle = new Path();

	public EPImageViewRound(Context context, int sizePx, Interface epImageViewInterface)
	{
		super(context, epImageViewInterface);
		setLayoutParams(new ViewGroup.LayoutParams(sizePx, sizePx));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth();
		float h = getHeight();
		mCircle.reset();
		// The radius is half the shorter side: a 120×80 view gets radius 40 at (60, 40).
		mCircle.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
