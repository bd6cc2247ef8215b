/*
 * Robolectric tests for scheduled locks. They cover the scheduler screen reached from the
 * navigation menu, the Pro gate on creating a schedule, the alarm that starts a lock and sets the
 * next one, re-arming alarms after boot and from the main screen, and the words used for a
 * session's days. Sessions are stored through NewScheduleInteractorImpl, and their alarms are
 * looked up by session id with alarmFor. The After method resets Pro ownership in the billing test
 * hook, so one test's purchase does not carry into the next.
 */
package com.galdarel.clearlock.LockScheduler;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galdarel.clearlock.GoProActivity;
import com.galdarel.clearlock.IsUserProManager;
import com.galdarel.clearlock.LockService.LockService;
import com.galdarel.clearlock.Main.MainViewImpl;
import com.galdarel.clearlock.NewSchedule.NewScheduleInteractorImpl;
import com.galdarel.clearlock.NewSchedule.NewScheduleViewImpl;
import com.galdarel.clearlock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import billing.InAppBilling;

import static com.galdarel.clearlock.TestSupport.alarmFor;
import static com.galdarel.clearlock.TestSupport.prefs;
import static com.galdarel.clearlock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NewScheduleInteractorImpl interactor = new NewScheduleInteractorImpl(app);

    @After
    public void notPro() {
        InAppBilling.setOwnedForTest(IsUserProManager.SKU_PRO, false);
    }

    private MainViewImpl openScheduler() throws Exception {
        // Marks first run as done so the main screen opens without first-run handling.
        prefs().edit().putBoolean("isFirstTime", false).commit();
        MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navigation_item_2, 0);
        // The scheduler fragment is in place once its no-sessions view can be found.
        waitFor(() -> activity.findViewById(R.id.noSessionsTextView) != null);
        return activity;
    }

    private int saveSession(String name, boolean[] days) {
        // Session starting now and lasting 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
        interactor.saveLockSession(name, true, days, new Date(), 30 * 60 * 1000);
        // Reads back id 1, which assumes the saved session is the first one in the database.
        return interactor.getSessionWithId(1).getId();
    }

    @Test
    public void schedulerListsSessionsOrSaysThereAreNone() throws Exception {
        MainViewImpl activity = openScheduler();
        assertEquals(activity.getString(R.string.scheduler_subtitle), ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSessionsTextView).getVisibility());

        // Days run Monday first, so true at indexes 0 and 2 means Monday and Wednesday, as the row
        // text below confirms.
        int id = saveSession("Study", new boolean[]{true, false, true, false, false, false, false});
        // A new activity runs onResume again, which reloads the list with the saved session.
        activity = openScheduler();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.sessionsList);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Study", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Every Monday and Wednesday", ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
        // Only the shape is checked, because the times depend on when the test runs.
        assertTrue(((TextView) row.findViewById(R.id.durationTextView)).getText().toString().matches("from .+ till .+"));

        row.findViewById(R.id.editImageButton).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(NewScheduleViewImpl.class.getName(), edit.getComponent().getClassName());
        // The editor learns which session to open through the sessionId extra.
        assertEquals(id, edit.getIntExtra("sessionId", -1));
    }

    @Test
    public void schedulerFabOpensTheEditorOnlyForPro() throws Exception {
        // Without Pro, the fab shows a toast and opens the purchase screen instead of the editor.
        openScheduler().findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.main_toast_user_not_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(GoProActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With Pro marked owned, a newly opened screen's fab leads to the schedule editor.
        InAppBilling.setOwnedForTest(IsUserProManager.SKU_PRO, true);
        openScheduler().findViewById(R.id.fab).performClick();
        assertEquals(NewScheduleViewImpl.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmStartsTheLockAndSetsTheNextOne() throws Exception {
        int id = saveSession("Work", new boolean[]{true, true, true, true, true, true, true});
        // Saving the session is expected to have set an alarm for it already.
        ShadowAlarmManager.ScheduledAlarm first = alarmFor(id);
        // send fires the alarm's pending intent as the alarm manager would.
        first.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The 30-minute session becomes the lock length, and the value 30 shows it is stored in
        // minutes.
        assertEquals(30, prefs().getInt("lockLength", 0));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A different scheduled alarm under the same id shows the next occurrence was set.
        assertNotSame(first, alarmFor(id));
    }

    @Test
    public void bootAndMainScreenSetEveryAlarmAgain() throws Exception {
        int id = saveSession("Work", new boolean[]{true, true, true, true, true, true, true});
        // Alarms don't outlive a reboot.
        alarmManager().cancel(alarmFor(id).operation);
        assertNull(alarmFor(id));
        // The boot broadcast is expected to re-arm the session's alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(alarmFor(id));

        alarmManager().cancel(alarmFor(id).operation);
        // Opening the main screen is expected to re-arm it as well.
        Robolectric.setupActivity(MainViewImpl.class);
        assertNotNull(alarmFor(id));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void daysInWords() {
        // The view is null because formatDays is called directly.
        LockSchedulerPresenterImpl presenter = new LockSchedulerPresenterImpl(app, null);
        boolean t = true, f = false;
        // When not repeating, only Tuesday is named, although Thursday is also set.
        assertEquals("Tuesday", presenter.formatDays(false, new boolean[]{f, t, f, t, f, f, f}));
        assertEquals("Every day", presenter.formatDays(true, new boolean[]{t, t, t, t, t, t, t}));
        // Saturday plus Sunday reads as weekend, and Monday to Friday reads as weekday.
        assertEquals("Every weekend", presenter.formatDays(true, new boolean[]{f, f, f, f, f, t, t}));
        assertEquals("Every weekday", presenter.formatDays(true, new boolean[]{t, t, t, t, t, f, f}));
        assertEquals("Every Tuesday and Sunday", presenter.formatDays(true, new boolean[]{f, t, f, f, f, f, t}));
        // Two days use full names, while three use short names joined by a comma and a final and.
        assertEquals("Every Mon, Wed and Fri", presenter.formatDays(true, new boolean[]{t, f, t, f, t, f, f}));
    }
}
