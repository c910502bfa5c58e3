/*
 * Runs a keyword search over one chosen table, or over all six tables when no single table is set,
 * and exposes the hits as one group per table. Init builds parallel per-table lists: name, title,
 * ids, timestamps, cap and priority flag. Search resets those lists, parses the term into find,
 * required and exclude words, and posts table index 0 to a Handler. Each message searches one
 * table on its priority fields, repeats the search on its normal fields if that pass found under
 * ten ids, then posts the next index. After the last table the callback hides its indicator and
 * refreshes the list, and the search is logged to the user profile.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import com.norbera.common.Adapter.GlobalSearchAdapter;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.EPTable;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.SelectorSet;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class GlobalSearchDataSource extends EPDataSource {


    /*** Globals ***/

    private static final String TAG = "GlobalSearchDataSource";
    /**
     * Starting cap on ids fetched per table, and the hit count below which a priority pass falls
     * back to the normal search fields.
     */
    private static final int MAX_NUMBER_RESULTS = 10;

    // We use this member to figure out if a single table is being searched or we are
    // searching all tables (we use blank string in that case).
    private String singleTable = "";

    /**
     * Callback that receives search progress (activity indicator, search bar text, list refresh)
     * and supplies the popover whose primary filter can limit results.
     */
    private GlobalSearchAdapter.GlobalSearchInterface globalSearchInterface;

    /**
     * True from Search() until the last table finishes. While it is set, each completed table
     * chains to the next one.
     */
    private boolean bPerformingAllIndexSearch=false;

    /**
     * Init sets this true for a single table. SearchTable recomputes it: true only when one table
     * is searched and that table's current selector set is non-empty.
     */
    private boolean bUseSelectorSet = false;

    /**
     * Ids read from the user profile when the popover's primary filter is like, note, schedule or
     * credit. They are passed to the table search to restrict its rows.
     */
    private ArrayList<String> whereInList = new ArrayList<String>();
    private boolean bUseWhereInList = false;

    /**
     * Total ids per table index from that table's latest search, summed by trackSearch. Only
     * SetSearchTerm clears it.
     */
    private SparseArray<Integer> mNumResultsArray = new SparseArray<Integer>();
    /**
     * tableList, titleList, idListList, tsListList, maxList and priorityList are parallel: index i
     * in each refers to the same table, so they must grow together as Init does.
     */
    private ArrayList<String> tableList = new ArrayList<String>();
    private ArrayList<String> titleList = new ArrayList<String>();
    private ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<String>> tsListList = new ArrayList<ArrayList<String>>();

    private String initWithSearch = "";
    /**
     * Per-table cap passed to the table search. It is also the child position at which
     * getTableData returns null.
     */
    private ArrayList<Integer> maxList = new ArrayList<Integer>();
    /**
     * Per-table flag: true means the next search of that table uses its priority fields.
     * ResetSearchParameters sets every entry true.
     */
    private ArrayList<Boolean> priorityList = new ArrayList<Boolean>();

    private String search_term = "";
    /**
     * Term most recently parsed. PrepSearch skips re-parsing when the new term is equal to it.
     */
    private String last_search_term = "";
    /**
     * Parsed query parts: find holds quoted phrases and plain words, required holds words prefixed
     * with +, and exclude holds words prefixed with -.
     */
    private ArrayList<String> find = new ArrayList<String>();
    private ArrayList<String> required = new ArrayList<String>();
    private ArrayList<String> exclude = new ArrayList<String>();

    /*** Lifecycle ***/

    public GlobalSearchDataSource(Context context, String urn, GlobalSearchAdapter.GlobalSearchInterface gsi) {
        super(context, urn);
        globalSearchInterface = gsi;
    }

    /*** Interface ***/

    public void setTableName(String tableName) {
        singleTable = tableName;
    }
    public String getTableName() {
        return singleTable;
    }
    @Override
    public int getGroupCount() {
        return tableList.size();
    }
    @Override
    public String getTableName(int index) {
        return tableList.get(index);
    }
    public int GetIdListSize() { return idListList.size(); }
    @Override
    public int getChildrenCount(int idx) {
        return idListList.get(idx).size();
    }

    public boolean UseSelectorSet() { return bUseSelectorSet; }
    public void SetUseSelectorSet(boolean bUseIt) { bUseSelectorSet = bUseIt; }
    public ArrayList<String> GetWhereInList() { return whereInList; }
    public void ClearWhereInList() { whereInList.clear(); }
    public void SetUseWhereInList(boolean bUseWhereIn) { bUseWhereInList = bUseWhereIn; }
    public boolean UseWhereInList() { return bUseWhereInList; }

    public ArrayList<String> GetIdListItem(int idx) {
        return idListList.get(idx);
    }
    @Override
    public String getId(int groupPosition, int childPosition) {
        // Returns an empty string instead of throwing when the child position is past the end of
        // that group's ids. A group position out of range still throws.
        return idListList == null ? "" : idListList.get(groupPosition).size() > childPosition ? idListList.get(groupPosition).get(childPosition) : "";
    }
    public ArrayList<String> GetTsListItem(int idx) {
        return tsListList.get(idx);
    }
    public String GetTitleListItem(int idx) {
        return titleList.get(idx);
    }
    public int GetMaxListItem(int idx) {
        return maxList.get(idx);
    }
    public void SetMaxListItem(int idx, int val) {
        maxList.set(idx, val);
    }
    /**
     * Each Add method appends a table name and its display title at the same index. The agenda
     * title comes from the layout and falls back to EPLocal string 91 when it is blank or exactly
     * "Program".
     */
    void AddAgenda(DefinesLayout dl) {
        tableList.add("agenda");
        String title = dl.GetLayoutTitleFromActivityName("Agenda");
        if (title.equals("") || title.equals("Program")) {
            title = EPLocal.GetString(91);
        }
        titleList.add(title);
    }
    void AddSpeakers(DefinesLayout dl) {
        tableList.add("speakers");
        String title = ApplicationData.GetActivityTitle(mContext,"Speakers");
        titleList.add(title);
    }
    void AddExhibitors(DefinesLayout dl) {
        tableList.add("exhibitors");
        String title = ApplicationData.GetActivityTitle(mContext,"Expo");
        titleList.add(title);
    }
    void AddMedia(DefinesLayout dl) {
        tableList.add("media");
        String mediaTitle = ApplicationData.GetActivityTitle(mContext,"Media");
        titleList.add(mediaTitle);
    }
    void AddMembers(DefinesLayout dl) {
        tableList.add("members");
        String title = ApplicationData.GetActivityTitle(mContext,"Members");
        titleList.add(title);
    }
    /**
     * The mediaext table gets a fixed "Articles" title rather than one looked up from the
     * application.
     */
    void AddJournal(DefinesLayout dl) {
        tableList.add("mediaext");
        titleList.add("Articles");
    }

    /**
     * Builds the per-table lists only when tableList is empty, then returns the title to show.
     * That title is the caller's tableTitle, or an "Advanced ... Search" default when one table is
     * set and tableTitle is null or blank. An unrecognised singleTable adds no table, which leaves
     * zero groups.
     */
    public String Init(String tableTitle, String searchTerm) {
        initWithSearch = searchTerm;
        if (tableList.size() == 0) {
            LayoutXml layoutXml = ApplicationData.GetLayoutXml(mContext);
            DefinesLayout dl = layoutXml.GetLayout();
            if ((singleTable != null) && (singleTable.length() > 0)) {
                if (singleTable.equals("agenda")) {
                    AddAgenda(dl);
                    if ((tableTitle == null) || tableTitle.equals("")) {
                        tableTitle = "Advanced Agenda Search";
                    }
                } else if (singleTable.equals("speakers")) {
                    AddSpeakers(dl);
                    if ((tableTitle == null) || tableTitle.equals("")) {
                        tableTitle = "Advanced Speaker Search";
                    }
                } else if (singleTable.equals("exhibitors")) {
                    AddExhibitors(dl);
                    if ((tableTitle == null) || tableTitle.equals("")) {
                        tableTitle = "Advanced Exhibitor Search";
                    }
                } else if (singleTable.equals("media")) {
                    AddMedia(dl);
                    if ((tableTitle == null) || tableTitle.equals("")) {
                        tableTitle = "Advanced Media Search";
                    }
                } else if (singleTable.equals("members")) {
                    AddMembers(dl);
                    if ((tableTitle == null) || tableTitle.equals("")) {
                        tableTitle = "Advanced Member Search";
                    }
                } else if (singleTable.equals("mediaext")) {
                    AddJournal(dl);
                    if ((tableTitle == null) || tableTitle.equals("")) {
                        tableTitle = "Advanced Media Search";
                    }
                }
            } else {
                // With no single table, all six tables are added in this order, and Search walks
                // them in the same order.
                AddSpeakers(dl);
                AddAgenda(dl);
                AddMedia(dl);
                AddExhibitors(dl);
                AddMembers(dl);
                AddJournal(dl);
            }

            // One empty id list and one empty timestamp list per table, caps at MAX_NUMBER_RESULTS
            // and priority off. Search turns priority on later.
            idListList = new ArrayList<ArrayList<String>>();
            for (int idx = 0; idx < tableList.size(); idx++) {
                ArrayList<String> idList = new ArrayList<String>();
                idListList.add(idList);
            }

            tsListList = new ArrayList<ArrayList<String>>();
            for (int idx = 0; idx < tableList.size(); idx++) {
                ArrayList<String> tsList = new ArrayList<String>();
                tsListList.add(tsList);
            }

            for (int idx = 0; idx < tableList.size(); idx++) {
                maxList.add(MAX_NUMBER_RESULTS);
                priorityList.add(false);
            }
        }
        // Runs on every Init call, even when the lists already exist. A single-table search
        // installs that table's search selector set as an override and turns on search selectors
        // for it.
        if (tableList.size() == 1) {
            bUseSelectorSet = true;
            SelectorSet overrideSelectorSet[] = new SelectorSet[1];
            overrideSelectorSet[0] = ApplicationData.GetSearchSelectorSet(singleTable);
            EPTable table = ApplicationData.GetTable(mContext, tableList.get(0));
            table.SetOverrideSelectorSet(overrideSelectorSet);
            table.SetUseSearchSelector(true);
        }
        return tableTitle;
    }
    public void SetSearchTerm(String term) {
        search_term = term;
        // Clearing the per-table totals here means trackSearch sums only results gathered since
        // the term was set.
        mNumResultsArray.clear();
    }

    public String GetSearchTerm() {
        return search_term;
    }
    /**
     * Splits a query into its parts. Example: the input "new york" +hotel -cheap tour gives find =
     * [new york, tour], required = [hotel] and exclude = [cheap], each passed through
     * ConditionSearchTermForQuery. A lone + or - is dropped.
     */
    void ScanSearchTerm(String str) {
        String term = str;
        find.clear();
        exclude.clear();
        required.clear();
        Pattern p = Pattern.compile("\"([^\"]*)\"");
        Matcher m = p.matcher(str);
        while (m.find()) {
            find.add(m.group(1));
        }
        for (int i = 0; i < find.size(); i++) {
            // The phrase is removed using its raw quoted text first, and only then is the list
            // entry replaced by its conditioned form, because replace must match the text as it
            // appears in the term.
            term = term.replace("\"" + find.get(i) + "\"", "");
            find.set(i,EPUtility.ConditionSearchTermForQuery(find.get(i)));
        }
        // Splitting on single spaces leaves empty strings for runs of spaces and for removed
        // phrases. The length checks below skip them.
        String[] split = term.split(" ");
        for (int i = 0; i < split.length; i++) {
            if (split[i].startsWith("-")) {
                String val = split[i].substring(1);
                if (val.length() > 0) {
                    exclude.add(EPUtility.ConditionSearchTermForQuery(val));
                }
            }
            else if (split[i].startsWith("+")) {
                String val = split[i].substring(1);
                if (val.length() > 0) {
                    required.add(EPUtility.ConditionSearchTermForQuery(val));
                }
            }
            else {
                String val = split[i];
                if (val.length() > 0) {
                    find.add(EPUtility.ConditionSearchTermForQuery(val));
                }
            }
        }
    }
    /**
     * Searches one table and appends matches to that table's id list in idListList, returning the
     * list's new total size. It uses the parsed find, required and exclude lists, the popover's
     * where-in ids when a filter applies, and maxList as the cap.
     */
    int SearchTable(int tableIdx, String searchTerm, boolean priority, ArrayList<String> idList) {
        LogUtil.i(TAG, "GetTable(" + tableList.get(tableIdx) + ")");
        EPTable ept = ApplicationData.GetTable(mContext,tableList.get(tableIdx));
        boolean bWhereIn = RetrieveWhereInListFromPopoverState(tableIdx);
        bUseSelectorSet = ((tableList.size() != 1) || (ept.GetCurrentSelectorSet().Empty())) ? false : true;
        // Agenda and media results are requested with the order-by flag off; every other table
        // passes it on.
        boolean bUseOrderBy = true;
        if (tableList.get(tableIdx).equals("agenda") ||
                tableList.get(tableIdx).equals("media")) {
            bUseOrderBy = false;
        }
        boolean parentRestore = false;
        // Only for a lone agenda table: a "parent" selector equal to "true" is cleared for this
        // search and added back once the search finishes.
        if (ShowSubsessions()) {
            // The code assumes that the parent selector set is absent when subsessions
            // are shown.
            if (ept.GetSelectorValue("parent").equals("true")) {
                parentRestore = true;
                ept.ClearSelector("parent");
            }
        }
        if (priority) {
            int preSearchNumber = idListList.get(tableIdx).size();
            ept.GetTableSearch(find, required, exclude, idListList.get(tableIdx), bWhereIn ? whereInList : null, ept.GetTablePrioritySearchFields(), maxList.get(tableIdx), 0, false, bUseSelectorSet, bUseOrderBy);
            // Priority pass: adding ten or more ids sets the cap to the list size, e.g. 10 added
            // to an empty list gives cap 10. Fewer added leaves the cap unchanged.
            if (idListList.get(tableIdx).size() - preSearchNumber >= MAX_NUMBER_RESULTS) {
                maxList.set(tableIdx, idListList.get(tableIdx).size());
            }
        } else {
            int preSearchNumber = idListList.get(tableIdx).size();
            ept.GetTableSearch(find, required, exclude, idListList.get(tableIdx), bWhereIn ? whereInList : null, ept.GetTableSearchFields(), maxList.get(tableIdx), 0, false, bUseSelectorSet, bUseOrderBy);
            // Normal pass: if fewer ids than the cap were added, the cap becomes size + 1,
            // otherwise size. Example: the priority pass found 4 with cap 10, then this pass adds
            // 3; since 3 < 10, the cap becomes 8 for a list of 7.
            int numSearchResults = idListList.get(tableIdx).size()-preSearchNumber;
            if (numSearchResults < maxList.get(tableIdx)) { // fewer results than the max were added
                maxList.set(tableIdx, idListList.get(tableIdx).size() + 1);
            } else {
                maxList.set(tableIdx, idListList.get(tableIdx).size());
            }
        }
        if (parentRestore) {
            ept.AddSelector("parent","");
        }
        return idListList.get(tableIdx).size();
    }

    /**
     * Logs the search to the user profile with type "global" or the single table's name, the
     * summed per-table totals and the raw term.
     */
    private void trackSearch()
    {
        UserProfile userProfile = ApplicationData.GetUserProfile(mContext);
        String searchType;
        if (singleTable.equals("")) {
            searchType = "global";
        } else {
            searchType = singleTable;
        }
        int numberResults = 0;
        for (int i=0;i<mNumResultsArray.size();i++) {
            int key = mNumResultsArray.keyAt(i);
            numberResults += mNumResultsArray.get(key);
        }
        UserProfileHelper.trackSearch(mContext, userProfile, searchType, numberResults, search_term);
    }

    /**
     * Decides what follows one table's search. During a full search, a table still on its priority
     * pass with under ten ids is searched again on its normal fields; otherwise the next table is
     * posted. After the last table the search ends: it is tracked, the indicator is hidden, the
     * search bar text is reset, the list is refreshed, and EPLocal string 78 is toasted when every
     * table is empty.
     */
    void RunSearchTableComplete(int idx, int numResults) {
        // SparseArray.append replaces the value of an existing key, so a table searched twice
        // keeps only its latest total, which already includes its priority hits.
        mNumResultsArray.append(idx, numResults);
        if (bPerformingAllIndexSearch) {
            if ((numResults < MAX_NUMBER_RESULTS) && (priorityList.get(idx))) {
                priorityList.set(idx, false);
                globalSearchInterface.ShowActivityIndicator(titleList.get(idx));
                SearchIndex(idx);// Do the non-priority search
            } else if ((idx + 1) < tableList.size()) {
                globalSearchInterface.ShowActivityIndicator(titleList.get(idx + 1));
                SearchIndex(idx + 1);
            } else {
                bPerformingAllIndexSearch = false;
                trackSearch();
                globalSearchInterface.HideActivityIndicator();
                globalSearchInterface.GetSearchBarView().SetText(search_term);
                globalSearchInterface.UpdateList();
                int sum = 0;
                for (int i = 0; i < idListList.size(); i++) {
                    if (idListList.get(i).size() > 0) {
                        ++sum;
                    }
                }
                if (sum == 0) {
                    Toast.makeText(mContext, EPLocal.GetString(78), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Outside a full search, e.g. a table posted through SearchIndex after the full search
            // has ended, a priority pass returning fewer ids than the cap turns priority off and
            // sets the cap to the list size.
            if ((numResults < maxList.get(idx)) && (priorityList.get(idx))) {
                priorityList.set(idx, false);
                maxList.set(idx, idListList.get(idx).size());
            }
            trackSearch();
            globalSearchInterface.HideActivityIndicator();
            globalSearchInterface.UpdateList();
        }
    }
    /**
     * Ignores an index past the last table. The table's priority flag at call time picks which
     * field set is searched.
     */
    void RunSearchTable(int idx) {
        if (idx < tableList.size()) {
            int numResults = SearchTable(idx, search_term, priorityList.get(idx), idListList.get(idx));
            RunSearchTableComplete(idx, numResults);
        }
    }
    void PrepSearch(String term) {
        search_term = term;
        if (last_search_term.equals(search_term) == false) {
            ScanSearchTerm(search_term);
            last_search_term = search_term;
        }
    }
    /**
     * Init must have built the tables first, since the first title is read for the indicator.
     * Every table is reset to priority, cap ten and an empty id list before table 0 is posted; a
     * blank term only clears the lists.
     */
    public void Search() {
        ResetSearchParameters();
        if (search_term.trim().equals("") == false) {
            PrepSearch(search_term);
            bPerformingAllIndexSearch = true;
            globalSearchInterface.ShowActivityIndicator(titleList.get(0));
            // The message's what value is the table index. Index 0 is sent at once, and later
            // tables go through SearchIndex with a 10 ms delay.
            searchHandler.sendEmptyMessage(0);
        } else { // be sure the joined lists are cleared out.
            for (int i = 0; i < idListList.size(); i++) {
                idListList.get(i).clear();
            }
            globalSearchInterface.UpdateList();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds this object. Each table's search is a separate message, so other queued work can
     * run between tables.
     */
    public Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            RunSearchTable(msg.what);
        }
    };

    public void SearchIndex(int idx) {
        searchHandler.sendEmptyMessageDelayed(idx, 10);
    }
    void ResetSearchParameters() {
        LogUtil.i(TAG, "ResetSearchParameters");
        for (int i = 0; i < tableList.size(); i++) {
            maxList.set(i, MAX_NUMBER_RESULTS);
            priorityList.set(i, true);
            idListList.get(i).clear();
        }
        globalSearchInterface.UpdateList();
    }

    protected boolean ShowSubsessions() {
        return ((tableList.size() == 1) && (tableList.get(0).equals("agenda"))) ;
    }

    @Override
    public TableData getTableData(int groupPosition, int childPosition) {
        TableData td = null;
        if (childPosition != maxList.get(groupPosition)) {
            String tableName = getTableName(groupPosition);
            if (tableName.equals("agenda")) {
                td = new AgendaData();
                EPTable table = ApplicationData.GetTable(mContext, tableName);
                table.GetTableData(getId(groupPosition, childPosition), td);
            } else if (tableName.equals("exhibitors")) {
                ExhibitorData ed = new ExhibitorData();
                EPTable table = ApplicationData.GetTable(mContext, tableName);
                table.GetTableData(getId(groupPosition, childPosition), ed);
                td = ed;
            } else if (tableName.equals("media") || tableName.equals("mediaext")) {
                MediaData md = new MediaData();
                EPTable table = ApplicationData.GetTable(mContext, tableName);
                table.GetTableData(getId(groupPosition, childPosition), md);
                td = md;
            } else if (tableName.equals("speakers") || tableName.equals("members")) {
                SpeakerData sd = new SpeakerData();
                EPTable table = ApplicationData.GetTable(mContext, tableName);
                table.GetTableData(getId(groupPosition, childPosition), sd);
                td = sd;
            }
        }
        return td;
    }

    /**
     * Clears the where-in flag, then asks the popover for its active primary filter. For like,
     * note, schedule or credit it fills whereInList and this table's timestamp list from user
     * profile entries of that type and returns true. Any other state, or no active filter, returns
     * false.
     */
    public boolean RetrieveWhereInListFromPopoverState(int idx) {

        SetUseWhereInList(false);// Do not use the where in selector set
        String state[] = new String[1];
        if (globalSearchInterface.getPopover().GetActivePrimaryFilter(state)) {
            UserProfile userProfile = ApplicationData.GetUserProfile(mContext);
            String tableName = getTableName(idx);
            //If popover specifies an 'IN' filter, fill in whereInList
            //with profile values
            if (state[0].equals("like")) {
                bUseWhereInList = true;
                userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, "like", whereInList, tsListList.get(idx));
            } else if (state[0].equals("note")) {
                bUseWhereInList = true;
                userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, "note", whereInList, tsListList.get(idx));
            } else if (state[0].equals("schedule")) {
                bUseWhereInList = true;
                userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, "schedule", whereInList, tsListList.get(idx));
            } else if (state[0].equals("credit")) {
                bUseWhereInList = true;
                userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, "credit", whereInList, tsListList.get(idx));
            }
        }
        return bUseWhereInList;
    }

    @Override
    public EPTable getTable(int groupPosition) {
        return ApplicationData.GetTable(mContext, getTableName(groupPosition));
    }
}
