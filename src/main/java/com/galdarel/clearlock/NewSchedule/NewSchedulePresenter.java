package com.galdarel.clearlock.NewSchedule;

/**
 * @file NewSchedulePresenter.java
 *
 *
 * Interface defining operations performed by Presenter in NewSchedule part of the application
 */

public interface NewSchedulePresenter {

    /**
     * Do this when the view gets created for first time
     */
    void onViewCreate();

    /**
     * Do this when the start date is selected on the DatePicker
     *
     * @param year int year
     * @param month int month
     * @param day int day of month
     */
    void onStartDateSet(int year, int month, int day);

    /**
     * Format and set the time on TimePicker
     *
     * @param hourOfDay int hour
     * @param minute int minute
     */
    void onStartTimeSet(int hourOfDay, int minute);

    /**
     * Saves the new lock schedule into the database
     *
     * @param name String name of the lock
     * @param recurring boolean true if lock happens every day it is selected
     * @param days boolean array of days on which the lock is to occur
     * @param startDate date of start for the lock in String form
     * @param startTime time of day at which the lock should start
     * @param duration duration of the lock in ms
     */
    void saveNewSchedule(String name, boolean recurring, boolean[] days, String startDate, String startTime, int duration);

    /**
     * Parse a formatted date into its components
     *
     * @param date String date to parse
     * @return year, month and day of month, or an empty array if parsing fails
     */
    int[] getDate(String date);

    /**
     * Parse a formatted time into its components
     *
     * @param time String time to parse
     * @return hour of day and minute, or an empty array if parsing fails
     */
    int[] getTime(String time);

    /**
     * Sets the session ID when editing an existing session
     *
     * @param id the session's id
     */
    void setId(int id);

    /**
     * Deletes the current schedule
     */
    void deleteSession();

}
