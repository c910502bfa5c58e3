/*
 * Fills a list with rows of a thumbnail and a caption. It takes captions and image URLs from two
 * parallel lists, and the URL list must be at least as long as the names list, which sets the
 * count. Each getView call builds a new row and starts an ImageReceiver for its icon, sharing the
 * one callback.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SlideCustomAdapter extends BaseAdapter{
	
	private ArrayList<String> slideNames;
	private ArrayList<String> slideUrls;
	private ImageReceivedCallback imageRenderCallback;
	    
	public SlideCustomAdapter(ArrayList<String> slideNames, ArrayList<String> slideUrls, ImageReceivedCallback imageRenderCallback) {
	 this.slideNames = slideNames;
	 this.slideUrls = slideUrls;
	 this.imageRenderCallback = imageRenderCallback;
	}
	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   
	 LinearLayout wrapper = new LinearLayout(parent.getContext());
	 wrapper.setOrientation(LinearLayout.HORIZONTAL);
	    	
	 String friendUrl = slideNames.get(position);
	 String iconUrl = slideUrls.get(position);
	    	
	 ImageView icon = new ImageView(wrapper.getContext());
     icon.setMinimumHeight(64);
     icon.setMinimumWidth(96);
    	
     // The receiver object is not stored; it is given only the URL, the shared callback and the
     // icon view it loads into.
     new ImageReceiver(iconUrl, imageRenderCallback, icon);
     
 
     TextView name = new TextView(wrapper.getContext());
     name.setText(friendUrl);
        
     wrapper.addView(icon);
     wrapper.addView(name);
     
	 return wrapper;
	}
	    
	@Override
	public int getCount() {
	  return this.slideNames.size();
	}
	
	@Override
	public Object getItem(int position) {
	  return this.slideNames.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	  return position;
	}
}
