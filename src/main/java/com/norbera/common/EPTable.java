/*
 * Builds SQL text for one primary table and its left-joined side tables, runs it through
 * epDatabase, and caches the results for list, count, search and selector-value lookups. Each
 * query is built by passing a one-element String array through small helpers that add the select,
 * from/join, where, group, order and limit clauses, so the order of the calls fixes the order of
 * the clauses. SelectCount, SelectDistinctFieldFromTable and SelectAllConcat reset the array and
 * must come first; the other helpers append to it. Joined tables are described by aligned
 * per-table lists indexed by table position, with alias "a" for the primary table. Filters come
 * from the current selector set (global or override), an optional where-in id list and search
 * terms, and several results are cached by comparing the new SQL text with the last one run.
 */
package com.norbera.common;

import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.Util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The aligned lists, tablePrimaryKey and the order fields start empty or null here, and every
 * query builder reads them. A subclass must fill them before any query is built; entry 0 of the
 * lists is always the primary table, aliased "a".
 */
public abstract class EPTable {
	private static final String TAG = "EPTable";

    /**
     * Chooses the SELECT clause that SelectorQuery writes: distinct selector values, COUNT(*), or
     * the primary key. Any other value, Num_EPTable_SelectType included, writes no SELECT clause.
     */
    public enum EPTable_SelectType_e {
        EPTable_SelectType_Distinct, EPTable_SelectType_Count, EPTable_SelectType_Primary, Num_EPTable_SelectType
    }
    
    protected NorbeRaDatabase epDatabase;

    /**
     * Table-name constants. The Java name need not match the stored name; SESSION, for example,
     * holds the table name agenda.
     */
    public static final String ATTENDEE = "members";
    public static final String EXHIBITOR = "exhibitors";
    public static final String SPEAKER = "speakers";
    public static final String USER = "user";
    public static final String SESSION = "agenda";
    public static final String MEDIA = "media";
    public static final String MEDIAEXT = "mediaext";
	
	String name = "";
	String tablePrimaryKey; // name of field that uniquely identifies records in this table
	String tableSearchField;
	/**
	 * Starts as an empty list from the constructor, so GetTableSearchFields never returns null,
	 * even when no subclass fills it.
	 */
	ArrayList<String> tableSearchFields;
	String tableOrderField;
	String tableOrderField2;
	/**
	 * Bounds of the cached row window for GetTableData(int, String): rows lower..upper-1 sit in
	 * tableDataList. One-element arrays, so GetCachedTableData can move the bounds through its
	 * parameters.
	 */
	int[] lower = new int[1];
	int[] upper = new int[1];
	ArrayList<TableData> tableDataList = new ArrayList<TableData>();
	/**
	 * Separate window bounds for search results. They are kept apart from lower/upper so that
	 * paging through a search does not drop the cached list window.
	 */
	int[] searchLower = new int[1];
	int[] searchUpper = new int[1];
	ArrayList<TableData> searchTableDataList = new ArrayList<TableData>();
	ArrayList<String> tableFilterableFieldList = new ArrayList<String>();	// list of filterable fields
	// the following lists must be aligned (e.g. element 5 in each list should match up)
	ArrayList<String> tableNameList = new ArrayList<String>();				// table [ table name ] from which the corresponding field data is retrieved 
	ArrayList<String> tablePrimaryDataFieldList = new ArrayList<String>(); 	// the primary [ field name ] containing the data from which the list is compiled
	ArrayList<String> tableOrderByFieldList = new ArrayList<String>();		// the [ field name ] used to order the data from which the list is compiled
	ArrayList<String> tableAlternateNameFieldList = new ArrayList<String>();// the [ field name ] used as result column name instead of the primary data field, if set
	ArrayList<String> tableNameAliasList = new ArrayList<String>();			// alias for each table used when joining table together in raw SQL statements;
	ArrayList<String> tableQuickSearchFields = new ArrayList<String>();
	ArrayList<String> tablePrioritySearchFields = new ArrayList<String>();
	
	// string with previous characters to search on
	ArrayList<String> precedingSearchChar = new ArrayList<String>();

	/**
	 * Page size for GetCachedTableData: windows are always aligned to multiples of this value.
	 */
	int maxRowsToStore;
	int searchMaxRowsToStore;
	/**
	 * When true, GetTableData(int, String) adds COLLATE LOCALIZED to its ordering expression.
	 */
	boolean orderNoCase = false;
	/**
	 * When true, GetCurrentSelectorSet works on the search selector set for this table name
	 * instead of the global set, even with no explicit override.
	 */
	private boolean bUseSearchSelectorSet = false;

	String valueListQuery = "";
	ArrayList<String> valueList = new ArrayList<String>();			// Cached result of the last selector value query
	
	/**
	 * Holds the SQL that produced distinctValueList. GetDistinctValueList and
	 * GetDistinctValueListAsc share this key and that list, so a call to one can overwrite the
	 * result cached by the other.
	 */
	String []distinctValueListQuery = new String[1];
	ArrayList<String> distinctValueList = new ArrayList<String>();
	/**
	 * Reusable query holders. Each builder that writes one overwrites its earlier contents.
	 * Strings are immutable, so a query string already returned stays valid after the holder is
	 * reused.
	 */
	String []selectorQuery = new String[1];
	String []listQuery = new String[1];
	String []idQuery = new String[1];
	String []searchQuery = new String[1];
	String []countQuery = new String[1];
	String []idListQuery = new String[1];

	/**
	 * One shared result list. The GetIdList variants and GetUpperIdList return this same object,
	 * so a later call changes what an earlier caller holds.
	 */
	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<String> whereInList = new ArrayList<String>();					// Set list of list item id's where list item table keys IN

	/**
	 * Global selectors, used whenever no override list entry exists and the search flag is off.
	 */
	SelectorSet selectorSet = new SelectorSet();

	/**
	 * Only element 0 is ever read. A non-empty list makes it take precedence over selectorSet.
	 */
	ArrayList<SelectorSet> overrideSelectorSet = new ArrayList<SelectorSet>();
	
	/**
	 * queryCount is the cached result of GetNumItems for the SQL in lastCountQuery;
	 * lastIdListQuery plays the same role for idList.
	 */
	int queryCount;
	String lastCountQuery;
	String lastListQuery;
	String lastIdQuery;
	String lastSelectorQuery;
	String lastIdListQuery;
	
	/**
	 * Package-private constructor. It sets both windows empty (0..0) with 50-row pages; an empty
	 * window is what makes GetCachedTableData load its first page on the next call.
	 */
	EPTable(NorbeRaDatabase epDatabase, String name) {
		this.name = name;
		precedingSearchChar.add(" ");
		precedingSearchChar.add("\n");

		maxRowsToStore = 50;	// Limit row data returned at a time
		lower[0] = 0;
		upper[0] = 0;

		searchMaxRowsToStore = 50;	// Limit row data returned at a time
		searchLower[0] = 0;
		searchUpper[0] = 0;
		this.epDatabase = epDatabase;
		tableSearchFields = new ArrayList<String>();
		
		distinctValueListQuery[0] = "";
    }

	void Init(NorbeRaDatabase epDatabase) {
		this.epDatabase = epDatabase;
	}

	NorbeRaDatabase GetDatabase() {
		return epDatabase;
	}
	
	/**
	 * Copies element by element, so later changes to the caller's list do not affect the stored
	 * where-in ids.
	 */
	public void SetWhereIn(ArrayList<String> whereInListIn) {
		whereInList.clear();
		for (int idx = 0; idx < whereInListIn.size(); idx++) {
			whereInList.add(whereInListIn.get(idx));
		}
	}

	public void GetWhereIn(ArrayList<String> whereInListOut) {
		// Skipping the copy when the caller passes the internal list matters: clear() would empty
		// it before addAll could copy it back.
		if (whereInListOut != null && whereInListOut != this.whereInList) {
			whereInListOut.clear();
			whereInListOut.addAll(this.whereInList);
		}
	}
	
	public void ClearWhereIn() {
		whereInList.clear();
	}
	
	public void SetUseSearchSelector(boolean bUseSearchSelector) {
		this.bUseSearchSelectorSet = bUseSearchSelector;
	}
	
	public boolean UseSearchSelector() {
		return this.bUseSearchSelectorSet;
	}
	
	/**
	 * Unlike SelectorsEmpty, this reads the current set without a null check.
	 */
	boolean SelectorsNotSet() {
		return GetCurrentSelectorSet().Empty();
	}

	String GetSelector(String sField) {
		// Returns selector string (if set) or null
		String sVal = null;

		SelectorSet selSet = GetCurrentSelectorSet();
		
		if (selSet != null) {
			if (selSet.IsSet(sField)) {
				sVal = selSet.GetValue(sField);
			}
		}

		return sVal;
	}

	boolean SelectorSet(String sField) {
		SelectorSet selSet = GetCurrentSelectorSet();
		return (selSet != null) && (selSet.IsSet(sField));
	}

	boolean SelectorsEmpty() {
		SelectorSet selSet = GetCurrentSelectorSet();
		
		// If the selector set is undefined, return true (avoid null pointer)
		return (selSet != null) ? selSet.Empty() : true;
	}
	
	/**
	 * Emptying both cache keys forces the next value-list or distinct-value lookup to query again,
	 * even if the SQL is unchanged. Selectors, the id list and the count caches are left as they
	 * are.
	 */
	public boolean ClearCachedResults() {
		valueList.clear();
		valueListQuery = "";
		
		distinctValueList.clear();
		distinctValueListQuery[0] = "";

		return true;
	}

	/**
	 * Clears whichever set is current, so with an override or the search flag active the global
	 * selectors survive. It also drops both cached value lists, because they depended on the old
	 * selectors.
	 */
	boolean ClearSelectors() {
		GetCurrentSelectorSet().Clear();

		valueList.clear();
		valueListQuery = "";
		
		distinctValueList.clear();
		distinctValueListQuery[0] = "";

		return true;
	}

	int GetNumSelectors() {
		return GetCurrentSelectorSet().Num();
	}

	/**
	 * Returns "" instead of failing when namePos is at or past the number of selectors.
	 */
	String GetSelectorFieldName(int namePos) {
		String sName = "";
		if (namePos < GetCurrentSelectorSet().Num()) {
			sName = GetCurrentSelectorSet().GetField(namePos);
		}
		return sName;
	}

	/**
	 * Entry 0 is the primary table; returns "" before any table has been added.
	 */
	String GetTableName() {
		String sName = "";
		if (tableNameList.size() > 0) {
			sName = tableNameList.get(0);
		}
		return sName;		
	}
	
	public String GetTablePrimaryKey() {
		return tablePrimaryKey;
	}
	
	/**
	 * The alias is derived from the table's position: the first table added gets "a", the second
	 * "b", the third "c". Join and where clauses rely on the primary table being added first so
	 * that it gets "a".
	 */
	boolean AddTable(String sTableName) {
		tableNameList.add(sTableName);

		StringBuffer alias = new StringBuffer();
		alias.append((char) ('a' + (char)(tableNameList.size() - 1)));
		tableNameAliasList.add(alias.toString());

		return true;
	}

	public ArrayList<String> FilterableFieldList() {
		return tableFilterableFieldList;
	}
	
	/**
	 * Only selSet[0] is kept, and it replaces any earlier override.
	 */
	public void SetOverrideSelectorSet(SelectorSet selSet[]) {
		overrideSelectorSet.clear();
		overrideSelectorSet.add(selSet[0]);
	}
	
	public void ClearOverrideSelectorSet() {
		overrideSelectorSet.clear();
	}
	
	public SelectorSet GetGlobalSelectorSet() {
		// This returns the global selector set for selectors being used
		return selectorSet;
	}

	/**
	 * Mirrors the test in GetCurrentSelectorSet, so it is true exactly when the current set is not
	 * the global selectorSet.
	 */
	boolean UsingOverrideSelectorSet() {
		return ((overrideSelectorSet.size() > 0) || (bUseSearchSelectorSet));
	}

	/**
	 * All selector reads and writes go through here, so switching between the override, search and
	 * global sets changes every query built afterwards.
	 */
	public SelectorSet GetCurrentSelectorSet() {
		SelectorSet selSet;

		if ((overrideSelectorSet.size() > 0) || (bUseSearchSelectorSet)) {
			if (overrideSelectorSet == null) {
				overrideSelectorSet = new ArrayList<>();
			}
			// With the search flag on and no explicit override, the search set for this table's
			// name is fetched once and stored. Later calls reuse it until ClearOverrideSelectorSet
			// empties the list.
			if (overrideSelectorSet.size() == 0) {
				overrideSelectorSet.add(ApplicationData.GetSearchSelectorSet(name));
			}
			selSet = overrideSelectorSet.get(0);
		}
		else {
			selSet = selectorSet;
		}
		return selSet;
	} // end GetCurrentSelectorSet

	// Print selectors in current selector table
	void PrintSelectors() {
		GetCurrentSelectorSet().Print();
	}

	public boolean IsSelectorSet(String sField) {
		return GetCurrentSelectorSet().IsSet(sField);
	}
	
	/**
	 * sWrapper is stored with the selector. WhereSelectors later writes it as a function name
	 * around the column, for example wrapper(b.f) = "value".
	 */
	boolean AddSelector(String sField, String sValue, String sWrapper) {
		return GetCurrentSelectorSet().Add(sField, sValue, sWrapper);
	}
	
	public boolean AddSelector(String sField, String sValue) {
		return AddSelector(sField, sValue, "");
	}

	public boolean ClearSelector(String sField) {
		return GetCurrentSelectorSet().Clear(sField);
	}

	boolean RemoveSelector(String sField) {
		return GetCurrentSelectorSet().Remove(sField);
	}

	public String GetSelectorValue(String sField) {
		return GetCurrentSelectorSet().GetValue(sField);
	}

	boolean SetSelectorValue(String sField, String sValue) {
		return GetCurrentSelectorSet().Set(sField, sValue);
	}

	/**
	 * A null or empty list counts as primary-only. A field name that matches no entry also counts,
	 * because GetTableNameFromFieldName falls back to table 0.
	 */
	boolean FieldsOfPrimaryTableOnly(ArrayList<String> fieldNameList) {
		boolean bOnly = true;
		
		if (fieldNameList != null) {
			for (int idx = 0; idx < fieldNameList.size(); idx++) {
				if (!tableNameList.get(0).equals(GetTableNameFromFieldName(fieldNameList.get(idx)))) {
					bOnly = false;
					break;
				}
			}
		}
		
		return bOnly;
	}
	
	boolean SelectorsOfPrimaryTableOnly() {
		boolean bOnly = true;
		SelectorSet selSet = GetCurrentSelectorSet();
		
		for (int idx = 0; idx < selSet.Num(); idx++) {
			if (!tableNameList.get(0).equals(GetTableNameFromFieldName(selSet.GetField(idx)))) {
				bOnly = false;
				break;
			}
		}
		
		return bOnly;
	}
	
	boolean FieldOfPrimaryTableOnly(String sField) {
		boolean bOnly = true;
		
		if (sField != null) {
			if (!tableNameList.get(0).equals(GetTableNameFromFieldName(sField))) { 
				bOnly = false;
			}
		}
		
		return bOnly;
	}
	
	String GetTableAliasFromFieldName(String sName) {
		return GetTableAliasFromFieldName(sName, false);
	}
	
	/**
	 * Finds the first entry whose primary data field equals sName. Unless bAllowPrimary is set,
	 * entries whose table is the primary table are skipped. If nothing matches, the fallback is
	 * "a": a field "tag" at entry 2 of another table yields "c", and an unknown field yields "a".
	 */
	String GetTableAliasFromFieldName(String sName, boolean bAllowPrimary) {
		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (tablePrimaryDataFieldList.get(idx).equals(sName)) {
				if ((bAllowPrimary) || (!tableNameList.get(idx).equals(tableNameList.get(0)))) {
					return tableNameAliasList.get(idx);
				}
			}
		}
		return tableNameAliasList.get(0);
	}
	
	/**
	 * Both paths return the alias at index, so an index at or past the list size throws
	 * IndexOutOfBoundsException.
	 */
	String GetTableAliasFromTableIndex(int index, boolean bAllowPrimary) {
		if (index < tableNameAliasList.size()) {
			if ((bAllowPrimary) || (!tableNameList.get(index).equals(tableNameList.get(0)))) {
				return tableNameAliasList.get(index);
			}
		}
		return tableNameAliasList.get(index);
	}
	
	/**
	 * Same search as GetTableAliasFromFieldName, but it returns the entry's position and falls
	 * back to 0.
	 */
	int GetTableIndexFromFieldName(String sName, boolean bAllowPrimaryTable) {
		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (tablePrimaryDataFieldList.get(idx).equals(sName)) {
				if ((bAllowPrimaryTable) || (!tableNameList.get(idx).equals(tableNameList.get(0)))) {
					return idx;
				}
			}
		}

		return 0;
	}
	
	/**
	 * Unlike the alias lookup, this never skips primary-table entries; an unmatched name maps to
	 * the primary table.
	 */
	String GetTableNameFromFieldName(String sName) {
		for (int idx = 0; idx < tableNameList.size(); idx++) {
			if (tablePrimaryDataFieldList.get(idx).equals(sName)) {
				return tableNameList.get(idx);
			}
		}

		return tableNameList.get(0);
	}

	String GetTableNameFromTableIndex(int index) {
		if (index < tableNameList.size()) { 
			return tableNameList.get(index);
		}

		return tableNameList.get(0);
	}
	
	/**
	 * Resets the builder, so it must be the first call of any count query.
	 */
	String SelectCount(String []sSQL) {
		sSQL[0] = "";
		sSQL[0] += "SELECT COUNT(*) ";
		return sSQL[0];
	}

	/**
	 * Appends, so the holder must already hold "" or a prefix; the selected column is always
	 * a.tablePrimaryKey.
	 */
	String SelectId(String fieldId, String []sSQL) {
		sSQL[0] += "SELECT a.";
		sSQL[0] += tablePrimaryKey;
		sSQL[0] += " ";
		return sSQL[0];
	}
	
	/**
	 * Resets the builder and selects the field under its own table's alias, so it pairs with
	 * FromCorrespondingTable. A non-empty wrapper yields, for example, SELECT DISTINCT UPPER(b.f).
	 */
	String SelectDistinctFieldFromTable(String fieldName, String []sSQL, String wrapper) {
		
		sSQL[0] = "";
		
		sSQL[0] += "";
    	sSQL[0] += "SELECT DISTINCT ";
		if (wrapper.length() != 0) {
			sSQL[0] += wrapper;
			sSQL[0] += "(";
		}
    	sSQL[0] += GetTableAliasFromFieldName(fieldName);
    	sSQL[0] += ".";
    	sSQL[0] += fieldName;
		if (wrapper.length() != 0) {
			sSQL[0] += ")";
		}
    	sSQL[0] += " ";

    	return sSQL[0];
	}

	String SelectDistinctFieldFromTable(String fieldName, String sSQL[]) {
		return SelectDistinctFieldFromTable(fieldName, sSQL, "");
	}

	/**
	 * Same text as SelectDistinctFieldFromTable, but appended rather than reset, so a caller can
	 * place it after a prefix such as "COUNT(*) FROM (".
	 */
	String SelectDistinctField(String fieldName, String []sSQL, String wrapper) {		
    	sSQL[0] += "SELECT DISTINCT ";
		if (wrapper.length() != 0) {
			sSQL[0] += wrapper;
			sSQL[0] += "(";
		}
    	sSQL[0] += GetTableAliasFromFieldName(fieldName);
    	sSQL[0] += ".";
    	sSQL[0] += fieldName;
		if (wrapper.length() != 0) {
			sSQL[0] += ")";
		}
    	sSQL[0] += " ";

    	return sSQL[0];
	}

	String SelectDistinctField(String fieldName, String []sSQL) {
		return SelectDistinctField(fieldName, sSQL, "");
	}
	
	String SelectAll(String []sSQL, String fieldName) {
		return SelectAllConcat(sSQL, fieldName);
	}

	/**
	 * Resets the builder. It selects every primary column plus one column for each joined entry.
	 * For tables a, b and c with fieldName "" it gives: SELECT a.*, GROUP_CONCAT(DISTINCT b.f1) AS
	 * f1 ,GROUP_CONCAT(DISTINCT c.f2) AS f2.
	 */
	String SelectAllConcat(String []sSQL, String fieldName) {
		sSQL[0] = "";
		sSQL[0] += "SELECT ";	
		for(int i = 0; i < tableNameList.size(); i++) {
			if (i == 0) {
				if (tableNameList.size() > 1) {
					sSQL[0] += "a.*, ";
				}
				else {
					sSQL[0] += "a.* ";
				}
			}			
			else {
				// Group concatenate list fields when selecting all for a data object.
				// If the field is this table's primary data field, select it directly
				if ((fieldName.length() > 0) && (tablePrimaryDataFieldList.get(i).equals(fieldName))) {
					sSQL[0] += " ";
					sSQL[0] += tableNameAliasList.get(i);
					sSQL[0] += ".";
					sSQL[0] += tablePrimaryDataFieldList.get(i);
					sSQL[0] += "" ;
					sSQL[0] += " AS ";
					sSQL[0] += tablePrimaryDataFieldList.get(i);
					sSQL[0] += " ";
				}
				else {
					// Left joins return one row per joined value, so the values are folded into a
					// comma list. GroupBy (or a single-record WHERE) then leaves one row per
					// primary record.
					sSQL[0] += "GROUP_CONCAT(DISTINCT ";
					sSQL[0] += tableNameAliasList.get(i);
					sSQL[0] += ".";
					// An entry that joins the primary table to itself concatenates entry 0's data
					// field taken from that alias.
					if (tableNameList.get(i).equals(tableNameList.get(0))) {
						sSQL[0] += tablePrimaryDataFieldList.get(0);
					}
					else {
						sSQL[0] += tablePrimaryDataFieldList.get(i);
					}
					sSQL[0] += ")" ;				
					sSQL[0] += " AS " ;

					// A non-empty alternate name replaces the field name as the result column
					// name.
					if (tableAlternateNameFieldList.get(i).length() > 0) {
						sSQL[0] += tableAlternateNameFieldList.get(i);
					}
					else {
						sSQL[0] += tablePrimaryDataFieldList.get(i);
					}
					sSQL[0] += " ";
				}

				// Entry 0 already ends with ", " when more entries follow, so the separator is
				// only written between later entries, never after the last.
				if (i != (tableNameList.size() - 1)) {
					sSQL[0] += ",";
				}
			}
		}

		return sSQL[0];
	}

	/**
	 * Written after the joins and WHERE clause. It collapses the rows produced by each left join
	 * back to one row per primary key.
	 */
	String GroupBy(String []sSQL) {
		sSQL[0] += " GROUP BY a.";
		sSQL[0] += tablePrimaryKey;
		sSQL[0] += " ";
		return sSQL[0];
	}

	String Limit(String [] sSQL, int count) {
		sSQL[0] += " LIMIT " + count;
		
		return sSQL[0];
	}
	
	String Offset(String [] sSQL, int offset) {
		sSQL[0] += " OFFSET " + offset;
	
		return sSQL[0];
	}
	
	/**
	 * Table and alias both come from the field's entry, so the FROM clause uses the same alias
	 * that later WHERE parts will find for that field.
	 */
	String From(String fieldName, String []sSQL) {

		String tableAlias = GetTableAliasFromFieldName(fieldName);
		
		sSQL[0] += "FROM ";
		sSQL[0] += GetTableNameFromFieldName(fieldName);
		sSQL[0] += " ";
		sSQL[0] += tableAlias;
		sSQL[0] += " ";
		return sSQL[0];
	}

	// Appends a FROM clause for the primary table (without alias)
	String FromMain(String []names) {
		// No alias is written here, so callers append " a " themselves before any clause that
		// refers to a.
		names[0] += "FROM ";
		names[0] += tableNameList.get(0);
		names[0] += " ";
		return names[0];
	}

	String FromCorrespondingTable(String fieldValue, String []sSQL) {
		sSQL[0] += "FROM ";
		sSQL[0] += GetTableNameFromFieldName(fieldValue);
		sSQL[0] += " ";
		sSQL[0] += GetTableAliasFromFieldName(fieldValue);
		sSQL[0] += " ";
		return sSQL[0];
	}

	/**
	 * With an empty list it returns "" and leaves sSQL untouched. Otherwise the first field's
	 * table becomes the FROM table and the rest are joined to it.
	 */
	String FromSpecifiedTables(ArrayList<String> fieldList, String []sSQL) {		
		if (fieldList.size() == 0) {
			return "";
		}
				
		From(fieldList.get(0), sSQL);
		JoinSpecifiedTables(fieldList, sSQL, false);
		
		return sSQL[0];
	}
	
	String FromSelected(String []sSQL) {
		return FromSelected(sSQL, true);
	}
	
	/**
	 * The primary table name is passed as a field name. It matches no data field, so the lookups
	 * fall back to the primary table and "a". Pass false when the caller has already written the
	 * FROM clause.
	 */
	String FromSelected(String []sSQL, boolean bIncludePrimary) {
		if (bIncludePrimary) {
			From(this.tableNameList.get(0), sSQL);	
		}
		
		SelectorSet selSet = GetCurrentSelectorSet();
		ArrayList<String> fieldNameList = new ArrayList<String>();
		// The primary key goes first so that JoinSpecifiedTables takes "a" as its base alias and
		// joins only the tables that hold selector fields. A selector on a field of entry 1 adds
		// LEFT OUTER JOIN t1 b ON a.key = b.key.
		fieldNameList.add(tablePrimaryKey);
		
		if (selSet != null) {
			for (int idx = 0; idx < selSet.Num(); idx++) {
				fieldNameList.add(selSet.GetField(idx));
			}
		}
		JoinSpecifiedTables(fieldNameList, sSQL, false);
		
		return sSQL[0];
	}
	
	/**
	 * Joins every entry, primary-table entries included, with bAllowPrimary set. This matches
	 * SelectAllConcat, which needs every alias to exist in the FROM clause.
	 */
	String FromAll(String []sSQL) {		
		sSQL[0] += "FROM ";
		sSQL[0] += tableNameList.get(0);
		sSQL[0] += " a ";
		JoinSpecifiedTables(tablePrimaryDataFieldList, sSQL, true);
		
		return sSQL[0];
	}
	
	/**
	 * The alias of the first field is the base that every join is attached to.
	 */
	String JoinSpecifiedTables(ArrayList<String> fieldList, String []sSQL, boolean bAllowPrimary) {		
		int idx;
		int startIdx;
		String primaryTableAlias = GetTableAliasFromFieldName(fieldList.get(0));
		boolean bIsPrimaryTable;
		
		// When the base is the primary table, the first field is only the anchor and is not joined
		// again, so the loop starts at 1. With any other base alias, every field is examined.
		if (primaryTableAlias.equals("a")) {
			bIsPrimaryTable = true;
			startIdx = 1;
		}
		else {
			bIsPrimaryTable = false;
			startIdx = 0;
		}
		
		HashSet<String> tableSet = new HashSet<String>();
		
		for (idx = startIdx; idx < fieldList.size(); idx++) {

			int tableIndex = GetTableIndexFromFieldName(fieldList.get(idx), bAllowPrimary);
			String tableName = GetTableNameFromTableIndex(tableIndex);
			String tableAlias = GetTableAliasFromTableIndex(tableIndex, bAllowPrimary);
			boolean bAslias = true;
			
			if (tableAlias.equals("a")) {
				bAslias = false;
			}
			
			// This exact text is searched for in the query so far, so a table already joined by an
			// earlier call or an earlier field is not joined twice. Several fields of one table
			// produce one join.
			String find = "LEFT OUTER JOIN ";
			find += tableName;
			find += " ";
			find += tableAlias;
			
			// join if this is the main table query and this is another table (or primary allowed), or
			// if the query's alias differs from this table's alias; and the table is not joined yet
			if ((((bIsPrimaryTable) && ((bAslias) || (bAllowPrimary))) ||
					((!bIsPrimaryTable) && (!primaryTableAlias.equals(tableAlias)))) &&  
						!(sSQL[0].contains(find))) {
				tableSet.add(tableAlias);
				sSQL[0] += "LEFT OUTER JOIN ";
				sSQL[0] += tableName;
				sSQL[0] += " ";
				sSQL[0] += tableAlias;
				sSQL[0] += " ON ";
				sSQL[0] += primaryTableAlias;
				sSQL[0] += ".";
				sSQL[0] += tablePrimaryKey;
				sSQL[0] += " = ";
				sSQL[0] += tableAlias;
				sSQL[0] += ".";
				// A primary-table self-join, allowed only with bAllowPrimary, links the key to
				// that entry's own data field. Every other join links the base alias's primary key
				// to the same-named key column of the joined table.
				if ((bAllowPrimary) && tableNameList.get(0).equals(tableName)) {
					sSQL[0] += tablePrimaryDataFieldList.get(tableIndex);
				}
				else {
					sSQL[0] += tablePrimaryKey;
				}
				sSQL[0] += " ";
			}
			
		}

		return sSQL[0];
	}
	
	/**
	 * Both order fields are qualified with the alias found for tableOrderField, so
	 * tableOrderField2 must be a column of the same table.
	 */
	String OrderBy(String []sSQL) {
		sSQL[0] += " ORDER BY ";
		sSQL[0] += GetTableAliasFromFieldName(tableOrderField);
		sSQL[0] += ".";
		sSQL[0] += tableOrderField;
		if ((tableOrderField2 != null) && (!tableOrderField2.equals(""))) {
			sSQL[0] += ", ";
			sSQL[0] += GetTableAliasFromFieldName(tableOrderField);
			sSQL[0] += ".";
			sSQL[0] += tableOrderField2;
		}		
		return sSQL[0];
	}
	
	String OrderByField(String []sSQL, String fieldName) {
		sSQL[0] += " ORDER BY ";
		sSQL[0] += GetTableAliasFromFieldName(fieldName);
		sSQL[0] += ".";
		sSQL[0] += fieldName;
		return sSQL[0];
	}
	
	boolean WhereInSet() {
		return (whereInList.size() != 0);
	}

	/**
	 * Uses the stored where-in list. The column is always a.tablePrimaryKey.
	 */
	String WhereIn(String []sSQL, boolean bAddWhere) {
		return WhereIn(sSQL, whereInList, bAddWhere, null);
	}
	
	String WhereIn(String []sSQL, ArrayList<String> _InList) {
		return WhereIn(sSQL, _InList, false, null);
	}
	
	String WhereIn(String []sSQL, ArrayList<String> _InList, boolean bAddWhere) {
		return WhereIn(sSQL, _InList, bAddWhere, null);
	}
	
	String WhereIn(String []sSQL, ArrayList<String> _InList, boolean bAddWhere, String fieldName) {
		
		// An empty list writes nothing, not even the WHERE or AND, so a caller that passed
		// bAddWhere true must not rely on a WHERE having been written.
		if (_InList.size() > 0) {

			if (bAddWhere) {
				sSQL[0] += " WHERE ";				
			}
			else {
				sSQL[0] += " AND ";				
			}
			
			// A field name only chooses the alias. The column compared is still tablePrimaryKey,
			// as in b.key IN ('1','2').
			if (fieldName != null) {
				sSQL[0] += GetTableAliasFromFieldName(fieldName) + ".";
			}
			else {
				sSQL[0] += "a.";
			}
			sSQL[0] += tablePrimaryKey;
			sSQL[0] += " IN (";
			for (int idx = 0; idx < _InList.size(); idx++) {
				if (idx != 0) {
					sSQL[0] += ",";
				}
				
				sSQL[0] += "'";
				// Single quotes are doubled, so the value O'Neil becomes 'O''Neil' inside the
				// list.
				sSQL[0] += _InList.get(idx).replaceAll("'", "''");
				sSQL[0] += "'";
			}
			sSQL[0] += ") ";
		}
		
		return sSQL[0];
	}

	/**
	 * Writes neither WHERE nor AND and does not qualify fieldName, so the caller supplies the
	 * connector and any alias. An empty list appends nothing.
	 */
	String InSpecifiedField(String []sSQL, ArrayList<String> _InList, String fieldName) {
		if (_InList.size() > 0) {
			sSQL[0] += fieldName;
			sSQL[0] += " IN (";
			for (int idx = 0; idx < _InList.size(); idx++) {
				if (idx != 0) {
					sSQL[0] += ",";
				}
				sSQL[0] += "'";
				sSQL[0] += _InList.get(idx).replaceAll("'", "''");
				sSQL[0] += "'";
			}
			sSQL[0] += ") ";
		}
		
		return sSQL[0];
	}
	
	String WhereNotIn(String []sSQL, boolean bAddWhere) {
		return WhereNotIn(sSQL, whereInList, bAddWhere, null);
	}
	
	String WhereNotIn(String []sSQL, ArrayList<String> _InList) {
		return WhereNotIn(sSQL, _InList, false, null);
	}
	
	/**
	 * Mirror of WhereIn with NOT IN. The value quoting and the empty-list behaviour are the same.
	 */
	String WhereNotIn(String []sSQL, ArrayList<String> _InList, boolean bAddWhere, String fieldName) {
		if (_InList.size() > 0) {
			if (bAddWhere) {
				sSQL[0] += " WHERE ";				
			}
			else {
				sSQL[0] += " AND ";				
			}
			if (fieldName != null) {
				sSQL[0] += GetTableAliasFromFieldName(fieldName);
				sSQL[0] += ".";
			}
			else {
				sSQL[0] += "a.";
			}
			sSQL[0] += tablePrimaryKey;
			sSQL[0] += " NOT IN (";
			for (int idx = 0; idx < _InList.size(); idx++) {
				if (idx != 0) {
					sSQL[0] += ",";
				}
				sSQL[0] += "'";
				sSQL[0] += _InList.get(idx).replaceAll("'", "''");
				sSQL[0] += "'";
			}
			sSQL[0] += ") ";
		}
		return sSQL[0];
	}

	/**
	 * Protected hook, empty here and called by BuildSearchFindExcludeQuery just before GROUP BY.
	 * An override may append further conditions there.
	 */
	protected void ExcludeFromSearch(String []sSQL) {
	}
	
	/**
	 * Writes one WHERE from three groups joined by AND: the find terms, then one group per
	 * required term, then one per excluded term. numFound receives the group count; with all three
	 * lists empty it is 0 and nothing is written.
	 */
	String WhereSearchFindExclude(ArrayList<String> find, 
								ArrayList<String> required, 
								ArrayList<String> exclude, 
								ArrayList<String> searchFields, 
								boolean bOr,
								Integer[] numFound,
								String []sSQL) {
		ArrayList<String> queryArray = new ArrayList<String>();
		int p, a;
		String tmp = "";

		// For every term, each search field gets a starts-with test plus one word-start test per
		// preceding character. For term "jo" on a.name: (a.name LIKE 'jo%' OR a.name LIKE '% jo%'
		// OR a.name LIKE '%' || x'0a' || 'jo%').
		for (a = 0; a < find.size(); a++) {
			if (a == 0) {
				tmp += " (";
			}
			int idx;	
			for (idx = 0; idx < searchFields.size(); idx++) {
				if (idx == 0) {
					tmp += " (";
				}
		    	tmp += " (";
		    	tmp += GetTableAliasFromFieldName(searchFields.get(idx));
		    	tmp += ".";
		    	tmp += searchFields.get(idx);
		    	tmp += " LIKE '";
		    	tmp += find.get(a);
		    	tmp += "%'";
		    	// Also match at the beginning of each word
		    	for (p = 0; p < precedingSearchChar.size(); p++) {				    	
			    	tmp += " OR ";
			    	tmp += GetTableAliasFromFieldName(searchFields.get(idx));
			    	tmp += ".";
			    	tmp += searchFields.get(idx);
			    	// A newline prefix is written as the hex literal x'0a' joined with ||, so the
			    	// SQL text carries no raw newline character.
			    	if (precedingSearchChar.get(p).equals("\n")) {
				    	tmp += " LIKE '%' || x'0a' || '";
			    	}
			    	else {
				    	tmp += " LIKE '%";
				    	tmp += precedingSearchChar.get(p);
			    	}
			    	tmp += find.get(a);
			    	tmp += "%'";
		    	}
		    	tmp += ") ";
		    	
		    	if (idx < (searchFields.size() - 1)) {
					tmp += " OR ";
				}
				else if (idx == (searchFields.size() - 1)) {
					tmp += ") ";
				}			
			}
			
			if (a == (find.size() - 1)) {
				tmp += ") ";
			}		
			else {
				// The field tests of each term are joined by OR; between terms bOr chooses OR (any
				// term) or AND (every term).
				if (bOr) {
					tmp += " OR ";
				}
				else {
					tmp += " AND ";
				}
			}
		}
		
		if (tmp.length() > 0) {
			queryArray.add(tmp);
		}
		
		// Every required term becomes its own parenthesised group, ORed across fields, with three
		// tests: after a newline, after a space, or at the start of the field. The groups are
		// ANDed later, so every required term must appear.
		for (a = 0; a < required.size(); a++) {
			tmp = " (";	
			
			int idx;	
			for (idx = 0; idx < searchFields.size(); idx++) {
		    	tmp += GetTableAliasFromFieldName(searchFields.get(idx));
		    	tmp += ".";
		    	tmp += searchFields.get(idx);
		    	tmp += " LIKE '%' || x'0a' || '";
		    	tmp += required.get(a);
		    	tmp += "%'";
				tmp += " OR ";
		    	tmp += GetTableAliasFromFieldName(searchFields.get(idx));
		    	tmp += ".";
		    	tmp += searchFields.get(idx);
		    	tmp += " LIKE '% ";
		    	tmp += required.get(a);
		    	tmp += "%'";
				tmp += " OR ";
		    	tmp += GetTableAliasFromFieldName(searchFields.get(idx));
		    	tmp += ".";
		    	tmp += searchFields.get(idx);
		    	tmp += " LIKE '";
		    	tmp += required.get(a);
		    	tmp += "%' ";
			    			    	
		    	if (idx < (searchFields.size() - 1)) {
		    		tmp += " OR ";
				} else {
		    		tmp += ") ";
				}			
			}
			queryArray.add(tmp);		
		}

		// Each excluded term must be missing from every search field, because the NOT LIKE
		// '%term%' tests are joined with AND.
		for (a = 0; a < exclude.size(); a++) {
			tmp = " (";
			int idx;	
			for (idx = 0; idx < searchFields.size(); idx++) {
		    	tmp += GetTableAliasFromFieldName(searchFields.get(idx));
		    	tmp += ".";
		    	tmp += searchFields.get(idx);
		    	tmp += " NOT LIKE '%";
		    	tmp += exclude.get(a);
		    	tmp += "%' ";
		    	
		    	if (idx < (searchFields.size() - 1)) {
					tmp += " AND ";
				}
				else {
					tmp += ") ";
				}			
			}
			queryArray.add(tmp);
		}	
		
		// The WHERE keyword is only written when at least one group exists. Callers read numFound
		// to decide whether later conditions start with AND.
		if (queryArray.size() > 0) {
			sSQL[0] += "WHERE ";
			int idx;
			for (idx = 0; idx < queryArray.size(); idx++) {
				sSQL[0] += queryArray.get(idx);
				if (idx < (queryArray.size() - 1)) {
					sSQL[0] += " AND ";
				}
			}
		}
		
		numFound[0] = queryArray.size(); 
		return sSQL[0];
	}
	
	/**
	 * Pairs search_field[i] with search_term[i] and ORs the '%term%' tests, so search_term must
	 * have at least as many elements as search_field.
	 */
	String WhereSearch(String []search_field, String []search_term, String []sSQL) {
		sSQL[0] += "WHERE ";
		for (int idx = 0; idx < search_field.length; idx++) {
	    	sSQL[0] += GetTableAliasFromFieldName(search_field[idx]);
	    	sSQL[0] += ".";	    	
	    	sSQL[0] += search_field[idx];
	    	sSQL[0] += " LIKE '%";
		    sSQL[0] += search_term[idx];
		    sSQL[0] += "%'";
		    
			if (idx < (search_field.length - 1)) {
		    	sSQL[0] += " OR ";
			}			
		}
		
		return sSQL[0];
	}
	
	
	/**
	 * Half-open window: rows with start >= startTime and stop < stopTime. Values are quoted
	 * literals, so the comparison follows how the stored time text orders.
	 */
	String WhereTimeBetween(String startTimeField, String startTime,
					 String stopTimeField, String stopTime, String []sSQL) {
		sSQL[0] += "WHERE a.";
		sSQL[0] += startTimeField;
		sSQL[0] += " >= '";
		sSQL[0] += startTime;
		sSQL[0] += "' AND a.";
		sSQL[0] += stopTimeField;
		sSQL[0] += " < '";
		sSQL[0] += stopTime;
		sSQL[0] += "' ";
		
		return sSQL[0];
	}

	/**
	 * Matches rows running at dateTime: start <= dateTime < stop. A row ending exactly at dateTime
	 * is excluded.
	 */
	String WhereInTime(String startTimeField, String stopTimeField, String dateTime, String []sSQL) {
		sSQL[0] += "WHERE a.";
		sSQL[0] += startTimeField;
		sSQL[0] += " <= '";
		sSQL[0] += dateTime;
		sSQL[0] += "' AND a.";
		sSQL[0] += stopTimeField;
		sSQL[0] += " > '" ;
		sSQL[0] += dateTime;
		sSQL[0] += "' ";
		
		return sSQL[0];
	}

	/**
	 * Overlap test. A row from 10:00 to 11:00 against a 10:30 to 12:00 window passes, since 10:00
	 * < 12:00 and 11:00 > 10:30. A row that ends exactly when the window starts fails.
	 */
	String WhereTimeConcurrent(String startTimeField, String startTime, String stopTimeField, String stopTime, String []sSQL) {
		sSQL[0] += "WHERE a.";
		sSQL[0] += startTimeField;
		sSQL[0] += " < '";
		sSQL[0] += stopTime;
		sSQL[0] += "' AND a.";
		sSQL[0] += stopTimeField;
		sSQL[0] += " > '";
		sSQL[0] += startTime;
		sSQL[0] += "' ";

		return sSQL[0];
	}
	
	String WhereId(String id_val, String []sSQL) {
		sSQL[0] += "WHERE  a.";
		sSQL[0] += tablePrimaryKey;
		// A value holding a single quote is wrapped in double quotes instead, so O'Neil is written
		// as ="O'Neil".
		if (id_val.contains("\'")) {
		    sSQL[0] += " =\"";
		    sSQL[0] += id_val;
		    sSQL[0] += "\" ";
		}
		else {
			sSQL[0] += " ='";
			sSQL[0] += id_val;
			sSQL[0] += "' ";
		}
		return sSQL[0];
	}	
	
	/**
	 * Qualifies field_name with its entry's alias, so the alias must also appear in the FROM
	 * clause. For a field of entry 0, a FROM written with " a " is enough.
	 */
	String WhereId(String field_name, String field_val, String []sSQL) {
		String tableAlias = GetTableAliasFromFieldName(field_name);
		
		sSQL[0] += "WHERE ";
		sSQL[0] += tableAlias;
		sSQL[0] += ".";
		sSQL[0] += field_name;
		sSQL[0] += " ='";
		sSQL[0] += field_val;
		sSQL[0] += "' ";
		return sSQL[0];
	}	
	
	/**
	 * vals is written verbatim inside IN ( ), so the caller supplies the separators and any
	 * quoting, as in 1,2,3 or 'x','y'.
	 */
	String WhereIds(String field_name, String vals, String []sSQL) {
		String tableAlias = GetTableAliasFromFieldName(field_name);
		sSQL[0] += "WHERE ";
		sSQL[0] += tableAlias;
		sSQL[0] += ".";
		sSQL[0] += field_name;
		sSQL[0] += " IN (";
		sSQL[0] += vals;
		sSQL[0] += ") ";
		return sSQL[0];
	}
	
	boolean WhereSelectors(String []sSQL, boolean bAddWhere) {
		return WhereSelectors(sSQL, bAddWhere, null);
	}
	
	/**
	 * With a filter list, the selector fields come from SetMatchingFieldList; otherwise from
	 * SetSelectorFieldList. Each field becomes one condition, and the conditions are joined by
	 * AND.
	 */
	boolean WhereSelectors(String []sSQL, boolean bAddWhere, ArrayList<String> fieldNameFilterList) {
		boolean bAdded = false;
		SelectorSet selSet = GetCurrentSelectorSet();
		ArrayList<String> selSetFieldList = new ArrayList<String>();
		if (fieldNameFilterList != null) {
			selSet.SetMatchingFieldList(fieldNameFilterList, selSetFieldList);
		}
		else {
			selSet.SetSelectorFieldList(selSetFieldList);
		}

		// Returns true only when it wrote WHERE. With bAddWhere false it still appends the
		// conditions and returns false, so callers write their own AND first.
		if ((selSetFieldList.size() > 0) && (bAddWhere)) {
			sSQL[0] += "WHERE ";
			
			bAdded = true;
		}

		
		for (int idx = 0; idx < selSetFieldList.size(); idx++) {
			
			String wrapper = selSet.GetWrapper(selSetFieldList.get(idx));
			String fieldName = selSetFieldList.get(idx);
			String fieldVal = selSet.GetValue(selSetFieldList.get(idx));

			// Semicolons separate alternative values. The value "A;B" on field f in table b gives
			// ( b.f = "A"  OR b.f = "B" ), and a range element such as 10##-##20 may be one of
			// them.
			String elemList[]= fieldVal.split(";");
						
			// split drops trailing empty strings, so a value made only of semicolons, such as ";",
			// yields no elements; it is then compared whole. An empty value yields one element "".
			if (elemList.length == 0) {
				if (!wrapper.equals("")) {
					sSQL[0] += wrapper;
					sSQL[0] += "(";
				}
		    	sSQL[0] += GetTableAliasFromFieldName(fieldName);
		    	sSQL[0] += ".";
		    	sSQL[0] += fieldName;
				if (!wrapper.equals("")) {
					sSQL[0] += ")";
				}
				BuildEqOrRange(fieldName, fieldVal, sSQL);
			}
			else {
				// The parentheses keep the ORed alternatives from mixing with the ANDs between
				// fields.
				if (elemList.length > 1) { 
					sSQL[0] += "( ";
				}
				for (int elemIdx = 0; elemIdx < elemList.length; elemIdx++) {
					if (!wrapper.equals("")) {
						sSQL[0] += wrapper;
						sSQL[0] += "(";
					}
			    	sSQL[0] += GetTableAliasFromFieldName(fieldName);
			    	sSQL[0] += ".";
			    	sSQL[0] += fieldName;
					if (!wrapper.equals("")) {
						sSQL[0] += ")";
					}
					BuildEqOrRange(fieldName, elemList[elemIdx], sSQL);
					if (elemIdx < (elemList.length - 1)) {
						sSQL[0] += " OR "; 
					}
				}
				if (elemList.length > 1) { 
					sSQL[0] += ") ";
				}
			}
	    	
						
			// Fields are joined by AND, so a row must satisfy every selector field.
			if (idx != (selSetFieldList.size() - 1)) {
				sSQL[0] += " AND "; 
			}
		}
		
		return bAdded;
	}
	
	/**
	 * The cache key is the SQL text alone. The same selectors, where-in ids and order field return
	 * the stored idList without reading the database again.
	 */
	ArrayList<String> GetIdList(String orderField) {
		String sql = BuildIdListQuery(orderField);
    	if (sql.equals(lastIdListQuery)) {
    	}
    	else {
    		lastIdListQuery = sql;
    		idList.clear();
			epDatabase.GetList(sql, idList);
    	}
		return idList;
	}
	
	ArrayList<String> GetIdList(String orderField1, String orderField2, String orderField3) {
		String sql = BuildIdListQuery(orderField1, orderField2, orderField3);
    	if (sql.equals(lastIdListQuery)) {
    	}
    	else {
    		lastIdListQuery = sql;
    		idList.clear();
			epDatabase.GetList(sql, idList);
    	}
		return idList;
	}

	public ArrayList<String> GetIdListBlankLast(String orderField1, String orderField2, String orderField3) {
		String sql = BuildIdListQueryBlankLast(orderField1, orderField2, orderField3);
    	if (sql.equals(lastIdListQuery)) {
    	}
    	else {
    		lastIdListQuery = sql;
    		idList.clear();
			epDatabase.GetList(sql, idList);
    	}
		return idList;
	}

	/**
	 * Always queries, unlike the cached variants, and orders by the upper-cased field so that case
	 * does not affect the order.
	 */
	ArrayList<String> GetUpperIdList(String orderField) {
		String sql = BuildUpperIdListQuery(orderField);
		idList.clear();
		epDatabase.GetList(sql, idList);
		return idList;
	}

	/**
	 * Fills the caller's own list instead of the shared idList and skips the cache. It returns the
	 * result of epDatabase.GetList.
	 */
	boolean GetIdList(String orderField, ArrayList<String> idList) {
		String sql = BuildIdListQuery(orderField);
		boolean bRet = false;
		idList.clear();
		if (epDatabase.GetList(sql, idList)) {
			bRet = true;
		}

		return bRet;
	}
	
	boolean GetIdListCollateUnicode(String orderField1, String orderField2, ArrayList<String> idList) {
		boolean bRet = false;
		idList.clear();
		String sql = BuildIdListQueryCollateUnicode(orderField1, orderField2);
		if (epDatabase.GetList(sql, idList)) {
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * Cached like GetIdList: the query runs only when the SQL text differs from lastCountQuery;
	 * otherwise the stored queryCount is returned.
	 */
	int GetNumItems() {
		String sql = BuildCountQuery();       // build new query for cnt of this table
    	if (sql.equals(lastCountQuery)) {
    	}
    	else {
    		LogUtil.sql(TAG,"GetNumCourses Query: " + sql);
    		lastCountQuery = sql;
    	    queryCount = epDatabase.GetNumItems(sql);
    	}
		return queryCount;
	}
	
	/**
	 * Counts in the primary table alone, so field_name must be a column of it. With no joins and
	 * no selectors, each record counts once.
	 */
	int GetNumItemsFromIdPrimaryTable(String field_name, String field_val) {
		String sql = BuildCountQueryForFieldValueFromPrimaryTable(field_name, field_val);
		return epDatabase.GetNumItems(sql);
	}

	int GetNumItemsFromId(String field_name, String field_val) {
		String sql = BuildCountQueryForFieldValue(field_name, field_val);
	    LogUtil.sql(TAG, "" + sql);
		return epDatabase.GetNumItems(sql);
	}

	public int GetListFromIds(String ids, ArrayList<TableData> tableDataList, boolean useSelectors) {
		return GetListFromIds(ids, tableDataList, "", useSelectors);
	}
	
	/**
	 * Rows whose field tablePrimaryKey is in ids, optionally filtered by the selectors. The
	 * current size of tableDataList is passed as the row-count argument.
	 */
	int GetListFromIds(String ids, ArrayList<TableData> tableDataList, String unused, boolean useSelectors) {
		String sql = BuildQueryForFieldValues(tablePrimaryKey, ids, useSelectors);
		return epDatabase.GetItemList(sql, tableOrderField, 0, tableDataList.size(), tableDataList);
	}

	/**
	 * Returns rows in the order the ids are given instead of by any column.
	 */
	public int GetListFromOrderedIds(String ids, ArrayList<TableData> tableDataList, boolean useSelectors) {
		String sql = BuildQueryForFieldValues(tablePrimaryKey, ids, useSelectors);
		sql += " ORDER BY CASE a.";
		sql += tablePrimaryKey;
		
		// For ids "7,3,9" this adds WHEN 7 THEN 0 WHEN 3 THEN 1 WHEN 9 THEN 2, so a.key 7 sorts
		// first. The ids are written unquoted.
		String []idList = ids.split(",");
		for (int idx = 0; idx < idList.length; idx++) {
			sql += " WHEN ";
			sql += idList[idx];
			sql += " THEN ";
			sql += idx;
		}
		sql += " END";
		
		return epDatabase.GetItemList(sql, "", 0, tableDataList.size(), tableDataList);
	}
	
	/**
	 * idx is not read; rows are fetched from offset 0 up to max, and the two extra arguments pass
	 * an order field and function through to GetItemList.
	 */
	int GetItemFromId(int idx, int max, String field_name, String field_val, ArrayList<TableData> tableDataList, String tableOrderField1, String orderFieldFunction) {
		String sql = BuildQueryForFieldValue(field_name, field_val); // build new query for given fieldname/val in table
	    return epDatabase.GetItemList(sql, tableOrderField1, orderFieldFunction, 0, max, tableDataList);
	}
	
	int GetItemFromId(int idx, int max, String field_name, String field_val, ArrayList<TableData> tableDataList, String tableOrderField1, String orderFieldFunction1, String orderFieldFunction2) {
		String sql = BuildQueryForFieldValue(field_name, field_val); // build new query for given fieldname/val in table
	    return epDatabase.GetItemList(sql, tableOrderField1, orderFieldFunction1, orderFieldFunction2, 0, max, tableDataList);
	}
	
	int GetItemFromId(int idx, int max, String field_name, String field_val, ArrayList<TableData> tableDataList) {
		String sql = BuildQueryForFieldValue(field_name, field_val); // build new query for given fieldname/val in table
	    return epDatabase.GetItemList(sql, tableOrderField, 0, max, tableDataList);
	}

	/**
	 * The lookup uses tablePrimaryKey, so id_val must be a primary key. It loads into one
	 * TableData with the table's default order field.
	 */
	public boolean GetItemFromId(String id_val, TableData tableData) {
		String sql = BuildQueryForFieldValue(tablePrimaryKey, id_val); // build new query for given fieldname/val in table
	    return epDatabase.GetItem(sql, tableOrderField, 0, tableData);
	}

	int GetItemFromIdWithSelectors(int idx, int max, String field_name, String field_val, ArrayList<TableData> tableDataList) {
		String sql = BuildQueryForFieldValueWithSelectors(field_name, field_val); // build new query for given fieldname/val in table
	    return epDatabase.GetItemList(sql, tableOrderField, 0, max, tableDataList);
	}

	/**
	 * Builds SELECT a.key FROM the primary table, with joins only for selector tables, then the
	 * selector conditions, the where-in ids, GROUP BY and the given order.
	 */
	String BuildIdListQuery(String orderField) {
		String []idListQuery = {""};

		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";
		FromSelected(idListQuery);

		// The where-in clause opens with WHERE only when no selector wrote one first. With no
		// selectors and no where-in ids, there is no WHERE at all.
		if (!SelectorsEmpty()) {
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else {
			WhereIn(idListQuery, true);
		}
		
		// Grouping by the key keeps each id once even when a selector join matches several side
		// rows.
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY a.";
		idListQuery[0] += orderField;
		idListQuery[0] += " ";

		return idListQuery[0];
	}
	
	String BuildIdListQuery(String orderField1, String orderField2, String orderField3) {
		String []idListQuery = {""};

		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";
		FromSelected(idListQuery);

		if (!SelectorsEmpty()) {
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else {
			WhereIn(idListQuery, true);
		}
		
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY a.";
		idListQuery[0] += orderField1;
		idListQuery[0] += ", a.";
		idListQuery[0] += orderField2;
		idListQuery[0] += ", a.";
		idListQuery[0] += orderField3;

		return idListQuery[0];
	}
	
	/**
	 * Same filters as BuildIdListQuery, but rows with an empty second order field sort after the
	 * others within the same first field.
	 */
	String BuildIdListQueryBlankLast(String orderField1, String orderField2, String orderField3) {
		String []idListQuery = {""};

		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";
		FromSelected(idListQuery);

		if (!SelectorsEmpty()) {
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else {
			WhereIn(idListQuery, true);
		}
		
		GroupBy(idListQuery);

		// Blank values of the second order field are sorted last
		idListQuery[0] += " ORDER BY a.";
		idListQuery[0] += orderField1;
		// The CASE gives 0 for non-empty and 1 for '' values, so for equal first fields "Smith"
		// comes before "".
		idListQuery[0] += ", CASE WHEN a.";
		idListQuery[0] += orderField2;
		idListQuery[0] += " = '' THEN 1 ELSE 0 END";
		idListQuery[0] += ", a.";
		idListQuery[0] += orderField2;
		idListQuery[0] += ", a.";
		idListQuery[0] += orderField3;

		return idListQuery[0];
	}
	
	/**
	 * Case-insensitive order on two fields. The COLLATE clause attaches to the second ordering
	 * term.
	 */
	String BuildIdListQueryCollateUnicode(String orderField1, String orderField2) {
		String []idListQuery = {""};

		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";
		FromSelected(idListQuery);

		if (!SelectorsEmpty()) {
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else {
			WhereIn(idListQuery, true);
		}
		
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY UPPER(a.";
		idListQuery[0] += orderField1;
		idListQuery[0] += "), UPPER(a.";
		idListQuery[0] += orderField2;
		idListQuery[0] += ") COLLATE UNICODE";
		
		return idListQuery[0];
	}
	
	String BuildUpperIdListQuery(String orderField) {
		String []idListQuery = {""};

		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";
		FromSelected(idListQuery);

		if (!SelectorsEmpty()) {
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else {
			WhereIn(idListQuery, true);
		}
		
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY UPPER(a.";
		idListQuery[0] += orderField;
		idListQuery[0] += ") ";

		return idListQuery[0];
	}
	
	/**
	 * SELECT COUNT(*) FROM primary a WHERE a.field = 'value'. field_name must be a primary-table
	 * column, because no other table is joined.
	 */
	String BuildCountQueryForFieldValueFromPrimaryTable(String field_name, String field_val) {
		String sql[] = new String[1];
		sql[0] = "";
		SelectCount(sql);
		FromMain(sql);
		sql[0] += " a ";
		WhereId(field_name, field_val, sql);
		return sql[0];
	}
	
	/**
	 * Joins every table, so one record can be counted once for each joined row it matches. The
	 * selector conditions follow with AND.
	 */
	String BuildCountQueryForFieldValue(String field_name, String field_val) {
		String sql[] = new String[1];
		sql[0] = "";
		SelectCount(sql);
		FromAll(sql);
		WhereId(field_name, field_val, sql);

		if (!SelectorsEmpty()) {
			sql[0] += " AND ";
			WhereSelectors(sql, false);
		}	
		
		return sql[0];
	}

	/**
	 * The outer COUNT(*) counts rows of the inner select, so when selectors add joins the inner
	 * GROUP BY makes each primary key count once.
	 */
	String BuildCountQuery() {
		countQuery[0] = "";
		SelectCount(countQuery);      
		countQuery[0] += " FROM (SELECT a.";

		// N.B. - Count query should be built with GROUP BY to give accurate count
		
		countQuery[0] += tablePrimaryKey;
		countQuery[0] += " ";

		// Without selectors no join is needed, and the inner query reads the primary table
		// directly, filtered only by the where-in ids.
		if (SelectorsNotSet()) {
			FromMain(countQuery);
			countQuery[0] += " a ";
			WhereIn(countQuery, true);
		}
		else {
			FromSelected(countQuery);
			WhereSelectors(countQuery, true);
			WhereIn(countQuery, false);
			GroupBy(countQuery);
		}

		countQuery[0] += ") AS cnt ";
		return countQuery[0];
	}

	/**
	 * The time overlap always writes the WHERE, so any selector conditions are joined with AND.
	 */
	String BuildConcurrentTimeCountQuery(String startTimeField, String startTime, String stopTimeField, String stopTime) {
		countQuery[0] = "";
		SelectCount(countQuery);      
		if (SelectorsEmpty()) {
			FromMain(countQuery);
			countQuery[0] += " a ";
			WhereTimeConcurrent(startTimeField, startTime, stopTimeField, stopTime, countQuery);
		}
		else {
			FromSelected(countQuery);
			WhereTimeConcurrent(startTimeField, startTime, stopTimeField, stopTime, countQuery);
			countQuery[0] += " AND ";
			WhereSelectors(countQuery, false);
		}
		LogUtil.sql(TAG, "BuildConcurrentTimeCountQuery: " + countQuery[0]);
		return countQuery[0];
	}

	/**
	 * Reads only the primary table's own columns. The joined list fields are absent from the
	 * result.
	 */
	String BuildQueryForIdMainOnly(String id_val) {
		idQuery[0] = "";	
		idQuery[0] += "SELECT * ";
		idQuery[0] += "FROM ";
		idQuery[0] += tableNameList.get(0);
		idQuery[0] += " a ";
		WhereId(id_val, idQuery);
		LogUtil.sql(TAG,"BuildQueryForIdMainOnly(" + id_val + ") " + idQuery[0]);
		return idQuery[0];
	}

	/**
	 * No GROUP BY is needed: WhereId restricts the aggregate select to one primary record, and an
	 * aggregate without GROUP BY returns a single row for that set.
	 */
	String BuildQueryForId(String id_val) {
		idQuery[0] = "";	
		SelectAllConcat(idQuery, id_val);
		FromAll(idQuery);
		WhereId(id_val, idQuery);		
		return idQuery[0];
	}
	
	/**
	 * SelectAll resets idQuery, so the earlier contents of the holder do not leak into this query.
	 */
	String BuildQueryForFieldValue(String field_name, String field_val, boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildQueryForFieldValue(" + field_name + "," + field_val + ")");
    	
		SelectAll(idQuery, field_name);
		FromAll(idQuery);
		WhereId(field_name, field_val, idQuery);
		
		if ((bApplySelectors) && (!SelectorsEmpty())) {
			idQuery[0] += " AND ";
			WhereSelectors(idQuery, false);
		}
		GroupBy(idQuery);
		
		return idQuery[0];
	}
		
	String BuildQueryForFieldValueWithSelectors(String field_name, String field_val) {
		return BuildQueryForFieldValue(field_name, field_val, true);
	}

	String BuildQueryForFieldValue(String field_name, String field_val) {
		return BuildQueryForFieldValue(field_name, field_val, false);
	}

	/**
	 * As BuildQueryForFieldValue, but matches a list of values; vals is written verbatim inside IN
	 * ( ).
	 */
	String BuildQueryForFieldValues(String field_name, String vals, boolean useSelectors) {
    	LogUtil.sql("NorbeRaTable", "BuildQueryForFieldValue(" + field_name + "," + vals + ")");
		SelectAll(idQuery, field_name);
		FromAll(idQuery);
		WhereIds(field_name, vals, idQuery);
		
		if (useSelectors && !SelectorsEmpty()) {
			idQuery[0] += " AND ";
			WhereSelectors(idQuery, false);
		}
		GroupBy(idQuery);
		
		return idQuery[0];
	}

	String BuildDistinctFieldQuery(String fieldName, String wrapper) {
		this.selectorQuery[0] = "";
		
		boolean bTableOnly = true;
		if (!bTableOnly) {
			SelectDistinctField(fieldName, selectorQuery, wrapper);
			FromAll(selectorQuery);
		}
		else {
			// Reads the distinct values from the field's own table under its own alias, with no
			// joins and no selector filter.
			SelectDistinctFieldFromTable(fieldName, selectorQuery, wrapper);
			FromCorrespondingTable(fieldName, selectorQuery);			
		}

		return selectorQuery[0];
	}

	String BuildDistinctFieldQueryAsc(String fieldName, String wrapper) {
		boolean bTableOnly = true;
		if (!bTableOnly) {
			SelectDistinctField(fieldName, selectorQuery, wrapper);
			FromAll(selectorQuery);
		}
		else {
			SelectDistinctFieldFromTable(fieldName, selectorQuery, wrapper);
			FromCorrespondingTable(fieldName, selectorQuery);			
		}

		// The ORDER BY names the bare field without an alias.
		selectorQuery[0] += " ORDER BY " + fieldName + " ASC";
		return selectorQuery[0];
	}

	/**
	 * Writes the comparison that follows an already written column. A value containing ##-## that
	 * splits into exactly two parts becomes a half-open range; anything else becomes a
	 * double-quoted equality.
	 */
	void BuildEqOrRange(String fieldName, String fieldSelectVal, String[] sSQL) {					
		{
			boolean bRange = fieldSelectVal.contains("##-##");
			
			String []rangeList = null;
			
			if (bRange) {
				// "10##-##20" gives >= "10" AND b.f < "20". "10##-##" splits into one part,
				// because trailing empty strings are dropped, so it is compared whole as =
				// "10##-##".
				rangeList = fieldSelectVal.split("##-##");
				if (rangeList.length != 2) {
					bRange = false;
				}
			}
							
			if (bRange) {
				sSQL[0] += " >= \"";
				sSQL[0] += rangeList[0];
				sSQL[0] += "\" AND ";
		    	sSQL[0] += GetTableAliasFromFieldName(fieldName);
				sSQL[0] += ".";
				sSQL[0] += fieldName;
				sSQL[0] += " < \"";
				sSQL[0] += rangeList[1];
			}
			else {
				sSQL[0] += " = \"";
				sSQL[0] += fieldSelectVal;
			}
			sSQL[0] += "\" ";
		}
	}
	
	/**
	 * Shared by the selector value list and the selector count. foreignSelectorName is not read
	 * here.
	 */
	String SelectorQuery(String []sSQL, String selectorName, String wrapper, ArrayList<String> fieldNameList, String foreignSelectorName, EPTable_SelectType_e querySelect) {
		// When the selectors, the filter fields and the selector field all belong to the primary
		// table, the query reads that table alone, with no joins.
		boolean bTableOnly = SelectorsOfPrimaryTableOnly() && FieldsOfPrimaryTableOnly(fieldNameList) && FieldOfPrimaryTableOnly(selectorName);
		
		if (bTableOnly) {
			if (querySelect == EPTable_SelectType_e.EPTable_SelectType_Distinct) {
				SelectDistinctFieldFromTable(selectorName, sSQL, wrapper);
			}
			else if (querySelect == EPTable_SelectType_e.EPTable_SelectType_Count) {
				SelectCount(sSQL);
			}
			else if (querySelect == EPTable_SelectType_e.EPTable_SelectType_Primary) {
				sSQL[0] += "SELECT ";
				sSQL[0] += GetTableAliasFromFieldName(selectorName);
				sSQL[0] += ".";
				sSQL[0] += tablePrimaryKey;
				sSQL[0] += " ";
			}
			FromCorrespondingTable(selectorName, sSQL);
			// Here WhereSelectors always opens the WHERE when selectors exist, so the where-in
			// connector is chosen by whether the selectors are empty.
			WhereSelectors(sSQL, true);
			if (!SelectorsEmpty()) {
				WhereIn(sSQL, whereInList, false, selectorName);				
			}
			else {
				WhereIn(sSQL, whereInList, true, selectorName);
			}
		}
		else {
			if (querySelect == EPTable_SelectType_e.EPTable_SelectType_Distinct) {
				SelectDistinctField(selectorName, sSQL, wrapper);
			}
			else if (querySelect == EPTable_SelectType_e.EPTable_SelectType_Count) {
				SelectCount(sSQL);
			}
			else if (querySelect == EPTable_SelectType_e.EPTable_SelectType_Primary) {
				sSQL[0] += "SELECT ";
				sSQL[0] += GetTableAliasFromFieldName(selectorName);
				sSQL[0] += ".";
				sSQL[0] += tablePrimaryKey;
				sSQL[0] += " ";
			}

			// Without a filter list every table is joined; with one, only the tables holding the
			// listed fields.
			if (fieldNameList == null) {
				FromAll(sSQL);
			}
			else {
				FromSpecifiedTables(fieldNameList, sSQL);
			}
			
			// Uses the return value because filtering by the list can leave no selector fields
			// even when selectors exist, and then the where-in ids must open the WHERE themselves.
			if (WhereSelectors(sSQL, true, fieldNameList)) {
				WhereIn(sSQL, whereInList, false, selectorName);				
			}
			else {
				WhereIn(sSQL, whereInList, true, selectorName);	
			}
		}
		
		return sSQL[0];
	}

	String BuildSelectorQuery(String selectorName) {
		return BuildSelectorQuery(selectorName, "", null, null);
	}

	String BuildSelectorQuery(String selectorName, ArrayList<String> fieldNameList) {
		return BuildSelectorQuery(selectorName, "", fieldNameList, null);
	}

	/**
	 * Lists the values of selectorName allowed by the other selectors and the where-in ids, for
	 * example to fill a filter menu.
	 */
	String BuildSelectorQuery(String selectorName, String wrapper, ArrayList<String> fieldNameList, String foreignSelectorName) {
		this.selectorQuery[0] = "";
		SelectorQuery(this.selectorQuery, selectorName, wrapper, fieldNameList, foreignSelectorName, EPTable_SelectType_e.EPTable_SelectType_Distinct);
		// Grouping on the upper-cased value folds "Paris" and "PARIS" into one entry.
		selectorQuery[0] += " GROUP BY UPPER(";		
		selectorQuery[0] += GetTableAliasFromFieldName(selectorName);
		selectorQuery[0] += ".";
		selectorQuery[0] += selectorName + ")";

		if (foreignSelectorName != null && foreignSelectorName.length() > 0) {
			selectorQuery[0] += " ORDER BY " + GetTableAliasFromFieldName(foreignSelectorName) + "." + foreignSelectorName;
		}
		return selectorQuery[0];
	}
		
	/**
	 * SelectAll resets listQuery. A WHERE is written only when selectors exist, and GROUP BY folds
	 * the joined rows into one row per record.
	 */
	String BuildListQuery() {
		listQuery[0] = "";
		SelectAll(listQuery, "");
		FromAll(listQuery);
		WhereSelectors(listQuery, true);
		
		GroupBy(listQuery);
		return listQuery[0];
	}

	/**
	 * Exact equality search. Each field is tested against each word and every test is ORed, so
	 * fields f, g and words x, y give four tests.
	 */
	String BuildExactTableSearchQuery(ArrayList<String> search_field, ArrayList<String> word_list, int limit, int offset) {
		this.searchQuery[0] = "SELECT a.";
		this.searchQuery[0] += tablePrimaryKey;
		this.searchQuery[0] += " ";

		FromSelected(this.searchQuery);

		ArrayList<String> tableList = new ArrayList<String>();
		tableList.add(tablePrimaryKey);
		for (int idx = 0; idx < search_field.size(); idx++) {
			tableList.add(search_field.get(idx));
		}
		
		// Tables already joined by FromSelected are skipped by the duplicate-text check in
		// JoinSpecifiedTables, so only the search fields' tables are added.
		JoinSpecifiedTables(tableList, this.searchQuery, false);
		
		this.searchQuery[0] += " WHERE ";
		
		for (int idx = 0; idx < search_field.size(); idx++) {
			for (int a = 0; a < word_list.size(); a++) {
				this.searchQuery[0] += GetTableAliasFromFieldName(search_field.get(idx));
				this.searchQuery[0] += ".";
				this.searchQuery[0] += search_field.get(idx);
				this.searchQuery[0] += " = '";
				this.searchQuery[0] += word_list.get(a);
				this.searchQuery[0] += "' ";
				
				// The separator is left out only after the last word of the last field.
				if ((a < word_list.size() - 1) || (idx < search_field.size() - 1)) {
					this.searchQuery[0] += " OR ";
				}
			}
		}
		GroupBy(this.searchQuery);	
		OrderBy(this.searchQuery);
		// Zero or negative values leave the result unpaged or unskipped.
		if (limit > 0) {
			Limit(this.searchQuery, limit);			
		}
		if (offset > 0) {
			Offset(this.searchQuery, offset);
		}
		
		return this.searchQuery[0];
	}

	
	/**
	 * Full-text search for ids. After the find, required and exclude groups come excludeIds (NOT
	 * IN), the optional selectors, the optional includeIds, the subclass hook, GROUP BY, an
	 * optional order, then paging.
	 */
	String BuildSearchFindExcludeQuery(ArrayList<String> find, 
										ArrayList<String> required, 
										ArrayList<String> exclude, 
										ArrayList<String> excludeIds, 
										ArrayList<String> includeIds, 										
										ArrayList<String> searchFields,
										int limit, 
										int offset, 
										boolean bOr,
										boolean bUseSelectorsForStandardSearch,
										boolean busesOrderBy) {
		this.searchQuery[0] = "SELECT a.";
		this.searchQuery[0] += tablePrimaryKey;
		this.searchQuery[0] += " ";
								
		FromSelected(this.searchQuery);
				
		// Joins the tables of the search fields that FromSelected did not already join.
		JoinSpecifiedTables(searchFields, this.searchQuery, false);
		
		Integer numValid[] = new Integer[1];
		WhereSearchFindExclude(find, required, exclude, searchFields, bOr, numValid, this.searchQuery);

		// excludeIds is only added when the search wrote a WHERE, because WhereNotIn is called
		// with AND. An empty list adds nothing.
		if (numValid[0] > 0) {
			WhereNotIn(this.searchQuery, excludeIds, false, tablePrimaryKey);
		}

		
		// Checks whether a WHERE exists yet so the selector conditions get the right connector.
		if (bUseSelectorsForStandardSearch && !SelectorsEmpty()) {
			if (this.searchQuery[0].contains("WHERE")) {
				this.searchQuery[0] += " AND ";
			}
			else {
				this.searchQuery[0] += " WHERE ";
			}
			
			WhereSelectors(this.searchQuery, false);
		}
		
		// A null includeIds means no restriction on which ids may match.
		if (includeIds != null) {
			if (includeIds.size() == 0) {
				if (this.searchQuery[0].contains("WHERE")) {
					this.searchQuery[0] += " AND IN () ";
				}
				else {
					this.searchQuery[0] += " WHERE IN () ";
				}
			}
			else {
				if (this.searchQuery[0].contains("WHERE")) {
					WhereIn(this.searchQuery, includeIds);
				}
				else {
					WhereIn(this.searchQuery, includeIds, true);
				}
			}
		}
		
		ExcludeFromSearch(this.searchQuery);
		GroupBy(this.searchQuery);
		

		if (busesOrderBy) {
			OrderBy(this.searchQuery);
		}

		// A limit of -1 turns paging off. Any other value writes both LIMIT and OFFSET.
		if (limit != -1) {
			Limit(this.searchQuery, limit);
			Offset(this.searchQuery, offset);
		}

		return this.searchQuery[0];
	}

	/**
	 * Like the two-argument form, but sorts ascending by each order field in turn, each qualified
	 * with its own alias.
	 */
	String BuildSearchQuery(String []search_field, String []search_term, String[] orderFields) {
    	LogUtil.sql(TAG,"BuildSearchQuery(" + search_field[0] + "," + search_term[0] + "...)\n");
	    searchQuery[0] = "";

		SelectAll(searchQuery, "");
		FromAll(searchQuery);
		WhereSearch(search_field, search_term, searchQuery);
		GroupBy(searchQuery);
		searchQuery[0] += " ORDER BY ";
		for (int idx = 0; idx < orderFields.length; idx++) {
			if (idx != 0) {
				searchQuery[0] += " , ";
			}
			searchQuery[0] += GetTableAliasFromFieldName(orderFields[idx]);
			searchQuery[0] += ".";
			searchQuery[0] += orderFields[idx];
			searchQuery[0] += " ASC ";		
		}
		return searchQuery[0];
	}

	String BuildSearchQuery(String []search_field, String []search_term) {
    	LogUtil.sql(TAG,"BuildSearchQuery(" + search_field[0] + "," + search_term[0] + "...)\n");
	    searchQuery[0] = "";

		SelectAll(searchQuery, "");
		FromAll(searchQuery);
		WhereSearch(search_field, search_term, searchQuery);
		GroupBy(searchQuery);
		return searchQuery[0];
	}

	/**
	 * Ids of rows inside the time window on the given date. The time clause writes the WHERE, so
	 * the date, the selectors (when requested) and the where-in ids all follow with AND.
	 */
	String BuildDateTimeSearchQueryForIds(String scheduleDateField,
								  String scheduleDateValue, 
								  String startTimeField,
								  String startTimeValue, 
								  String stopTimeField,
								  String stopTimeValue,
								  boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildDateTimeSearchQuery(" + scheduleDateValue + "," + startTimeField + "," + startTimeValue + "," + stopTimeField + "," + stopTimeValue + ")");

	    searchQuery[0] = "SELECT a.";
	    searchQuery[0] += tablePrimaryKey;
	    searchQuery[0] += " ";
	    
	    FromSelected(searchQuery);
	    
	    WhereTimeBetween(startTimeField, startTimeValue, stopTimeField, stopTimeValue, searchQuery);
	    searchQuery[0] += " AND " + GetTableAliasFromFieldName(scheduleDateField) + "." + scheduleDateField + "='" + scheduleDateValue + "' ";
	    
	    if (bApplySelectors) {
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);
		}
	    
	    WhereIn(searchQuery, false);
	    
	    GroupBy(searchQuery);
		return searchQuery[0];
	}

	/**
	 * Same result as BuildDateTimeSearchQueryForIds, with the date condition placed after the
	 * selectors.
	 */
	String BuildTimeSearchQueryForIds(String scheduleDateField,
								  String scheduleDateValue, 
								  String startTimeField,
								  String startTimeValue, 
								  String stopTimeField,
								  String stopTimeValue,
								  boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildTimeSearchQuery(" + startTimeField + "," + startTimeValue + "," + stopTimeField + "," + stopTimeValue + ")");

	    searchQuery[0] = "SELECT a.";
	    searchQuery[0] += tablePrimaryKey;
	    searchQuery[0] += " ";
	    
	    FromSelected(searchQuery);
	    
	    WhereTimeBetween(startTimeField, startTimeValue, stopTimeField, stopTimeValue, searchQuery);
	    if (bApplySelectors) {
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);
		}
	    searchQuery[0] += " AND ";
	    searchQuery[0] += GetTableAliasFromFieldName(scheduleDateField);
	    searchQuery[0] += ".";
	    searchQuery[0] += scheduleDateField;
	    searchQuery[0] += "='";
	    searchQuery[0] += scheduleDateValue ;
	    searchQuery[0] += "'";
	    
	    WhereIn(searchQuery, false);
	    
	    GroupBy(searchQuery);
		return searchQuery[0];
	}

	/**
	 * Time window only, with no date condition.
	 */
	String BuildTimeSearchQueryForIds(
								  String startTimeField,
								  String startTimeValue, 
								  String stopTimeField,
								  String stopTimeValue,
								  boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildTimeSearchQuery(" + startTimeField + "," + startTimeValue + "," + stopTimeField + "," + stopTimeValue + ")");

	    searchQuery[0] = "SELECT a.";
	    searchQuery[0] += tablePrimaryKey;
	    searchQuery[0] += " ";
	    
	    FromSelected(searchQuery);
	    
	    WhereTimeBetween(startTimeField, startTimeValue, stopTimeField, stopTimeValue, searchQuery);
	    
	    if (bApplySelectors) {
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);
		}
	    	    
	    WhereIn(searchQuery, false);
	    
	    GroupBy(searchQuery);
		return searchQuery[0];
	}
	
	/**
	 * Ids of rows running at one instant, using WhereInTime.
	 */
	String BuildInTimeSearchQueryForIds(
								  String startTimeField,
								  String stopTimeField,
								  String dateTimeValue,
								  boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildTimeSearchQuery(" + startTimeField + "," + stopTimeField + "," + dateTimeValue + ")");

	    searchQuery[0] = "SELECT a.";
	    searchQuery[0] += tablePrimaryKey;
	    searchQuery[0] += " ";
	    
	    FromSelected(searchQuery);

	    WhereInTime(startTimeField, stopTimeField, dateTimeValue, searchQuery);
	  
	    if (bApplySelectors) {
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);
		}
	    
	    WhereIn(searchQuery, false);
	    
	    GroupBy(searchQuery);
		return searchQuery[0];
	}

	/**
	 * Full rows, not ids. SelectAll resets searchQuery and FromAll joins every table so the list
	 * fields can be concatenated.
	 */
	String BuildTimeSearchQuery(String scheduleDateField,
								  String scheduleDateValue, 
								  String startTimeField,
								  String startTimeValue, 
								  String stopTimeField,
								  String stopTimeValue,
								  boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildTimeSearchQuery(" + startTimeField + "," + startTimeValue + "," + stopTimeField + "," + stopTimeValue + ")");

		SelectAll(searchQuery, "");
	    
	    FromAll(searchQuery);
	    
	    WhereTimeBetween(startTimeField, startTimeValue, stopTimeField, stopTimeValue, searchQuery);
	    searchQuery[0] += " AND ";   	
	    searchQuery[0] += GetTableAliasFromFieldName(scheduleDateField);
	    searchQuery[0] += ".";
	    searchQuery[0] += scheduleDateField;
	    searchQuery[0] += "='";
	    searchQuery[0] += scheduleDateValue ;
	    searchQuery[0] += "'";

		// Selectors are added only when requested and non-empty; the where-in ids follow the date
		// condition with AND.
		if (bApplySelectors && !SelectorsEmpty()) {
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);

			if (SelectorsEmpty()) {
				WhereIn(searchQuery, true);
			}
			else {
				WhereIn(searchQuery, false);    	
			}
		}
		else {
			WhereIn(searchQuery, false);    	
		}
	    
	    GroupBy(searchQuery);
		return searchQuery[0];
	}
	
	
	/**
	 * Full rows overlapping the window on the given date, built the same way as
	 * BuildTimeSearchQuery but with the overlap test.
	 */
	String BuildTimeConcurrentQuery(String scheduleDateField,
								  String scheduleDateValue, 
								  String startTimeField,
								  String startTimeValue, 
								  String stopTimeField,
								  String stopTimeValue,
								  boolean bApplySelectors) {
    	LogUtil.sql(TAG,"BuildTimeConcurrentQuery(" + startTimeField + "," + startTimeValue + "," + stopTimeField + "," + stopTimeValue + ")");

		SelectAll(searchQuery, "");
	    
	    FromAll(searchQuery);
	    
	    WhereTimeConcurrent(startTimeField, startTimeValue, stopTimeField, stopTimeValue, searchQuery);
	    searchQuery[0] += " AND ";   	
	    searchQuery[0] += GetTableAliasFromFieldName(scheduleDateField);
	    searchQuery[0] += ".";
	    searchQuery[0] += scheduleDateField;
	    searchQuery[0] += "='";
	    searchQuery[0] += scheduleDateValue ;
	    searchQuery[0] += "'";
	    
		if (bApplySelectors && !SelectorsEmpty()) {
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);

			if (SelectorsEmpty()) {
				WhereIn(searchQuery, true);
			}
			else {
				WhereIn(searchQuery, false);    	
			}
		}
		else {
			WhereIn(searchQuery, false);    	
		}

		GroupBy(searchQuery);

    	LogUtil.sql(TAG,"BuildTimeConcurrentQuery( " + searchQuery[0] + " )");
		
		return searchQuery[0];
	}
	
	/**
	 * Runs BuildSearchFindExcludeQuery and reads the resulting ids into excludeIds, so that list
	 * is used first as the exclusion filter and then as the output; its size is returned.
	 */
	public int GetTableSearch(ArrayList<String> find, 
								ArrayList<String> required_in_line, 
								ArrayList<String> exclude, 
								ArrayList<String> excludeIds, 
								ArrayList<String> includeIds, 										
								ArrayList<String> searchFields,
								int limit, 
								int offset,
								boolean bOr,
								boolean bUseSelectorsForStandardSearch,
								boolean bUseOrderField) {

		String sql = BuildSearchFindExcludeQuery(find, required_in_line, exclude, excludeIds, includeIds, searchFields, limit, offset, bOr, bUseSelectorsForStandardSearch, bUseOrderField);
		epDatabase.GetList(sql, excludeIds, false);
		LogUtil.sql(TAG, "GetTableSearch (Found " + excludeIds.size()+ "): " + sql);
		return excludeIds.size();
	}
	
	int GetTableSearch(String []search_field, String[] search_term, String orderField, ArrayList<TableData> searchTableDataList) {
		// Only search_term[0] is conditioned, and the conditioned value is written back into the
		// caller's array.
		String s = EPUtility.ConditionSearchTermForQuery(search_term[0]);
		search_term[0] = s;
		String sql = BuildSearchQuery(search_field, search_term);     // build new query for search of fieldname/val in table

	    return epDatabase.GetItemList(sql, orderField, 0, searchTableDataList.size(), searchTableDataList);
	}

	int GetTableSearch(String []search_field, String[] search_term, String []orderFields, ArrayList<TableData> searchTableDataList) {
		String s = EPUtility.ConditionSearchTermForQuery(search_term[0]);
		search_term[0] = s;
		String sql = BuildSearchQuery(search_field, search_term, orderFields);     // build new query for search of fieldname/val in table

	    return epDatabase.GetItemList(sql, "", 0, searchTableDataList.size(), searchTableDataList);
	}

	/**
	 * Counts rows matching the other selectors and the where-in ids, plus selectorName equal to,
	 * or in the range of, selectorVal.
	 */
	int GetNumItemIdsFromSelector(String selectorName, String selectorVal, ArrayList<String> fieldNameFilterList) {
		String []sSQL = new String[1];
		
		SelectCount(sSQL);
		sSQL[0] += " FROM (";

		SelectorQuery(sSQL, selectorName, "", fieldNameFilterList, "", EPTable_SelectType_e.EPTable_SelectType_Primary);
		// The inner select may or may not contain a WHERE already, so the connector is chosen by
		// looking for one.
		if (sSQL[0].contains(" WHERE ")) {
			sSQL[0] += " AND ";
		}
		else {
			sSQL[0] += " WHERE ";
		}
		sSQL[0] += GetTableAliasFromFieldName(selectorName);
		sSQL[0] += ".";
		sSQL[0] += selectorName;

		BuildEqOrRange(selectorName, selectorVal, sSQL);

		sSQL[0] += ") AS cnt ";
		
		return epDatabase.GetNumItems(sSQL[0]);
	}
	
	/**
	 * Returns matching primary keys in the table's order. The conditioned key is searched as
	 * '%key%' in any listed field, then narrowed by the selectors and the where-in ids.
	 */
	public int GetItemIdsFromSearch(String searchKey, ArrayList<String> fieldNameList, ArrayList<String> outputList ) {
		int rows = 0;
		
		// An empty key clears outputList and returns 0 without touching the database.
		if (searchKey.equals("")) {
			outputList.clear();
		}
		else {
			String s = EPUtility.ConditionSearchTermForQuery(searchKey);
			String []sSQL = {""};
			
			SelectId(tablePrimaryKey, sSQL);
			FromSelected(sSQL);
			sSQL[0] += " WHERE (";
		
			
			for (int idx = 0; idx < fieldNameList.size(); idx++) {
				
				if (idx != 0) {
					sSQL[0] += " OR ";
				}
		    	
				sSQL[0] += GetTableAliasFromFieldName(fieldNameList.get(idx)); 
				sSQL[0] += ".";
		    	sSQL[0] += fieldNameList.get(idx);
				sSQL[0] += " like '%";
				sSQL[0] += s;
				sSQL[0] += "%'";
			}
			
			sSQL[0] += ") ";
					
			if (!SelectorsEmpty()) {
				sSQL[0] += " AND ";
				WhereSelectors(sSQL, false);
			}
			WhereIn(sSQL, false);
			OrderBy(sSQL);
			LogUtil.sql(TAG, "" + sSQL[0].toString());
			epDatabase.GetList(sSQL[0], outputList);
			rows = outputList.size();
		}
		return rows;
	}
	
	/**
	 * Pages rows into currentTableDataList in windows of max rows, aligned to multiples of max.
	 * lower and upper mark the window held and are updated in place; each branch returns element
	 * index - lower.
	 */
	TableData GetCachedTableData(String sql, String orderField, ArrayList<TableData> currentTableDataList,
			int index, int []lower, int []upper, int max) {
		TableData tableData = null;
		int ind;	// get rows containing the items
		
		// An empty window (0..0) with index inside the first page loads rows from offset 0, and
		// upper becomes the number of rows read.
		if(upper[0] == lower[0] && upper[0] == 0 && index < max) {
	    	int cnt = epDatabase.GetItemList(sql, orderField, upper[0], max, currentTableDataList);
	    	upper[0] = cnt;	    	
		    tableData = currentTableDataList.get(index);
		}
		else if ((index < upper[0]) && (index >= lower[0])) {
			tableData = currentTableDataList.get(index - lower[0]);
		}
		else if (index >= upper[0]) {
		    // Moves forward to the page that holds index. With max 50 and index 137: ind 2, lower
		    // 100, rows from offset 100 are loaded, element 37 is returned. An empty window with
		    // index 75 also lands here, at lower 50.
		    ind = index / max;
		    lower[0] = max * ind;
	    	int cnt = epDatabase.GetItemList(sql, orderField, lower[0], max, currentTableDataList);
	    	upper[0] = lower[0] + cnt;	    	
		    tableData = currentTableDataList.get(index - lower[0]);
		}
		else if (index < lower[0]) {
			// Moves backward the same way. A negative index loads from offset 0 instead.
			ind = index / max;
			lower[0] = max * ind;
			if (index >= 0) {
		    	int cnt = epDatabase.GetItemList(sql, orderField, lower[0], max, currentTableDataList);
		    	upper[0] = lower[0] + cnt;	    	
			}
			else {
				lower[0] = 0;
		    	int cnt = epDatabase.GetItemList(sql, orderField, lower[0], max, currentTableDataList);
		    	upper[0] = lower[0] + cnt;	    	
			}
		    tableData = currentTableDataList.get(index - lower[0]);
		}
		
		return tableData;
	}
	
	/**
	 * Pages through the results of a field/term search using the separate search window, so the
	 * list window is not disturbed.
	 */
	TableData GetSearchTableData(int index, String []search_field, String []search_term, String orderField) {
		String sql = BuildSearchQuery(search_field, search_term);
		LogUtil.sql(TAG,"GetSearchTableData(" + index + ") Query: " + sql);
		return GetCachedTableData(sql, orderField, searchTableDataList, index, searchLower, searchUpper, searchMaxRowsToStore);
	}

	/**
	 * Reads the ids into excludeIds and returns its size.
	 */
	int GetExactTableSearch(ArrayList<String> search_field, 
			ArrayList<String> word_list,  
			ArrayList<String> excludeIds,
			int limit, 
			int offset) {

       	String sql = BuildExactTableSearchQuery(search_field, word_list, limit, offset);
       	epDatabase.GetList(sql, excludeIds, false);
       	return excludeIds.size();
	}

	/**
	 * Returns false without a query when id_val or epDatabase is null.
	 */
	public boolean GetTableDataMainOnly(String id_val, TableData tableData) {
		boolean bRet = false;
		
		// Build query
		if ((id_val != null) && (epDatabase != null)) {
			String sql = BuildQueryForIdMainOnly(id_val);
			bRet = epDatabase.GetItem(sql, tableData);
		}
		
		return bRet;
	}

	public boolean GetTableData(String id_val, TableData tableData) {
		return GetTableData(id_val, tableData, false);
	}

	/**
	 * Loads one record with its joined list fields concatenated. With the flag set, each list
	 * field is then rewritten in the order of its order-by field, and a failure there makes the
	 * call return false.
	 */
	public boolean GetTableData(String id_val, TableData tableData, boolean bOrderingByOrderByFields) {
		boolean bRet = false;
		
		// Build query
		if ((id_val != null) && (epDatabase != null)) {
			String sql = BuildQueryForId(id_val);
			if (epDatabase.GetItem(sql, tableData)) {
				// Optionally re-order the joined list fields by their order by fields
				bRet =  bOrderingByOrderByFields ? OrderByOrderByFields(id_val, tableData) : true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * For every entry with an order-by field, reads that table's data values for this id in order,
	 * joins them with commas and stores them in tableData under the data field name. The values
	 * "4", "1", "9" become "4,1,9".
	 */
	boolean OrderByOrderByFields(String id_val, TableData tableData) {
		boolean bResult = true;
				
		for (int idx = 0; idx < tableOrderByFieldList.size(); idx++) {
			if (!tableOrderByFieldList.get(idx).equals("")) {
				String query = "";
				query += "SELECT ";
				query += "a." + tablePrimaryDataFieldList.get(idx); 
				query += " FROM ";
				query += tableNameList.get(idx);
				query += " a";
				query += " WHERE ";
				// Entry 0's data field is used as the key column of every joined table.
				query += "a." + tablePrimaryDataFieldList.get(0);
				query += "='";
				query += id_val;
				query += "'";
				// Grouping on the data field keeps each value once, as DISTINCT does in
				// SelectAllConcat.
				query += " GROUP BY ";
				query += "a." + tablePrimaryDataFieldList.get(idx);
				query += " ORDER BY ";
				query += "a." + tableOrderByFieldList.get(idx);
				
				ArrayList<String> ids = new ArrayList<String>();
		    	
		    	// A failed read leaves that field as it was and does not change the result; only a
		    	// failed Set stops the loop and returns false.
		    	if (epDatabase.GetList(query, ids)) {
		    		String idList = "";
		    		for (String id : ids) {
		    			if (idList != "") {
		    				idList += ",";
		    			}
		    			idList += id;
		    		}

		    		if (!tableData.Set(tablePrimaryDataFieldList.get(idx), idList)) {
		    			bResult = false;
		    			break;
		    		}
		    	}
			}
		}
		
		return bResult;
	}

	/**
	 * The row order is the alias found for the field "title" followed by orderField, optionally
	 * with COLLATE LOCALIZED.
	 */
	TableData GetTableData(int index, String orderField) {
		String sql = BuildListQuery();
		String orderByFieldName = GetTableAliasFromFieldName("title");
		orderByFieldName += ".";
		orderByFieldName += orderField;
		if (orderNoCase) {
			orderByFieldName += " COLLATE LOCALIZED";
		}
		return GetCachedTableData(sql, orderByFieldName, tableDataList, index, lower, upper, maxRowsToStore);
	}

	/**
	 * Returns fieldValue unchanged; a subclass can override it.
	 */
	String GetFullNameFromFieldItem(String fieldName, String fieldValue) {
		return fieldValue;
	}
	
	/**
	 * Resetting the window to 0..0 makes the next GetTableData(int, String) load its first page
	 * again.
	 */
	public boolean ClearTableData() {
		lower[0] = 0;
		upper[0] = 0;	
		return true;
	}
	
	/**
	 * Same reset for the search window used by GetSearchTableData.
	 */
	boolean ClearTableSearchData() {
		searchLower[0] = 0;
		searchUpper[0] = 0;	
		return true;
	}
	
	public ArrayList<String> GetValueListFromCurrentSelectors(String fieldName) {
		return GetValueListFromCurrentSelectors(fieldName, null);
	}

	/**
	 * Cached on the SQL text in valueListQuery. The same selectors and filter return the stored
	 * valueList; ClearCachedResults or ClearSelectors force a new read.
	 */
	ArrayList<String> GetValueListFromCurrentSelectors(String fieldName, ArrayList<String> filterByRegionFieldNameList) {
		String sql = BuildSelectorQuery(fieldName, filterByRegionFieldNameList);
		LogUtil.sql(TAG, "GetValueListFromCurrentSelectors: " + sql);
		if (!valueListQuery.equals(sql)) {
			valueListQuery = sql;
			LogUtil.sql(TAG, "GetValueListFromCurrentSelectors(" + fieldName + " Query: " + sql);
			epDatabase.GetList(sql, valueList);
		}
		
		return valueList;
	}

	/**
	 * Same cache as the two-argument form; here the key is stored after GetList is called.
	 */
	public ArrayList<String> GetValueListFromCurrentSelectors(String fieldName, String wrapper, ArrayList<String> filterByRegionFieldNameList, String valuesSelectorName) {
		String sql = BuildSelectorQuery(fieldName, wrapper, filterByRegionFieldNameList, valuesSelectorName);

		if (!valueListQuery.equals(sql)) {
			epDatabase.GetList(sql, valueList);
			valueListQuery = sql;
		}
		
		return valueList;
	}

	/**
	 * The key is stored only when GetList succeeds, so a failed read is tried again on the next
	 * call.
	 */
	ArrayList<String> GetDistinctValueList(String fieldName, String wrapper) {
		String sql = BuildDistinctFieldQuery(fieldName, wrapper);
		
		if (!distinctValueListQuery[0].equals(sql)) {
			if(epDatabase.GetList(sql, distinctValueList)) {
				distinctValueListQuery[0] = sql;
			}
		}
		return distinctValueList;
	}
	
	ArrayList<String> GetDistinctValueListAsc(String fieldName, String wrapper) {
		String sql = BuildDistinctFieldQueryAsc(fieldName, wrapper);
		
		if (!distinctValueListQuery[0].equals(sql)) {
			if(epDatabase.GetList(sql, distinctValueList)) {
				distinctValueListQuery[0] = sql;
			}
		}
		return distinctValueList;
	}

	/**
	 * Unaliased query on the field's own table, so that table must hold a column named
	 * tablePrimaryKey.
	 */
	boolean GetValueListForId(String fieldName, String key_id_val, ArrayList<String> valList) {
		String sql = "";
		sql += "SELECT ";
		sql += fieldName;
		sql += " FROM ";
		sql += GetTableNameFromFieldName(fieldName);
		sql += " WHERE ";
		sql += tablePrimaryKey;
		sql += " = '";
		sql += key_id_val;
		sql += "' ";
		
		return epDatabase.GetList(sql, valList); 
	}

	
	ArrayList<String> GetDistinctValueList(String fieldName) {
		return GetDistinctValueList(fieldName, "");
	}

	ArrayList<String> GetDistinctValueListAsc(String fieldName) {
		return GetDistinctValueListAsc(fieldName, "");
	}
	
	String GetTableSearchField(){
		return tableSearchField;
	}
	
	public ArrayList<String> GetTableSearchFields(){
		return tableSearchFields;
	}

	ArrayList<String> GetTableQuickSearchFields(){
		return tableQuickSearchFields;
	}

    public ArrayList<String> GetTablePrioritySearchFields(){
        return tablePrioritySearchFields;
    }
    
    /**
     * Returns null here; a subclass can override it to supply an empty record of its own type.
     */
    public TableData CreateDataObject() {
        return null;
    }
    
    public String GetTitleFromData(TableData tableData) {
        return "";
    }

    /**
     * Looks up the order-by field that is aligned with a data field, or returns "" when the data
     * field is not listed.
     */
    public String GetTableOrderByField(String dataField) {
    	String field = "";
    	
    	for (int idx = 0; idx < tablePrimaryDataFieldList.size(); idx++) {
    		if (tablePrimaryDataFieldList.get(idx).equals(dataField)) {
    			field = tableOrderByFieldList.get(idx);
    			break;
    		}
    	}
    	return field;
    }
}
