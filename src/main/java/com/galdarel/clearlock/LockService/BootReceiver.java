/*
 * Renews every scheduled lock alarm through NewScheduleInteractorImpl whenever this receiver gets
 * a broadcast, whatever the intent's action.
 */
package com.galdarel.clearlock.LockService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarel.clearlock.NewSchedule.NewScheduleInteractor;
import com.galdarel.clearlock.NewSchedule.NewScheduleInteractorImpl;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NewScheduleInteractor interactor = new NewScheduleInteractorImpl(context);
        interactor.renewAllAlarms();
    }
}
