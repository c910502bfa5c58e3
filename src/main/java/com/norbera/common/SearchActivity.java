/*
 * Screen with a search bar above a list that searches every registered search feed on a background
 * thread. A horizontal progress dialog advances one step per feed. When the search ends, the UI
 * thread refreshes the list and shows an alert if nothing matched. BeforeActivityCreated must run
 * first, because it creates progressBar and sizes it to the feed count. bSearching,
 * currentFeedSearching and numResults are written by the worker thread and read on the UI thread.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;

public class SearchActivity extends NowActivity implements 
																								DefinesListViewHandler,
																								DefinesSearchBarViewHandler,
																								NowFeedClass.NowFeedHandler
{
	private DefinesSearchBarView searchBar = null;

	private ProgressDialog progressBar = null;
	private String searchTerm = "";
	private boolean bSearching = false;
	private int currentFeedSearching = 0;
	private int numResults = 0;


	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// The same count is used as the progress maximum, so each searched feed moves the bar one
		// step; with 5 feeds the bar runs from 0 to 5.
		final int num = ApplicationData.Get(this).GetNumSearchFeeds(this);
		
		// Register all Search Feeds
		for (int idx = 0;idx < num;++idx)
			Register(ApplicationData.GetSearchFeed(idx));
		
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(true);
        progressBar.setMessage(EPLocal.GetString(103) + " ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(num);
		return true;
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();
		// The list is kept in definesListView and added after the search bar, so both sit in one
		// linear view.
		definesListView = (DefinesListView)definesView;
		((DefinesListView)definesView).SetHandler(this);
    	searchBar = new DefinesSearchBarView(context, this, false);
    	searchBar.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
    	DefinesLinearView linearView = new DefinesLinearView(context, false);
    	linearView.AddDefinesView(searchBar, context);
    	linearView.AddDefinesView(definesListView, context);
    	return linearView;
	}

	final Runnable mFinalResults = new Runnable()
	{
			public void run()
			{
				if (ApplicationData.EP_DEBUG)
				{
					Log.i("SearchActivity","mFinalResults(" + Thread.currentThread().getId() + ")");
				}
				// bSearching is cleared before the isFinishing check, so a later click can always
				// start a new search.
				bSearching = false;
				if (isFinishing())
					return;
				progressBar.setProgress(0);
				progressBar.dismiss();
				
				// Notify the current Adapter
				GetListViewAdapter().notifyDataSetChanged();
				// numResults is the sum of GetNumItems over all feeds; the alert's button handler
				// is empty, so it only closes the dialog.
				if (numResults == 0)
				{
	    			final AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this).create();                                
	    			alertDialog.setTitle(EPLocal.GetString(77));
	    			alertDialog.setMessage(EPLocal.GetString(78));
	    			alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) { }
	    			});
	    			alertDialog.show();
				}
			}
	};
	
	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			if (ApplicationData.EP_DEBUG)
			{
				Log.i("SearchActivity","mUpdateResults(" + Thread.currentThread().getId() + ")");
			}
  		// currentFeedSearching counts finished feeds, so after 2 of 5 feeds the bar shows 2/5.
  		progressBar.setProgress(currentFeedSearching);
		}
  };
	
	/**
	 * Runs on the worker thread started by OnSearchBarButtonClick. Every feed is marked InUse
	 * before searching. An empty term returns 0 and leaves them all InUse. Otherwise the feeds are
	 * reset to not InUse once all are searched. For example, feeds holding 3, 0 and 4 items return
	 * 7.
	 */
	public int Search(String searchTerm)
  {
		if (ApplicationData.EP_DEBUG)
			Log.i("SearchActivity","Search(" + searchTerm + ")");
		// Set all the feeds to have to update if "InUse" is true
		final int num = feedList.size();
		for (int idx = 0; idx < num;++idx)
			feedList.get(idx).SetInUse(true);
		
		numResults = 0;
		currentFeedSearching = 0;		
		// Tell each feed to search
		if (!searchTerm.equals(""))
		{
			// Posted before the loop so the bar shows 0 until the first feed finishes.
			runOnUiThread(mUpdateResults);
			for (int idx = 0; idx < num;++idx)
			{
				feedList.get(idx).SetSearchTerm(this,searchTerm);
				numResults += feedList.get(idx).GetNumItems(this);
				if (ApplicationData.EP_DEBUG)
					Log.i("SearchActivity","Found feed " + idx + " = " + numResults);
				++currentFeedSearching;
				runOnUiThread(mUpdateResults);
			}
		
			for (int idx = 0; idx < num;++idx)
				feedList.get(idx).SetInUse(false);
		}
    return numResults;
  }

	@Override
	public int OnSearchBarButtonClick(String buttonName, final String term) {
		searchTerm = term;
		// While a search runs, further clicks only overwrite searchTerm and start no second
		// thread.
		if (!bSearching)
		{
			bSearching = true;
			progressBar.setProgress(0);
			progressBar.show();
			Thread t = new Thread() {
				public void run() {
					if (ApplicationData.EP_DEBUG)
					{
						Log.i("SearchActivity","run(" + Thread.currentThread().getId() + ")");
					}
					Search(searchTerm);
					runOnUiThread(mFinalResults);
				}
			};
			t.start();
		}
		return 0;
	}

	@Override
	public void NowFeedUpdate(NowFeedInterface feed)
	{
		if (ApplicationData.EP_DEBUG)
		{
			Log.i("SearchActivity","NowFeedUpdate(" + Thread.currentThread().getId() + ")");
		}
		super.NowFeedUpdate(feed);
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		if (searchBar != null)
			searchBar.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		// Any pending mFinalResults dismisses the dialog again when it runs.
		progressBar.dismiss();
		searchBar.onPause(this);
		super.onPause();
	}

	@Override
	public void OnSearchBarSelect(String searchTerm) {		
	}
	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm) {		
		return 0;
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		// Every long click is reported as handled and nothing else is done with it.
		return true;
	}

}
