/*
 * Mediates between MainView and MainInteractorImpl, and also listens for lock updates. It passes
 * itself to the interactor, whose local receiver calls onLockStarted, onLockEnded and
 * onTimeLeftChanged to drive the locked dialog. On create it loads the saved section, records the
 * first run and renews schedule alarms. On start it checks usage access, shows or hides the locked
 * dialog from the saved timestamp and loads the pro status asynchronously. The floating button
 * opens the time picker or, depending on that status, the schedule editor or the upgrade screen.
 */
package com.galdarel.clearlock.Main;

import android.content.Context;
import android.content.Intent;

import com.galdarel.clearlock.GoProActivity;
import com.galdarel.clearlock.IsUserProManager;
import com.galdarel.clearlock.NewSchedule.NewScheduleInteractor;
import com.galdarel.clearlock.NewSchedule.NewScheduleInteractorImpl;
import com.galdarel.clearlock.NewSchedule.NewScheduleViewImpl;
import com.galdarel.clearlock.R;
import com.galdarel.clearlock.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class MainPresenterImpl implements MainPresenter, OnMainChangesListener {

    private MainView view;
    private MainInteractor interactor;
    private Context context;

    /**
     * Stays false until the pro check answers, so a button press before then is handled as a
     * non-pro user.
     */
    private boolean isUserPro = false;

    public MainPresenterImpl(Context context, MainView view) {
        this.context = context;
        this.view = view;
        this.interactor = new MainInteractorImpl(context, this);
    }

    @Override
    public String formatTime(int progress) {
        // Slider progress is converted to minutes before formatting.
        return Utils.formatMinutes(context, Utils.fromProgressToMinutes(progress));
    }

    @Override
    public String getSelectAllText() {
        return interactor.isAllSelected() ? context.getString(R.string.menu_deselect_all) : context.getString(R.string.menu_select_all);
    }

    @Override
    public int getSavedProgress() {
        return Utils.fromMinutesToProgress(interactor.getSavedTime());
    }

    @Override
    public void onViewCreate() {
        int section = interactor.getSection();
        view.loadSection(section);

        if (interactor.isUserOnLollipopOrLater()){
            view.setTaskDescription();
        }

        if (section == MainViewImpl.SECTION_APPSELECTOR) {
            // Read before saveNotFirstTime below, so on the first launch the fragment still gets
            // true.
            view.getAppSelectorFragment().setIsFirstTime(interactor.isFirstTime());
        }

        if (interactor.isFirstTime()) {
            interactor.saveNotFirstTime();
        }

        NewScheduleInteractor scheduleInteractor = new NewScheduleInteractorImpl(context);
        // Alarms are renewed on every creation of the view.
        scheduleInteractor.renewAllAlarms();
    }

    @Override
    public void onViewStart() {
        checkForPermissions();
        // Decided from the persisted timestamp, so a lock that ran while the screen was away shows
        // on return.
        if (interactor.isLockTime()){
            view.showLockedDialog();
        } else {
            view.hideLockedDialog();
        }

        interactor.isUserPro(new IsUserProManager.isUserProListener() {
            @Override
            public void onUserIsProLoaded(boolean _isUserPro) {
                if (_isUserPro){
                    view.hideGoProItem();
                }
                isUserPro = _isUserPro;
            }
        });
    }

    @Override
    public void timeSelected(int minutes) {
        // Saved before the lock can start, because LockService reads lockLength when it starts.
        interactor.saveTime(minutes);
        if (interactor.isConfirmDialogRequired()) {
            view.showConfirmDialog();
        } else {
            startLock();
        }
    }

    @Override
    public void askAgainSelected(boolean checked) {
        interactor.saveAskAgain(checked);
    }

    @Override
    public void startLock() {
        interactor.startLock();
        // Shown at once rather than waiting for the service's lock broadcast.
        view.showLockedDialog();
    }

    @Override
    public void selectAllPressed() {
        view.getAppSelectorFragment().onSelectAllSelected();
        // The label is recomputed from isAllSelected after the fragment has handled the press.
        view.setMenuItemText(getSelectAllText());
    }

    @Override
    public void setSection(int section) {
        interactor.saveSection(section);
    }

    @Override
    public void onFabClicked() {
        // Sent on every press, whatever the section.
        Intent intent = new Intent("com.galdarel.clearlock.SHOW_NOTIFICATIONS");
        context.sendBroadcast(intent);

        int currentSection = interactor.getSection();
        if (currentSection == MainViewImpl.SECTION_APPSELECTOR) {
            view.showTimePickerDialog();
        } else if (currentSection == MainViewImpl.SECTION_LOCKSCHEDULER){
            Intent lockScheduleIntent;
            if (isUserPro){
                lockScheduleIntent = new Intent(context, NewScheduleViewImpl.class);
            } else {
                Answers.getInstance().logCustom(new CustomEvent("Go PRO: new schedule"));
                lockScheduleIntent = new Intent(context, GoProActivity.class);
                view.showUserNotProToast();
            }
            context.startActivity(lockScheduleIntent);
        }
    }


    private void checkForPermissions(){
        // With the short-circuit &&, the stats query runs only on the usage-stats path.
        if (Utils.shouldUseNewMethod() && !interactor.hasStatsPermission()){
            view.showPermissionDialog();
        }
    }

    @Override
    public void onLockStarted() {
        view.showLockedDialog();
    }

    @Override
    public void onLockEnded() {
        view.hideLockedDialog();
    }

    @Override
    public void onTimeLeftChanged(int minutesLeft) {
        view.setLockedDialogTimeLeft(Utils.formatMinutes(context, minutesLeft));
    }
}
