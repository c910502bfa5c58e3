package com.norbera.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * NorbeRaSQLHelper -- This class is the generic SQL interface for the applications
 * to read/write to the database.  It assumes the calling class understands SQL which
 * names the tables and columns.
 *
 */


public class NorbeRaSQLHelper extends SQLiteOpenHelper {
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at a lower version;
   * onCreate and onUpgrade here create or alter no tables.
   */
  private static final int DATABASE_VERSION = 3;

  public static final String TABLE = "test";
  public static final String TITLE = "title";
  public static final String TIME = "time";
  
  public NorbeRaSQLHelper( Context context, String dbName ) {
    super(context, dbName, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
  	if( ApplicationData.EP_DEBUG ){
  		Log.i("NorbeRaSQLHelper", "onCreate: ");
  	}
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
