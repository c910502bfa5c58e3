/*
 * Reuses SpeakerDataSource as it is, except that every group position reports "members" as its
 * table name.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public class AttendeeDataSource extends SpeakerDataSource {
    private static final String TAG = "AttendeeDataSource";

    public AttendeeDataSource(Context context, String urn) {
        super(context, urn);
    }

    @Override
    public String getTableName(int groupPosition) {
        return "members";
    }
}
