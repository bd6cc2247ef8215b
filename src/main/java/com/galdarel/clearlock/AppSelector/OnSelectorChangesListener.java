package com.galdarel.clearlock.AppSelector;

import com.galdarel.clearlock.App;

import java.util.List;

/**
 * This listener is used by the interactor to produce callbacks to the presenter.
 */

public interface OnSelectorChangesListener {
    /**
     * Called from the interactor, possibly off the UI thread.
     */
    void onBlockedChanged();
    void onListLoaded(List<App> list);
}
