/*
 * Backs an expandable list of global search results, one group per searched table. Each group
 * shows its results up to a per-group limit, followed by a "more" row. Row counts, headers and
 * clicks all read the shared GlobalSearchDataSource by group and child position. Tapping the
 * "more" row raises that group's limit by five, re-runs that group's search, and asks the host,
 * through GlobalSearchInterface, to show a busy indicator and refresh the list. Tapping a result
 * opens its screen according to its table, and a long press toggles it in the user's likes or
 * schedule.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DataSources.GlobalSearchDataSource;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.EPPopoverView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.JournalManager;
import com.norbera.common.MediaTable;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;
import com.norbera.common.View.EPItemViews;

public class GlobalSearchAdapter extends EPBaseExpListAdapter
{
    private static final String TAG = "GlobalSearchAdapter";

    /**
     * Typed as GlobalSearchDataSource so the section title, limit and per-group search calls can
     * be made without casting.
     */
    private GlobalSearchDataSource mDataSource;
    private Context mContext;
    private Activity mActivity;
    private GlobalSearchInterface globalSearchInterface;

    public GlobalSearchAdapter(Activity activity, GlobalSearchDataSource dataSource, GlobalSearchInterface searchInterface)
    {
        super(activity, dataSource);
        mActivity = activity;
        // The base context is used for views and profile calls, while mActivity is kept for
        // launching screens.
        mContext = activity.getBaseContext();
        mDataSource = dataSource;
        globalSearchInterface = searchInterface;
    }

    @Override
    public int getGroupCount()
    {
        // only show section header when there are results
        return totalChildrenAllGroups() == 0? 0 : super.getGroupCount();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View view;
        // An empty section gets a bare FrameLayout, so it shows no title or count.
        if (getChildrenCount(groupPosition) == 0){
            view = new FrameLayout(mContext);
        }
        else{
            String groupTitle = mDataSource.GetTitleListItem(groupPosition);
            View groupView = NorbeRaViewFactory.CreateGroupView(mContext, isExpanded);
            String numResults = "" + mDataSource.GetIdListItem(groupPosition).size();
            // A full section may have more matches than were fetched, so its count gets a plus:
            // with limit 5, five ids show "5+" and three ids show "3".
            if (mDataSource.GetIdListItem(groupPosition).size() == mDataSource.GetMaxListItem(groupPosition)){
                numResults = mDataSource.GetIdListItem(groupPosition).size() + "+";
            }
            view = NorbeRaViewFactory.FillGroupView(mContext, groupView, groupTitle, numResults, isExpanded);
        }
        return view;
    }

    @Override
    public int getGroupTypeCount()
    {
        // Every header is built the same way, so one view type is enough.
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Adds one row past the limit for the "more" entry. With limit 5 and five ids, the group
        // has 6 children: positions 0 to 4 are results and 5 is "more". With three ids it has 3
        // children and no "more" row.
        int numSearchItems = mDataSource.GetIdListItem(groupPosition).size();
        if (numSearchItems >= (mDataSource.GetMaxListItem(groupPosition)))
        {
            numSearchItems = (mDataSource.GetMaxListItem(groupPosition)) + 1;
        }
        return numSearchItems;
    }

    @Override
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition)
    {
        // The child whose position equals the limit is the "more" row; any other position takes
        // its layout from the table name and row id.
        return (childPosition == mDataSource.GetMaxListItem(groupPosition))? EPItemViews.TYPE.SEARCH_MORE
                : EPItemViews.getViewEnum(mContext, mDataSource.getTableName(groupPosition), mDataSource.getId(groupPosition, childPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Group and child are decoded from id as a packed list position.
        int childPosition = ExpandableListView.getPackedPositionChild(id);
        int groupPosition = ExpandableListView.getPackedPositionGroup(id);
        LogUtil.i(TAG, "onChildLongClick("+groupPosition+", "+childPosition+")");

        // add to myprogram/favorites or remove from myprogram/favorites
        String tableName = mDataSource.getTableName(groupPosition);
        String tid = mDataSource.getId(groupPosition, childPosition);

        // A long press on the "more" row changes nothing but still consumes the event.
        if (childPosition != mDataSource.GetMaxListItem(groupPosition)){
            // These tables are toggled in the user profile's "like" entries, keyed by the row id.
            if (tableName.equals("mediaext") || tableName.equals("media")
                    || tableName.equals("speakers") || tableName.equals("members")
                    || tableName.equals("exhibitors")){

                if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, tableName, "like", tid)){
                    ApplicationData.GetUserProfile(mContext).Remove(mContext, tableName, "like", tid);
                }
                else{
                    ApplicationData.GetUserProfile(mContext).Add(mContext, tableName, "like", tid, "0", "store", tid);
                }
            }
            else if (tableName.equals("agenda")){
                // Agenda rows are toggled in the user's schedule instead.
                if (SessionDetailActivity.ScheduleSessionExists(mContext, tid)){
                    SessionDetailActivity.ScheduleSessionRemove(mContext, tid);
                }
                else{
                    SessionDetailActivity.ScheduleSessionAdd(mContext, tid);
                }
            }
            // Redraws so the rows reflect the new like or schedule state.
            notifyDataSetChanged();
        }
        // Returning true marks the long press as handled.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        String tableName = mDataSource.getTableName(groupPosition);
        String tid = mDataSource.getId(groupPosition, childPosition);
        if (childPosition == (mDataSource.GetMaxListItem(groupPosition)))
        {
            // The limit is raised before SearchIndex so the re-run can return up to five more ids.
            // For example, limit 5 becomes 10, and the "more" row moves to position 10 if ten
            // results come back.
            mDataSource.SetMaxListItem(groupPosition, 5 + mDataSource.GetMaxListItem(groupPosition));
            mDataSource.SearchIndex(groupPosition);

            // The host is told which section is loading and then refreshes the list to show the
            // new counts.
            globalSearchInterface.ShowActivityIndicator(mDataSource.GetTitleListItem(groupPosition));
            globalSearchInterface.UpdateList();
        }
        else if (tableName.equals("mediaext")){

            // Journal media opens only if every lookup succeeds: first the record, then the volume
            // and issue found from its icon, then that issue's title. If any step returns false,
            // the tap does nothing.
            JournalManager jMngr = ApplicationData.Get(mContext).GetJournalManager(mActivity, null);
            MediaData mdi = new MediaData();
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(mContext, "mediaext");

            if (mediaTable.GetTableData(tid, mdi)){
                // The one-element arrays serve as out-parameters for the journal lookups.
                int[] volume = new int[1];
                int[] issue = new int[1];
                if (jMngr.FindIssue(mdi.GetIcon(), volume, issue)){
                    String[] title = new String[1];
                    String[] url = new String[1];
                    String[] img = new String[1];
                    if (jMngr.GetIssue(volume[0], issue[0], title, url, img)){
                        // The section's whole id list is passed along with the item.
                        NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(mActivity, "mediaext", title[0], mdi, mDataSource.GetIdListItem(groupPosition));
                    }
                }
            }
        }
        else if (tableName.equals("media")){
            MediaData mi = new MediaData();
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(mContext, tableName);
            // The return value of the lookup is not checked here, so mi is launched whether or not
            // it was filled.
            mediaTable.GetTableData(tid, mi);
            NorbeRaLaunchFactory.LaunchMediaItem(mActivity, mi);
        }
        else if (tableName.equals("speakers") || tableName.equals("members")){
            // Speakers and members share one launcher, and the table name tells them apart.
            NorbeRaLaunchFactory.LaunchSpeakerViewActivity(mActivity, tid, tableName, null);
        }
        else if (tableName.equals("exhibitors")){
            NorbeRaLaunchFactory.LaunchExhibitorViewActivity(mActivity, tid, null);
        }
        else if (tableName.equals("agenda")){
            NorbeRaLaunchFactory.LaunchSessionViewActivity(mActivity, tid, null);
        }

        // Taps on rows from other tables do nothing but are still consumed.
        return true;
    }

    @Override
    public int totalChildrenAllGroups()
    {
        int total = 0;
        // Raw ids are counted rather than displayed rows, so "more" rows never add to the total.
        for (int j = 0; j < mDataSource.GetIdListSize(); j++)
        {
            total += mDataSource.GetIdListItem(j).size();
        }
        return total;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Builds a padded horizontal row holding a 50dp icon and a localized label, faded to 40%
     * opacity.
     */
    protected View CreateMoreView()
    {
        LinearLayout horLayout = new LinearLayout(mContext);
        horLayout.setPadding(EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10));
        horLayout.setId(1000);
        horLayout.setGravity(Gravity.CENTER_VERTICAL + Gravity.LEFT);

        DefinesImageView imview = new DefinesImageView(mContext, null);
        imview.SetDimensions(EPUtility.DP(50), EPUtility.DP(50));

        String icon = "images/tab_findprogram_sta_b@2x";
        imview.SetImage(icon);
        View v = imview.BuildView(mContext);
        horLayout.addView(v);

        DefinesTextView tview = new DefinesTextView(mContext);
        tview.SetBackgroundColor(Color.TRANSPARENT);
        tview.SetTextSize(26);
        tview.SetText(EPLocal.GetString(319));
        v = tview.BuildView(mContext);
        horLayout.addView(v);

        SetAlpha(horLayout, (float) 0.4);

        return horLayout;
    }

    private void SetAlpha(View view, float alpha1)
    {
        // The start and end alpha are the same and the duration is zero, so fillAfter holds the
        // view at that alpha from the first frame.
        AlphaAnimation alpha = new AlphaAnimation(alpha1, alpha1);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        view.startAnimation(alpha);
    }

    /**
     * Callbacks from the search adapter to its host.
     */
    public interface GlobalSearchInterface{
        public DefinesSearchBarView GetSearchBarView();
        public EPPopoverView getPopover();
        /**
         * Called after a "more" tap so the list re-reads the enlarged section.
         */
        public void UpdateList();
        public void ShowActivityIndicator(String name);
        public void HideActivityIndicator();
    }
}
