/*
 * Builds an exhibitor list for display in one of two layouts, chosen once at construction:
 * sections grouped by category, or one flat list with a row per exhibitor location. Update clears
 * earlier results, then gathers row IDs from either a query or the search results, and
 * InitTableData sets up null placeholders. GetRowData fills each placeholder on first access from
 * the exhibitors table, plus the user's note and like flags. Each layout keeps parallel lists with
 * matching indexes: sectionData, rowDataIDs and rowData by section, or rowDataByLocList and
 * rowDataList by row. Update must therefore run before rows are read.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListDataSource extends DataSource {

	/**
	 * True when a non-empty header field name was given; it decides which set of lists the
	 * constructor allocates, and the other set stays null, so every method branches on it.
	 */
	protected boolean bUseHeaders = false;

	/**
	 * Table lookups use this fixed name, not the table name passed to the constructor.
	 */
	private final String tableName = "exhibitors";
	private final String catType = "categoryType";

	private AlphaCompare2 alphaCompare2 = new AlphaCompare2();
	private NumCompare numCompare = new NumCompare();

	protected ArrayList<String> rowDataIDsList = null;
	/**
	 * Flat layout: one cached row per entry of rowDataByLocList at the same index, null until
	 * first read.
	 */
	protected ArrayList<TableData> rowDataList = null;
	/**
	 * Flat layout rows: one entry per exhibitor and location pair, sorted by location in
	 * ArrangeByLocation.
	 */
	private ArrayList<ExhibitorListItem> rowDataByLocList = null;

	/**
	 * Sectioned layout: one header record per non-empty category, holding the category under
	 * headerFieldName, ChildCount and the category type.
	 */
	protected ArrayList<TableData> sectionData = null;
	/**
	 * Exhibitor IDs per section, at the same index as sectionData; rowData below is shaped to
	 * match by InitTableData.
	 */
	protected ArrayList<ArrayList<String>> rowDataIDs = null;
	protected ArrayList<ArrayList<TableData>> rowData = null;

	protected String headerFieldName;

	public ListDataSource(String tableNameStr, String headerFieldNameStr, 
			boolean bUseSelectorSetFlag, Context context)
    {
    	super(tableNameStr, context, bUseSelectorSetFlag);
    	headerFieldName = headerFieldNameStr;
    	// headerFieldNameStr must be non-null; an empty string selects the flat layout.
    	bUseHeaders = headerFieldName.length() > 0 ? true : false;
		if(bUseHeaders)
		{
	    	sectionData = new ArrayList<TableData>();
	    	rowDataIDs = new ArrayList<ArrayList<String>>();
	    	rowData = new ArrayList<ArrayList<TableData>>();
		}
		else
		{
	    	rowDataIDsList = new ArrayList<String>();
	    	rowDataList = new ArrayList<TableData>();
	    	rowDataByLocList = new ArrayList<ListDataSource.ExhibitorListItem>();
		}
    }

	/**
	 * Loads the exhibitor by ID on every call; the comparator uses it to break ties between equal
	 * locations, so a sort with many shared locations reads the table repeatedly.
	 */
	private String GetExhibitorTitle(String idStr)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(context, "exhibitors");
    	ExhibitorData ed = new ExhibitorData();
    	exhibitorsTable.GetItemFromId(idStr, ed);
    	return ed.GetTitle();
	}

	public void Update()
	{
		// Order matters: old IDs are cleared first, new IDs are gathered, and only then are
		// placeholders sized to match them.
		ClearData();
		if(mSearching)
			UpdateFromSearch();
		else
			UpdateFromQuery();
		InitTableData();
	}
	public void ClearData()
	{
		if(bUseHeaders)
		{
	        sectionData.clear();
	        for(int i=0;i<rowDataIDs.size();i++)
	        	rowDataIDs.get(i).clear();
	        rowDataIDs.clear();
		}
		else
		{
	    	rowDataIDsList.clear();
	    	rowDataByLocList.clear();
		}
		ClearTableData();
	}
	
	public int GetNumSections()
	{
		// The flat layout reports a single section that holds all rows.
		int size = 1;
		if(bUseHeaders)
			size = sectionData.size();
		return size;
	}
	public TableData GetSection(int section)
	{
    	TableData retTableData = null;
	    if(bUseHeaders && section >= 0 && section < sectionData.size())
    	    retTableData = sectionData.get(section);
    	return retTableData;
	}
	
	/**
	 * Returns 1 for a section whose category type is "text", otherwise 0; the flat layout and
	 * out-of-range sections give 0.
	 */
	public int GetRowType(int section, int row)
	{
    	int retType = 0;
	    if(bUseHeaders && section >= 0 && section < sectionData.size())
	    {
	    	if(sectionData.get(section).Get(catType).equals("text"))
	    		retType = 1;
	    }
	    return retType;
	}
	
	public int GetNumRows(int section)
	{
		int size = 0;
		if(!bUseHeaders)
			size = rowDataByLocList.size();
		else
		{
			if(section >= 0 && section < rowDataIDs.size())
				size = rowDataIDs.get(section).size();
		}
		return size;
	}
	/**
	 * The argument order is (row, section). On the first read of a slot the row is built and
	 * stored, so later reads reuse it; out-of-range positions give null.
	 */
	public TableData GetRowData(int row, int section)
	{
    	TableData retTableData = null;
    	if(!bUseHeaders)
    	{
    		if(row < rowDataList.size())
    		{
    			if(rowDataList.get(row) == null)
    			{
    				rowDataList.set(row, GetItemDataByIndex(row));
    			}
    			retTableData = rowDataList.get(row);
    		}
    	}
    	else
    	{
    		if(section >= 0 && section < rowData.size() && row >= 0 && row < rowData.get(section).size())
    		{
    			if(rowData.get(section).get(row) == null)
    			{
    				rowData.get(section).set(row, GetItemData(context, rowDataIDs.get(section).get(row), section));
    			}
    			retTableData = rowData.get(section).get(row);
    		}
    	}
    	return retTableData;
	}

	/**
	 * Sectioned layout only, since it reads the section record for the category type. It gathers
	 * all locations of the exhibitor and sets Note and Like to "1" when the user has a non-empty
	 * note or a like for this ID.
	 */
	protected TableData GetItemData(Context context, String idStr, int section)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(context, "exhibitors");
    	ExhibitorData exhibitorData = new ExhibitorData();
    	exhibitorsTable.GetTableDataMainOnly(idStr, exhibitorData);
    	ArrayList<String> locList = new ArrayList<String>();
    	exhibitorsTable.GetLocationsFromId(idStr, locList);
    	exhibitorData.SetLoc(locList);
    	exhibitorData.Set(catType, sectionData.get(section).Get(catType));
    	if(!NoteGet(context, idStr).equals(""))
    		exhibitorData.Set("Note", "1");
    	if(LikeExists(context, idStr))
    		exhibitorData.Set("Like", "1");
    	return exhibitorData;
	}

	/**
	 * Flat-layout counterpart: the row carries only its entry's single location, so an exhibitor
	 * at two locations yields two rows, each typed "text".
	 */
	protected TableData GetItemDataByIndex(int index)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(context, "exhibitors");
    	ExhibitorData exhibitorData = new ExhibitorData();
    	String idStr = rowDataByLocList.get(index).idStr;
    	exhibitorsTable.GetTableDataMainOnly(idStr, exhibitorData);
    	ArrayList<String> locList = new ArrayList<String>();
    	locList.add(rowDataByLocList.get(index).loc);
    	exhibitorData.SetLoc(locList);
    	exhibitorData.Set(catType, "text");
    	if(!NoteGet(context, idStr).equals(""))
    		exhibitorData.Set("Note", "1");
    	if(LikeExists(context, idStr))
    		exhibitorData.Set("Like", "1");
    	return exhibitorData;
	}
	
	protected void UpdateFromQuery()
	{
		if(!bUseHeaders)
			UpdateList(false);
		else
		{
			// The where-in list narrows the exhibitors when set and is otherwise cleared, so an
			// earlier list doesn't linger; the selector set override applies only when enabled.
			ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(context, tableName);
			if(whereInList != null)
				exhibitorsTable.SetWhereIn(whereInList);
			else
				exhibitorsTable.ClearWhereIn();
			if(bUseSelectorSet)
   	        	exhibitorsTable.SetOverrideSelectorSet(curSelectorSet);
    		ArrayList<String> categoryList = new ArrayList<String>();
    	    int numCategories = exhibitorsTable.GetCategoriesByPosition(categoryList);
    	    for(int idx=0; idx<numCategories; idx++){
    	    	String category = categoryList.get(idx);
    	    	// The type selector is added for each category and cleared right after its IDs are
    	    	// fetched, so one category's query isn't narrowed by the previous one.
    	    	exhibitorsTable.AddSelector("type", category);
    	    	ArrayList<String> tableIDList = exhibitorsTable.GetUpperIdList("title");
    	    	exhibitorsTable.ClearSelector("type");
    	    	// Categories with no exhibitors get no section, so section indexes need not match
    	    	// category positions.
    	    	if(tableIDList.size() != 0){
    		    	ArrayList<String> array = new ArrayList<String>(tableIDList);
    		    	Collections.copy(array, tableIDList);
	    	    	rowDataIDs.add(array);
	    	    	ExhibitorData sectionDataObj = new ExhibitorData();
	    	        sectionDataObj.Set(headerFieldName, category);
	    	        sectionDataObj.Set("ChildCount", ""+array.size());
	    	        String categoryType = exhibitorsTable.GetCategoryType(category);
	    	        sectionDataObj.Set(catType, categoryType);
	    	    	sectionData.add(sectionDataObj);
    	    	}
    	    }
		}
	}

	/**
	 * An empty search ID list produces no sections. In the sectioned layout no where-in list or
	 * selector set is applied here; each category keeps only the IDs that IDInSearchResults
	 * accepts, in the title order from GetUpperIdList.
	 */
	protected void UpdateFromSearch()
	{
    	if(!bUseHeaders)
    		UpdateList(true);
    	else
    	{
    		if(searchIdList.size() != 0)
    		{
	    		ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(context, tableName);
	    		ArrayList<String> categoryList = new ArrayList<String>();
	    	    int numCategories = exhibitorsTable.GetCategoriesByPosition(categoryList);
	    	    for(int idx=0; idx<numCategories; idx++){
	    	    	String category = categoryList.get(idx);
	    	    	exhibitorsTable.AddSelector("type", category);
	    	    	ArrayList<String> tableIDList = exhibitorsTable.GetUpperIdList("title");
	    	    	exhibitorsTable.ClearSelector("type");
	    	    	int count = tableIDList.size();
	        	    ArrayList<String> rowIDs = new ArrayList<String>();
	        		for(int idx2 = 0; idx2<count; idx2++)
	        		{
	        			if(IDInSearchResults(tableIDList.get(idx2)) == true)
	        			{
	        				rowIDs.add(tableIDList.get(idx2));
	        			}
	        		}
	        		if(rowIDs.size()>0)
	        		{
	    	        	rowDataIDs.add(rowIDs);
	    	        	ExhibitorData sectionDataObj = new ExhibitorData();
	    	            sectionDataObj.Set(headerFieldName, category);
	    	            sectionDataObj.Set("ChildCount", ""+rowIDs.size());
	    	            String categoryType = exhibitorsTable.GetCategoryType(category);
	    	            sectionDataObj.Set(catType, categoryType);
	    	        	sectionData.add(sectionDataObj);
	        		}
	    	    }
    		}
    	}
	}

	/**
	 * Fetches parallel lists of IDs, location strings and category types, filtered by the where-in
	 * list, then expands and sorts them.
	 */
	protected void UpdateList(boolean bUseSearch)
	{
		ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(context, tableName);
		if(bUseSelectorSet)
			exhibitorsTable.SetOverrideSelectorSet(curSelectorSet);
   		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> locs = new ArrayList<String>();
		ArrayList<String> catTypes = new ArrayList<String>();
		exhibitorsTable.GetIdsLocationsCatTypes(ids, locs, catTypes, whereInList);
		ArrangeByLocation(ids, locs, catTypes, bUseSearch);
	}

	protected void ArrangeByLocation(ArrayList<String> ids, ArrayList<String> locs, 
			ArrayList<String> catTypes, boolean bUseSearch)
	{
		boolean bAlphanumeric = false;
		int count = ids.size();
		for(int i=0; i<count; i++)
		{
			// When not searching, every ID is included; when searching, only IDs in the search
			// results are kept.
			if((bUseSearch == true && IDInSearchResults(ids.get(i)) == true) || bUseSearch == false)
			{
				String location = locs.get(i);
				// An exhibitor with no location still gets one row, with an empty location.
				if(location.length() == 0)
				{
					ExhibitorListItem item = new ExhibitorListItem(ids.get(i), location, 
							catTypes.get(i));				
					rowDataByLocList.add(item);
				}
				else
				{
					// A comma-separated location becomes one row per part, e.g. "12,A3" gives rows
					// "12" and "A3"; the parts are not trimmed.
					String[] locArray = location.split(",");
					for(int j=0; j<locArray.length; j++)
					{
						ExhibitorListItem item = new ExhibitorListItem(ids.get(i), locArray[j],
								catTypes.get(i));
						rowDataByLocList.add(item);
					}
				}
				// The check runs on the whole unsplit location string of each included exhibitor.
				// Once any fails EPUtility.IsNumber, the list is sorted with AlphaCompare2;
				// otherwise it uses NumCompare.
				if(bAlphanumeric == false)
				{
					if(EPUtility.IsNumber(location) == false)
						bAlphanumeric = true;
				}
			}
		}
		if(bAlphanumeric == true)
		{
			Collections.sort(rowDataByLocList, alphaCompare2);
		}
		else
		{
			Collections.sort(rowDataByLocList, numCompare);
		}
	}

	protected void ClearTableData()
	{
		if(bUseHeaders)
		{
	        for(int j=0;j<rowData.size();j++)
	        	rowData.get(j).clear();
	        rowData.clear();
		}
		else
		{
			rowDataList.clear();
		}
	}	
	
	// Fills placeholders; row data is loaded lazily in GetRowData
	protected void InitTableData()
	{
		// Clears again so a repeated call doesn't append a second set of placeholders.
		ClearTableData();
		if(bUseHeaders)
		{
			rowData.ensureCapacity(rowDataIDs.size());
			for(int j=0;j<rowDataIDs.size();j++)
			{
				// Each section gets one null slot per ID, so the bounds checks on rowData in
				// GetRowData agree with rowDataIDs.
				ArrayList<TableData> rowDataTemp = new ArrayList<TableData>(rowDataIDs.get(j).size());
				for(int k=0;k<rowDataIDs.get(j).size();k++)
					rowDataTemp.add(null);
				rowData.add(rowDataTemp);
			}
		}
		else if(!bUseHeaders)
		{
			int totalCount = rowDataByLocList.size();
			rowDataList.ensureCapacity(totalCount);
			for(int n=0;n<totalCount;n++)
				rowDataList.add(null);
		}

	}

	/**
	 * Chosen only when every included location passed EPUtility.IsNumber. Each loc is parsed with
	 * Integer.parseInt and compared as a number, so "9" sorts before "10".
	 */
	private class NumCompare implements Comparator<ExhibitorListItem> {

		public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
		{
			int loc1 = Integer.parseInt(eli1.loc);
			int loc2 = Integer.parseInt(eli2.loc);
			return (loc1 == loc2) ? 0 : ((loc1 < loc2) ? -1 : 1);
		}
    }

	private class AlphaCompare2 implements Comparator<ExhibitorListItem> {

		public int compare(ExhibitorListItem eli1, ExhibitorListItem eli2)
		{
			int ret;
			boolean bAlphaStart = false;
			int count1 = 0;
			// Counts the leading digits of the first location; bAlphaStart marks a location that
			// begins with a non-digit. An empty location is treated as starting with digits, with
			// a count of 0.
			for(int i=0; i<eli1.loc.length(); i++)
			{
				if(eli1.loc.charAt(i)>= '0' && eli1.loc.charAt(i) <= '9')
				{
					count1++;
					continue;
				}
				else
				{
					if(i==0)
						bAlphaStart = true;
				}
				break;
			}
			if(bAlphaStart == false)
			{
				bAlphaStart = false;
				int count2 = 0;
				for(int i=0; i<eli2.loc.length(); i++)
				{
					if(eli2.loc.charAt(i)>= '0' && eli2.loc.charAt(i) <= '9')
					{
						count2++;
						continue;
					}
					else
					{
						if(i==0)
							bAlphaStart = true;
					}
					break;
				}
				// When the second location begins with a non-digit, the whole strings are compared
				// ignoring case: "3" against "A5" compares '3' with 'a', so the digit-led location
				// sorts first.
				if(bAlphaStart == true)
				{
					ret = eli1.loc.compareToIgnoreCase(eli2.loc);
					if(ret == 0)
					{
						String t1 = GetExhibitorTitle(eli1.idStr);
						String t2 = GetExhibitorTitle(eli2.idStr);
						ret = t1.compareTo(t2);
					}
				}
				else
				{
					// Both locations begin with digits, or are empty, so their leading runs are
					// compared as numbers: "9B" against "10A" gives 9 < 10, so "9B" comes first
					// even though plain string order would differ.
					int num1 = 0;
					int num2 = 0;
					try{
						num1 = count1 > 0 ? Integer.parseInt(eli1.loc.substring(0,count1)) : 0;
						num2 = count2 > 0 ? Integer.parseInt(eli2.loc.substring(0,count2)) : 0;
					}
					catch(NumberFormatException e)
					{
						// A digit run too long for an int sets both numbers to 0, so the suffix
						// comparison below decides.
						if(ApplicationData.EP_DEBUG)
							Log.e("Expo-" + "ListDataSource",
									"NumberFormatException: " + e.getLocalizedMessage());
						num1 = 0;
						num2 = 0;
					}
					// With equal numbers the suffixes are compared, and an empty suffix becomes
					// "0": "12" against "12A" compares "0" with "A", and '0' sorts before 'a', so
					// "12" comes first. A full tie falls back to the exhibitor titles.
					if(num1 == num2)
					{
						String s1 = eli1.loc.substring(count1, eli1.loc.length());
						if(s1.length() == 0)
							s1 = "0";
						String s2 = eli2.loc.substring(count2, eli2.loc.length());
						if(s2.length() == 0)
							s2 = "0";
						ret = s1.compareToIgnoreCase(s2);
						if(ret == 0)
						{
							String t1 = GetExhibitorTitle(eli1.idStr);
							String t2 = GetExhibitorTitle(eli2.idStr);
							ret = t1.compareTo(t2);
						}
					}
					else
						ret = (num1 < num2) ? -1 : 1;
				}
			}
			else
			{
				// The first location begins with a non-digit, so the whole strings are compared
				// ignoring case, with titles breaking ties.
				ret = eli1.loc.compareToIgnoreCase(eli2.loc);
				if(ret == 0)
				{
					String t1 = GetExhibitorTitle(eli1.idStr);
					String t2 = GetExhibitorTitle(eli2.idStr);
					ret = t1.compareTo(t2);
				}
			}
			return ret;
		}
    }

	protected String NoteGet(Context context, String uid)
	{
		UserProfileItem upi = ApplicationData.GetUserProfile(context).GetItem("exhibitors", "note", uid);
		// Gives an empty string when no note record exists, which callers test with equals("").
		return upi != null ? upi.GetVal() : "";
    }

	protected boolean LikeExists(Context context, String uid)
	{
		return ApplicationData.GetUserProfile(context).ItemExists(context, "exhibitors", "like", uid);
	}

	/**
	 * One flat-layout row: an exhibitor ID paired with a single location.
	 */
	private class ExhibitorListItem
	{
		public String idStr;
		public String loc;
		
		public ExhibitorListItem(String idString, String locString, String type)
		{
			idStr = idString;
			loc = locString;
		}
	}
}
