package com.norbera.common;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Gallery;

import java.util.ArrayList;

public class SlideGallery extends ImageActivity {
	private Gallery gv;
	String	url;

	/**
	 * The Handler is bound to the thread that constructs the activity, so posts from the worker
	 * run on that thread.
	 */
	final Handler mHandler = new Handler();
	
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	        updateDownloadOpfAndParseInUi();
	    }
	};
	
	protected void DownloadOpfAndParse() {
		// do in subclass
	}

	/**
	 * Subclasses do the download and parse off the UI thread. The UI update is then posted back
	 * through mHandler.
	 */
	protected void startDownloadOpfAndParse() {
	    Thread t = new Thread() {
	    	@Override
	        public void run() {
	            DownloadOpfAndParse();
	            /* Post the UI update from a background thread */
	            mHandler.post(mUpdateResults);
	        }
	    };
	    t.start();
	}
	
	// Interface to activity called to build or update the Activity UI
	private void updateDownloadOpfAndParseInUi() {
	}
	
	private void createViews(ArrayList<String> items) {
		gv = new Gallery(this);
		gv.setAdapter(new ImageAdapter(this, items));
		setContentView(gv);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("URL");
		}

		// A single empty entry gives the gallery one item before anything is downloaded.
		ArrayList<String> items = new ArrayList<String>();
		items.add("");
		createViews(items);
	}
}
