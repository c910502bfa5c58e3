/*
 * Adds a table name and the primary key of one detail record to the base data source. getDetailId
 * exposes the key, and subclasses still implement every abstract accessor.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public abstract class EPDetailDataSource extends EPDataSource {

    /***** Members *****/

    protected Context mContext;
    /**
     * This String field has the same name as the base class's EPTable mTable and hides it.
     */
    protected String mTable;
    protected String mTid;

    /***** Constructor(s) *****/

    public EPDetailDataSource(Context context, String table, String pkey, String urn) {
        super(context, urn);
        mContext = context;
        mTable = table;
        mTid = pkey;
    }

    /***** Getters / Setters *****/

    public String getDetailId() {
        return mTid;
    }

}
