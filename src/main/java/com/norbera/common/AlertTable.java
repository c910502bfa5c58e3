package com.norbera.common;

import android.util.Log;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/**
 * Alert rows are stored as MediaData keyed by mediaid, with at most maxRowsToStore rows kept.
 */
public class AlertTable extends EPTable {

    /**
     * Constructor - constructs a alert media table using parent classes for basic media type
     * just adds custom searching capability and adds table to db if needed
     *
     * @param epDatabase database that holds table
     * @param table database name of table
     */
    AlertTable(NorbeRaDatabase epDatabase, String table) {
        super(epDatabase, table);

        //setup list of characters which precede fundamentally first words in a name
        //so we can ignore them for sorting
        precedingSearchChar.add("-");
        precedingSearchChar.add("[");
        precedingSearchChar.add("(");
        precedingSearchChar.add("/");
        precedingSearchChar.add(">");

        //primary Key
        tablePrimaryKey = "mediaid";

        //include these fields in a quick search
        tableQuickSearchFields.add("name");
        tablePrioritySearchFields.add("name");

        //include these fields in a normal search
        tableSearchFields.add("name");
        tableSearchFields.add("description");

        //field used to search table entries based on parameter
        tableSearchField = "name";

        //define data member name used to sort result
        tableOrderField = "name";

        // This also sizes the preallocated tableDataList below, so it must be set before that
        // loop.
        maxRowsToStore = 50;

        //create table if it does not exist
        AddTable(table);

        //init list of data fields using primary key
        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        //allocate data storage for maxRowsToStore and search results
        int idx;
        for (idx = 0; idx < maxRowsToStore; idx++) {
            tableDataList.add(new MediaData());
        }
        for (idx = 0; idx < searchMaxRowsToStore; idx++) {
            searchTableDataList.add(new MediaData());
        }

    }

    /**
     * Escape single quotes so a value can be used inside a quoted SQL literal
     * @param value the value to escape
     * @return the escaped value, or null if value is null
     */
    private static String EscapeSqlValue(String value) {
        // Single quotes are doubled, so it's becomes it''s inside a quoted literal; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Retrieve only those alert items that are "active"
     * @param currentTime the current time
     * @param alertIdList array list of alert Ids that this query list
     * @return true if successful, false otherwise
     */
    boolean SearchTime(String currentTime, ArrayList<String> alertIdList) {
        boolean result = false;

        if (epDatabase != null) {
            String[] cmd = new String[1];//WHERE a.starttime < timeString AND a.endtime > timeString

            cmd[0] = "SELECT a.";
            cmd[0] += tablePrimaryKey;
            cmd[0] += " ";
            FromCorrespondingTable(tablePrimaryKey, cmd);
            WhereInTime("starttime", "endtime", currentTime, cmd);
            // Results follow the stored position column, not time or name.
            cmd[0] += " ORDER BY a.position";

            result = epDatabase.GetList(cmd[0], alertIdList, true);
        }

        return result;
    }

    /**
     * Retrieve only those alert items that are "active"
     * @param currentTime the current time
     * @param type type of media we are interested in
     * @param alertIdList array list of alert Ids that this query list
     * @return true if successful, false otherwise
     */
    boolean SearchTimeAndType(String currentTime, String type, ArrayList<String> alertIdList) {
        boolean result = false;

        if (epDatabase != null) {
            String[] cmd = new String[1];//WHERE a.starttime < timeString AND a.endtime > timeString

            cmd[0] = "SELECT a.";
            cmd[0] += tablePrimaryKey;
            cmd[0] += " ";
            FromCorrespondingTable(tablePrimaryKey, cmd);
            WhereInTime("starttime", "endtime", currentTime, cmd);
            // A null type returns active alerts of every media type.
            if (type != null) {
                cmd[0] += " AND a.mediatype='";
                cmd[0] += EscapeSqlValue(type);
                cmd[0] += "' ";
            }
            cmd[0] += " ORDER BY a.position";

            result = epDatabase.GetList(cmd[0], alertIdList, true);
        }

        return result;
    }

    /**
     * Retrieve only those alert items that are in the future and have not yet started
     * @param currentTime the current time
     * @param type type of media we are interested in
     * @param alertIdList array list of alert Ids that this query list
     * @return true if successful, false otherwise
     */
    public boolean SearchTimeAndTypeFuture(String currentTime, String type, ArrayList<String> alertIdList) {
        boolean result = false;

        if (epDatabase != null) {
            String[] cmd = new String[1];//WHERE a.starttime > timeString

            cmd[0] = "SELECT a.";
            cmd[0] += tablePrimaryKey;
            cmd[0] += " ";
            FromCorrespondingTable(tablePrimaryKey, cmd);
            // This test is strict, so an alert starting exactly at currentTime is excluded.
            // currentTime must have the same format as the stored starttime values for the
            // comparison to order correctly.
            cmd[0] += " WHERE a.starttime > '";
            cmd[0] += EscapeSqlValue(currentTime);
            cmd[0] += "'";
            if (type != null) {
                cmd[0] += " AND a.mediatype='";
                cmd[0] += EscapeSqlValue(type);
                cmd[0] += "' ";
            }
            cmd[0] += " ORDER BY a.position";

            result = epDatabase.GetList(cmd[0], alertIdList, true);
        }

        return result;
    }

    /**
     * check if an alert exists with the given URL for the image
     * @param url the url to check
     * @return true if exists, else false
     */
    boolean AlertWithImgURLExists(String url) {
        // True is returned only when the count parses above zero. A missing database, a zero count
        // or an unparsable value all give false.
        boolean result = true;

        if (epDatabase != null) {
            String[] cmd = new String[1];
            String count;

            cmd[0] = "SELECT COUNT(a.";
            cmd[0] += tablePrimaryKey;
            cmd[0] += ") cnt ";
            FromMain(cmd);
            cmd[0] += " WHERE a.mediaimg = '";
            cmd[0] += EscapeSqlValue(url);
            cmd[0] += "'";

            //get number of matching rows in table
            count = epDatabase.GetValue(cmd[0]);

            try {
                if (Integer.parseInt(count) > 0) {
                    //alert with this URL is found
                    return result;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public boolean GetAll(ArrayList<String> alertIdList) {
        boolean result = false;

        if (epDatabase != null) {
            String[] cmd = new String[1];

            cmd[0] = "SELECT a.";
            cmd[0] += tablePrimaryKey;
            cmd[0] += " ";
            // No time or type filter is applied: every row is returned and callers do their own
            // range checks.
            From(tablePrimaryKey, cmd);
            cmd[0] += " ORDER BY a.position";

            result = epDatabase.GetList(cmd[0], alertIdList, true);
        }

        return result;
    }

    /**
     * Get the current version of the table data
     * @param version -- array of 1 of int that will hold the version value from db
     * @return true if successful, false on error
     */
    boolean GetVersion(int version[]) {
        boolean result = false;
        if (epDatabase != null) {
            String versionStr = "";
            String cmd = "SELECT version FROM alert_version";
            try {
                versionStr = epDatabase.GetValue(cmd);
                version[0] = Integer.parseInt(versionStr);
                result = true;
            } catch (Exception e) {
                Log.e("AlertTable", "Parse of value: " + versionStr + " to integer failed");
            }

        }
        return result;
    }
}
