/*
 * Declares what the app-selection view asks of its presenter: per-item check state, select-all,
 * defaults and view lifecycle hooks.
 */
package com.galdarel.clearlock.AppSelector;

public interface AppSelectorPresenter {

    void onItemChecked(String item);

    void onItemUnchecked(String item);

    boolean isItemChecked(String item);

    void selectAllPressed();

    void onViewCreate();

    void onViewStart();

    void setDefaults();

    void undoBlockDefaults();
}
