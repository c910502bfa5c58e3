/*
 * Shows media items in an expandable list whose group headers have no content, so only item rows
 * are seen. A tap opens the item's media screen, and a long press toggles it in the user's media
 * likes. Both resolve the row through the data source and context inherited from
 * EPBaseExpListAdapter.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Util.LogUtil;

public class MediaAdapter extends EPBaseExpListAdapter
{
    private static final String TAG = "MediaAdapter";

    public MediaAdapter(Activity act, MediaDataSource mds)
    {
    	super(act, mds);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Every header is an empty FrameLayout, so groups add no title or count.
        View view = new FrameLayout(mContext);
        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        MediaData mi = (MediaData) mDataSource.getTableData(groupPosition, childPosition);
        NorbeRaLaunchFactory.LaunchMediaItem(mActivity, mi);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Group and child are decoded from id as a packed list position.
        int childPosition = ExpandableListView.getPackedPositionChild(id);
        int groupPosition = ExpandableListView.getPackedPositionGroup(id);
        LogUtil.i(TAG, "onChildLongClick("+groupPosition+", "+childPosition+")");

        MediaData mi = (MediaData) mDataSource.getTableData(groupPosition, childPosition);
        // Likes are keyed under table "media" and type "like" by the item's own id, the same keys
        // the search adapter toggles for media rows.
        String uid = mi.GetId();
        if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "media", "like", uid)){
            ApplicationData.GetUserProfile(mContext).Remove(mContext, "media", "like", uid);
        }
        else{
            ApplicationData.GetUserProfile(mContext).Add(mContext, "media", "like", uid, "0", "store", uid);
        }
        // Redraws so rows show the new like state.
        notifyDataSetChanged();

        return true;
    }
}
