/*
 * Static helpers the Robolectric tests share. They build intent filters and install packages with
 * one activity into the shadow package manager, reach the default shared preferences, turn the
 * main looper until a condition holds, and find the alarm scheduled for a lock session. alarmFor
 * matches on the data string of each alarm's saved intent, so it finds only alarms whose intent
 * data is the session id.
 */
package com.galdarel.clearlock;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: installing apps through Robolectric's package manager and waiting
 * for the app's background work.
 */
public class TestSupport {

    /**
     * Builds a filter with one action and one category. launcher() uses it for MAIN plus LAUNCHER.
     */
    public static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    public static IntentFilter launcher() {
        return filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** Installs a package with one activity that answers the given filters. */
    public static void installApp(String packageName, String label, IntentFilter... filters) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // The label is set on both the application and the activity, so it reads the same
        // whichever one is asked.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        // The activity is always named packageName + .MainActivity, and every filter passed in is
        // attached to that one activity.
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        for (IntentFilter filter : filters) {
            packageManager.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * These are the application's default preferences, the same ones the app's own code reads in
     * these tests.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds of a 20 ms sleep give the five-second limit. The looper is idled before each
        // check, so results posted from background threads are handled first.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // An AssertionError makes JUnit report a timeout as a test failure rather than an error.
        throw new AssertionError("Timed out waiting");
    }

    /** The alarm set for the session with this id, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(int id) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The id is compared as text against the intent's data string; for example, id 42
            // matches the data "42". The first match is returned, and null means no alarm is
            // scheduled for that id.
            if (String.valueOf(id).equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) return alarm;
        }
        return null;
    }
}
