package com.galdarel.clearlock.NewSchedule;

import com.galdarel.clearlock.LockScheduler.LockSession;
import com.galdarel.clearlock.LockScheduler.OnListLoadedListener;

import java.util.Date;

/**
 * @file NewScheduleInteractor.java
 *
 */

public interface NewScheduleInteractor {

    /**
     * Saves the session
     *
     * @param name      name of the lock session
     * @param recurring repeat the new schedule weekly?
     * @param days      days for the schedule
     * @param startTime time at which to start for this session
     * @param duration  length of the lock session
     */
    void saveLockSession(String name, boolean recurring, boolean[] days, Date startTime, int duration);

    /**
     * Update an existing lock session
     *
     * @param id        id of the session to update
     * @param name      the name
     * @param recurring does it recur?
     * @param days      what days does is run for?
     * @param startTime when does it start?
     * @param duration  how long is it?
     */
    void updateLockSession(int id, String name, boolean recurring, boolean[] days, Date startTime, int duration);

    /**
     * Deletes a session and removes its alarm
     *
     * @param id id of the session and the alarm
     */
    void deleteSessionWithId(int id);

    /**
     * refreshes the alarm for a given session id
     *
     * @param id id of sessino to renew
     */
    void renewAlarm(int id);

    /**
     * refreshes all alarms
     */
    void renewAllAlarms();

    /**
     * Loads the list of saved sessions and gives them back in a callback
     *
     * @param listener callback
     */
    void loadLockSessionsList(OnListLoadedListener listener);

    /**
     * @return true if first day of week is Sunday, false otherwise
     */
    boolean isWeekStartingOnSunday();

    /**
     * Get the day of the week that today is
     *
     * @return day of the week starting with Monday = 0
     */
    int getDayOfWeek();

    /**
     * Gets a session with a given id
     *
     * @param sessionId id of the session
     * @return the session with that id
     */
    LockSession getSessionWithId(int sessionId);

}
