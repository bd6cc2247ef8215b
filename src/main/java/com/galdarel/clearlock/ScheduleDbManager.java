package com.galdarel.clearlock;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one open schedule database between its users. Each openDatabase must be matched by a
 * closeDatabase; the database is closed when the last user closes it.
 */
public class ScheduleDbManager {

    private static ScheduleDbManager instance;

    private ScheduleDbHelper helper;
    private SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by a closeDatabase.
     */
    private int openCounter = 0;

    /**
     * Takes the helper only while no database is open, so an open one is never swapped out.
     */
    public static synchronized void initializeInstance(ScheduleDbHelper helper) {
        if (instance == null) {
            instance = new ScheduleDbManager();
        }
        if (instance.openCounter == 0) {
            instance.helper = helper;
        }
    }

    public static synchronized ScheduleDbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ScheduleDbManager is not initialized, call initializeInstance first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter == 0) {
            // Only the first user opens the database; later users get this same instance.
            database = helper.getWritableDatabase();
        }
        openCounter++;
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if (openCounter == 0) {
            // The helper is cleared below, so initializeInstance must run again before the next
            // openDatabase.
            helper.close();
            // The helper holds its context; it is not kept once nothing is open.
            helper = null;
            database = null;
        }
    }
}
