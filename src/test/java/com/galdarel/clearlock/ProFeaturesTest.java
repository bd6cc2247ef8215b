/*
 * Tests features tied to the pro purchase and a few others reached from the main screen. These are
 * the go-pro drawer item and screen, the widget gate and the home-screen widget, the notification
 * listener that hides other apps' notifications and later posts them again, and the about screen.
 * Ownership is switched through InAppBilling.setOwnedForTest, which keeps static state, so notPro
 * clears it after each test. launchMain marks the app as already run and idles the looper, so work
 * the activity posts is done before any check.
 */
package com.galdarel.clearlock;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.galdarel.clearlock.LockService.LockService;
import com.galdarel.clearlock.Main.MainViewImpl;
import com.galdarel.clearlock.Widget.WidgetManager;
import com.galdarel.clearlock.Widget.WidgetProCheckerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import billing.InAppBilling;

import static com.galdarel.clearlock.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProFeaturesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void notPro() {
        // Owned products sit in a static set that outlives a test. Without this reset, a test that
        // grants pro would make the next test pro too.
        InAppBilling.setOwnedForTest(IsUserProManager.SKU_PRO, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first-run flag is set before launch. Idling afterwards lets work posted during creation
     * run before the test uses the activity.
     */
    private MainViewImpl launchMain() {
        prefs().edit().putBoolean("isFirstTime", false).commit();
        MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);
        idle();
        return activity;
    }

    private static Menu drawer(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
    }

    /**
     * Removes and returns the oldest activity start recorded on the application.
     */
    private String nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void goProItemShowsOnlyForUsersWithoutPro() {
        assertTrue(drawer(launchMain()).findItem(R.id.navigation_item_go_pro).isVisible());
        InAppBilling.setOwnedForTest(IsUserProManager.SKU_PRO, true);
        // Ownership is read again on each launch, so this second launch hides the item.
        assertFalse(drawer(launchMain()).findItem(R.id.navigation_item_go_pro).isVisible());
    }

    @Test
    public void goProScreenStaysWhenThePurchaseDoesNotComplete() {
        drawer(launchMain()).performIdentifierAction(R.id.navigation_item_go_pro, 0);
        assertEquals(GoProActivity.class.getName(), nextStartedActivity());

        GoProActivity goPro = Robolectric.setupActivity(GoProActivity.class);
        // When a purchase does not complete, the user stays on the screen and sees a toast.
        goPro.findViewById(R.id.buyButton).performClick();
        assertEquals(app.getString(R.string.go_pro_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(goPro.isFinishing());
    }

    @Test
    public void widgetGateLetsOnlyProUsersAddTheWidget() {
        WidgetProCheckerActivity checker = Robolectric.setupActivity(WidgetProCheckerActivity.class);
        idle();
        // Without pro, the checker shows a toast, starts GoProActivity and sets RESULT_CANCELED.
        assertEquals(app.getString(R.string.widget_checker_user_not_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(GoProActivity.class.getName(), nextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checker).getResultCode());

        InAppBilling.setOwnedForTest(IsUserProManager.SKU_PRO, true);
        checker = Robolectric.setupActivity(WidgetProCheckerActivity.class);
        idle();
        // With pro, the checker returns RESULT_OK and finishes by itself.
        assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
        assertTrue(checker.isFinishing());
    }

    @Test
    public void widgetTapStartsASavedLengthLockAndComesBackAfterIt() {
        // A widget tap uses this stored lockLength of 20 minutes without asking for one.
        prefs().edit().putInt("lockLength", 20).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // After createWidget the view already shows the start label, as the next assertion checks.
        int widgetId = widgets.createWidget(WidgetManager.class, R.layout.widget);
        TextView widget = (TextView) widgets.getViewFor(widgetId);
        assertEquals(app.getString(R.string.widget_start), widget.getText().toString());

        widget.performClick();
        idle();
        // The widget tap started LockService, and idling let that start go through before it is
        // read here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        // The tap leaves the stored length at 20.
        assertEquals(20, prefs().getInt("lockLength", 0));
        // The view is fetched again so the check sees the widget as it is after the change.
        widget = (TextView) widgets.getViewFor(widgetId);
        assertEquals(app.getString(R.string.widget_locked), widget.getText().toString());
        // While locked, the widget has no click listener, so no second lock can be started from
        // it.
        assertFalse(widget.hasOnClickListeners());

        // The recorded intent is run through a real LockService. Idling 21 minutes, one more than
        // the 20-minute lock, lets the lock run out and restores the start label and the click.
        Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        widget = (TextView) widgets.getViewFor(widgetId);
        assertEquals(app.getString(R.string.widget_start), widget.getText().toString());
        assertTrue(widget.hasOnClickListeners());
    }

    @Test
    public void otherAppsNotificationsAreHiddenThenShownAgain() {
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // onListenerConnected is called by hand here, since nothing else calls it in this test.
        listener.onListenerConnected();
        Notification notification = new Notification.Builder(app).setContentTitle("Hi").build();
        // One notification comes from another package (id 7) and one from this app (id 555). Each
        // is then passed to onNotificationPosted.
        shadowOf(listener).addActiveNotification("com.example.chat", 7, notification);
        shadowOf(listener).addActiveNotification(app.getPackageName(), 555, notification);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) listener.onNotificationPosted(sbn);

        StatusBarNotification[] left = listener.getActiveNotifications();
        // Only the app's own notification is left active, so the other package's notification was
        // removed.
        assertEquals(1, left.length);
        assertEquals(app.getPackageName(), left[0].getPackageName());

        launchMain().findViewById(R.id.fab).performClick();
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // After the fab click and idling, the same Notification object is posted again through
        // NotificationManager under id 8 with no tag.
        assertEquals(notification, shadowOf(manager).getNotification(null, 8));

        // Dismissed after being shown, it does not come back with the next broadcast.
        manager.cancelAll();
        // A later show broadcast after cancelAll posts nothing, because a notification is not kept
        // once it has been shown again.
        app.sendBroadcast(new Intent("com.galdarel.clearlock.SHOW_NOTIFICATIONS"));
        idle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void notificationsAreKeptBeforeApi21Too() {
        // Before API 21 there is no onListenerConnected call and no notification key.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection, and the finally block restores it so later tests
        // see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
            Notification notification = new Notification.Builder(app).setContentTitle("Hi").build();
            shadowOf(listener).addActiveNotification("com.example.chat", 7, notification);
            // Even with no onListenerConnected call, the posted notification is kept, and the show
            // broadcast posts it again under id 8.
            listener.onNotificationPosted(listener.getActiveNotifications()[0]);
            app.sendBroadcast(new Intent("com.galdarel.clearlock.SHOW_NOTIFICATIONS"));
            idle();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(notification, shadowOf(manager).getNotification(null, 8));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        drawer(launchMain()).performIdentifierAction(R.id.navigation_item_about, 0);
        // Picking About from the drawer starts AboutActivity, and its text is compared as one
        // exact string.
        assertEquals(AboutActivity.class.getName(), nextStartedActivity());
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("ClearLock, version 1.0", ((TextView) about.findViewById(R.id.aboutTextView)).getText().toString());
    }
}
