/*
 * Callbacks for lock progress: time left, lock start and lock end.
 */
package com.galdarel.clearlock.Main;

public interface OnMainChangesListener {

    void onTimeLeftChanged(int timeLeft);
    void onLockStarted();
    void onLockEnded();

}
