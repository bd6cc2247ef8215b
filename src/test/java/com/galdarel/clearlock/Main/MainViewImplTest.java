/*
 * Drives the main activity under Robolectric. The first test checks that launch shows the subtitle
 * and adds the app-selector fragment. The second runs the lock-now flow: the floating button opens
 * a duration slider, then a confirmation dialog, which starts LockService and shows a locked
 * dialog. A second run of the flow uses the saved lockLength and the ticked ask-again checkbox,
 * and goes straight from the slider to starting the service.
 */
package com.galdarel.clearlock.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdarel.clearlock.AppSelector.AppSelectorViewImpl;
import com.galdarel.clearlock.LockService.LockService;
import com.galdarel.clearlock.R;
import com.galdarel.clearlock.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainViewImplTest {

    @Test
    public void launchShowsAppSelectorSection() {
        MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);

        assertEquals(activity.getString(R.string.main_subtitle),
                ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        // The fragment is found by its tag, so the activity must add it under exactly appSelector.
        assertTrue(activity.getFragmentManager().findFragmentByTag("appSelector") instanceof AppSelectorViewImpl);
        assertTrue(activity.getFragmentManager().findFragmentByTag("appSelector").isAdded());
    }

    @Test
    public void lockNowAsksTimeAndConfirmationThenStartsTheService() {
        // This is committed before the activity is created, so launch already sees the app as not
        // run for the first time.
        TestSupport.prefs().edit().putBoolean("isFirstTime", false).commit();
        MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);

        activity.findViewById(R.id.fab).performClick();
        AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lets the dialog's pending work run before its views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = (SeekBar) timeDialog.findViewById(R.id.timeSeekBar);
        // Progress 7 maps to 90 minutes. The label spells that out, and it is saved as lockLength
        // once the positive button is pressed.
        seekBar.setProgress(7);
        assertEquals("1 hour and 30 minutes", ((TextView) timeDialog.findViewById(R.id.timeTextView)).getText().toString());
        timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(90, TestSupport.prefs().getInt("lockLength", 0));

        AlertDialog confirmDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(timeDialog, confirmDialog);
        // The click ticks the ask-again box. Ticked, it stops the confirmation from being asked on
        // the next lock, which the second half of the test checks.
        confirmDialog.findViewById(R.id.askAgainCheckBox).performClick();
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes the oldest recorded start, so each assertion consumes one
        // start of the service.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlertDialog lockedDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.locked_dialog_title), shadowOf(lockedDialog).getTitle().toString());

        // The slider reopens on the saved length, and no confirmation is asked any more.
        activity.findViewById(R.id.fab).performClick();
        timeDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The slider reopens at progress 7, which matches the 90 minutes saved by the first run.
        assertEquals(7, ((SeekBar) timeDialog.findViewById(R.id.timeSeekBar)).getProgress());
        timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The latest dialog is still the slider, so no confirmation or other dialog was created
        // after this click.
        assertSame(timeDialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
