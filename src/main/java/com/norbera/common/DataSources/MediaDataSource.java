/*
 * Shows the media table as a single list group, narrowed by media type and optionally by a filter
 * taken from the URN. The constructor changes the MediaTable it gets from ApplicationData: when
 * the URN holds a media filter, it installs an override selector set and moves the table's
 * where-in list into this object, then adds a mediatype selector built from the type list. cleanup
 * is the counterpart that puts the where-in list back and removes the override.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.MediaTable;
import com.norbera.common.SelectorSet;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

public class MediaDataSource extends EPDataSource {

    /***** Globals *****/

    private static final String TAG = "MediaDataSource";

    private ArrayList<String> whereInList = new ArrayList<String>();
    private boolean bUseWhereInList = false;
    private ArrayList<String> typeList= new ArrayList<String>();
    private boolean bUseSelectorSet = false;
    /**
     * A one-element array because SetOverrideSelectorSet takes an array of selector sets.
     */
    private SelectorSet overrideSelectorSet[] = new SelectorSet[1];
    private MediaTable mMediaTable;

    /*** Lifecycle ***/

    public MediaDataSource(Context context, String urn) {
        super(context, urn);
        mMediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
        // When the URN parses as a media filter, an override selector set is built from the URN
        // over the table's filterable fields. The table's current where-in ids are copied into
        // whereInList and then cleared on the table.
        if ((mUrn != null) && (mUrn.equals("") == false)) {
            if (EPUtility.ParseURN(mUrn,"media","filter",typeList)) {
                setUseSelectorSet(true);
                overrideSelectorSet[0] = new SelectorSet();
                overrideSelectorSet[0].initWithURN(mUrn,mMediaTable.FilterableFieldList());
                mMediaTable.SetOverrideSelectorSet(overrideSelectorSet);
                mMediaTable.GetWhereIn(whereInList);
                mMediaTable.ClearWhereIn();
            }
        }

        if ((mUrn != null) && (mUrn.equals("") == false)) {
            if (EPUtility.ParseURN(mUrn, "media", "filter", typeList)) {
                setUseSelectorSet(true);
                overrideSelectorSet[0] = new SelectorSet();
                overrideSelectorSet[0].initWithURN(mUrn, mMediaTable.FilterableFieldList());
                mMediaTable.SetOverrideSelectorSet(overrideSelectorSet);
                mMediaTable.GetWhereIn(whereInList);
                mMediaTable.ClearWhereIn();
            }
        }

        // A type list parsed from the URN is used when the parse succeeds. Otherwise, or when
        // there is no URN, the eight default media types are appended.
        if ((mUrn != null) && (mUrn.equals("") == false)) {
            if (EPUtility.ParseURN(mUrn,"media","type",typeList)) {
                processTypeSelector();
            } else {
                typeList.add("xpub");
                typeList.add("pdf");
                typeList.add("int/html");
                typeList.add("youtube");
                typeList.add("ad");
                typeList.add("message");
                typeList.add("html");
                typeList.add("ext/html");
                processTypeSelector();
            }
        } else {
            typeList.add("xpub");
            typeList.add("pdf");
            typeList.add("int/html");
            typeList.add("youtube");
            typeList.add("ad");
            typeList.add("message");
            typeList.add("html");
            typeList.add("ext/html");
            processTypeSelector();
        }
    }

    private void processTypeSelector() {
        // Joins the types with semicolons, e.g. [pdf, youtube] gives "pdf;youtube", and sets the
        // result as the mediatype selector. An empty list adds no selector.
        String media_sel = "";
        for (int x = 0; x < typeList.size(); x++) {
            if (x != 0) {
                media_sel += ";";
            }
            media_sel += typeList.get(x);
        }
        if (media_sel.length() > 0) {
            mMediaTable.AddSelector("mediatype",media_sel);
        }
    }

    /*** Data Source ***/

    @Override
    public int getGroupCount() {
        return 1;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count and ids both come from the media table's current media list.
        return mMediaTable.GetMediaListCount();
    }
    @Override
    public String getTableName(int groupPosition) {
        return "media";
    }
    @Override
    public String getId(int groupPosition, int childPosition) {
        MediaTable table = getTable(groupPosition);
        return table.GetMediaListItem(childPosition);
    }
    @Override
    public MediaTable getTable(int groupPosition) {
        return (MediaTable)ApplicationData.GetTable(mContext, getTableName(groupPosition));
    }
    @Override
    public MediaData getTableData(int groupPosition, int childPosition) {
        MediaData mediaData = new MediaData();
        mMediaTable.GetTableData(getId(groupPosition, childPosition), mediaData);
        return mediaData;
    }

    /*** Interface ***/

    public boolean useSelectorSet() {
        return bUseSelectorSet;
    }
    public void setUseSelectorSet(boolean bUseSelectorSet) {
        this.bUseSelectorSet = bUseSelectorSet;
    }

    public ArrayList<String> getWhereInList() {
        return whereInList;
    }
    public void clearWhereInList() {
        whereInList.clear();
    }
    public void setUseWhereInList(boolean bUseWhereInList) {
        this.bUseWhereInList = bUseWhereInList;
    }
    public boolean useWhereInList() {
        return bUseWhereInList;
    }

    /**
     * Reverses the constructor's filter setup on the media table by restoring the saved where-in
     * ids and removing the override selector set. It acts only while bUseSelectorSet is true and
     * leaves the mediatype selector in place.
     */
    public void cleanup() {
        if (bUseSelectorSet) {
            mMediaTable.SetWhereIn(whereInList);
            mMediaTable.ClearOverrideSelectorSet();
        }
    }

}
