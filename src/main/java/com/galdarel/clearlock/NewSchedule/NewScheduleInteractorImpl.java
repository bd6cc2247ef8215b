package com.galdarel.clearlock.NewSchedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.galdarel.clearlock.LockScheduler.LockSession;
import com.galdarel.clearlock.LockScheduler.OnListLoadedListener;
import com.galdarel.clearlock.LockService.StartServiceReceiver;
import com.galdarel.clearlock.ScheduleDbHelper;
import com.galdarel.clearlock.ScheduleDbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @file NewScheduleInteractorImpl
 * <p>
 * The implementation of the interactor for the New Schedule part of the application
 */

public class NewScheduleInteractorImpl implements NewScheduleInteractor {

    Context context;
    AlarmManager alarmManager;

    /**
     * Constructor taking in the context
     *
     * @param context context of calling activity
     */
    public NewScheduleInteractorImpl(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    @Override
    public void saveLockSession(String name, boolean recurring, boolean[] days, Date startTime, int duration) {
        // Initialize the database
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("repeating", recurring);
        for (int i = 0; i < 7; i++) {
            values.put(ScheduleDbHelper.COLUMNS_DAYS[i], days[i]);
        }
        values.put("startTime", startTime.getTime());
        values.put("duration", duration);
        // db.insert returns -1 on failure, and that -1 is still passed to setAlarm below as the
        // request code and intent URI.
        int id = (int) db.insert("scheduledLocks", null, values);
        ScheduleDbManager.getInstance().closeDatabase();

        // The row id becomes the alarm's request code and intent data, so each session owns
        // exactly one pending alarm that later calls can replace or cancel.
        setAlarm(id, days, startTime, duration);
    }

    @Override
    public void updateLockSession(int id, String name, boolean recurring, boolean[] days, Date startTime, int duration) {
        // Initialize the database
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("repeating", recurring);
        for (int i = 0; i < 7; i++) {
            values.put(ScheduleDbHelper.COLUMNS_DAYS[i], days[i]);
        }
        values.put("startTime", startTime.getTime());
        values.put("duration", duration);
        // The id is concatenated into the where clause, which is fine for an int; with no matching
        // row nothing is updated, but setAlarm still runs.
        db.update("scheduledLocks", values, "_id = " + id, null);
        ScheduleDbManager.getInstance().closeDatabase();

        setAlarm(id, days, startTime, duration);
    }

    @Override
    public void deleteSessionWithId(int id) {
        // Initialize the database
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();
        db.delete("scheduledLocks", "_id = " + id, null);
        ScheduleDbManager.getInstance().closeDatabase();

        // Remove the alarm associated with the session
        removeAlarm(id);
    }

    /**
     * refreshes the alarm for a given session id
     *
     * @param id id of sessino to renew
     */
    @Override
    public void renewAlarm(int id) {
        LockSession session = getSessionWithId(id);
        // Uses the stored start time only for its hour and minute; getTimeFromNow moves it onto
        // today's date.
        setAlarm(id, session.getDays(), new Date(session.getStartTime()), session.getDuration());
    }

    /**
     * refreshes all alarms
     */
    @Override
    public void renewAllAlarms() {
        for (LockSession session : getAllSessions())
            setAlarm(session.getId(), session.getDays(), new Date(session.getStartTime()), session.getDuration());
    }

    @Override
    public void loadLockSessionsList(OnListLoadedListener listener) {
        // Initialize the database
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();
        List<LockSession> returnList = new ArrayList<>();

        Cursor cursor = db.query("scheduledLocks", ScheduleDbHelper.COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);

            // Annoying workaround to convert int to boolean
            boolean recurring;
            // SQLite stores booleans as 0 or 1 integers, so any non-zero value is read as true.
            if (cursor.getInt(2) != 0) {
                recurring = true;
            } else {
                recurring = false;
            }

            boolean[] days = new boolean[7];
            for (int i = 0; i < 7; i++) {
                // Columns 3 to 9 hold the seven day flags Monday to Sunday, in the order of
                // ScheduleDbHelper.COLUMNS_DAYS; column 10 is the start time in ms and 11 the
                // duration.
                days[i] = (cursor.getInt(i + 3) != 0);
            }
            long startTime = cursor.getLong(10);
            int duration = cursor.getInt(11);
            LockSession session = new LockSession(id, name, recurring, days, startTime, duration);
            returnList.add(session);
        }
        cursor.close();
        ScheduleDbManager.getInstance().closeDatabase();

        // Pass result to the callback
        listener.onListLoaded(returnList);
    }

    @Override
    public boolean isWeekStartingOnSunday() {
        return Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY;
    }

    @Override
    public int getDayOfWeek() {
        int today;
        // Calendar numbers Sunday as 1; this maps to Monday = 0 through Sunday = 6, the order used
        // for the days arrays.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                today = 0;
                break;

            case Calendar.TUESDAY:
                today = 1;
                break;

            case Calendar.WEDNESDAY:
                today = 2;
                break;

            case Calendar.THURSDAY:
                today = 3;
                break;

            case Calendar.FRIDAY:
                today = 4;
                break;

            case Calendar.SATURDAY:
                today = 5;
                break;

            case Calendar.SUNDAY:
                today = 6;
                break;

            default:
                today = -1;
                break;
        }
        return today;
    }

    @Override
    public LockSession getSessionWithId(int sessionId) {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        Cursor cursor = db.query("scheduledLocks", ScheduleDbHelper.COLUMNS, "_id = " + sessionId, null, null, null, null);

        // With no matching row the defaults are returned with id -1, not null, so callers get an
        // empty session.
        int id = -1;
        String name = "";
        boolean recurring = false;
        boolean[] days = new boolean[7];
        long startTime = 0;
        int duration = 0;

        if (cursor.moveToNext()) {
            // Only the first result is used
            id = cursor.getInt(0);
            name = cursor.getString(1);

            // Annoying workaround to convert int to boolean
            if (cursor.getInt(2) != 0) {
                recurring = true;
            } else {
                recurring = false;
            }

            for (int i = 0; i < 7; i++) {
                days[i] = (cursor.getInt(i + 3) != 0);
            }
            startTime = cursor.getLong(10);
            duration = cursor.getInt(11);
        }
        cursor.close();
        ScheduleDbManager.getInstance().closeDatabase();

        return new LockSession(id, name, recurring, days, startTime, duration);
    }

    /**
     * Get all the sessions from the db
     *
     * @return a list of all LockSessions saved in the db
     */
    private List<LockSession> getAllSessions() {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        Cursor cursor = db.query("scheduledLocks",
                ScheduleDbHelper.COLUMNS, null, null, null, null, null);
        List<LockSession> returnList = new ArrayList<>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);

            // Annoying workaround to convert int to boolean
            boolean recurring;
            if (cursor.getInt(2) != 0) {
                recurring = true;
            } else {
                recurring = false;
            }

            boolean[] days = new boolean[7];
            for (int i = 0; i < 7; i++) {
                days[i] = (cursor.getInt(i + 3) != 0);
            }
            long startTime = cursor.getLong(10);
            int duration = cursor.getInt(11);
            returnList.add(new LockSession(id, name, recurring, days, startTime, duration));
        }

        cursor.close();
        ScheduleDbManager.getInstance().closeDatabase();

        return returnList;
    }

    /**
     * Remove the alarm
     *
     * @param id int identifying the alarm
     */
    private void removeAlarm(int id) {
        Intent intent = new Intent(context, StartServiceReceiver.class);
        intent.setData(Uri.parse(String.valueOf(id)));
        // The intent must match the one built in setAlarm (same class, data URI and request code)
        // for cancel to find it; extras are not part of that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Set an intent up to be started at a certain time
     *
     * @param id        session id for use as the intent's URI
     * @param days      which days the alarm should run on
     * @param startTime time when the alarm should start
     * @param duration  how long the lock should last
     */
    private void setAlarm(int id, boolean[] days, Date startTime, int duration) {
        // Send the session to intent
        Intent intent = new Intent(context, StartServiceReceiver.class);

        // Separate with the URI of the intent
        intent.setData(Uri.parse(String.valueOf(id)));
        // Set lock duration (converted from ms to min)
        intent.putExtra("lockLength", duration / 1000 / 60);
        // Flag saying that this is a scheduled lock session
        intent.putExtra("isAlarm", true);

        // Wrap the intent so that we can pass it to alarm manager
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Figure out the time of alarm
        int deltaTime = getTimeFromNow(days, startTime);
        // No selected day (-1): no alarm is set
        if (deltaTime < 0) return;

        // Set the alarm deltaTime ms from now
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 plain set may be batched and delayed by the system, so setExact is used
            // to fire on time.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + deltaTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + deltaTime, pendingIntent);
        }
    }

    /**
     * Get the time (in ms) from the current moment for the selected days and time combo
     *
     * @param days      days on which alarm could occur
     * @param startTime time of day when the alarm could start
     * @return the time in ms from current time that the alarm should go off
     */
    private int getTimeFromNow(boolean days[], Date startTime) {
        // When is now?
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        // Make the startTime the same date as now
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(startTime);
        // Only year, month and date are replaced, keeping the stored hour and minute; seconds and
        // milliseconds from the stored time are kept too.
        startTimeCalendar.set(nowCalendar.get(Calendar.YEAR),
                nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DATE));
        // What day of the week is it today?
        int day = getDayOfWeek();
        // Find the individual day by which we need to change the alarm
        int dayDelta = 0;
        // What is today?
        Log.d("Today is", day + "");
        // If the alarm time is before now, then try tomorrow
        if (isTimeBeforeNow(startTime)) {
            // If today's time has passed, start looking from tomorrow; the calendar is moved
            // forward by one day as well so the millisecond difference matches.
            day++;
            // Also increment the day by one so that we get the proper time difference
            startTimeCalendar.add(Calendar.DATE, 1);
        }
        // days is indexed Monday = 0 to match getDayOfWeek; modulo 7 wraps Sunday back to Monday.
        // Example: today Saturday (5), time passed, only Monday set: day goes 6 to 7, dayDelta =
        // 1, so one extra day is added to tomorrow's time.
        while (!days[day % 7]) {
            // Give up if no selected day is found
            if (++dayDelta > 8) {
                return -1;
            }
            day++;
        }

        // Cast to int holds about 24.8 days of milliseconds, and the total below is also int
        // arithmetic; with at most 8 day steps it stays within range.
        int timeDelta = (int) (startTimeCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis());

        // Return the time delta plus the days-delta converted to ms
        return timeDelta + dayDelta * 24 * 60 * 60 * 1000;
    }

    /**
     * @param date time of day, ignoring the day part of date
     * @return true if that time is before now, false otherwise
     */
    private boolean isTimeBeforeNow(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        // Lexicographical string comparison work because the time are formatted in the same way
        return f.format(date).compareTo(f.format(new Date())) <= 0;
    }
}
