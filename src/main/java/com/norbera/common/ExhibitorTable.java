/*
 * Configures the exhibitor table on top of EPTable and adds exhibitor queries over the exhibitors
 * table and its index tables. The constructor registers the key, search, filter and per-table
 * primary data settings, then preallocates ExhibitorData rows for paging and search results. Query
 * methods build SQL text by string concatenation, either directly or by passing a one-element
 * String array to inherited helpers such as FromSelected, WhereSelectors and WhereIn, which append
 * to it; epDatabase then runs the text and fills caller-supplied lists. Several queries also take
 * in the inherited selector state, and text search is widened so that an exact, case-insensitive
 * location match also yields exhibitor ids.
 */
package com.norbera.common;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class ExhibitorTable extends EPTable
{
    /**
     * Everything is set up in the constructor, so the table is fully configured before any query
     * method runs.
     */
    ExhibitorTable(NorbeRaDatabase db, String name) 
    {
        super(db, name);
        precedingSearchChar.add("-");
        precedingSearchChar.add("[");
        precedingSearchChar.add("(");
        precedingSearchChar.add("/");
        precedingSearchChar.add(">");
        precedingSearchChar.add("-");

        // orgid is the column SelectId reads when GetItemIdsFromLocation builds its id query.
        tablePrimaryKey = "orgid";
        tableSearchField = "title";

        tableQuickSearchFields.add("title");
 
        tablePrioritySearchFields.add("title");
        tableSearchFields.add("title");
        tableSearchFields.add("type");
        tableSearchFields.add("description");
        tableSearchFields.add("location");
        tableOrderField = "title";

        // add filters if any
        tableFilterableFieldList.add("metaid1");
        tableFilterableFieldList.add("metaid2");
        tableFilterableFieldList.add("metaid3");
        tableFilterableFieldList.add("metaid4");

        // The eight tables are added in the same order as the eight primary data fields below:
        // exhibitors pairs with orgid, exhibitors_category_index with category,
        // exhibitors_media_index with mediaid, and so on through metaid4.
        AddTable("exhibitors");
        AddTable("exhibitors_category_index");
        AddTable("exhibitors_media_index");
        AddTable("exhibitors_location_index");
        AddTable("exhibitors_metadata1_index");
        AddTable("exhibitors_metadata2_index");
        AddTable("exhibitors_metadata3_index");
        AddTable("exhibitors_metadata4_index");

        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("orgid");
        // Each field appends exactly one entry to each of the three lists, even an empty string,
        // so the lists stay aligned by index.
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("category");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        
        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        // Media is the only field given an order column, position, which is also the column
        // GetMediaFromId sorts by.
        tableOrderByFieldList.add("position");
        
        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("location");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("metaid1");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("metaid2");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("metaid3");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Add PRIMARY DATA field here
        // then order by field for that primary data
        tablePrimaryDataFieldList.add("metaid4");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Create the data objects associated with the table

        for(int x = 0; x < maxRowsToStore; x++)
            tableDataList.add(new ExhibitorData());

        for (int rx=0; rx<searchMaxRowsToStore; rx++)
        {
            searchTableDataList.add(new ExhibitorData());
        }
    }

    /**
     * Gives the base class the exhibitor-specific row type whenever it needs a fresh data object.
     */
    @Override
    public TableData CreateDataObject(){
        return new ExhibitorData();
    }

    /**
     * The base search fills outputList first and the location lookup appends to it, so the
     * returned count covers both kinds of match and any entries the list held beforehand.
     */
    @Override
    public int GetItemIdsFromSearch(String searchString, ArrayList<String> searchFields, ArrayList<String> outputList) {
        super.GetItemIdsFromSearch(searchString, searchFields, outputList);
        // also match exhibitors whose location equals the search string
        GetItemIdsFromLocation(searchString, outputList);
        return outputList.size();
    }


    /**
     * Single quotes are doubled so an id such as O'Neil becomes 'O''Neil' inside the literal; a
     * null id becomes the text null through String.valueOf. At most 15 locations, sorted
     * alphabetically, are appended, and the returned size also counts entries already in the list.
     */
    public int GetLocationsFromId(String ID, ArrayList<String> locations) {
        String sqlStatement = "SELECT a.location FROM exhibitors_location_index a";
        sqlStatement += " WHERE orgid='";
        sqlStatement += String.valueOf(ID).replace("'", "''");
        sqlStatement += "'";
        sqlStatement += " ORDER BY a.location LIMIT 15 OFFSET 0";   // don't retrieve more than 15 locations
        epDatabase.GetList(sqlStatement, locations, false);
        return locations.size();
    }

    /**
     * The id list is handed to SetWhereIn before WhereIn, which in this overload is given no list,
     * so the two calls must stay in this order.
     */
    public int GetLocationsFromIds(ArrayList<String> IdList, ArrayList<String> locations){
        SetWhereIn(IdList);
        String[] sqlStatement = {"SELECT location FROM exhibitors_location_index a"};
        WhereIn(sqlStatement, true);
        epDatabase.GetList(sqlStatement[0], locations, false);

        return locations.size();
    }

    // retrieve MEDIA request
    public int GetMediaFromId(String ID, ArrayList<String> mediaIdList) {
        // Media ids for one exhibitor are returned in position order, capped at 15, using the same
        // quote doubling as GetLocationsFromId.
        String sqlStatement = "SELECT a.mediaid FROM exhibitors_media_index a";
        sqlStatement += " WHERE orgid='";
        sqlStatement += String.valueOf(ID).replace("'", "''");
        sqlStatement += "'";
        sqlStatement += " ORDER BY a.position LIMIT 15 OFFSET 0";   // don't retrieve more than 15 mediaids
        epDatabase.GetList(sqlStatement, mediaIdList, false);
        return mediaIdList.size();
    }

    /**
     * A null or empty name clears the inherited idList and returns 0 without touching the output
     * list. Otherwise ids whose location equals the name are appended, at most 15, and the
     * returned size includes earlier entries.
     */
    int GetItemIdsFromLocation(String locationName, ArrayList<String> allSearchedTableNamesNoDuplicates)
    {
        if(locationName == null || locationName.equals("")){
            idList.clear();
            return 0;
        }
        // A one-element array is used so helper methods like SelectId can append to the same
        // statement text.
        String[] sqlStatement = {""};
        SelectId(tablePrimaryKey, sqlStatement);
        sqlStatement[0] += " FROM exhibitors_location_index a";
        // Both sides are lowercased, so searching for Hall A matches a stored HALL A, but only as
        // a whole-string match, not a substring.
        sqlStatement[0] += " WHERE LOWER(a.location) = \"";
        // double quotes are doubled so the search text stays inside the literal
        sqlStatement[0] += locationName.toLowerCase().replace("\"", "\"\"");
        sqlStatement[0] += "\" ORDER BY a.location LIMIT 15 OFFSET 0";    // don't retrieve more than 15 ids here

        epDatabase.GetList(sqlStatement[0], allSearchedTableNamesNoDuplicates, false);
        return allSearchedTableNamesNoDuplicates.size();
    }

    /**
     * The cast throws ClassCastException if given any TableData other than ExhibitorData.
     */
    @Override
    public String GetTitleFromData(TableData data) {
        ExhibitorData exhibitorData = (ExhibitorData) data;
        return exhibitorData.GetTitle();
    }

    /**
     * Looks up a category's type in exhibitors_category_type_index, doubling any double quote in
     * the category name before putting it in the double-quoted literal.
     */
    public String GetCategoryType(String category) {
        String sqlStatement = "SELECT type FROM exhibitors_category_type_index WHERE category=\"";
        sqlStatement += String.valueOf(category).replace("\"", "\"\"");
        sqlStatement += "\"";
        String categoryType = epDatabase.GetValue(sqlStatement);
        return categoryType;
    }

    /**
     * Each location row yields one id, location and category type at the same index in the three
     * lists, so an exhibitor with two locations appears twice; because the joins are LEFT OUTER, a
     * missing category match still gives a row.
     */
    public int GetIdsLocationsCatTypes(ArrayList<String> ids, ArrayList<String> locations, ArrayList<String> categoryTypes, ArrayList<String> whereInCollection){
        boolean showSelectionsOnly = false;
        boolean filtered = false;
        String[] sqlStatement = {"SELECT a.orgid,a.location,c.type FROM exhibitors_location_index a"};
        sqlStatement[0] += " LEFT OUTER JOIN exhibitors b on a.orgid = b.orgid";
        sqlStatement[0] += " LEFT OUTER JOIN exhibitors_category_type_index c ON b.type = c.category ";
        FromSelected(sqlStatement, showSelectionsOnly);

        if(!SelectorsEmpty())
        {
            filtered = true;
            WhereSelectors(sqlStatement, true);
        }

        // The last argument is true only when no selector clause was appended just before, as the
        // same flag pattern in GetCurrentIdsWithLocations shows.
        if(whereInCollection != null && whereInCollection.size() > 0){
            WhereIn(sqlStatement, whereInCollection, !filtered);
        }

        return epDatabase.GetThreeLists(sqlStatement[0], ids, locations, categoryTypes);
    }

    /**
     * Collects exhibitor ids that have location rows, narrowed by the current selectors and, when
     * IdList is non-empty, by those ids.
     */
    public boolean GetCurrentIdsWithLocations(ArrayList<String> resultList, ArrayList<String> IdList){
        boolean showSelectionsOnly = false;
        boolean filtered = false;
        String[] sqlStatement = {"SELECT a.orgid FROM exhibitors_location_index a "};
        FromSelected(sqlStatement, showSelectionsOnly);

        if(!SelectorsEmpty())
        {
            filtered = true;
            WhereSelectors(sqlStatement, true);
        }

        if(IdList != null && IdList.size() > 0){
            SetWhereIn(IdList);
            WhereIn(sqlStatement, !filtered);
        }
        return epDatabase.GetList(sqlStatement[0], resultList);
    }

    /**
     * Returns exhibitors placed inside a map rectangle, ordered by their category type position.
     * The WHERE tests on maps columns drop rows with no map match despite the LEFT OUTER JOIN.
     */
    public int GetRegionItemsByCatPosition(LocationRegion region, String mapName, ArrayList<String> ids, ArrayList<String> locations){
        String sqlStatement = "SELECT a.orgid,b.location FROM exhibitors a ";
        sqlStatement += "LEFT OUTER JOIN exhibitors_location_index b ON a.orgid=b.orgid ";
        sqlStatement += "LEFT OUTER JOIN maps c ON b.location=c.roomname ";
        sqlStatement += "LEFT OUTER JOIN exhibitors_category_type_index d ON a.type=d.category WHERE ";
        // Bounds are inclusive at both ends: with x 10 and xLen 5, mapx from 10 through 15
        // matches; y works the same way.
        sqlStatement += "c.mapx >= ";
        sqlStatement += region.x;
        sqlStatement += " AND c.mapx <= ";
        sqlStatement += (region.x + region.xLen);
        sqlStatement += " AND ";
        sqlStatement += "c.mapy >= ";
        sqlStatement += region.y;
        sqlStatement += " AND c.mapy <= ";
        sqlStatement += (region.y + region.yLen);
        sqlStatement += " AND c.mapname = \"";
        sqlStatement += String.valueOf(mapName).replace("\"", "\"\"");
        sqlStatement += "\" ORDER BY d.position";
        return epDatabase.GetTwoLists(sqlStatement, ids, locations);

    }

    /**
     * Returns a single category for an orgid, using single-quote doubling like the other id
     * lookups.
     */
    public String GetCategoryById(String orgID)
    {
        String sqlStatement = "SELECT category FROM exhibitors_category_index WHERE orgid='";
        sqlStatement += String.valueOf(orgID).replace("'", "''");
        sqlStatement += "'";
        String category = epDatabase.GetValue(sqlStatement);
        return category;
    }

    /**
     * DISTINCT gives each category once even when several of the given ids share it.
     */
    public int GetCategoriesFromIds(ArrayList<String> categories, ArrayList<String> whereIn){
        String[] sqlStatement = {"SELECT DISTINCT(category) FROM exhibitors_category_index a"};
        WhereIn(sqlStatement, whereIn, true);
        epDatabase.GetList(sqlStatement[0], categories, false);
        return categories.size();

    }

    /**
     * Lists every category from the type index in position order, without any filter.
     */
    public int GetCategoriesByPosition(ArrayList<String> categories){
        String sqlStatement = "SELECT category FROM exhibitors_category_type_index ORDER BY position";
        epDatabase.GetList(sqlStatement, categories);
        return categories.size();
    }

    /**
     * Groups matching exhibitors by room inside the region, so each row holds a comma-joined id
     * list from GROUP_CONCAT plus a title, coordinates and room name; idList must not be null,
     * since its size is read without a check.
     */
    int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> idList, ArrayList<String> mapIdList, ArrayList<String> ids, ArrayList<String> names, ArrayList<String> xList, ArrayList<String> yList, ArrayList<String> mapList, ArrayList<String> roomList){
        String[] sqlStatement = {"SELECT GROUP_CONCAT(DISTINCT a.orgid), a.title, i.mapx, i.mapy, i.mapname, i.roomname "};
        FromAll(sqlStatement);
        sqlStatement[0] += " LEFT OUTER JOIN maps i ON i.roomname = d.location ";
        sqlStatement[0] += " WHERE ";
        sqlStatement[0] += "i.mapx >= ";
        sqlStatement[0] += region.x;
        sqlStatement[0] += " AND i.mapx <= ";
        sqlStatement[0] += (region.x + region.xLen);
        sqlStatement[0] += " AND ";
        sqlStatement[0] += "i.mapy >= ";
        sqlStatement[0] += region.y;
        sqlStatement[0] += " AND i.mapy <= ";
        sqlStatement[0] += (region.y + region.yLen);

        if(idList.size() > 0){
            sqlStatement[0] += " AND ";
            InSpecifiedField(sqlStatement, idList, "a.orgid");
        }
        if(mapIdList != null && mapIdList.size() > 0){
            sqlStatement[0] += " AND ";
            InSpecifiedField(sqlStatement, mapIdList, "a.orgid");
        }

        if(!SelectorsEmpty()){
            sqlStatement[0] += " AND ";
            WhereSelectors(sqlStatement, false);
        }

        // Map names are OR-ed inside one parenthesised group, so ["A","B"] gives AND ( i.mapname =
        // "A" OR i.mapname = "B" ); an empty list adds no map filter.
        for(int x = 0; x < mapList.size(); x++){
            sqlStatement[0] += (x == 0) ? " AND (" : " OR ";
            sqlStatement[0] +=  " i.mapname = \"";
            sqlStatement[0] +=  String.valueOf(mapList.get(x)).replace("\"", "\"\"");
            sqlStatement[0] +=  "\" ";
        }
        if(mapList.size() > 0){
            sqlStatement[0] += ") ";
        }

        // Grouping by room keeps one row per room, and LIMIT 31 caps the result at 31 rooms.
        sqlStatement[0] += " GROUP BY i.roomname LIMIT 31";

        // The mapname column fills this local list, so callers receive ids, names, x, y and room
        // lists only.
        ArrayList<String> floor = new ArrayList<String>();

        return epDatabase.GetSixLists(sqlStatement[0], ids, names, xList, yList, floor, roomList);

    }
}
