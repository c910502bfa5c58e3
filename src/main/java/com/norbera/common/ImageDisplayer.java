/*
 * Runnable, run on the UI thread, that shows the bitmap in the view, or else a nonzero default
 * resource, or else leaves the view unchanged.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageDisplayer implements Runnable{


	public ImageView view;
	public Bitmap bmp;
	public int defaultImgRes;
	
	public ImageView GetCurrentImageView() {
		return this.view;
	}
	
	public ImageDisplayer(ImageView inView, Bitmap bitmap, int defaultImage){
		view = inView;
		bmp = bitmap;
		defaultImgRes = defaultImage;
	}
	@Override
	public void run() {
		if(bmp!=null)
			view.setImageBitmap(bmp);
		else
			if (defaultImgRes!=0)
				view.setImageResource(defaultImgRes);
	}

}
