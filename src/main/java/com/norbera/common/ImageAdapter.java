/*
 * Supplies Gallery cells that each show one remote slide image. getView builds the image URL from
 * the path list and starts an ImageReceiver thread for it. The received bitmap is applied on the
 * UI thread of myContext, which must be an Activity for the cast in onImageReceived to succeed.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements  ImageReceivedCallback{
	
	private ArrayList<String> items;
	private Context myContext;

	@Override
	public void onImageReceived(Activity activity,
			ImageDisplayer imageDisplayer) {
		((Activity)myContext).runOnUiThread(imageDisplayer);

	}

	public ImageAdapter(Context c, ArrayList<String>  paths) {
		myContext = c;
		this.items = paths;
	}

	public int getCount() {
		return items.size();	
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
		    ImageView iv = new ImageView(myContext);

		    try
		    {
		    	String url = items.get(position);
		    	// Slide numbers are one-based: position 0 with path "p" gives
		    	// "p/OEBPS/images/slide1.png".
		    	url=url+"/OEBPS/images/"+"slide"+(position+1)+".png";
		        iv.setMinimumHeight(320);
		        iv.setMinimumWidth(480);
		        // The receiver starts its own thread in its constructor, so this view is returned
		        // before its image arrives.
		        new ImageReceiver(url,this,iv);
		    } 
		    catch (Exception e) 
		    {
		        throw new RuntimeException(e);
		    }

		    iv.setScaleType(ImageView.ScaleType.FIT_XY);
		    iv.setLayoutParams(new Gallery.LayoutParams(150, 150));
		   
		    return iv;
		    
		}

		/**
		 * The scale halves for each step away from the centre, whichever the direction: offset 2
		 * gives 0.25. focused is ignored.
		 */
		public float getScale(boolean focused, int offset)
		{
		    /* Formula: 1 / (2 ^ offset) */
		    return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		}

}
