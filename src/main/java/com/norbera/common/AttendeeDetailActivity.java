/*
 * Shows member details through the speaker detail screen: each cell loads the members row for the
 * uid, fills one field with it, and calls hideCarrot.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MemberData;
import com.norbera.common.View.AttendeeItemView;

public class AttendeeDetailActivity extends SpeakerViewActivity {

	private static final String TAG = "AttendeeDetailActivity";
	protected View getCellView(Context context, String field, String uid) {
		MemberData speaker = new MemberData();
		MemberTable memberTable = (MemberTable)ApplicationData.GetTable(context, "members");
		memberTable.GetTableData(uid, speaker);
        
		// A new row view is inflated on every call, and its ViewHolder is read back from the view
		// tag.
		View itemView = AttendeeItemView.ViewHolder.CreateView(context, null);
		AttendeeItemView.ViewHolder vh = (AttendeeItemView.ViewHolder) itemView.getTag();
		vh.fill(context, field, speaker);	
		vh.hideCarrot();

      	// Return the cell view
		return itemView;
	}

}
