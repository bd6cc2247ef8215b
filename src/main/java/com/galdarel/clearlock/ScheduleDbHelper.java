/*
 * Creates and owns the SQLite table of scheduled locks. Each row holds a name, a repeat flag, one
 * flag per weekday, a start time and a duration. Column names are public constants for queries:
 * COLUMNS lists every column in table order, and COLUMNS_DAYS lists the weekday columns starting
 * with Monday.
 */
package com.galdarel.clearlock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScheduleDbHelper extends SQLiteOpenHelper {

    public static final String[] COLUMNS_DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    public static final String[] COLUMNS = {"_id", "name", "repeating", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday", "startTime", "duration"};
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_REPEATING = "repeating";
    public static final String COLUMN_MONDAY = "monday";
    public static final String COLUMN_TUESDAY = "tuesday";
    public static final String COLUMN_WEDNESDAY = "wednesday";
    public static final String COLUMN_THURSDAY = "thursday";
    public static final String COLUMN_FRIDAY = "friday";
    public static final String COLUMN_SATURDAY = "saturday";
    public static final String COLUMN_SUNDAY = "sunday";
    public static final String COLUMN_STARTTIME = "startTime";
    public static final String COLUMN_DURATION = "duration";
    public static final String TABLE_NAME = "scheduledLocks";
    private static final String DATABASE_NAME = "scheduled_locks.db";
    /**
     * Raising this runs onUpgrade, which drops the table with every stored schedule.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * _id is an autoincrement key, so ids of deleted rows are not reused.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME +
            "(_id integer primary key autoincrement, " +
            COLUMN_NAME + " string non null, " +
            COLUMN_REPEATING + " boolean non null, " +
            COLUMN_MONDAY + " boolean, " +
            COLUMN_TUESDAY + " boolean, " +
            COLUMN_WEDNESDAY + " boolean, " +
            COLUMN_THURSDAY + " boolean, " +
            COLUMN_FRIDAY + " boolean, " +
            COLUMN_SATURDAY + " boolean, " +
            COLUMN_SUNDAY + " boolean, " +
            COLUMN_STARTTIME + " long not null, " +
            COLUMN_DURATION + " int non null);";

    public ScheduleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: old rows are discarded and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Does the same drop and recreate as an upgrade, on the database the caller passes in, which
     * must be writable.
     */
    public void reset(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
