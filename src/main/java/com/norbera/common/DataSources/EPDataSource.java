/*
 * Defines the contract for grouped list data: each subclass reports how many groups and children
 * it has, plus a table name, table, row id and row data for a position. This base class holds the
 * Context and URN given at construction. Its only shared logic sums child counts across groups.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.Data.TableData;
import com.norbera.common.EPTable;

@SuppressWarnings("unused")
public abstract class EPDataSource {

    /***** Members *****/

    protected Context mContext;
    protected String mUrn = "";
    protected EPTable mTable;

    /***** Constructor(s) *****/

    public EPDataSource(Context context, String urn) {
        mContext = context;
        mUrn = urn;
    }

    /***** Abstract Methods *****/

    public abstract int getGroupCount();
    public abstract int getChildrenCount(int groupPosition);
    public abstract String getTableName(int groupPosition);
    public abstract String getId(int groupPosition, int childPosition);
    public abstract EPTable getTable(int groupPosition);
    public abstract TableData getTableData(int groupPosition, int childPosition);

    /***** Methods *****/

    public int totalChildrenAllGroups() {
        int childCount = 0;
        // getGroupCount is re-evaluated on each pass and getChildrenCount is called once per
        // group. With zero groups the total is 0.
        for (int idx = 0; idx < getGroupCount(); idx++) {
            childCount += getChildrenCount(idx);
        }
        return childCount;
    }

    /***** Getters / Setters *****/

    public String getUrn() {
        return mUrn;
    }

}
