/*
 * Wraps one SQLite database file, opening it either from a local path (copying a bundled asset
 * there when the first open fails) or through an SQLiteOpenHelper by name. It then offers
 * string-built SQL helpers to insert, update, delete and query. OpenFile must succeed before any
 * query method, because each helper works on the shared db field; close releases db and the
 * NorbeRaSQLHelper. Write helpers bind values as ? arguments but splice table and column names
 * into the SQL text. Read helpers take caller-written SQL, append ORDER BY or LIMIT clauses where
 * asked, and copy cursor columns into caller-supplied lists, maps or TableData objects. Failures
 * are logged when EP_SQL_DEBUG is on and come back as return values (false, 0, "" or null) instead
 * of exceptions.
 */
package com.norbera.common.Manifest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.TableData;
import com.norbera.common.NorbeRaSQLHelper;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.ExceptionHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A ManifestItem of type ManifestTypeDb. The constructor decides between the manifest-file mode
 * (open a file under the local path, with asset copy as fallback) and the named mode (open through
 * OpenHelper). The open mode and path state set there is then read by OpenFile.
 */
public class NorbeRaDatabase extends ManifestItem {

    /**
     * Static because the static checkDatabaseWithPath logs with it too.
     */
    private static String TAG = "NorbeRaDatabase";
    /**
     * The connection every query and write method uses. It stays null until an OpenFile call
     * succeeds far enough to assign it, and close does not reset it to null.
     */
    private SQLiteDatabase db;
    /**
     * Set by OpenFile. copyDatabase reads assets through it and dbOpenException needs it to gather
     * device info.
     */
    private Context myContext;
    /**
     * Created anew by each openDatabase call that finds the file present, and closed in close().
     */
    private NorbeRaSQLHelper sqlData;

    /**
     * Becomes true only when OpenHelper.onCreate runs, which happens when the named database did
     * not exist yet, or on upgrade.
     */
    private boolean bOpenHelperCreated = false;

    /**
     * Directory prefix prepended to filePath. OpenFile(Context) fills it in manifest mode; it
     * stays empty in the other modes.
     */
    private String DB_PATH = "";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes an existing named database run onUpgrade on the
     * next open.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * In manifest mode this stays as the asset name that copyDatabase reads from. In named mode
     * the constructor replaces it with the tag, and OpenHelper uses it as the database name.
     */
    private String DB_NAME = "data/course_0.jet";

    /**
     * Chooses OPEN_READONLY or OPEN_READWRITE in openDatabase, and getReadableDatabase or
     * getWritableDatabase in named mode.
     */
    private boolean bReadOnly = true;
    private boolean bManifestFile = true;

    /**
     * Static and shared by every instance. OpenFile sets it when the free-space check fails, and
     * nothing in this class clears it again, so it reports whether any open hit the low-space
     * path.
     */
    public static boolean bDatabaseError_LowDiskSpace = false;

    /**
     * A filepath starting with "./" selects manifest mode. Any other filepath, null included,
     * selects named mode, with the tag as the database name.
     */
    public NorbeRaDatabase(String filepath, String tag, boolean bReadOnly)
    {
        super(filepath,tag);

        this.bReadOnly = bReadOnly;

        manifestType = ManifestType.ManifestTypeDb;

        if (filepath != null && filepath.startsWith("./")) {
            // Drops the leading "./" so the path can be appended to DB_PATH. For example,
            // "./data/x.db" becomes "data/x.db".
            this.filePath = filepath.substring(2);
            bManifestFile = true;
        } else {
            DB_NAME = tag;          // not a manifest file: the tag is the name of the database
            bManifestFile = false;
        }
    }

    /**
     * Opens the database at the exact path given, using the constructor's read-only choice. Unlike
     * OpenFile(Context), it does not set DB_PATH and makes no asset-copy attempt, so it returns
     * false if the file is missing or fails the check.
     */
    public boolean OpenFile(Context context, String path) {
        myContext = context;
        return openDatabase(bReadOnly, path);
    }

    // this.myContext may be null.
    @Override
    public boolean OpenFile(Context context) {
        // Starts as true. Only the failure branch and the helper branch overwrite it.
        boolean norbeRaResult = true;
        if (bManifestFile) {
            myContext = context;
            // Must be set before openDatabase(), which builds the full path as DB_PATH + filePath.
            DB_PATH = ApplicationData.GetLocalPath(context,"");
            if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "OpenFile: Manifest File: filepath = "+filePath);
            // First try: open the existing local file. It fails if the file is absent or if SQLite
            // cannot open it.
            if (!openDatabase()) {
                if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "OpenFile: Open database failed: "+filePath);
                // Fallback: overwrite the local file with the bundled asset DB_NAME and try once
                // more. A successful reopen returns true at once and skips the disk-space check.
                if (copyDatabase()) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "OpenFile: CopyDatabase Success: " +filePath);
                    norbeRaResult = openDatabase();
                    if (!norbeRaResult) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "OpenFile: Open copied database failed: " +filePath);
                    } else {
                        return true;
                    }
                }

                // Reached when the copy failed or the copied file still would not open. Bytes are
                // turned into whole megabytes by integer division, so 157,286,399 bytes gives 149
                // and triggers the warning, while 157,286,400 gives exactly 150 and does not.
                long availableSpace = Environment.getExternalStorageDirectory().getUsableSpace()/1024/1024;
                if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG,"OpenFile: Available space: "+availableSpace + " Mb");
                if (availableSpace < 150) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.w(TAG,"OpenFile: Insufficient available space to run app: Attempting to display error dialog");
                    try {
                        // The dialog needs an Activity. A plain Context lands in the
                        // ClassCastException branch, which shows a Toast instead.
                        Activity thisActivity = (Activity)context;
                        // Set before the dialog is attempted, so the flag holds even if showing
                        // the dialog throws.
                        bDatabaseError_LowDiskSpace = true;
                        InsufficientSpaceDialog(thisActivity);
                    } catch (ClassCastException e) {
                        if (ApplicationData.EP_SQL_DEBUG)
                            Log.e(TAG, "OpenFile: Context cannot be cast to activity, therefore the dialog cannot be shown: " + e.getLocalizedMessage());
                        Toast.makeText(context,"An error occurred while loading the app data. Check available disk space.",Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        if (ApplicationData.EP_SQL_DEBUG)
                            Log.e(TAG, "OpenFile: Exception: " + e.getLocalizedMessage());
                        Toast.makeText(context,"An error occurred while loading the app data. Check available disk space.",Toast.LENGTH_LONG).show();
                    }
                    // This warning is logged after both the success and the failure paths of the
                    // try block.
                    if (ApplicationData.EP_SQL_DEBUG)
                        Log.w(TAG,"OpenFile: Failed to display dialog");
                }
                // The result is false here whatever the free space is; the space check only
                // decides whether the user is told.
                norbeRaResult = false;
            }
        } else {
            // Named mode. SQLiteOpenHelper creates the database under DB_NAME if it is missing
            // (running onCreate) or upgrades it if its version is below DATABASE_VERSION.
            OpenHelper openHelper = new OpenHelper(context);
            if(bReadOnly) {
                db = openHelper.getReadableDatabase();
                if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "Retrieved read-only database at: " + db.getPath());
            } else {
                db = openHelper.getWritableDatabase();
                if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "Retrieved writeable database at: " + db.getPath());
            }
            // getReadable/WritableDatabase either return a database or throw; they do not return
            // null. Any exception they throw is not caught here and goes to the caller.
            norbeRaResult = db.isOpen();
        }

        return norbeRaResult;
    }

    /**
     * Probes a file by opening it read-write and closing it again. It returns true only if the
     * open succeeded and the connection reported open. Any exception, including for a missing or
     * corrupt file, yields false.
     */
    public static boolean checkDatabaseWithPath(String path) {
        boolean bResult = false;
        SQLiteDatabase checkDB = null;

        if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG,"CheckDatabase: Attempt to check: "+path);
        try {
            // Read-write is used even when the instance will later open read-only, so a file that
            // can be opened only read-only fails this probe.
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE);
            if (checkDB.isOpen()) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG,"CheckDataBase: Check success: "+path);
                bResult = true;
            }

        } catch (SQLiteException e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG,"CheckDataBase: Check failed: SQLiteException:"+e.getLocalizedMessage());

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG,"CheckDataBase: Check failed: Exception:"+e.getLocalizedMessage());

        } finally {
            // Runs on every path, so the probe never leaves a connection open.
            if (checkDB != null) checkDB.close();
        }
        return bResult;
    }

    // Copies the asset db DB_NAME to DB_PATH + filePath.
    private boolean copyDatabase() {
        boolean bResult = false;
        String outFileName = DB_PATH + filePath;

        try {
            long startTime = System.currentTimeMillis();
            InputStream myInput = myContext.getAssets().open(DB_NAME);
            FileOutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;

            // InputStream.read returns -1 at end of stream, which ends the loop. Each pass writes
            // just the bytes actually read, so a short final read such as 300 bytes is not padded
            // to 1024.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // The streams are flushed and closed only after the loop completes; the timing log
            // measures the full copy.
            myOutput.flush();
            myOutput.close();
            myInput.close();

            if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, "CopyDatabase: Finished: " + (System.currentTimeMillis()-startTime)+"ms");
            bResult = true;
        } catch (IOException e) {
            if (ApplicationData.EP_SQL_DEBUG)
                Log.e(TAG, "CopyDatabase: Unable to copy database asset: " + DB_NAME + " to " + outFileName);
            if (ApplicationData.EP_SQL_DEBUG)
                Log.e(TAG, "CopyDatabase: Unable to copy database asset: " + e.getLocalizedMessage());
        }
        return bResult;
    }

    /**
     * Manifest-mode path: DB_PATH and filePath are joined with no separator added, so DB_PATH must
     * already end with one when one is needed.
     */
    private boolean openDatabase() {
        String myPath = DB_PATH + filePath;
        return openDatabase(bReadOnly,myPath);
    }

    // ------------------------------------------------------
    // Open the db at the given path if it exists and passes the check.
    // ------------------------------------------------------
    private boolean openDatabase(boolean bReadOnly, String path) {
        boolean bResult = false;


        // Uses the context field inherited from ManifestItem, not myContext.
        if (path != null && ManifestItemFactory.FileExistsLocal(context,path)) {
            // Created before the probe, so sqlData is replaced even when the open then fails.
            sqlData = new NorbeRaSQLHelper(context, path);

            if (checkDatabaseWithPath(path)) {
                try {
                    if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG,"OpenDatabase: ReadOnly = " + bReadOnly + ", path = " + path);

                    if (bReadOnly) {
                        db = SQLiteDatabase.openDatabase(path, null,
                                SQLiteDatabase.OPEN_READONLY);
                    } else {
                        db = SQLiteDatabase.openDatabase(path, null,
                                SQLiteDatabase.OPEN_READWRITE);
                    }
                    // Assigns db before the check, so a failed open can leave db pointing at a
                    // closed connection from this call, or at the previous one if openDatabase
                    // threw.
                    bResult = db.isOpen();
                } catch (SQLiteException e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "OpenDatabase: SQLiteException: Database failed to open: " + e.getLocalizedMessage());
                    // The report includes the path and the SQLite message.
                    dbOpenException(path, e.getLocalizedMessage());
                }
            }
        }

        return bResult;
    }

    // Reports a failed database open together with device info.
    private void dbOpenException(String dbpath, String eMsg) {
        // Without a context no device info can be gathered, so nothing is sent. This is the case
        // when the instance was opened through a path where myContext was never set.
        if (myContext != null) {
            // The Bundle keys read below must match those that ExceptionHandler.getInfo fills. A
            // missing key makes getString return null, which prints as "null" in the message.
            Bundle b = ExceptionHandler.getInfo(myContext);
            String msg;
            msg = "Database failed to open! \r\n";
            msg += "\tApp Name:        " + b.getString("app_name") + "\r\n";
            msg += "\tVersion:         " + b.getString("app_version") + "\r\n";
            msg += "\tDevice:          " + b.getString("device") + "\r\n";
            msg += "\tAndroid Version: " + b.getString("android_version") + "\r\n";
            msg += "\tSD Card Free Mb: " + b.getString("sd_card_free_mb") + "\r\n";
            msg += "\tExt Storage: \t " + b.getString("external_storage_state") + "\r\n";
            msg += "    Path:\t\t\t " + dbpath + "\r\n";
            msg += "    Exception: \r\n";
            msg += "    " + eMsg;
            ExceptionHandler.sendException(myContext, msg, false);
        }
    }

    /**
     * Lets callers tell whether the named-mode open just created a new database file (or upgraded
     * one), for example to fill it afterwards.
     */
    public boolean openHelperCreated() {
        return bOpenHelperCreated;
    }


    /**
     * Closes both resources if present. Fields are not reset, so later query calls meet a closed
     * db: some check isOpen and return empty, and others catch the resulting exception.
     */
    public void close()
    {
        if (db != null) {
            db.close();
        }
        if (sqlData != null) {
            sqlData.close();
        }
    }

    /**
     * Indicate that app will not function with insufficient space left on SD Card.
     * When user clicks the button, the activity finishes with result 10.
     */
    private static void InsufficientSpaceDialog(final Activity activity) {
        // Built with the Activity so that the finish() in the button handler ends that same
        // Activity.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        // Together with the single button, this makes the button the intended way out of the
        // dialog.
        alertDialog.setCanceledOnTouchOutside(false);

        // Title and button text come from EPLocal by numeric id; the message text is fixed in
        // English.
        alertDialog.setTitle(EPLocal.GetString(41));
        alertDialog.setMessage("Insufficient space on SD card for app to function. Increase free space and re-open app.");
        alertDialog.setButton(EPLocal.GetString(198), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result code 10 is what the Activity's caller receives. It is set before
                // finish() so it is delivered with the finish.
                activity.setResult(10);
                activity.finish();
            }
        });
        alertDialog.show();
    }


    // ----------------------------------------
    // General purpose method for executing queries
    // ----------------------------------------
    public boolean Execute(String query) {
        if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, " Execute: query: " + query);

        try {
            db.execSQL(query);
            return true;

        } catch (SQLiteException e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "Execute: SQLiteException: query: " + e.getLocalizedMessage());

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "Execute: Exception: query: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Same as Execute(String), but with ? placeholders bound from bindArgs in order. The number of
     * arguments must match the placeholders, or SQLite throws and the method returns false.
     */
    private boolean Execute(String query, Object[] bindArgs) {
        if (ApplicationData.EP_SQL_DEBUG) Log.i(TAG, " Execute: query: " + query);

        try {
            db.execSQL(query, bindArgs);
            return true;

        } catch (SQLiteException e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "Execute: SQLiteException: query: " + e.getLocalizedMessage());

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "Execute: Exception: query: " + e.getLocalizedMessage());
        }
        return false;
    }


    // ---------------------------------------------
    // Delete item from table
    // ---------------------------------------------
    public boolean DeleteItem(String table, ArrayList<String> keyList, ArrayList<String> keyValList)
    {
        String query = "DELETE FROM ";
        query += table;
        query += " WHERE ";

        // Only values are bound; table and key names go into the SQL text as given.
        ArrayList<Object> bindArgs = new ArrayList<Object>();
        for (int idx = 0; idx < keyList.size(); ++idx) {
            if (idx != 0) {
                query += " AND ";
            }
            query += keyList.get(idx);
            query += " = ?";
            bindArgs.add(keyValList.get(idx));
        }

        boolean ret;
        // Returns true when the statement ran, even if no row matched.
        if (Execute(query, bindArgs.toArray())) {
            ret = true;
        } else {
            if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "Execute failed: " + query);
            ret = false;
        }

        return ret;
    }

    // ---------------------------------------------
    // Insert into Table
    // ---------------------------------------------

    public boolean InsertItem(String table, TableData tableData) {
        String query = "INSERT INTO ";
        query += table;
        query += " (";

        ArrayList<String> fieldList = tableData.GetFieldList();
        for (int idx = 0; idx < fieldList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += fieldList.get(idx);
        }

        query += ") ";
        query += "VALUES (";

        ArrayList<String> valList = tableData.GetValList();
        ArrayList<Object> bindArgs = new ArrayList<Object>();
        for (int idx = 0; idx < valList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += "?";
            bindArgs.add(valList.get(idx));
        }

        query += ")";

        // The log tag carries a line number read from the current thread's stack trace, so log
        // lines can be told apart by where they come from.
        if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "InsertItem: " + query);

        boolean bResult = false;
        try {
            // Each value is bound as a String, so SQLite column affinity decides the stored type.
            db.execSQL(query, bindArgs.toArray());
            bResult = true;

        } catch (SQLiteException e) {
            // Both branches log the same text, so a unique-constraint failure on those columns is
            // logged the same as any other SQLiteException and returns false.
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            } else {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            }

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
        }

        return bResult;
    }

    // ---------------------------------------------
    // Insert into Table
    // ---------------------------------------------

    public boolean InsertItem(String table, ArrayList<String> fieldNameList, ArrayList<String> fieldValList) {
        String query = "INSERT INTO ";
        query += table;
        query += " (";

        for (int idx = 0; idx < fieldNameList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += fieldNameList.get(idx);
        }

        query += ") ";
        query += "VALUES (";

        ArrayList<Object> bindArgs = new ArrayList<Object>();
        // Placeholders follow fieldValList, so its size decides the VALUES count even if
        // fieldNameList differs.
        for (int idx = 0; idx < fieldValList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += "?";
            bindArgs.add(fieldValList.get(idx));
        }

        query += ")";

        if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "InsertItem: " + query);

        boolean bResult = false;
        try {
            db.execSQL(query, bindArgs.toArray());
            bResult = true;

        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            } else {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            }

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
        }

        return bResult;
    }


    // ---------------------------------------------
    // Insert into Table
    // ---------------------------------------------

    public boolean InsertItem(String table, ArrayList<String> fieldNameList, ArrayList<String> fieldValList,
                              ArrayList<String> keyNameList, ArrayList<String> keyValList) {
        String query = "INSERT INTO ";
        query += table;
        query += " (";

        for (int idx = 0; idx < fieldNameList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += fieldNameList.get(idx);
        }
        // For fields [name] and keys [id], the column list becomes "(name, id)" and the values
        // become "(?, ?)", bound to the name value and then the id value.
        for (int idx = 0; idx < keyNameList.size(); ++idx) {
            query += ", ";
            query += keyNameList.get(idx);
        }

        query += ") ";
        query += "VALUES (";

        ArrayList<Object> bindArgs = new ArrayList<Object>();
        for (int idx = 0; idx < fieldValList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += "?";
            bindArgs.add(fieldValList.get(idx));
        }
        for (int idx = 0; idx < keyValList.size(); ++idx) {
            query += ", ";
            query += "?";
            bindArgs.add(keyValList.get(idx));
        }

        query += ")";

        if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "InsertItem: " + query);

        boolean bResult = false;
        try {
            db.execSQL(query, bindArgs.toArray());
            bResult = true;

        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            } else {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            }

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
        }

        return bResult;
    }


    // ---------------------------------------------
    // Update item in table
    // ---------------------------------------------
    public boolean UpdateItem(String table, ArrayList<String> fieldNameList, ArrayList<String> fieldValList,
                              ArrayList<String> keyNameList, ArrayList<String> keyValList) {
        String query = "UPDATE ";
        query += table;
        query += " SET ";

        ArrayList<Object> bindArgs = new ArrayList<Object>();
        // Iterates fieldNameList and indexes fieldValList, so fieldValList must be at least as
        // long or get() throws. That exception is not inside the try and reaches the caller.
        for (int idx = 0; idx < fieldNameList.size(); ++idx) {
            if (idx != 0) {
                query += ", ";
            }
            query += fieldNameList.get(idx);
            query += " = ";
            query += "?";
            bindArgs.add(fieldValList.get(idx));
        }

        query += " ";
        query += "WHERE ";

        // The same applies here: keyValList must cover every key in keyNameList.
        for (int idx = 0; idx < keyNameList.size(); ++idx) {
            if (idx != 0) {
                query += " AND ";
            }
            query += keyNameList.get(idx);
            query += " = ?";
            bindArgs.add(keyValList.get(idx));
        }

        if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "UpdateItem: " + query);

        boolean bResult = false;
        try {
            db.execSQL(query, bindArgs.toArray());
            // True means the statement ran, not that any row matched the keys.
            bResult = true;

        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            } else {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
            }

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
        }
        return bResult;
    }


    // ---------------------------------------
    // Utility functions 
    // ---------------------------------------

    // --------------------------------------------------------------------
    // retrieve a single value from database
    // --------------------------------------------------------------------
    public String GetValue(String sqlStatement) {
        String val = "";

        Cursor cursor = null;
        if (db == null) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Database null");
        } else if (!db.isOpen()) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Database not open");
        } else {
            try {
                cursor = db.rawQuery(sqlStatement, null);
                // Only the first row is read; the cursor is then closed whichever branch runs.
                if (cursor.moveToNext()) {
                    val = cursor.getString(0);
                    cursor.close();
                } else {
                    cursor.close();
                }

            } catch (SQLiteException e) {
                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                } else {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                }
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return val;
    }

    // ---------------------------------------
    // retrieve the integer in the first column of the first row (e.g. a count)
    // ---------------------------------------
    public int GetNumItems(String sqlStatement) {
        int num = 0;

        Cursor cursor = null;
        if (db == null) {
            num = 0;
        } else if (!db.isOpen()) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Database not open");
        } else {
            try {
                cursor = db.rawQuery(sqlStatement, null);
                if (cursor.moveToNext()) {
                    // Cursor.getInt converts non-integer text as SQLite does, so a text value such
                    // as "abc" yields 0.
                    num = cursor.getInt(0);
                    cursor.close();
                } else {
                    num = 0;
                    cursor.close();
                }

            } catch (SQLiteException e) {
                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                } else {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                }
                num = 0;
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                num = 0;
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return num;
    }

    // -----------------------------------------
    // Retrieve an item from a given offset
    // -----------------------------------------
    public boolean GetItem(String sqlStatement, String orderByField, int offset, TableData tableData) {
        boolean bResult = false;

        if (db != null) {
            Cursor cursor = null;
            String tmpSqlStatement = sqlStatement;

            tmpSqlStatement += " ORDER BY ";
            tmpSqlStatement += orderByField;
            tmpSqlStatement += " LIMIT 1 OFFSET ";
            tmpSqlStatement += offset;

            if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetItem: " + tmpSqlStatement);

            if (!db.isOpen()) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(tmpSqlStatement, null);
                    if (cursor.moveToNext()) {
                        // The row is loaded into the caller's TableData. The result here is true
                        // whenever a row existed, whatever Init returns.
                        tableData.Init(cursor);
                        cursor.close();
                        bResult = true;
                    } else {
                        cursor.close();
                    }

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return bResult;
    }


    // -----------------------------------------
    // Retrieve a map of items from selected sqlStatement
    // -----------------------------------------
    public int GetItemList(String sqlStatement, ArrayList<Map<String, String>> mapDataList) {
        int idx = 0;

        if (db != null) {
            Cursor cursor = null;
            if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetItemList: " + sqlStatement);

            if (!db.isOpen()) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(sqlStatement, null);

                    while (cursor.moveToNext()) {
                        // mapDataList.get(idx) assumes the list started empty. With earlier
                        // entries, idx points at an older map, so the new row's values go into
                        // that map while the freshly added map stays empty.
                        int num = cursor.getColumnCount();
                        mapDataList.add(new HashMap<String, String>());
                        for (int jdx = 0; jdx < num; ++jdx) {
                            mapDataList.get(idx).put(cursor.getColumnName(jdx),cursor.getString(jdx));
                        }
                        idx++;
                    }
                    cursor.close();
                    // The success path returns here directly, so the shared cleanup below runs
                    // only after a failure or a closed db.
                    return idx;

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // On failure the return is 0 even if some row maps were already appended to
            // mapDataList.
            idx = 0;
        }
        return idx;
    }

    // -----------------------------------------
    // Retrieve a list of items from selected sqlStatement
    // -----------------------------------------
    public int GetItemList(String sqlStatement, String orderByField, int offset, int max, ArrayList<TableData> tableDataList) {

        return GetItemList(sqlStatement, orderByField, "", offset, max, tableDataList);
    }


    public int GetItemList(String sqlStatement, String orderByField, String orderByField2, int offset, int max, ArrayList<TableData> tableDataList) {

        return GetItemList(sqlStatement, orderByField, orderByField2, "", offset, max, tableDataList);
    }


    /**
     * Appends ORDER BY with up to three fields, then "LIMIT max OFFSET offset", and loads each row
     * into the caller's TableData objects in turn. For offset 20 and max 10, rows 21 to 30 in that
     * order fill tableDataList entries 0 to 9. The list must already hold at least as many
     * TableData objects as rows come back; otherwise get() throws, the catch runs and the count
     * becomes 0.
     */
    public int GetItemList(String sqlStatement, String orderByField, String orderByField2, String orderByField3,
						   int offset, int max, ArrayList<TableData> tableDataList) {
        int idx = 0;

        if (db != null) {
            Cursor cursor = null;
            String tmpSqlStatement = sqlStatement;

            if (orderByField.length() > 0) {
                tmpSqlStatement += " ORDER BY ";
                tmpSqlStatement += orderByField;
            }

            // The second and third fields are appended with a comma only, so they make sense only
            // when orderByField is non-empty. All three must be non-null, because length() is
            // called on each.
            if (orderByField2.length() > 0) {
                tmpSqlStatement += ", ";
                tmpSqlStatement += orderByField2;
            }

            if (orderByField3.length() > 0) {
                tmpSqlStatement += ", ";
                tmpSqlStatement += orderByField3;
            }

            // LIMIT is always appended, so max must be a valid row count. In SQLite a negative max
            // means no upper limit.
            tmpSqlStatement += " LIMIT ";
            tmpSqlStatement += max;
            tmpSqlStatement += " OFFSET ";
            tmpSqlStatement += offset;

            if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetItemList: "+tmpSqlStatement);

            if (!db.isOpen()) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(tmpSqlStatement, null);

                    while (cursor.moveToNext()) {
                        // Init reads the row the cursor is on. Its return value is ignored, so
                        // every row fetched counts toward idx.
                        tableDataList.get(idx).Init(cursor);
                        idx++;
                    }
                    cursor.close();

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // A failure part-way through resets the count to 0, but the TableData objects
                    // already filled keep their new contents.
                    idx = 0;

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                    idx = 0;
                }
            }
        }
        return idx;
    }


    // --------------------------------------------------------------------
    // retrieve the first TableData from sqlStatement
    // --------------------------------------------------------------------
    public boolean GetItem(String sqlStatement, TableData tableData) {
        boolean bResult = false;

        if (db != null) {
            Cursor cursor = null;

            if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetItem: " + sqlStatement);

            try {
                cursor = db.rawQuery(sqlStatement, null);

                if (cursor.moveToNext()) {
                    bResult = tableData.Init(cursor);
                }
                cursor.close();

            } catch (SQLiteException e) {
                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                } else {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                bResult = false;
            } catch (Exception e) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                if (cursor != null) {
                    cursor.close();
                }
                bResult = false;
            }
        }
        return bResult;
    }

    // -------------------------------------
    // retrieve a map from sql statement (first column mapped to itself)
    // -------------------------------------
    public int GetMap(String sqlStatement, Map<String, String> stringMap) {
        int nCt = 0;
        Cursor cursor = null;
        if (sqlStatement == null) {
            nCt = -1;
        } else {
            stringMap.clear();
            if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQL: " + sqlStatement);
            try {
                // db is not null-checked here; a null db throws a NullPointerException, which the
                // generic catch turns into 0 after the map has already been cleared.
                cursor = db.rawQuery(sqlStatement, null);
                while (cursor.moveToNext()) {
                    // A SQL NULL in column 0 becomes a null key and value, which HashMap accepts
                    // but other Map types may reject.
                    stringMap.put(cursor.getString(0), cursor.getString(0));
                }
                cursor.close();
                nCt = stringMap.size();

            } catch (SQLiteException e) {
                nCt = 0;
                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                } else {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                }
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                nCt = 0;
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return nCt;
    }


    // ---------------------------------------
    // Retrieve a list from selected sqlStatement
    // ---------------------------------------
    public boolean GetList(String sqlStatement, String orderByField1, String orderByField2, String orderByField3, ArrayList<String> list, boolean bClearList) {
        boolean bSuccess = false;

        if (db != null) {
            Cursor cursor = null;
            if (sqlStatement != null && list != null) {
                if (bClearList) {
                    list.clear();
                }
                String tmpSqlStatement = sqlStatement;
                // For fields x, y, z this appends " ORDER BY a.x, a.y, a.z". Every field is always
                // used, so none may be empty.
                tmpSqlStatement += " ORDER BY a.";
                tmpSqlStatement += orderByField1;
                tmpSqlStatement += ", a.";
                tmpSqlStatement += orderByField2;
                tmpSqlStatement += ", a.";
                tmpSqlStatement += orderByField3;

                if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetList OrderBy3: " + tmpSqlStatement);

                try {
                    cursor = db.rawQuery(tmpSqlStatement, null);
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));

                    }
                    cursor.close();
                    // True means the query ran, even if it returned no rows.
                    bSuccess = true;

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return bSuccess;
    }

    /**
     * Like the three-field overload but with one optional sort field and no alias prefix. An empty
     * orderByField adds no ORDER BY, and a null one throws before the try. A null statement or
     * list returns false without querying.
     */
    public boolean GetList(String sqlStatement, String orderByField, ArrayList<String> list, boolean bClearList) {
        boolean bSuccess = false;

        if (db != null) {
            Cursor cursor = null;
            if (sqlStatement != null && list != null) {
                if (bClearList) {
                    list.clear();
                }
                String tmpSqlStatement = sqlStatement;
                if (orderByField.length() > 0) {
                    tmpSqlStatement += " ORDER BY ";
                    tmpSqlStatement += orderByField;
                }

                if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetList: " + tmpSqlStatement);

                try {
                    cursor = db.rawQuery(tmpSqlStatement, null);
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));

                    }
                    cursor.close();
                    bSuccess = true;

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return bSuccess;
    }

    /**
     * Convenience form that always clears the list before filling it.
     */
    public boolean GetList(String sqlStatement, ArrayList<String> list) {
        return GetList(sqlStatement,list,true);
    }

    /**
     * Runs the caller's SQL unchanged and collects column 0 of every row. The method returns false
     * for a null db, null statement or null list, and also when the query fails; entries added
     * before a failure stay in the list.
     */
    public boolean GetList(String sqlStatement, ArrayList<String> list, boolean bClearList) {
        boolean bSuccess = false;

        if (db != null) {
            Cursor cursor = null;
            if (sqlStatement != null && list != null) {
                if (bClearList) {
                    list.clear();
                }

                if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetList1: " + sqlStatement);

                try {
                    cursor = db.rawQuery(sqlStatement, null);
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                    }
                    cursor.close();
                    bSuccess = true;

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return bSuccess;
    }

    // ---------------------------------------
    // retrieve 4 lists from select sqlStatement
    // ---------------------------------------
    public boolean GetList(String sqlStatement, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4) {
        boolean bSuccess = false;

        if (db != null) {
            Cursor cursor = null;
            if (sqlStatement != null && list1 != null && list2 != null && list3 != null && list4 != null) {
                list1.clear();
                list2.clear();
                list3.clear();
                list4.clear();

                if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetList4: " + sqlStatement);

                try {
                    cursor = db.rawQuery(sqlStatement, null);
                    while (cursor.moveToNext()) {
                        list1.add(cursor.getString(0));
                        list2.add(cursor.getString(1));
                        list3.add(cursor.getString(2));
                        list4.add(cursor.getString(3));
                    }
                    cursor.close();
                    bSuccess = true;

                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return bSuccess;
    }


    // ---------------------------------------
    // retrieve two lists from select sqlStatement
    // ---------------------------------------
    public int GetTwoLists(String sqlStatement, ArrayList<String> list1, ArrayList<String> list2) {
        int nCt = 0;
        Cursor cursor = null;
        if (sqlStatement != null && list1 != null) {
            list1.clear();
            if (list2 != null) {
                list2.clear();

                if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetTwoLists: " + sqlStatement);
                try {
                    // Columns 0 and 1 go to list1 and list2 row by row; a query with fewer than
                    // two columns fails on getString(1) and returns 0.
                    cursor = db.rawQuery(sqlStatement, null);
                    while (cursor.moveToNext()) {
                        list1.add(cursor.getString(0));
                        list2.add(cursor.getString(1));
                    }
                    cursor.close();
                    nCt = list1.size();

                } catch (SQLiteException e) {
                    nCt = 0;
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    nCt = 0;
                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return nCt;
    }


    // ---------------------------------------
    // retrieve three lists from select sqlStatement
    // ---------------------------------------
    public int GetThreeLists(String sqlStatement, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3) {
        int nCt = 0;
        Cursor cursor = null;
        if (sqlStatement != null && list1 != null) {
            list1.clear();
            if (list2 != null) {
                list2.clear();
                if (list3 != null) {
                    list3.clear();

                    if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetThreeLists: " + sqlStatement);
                    try {
                        cursor = db.rawQuery(sqlStatement, null);
                        while (cursor.moveToNext()) {
                            list1.add(cursor.getString(0));
                            list2.add(cursor.getString(1));
                            list3.add(cursor.getString(2));
                        }
                        cursor.close();
                        nCt = list1.size();

                    } catch (SQLiteException e) {
                        nCt = 0;
                        if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                        } else {
                            Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                    } catch (Exception e) {
                        nCt = 0;
                        // Unlike the other handlers, this one logs under the plain TAG.
                        if (ApplicationData.EP_SQL_DEBUG) Log.e(TAG, "Exception: " + e.getLocalizedMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return nCt;
    }

    // ---------------------------------------
    // retrieve four lists from select sqlStatement
    // ---------------------------------------
    public int GetFourLists(String sqlStatement, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4) {
        int nCt = 0;
        Cursor cursor = null;
        if (sqlStatement != null && list1 != null) {
            list1.clear();
            if (list2 != null) {
                list2.clear();
                if (list3 != null) {
                    list3.clear();
                    if (list4 != null) {
                        list4.clear();

                        if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetFourLists: " + sqlStatement);
                        try {
                            cursor = db.rawQuery(sqlStatement, null);
                            while (cursor.moveToNext()) {
                                list1.add(cursor.getString(0));
                                list2.add(cursor.getString(1));
                                list3.add(cursor.getString(2));
                                list4.add(cursor.getString(3));
                            }
                            cursor.close();
                            nCt = list1.size();

                        } catch (SQLiteException e) {
                            nCt = 0;
                            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                            } else {
                                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                        } catch (Exception e) {
                            nCt = 0;
                            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
        return nCt;
    }


    // ---------------------------------------
    // retrieve five lists from select sqlStatement
    // ---------------------------------------
    public int GetFiveLists(String sqlStatement, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4, ArrayList<String> list5) {
        int nCt = 0;
        Cursor cursor = null;
        if (sqlStatement != null && list1 != null) {
            list1.clear();
            if (list2 != null) {
                list2.clear();
                if (list3 != null) {
                    list3.clear();
                    if (list4 != null) {
                        list4.clear();
                        if (list5 != null) {
                            list5.clear();

                            if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetFiveLists: " + sqlStatement);
                            try {
                                cursor = db.rawQuery(sqlStatement, null);
                                while (cursor.moveToNext()) {
                                    list1.add(cursor.getString(0));
                                    list2.add(cursor.getString(1));
                                    list3.add(cursor.getString(2));
                                    list4.add(cursor.getString(3));
                                    list5.add(cursor.getString(4));
                                }
                                cursor.close();
                                nCt = list1.size();

                            } catch (SQLiteException e) {
                                nCt = 0;
                                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                                } else {
                                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }

                            } catch (Exception e) {
                                nCt = 0;
                                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
            }
        }
        return nCt;
    }


    // ---------------------------------------
    // retrieve six lists from select sqlStatement
    // ---------------------------------------
    public int GetSixLists(String sqlStatement, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4, ArrayList<String> list5, ArrayList<String> list6) {
        int nCt = 0;
        Cursor cursor = null;
        if (sqlStatement != null && list1 != null) {
            list1.clear();
            if (list2 != null) {
                list2.clear();
                if (list3 != null) {
                    list3.clear();
                    if (list4 != null) {
                        list4.clear();
                        if (list5 != null) {
                            list5.clear();
                            if (list6 != null) {
                                list6.clear();

                                if (ApplicationData.EP_SQL_DEBUG) Log.i("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "GetSixLists: " + sqlStatement);
                                try {
                                    cursor = db.rawQuery(sqlStatement, null);
                                    while (cursor.moveToNext()) {
                                        list1.add(cursor.getString(0));
                                        list2.add(cursor.getString(1));
                                        list3.add(cursor.getString(2));
                                        list4.add(cursor.getString(3));
                                        list5.add(cursor.getString(4));
                                        list6.add(cursor.getString(5));
                                    }
                                    cursor.close();
                                    nCt = list1.size();

                                } catch (SQLiteException e) {
                                    nCt = 0;
                                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                                    } else {
                                        if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " + e.getLocalizedMessage());
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }

                                } catch (Exception e) {
                                    nCt = 0;
                                    if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " + e.getLocalizedMessage());
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return nCt;
    }

    // ---------------------------------------
    // retrieve a cursor from this query
    // ---------------------------------------
    public Cursor GetCursor(String sqlStatement) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sqlStatement, null);

        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " +e.getLocalizedMessage());
            } else {
                if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "SQLiteException: " +e.getLocalizedMessage());
            }

        } catch (Exception e) {
            if (ApplicationData.EP_SQL_DEBUG) Log.e("NorbeRaDatabase #" + Thread.currentThread().getStackTrace()[2].getLineNumber(), "Exception: " +e.getLocalizedMessage());
        }
        return cursor;
    }



    // Helper used when the database is not a manifest file; opens DB_NAME by name.
    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // A null CursorFactory means the default cursors.
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No tables are created here; only record that a new database was created.
            bOpenHelperCreated = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (ApplicationData.EP_SQL_DEBUG) Log.w("Example",
                    "Upgrading database, this will drop tables and recreate.");

            // The upgrade delegates to onCreate, which creates no tables, so an upgrade leaves the
            // schema as it was and only sets bOpenHelperCreated.
            onCreate(db);
        }
    }
}
