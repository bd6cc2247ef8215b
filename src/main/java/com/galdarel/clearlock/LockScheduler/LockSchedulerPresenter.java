/*
 * Formatting and loading calls that the schedule screen and its adapter use to turn sessions into
 * text.
 */
package com.galdarel.clearlock.LockScheduler;

public interface LockSchedulerPresenter {

    boolean isUserPro();

    void onViewResume();

    String formatDate(long dateLong);

    String formatStartTime(long dateLong);

    String formatEndTime(long startTime, int duration);

    String formatDays(boolean recurring, boolean[] days);
}
