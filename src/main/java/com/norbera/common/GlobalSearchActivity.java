/*
 * Runs a search screen over one table or over several groups, driven by a GlobalSearchDataSource
 * that holds the table name, the search term and the results. The intent extras set the title,
 * table, initial term or a URL, and then the data source is initialised before the base activity
 * is created. On resume, a single-table search installs the search selector set on that table, and
 * on pause it is removed again. The one exception is when a selector activity is being launched.
 * Popover filter presses either toggle filter state and search again, or open a selector activity
 * for secondary filters.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.Adapter.GlobalSearchAdapter;
import com.norbera.common.DataSources.GlobalSearchDataSource;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.Defines.DefinesImageViewHandler;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class GlobalSearchActivity extends EPBaseListActivity implements DefinesImageViewHandler, GlobalSearchAdapter.GlobalSearchInterface {

    /**
     * Term to run once on the next onResume, which then clears it; onPause copies the search bar
     * text back in so the term is replayed on return.
     */
    private String initWithSearch = "";
    private DefinesActivityIndicatorView activityIndicatorView;
    /**
     * Set just before a selector activity is launched, so onPause keeps the table's override
     * selector set. onResume then searches again and resets the flag.
     */
    private boolean bStartingSelectorActivity = false;

    protected GlobalSearchAdapter getExpListAdapter() {
        if (mExpListAdapter == null) {
            mExpListAdapter = new GlobalSearchAdapter(this, getDataSource(), this);
        }
        return (GlobalSearchAdapter) mExpListAdapter;
    }

    @Override
    protected boolean showFullSearch() {
        return true;
    }

    @Override
    protected String searchHint() {
        // No table gives string 317, the agenda table gives string 102 and string 107 joined by a
        // space, and any other table gives string 102.
        return getTableName().equals("") ? EPLocal.GetString(317) : getTableName().equals("agenda") ? EPLocal.GetString(102) + " " + EPLocal.GetString(107) : EPLocal.GetString(102);
    }

    @Override
    protected EPTable getTable() {
        // An empty table name means no single table, so null is returned instead of a lookup.
        return getTableName().equals("") ? null : ApplicationData.GetTable(this, getTableName());
    }

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTitle = extras.getString("title");
            getDataSource().setTableName(extras.getString("table"));
            // A missing table extra is normalised to an empty string, which the later equals
            // checks rely on to avoid a null receiver.
            if (getTableName() == null) {
                getDataSource().setTableName("");
            }
            initWithSearch = extras.getString("search");

            //check for url parameter, if the table name is blank and a url is given, pull the type out of the url and use it as the table name
            String url = extras.getString("url");
            // A URL only supplies the table when no table extra was given; the parser fills
            // single-element arrays as output slots, and an empty type leaves the table blank.
            if (url != null && getTableName().equals("") && !url.equals("")) {
                String[] activityStr = new String[1];
                String[] typeStr = new String[1];
                ArrayList<String> valueList = new ArrayList<String>();
                if (EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList)) {
                    if (!typeStr[0].equals("")) {
                        getDataSource().setTableName(typeStr[0]);
                    }
                }
            }
        }

        //intitialize
        mTitle = getDataSource().Init(getActivityTitle(), initWithSearch);

        boolean p = super.BeforeActivityCreated(savedInstanceState);

        return p;

    }

    @Override
    protected String getActivityTitle() {
        // The title falls back from the extra, to the layout title for mUrn, to string 102.
        if (mTitle == null || mTitle.equals(""))
            mTitle = ApplicationData.GetLayoutTitle(this, mUrn);
        if (mTitle == null || mTitle.equals(""))
            mTitle = EPLocal.GetString(102);
        return mTitle;
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView) {
        return definesView;
    }

    @Override
    public void CallDidYouKnow(Context context, int index) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the table's normal selectors when leaving, unless the departure is into the
        // selector activity, which still needs the override in place.
        if (getDataSource().UseSelectorSet() && !bStartingSelectorActivity) {
            EPTable table = ApplicationData.GetTable(this, getDataSource().getTableName(0));
            table.ClearOverrideSelectorSet();
            table.SetUseSearchSelector(false);
        }
        if (searchBar != null) {
            searchBar.onPause(this);
            initWithSearch = searchBar.GetText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from a selector activity re-runs the search so the chosen selection takes
        // effect.
        if (bStartingSelectorActivity)
            getDataSource().Search();
        bStartingSelectorActivity = false;

        //empty current popover hint
        PopoverHint("");

        if (searchBar != null)
            searchBar.onResume(this);

        // With a single group, the search selector set is installed on that table on every resume,
        // which reverses what onPause removed.
        if (mDataSource.getGroupCount() == 1) {
            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> filterList = new ArrayList<String>();
            ArrayList<String> iconList = new ArrayList<String>();
            ArrayList<Boolean> stateList = new ArrayList<Boolean>();
            EPPopoverView.FillFilters(this, getTableName(), nameList, filterList, iconList, stateList);

            EPTable table = ApplicationData.GetTable(this, mDataSource.getTableName(0));

            getDataSource().SetUseSelectorSet(true);
            table.SetUseSearchSelector(true);
            SelectorSet[] selectorSets = {ApplicationData.GetSearchSelectorSet(getTableName())};
            table.SetOverrideSelectorSet(selectorSets);
        }
        UpdateList();
        bStartingSelectorActivity = false;

        // the term handed by the search overlay or the SEARCH key
        if (initWithSearch != null && !initWithSearch.equals("")) {
            OnSearchBarButtonClick("", initWithSearch);
            initWithSearch = "";
        }
    }

    @Override
    public int OnSearchBarButtonClick(String buttonName, String searchTerm) {

        // The term is stored before Search so the data source searches with it; the return value
        // is always 0.
        getDataSource().SetSearchTerm(searchTerm);
        getDataSource().Search();

        return 0;
    }

    @Override
    protected boolean storePopoverSetting() {
        return false;
    }

    @Override
    public boolean PopoverButtonPress(String name, boolean state) {

        EPPopoverView epPopover = popover.GetPopover();

        // With several groups, a press only toggles that filter and re-searches; selector screens
        // and primary-filter exclusivity apply only to a single group.
        if (mDataSource.getGroupCount() > 1) {
            epPopover.SetState(this, name, state);
            SetFilterButton();

            //Notify the data source
            getDataSource().Search();

            actionBar.UpdateActionBar();

        } else {
            // allow selection of secondary filters
            if (mDataSource.getGroupCount() == 1 && !popover.GetPopover().IsPrimaryFilter(name)) {
                ArrayList<String> filterStrings = new ArrayList<String>();

                String tmp = "urn:norbera:all:selector:";

                // The date or day filter opens a selector whose URN ends in the fixed
                // Day|date|icon_url fields for the current table.
                if (name.equals("date") || name.equals("day")) {
                    tmp += getTableName();
                    tmp += ":Day|date|icon_url";

                    Bundle bun = new Bundle();
                    bStartingSelectorActivity = true;
                    bun.putString("SearchSelectorTable", getTableName());
                    NorbeRaLaunchFactory.LaunchURN(this, tmp, bun);

                    return true;
                } else {
                    // The define name is derived from the table: agenda maps to
                    // EP_SESSION_FILTER_URN, and a table named speakers would map to
                    // EP_SPEAKERS_FILTER_URN.
                    String filterUrnDefineName = "EP_";
                    if (getTableName().equals("agenda"))
                        filterUrnDefineName += "SESSION";
                    else
                        filterUrnDefineName += getTableName().toUpperCase();
                    filterUrnDefineName += "_FILTER_URN";

                    String urn = ApplicationData.GetDefine(this, filterUrnDefineName);
                    EPUtility.ParseURN(urn, "selections", getTableName(), filterStrings);

                    // The selections come in groups of three, matched on the middle value. With
                    // six values, idx takes 0 and 3 and checks entries 1 and 4. A match builds the
                    // selector URN from all three and returns at once.
                    if (filterStrings.size() % 3 == 0) {
                        for (int idx = 0; idx < filterStrings.size(); idx += 3) {
                            if (filterStrings.get(idx + 1).equals(name)) {
                                tmp = "urn:norbera:all:selector:";
                                tmp += getTableName();
                                tmp += ":";
                                tmp += filterStrings.get(idx);
                                tmp += "|";
                                tmp += filterStrings.get(idx + 1);
                                tmp += "|";
                                tmp += filterStrings.get(idx + 2);

                                Bundle bun = new Bundle();
                                bStartingSelectorActivity = true;
                                bun.putString("SearchSelectorTable", getTableName());
                                NorbeRaLaunchFactory.LaunchURN(this, tmp, bun);

                                return true;
                            }
                        }
                    } else {
                        if (ApplicationData.EP_DEBUG)
                            Log.e("EPPopoverView", "Invalid URN, incorrect number of values should be mulitple of 3");
                    }
                }
            }

            // handle primary filter clicking //
            if (popover.GetPopover().IsPrimaryFilter(name))
                popover.GetPopover().ClearPrimaryFilters(this);

            // set the new filter state
            epPopover.SetState(this, name, state);
            SetFilterButton();

            popover.UpdateFilterState(this);

            // A blank term skips the search; the filter state is still saved and the list redrawn.
            if (!getDataSource().GetSearchTerm().trim().equals("")) {
                getDataSource().Search();
            }

            SetFilterButton();

            actionBar.UpdateActionBar();
            getExpListAdapter().notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void ActionBarButtonPressed() {
        super.ActionBarButtonPressed();

        // Resetting clears the data source's where-in restriction and every popover filter before
        // the list is refreshed.
        getDataSource().ClearWhereInList();
        popover.ClearAllFilters(this);
        popover.UpdateFilterState(this);

        SetFilterButton();

        if (!getDataSource().GetSearchTerm().trim().equals("")) {
            getDataSource().Search();
        }

        UpdateList();
        actionBar.UpdateActionBar();

    }

    protected View getAdditionalViews() {
        // Builds the progress overlay that ShowActivityIndicator and HideActivityIndicator toggle;
        // both do nothing until this has run.
        activityIndicatorView = new DefinesActivityIndicatorView(this);
        activityIndicatorView.SetHeader(EPLocal.GetString(103));
        activityIndicatorView.SetLabel("");

        return activityIndicatorView.BuildView(this);
    }

    public void ShowActivityIndicator(String text) {
        if (activityIndicatorView != null) {
            activityIndicatorView.SetLabel(text);
            activityIndicatorView.SetVisible(true);
        }
    }

    public void HideActivityIndicator() {
        if (activityIndicatorView != null) {
            activityIndicatorView.SetVisible(false);
        }
    }

    public void OnDefinesImageViewUpdate(String url) {
        // A finished image download redraws the list so the new image appears.
        getExpListAdapter().notifyDataSetChanged();
    }

    public void OnDefinesImageViewUpdateFailed(String url) {
        //noop
    }

    protected boolean showScheduleFilterOption() {
        // Schedule, date and credit filters are offered only when the single group is the agenda
        // table; credit also needs EP_CREDIT_TRACKING_ENABLED set to true.
        return mDataSource.getGroupCount() == 1 && mDataSource.getTableName(0).equals( "agenda" );
    }

    protected boolean showEmailFilterOption() {
        return false;
    }
    protected boolean showCreditFilterOption() { return mDataSource.getGroupCount() == 1 && mDataSource.getTableName(0).equals( "agenda" ) && ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true"); }

    protected boolean showDateFilterOption() {
        return mDataSource.getGroupCount() == 1 && mDataSource.getTableName(0).equals( "agenda" );
    }

    protected boolean showMyProfileFilterOption() {
        return false;
    }

    protected boolean showSecondaryFilterOption() {
        // Secondary filters need a single group and filtering enabled for that table.
        return mDataSource.getGroupCount() == 1 && EPPopoverView.FILTERING_ENABLED(this, getTableName());
    }

    @Override
    protected View EmptyView() {
        TextView tv = new TextView(this);
        tv.setText(EPLocal.GetString(318));
        tv.setPadding(EPUtility.DP(40), EPUtility.DP(30), EPUtility.DP(40), 0);
        return tv;
    }

    protected GlobalSearchDataSource getDataSource() {
        // Created lazily so it exists however early it is asked for, such as in
        // BeforeActivityCreated before the base class creates the activity.
        if (mDataSource == null) {
            mDataSource = new GlobalSearchDataSource(this, mUrn, this);
        }
        return (GlobalSearchDataSource) mDataSource;
    }

    protected boolean showQuickSearch() {
        return false;
    }

    protected String getTableName() {
        // Every table-name check in this class goes through the data source, so setTableName calls
        // take effect at once.
        return getDataSource().getTableName();
    }

    public DefinesSearchBarView GetSearchBarView() {
        return searchBar;
    }

    protected boolean allowCollapsibleGroups() {
        return true;
    }

    protected String pinnedGroupViewTitle() {
        return null;
    }

    protected boolean focusOnSearch() {
        return true;
    }

    public EPPopoverView getPopover() {
        return popover.GetPopover();
    }

    protected boolean hasPopover() {
        return true;
    }
}
