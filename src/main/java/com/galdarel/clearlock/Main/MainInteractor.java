/*
 * Contract for the main screen's data access: lock status and length, section and selection state,
 * first-run and confirmation flags, usage-access and pro checks, and starting a lock.
 */
package com.galdarel.clearlock.Main;

import com.galdarel.clearlock.IsUserProManager;

public interface MainInteractor {
    boolean isLockTime();
    boolean isUserOnLollipopOrLater();
    int getSection();
    boolean isAllSelected();
    void isUserPro(IsUserProManager.isUserProListener listener);
    boolean hasStatsPermission();
    boolean isConfirmDialogRequired();
    boolean isFirstTime();
    int getSavedTime();
    void startLock();
    void saveSection(int section);
    void saveTime(int lockLength);
    void saveAskAgain(boolean checked);
    void saveNotFirstTime();
}
