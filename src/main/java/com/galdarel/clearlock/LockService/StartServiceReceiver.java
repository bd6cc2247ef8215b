/*
 * Turns a broadcast into a lock start. Widget-started requests hide the widget and log an
 * analytics event. Requests that carry lockLength save that length and start LockService, and they
 * renew the scheduled alarm whose id is in the intent data when isAlarm is set.
 */
package com.galdarel.clearlock.LockService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarel.clearlock.Main.MainInteractor;
import com.galdarel.clearlock.Main.MainInteractorImpl;
import com.galdarel.clearlock.NewSchedule.NewScheduleInteractorImpl;
import com.galdarel.clearlock.Widget.WidgetManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isWidget = intent.getBooleanExtra("isWidget", false);

        if (isWidget){
            WidgetManager.disableWidget(context);
            // Fabric has to be set up before Answers logs the event on the next line.
            Fabric.with(context, new Crashlytics());
            Answers.getInstance().logCustom(new CustomEvent("Widget: started"));
        }

        if (intent.hasExtra("lockLength")){
            MainInteractor mainInteractor = new MainInteractorImpl(context, null);
            int lockLength = intent.getIntExtra("lockLength", 25);
            // Saved before startService because LockService reads lockLength from the same
            // preferences when it starts.
            mainInteractor.saveTime(lockLength);
            Intent serviceIntent = new Intent(context, LockService.class);
            serviceIntent.putExtra("isWidget", intent.getBooleanExtra("isWidget", false));
            context.startService(serviceIntent);

            if (intent.getBooleanExtra("isAlarm", false)) {
                NewScheduleInteractorImpl interactor = new NewScheduleInteractorImpl(context);
                // The data URI must be a bare integer id; anything else throws
                // NumberFormatException.
                int id = Integer.parseInt(intent.getData().toString());
                interactor.renewAlarm(id);
            }
        }
    }
}
