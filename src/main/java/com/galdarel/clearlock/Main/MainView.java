/*
 * Operations the presenter drives on the main screen: section loading, dialogs for time,
 * confirmation, lock and permission, menu text, toasts, and the app selector fragment.
 */
package com.galdarel.clearlock.Main;

import com.galdarel.clearlock.AppSelector.AppSelectorView;

public interface MainView {
    void loadSection(int section);
    void showTimePickerDialog();
    void showConfirmDialog();
    void setTaskDescription();
    void showLockedDialog();
    void hideLockedDialog();
    void showUserNotProToast();
    void setMenuItemText(String text);
    void hideGoProItem();
    void showPermissionDialog();
    AppSelectorView getAppSelectorFragment();
    void setLockedDialogTimeLeft(String timeLeft);
}
