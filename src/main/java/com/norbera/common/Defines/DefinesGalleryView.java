/*
 * Builds an EPGalleryView and feeds it from the first source set: an explicit ImageAdapter, a list
 * of image strings wrapped in a new ImageAdapter, or the handler's adapter. The gallery takes the
 * explicit width and height when both are set, otherwise it matches the parent's width and wraps
 * its content height. This object listens for selections and forwards each position to the
 * handler. MoveTo and ScrollTo use the gallery directly, so BuildView must run first.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norbera.common.ApplicationData;
import com.norbera.common.EPGalleryView;
import com.norbera.common.ImageAdapter;

import java.util.ArrayList;

public class DefinesGalleryView extends DefinesView implements AdapterView.OnItemSelectedListener {
	private static final String TAG = "DefinesGalleryView";
	
	private EPGalleryView gallery = null;
	private ArrayList<String> imgList = null;
	private ImageAdapter adapter = null;
	private int width = 0;
	private int height = 0;
	private DefinesGalleryViewHandler handler = null;
	
	public DefinesGalleryView(Context context) {
		super(context);
	}
	
	public void SetWidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void SetHandler(DefinesGalleryViewHandler handler) {
		this.handler = handler;
	}
	
	public void SetImageList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}
	
	public void SetImageAdapter(ImageAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Positions at or beyond the item count are refused and only logged; valid ones are selected
	 * with animation.
	 */
	public void MoveTo(int pos) {
		if(pos < gallery.getCount()) {
			if(ApplicationData.EP_DEBUG) Log.e(TAG, "MoveTo: " + pos);
			gallery.setSelection(pos, true);
		} else {
			if(ApplicationData.EP_DEBUG) Log.e(TAG, "Unable to MoveTo: " + pos);
		}
	}
	
	/**
	 * Returns the selected child view's id rather than the adapter position, and 0 when there is
	 * no gallery or no selection.
	 */
	public int GetPos() {
		if(gallery != null) {
			if(gallery.getSelectedView() != null) {
				return gallery.getSelectedView().getId();
			}
		}
		return 0;
	}
	
	public int ScrollTo(int x) {
		gallery.scrollTo(x, 0);
		if(ApplicationData.EP_DEBUG) Log.i(TAG, "ScrollTo(" + x + ")");
		return x;
	}
	
	@Override
	public View BuildView(Context context) {
		gallery = new EPGalleryView(context);
		
		// Both sizes must be non-zero; if either is 0 the default sizing applies.
		if(width != 0 && height != 0) {
			gallery.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			gallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

	    gallery.setSpacing(20);
	    gallery.setOnItemSelectedListener(this);
		gallery.setBackgroundColor(this.bgColor);
		
		if(adapter != null) {
			gallery.setAdapter(adapter);
		} else if(imgList != null) {
			gallery.setAdapter(new ImageAdapter(context, imgList));
		} else if(handler != null) {
			gallery.setAdapter(handler.GetGalleryViewAdapter());
		}
				
		// Stored in the inherited view field as well as returned.
		this.view = gallery;
		
		return gallery;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(handler != null) {
			handler.OnItemSelected(position);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
}
