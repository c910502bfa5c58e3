/*
 * Shows a search bar over a hidden results list for one table named in the launching intent,
 * rerunning the table's quick search on every key input and listing the titles of matching rows.
 * BeforeActivityCreated reads the intent extras and resolves the table. SetHandler stacks the
 * search bar, action bar, separator and list. Each search fills the shared static idList, which
 * the list reads through NumDefinesListViewItems and DefinesListViewItemView. Tapping a row opens
 * either the user's own profile or a detail view over all found ids, and the action bar hands the
 * current term to a global search; each of these paths finishes this activity.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesListViewHandler;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;

public class SearchOverlayActivity extends NorbeRaActivity implements 
																	DefinesListViewHandler,
																	DefinesSearchBarViewHandler,
																	DefinesActionBarViewHandler
{
	/**
	 * Static, so one list of matched ids is shared by every instance; onResume clears it and each
	 * search refills it through GetItemIdsFromSearch.
	 */
	private static ArrayList<String> idList = new ArrayList<String>();

	// Intent params
	private String table = "";
	/**
	 * Localized default hint, kept unless the intent supplies a "hint" extra.
	 */
	private String hint = EPLocal.GetString(314);
	private boolean bPost = false;
	private String search_term="";
	private String myId = "";
	private boolean bReplaceApostrophe = false;
	
	private DefinesSearchBarView searchBar = null;
	protected DefinesActionBarView actionBar = null;
	boolean actionBarHidden = true;
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private EPTable epTable = null;
	
	
	/*
	 * Read the intent params and look up the table
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// When the intent has no extras, getExtras returns null and the first getString throws;
		// the catch keeps every default, so table stays empty.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras.getString("table")!=null)
				table = extras.getString("table");
			
			if (extras.getString("hint")!=null)
				hint = extras.getString("hint");
			
			// Missing boolean extras read as false.
			bReplaceApostrophe = extras.getBoolean("replaceApostrophe");
			
			bPost = extras.getBoolean("bPost");
		}catch (Exception e) {
			if (ApplicationData.EP_DEBUG)
				Log.e("SearchOverLayActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		epTable = ApplicationData.GetTable(this,table);
		
		// Only the user table needs the caller's own id, which DefinesListViewOnItemClick uses to
		// send the current user's own row to the profile screen.
		if(table.equals("user"))
		{
			myId = ApplicationData.GetUserProfile(this).GetMyId();
		}
		
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();
		definesListView = new DefinesListView(context);
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetSeparator(true);
		// The list starts hidden and is shown by the search handlers once a term is long enough.
		definesListView.SetVisible(false);
		definesListView.SetHandler(this);
		// Asks the window to keep the soft keyboard shown so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        searchBar = new DefinesSearchBarView(context, this, false);
        searchBar.SetHint(hint);		
        
        actionBar = new DefinesActionBarView(context, this);
        actionBar.SetHidden(true);
        DefinesLinearView linearView = new DefinesLinearView(context, false);
        linearView.SetBackgroundColor(Color.TRANSPARENT);
        linearView.AddDefinesView(searchBar, context);
        linearView.AddDefinesView(actionBar, context);
        linearView.AddDefinesView(new DefinesSeparatorView(context), context);
        linearView.AddDefinesView(definesListView, context);
        return linearView;
	}

	@Override
	public View DefinesListViewItemView(View v, int index) 
	{	
		// Builds a fresh title-only row on each call: the main table data for the id at this index
		// is loaded into a new data object and its title is shown on one line. The passed-in view
		// v is not reused.
		TableData tableData = epTable.CreateDataObject();
		String idStr = idList.get(index);
		epTable.GetTableDataMainOnly(idStr, tableData);
		
		// Create the title label view
        DefinesTextView titleView = new DefinesTextView(this);
        titleView.SetGravity(Gravity.LEFT);
        titleView.SetBackgroundColor(Color.TRANSPARENT);
        titleView.SetBold(false);
        titleView.SetSingleLine(true);
        // Hard coded size
        titleView.SetTextSize(18);
        titleView.SetText(epTable.GetTitleFromData(tableData));
        return titleView.BuildView(this);		

	}

	@Override
	public int NumDefinesListViewItems() {
		return idList.size();
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) 
	{
		String idStr = idList.get(pos);
		if((table.equals("user"))&&(idList.get(pos).equals(myId)))
		{
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, getBaseContext(), myId, table);
		}
		else
		{
			// Passes the whole idList along with the chosen id, plus the bPost flag read from the
			// intent.
			NorbeRaLaunchFactory.LaunchDetailViewActivity(this, getBaseContext(), idStr, idList, table,bPost);
		}
		// Either launch ends this overlay.
		finish();
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		return true;
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}
		    
	@Override
	public int OnSearchBarButtonClick(String buttonName, final String term) {
		if (buttonName.equals("ok"))
		{
			// Fills idList with ids matching the term in the table's quick-search fields; the
			// adapter refresh then redraws the list from it.
			epTable.GetItemIdsFromSearch(term,epTable.GetTableQuickSearchFields(),idList);

			GetListViewAdapter().notifyDataSetChanged();
			// Unlike key input, any non-empty term shows the list here; an empty term hides it and
			// sets actionBarHidden.
			if(term.length()>0)
				definesListView.SetVisible(true);
			else
			{
				definesListView.SetVisible(false);
				actionBarHidden=true;
			}
			
			searchBar.HideKeyboard(this);
			return idList.size();
		}
		else if (buttonName.equals("cancel"))
		{
			definesListView.SetVisible(true);
			finish();
		}
		return 0;
	}

	
	@Override
	public int OnSearchBarButtonKeyInput(String term) 
	{
		// When the intent asked for it, every straight apostrophe becomes U+2019 before searching,
		// so "don't" is searched as "don’t".
		if (bReplaceApostrophe) {
    		term=term.replace("'", "\u2019");
    		
		}
		
		epTable.GetItemIdsFromSearch(term,epTable.GetTableQuickSearchFields(),idList);

		GetListViewAdapter().notifyDataSetChanged();
		// Requires at least two characters: "a" hides the list, while "ab" shows it and unhides
		// the action bar.
		if(term.length()>1)
		{
			definesListView.SetVisible(true);
			actionBar.SetHidden(false);
		}
		else
		{
			definesListView.SetVisible(false);
		}
		
		// Kept for ActionBarButtonPressed; only key input updates it, not the ok button.
		search_term = term;
		return idList.size();
	}
		

	@Override
	public void OnSearchBarSelect(String searchTerm) {}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Starts each resume with an empty result list, since idList is static and may still hold
		// ids from an earlier search.
		idList.clear();
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public boolean ActionBarHidden() {
		return actionBarHidden;
	}	

	@Override
	public int ActionBarHeight() {
		return 45;
	}

	@Override
	public String ActionBarIcon() {
		return "button_action_search_xml";
	}

	@Override
	public String ActionBarText() {
		String msg = EPLocal.GetString(380);
		return msg;
	}
	
	@Override
	public void ActionBarButtonPressed() {
		// Hands the last typed term and the table name to the global search, then closes the
		// overlay.
		NorbeRaLaunchFactory.LaunchGlobalSearchActivity(this, table, search_term, null);
		finish();
	}	

}
