/*
 * Declares the stored-state operations of the app-selection screen. These are editing the set of
 * blocked package names, saving lock settings, and loading the installed-app list, which arrives
 * through the given listener rather than as a return value.
 */
package com.galdarel.clearlock.AppSelector;

import com.galdarel.clearlock.App;

import java.util.List;

interface AppSelectorInteractor {

    void addItem(String packageName);

    void removeItem(String packageName);

    void addItemBulk(List items);

    void saveTime(int minutesToBlock);

    void saveAskAgain(boolean askAgain);

    void saveAllSelected(boolean allSelected);

    void loadAppList(final OnSelectorChangesListener listener);

    boolean isItemLocked(String packageName);

    void emptyLockedList();

    List<String> getDefaultBlockedApps();

    void purgeBlockedFromNonInstalled(List<App> listToCompare);

    boolean isAllSelected();
}
