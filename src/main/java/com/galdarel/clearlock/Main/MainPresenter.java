/*
 * Actions the main screen forwards to its presenter: time formatting, saved progress, lifecycle
 * hooks, lock start, selection and section changes.
 */
package com.galdarel.clearlock.Main;

public interface MainPresenter {
    String formatTime(int progress);
    String getSelectAllText();
    int getSavedProgress();
    void onViewCreate();
    void onViewStart();
    void onFabClicked();
    void timeSelected(int minutes);
    void askAgainSelected(boolean checked);
    void startLock();
    void selectAllPressed();
    void setSection(int section);
}
