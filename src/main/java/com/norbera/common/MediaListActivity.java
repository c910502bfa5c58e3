/*
 * Shows a list of media rows by filling in the hooks of the base list activity. The title comes
 * from the intent's "title" extra, or else from the layout named by its "url" extra. The data
 * source is built from mUrn when first needed and rebuilt on every resume. The adapter and the
 * table both come from that data source. When the data source reports a selector set, the popover,
 * quick search and popover-setting storage are switched off and the action bar is hidden.
 * Otherwise resume, popover presses and the action-bar button each refresh the filter state, the
 * filter button and the action bar.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Adapter.MediaAdapter;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

public class MediaListActivity extends EPBaseListActivity {
	private static final String TAG = "MediaListActivity";
    
	@Override
	protected MediaAdapter getExpListAdapter(){
		// The adapter is created once and cached in mExpListAdapter, bound to whatever data source
		// getDataSource() returns on that first call; later calls return the same instance.
		if (mExpListAdapter == null)
		{
			mExpListAdapter = new MediaAdapter(this,getDataSource());
		}
		return (MediaAdapter) mExpListAdapter;
	} 
	
	@Override
	protected MediaTable getTable() {
		// An empty table name gives null instead of a table lookup, so callers must handle a null
		// table.
		return getTableName().equals("") ? null : (MediaTable) ApplicationData.GetTable(this, getTableName());
	}

	@Override
	protected String getTableName() {
		// The table name is the data source's first table (index 0).
		return getDataSource().getTableName(0);
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){
		// Retrieve the title from the intent if it is available
		Bundle extras = getIntent().getExtras();
		String layoutId = "";
		if (extras != null ){
			mTitle = extras.getString("title");
			layoutId = extras.getString("url");
			// A missing "url" extra is normalised to "" so the title lookup below never receives
			// null.
			if (layoutId == null){
				layoutId = "";	
			}
		}
		// The layout title is used only when the extras gave no non-empty title, including when
		// there were no extras at all.
		if (mTitle == null || mTitle.equals("")){
			mTitle = ApplicationData.GetLayoutTitle(this,layoutId);
		}	
		// The base setup runs only after mTitle is settled, so it sees the final title.
		return super.BeforeActivityCreated(savedInstanceState);
	}

	@Override
	protected DefinesView SetHandler(DefinesView v) {
		return v;
	}

	@Override
	public void CallDidYouKnow(Context context, int id_didyouknow) {
	}
		
	@Override
	public void onPause() {
		super.onPause();
		if (searchBar != null) searchBar.onPause(this);
	}
	
	@Override
	public void onStart(){
		super.onStart();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh data source replaces the old one on each resume, and getDataSource() returns
		// this new one from then on.
		mDataSource = new MediaDataSource(this, mUrn);

		PopoverHint(""); // force it to be normal
		if (searchBar != null) searchBar.onResume(this);

		UpdateList();
		
		// In selector-set mode there is no popover (see hasPopover), so the filter and action-bar
		// refresh is skipped.
		if( !getDataSource().useSelectorSet() ) {
			popover.GetPopover().UpdateFilterState(this);
			SetFilterButton();
			actionBar.UpdateActionBar();
		}
	}
			
	 public boolean RetrieveWhereInListFromPopoverState(int id){
		return false;
	 }

    @Override
    public int OnSearchBarButtonClick(String context, String value){
    	return 0;
    }
    
	@Override
	protected String searchHint(){
		return EPUtility.CaptionOverride(this, "EP_CAPTION_QK_MEDIA", EPLocal.GetString(314));
	}

	@Override
	protected boolean showQuickSearch() {
		return !getDataSource().useSelectorSet();
	}

	@Override
	protected boolean showFullSearch() {
		return false;
	}
		    
	@Override
	protected boolean storePopoverSetting() {
		return !getDataSource().useSelectorSet();
	}

	@Override
	public boolean PopoverButtonPress(String Title,boolean bChecked) {
		// The adapter is notified after the popover has applied the press, so the list redraws
		// with the new filter before the button and action bar are updated.
		boolean b = popover.GetPopover().ButtonPress(this, Title, bChecked);
		getExpListAdapter().notifyDataSetChanged();
		SetFilterButton();
		actionBar.UpdateActionBar();
		return b;
	}
	
	@Override
	public void ActionBarButtonPressed(){
		super.ActionBarButtonPressed();
		// The where-in list and the popover filters are cleared before UpdateList, so the reloaded
		// list is unfiltered.
		getDataSource().clearWhereInList();
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);
		SetFilterButton();
		UpdateList();
		actionBar.UpdateActionBar();
	}

	@Override
	public boolean ActionBarHidden() {
		// A selector set always hides the action bar; otherwise the base class decides.
		return getDataSource().useSelectorSet() ? true : super.ActionBarHidden();
	}

	@Override
	protected boolean showScheduleFilterOption() {
		return false;
	}

	@Override
	protected boolean showEmailFilterOption() {
		return false;
	}

	@Override
	protected boolean showCreditFilterOption() {
		return false;
	}

	@Override
	protected boolean showSecondaryFilterOption() {
		return EPPopoverView.FILTERING_ENABLED(this,"media");
	}

	@Override
	protected boolean showDateFilterOption() {
		return false;
	}

	@Override
	protected View EmptyView() {
		return null;
	}

	@Override
	protected boolean allowCollapsibleGroups() {
		return false;
	}

	@Override
	protected String pinnedGroupViewTitle() {
		return null;
	}

	@Override
	protected boolean focusOnSearch() {
		return false;
	}

	@Override
	protected boolean hasPopover() {
		return !getDataSource().useSelectorSet();
	}

	@Override
	protected boolean showMyProfileFilterOption() {
		return false;
	}

	@Override
	protected String getActivityTitle() {
		if (mTitle == null || mTitle.equals("")){
			// If no title was set, it falls back to the layout title for mUrn rather than for the
			// intent's "url" extra.
			mTitle = ApplicationData.GetLayoutTitle(this,mUrn);
		}
		return mTitle;
	}

	@Override
	protected MediaDataSource getDataSource() {
		// Lazy creation covers calls that arrive before onResume has built the data source.
		if (mDataSource == null) {
			mDataSource = new MediaDataSource(this, mUrn);
		}
		return (MediaDataSource) mDataSource;
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The base teardown runs first, then the current data source is cleaned up.
    	getDataSource().cleanup();
   }
 }
