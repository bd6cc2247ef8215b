/*
 * Robolectric tests of the lock service, driven through its controller and the main-looper clock.
 * Before each test, one blocked package and a ten-minute length are saved. The tests check the
 * locked dialog and notification, that bringing the blocked package to the front closes it and
 * goes home, that the lock ends on time or on the stop broadcast, and that a second start restarts
 * the countdown. bringToFront fakes foreground use with usage stats, and idleFor moves the looper
 * clock forward.
 */
package com.galdarel.clearlock.LockService;

import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galdarel.clearlock.Main.MainViewImpl;
import com.galdarel.clearlock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Collections;

import static com.galdarel.clearlock.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // lockLength is in minutes, as the ten-minute texts below show.
        prefs().edit().putBoolean("isFirstTime", false).putInt("lockLength", 10)
                .putStringSet("blockedPackages", Collections.singleton("com.example.game")).commit();
    }

    private void bringToFront(String packageName) {
        long now = System.currentTimeMillis();
        // Records the package as used just now over the last ten seconds, so it is the app most
        // recently in use.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 10000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String lockedDialogText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void lockClosesBlockedAppsShowsTimeLeftAndEnds() {
        bringToFront("com.example.notes");
        MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);
        // startCommand with start id 1 begins a lock as a real start would.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // One second of looper time lets the service's first posted work run.
        idleFor(Duration.ofSeconds(1));

        // A free app is left alone.
        assertNull(ShadowToast.getLatestToast());
        AlertDialog lockedDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lockedDialog.isShowing());
        // The ten-minute length appears in words at the end of the dialog text.
        assertTrue(lockedDialogText().endsWith(activity.getString(R.string.locked_dialog_unlock_in) + " 10 minutes."));
        assertEquals("10 minutes left", shadowOf(controller.get()).getLastForegroundNotification()
                .extras.getCharSequence("android.text").toString());

        bringToFront("com.example.game");
        // Three seconds are allowed for the service to notice the blocked app in front.
        idleFor(Duration.ofSeconds(3));
        assertEquals("The app has been closed by ClearLock.", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(app).getNextStartedActivity();
        // The blocked app is closed by starting the home screen.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Reopening the main screen during the lock shows the locked dialog again.
        Robolectric.setupActivity(MainViewImpl.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // After the full ten minutes the service stops itself, the dialog is hidden and
        // lockLastTime is reset to the empty string.
        idleFor(Duration.ofMinutes(10));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(lockedDialog.isShowing());
        assertEquals("", prefs().getString("lockLastTime", null));
    }

    @Test
    public void newStartReplacesTheRunningLock() {
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // Five minutes into the first lock, start id 2 begins another.
        idleFor(Duration.ofMinutes(5));
        controller.startCommand(0, 2);
        // The first lock's ten minutes are up, the second's are not.
        idleFor(Duration.ofMinutes(6));
        // At 11 minutes the first lock would have ended, so a running service shows its timer was
        // replaced.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        idleFor(Duration.ofMinutes(5));
        // At 16 minutes the second lock's ten minutes are up.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void stopBroadcastEndsTheLockEarly() {
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        idleFor(Duration.ofSeconds(1));
        // isLockedDown is true while a lock runs.
        assertTrue(prefs().getBoolean("isLockedDown", false));

        // The stop action broadcast is expected to end the lock within a second.
        app.sendBroadcast(new Intent("com.galdarel.clearlock.stopLockService"));
        idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals("", prefs().getString("lockLastTime", null));
    }
}
