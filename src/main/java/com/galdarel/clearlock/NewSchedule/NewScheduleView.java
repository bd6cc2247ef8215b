package com.galdarel.clearlock.NewSchedule;

/**
 * @file NewScheduleView.java
 *
 * Interface describing how Presenter updates the Activity in the NewSchedule part of the app
 */

public interface NewScheduleView {

    /**
     * Puts the day on the label
     *
     * @param date the (formatted) date string
     */
    void setDate(String date);

    /**
     * Set the on-screen time
     *
     * @param time (formatted) time String
     */
    void setTime(String time);

    /**
     * Set the text of the label on each day column
     *
     * @param labels String array
     */
    void setDayLabels(String[] labels);

    /**
     * Set the text on the name box
     *
     * @param name the name String
     */
    void setName(String name);

    /**
     * Select the day by marking the checkbox
     *
     * @param i index
     */
    void selectDay(int i);

    /**
     * Change the switch display
     *
     * @param repeating boolean describing state of repeating
     */
    void setRepeating(boolean repeating);

    /**
     * Set the SeekBar progress and text
     *
     * @param s        displayable duration string
     * @param progress SeekBar progress for the duration
     */
    void setDuration(String s, int progress);

    /**
     * Only show the delete button when editing and existing session
     */
    void showDeleteButton();

}
