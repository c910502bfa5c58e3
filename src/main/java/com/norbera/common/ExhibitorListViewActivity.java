/*
 * Shows exhibitors in expandable groups, one group per category, with a filter popover, a search
 * bar and an action bar that shows the active filter. When the URN names exhibitor ids, the groups
 * are built once from those ids' categories and filtering is turned off. Otherwise the groups
 * follow the categories XML, and RunExpensiveOperation refills them on each resume and on each
 * filter change by selecting one category type at a time on the exhibitors table. A filter URN
 * gets its own selector set, which is installed as the table override while the activity is
 * resumed. Static helpers store likes and notes per exhibitor uid in the user profile.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActionBarViewHandler;
import com.norbera.common.Defines.DefinesAdView;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesExpListViewHandler;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSearchBarViewHandler;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.ExhCategoriesXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the handler for its own list, search bar, action bar, popover and library downloads, so
 * every row, group and button callback reads the shared fields below.
 */
public class ExhibitorListViewActivity extends NorbeRaActivity
    implements DefinesExpListViewHandler, DownloadLibraryHandler ,View.OnClickListener,
    PopoverView.PopoverViewHandler, DefinesSearchBarViewHandler,DefinesActionBarViewHandler{
	/**
	 * One inner list of exhibitor uids per group, where the outer index is the group position and
	 * the inner index is the child position; row building, clicks and child counts all index into
	 * it.
	 */
	private ArrayList<ArrayList<String>> expoList = new ArrayList<ArrayList<String>>();
    /**
     * Search bar hint, taken from a localized string and possibly replaced by a caption override
     * in SetHandler; it is also passed to the search overlay.
     */
    private String hint = "";
    private String title = "";
	protected DefinesExpListView definesExpListView = null;
	private ExpListAdapter expListViewAdapter = null;
    private DefinesSearchBarView searchBar = null;
	/**
	 * True only for an expo/id URN with at least one value; in that mode there is no search bar,
	 * no popover and no background rebuild.
	 */
	private  boolean bUseIdList = false;
	/**
	 * Exhibitor uids from the URN, in URN order.
	 */
	private  ArrayList<String>whereInList = null;
    /**
     * Group names in id-list mode, filled by GetCategoriesFromIds; group positions index into it.
     */
    private  ArrayList<String>categoryList = null;
    /**
     * True for an old_exhibitors/filter URN, meaning this activity filters with its own selector
     * set rather than the table's global one.
     */
    private boolean bUseSelectorSet = false;
    private SelectorSet selectorSet = new SelectorSet();

    private DefinesEPPopoverView popover = null;
    private DefinesActionBarView actionBar = null;

	/**
	 * RunExpensiveOperation adds and clears its type selector through this, so it changes the
	 * local set in filter mode and the table's global set otherwise.
	 */
	SelectorSet GetSelectorSet() {
		return bUseSelectorSet ? selectorSet : exhibitorsTable.GetGlobalSelectorSet();
	}


    /**
     * While true, NumDefinesExpListViewItems reports zero children, so the list does not read
     * expoList while it is being rebuilt.
     */
    private boolean runningExpensiveOperation = false;
	@Override
    public void ExpensiveOperationFinsihed(boolean bUpdcase, Bundle savedInstanceState) {
        DismissProgressBar();
		runningExpensiveOperation = false;
		if (ApplicationData.EP_DEBUG)
			Log.i("ExhibitorListViewActivity", "ExpensiveOperationFinished");
		GetExpListViewAdapter().notifyDataSetChanged();

    }
    @Override
    protected boolean ExpensiveOperationExists(Bundle savedInstanceState){
        // Reports no operation at start-up; the rebuild is started explicitly through
        // RunExpensiveOperationInThread from onResume, PopoverButtonPress and
        // ActionBarButtonPressed.
        return false;
    }

	@Override
    protected boolean RunExpensiveOperation(Bundle savedInstanceState) {
    	
		// In id-list mode expoList was built once in BeforeActivityCreated and is left as it is.
		if (!bUseIdList) {
			runningExpensiveOperation = true;
			if (ApplicationData.EP_DEBUG)
				Log.i("ExhibitorListViewActivity", "RunExpensiveOperation");
			exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this,
					"exhibitors");
			if (ApplicationData.EP_DEBUG)
				Log.i("ExhibitorListViewActivity", "Clear");
            // Rebuilt from empty so that the group index i lines up with category i of the XML.
            expoList.clear();
            int num = exhCategoriesXml.GetNumCategories();
            for (int idx = 0; idx < num;idx++ ) {
                String category = exhCategoriesXml.GetTypeName(idx);
                // Selecting one "type" at a time makes the id query return only that category's
                // exhibitors; clearing it afterwards stops it narrowing the next category. With 3
                // categories, expoList ends with 3 lists, where list i holds the ids for
                // GetTypeName(i).
                GetSelectorSet().Add("type", category);
                ArrayList<String> list = exhibitorsTable.GetUpperIdList("title");
                // Copying keeps each stored group separate from the list object the table
                // returned.
                ArrayList<String> array = new ArrayList<String>(list);
                Collections.copy(array, list);
                GetSelectorSet().Clear("type");
                expoList.add(array);

            }

			if (ApplicationData.EP_DEBUG)
				Log.i("ExhibitorListViewActivity", "RunExpensiveOperation Complete");
		}
		return false;
	}


    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The title falls back from the intent extra, to the layout title for "Exhibitors", to a
        // caption override with a localized default.
        title = extras.getString("title");
        if (title == null)
            title = "";
        if (title.equals(""))
            title = ApplicationData.GetLayoutTitle(this, "Exhibitors");
        if (title.equals(""))
            title = EPUtility.CaptionOverride(this , "EP_CAPTION_EXHIBITOR", EPLocal.GetString(45));
        // The URN comes from the "url" extra; an empty value gives the plain category mode.
        urn = extras.getString("url");
        if (urn == null)
            urn = "";
        hint = EPLocal.GetString(397);
		exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");
        String activityStr[] = new String[1];
        String typeStr[] = new String[1];
        ArrayList<String> valueList = new ArrayList<String>();
        // Activity and type come back through the one-element arrays, and the URN values through
        // valueList.
        if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList))
            if (activityStr[0].equals("old_exhibitors") && typeStr[0].equals("filter")) {
                bUseSelectorSet = true;
                selectorSet.initWithURN(urn, exhibitorsTable.FilterableFieldList());
            } else if (activityStr[0].equals("expo") && typeStr[0].equals("id") &&
                    valueList.size() > 0) {
                bUseIdList = true;
                if (whereInList == null)
                    whereInList = new ArrayList<String>();
                whereInList.clear();
                for (int idx = 0; idx < valueList.size(); idx++)
                    whereInList.add(valueList.get(idx));
            }
        // Makes one empty group per category, then appends each id to the group whose name matches
        // its category. For example, ids [a,b,c] with categories X,Y,X and categoryList [X,Y] give
        // expoList [[a,c],[b]], with each group keeping URN order.
        if (bUseIdList) {
            expoList.clear();
            categoryList = new ArrayList<String>();
            exhibitorsTable.GetCategoriesFromIds(categoryList, whereInList);
            for (int idx = 0; idx < categoryList.size(); idx++) {
                ArrayList<String> temp = new ArrayList<String>();
                expoList.add(temp);
            }
            for (int i = 0; i < whereInList.size(); i++) {
                String category = exhibitorsTable.GetCategoryById(whereInList
                        .get(i));
                for (int j = 0; j < categoryList.size(); j++) {
                    if (category.equals(categoryList.get(j))) {
                        expoList.get(j).add(whereInList.get(i));
                    }
                }
            }
        }
        return true;
    }

	@Override
    protected boolean BuildActivityAfterViewsCreated() {
		// The table and categories XML are fetched again here, so later row and group callbacks
		// read the current instances.
		exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");
		exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());
        return true;
    }

    @Override
    public void CallDidYouKnow(Context context, int id) {

    }

    /**
     * The override set in onResume is removed here, so the filter-mode selector set only applies
     * while this activity is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bUseSelectorSet) {
            exhibitorsTable.ClearOverrideSelectorSet();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (bUseSelectorSet) {
            SelectorSet [] array = new SelectorSet[]{selectorSet};
            exhibitorsTable.SetOverrideSelectorSet(array);
        } else {
            exhibitorsTable.ClearOverrideSelectorSet();
        }
        // Re-applies the expanded state of the groups after returning to the activity.
        if (definesExpListView != null)
            definesExpListView.RestoreExpand();

        GetExpListViewAdapter().notifyDataSetChanged();
        SetFilterButton();

        if (popover != null)
            popover.GetPopover().UpdateFilterState(this);

        // Only category mode refetches its groups on resume, so that filter changes made elsewhere
        // show up; the action bar is updated at the same time.
        if (!bUseIdList) {
            RunExpensiveOperationInThread(null);

            actionBar.UpdateActionBar();
        }
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView) {
        // Stacks the header, action bar, search bar (category mode only), a separator and the list
        // vertically, and lays the popover over them in a relative layout.
        DefinesRelativeView relLayout = new DefinesRelativeView(this);

        DefinesLinearView verLayout = new DefinesLinearView(this, false);
        verLayout.SetWidthWrap(false);
        verLayout.SetHeightWrap(false);

        resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
        resultsHeaderView.SetTitle(title);
        verLayout.AddDefinesView(resultsHeaderView, this);

        actionBar = new DefinesActionBarView(this, this);
        verLayout.AddDefinesView(actionBar, this);

        if (!bUseIdList) {
            searchBar = new DefinesSearchBarView(this, this,false);
            searchBar.SetFocus(false);
            hint = EPUtility.CaptionOverride(this , "EP_CAPTION_QK_EXHIBITORS", hint);
            searchBar.SetHint(hint);
            verLayout.AddDefinesView(searchBar, this);
        }

        verLayout.AddDefinesView(new DefinesSeparatorView(this), this);
        // The view handed in must be the DefinesExpListView this activity drives.
        definesExpListView = (DefinesExpListView) definesView;
        definesExpListView.SetHandler(this);
        verLayout.AddDefinesView(definesExpListView, this);
        definesExpListView.HideDividers();
        relLayout.AddDefinesView(verLayout,this);

        // Names, labels and icons are parallel by index for the like and note filters; FillFilters
        // adds more entries and fills stateList.
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add("like");
        nameList.add("note");
        ArrayList<String> labelList = new ArrayList<String>();
        labelList.add(EPLocal.GetString(310));
        labelList.add(EPLocal.GetString(145));
        ArrayList<String> iconList = new ArrayList<String>();
        iconList.add("menu_star");
        iconList.add("menu_note");
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
        boolean bShowSecondaryFilters = true;
        // Secondary filters are offered only with no URN or with the URN for all old exhibitors.
        if (urn.length() > 0 && !urn.equals("urn:norbera:all:old_exhibitors::"))
            bShowSecondaryFilters = false;

        EPPopoverView.FillFilters(this,
                "exhibitors", nameList, labelList, iconList, stateList, bShowSecondaryFilters, !bUseSelectorSet);

        if (!bUseIdList) {
            // The popover exists only in category mode, which is why SetFilterButton, onClick and
            // ActionBarText check bUseIdList before using it.
            popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList,
                    2, nameList.size(), resultsHeaderView.GetHeight(),
                    "exhibitors", !bUseSelectorSet, this);

            // All the above is used just to build the Popover, the actual
            // button is in the header.
            relLayout.AddDefinesView(popover,this);
            SetFilterButton();
        }

        return relLayout;
    }

    @Override
    public ExpListAdapter GetExpListViewAdapter() {
        // Created on first use, so notifyDataSetChanged calls made before the list is built still
        // have an adapter.
        if (expListViewAdapter == null) {
            expListViewAdapter = new ExpListAdapter(this);
        }
        return expListViewAdapter;
    }

    @Override
    public View DefinesExpListViewItemView(View v,int group, int sub,boolean isLastChild) {
        // The uid stays empty when the group or child is out of range, and such rows fall through
        // to the text view.
        String catType,uid;
        uid = "";
         if (expoList != null && expoList.size() > group)
        if(expoList.get(group).size() > sub)
        uid = expoList.get(group).get(sub);
        // Id-list groups take their type from the category name; category groups take it from the
        // XML type at the same index.
        if (bUseIdList)
            catType = exhibitorsTable.GetCategoryType(categoryList.get(group));
        else
            catType =   exhCategoriesXml.GetType(group);
        View view;
        // "preview" categories get a row with image and locations; all other rows are text only.
        // Both show the note and like state.
        if (catType.equals("preview") && !uid.equals("")) {
                ExhibitorData exhibitorData = new ExhibitorData();
                exhibitorsTable.GetTableDataMainOnly(uid, exhibitorData);
                ArrayList<String> locList = new ArrayList<String>();
                exhibitorsTable.GetLocationsFromId(uid, locList);
                exhibitorData.SetLoc(locList);
                boolean bHasNotes = !NoteGet(this, uid).equals("");
                view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, this, exhibitorData.GetImg(), exhibitorData.GetTitle(),
                        exhibitorData.GetLoc(), bHasNotes, LikeExists(this, uid));
            } else {
                ExhibitorData exhibitorData = new ExhibitorData();
                    exhibitorsTable.GetTableData(uid, exhibitorData);
                boolean bHasNotes = !NoteGet(this, uid).equals("");
                view = NorbeRaViewFactory.CreateExhibitorTextView(this, exhibitorData.GetTitle(),
                        exhibitorData.GetLoc(),bHasNotes, LikeExists(this, uid));
            }
        // Each row is wrapped with a separator below it, since the list's own dividers are hidden.
        LinearLayout linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        linLayout.addView(view);
        linLayout.addView(new DefinesSeparatorView(this).BuildView(this));
        return linLayout;
    }

    @Override
    public void DefinesExpListViewOnItemClick(View v, int groupPosition,
                                              int childPosition) {
        String uid = expoList.get(groupPosition).get(childPosition);
        Bundle extras = new Bundle();
        // The opened exhibitor screen is titled with its group's category name.
        extras.putString("title", bUseIdList ? categoryList.get(groupPosition) : exhCategoriesXml.GetTypeName(groupPosition));
        NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, uid, extras);
}

	@Override
	public int NumDefinesExpListViewGroupItems() {
		int size;
		if (bUseIdList) {
			size = categoryList.size();
		} else {

            // Re-reads the categories XML, so the group count follows the current XML.
            exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());
		    size = exhCategoriesXml.GetNumCategories();
		}
		return size;
	}

	@Override
	public int NumDefinesExpListViewItems(int groupposition) {
		// Reports zero while a rebuild runs, and also for groups beyond expoList, such as right
		// after it is cleared.
		if (runningExpensiveOperation)
			return 0;
		else if (expoList.size() > groupposition)
		return expoList.get(groupposition).size();
        else
            return 0;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int groupposition, boolean isExpanded) {
		View view;
		Context context = getBaseContext();
		// Groups with no children get a bare FrameLayout tagged "hidden". A recycled hidden view
		// lacks the group layout, so it is replaced before filling.
		if (NumDefinesExpListViewItems(groupposition) == 0)
		{
			view = new FrameLayout(this);
			view.setTag("hidden");
		}
		else
		{
			if (convertView == null) {
				convertView = NorbeRaViewFactory.CreateGroupView(context, isExpanded);
			}
			else if (convertView.getTag() != null)
				if (convertView.getTag().equals("hidden"))
					convertView = NorbeRaViewFactory.CreateGroupView(context, isExpanded);
            if (bUseIdList) {
                view = NorbeRaViewFactory.FillGroupView(context, convertView,
                        categoryList.get(groupposition), "", isExpanded);
            } else {
                view = NorbeRaViewFactory.FillGroupView(context, convertView,
                        exhCategoriesXml.GetTypeName(groupposition), "", isExpanded);
            }
		}
		return view;
	}

	@Override
	public void onClick(View view) {

		Context context = getBaseContext();
		// The filter tag only exists in category mode; the home button is passed to the base
		// activity.
		if (!bUseIdList && view.getTag().equals("results:filter")) {


            popover.GetPopover().Show();
            SetFilterButton();
            NorbeRaActivity.DidYouKnow(context, "FilterClick",
                    EPLocal.GetString(295));
        }
		else if (view.getTag().equals("HomeButton")) {
            super.onClick(view);
        }
	}


	public static boolean NoteAdd(Context context, String uid) {
		// Notes live under exhibitors/note keyed by uid, with an initial value of "".
		return ApplicationData.GetUserProfile(context).Add(context, "exhibitors", "note", uid, "", "store", uid);
	}

	public static boolean NoteRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "note", uid);
	}

	/**
	 * Returns "" when no note item exists; rows treat "" as having no note.
	 */
	public static String NoteGet(Context context, String uid) {
		UserProfileItem nprofile = ApplicationData.GetUserProfile(context).GetItem("exhibitors", "note", uid);
		if (nprofile != null)
			return nprofile.GetVal();
		else
			return "";
	}
	public static boolean LikeAdd(Context context, String uid) {
		// Likes live under exhibitors/like keyed by uid with value "0"; only whether the item
		// exists is read back.
		return ApplicationData.GetUserProfile(context).Add(context, "exhibitors", "like", uid, "0", "store", uid);
	}

	public static boolean LikeRemove(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).Remove(context, "exhibitors", "like", uid);
	}

	public static boolean LikeExists(Context context, String uid) {
		return ApplicationData.GetUserProfile(context).ItemExists(context, "exhibitors", "like", uid);
	}

	@Override
	public void DownloadLibraryUpdate(Context context, String file) {
		// A finished library download refreshes the rows so they pick up new data.
		GetExpListViewAdapter().notifyDataSetChanged();
		if (ApplicationData.EP_DEBUG)
			Log.i("ExhibitorListViewActivity","Library Update");
	}
	

	@Override
	public void DownloadLibraryUpdatePercent(String copyFrom, int percent) {
		// ignore

	}
	@Override
	public void DownloadLibraryUpdateFailed(String file, boolean bFileNotFound) {
		// ignore

	}

	@Override
	public void DownloadLibraryAuthenticationError(String file) {
		// ignore
	}

    @Override
    public void DownloadLibraryPermissionError(String file) {
        // ignore
    }

    /**
     * Switches the header filter icon between on and off by the popover's filter state; it needs
     * the popover, so it does nothing in id-list mode.
     */
    void SetFilterButton()
    {
		if (!bUseIdList) {
            Context context = getBaseContext();
            if (popover.GetPopover().FilterActive())
                resultsHeaderView.SetButtonImg(context, "results:filter",
                        "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
            else {
                resultsHeaderView.SetButtonImg(context, "results:filter",
                        "menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
            }
        }
    }

    @Override
    public boolean PopoverButtonPress(String tag,boolean isMenu) {
        // After the popover handles the press, expoList is emptied and the list refreshed so no
        // stale rows show, then the rebuild starts and all groups are expanded.
        boolean submenu =  popover.GetPopover().ButtonPress(this, tag, isMenu);
        SetFilterButton();
        expoList.clear();
        GetExpListViewAdapter().notifyDataSetChanged();
        RunExpensiveOperationInThread(null);
        actionBar.UpdateActionBar();
        definesExpListView.ExpandAll();
        return submenu;
    }

    @Override
	public  int OnSearchBarButtonClick(String tag, String text) {
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String text) {
		// Selecting the bar opens the search overlay instead of typing in place; a chosen result
		// comes back through SearchOverlayItemSelected.
		NorbeRaLaunchFactory.LaunchSearchOverlay(this,"exhibitors", hint);
	}

	@Override
	public int OnSearchBarButtonKeyInput(String text) {
		return 0;
	}
	
	public void SearchOverlayItemSelected(String uid) {
		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, uid, null);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the table's where-in state when the activity goes away.
        exhibitorsTable.ClearWhereIn();
    }

    @Override
    public void ActionBarButtonPressed() {
        // Clears every filter, then runs the same empty-refresh-rebuild sequence as a popover
        // press.
        popover.ClearAllFilters(this);
        popover.UpdateFilterState(this);
        SetFilterButton();
        exhibitorsTable = (ExhibitorTable) ApplicationData.GetTable(this, "exhibitors");
        expoList.clear();
        GetExpListViewAdapter().notifyDataSetChanged();
        definesExpListView.ExpandAll();
        actionBar.UpdateActionBar();
        RunExpensiveOperationInThread(null);
    }

    @Override
    public boolean ActionBarHidden() {
        // The action bar shows only while a popover exists and one of its filters is active.
        return popover == null || !popover.GetPopover().FilterActive();
    }

    @Override
    public int ActionBarHeight() {
        // The action bar has a fixed height of 45.
        return 45;
    }

    @Override
    public String ActionBarIcon() {
        return "button_filter_off_xml";
    }

    @Override
    public String ActionBarText() {
        String text = "";
        if (!bUseIdList) {
            // Builds the action bar text from a localized prefix plus the popover's current filter
            // description; in id-list mode the text stays empty.
            String filterStr = EPLocal.GetString(257) + ": ";
            text = popover.GetCurrentFilterString(filterStr);
        }
        return text;
    }

    @Override
    public void DefinesExpListViewOnItemLongClick(View view, int groupPosition, int childPosition) {

        // A long press toggles the like for the row's uid, then refreshes so the row's like state
        // updates.
        String uid = expoList.get(groupPosition).get(childPosition);
        if (ApplicationData.GetUserProfile(this).ItemExists(this, "exhibitors", "like", uid))
            ApplicationData.GetUserProfile(this).Remove(this, "exhibitors", "like", uid);
        else
            ApplicationData.GetUserProfile(this).Add(this, "exhibitors", "like", uid, "0", "store", uid);
        expListViewAdapter.notifyDataSetChanged();
    }
	DefinesAdView adView = null;
	DefinesStandardMediaView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;
	/**
	 * Fetched again from ApplicationData in several callbacks, so each use reads the current
	 * table.
	 */
	ExhibitorTable exhibitorsTable = null;
	/**
	 * Set in BuildActivityAfterViewsCreated and again on each group count; used for category names
	 * and types in category mode.
	 */
	ExhCategoriesXml exhCategoriesXml = null;

}
