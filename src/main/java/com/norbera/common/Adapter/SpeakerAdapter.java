/*
 * Connects speaker rows from a SpeakerDataSource to an expandable list. A tap on a child row opens
 * that speaker, and a long press adds or removes the speaker's "like" entry in the user profile,
 * then refreshes the list. Section indexing for fast scrolling comes from the data source's alpha
 * indexer. Group headers get a new, empty FrameLayout on each call.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.DataSources.SpeakerDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Util.LogUtil;

public class SpeakerAdapter extends EPBaseExpListAdapter implements SectionIndexer
{
	private static final String TAG = "SpeakerAdapter";

    /**
     * The constructor only accepts a SpeakerDataSource, so the SpeakerDataSource casts in the
     * section methods hold as long as mDataSource is not reassigned.
     */
    public SpeakerAdapter(Activity activity, SpeakerDataSource dataSource)
    {
        super(activity, dataSource);
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
        FrameLayout layout = new FrameLayout(mContext);
        return layout;
	}
	
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id)
    {
		// The table name for the group goes to the launcher with the speaker, so the launcher
		// receives both the row and the table it came from.
		SpeakerData speaker = (SpeakerData)mDataSource.getTableData(groupPosition, childPosition);
        NorbeRaLaunchFactory.LaunchSpeakerItem(mActivity, mDataSource.getTableName(groupPosition), speaker);
        return true;
    }
    
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int arg2, long arg3)
	{
		// arg3 is a packed position that holds both the group and the child index; on a group
		// header the unpacked child index is -1.
		int childPos = ExpandableListView.getPackedPositionChild(arg3);
		int groupPos = ExpandableListView.getPackedPositionGroup(arg3);
		LogUtil.i(TAG, "onChildLongClick("+groupPos+", "+childPos+")");
		// Toggle the "like" entry in the user profile
		SpeakerData data = (SpeakerData)mDataSource.getTableData(groupPos, childPos);
		String id = data.GetId();
		if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, mDataSource.getTableName(groupPos), "like", id)) {
			ApplicationData.GetUserProfile(mContext).Remove(mContext, mDataSource.getTableName(groupPos), "like", id);
		}
		else {
			ApplicationData.GetUserProfile(mContext).Add(mContext, mDataSource.getTableName(groupPos), "like", id, "0", "store", id);
		}
		// Redraws the rows so the changed like state shows; returning true consumes the long
		// press.
		notifyDataSetChanged();
		return true;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		return ((SpeakerDataSource)mDataSource).getAlphaIndexer().getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return ((SpeakerDataSource)mDataSource).getAlphaIndexer().getSectionForPosition(position);
	}

	@Override
	public Object[] getSections()
	{
		return ((SpeakerDataSource)mDataSource).getAlphaIndexer().getSections();
	}

}
