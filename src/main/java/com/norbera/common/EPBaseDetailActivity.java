/*
 * Base for detail screens built on the list activity. It reads the record id and an optional title
 * from the launch extras and switches off the list features it exposes: filters, search, popover,
 * collapsible groups and the view handler. Each time the screen resumes, it counts a view of the
 * record in the user profile.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norbera.common.Defines.DefinesView;

public abstract class EPBaseDetailActivity extends EPBaseListActivity {

	private static final String TAG = "EPBaseDetailActivity";
	
	protected String mTid;
	protected String mTable;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		try
		{
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();

			// A missing extras bundle throws here; the exception is caught and logged only in
			// debug builds, and mTid stays null, so MarkViewed does nothing.
			mTid=extras.getString("uid");
			if (extras.getString("title") != null) {
				mTitle=extras.getString("title");
			}
		}
		catch (Exception e) {
			if(ApplicationData.EP_DEBUG)Log.e(TAG, "BeforeActivityCreated: "+e.getLocalizedMessage());
		}
		return true;
	}

	@Override
	protected boolean hasPopover() {
		return false;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() { return false; }
	@Override
	public void CallDidYouKnow(Context context, int index) { }
	
	@Override
	protected boolean HasHandler() {
		return false;
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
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
	protected boolean showDateFilterOption() {
		return false;
	}
	
	@Override
	protected boolean showMyProfileFilterOption() {
		return false;
	}
	@Override
	protected boolean showQuickSearch() {
		return false;
	}
	
	@Override
	protected boolean showFullSearch() {
		return false;
	}

	@Override
	protected boolean focusOnSearch() {
		return false;
	}
	
	@Override
	protected View EmptyView()
	{
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MarkViewed();
	}
	
	/**
	 * Runs only when the subclass supplies a table name and a non-empty id. It runs on every
	 * resume, so coming back to the screen counts as another view.
	 */
	public void MarkViewed()
	{
		UserProfile up=ApplicationData.GetUserProfile(this);
		if(getTableName()==null || getTableName().equals("") ||mTid==null || mTid.equals(""))
			return;
		
		UserProfileHelper.IncrementViewed(this,up,"privt", getTableName(), mTid );
	}


}
