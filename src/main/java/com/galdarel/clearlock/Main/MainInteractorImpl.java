/*
 * Backs the main presenter with default SharedPreferences and system services, and shares keys
 * such as lockLength and lockLastTime with LockService. When it is given a listener, it registers
 * a local receiver for LockService's update broadcasts and turns them into onLockStarted,
 * onLockEnded and onTimeLeftChanged calls. With a null listener, as StartServiceReceiver passes,
 * only the preference and service helpers are used.
 */
package com.galdarel.clearlock.Main;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.galdarel.clearlock.IsUserProManager;
import com.galdarel.clearlock.LockService.LockService;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainInteractorImpl implements MainInteractor {

    private SharedPreferences preferences;
    private Context context;

    public MainInteractorImpl(Context context, final OnMainChangesListener listener) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (listener != null){
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // isLockedDown is checked before minutesLeft; an intent carrying neither extra
                    // is ignored.
                    if (intent.hasExtra("isLockedDown")) {
                        if (intent.getBooleanExtra("isLockedDown", false)){
                            listener.onLockStarted();
                        } else {
                            listener.onLockEnded();
                        }
                    } else if (intent.hasExtra("minutesLeft")){
                        listener.onTimeLeftChanged(intent.getIntExtra("minutesLeft", 0));
                    }
                }
            }, new IntentFilter("com.galdarel.clearlock.ServiceUpdate"));
        }
    }

    @Override
    public boolean isLockTime(){
        String stringDate = preferences.getString("lockLastTime", "");
        if (stringDate.equals("")){
            return false;
        } else {
            Gson gson = new Gson();
            Date oldDate = gson.fromJson(stringDate, Date.class);
            Calendar oldDateCalendar = Calendar.getInstance();
            oldDateCalendar.setTime(oldDate);
            oldDateCalendar.add(Calendar.SECOND, 5);
            oldDate = oldDateCalendar.getTime();
            Date currentDate = new Date();
            return oldDate.after(currentDate);
        }
    }

    @Override
    public boolean isUserOnLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public int getSection() {
        return preferences.getInt("sectionSelected", 0);
    }

    @Override
    public boolean isAllSelected() {
        return preferences.getBoolean("isAllSelected", false);
    }

    @Override
    public void isUserPro(IsUserProManager.isUserProListener listener) {
        new IsUserProManager(context, listener);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasStatsPermission() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        return !stats.isEmpty();
    }

    @Override
    public boolean isConfirmDialogRequired() {
        return preferences.getBoolean("isConfirmationRequired", true);
    }

    @Override
    public boolean isFirstTime() {
        return preferences.getBoolean("isFirstTime", true);
    }

    @Override
    public int getSavedTime() {
        // 60 minutes when no length was ever saved.
        return preferences.getInt("lockLength", 60);
    }

    @Override
    public void startLock() {
        Intent intent = new Intent(context, LockService.class);
        context.startService(intent);
    }

    @Override
    public void saveSection(int section) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sectionSelected", section);
        editor.apply();
    }

    @Override
    public void saveTime(int lockLength) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lockLength", lockLength);
        editor.apply();
    }

    @Override
    public void saveAskAgain(boolean checked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isConfirmationRequired", !checked);
        editor.apply();
    }

    @Override
    public void saveNotFirstTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstTime", false);
        editor.apply();
    }
}
