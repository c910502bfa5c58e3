package com.norbera.common.DataSources;

import android.content.Context;
import android.widget.AlphabetIndexer;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.SelectorSet;
import com.norbera.common.SpeakerTable;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;

/**
 * Data source for the speaker list.
 *
 */
public class SpeakerDataSource extends EPDataSource {
	private final static String TAG = "SpeakerDataSource";
	/**
	 * Static, so shared by every instance; each constructor call appends another 0.
	 */
	private static ArrayList<Integer> indexArray = new ArrayList<Integer>();

	private AlphabetIndexer mAlphaIndexer;
	private ArrayList<String> whereInList = new ArrayList<String>();
	private boolean bUseSelectorSet;
	private SelectorSet[] overrideSelectorSet = new SelectorSet[1];
	
	public SpeakerDataSource(Context context, String srcURN) {

		super(context, srcURN);
		bUseSelectorSet = false;
		ArrayList<String> valueList = new ArrayList<String>();
		// A filter in the URN switches this source to its own selector set instead of the table's
		// global one.
		if (EPUtility.ParseURN(srcURN, getTableName(0), "filter", valueList)) {
			bUseSelectorSet = true;
			// Pass the table's filterable fields so the selector set recognizes them
			GetSelectorSet().initWithURN(srcURN, getTable(0).FilterableFieldList());
			getTable(0).SetOverrideSelectorSet(GetSelectorSet2());
			// The table's where-in list is saved and cleared while the override is active;
			// cleanup() restores it and removes the override, so it must be called when this
			// source is finished.
			getTable(0).GetWhereIn(whereInList); // save so we can redo
			getTable(0).ClearWhereIn(); // clear so it won't interfere
		}
		indexArray.add(0);
	}
	
	/**
	 * GetSelectorSet returns a selector set that is the override
	 * if an override filter is set in the URN.  Otherwise it returns
	 * the table's global selector set.
	 */
	SelectorSet GetSelectorSet() {
		// The override set is created on first use even when bUseSelectorSet is false.
		if (overrideSelectorSet[0] == null)
			overrideSelectorSet[0] = new SelectorSet();
		
		return (bUseSelectorSet? overrideSelectorSet[0] : getTable(0).GetGlobalSelectorSet());
	}
	
	/**
	 * GetSelectorSet2 returns an array containing the selector set returned
	 * by GetSelectorSet().
	 */
	SelectorSet[] GetSelectorSet2() {
		SelectorSet[] retval = {GetSelectorSet()};
		return (retval);
	}
	
	public SpeakerTable getTable(int groupPosition) {
		return ((SpeakerTable)ApplicationData.GetTable(mContext, getTableName(groupPosition)));
	}

	public int getGroupCount() {
		return (1);
	}

	public int getChildrenCount(int groupPosition) {
		// groupPosition is ignored; there is one group and the table holds the current list.
		return getTable(groupPosition).GetSpeakerListCount();
	}
	
	public String getId(int groupPosition, int childPosition) {
		return getTable(groupPosition).GetSpeakerListItem(childPosition);
	}

	public String getTableName(int groupPosition) {
		return ("speakers");
	}
	
	public SpeakerData getTableData(int groupPosition, int childPosition) {
		SpeakerData speakerData = new SpeakerData();
		getTable(groupPosition).GetTableDataMainOnly(getId(groupPosition, childPosition), speakerData);
		return (speakerData);
	}
	
	public AlphabetIndexer getAlphaIndexer() {
		// Cached after the first call, so later table changes are not reflected.
		if (mAlphaIndexer == null)
			mAlphaIndexer = getTable(0).GetAlphabetIndexer();
		return (mAlphaIndexer);
	}

	public boolean useSelectorSet() {
		return(bUseSelectorSet);
	}
	
	public void cleanup() {
		if (bUseSelectorSet) {
			getTable(0).SetWhereIn(whereInList); // restore the saved where-in list
			getTable(0).ClearOverrideSelectorSet();
		}
	}
}
