/*
 * Runs a timed lock as a started foreground service. Each start reads the blocked package set and
 * the lock length in minutes from default preferences, marks the lock as on, and starts a
 * countdown. Every 3 seconds the countdown sends the user to the home screen if the package it
 * finds in front is blocked. Each tick also refreshes the lockLastTime timestamp, broadcasts the
 * minutes left locally and rebuilds the ongoing notification. The countdown ends on time or when
 * the stop broadcast arrives; it then clears the timestamp, broadcasts the end and re-enables the
 * widget for widget-started locks.
 */
package com.galdarel.clearlock.LockService;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.galdarel.clearlock.Main.MainViewImpl;
import com.galdarel.clearlock.R;
import com.galdarel.clearlock.Utils;
import com.galdarel.clearlock.Widget.WidgetManager;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockService extends Service {

    /**
     * Fetched on the first usage-stats lookup and reused on later ticks.
     */
    private UsageStatsManager usageStatsManager;
    private ActivityManager activityManager;
    private BroadcastReceiver receiver;
    private SharedPreferences sharedPreferences;
    private CountDownTimer countDownTimer;
    private Notification.Builder notificationBuilder;
    private Notification notification;
    /**
     * Read once per start, so edits to blockedPackages during a lock only count from the next
     * start.
     */
    private Set<String> blockedApps;

    private LockServiceInteractor interactor;
    /**
     * Once any start for this instance carries the flag, it stays true, so a replacing start still
     * restores the widget at the end.
     */
    private boolean isWidget = false;

    private boolean SHORTEN_TIME = true;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        interactor = new LockServiceInteractorImpl(this);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        blockedApps = sharedPreferences.getStringSet("blockedPackages", new HashSet<String>());
        // Minutes, turned into milliseconds below; e.g. 25 becomes 25 * 60 * 1000 = 1,500,000 ms.
        int length = sharedPreferences.getInt("lockLength", 15);
        int lengthInMillis = length * 60 * 1000;
        // The flag and broadcast go out before the timer starts, so a listening screen shows the
        // locked state at once.
        saveLockDown(true);
        broadcastLockDown(true);

        // onStartCommand can get a null intent when the system restarts the service, so the extra
        // is only read when an intent exists; |= keeps a true from an earlier start.
        if (intent != null) {
            isWidget |= intent.getBooleanExtra("isWidget", false);
        }

        // A lock that is already running gives way to this one: its countdown and receiver go,
        // and a widget lock among them still brings the widget back at the end (isWidget above)
        if (countDownTimer != null) {
            countDownTimer.cancel();
            onDestroy();
        }

        // Ends the lock early. cancel() alone skips onFinish, so onFinish is called by hand to
        // still send the end broadcast, clear the timestamp and restore the widget; onDestroy then
        // unregisters this receiver.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Received", "STOP now");
                if (countDownTimer != null){
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                stopForeground(true);
                onDestroy();
            }
        };

        registerReceiver(receiver, new IntentFilter("com.galdarel.clearlock.stopLockService"));

        // The ticks use notificationBuilder, which is assigned only after start(). This works
        // because CountDownTimer posts its first tick as a Handler message, which runs after this
        // method returns.
        countDownTimer = new CountDownTimer(lengthInMillis, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String currentPackage = getCurrentPackage();
                // This one package is exempt even when it is listed as blocked.
                if (blockedApps.contains(currentPackage) &&
                        !currentPackage.equals("com.google.android.googlequicksearchbox")) {
                    Toast.makeText(getApplicationContext(), "The app has been closed by ClearLock.",
                            Toast.LENGTH_SHORT).show();
                    // Starting the home activity covers the blocked app; nothing here stops its
                    // process.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }

                // Rewritten every 3 s, so the timestamp stays inside the 5-second window
                // isLockTime allows; once ticks stop, isLockTime turns false within about 5 s.
                saveLockDown();

                // Rounded to the nearest minute: 89,000 ms is 1.48 min and shows 1; 150,000 ms is
                // 2.5 min and shows 3.
                int timeLeftInMinutes = Math.round(millisUntilFinished / 1000f / 60f);
                broadcastTimeLeft(timeLeftInMinutes);

                String timeLeftText = Utils.formatMinutes(LockService.this, timeLeftInMinutes);
                // Upper-cases only the first character of the formatted text, then appends the
                // "left" string.
                timeLeftText = timeLeftText.substring(0, 1).toUpperCase() + timeLeftText.substring(1) + " "
                        + getString(R.string.notification_left);

                notificationBuilder.setContentText(timeLeftText);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = notificationBuilder.build();
                } else {
                    notification = notificationBuilder.getNotification();
                }
                // Same id 555 as the first call, so each tick replaces the one notification
                // instead of adding another.
                startForeground(555, notification);
            }

            @Override
            public void onFinish() {
                stopSelf();
                stopForeground(true);
                broadcastLockDown(false);
                saveStopLockDown();

                if (isWidget) {
                    WidgetManager.enableWidget(getApplicationContext());
                }
            }
        }.start();

        // Tapping the notification opens MainViewImpl.
        notificationBuilder = new Notification.Builder(this)
                .setContentTitle("No distractions allowed")
                .setSmallIcon(R.drawable.lock_icon)
                .setContentIntent(PendingIntent.getActivity(this, 42, new Intent(getApplicationContext(), MainViewImpl.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
        // setColor exists only from Lollipop on; older builds keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        }

        // build() is used from Jelly Bean on and getNotification() before it; onTick uses the same
        // split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.getNotification();
        }

        startForeground(555, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores the current time as Gson JSON, which MainInteractorImpl.isLockTime parses back with
     * Gson.
     */
    private void saveLockDown(){
        Date currentDate = new Date();
        Gson gson = new Gson();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lockLastTime", gson.toJson(currentDate));
        editor.apply();
    }

    /**
     * isLockTime returns false straight away for this stored value.
     */
    private void saveStopLockDown(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lockLastTime", "");
        editor.apply();
    }

    /**
     * Both broadcasts share one action; MainInteractorImpl tells them apart by which extra is
     * present.
     */
    private void broadcastLockDown(boolean isLockedDown){
        Intent intent = new Intent("com.galdarel.clearlock.ServiceUpdate");
        intent.putExtra("isLockedDown", isLockedDown);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastTimeLeft(int minutesLeft){
        Intent intent = new Intent("com.galdarel.clearlock.ServiceUpdate");
        intent.putExtra("minutesLeft", minutesLeft);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The usage path looks at the last 20 s, keys the stats by last-used time in a TreeMap and
     * takes the greatest key. Entries with equal times overwrite each other, so the later one in
     * the list wins. If the query finds nothing, the result is an empty string.
     */
    private String getCurrentPackage() {
        String packageName = "";
        if (Utils.shouldUseNewMethod()) {
            if (usageStatsManager == null){usageStatsManager = (UsageStatsManager) getSystemService("usagestats");}
            long currentTime = System.currentTimeMillis();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 20000, currentTime);
            if (stats != null) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats appStats : stats) {
                    mySortedMap.put(appStats.getLastTimeUsed(), appStats);
                }
                if (!mySortedMap.isEmpty()) {
                    packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            // Takes the process name of the first running-process entry as the current app.
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            packageName = tasks.get(0).processName;
        }
        return packageName;
    }

    /**
     * Stores the on/off flag separately from the lockLastTime timestamp.
     */
    private void saveLockDown(boolean isLockedDown){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isLockedDown", isLockedDown);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException exception) {
            /* NO ACTION NEEDED */
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
