/*
 * Receives loaded lock sessions; LockSchedulerPresenterImpl implements it to update its view.
 */
package com.galdarel.clearlock.LockScheduler;

import java.util.List;

public interface OnListLoadedListener {
    void onListLoaded(List<LockSession> list);
}
