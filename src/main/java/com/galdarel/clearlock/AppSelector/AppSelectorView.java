package com.galdarel.clearlock.AppSelector;

import com.galdarel.clearlock.App;

import java.util.List;

/**
 * This is the view interface of the app selection MVP.
 * It defines all the methods that the presenter needs access to.
 */

public interface AppSelectorView {

    /**
     * The implementation posts work to the UI thread, so callers may invoke these from a
     * background thread.
     */
    void setList(List<App> appsList);
    void showSnackbar();
    void showList();
    void invalidateAdapter();
    void onSelectAllSelected();
    void setIsFirstTime(boolean isFirstTime);
}
