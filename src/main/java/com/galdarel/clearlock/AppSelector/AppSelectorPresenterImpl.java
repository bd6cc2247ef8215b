/*
 * Connects the selection screen to the interactor, which keeps the locked-package set and loads
 * the installed apps, reporting back through onListLoaded. On a first run the constructor
 * bulk-locks the interactor's default apps and raises a flag. When the list then arrives, entries
 * for apps that are not installed are purged and an undo snackbar is shown.
 */
package com.galdarel.clearlock.AppSelector;

import android.content.Context;

import com.galdarel.clearlock.App;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the presenter of the app selection mvp.
 * It handles the behavior and all the app logic.
 */

public class AppSelectorPresenterImpl implements AppSelectorPresenter, OnSelectorChangesListener {

    private AppSelectorView view;
    private AppSelectorInteractor interactor;
    /**
     * Empty until onListLoaded, so select-all pressed before loading locks nothing.
     */
    private List<App> appList = new ArrayList<>();
    /**
     * Set in setDefaults, which the constructor calls before onViewCreate can request the list.
     */
    private boolean applyingDefaultApps = false;

    public AppSelectorPresenterImpl(Context context, AppSelectorView view, boolean isFirstTime) {
        this.view = view;
        this.interactor = new AppSelectorInteractorImpl(context, this);
        // Prefills block list with defaults
        if (isFirstTime) setDefaults();
    }

    @Override
    public boolean isItemChecked(String packageName) {
        return interactor.isItemLocked(packageName);
    }

    @Override
    public void onViewCreate() {
        interactor.loadAppList(this);
    }

    @Override
    public void onViewStart() {

    }

    @Override
    public void setDefaults() {
        applyingDefaultApps = true;
        interactor.addItemBulk(interactor.getDefaultBlockedApps());
    }

    @Override
    public void undoBlockDefaults() {
        // Undo empties the whole locked list and rebinds the rows so their checkboxes clear.
        interactor.emptyLockedList();
        view.invalidateAdapter();
    }

    @Override
    public void onItemChecked(String packageName) {
        interactor.addItem(packageName);
    }

    @Override
    public void onItemUnchecked(String packageName) {
        interactor.removeItem(packageName);
    }

    @Override
    public void selectAllPressed() {
        // Toggles on the saved all-selected flag. The first press locks every loaded app, and the
        // next empties the locked list, including apps checked one by one.
        if (interactor.isAllSelected()) {
            interactor.saveAllSelected(false);
            interactor.emptyLockedList();
        } else {
            interactor.saveAllSelected(true);
            interactor.addItemBulk(appList);

        }
        view.invalidateAdapter();
    }

    @Override
    public void onBlockedChanged() {

    }

    @Override
    public void onListLoaded(List<App> list) {
        appList = list;
        view.setList(list);
        view.showList();
        if (applyingDefaultApps) {
            interactor.purgeBlockedFromNonInstalled(list);
            view.showSnackbar();
        }
    }
}
