/*
 * Lists agenda sessions in one tab per date, filtered through selector sets on the shared "agenda"
 * table. At creation the URN from the intent extras picks a mode (day, id list, schedule, credit
 * or filter). BuildAgendaIdList then asks the table for the dates that match and, for each date,
 * the matching session ids. These fill dateArray and the parallel agendaList, which the tab bar,
 * the pinned date header and the tab list view all read. Popover and action-bar filter changes run
 * UpdateList to rebuild ids, tabs and header. onResume installs the override selector set,
 * category selector and WhereIn ids on the shared table, and onPause and onDestroy remove them.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesTabListView;
import com.norbera.common.Defines.DefinesTabListViewHandler;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPTime;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.View.AgendaTabBar;
import com.norbera.common.View.SessionItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaTabActivity extends NorbeRaActivity implements DefinesTabListViewHandler, View.OnClickListener, PopoverView.PopoverViewHandler, DefinesActionBarViewHandler, AgendaTabBar.AgendaTabBarHandler{

	protected AgendaTabBar tabBar;
	private AgendaTable agendaTable;
	private EPPopoverView popoverView;
	/**
	 * Category from the "type" extra; when non-empty, onResume forces it into the "categoryid"
	 * selector and onPause swaps it back for userCategory.
	 */
	private String category = "";
	private String userCategory = "";
	/**
	 * Date string of the selected tab; getCurrentTab turns it back into an index, so the selection
	 * follows the date when a rebuild shifts the tabs.
	 */
	private String currTabDate = "";
	private AgendaData agendaData = new AgendaData();
	private ArrayList <String> dateArray = new ArrayList<String>();
	/**
	 * Session ids that restrict the table query; filled from an id URN, the user profile's
	 * schedule or credit list, or the table's WhereIn after a filter; while non-empty,
	 * SetFilterButton leaves the button alone.
	 */
	private ArrayList <String> whereInList = new ArrayList<String>();
	private CategoriesXml catXml;
	/**
	 * Cache of loaded session rows keyed by id; DefinesTabListViewItemView stops adding once it
	 * holds 20 entries.
	 */
	private Map <String, AgendaData> map = new HashMap<String, AgendaData>();
	private String title = "";
	private String urn = "";
	private DefinesTabListView definesTabListView = null;
	/**
	 * Set by an id-list URN so SetShowSubsessions never restricts to top-level sessions.
	 */
	boolean bIdList = false;
	boolean bUseWhereIn = false;
	boolean bIncludePopover = true;
	boolean bViewStarted = false;
	/**
	 * When true, selectors go to this screen's private set instead of the table's global set.
	 */
	boolean bUseOverrideSelectorSet = false;
	/**
	 * A one-element array because AgendaTable.SetOverrideSelectorSet takes an array.
	 */
	private SelectorSet[] overrideSelectorSet = new SelectorSet[1];
	/**
	 * Creates the private set on first use, then returns it when the override flag is on;
	 * otherwise agendaTable must already be loaded to supply its global set.
	 */
	SelectorSet GetSelectorSet() {
		if (overrideSelectorSet[0] == null) {
			overrideSelectorSet[0] = new SelectorSet();
		}
		if (bUseOverrideSelectorSet) {
			return overrideSelectorSet[0];
		}
		return agendaTable.GetGlobalSelectorSet();
	}
	/**
	 * Empties each per-date id list and then the outer list, leaving no tabs of ids.
	 */
	public void ClearSessions() {
		int idx = 0;
		for (idx = 0; idx < agendaList.size(); ++idx) {
			agendaList.get(idx).clear();
		}
		agendaList.clear();
	}
	public void OnFilterClick() {
		Context context = getBaseContext();
		// The date selector is dropped before the filter screen opens, so it works on every date;
		// table data is cleared after the launch.
		agendaTable.ClearSelector("date");
		String urn = ApplicationData.Get(context).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, urn);
		agendaTable.ClearTableData();
	}
	@Override
	protected boolean HasHandler() {
		return false;
	}
	@Override
	protected DefinesView SetHandler(DefinesView handler) {
		return handler;
	}

	protected LinearLayout mainLayout;
	private DefinesActionBarView actionBar;
	private View pinnedGroup;
	protected DefinesEPPopoverView popover;
	@Override
	protected boolean CreateList(Context context) {
		
		// The white root holds a vertical column (header, action bar, then tab bar, pinned date
		// and list); the popover is added last so it draws on top.
		RelativeLayout				relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			      RelativeLayout.LayoutParams.FILL_PARENT));
		relLayout.setBackgroundColor(Color.WHITE);

		LinearLayout 	parentLayout = new LinearLayout(context);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			      RelativeLayout.LayoutParams.FILL_PARENT));
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			      RelativeLayout.LayoutParams.WRAP_CONTENT));
		parentLayout.addView(topLayout);

		// The header must exist before SetPopover, which reads its height and sets its filter
		// button.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetTitle(title);
		SetFilterButton();
		
		SetPopover();
		
		topLayout.addView(resultsHeaderView.BuildView(this));
		
		actionBar = new DefinesActionBarView(this, this);
		topLayout.addView(actionBar.BuildView(this));
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			      LinearLayout.LayoutParams.FILL_PARENT));

		
		// Ids and dates must be built before CreateTabs, which makes one tab per dateArray entry.
		BuildAgendaIdList();
		tabBar = new AgendaTabBar(this, this);
		CreateTabs();
		mainLayout.addView(tabBar);

		int currTab = GetDefaultTab();
		tabBar.SetTab(currTab);
		if (hideTabBar()) {
			tabBar.setVisibility(View.GONE);
		}
		
		// Must be created before UpdatePinnedGroup, which looks up its TextView with id 201.
		pinnedGroup = NorbeRaViewFactory.CreateGroupViewNoArrow(getBaseContext());
		UpdatePinnedGroup();
		mainLayout.addView(pinnedGroup);
		
		definesTabListView = new DefinesTabListView(this, currTab, this);
		definesTabListView.HideDividers();
		mainLayout.addView(definesTabListView.BuildView(this));
		
		parentLayout.addView(mainLayout);
		relLayout.addView(parentLayout);
		if (popover != null) {
			relLayout.addView(popover.BuildView(context));
		}
		setContentView(relLayout);
		
		return true;
	}
	
	/**
	 * Maps currTabDate to its tab index. With dates [A,B,C] and currTabDate B it returns 1; if
	 * currTabDate is not listed, it resets to A and returns 0; if there are no dates, it becomes
	 * "" and returns 0.
	 */
	private int getCurrentTab() {
		if (dateArray == null || dateArray.size() == 0) {
			currTabDate = "";
			return 0;
		}
		if (dateArray.contains(currTabDate)) {
			return dateArray.indexOf(currTabDate);
		}
		currTabDate = dateArray.get(0);
		return 0;
	}
	/**
	 * Builds parallel name, label and icon lists of menu entries; secondary filters are shown only
	 * when no URN was given.
	 */
	private void SetPopover() {
		boolean bShowSecondaryFilters = true;
		if (urn.length() > 0) {
			bShowSecondaryFilters = false;
		}	
		// count holds only the entries added here, and it is passed apart from nameList.size(),
		// which is taken after FillFilters runs.
		int count = 0;
		ArrayList <String> nameList = new ArrayList<String>();
		ArrayList <String> labelList = new ArrayList<String>();
		ArrayList <String> iconList = new ArrayList<String>();
		ArrayList <Boolean> stateList = new ArrayList<Boolean>();
		nameList.add("like");
		labelList.add(EPLocal.GetString(310));
		iconList.add("menu_star");
		count++;
		nameList.add("note");
		labelList.add(EPLocal.GetString(145));
		iconList.add("menu_note");
		count++;
		if (ApplicationData.Get(this).EP_HIDE_SCHEDULE_BUTTON == false) {
			nameList.add("schedule");
			labelList.add(EPLocal.GetString(311));
			iconList.add("menu_schedule");
			count++;
		}
		// The credit label is built as prefix, space, configured caption, space.
		if (ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true")) {
			String creditString = EPLocal.GetString(312);
			creditString += " ";
			creditString += ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
			creditString += " ";
			nameList.add("credit");
			labelList.add(creditString);
			iconList.add("menu_credits");
			count++;
		}
		EPPopoverView.FillFilters(this, "agenda", nameList, labelList, iconList, stateList, bShowSecondaryFilters, !bUseOverrideSelectorSet);
		// The id, schedule and credit URN modes clear bIncludePopover in ResetDataBasedOnUrn,
		// which runs before CreateList, so those screens get no popover.
		if (bIncludePopover) {
			popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, count, nameList.size(), resultsHeaderView.GetHeight(), "agenda", !bUseOverrideSelectorSet, this);
			SetFilterButton();
		}
	}
	protected void CreateTabs() {
		tabBar.ClearTabs();
		int idx;
		for (idx = 0; idx < dateArray.size(); idx++) {
			tabBar.AddTab(dateArray.get(idx));
		}
	}
	protected String GetTitle() {
		return EPUtility.CaptionOverride(this, "EP_CAPTION_SESSIONS", EPLocal.GetString(107));
	}
	/**
	 * Picks today's tab, using the conference-time date in YYYY-MM-DD form. With dateArray [d1,d2]
	 * and today d2 it returns 1; if today is absent it returns 0 and selects d1.
	 */
	private int GetDefaultTab() {
		int idx = 0;
		String todayDate = EPTime.GetDateTime(this, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);	
		if (dateArray == null || dateArray.size() == 0) {
			currTabDate = "";
			return 0;
		}
		idx = dateArray.indexOf(todayDate);
		if (idx != -1) {
			currTabDate = dateArray.get(idx);
		} else {
			idx = 0;
			currTabDate = dateArray.get(0);
		}
		return idx;
	}
	
	/**
	 * One list of session ids per dateArray entry, at the same index as its tab.
	 */
	protected List <List <String> > agendaList = new ArrayList <List <String> >();
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		catXml = ApplicationData.GetCategoriesXml(getBaseContext());
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			urn = extras.getString("url");
			category = extras.getString("type");
			ResetDataBasedOnUrn();
		}				
		// Missing extras become defaults only after the URN has been applied.
		if (title == null || title.equals("")) {
			title = GetTitle();
		}
		if (category == null) {
			category = "";
		}
		if (urn == null) {
			urn = "";
		}
		return true;
	}
	
	//Applies the settings encoded in the URN; also called from onResume
	public void ResetDataBasedOnUrn() {
		// One-element arrays act as out parameters filled by ParseURNForTypeAndActivity.
		ArrayList <String> valueList = new ArrayList<String>();
		String [] activityStr = new String[1];
		String [] typeStr = new String[1];
		
		if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList)) {
			if (activityStr[0].equals("agenda") && typeStr[0].equals("day")) {
				if (valueList.size() > 0) {
					String date = valueList.get(0);
					// A day URN whose first value is "all" removes any category restriction.
					if (date.length() > 0 && date.equals("all")) {
						GetSelectorSet().Clear("categoryid");
					}
				}
			} else if (activityStr[0].equals("agenda") && typeStr[0].equals("id") && valueList.size() > 0) {
	 			// An id URN uses a private selector set and the given ids as WhereIn, with no
	 			// popover.
	 			bIdList = true;
	 			bUseOverrideSelectorSet = true;
	 			whereInList.clear();
				int idx = 0;
	 			for (idx = 0; idx < valueList.size(); ++idx) {
	 				whereInList.add(valueList.get(idx));
	 			}
	 			bIncludePopover = false;
			} else if (activityStr[0].equals("agenda") && typeStr[0].equals("schedule") ) {
				// Schedule ids come from the user profile; with none, a message is shown, and a
				// non-root screen closes while a root screen just empties its lists.
				ArrayList <String> idList = new ArrayList<String>();
				ApplicationData.GetUserProfile(this).GetFieldArrayFromType("agenda", "schedule", idList);
				whereInList = idList;
				bUseWhereIn = true;
				if (whereInList.size() == 0) {
					Toast.makeText(this, EPLocal.GetString(99), Toast.LENGTH_LONG).show();
					if (IsRoot() == false) {
						finish();
					} else {
						ClearSessions();
					}
				}
				bIncludePopover = false;
			} else if (EPUtility.ParseURN(urn, "agenda", "credit", valueList)) {
				// Credit ids come from the user profile; with none, the screen closes after a
				// message.
				ArrayList <String> idList = new ArrayList<String>();
				ApplicationData.GetUserProfile(this).GetFieldArrayFromType("agenda", "credit", idList);
				whereInList = idList;
				if (whereInList.size() == 0) {
					Toast.makeText(this, "You have no credit", Toast.LENGTH_LONG).show();
					finish();
				}
				bIncludePopover = false;
				
			} else if (activityStr[0].equals("agenda") && typeStr[0].equals("filter")) {
				// Builds a private selector set from the URN over the table's filterable fields,
				// installs it, then moves the table's WhereIn ids into whereInList and clears them
				// on the table.
				bUseOverrideSelectorSet = true;
				overrideSelectorSet[0] = new SelectorSet();
				overrideSelectorSet[0].initWithURN(urn, agendaTable.FilterableFieldList());
				agendaTable.SetOverrideSelectorSet(overrideSelectorSet);
				agendaTable.GetWhereIn(whereInList);
				agendaTable.ClearWhereIn();
			}
		}
	}
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	@Override
	public void onClick(View v) {
		Context context = getBaseContext();

		// getTag() is called without a null check, so every view routed here must carry a tag.
		if (v.getTag().equals("results:filter")) {
			popover.GetPopover().Show();
			DidYouKnow(context, "FilterClick", EPLocal.GetString(207));
		} else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}

	}
	@Override
	public void CallDidYouKnow(Context context, int nSession) { }
	/**
	 * Scans the category elements linearly for one whose "s" attribute equals type and returns its
	 * "id", or null when none matches.
	 */
	public String GetCategoryId(String type) {
		int idx = 0;
		int num = catXml.GetNumSubItems(0);
		for (idx = 0; idx < num; ++idx) {
			NorbeRaElement elem = catXml.GetElement(idx);
			String s = elem.GetAttribute("s");
			if (type.equals(s)) {
				String id = elem.GetAttribute("id");
				return id;
			}
		}
		return null;
	}
	
	private ExpListAdapter expListViewAdapter = null;
	@Override
	public ExpListAdapter GetTabListViewAdapter(DefinesExpListViewHandler handler) {
		// Made once; the handler from the first call is kept for every later call.
		if (expListViewAdapter == null) {
			expListViewAdapter = new ExpListAdapter(handler);
		}
		return expListViewAdapter;
	}
	/**
	 * Sets the pinned header to the selected tab's date. When dateArray has no entry for that
	 * index, the date comes from the first session of that tab's list, if the list holds more than
	 * one id.
	 */
	private void UpdatePinnedGroup() {
		String date = null;
		int currTab = getCurrentTab();
		if (dateArray != null && currTab < dateArray.size()) {
			date = dateArray.get(currTab);
		} else {
			if (currTab < agendaList.size() && agendaList.get(currTab).size() > 1) {
				agendaTable.GetTableData(agendaList.get(currTab).get(0), agendaData);
			}
			date = agendaData.GetDate();
		}
		if (date != null) {
			// These two values are replaced by "1.0" before the date is localized.
			if (date.equals("1.0 Credit") || date.equals("Advanced")) {
				date = "1.0";
			}
		}
		String title = EPUtility.GetLocalizedLongDate2(this, date);
		if (ApplicationData.EP_DEBUG) {
			if (ApplicationData.EP_DEBUG)
				Log.i("AgendaViewActivity", "Agenda Date Title: " + title);
		}
		TextView tv = (TextView) pinnedGroup.findViewById(201);
		tv.setText(title);
		tv.invalidate();
	}
	@Override
	public View DefinesTabListViewGroupItemView(View convertView, int tabNum, boolean isExpanded) {
		return new FrameLayout(this);
	}
	
	//Session rows; up to 20 sessions are cached in map
	@Override
	public View DefinesTabListViewItemView(View convertView, int tabNum, int item, boolean bLastCellInGroup) {
		String id = agendaList.get(tabNum).get(item);
		AgendaData data = map.get(id);	//retrieve the SESSION
		// On a cache miss the row is always loaded; it is stored only while the cache holds fewer
		// than 20 entries.
		if (data == null) {
			data = new AgendaData();
			if (map.size() < 20) {
				agendaTable.GetTableData(id, data);
				map.put(id, data);
			} else {
				agendaTable.GetTableData(id, data);
			}
		}
		// Odd rows get the zebra shade: items 1 and 3 do, items 0 and 2 do not.
		boolean bZebra = (item % 2 == 1);
		convertView = SessionItemView.ViewHolder.CreateView(this, convertView);
		SessionItemView.ViewHolder vh = (SessionItemView.ViewHolder) convertView.getTag();
		vh.fill(this, data, bZebra );
		return convertView;
	}
	@Override
	public void DefinesTabListViewOnItemClick(View convertView, int tabNum, int item) {
		NorbeRaLaunchFactory.LaunchSessionViewActivity(this, agendaList.get(tabNum).get(item), null);
	}
	@Override
	public void DefinesTabListViewOnItemLongClick(View v, int tabNum, int item) {
		// Toggles the session's scheduled state, then redraws the list so rows show the new state.
		if (SessionDetailActivity.ScheduleSessionExists(this, agendaList.get(tabNum).get(item) )) {
			SessionDetailActivity.ScheduleSessionRemove(this, agendaList.get(tabNum).get(item));				
		} else {
			SessionDetailActivity.ScheduleSessionAdd(this, agendaList.get(tabNum).get(item) );
		}
		GetTabListViewAdapter(definesTabListView).notifyDataSetChanged();
	}
	/**
	 * Total ids over all tabs; PopoverButtonPress uses 0 to detect a filter that matches nothing.
	 */
	public int NumDefinesTabListViewItemsAllGroups() {
		int idx = 0, total = 0;
		for (idx = 0; idx < agendaList.size(); ++idx) {
			total += agendaList.get(idx).size();
		}
		return total;
	}
	@Override
	public int NumDefinesTabListViewItems(int tabNum) {
		// Refreshes the parent selector on every count request; a tab of -1 or past the end
		// reports 0 items.
		SetShowSubsessions();
		if (tabNum == -1 || tabNum >= agendaList.size()) {
			return 0;
		}
		int size = 0;
		size = agendaList.get(tabNum).size();

		return size;
	}
	/**
	 * Order matters: the ids and dates are rebuilt first, then the tabs, then the index is
	 * resolved from currTabDate, and only then are the header and list refreshed.
	 */
	private void UpdateList() {
		SetFilterButton();
		ClearSessions();
		BuildAgendaIdList();
		CreateTabs();
		int currTab = getCurrentTab();
		definesTabListView.SetTabNumber(currTab);
		tabBar.SetTab(currTab);
		UpdatePinnedGroup();
		GetTabListViewAdapter(definesTabListView).notifyDataSetChanged();			
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this screen's WhereIn ids from the shared table.
		agendaTable.ClearWhereIn();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Undoes the forced category: clears it and restores the user's earlier value, if there
		// was one.
		if (category.length() > 0) {
			GetSelectorSet().Clear("categoryid");
			if (userCategory.length() > 0) GetSelectorSet().Add("categoryid", userCategory);
		}
		// The private set and WhereIn ids are removed from the shared table while this screen is
		// paused; onResume installs them again.
		if (bUseOverrideSelectorSet) {
			agendaTable.ClearOverrideSelectorSet();
		}
		agendaTable.ClearWhereIn();
	}
	// Handle screen rotation/change
	private Parcelable	storeListState = null;
	private int			storeListPosition = 0;
	private int			storeItemPosition = 0;

	
	
	@Override
	public void onResume() {
		super.onResume();
		if (bUseOverrideSelectorSet) {
			// Hands the table a new one-element array that points to the same private selector
			// set.
			SelectorSet[] array = new SelectorSet[1];
			array[0] = overrideSelectorSet[0];
			agendaTable.SetOverrideSelectorSet(array);
		} else {
			agendaTable.ClearOverrideSelectorSet();
		}
		
		if (category.length() > 0) {
			// Saves the user's current category before forcing this screen's category, so onPause
			// can restore it.
			userCategory = GetSelectorSet().GetValue("categoryid");
			GetSelectorSet().Add("categoryid", category);
		}
		
		if (popover != null) {
			popover.GetPopover().UpdateFilterState(this);
		}
		UpdateList();

		SetFilterButton();
		if (actionBar != null) {
			actionBar.UpdateActionBar();
		}

		// Restores both the saved list state and the pixel offset of the first visible row.
		if (storeListState != null) {
			definesTabListView.GetLv().onRestoreInstanceState(storeListState);	
			definesTabListView.GetLv().setSelectionFromTop(storeListPosition, storeItemPosition);
		}
		
		// First-run hint, shown only when the popover is included: the message toast is queued
		// twice and the popover opens; the setting is then stored as true so it never repeats.
		String showFilterKey = "urn:norbera:all:agenda:hide:popover";
		if (!ApplicationData.GetSettingBool(showFilterKey, this)
				&& (bIncludePopover)
			) {
			for (int i = 0; i < 2; i++) {
				Toast.makeText(this, EPLocal.GetString(207), Toast.LENGTH_LONG).show();
			}
			if (popover != null) {
				popover.GetPopover().Show();
			}
			ApplicationData.SetSettingBool(showFilterKey, true, this);
		}
		if (agendaList != null && popoverView != null) {
		
			if (bViewStarted == false) {
				bViewStarted = true;
				if (agendaList.size() == 0) {
					popoverView.NoMatchingItemsDialog(this);
				} else if (agendaList.size() == 1 && agendaList.get(0).size() == 0) {
					popoverView.NoMatchingItemsDialog(this);
				}
			}
		}
		if (definesTabListView != null) {
			definesTabListView.ExpandAll();
		}
		// The URN settings and WhereIn ids are applied again after the list is rebuilt, restoring
		// the table state that onPause cleared.
		ResetDataBasedOnUrn();
		agendaTable.SetWhereIn(whereInList);
	}
	void SetFilterButton() {
		Context context = getBaseContext();
		
		// Acts only with no WhereIn ids and an existing popover, and shows the "on" icon while any
		// filter is active.
		if (whereInList.size() == 0 && bIncludePopover && popover != null) {
			if (popover.GetPopover().FilterActive()) {
				resultsHeaderView.SetButtonImg(context, "results:filter", "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			} else {
				resultsHeaderView.SetButtonImg(context, "results:filter", "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			}
		}
	}
	@Override
	public boolean PopoverButtonPress(String name, boolean bDown) {
		for (int i = 0; i < 2; i++) {
			Toast.makeText(this, EPLocal.GetString(207), Toast.LENGTH_LONG).show();
		}
		// Applies the popover button first, then pulls the table's WhereIn ids into whereInList so
		// the rebuild uses them.
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, name, bDown);
		//Set the newly modified selectors for the table
		agendaTable.GetWhereIn(whereInList);// Include the current WhereIn list as part of the NEW SelectorSet (if available)
		UpdateList();
		definesTabListView.ExpandAll();
		actionBar.UpdateActionBar();
		int num = NumDefinesTabListViewItemsAllGroups();
		// When the new filter matches nothing, it is undone: the WhereIn ids are cleared, the
		// button is turned off and removed from the user profile, a dialog is shown and the list
		// is rebuilt.
		if (num == 0) {
			agendaTable.ClearWhereIn(); // ensure that old whereIn is not used
			EPPopoverView popoverView = popover.GetPopover();
			popoverView.SetState(this, name, false);
			ApplicationData.GetUserProfile(this).Remove(this, "agenda", "filter", name);
			popoverView.NoMatchingItemsDialog(this);
			UpdateList();
		}
		return bLaunchedPopoverFilter;
	}
	@Override
	public void ActionBarButtonPressed() {
		// Clears every filter and WhereIn id, fetches the table again and rebuilds, then reapplies
		// the URN settings so the screen's own mode still holds.
		whereInList.clear();
		popover.ClearAllFilters(this);
		popover.UpdateFilterState(this);

		SetFilterButton();
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		UpdateList();
		actionBar.UpdateActionBar();
		ResetDataBasedOnUrn();
	}
	@Override
	public boolean ActionBarHidden() {
		// The action bar shows only while a popover exists and one of its filters is active.
		if (popover == null || popover.GetPopover().FilterActive() == false) {
			return true;
		}
		return false;
	}
	@Override
	public int ActionBarHeight() {
		return 45;
	}
	@Override
	public String ActionBarIcon() {
		return "button_filter_off_xml";
	}
	@Override
	public String ActionBarText() {
		// The popover builds the current filter description onto the "label: " prefix.
		String msg = EPLocal.GetString(257);
		msg += ": ";
		if (popover != null) {
			msg = popover.GetCurrentFilterString(msg);
		}
		return msg;
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		storeListState = definesTabListView.GetLv().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", storeListState);
		
		// The first visible position plus the top row's pixel offset (0 with no rows) let onResume
		// scroll back to the same spot.
		storeListPosition = definesTabListView.GetLv().getFirstVisiblePosition();
		savedInstanceState.putInt("listPosition", storeListPosition);	
		
		View item = definesTabListView.GetLv().getChildAt(0);
		storeItemPosition = (item == null) ? 0 : item.getTop();
		savedInstanceState.putInt("itemPosition", storeItemPosition);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		storeListState = savedInstanceState.getParcelable("listState");
		storeListPosition = savedInstanceState.getInt("listPosition");
		storeItemPosition = savedInstanceState.getInt("itemPosition");
	}
	/**
	 * These keys match the literal keys used by the save and restore methods.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition" ;
	/**
	 * Called before every id build and every item count, so the "parent" selector always follows
	 * the current filter state.
	 */
	public void SetShowSubsessions() {
		/*
		 * Restrict to top-level sessions (empty parent) while a popover exists
		 * and no primary filter is active; id lists always show all sessions.
		 */
		if (bIdList) {
			GetSelectorSet().Clear("parent");
		} else if (popover != null && popover.GetPopover() != null && 
							popover.GetPopover().PrimaryFilterActive() == false) {
			GetSelectorSet().Add("parent", "");			
		} else {
			GetSelectorSet().Clear("parent");
		}
	}
	@Override
	public void OnTabClick(int tabNumber) {
		int currTab = getCurrentTab();
		// A click on the tab already shown does nothing; otherwise the tab's date is recorded,
		// then the list, header and rows are switched to it.
		if (currTab == tabNumber) {return;} 
		currTabDate = dateArray.get(tabNumber);
		definesTabListView.SetTabNumber(tabNumber);
		UpdatePinnedGroup();
		definesTabListView.notifyDataSetChanged(this);
	
	}
	protected boolean BuildAgendaIdList() {
		// The date selector is cleared first so the date query covers every date the other
		// selectors allow.
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		GetSelectorSet().Clear("date");
		SetShowSubsessions();
		agendaList.clear();
		boolean bParentReset = false;
		// With WhereIn ids, a set "parent" selector is lifted so the listed ids are found even if
		// they are subsessions.
		if (whereInList.size() > 0) {
			/*
			 * Clear the parent selector while the WhereIn list is applied;
			 * it is set back after the id lists are built.
			 */
			if (agendaTable.IsSelectorSet("parent")) {
				bParentReset = true;
				agendaTable.ClearSelector("parent");
			}
			agendaTable.SetWhereIn(whereInList);
		}
		int cnt = 0;
		ArrayList <String> tmpArray = null;
		agendaTable.ClearCachedResults();
		// Empty or null dates are skipped, so dateArray and agendaList stay index-aligned with
		// usable tabs only.
		tmpArray = agendaTable.GetValueListFromCurrentSelectors("date");
		dateArray.clear();
		int idx = 0;
		for (idx = 0; idx < tmpArray.size(); ++idx) {
			if (tmpArray.get(idx) == null || tmpArray.get(idx).equals("")) continue;
			dateArray.add(tmpArray.get(idx));
		}
		for (idx = 0; idx < dateArray.size(); ++idx) {
			agendaTable.ClearTableData();
			GetSelectorSet().Add("date", dateArray.get(idx));
			ArrayList <String> idList = null;
			String fs = "sessnum";
			String fo = "title";
			// Sessions sort by start, then by session number and title; with EP_SESSION_ORDERING
			// set to "Title" the last two swap, giving start, title, sessnum, with blank values
			// placed last.
			if (ApplicationData.GetDefine(this, "EP_SESSION_ORDERING").equals("Title")) {
				fs = "title";
				fo = "sessnum";
			}
			idList = agendaTable.GetIdListBlankLast("start", fs, fo);
			// cnt is the index of the list just added, which matches idx in dateArray.
			agendaList.add(new ArrayList <String> ());
			for (int jdx = 0; jdx < idList.size(); ++jdx) {
				agendaList.get(cnt).add(idList.get(jdx));
			}
			cnt++;
		}
		if (bParentReset) {
			agendaTable.SetSelectorValue("parent", "");
		}
		// No dates means nothing matched, which is reported only on screens that have a popover.
		if (cnt == 0 && bIncludePopover == true) {
			Toast.makeText(this, EPLocal.GetString(343), Toast.LENGTH_LONG).show();
		}
		return true;
	}
	/**
	 * Returns false here; the tab bar is hidden when this returns true.
	 */
	protected boolean hideTabBar() {
		return false;
	}
}
