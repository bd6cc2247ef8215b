/*
 * Screen callbacks: show loaded lock sessions, or an empty state.
 */
package com.galdarel.clearlock.LockScheduler;

import java.util.List;

interface LockSchedulerView {

    void setList(List<LockSession> list);
    void showNoSession();
}
