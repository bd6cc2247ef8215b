/*
 * Tests the schedule editor activity together with NewScheduleInteractorImpl. It covers filling in
 * and saving a new lock session, editing and then deleting a stored one, the delay of the alarm a
 * saved recurring session gets, and the placeholder returned for an unknown id. Sessions are read
 * back through the interactor's callback loader, and alarms are found by session id through
 * TestSupport.alarmFor, so each check goes through stored data. Day arrays stored by the
 * interactor run Monday first, while the on-screen day buttons follow the locale's first weekday.
 */
package com.galdarel.clearlock.NewSchedule;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.galdarel.clearlock.DayButton;
import com.galdarel.clearlock.LockScheduler.LockSession;
import com.galdarel.clearlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.galdarel.clearlock.TestSupport.alarmFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewScheduleTest {

    /**
     * These are the button ids in layout order. They are named Monday to Sunday, but under en-US
     * index 0 shows Sunday, as the first test asserts.
     */
    private static final int[] DAY_BUTTONS = {R.id.mondayButton, R.id.tuesdayButton, R.id.wednesdayButton,
            R.id.thursdayButton, R.id.fridayButton, R.id.saturdayButton, R.id.sundayButton};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance of this class for each test, so each test has its own interactor
     * over the test application.
     */
    private final NewScheduleInteractorImpl interactor = new NewScheduleInteractorImpl(app);

    /**
     * This relies on the callback having run before loadLockSessionsList returns. Otherwise the
     * returned list would still be empty and get(0) would fail.
     */
    static List<LockSession> sessions(NewScheduleInteractor interactor) {
        final List<LockSession> result = new ArrayList<>();
        interactor.loadLockSessionsList(list -> result.addAll(list));
        return result;
    }

    /**
     * Reads the selected state of the seven day buttons in layout order, leftmost first.
     */
    private static boolean[] selectedButtons(NewScheduleViewImpl activity) {
        boolean[] selected = new boolean[7];
        for (int i = 0; i < 7; i++) selected[i] = ((DayButton) activity.findViewById(DAY_BUTTONS[i])).isSelected();
        return selected;
    }

    @Test
    public void newScheduleIsFilledInAndSavedWithItsAlarm() {
        // The default locale, en-US, starts its week on Sunday: the buttons run Sunday first.
        NewScheduleViewImpl activity = Robolectric.setupActivity(NewScheduleViewImpl.class);
        boolean[] expected = new boolean[7];
        // Only today's button starts selected. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday),
        // so subtracting one gives its index in a Sunday-first row; for example, Wednesday is 4,
        // giving index 3.
        expected[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = true;
        assertArrayEquals(expected, selectedButtons(activity));
        // The button with the Monday id shows the row's first day, Sunday, as S.
        assertEquals("S", ((TextView) activity.findViewById(R.id.mondayButton)).getText().toString());

        Switch recurring = (Switch) activity.findViewById(R.id.recurringSwitch);
        recurring.setChecked(true);
        // Checking the recurring switch is what makes the row of days visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.daysLayout).getVisibility());
        // Only Monday and Wednesday (the second and fourth buttons).
        for (int i = 0; i < 7; i++) {
            // Only buttons whose state differs from the target are clicked, so each click toggles
            // that day into place. Indexes 1 and 3, Monday and Wednesday in this Sunday-first row,
            // end up selected, and today's button is cleared unless it is one of them.
            if (expected[i] != (i == 1 || i == 3)) activity.findViewById(DAY_BUTTONS[i]).performClick();
        }

        activity.findViewById(R.id.startDateTextView).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date only reaches the activity through updateDate followed by the positive button.
        // Only its year is asserted below.
        datePicker.updateDate(2030, Calendar.MARCH, 4);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.startTimeTextView).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 30);
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.durationTextView).performClick();
        AlertDialog durationDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the duration dialog finish its pending work before its slider is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) durationDialog.findViewById(R.id.timeSeekBar)).setProgress(7);
        durationDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Slider progress 7 is 90 minutes, and the field shows it in words.
        assertEquals("1 hour and 30 minutes", ((TextView) activity.findViewById(R.id.durationTextView)).getText().toString());

        // Saving from the menu stores the session and finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(activity.isFinishing());

        LockSession session = sessions(interactor).get(0);
        // No name was typed, so the stored name falls back to the new_schedule_no_name string.
        assertEquals(activity.getString(R.string.new_schedule_no_name), session.getName());
        assertTrue(session.isRecurring());
        // The stored order is Monday first: Monday is index 0 and Wednesday index 2, though they
        // were buttons 1 and 3 on screen.
        assertArrayEquals(new boolean[]{true, false, true, false, false, false, false}, session.getDays());
        Calendar start = Calendar.getInstance();
        start.setTime(new Date(session.getStartTime()));
        assertEquals(2030, start.get(Calendar.YEAR));
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        // Duration is stored in milliseconds: 90 × 60 × 1000 = 5,400,000.
        assertEquals(90 * 60 * 1000, session.getDuration());

        // The alarm's saved intent carries the length in minutes, 90, and an isAlarm extra set to
        // true.
        Intent alarm = shadowOf(alarmFor(session.getId()).operation).getSavedIntent();
        assertEquals(90, alarm.getIntExtra("lockLength", 0));
        assertTrue(alarm.getBooleanExtra("isAlarm", false));
    }

    @Test
    public void editorShowsTheSessionThenUpdatesOrDeletesIt() {
        // In Monday-first order these are Saturday and Sunday.
        boolean[] days = {false, false, false, false, false, true, true};
        Date start = new Date(System.currentTimeMillis() + 3600000);
        interactor.saveLockSession("Evening", true, days, start, 30 * 60 * 1000);
        // The interactor assigns the id on save, so the test reads it back rather than assuming a
        // value.
        int id = sessions(interactor).get(0).getId();

        // The sessionId extra opens the editor on that stored session instead of a blank form.
        Intent intent = new Intent(app, NewScheduleViewImpl.class).putExtra("sessionId", id);
        NewScheduleViewImpl activity = Robolectric.buildActivity(NewScheduleViewImpl.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.nameEditText);
        assertEquals("Evening", name.getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.recurringSwitch)).isChecked());
        // Sunday first: Sunday, then Saturday last.
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, true}, selectedButtons(activity));
        // The stored 30 × 60 × 1000 ms is shown back as 30 minutes.
        assertEquals("30 minutes", ((TextView) activity.findViewById(R.id.durationTextView)).getText().toString());
        // The delete button is visible when an existing session is being edited.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteButton).getVisibility());

        name.setText("Weekend");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        LockSession session = sessions(interactor).get(0);
        assertEquals("Weekend", session.getName());
        // Days the edit did not touch are stored unchanged, and the alarm is still set for the
        // same id after the update.
        assertArrayEquals(days, session.getDays());
        assertNotNull(alarmFor(id));

        // A new activity is built on the same intent because the previous one finished when it
        // saved.
        activity = Robolectric.buildActivity(NewScheduleViewImpl.class, intent).setup().get();
        activity.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The effects of the delete are checked only after idling the main looper, because they
        // need not happen inside the click itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sessions(interactor).isEmpty());
        // Deleting the session also cancels its alarm.
        assertNull(alarmFor(id));
        assertTrue(activity.isFinishing());
    }

    /**
     * Saves a one-minute recurring session and returns how far away its alarm is on the
     * elapsed-realtime clock. The newest session is taken to be the last one in the list.
     */
    private long alarmDelay(boolean[] days, long startTime) {
        interactor.saveLockSession("x", true, days, new Date(startTime), 60000);
        List<LockSession> saved = sessions(interactor);
        return alarmFor(saved.get(saved.size() - 1).getId()).triggerAtTime - SystemClock.elapsedRealtime();
    }

    @Test
    public void alarmGoesOffOnTheNextSelectedDayAtTheStartTime() {
        // Each check allows 5 s of slack for time that passes between now and the save.
        long hour = 3600000, day = 24 * hour, now = System.currentTimeMillis();
        boolean[] everyDay = {true, true, true, true, true, true, true};
        // With every day selected, a start one hour ahead fires in an hour. A start one hour past
        // fires tomorrow, 24 h − 1 h = 23 h from now.
        assertEquals(hour, alarmDelay(everyDay, now + hour), 5000);
        assertEquals(day - hour, alarmDelay(everyDay, now - hour), 5000);
        // The day before the one on which the start time next comes, Monday first
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now + hour);
        boolean[] dayBefore = new boolean[7];
        // Converts the Sunday-first DAY_OF_WEEK into the Monday-first index of the day before. For
        // example, Wednesday is 4, and (4 + 4) % 7 = 1 is Tuesday; Sunday is 1, and gives 5,
        // Saturday. With only that day selected, the next match is six days after the start's day,
        // so the delay is 6 days plus an hour.
        dayBefore[(next.get(Calendar.DAY_OF_WEEK) + 4) % 7] = true;
        assertEquals(6 * day + hour, alarmDelay(dayBefore, now + hour), 5000);
        // No selected day, or no such session: no alarm at all
        interactor.saveLockSession("none", true, new boolean[7], new Date(now + hour), 60000);
        List<LockSession> saved = sessions(interactor);
        // A recurring session with no day selected is still saved, but it gets no alarm.
        assertNull(alarmFor(saved.get(saved.size() - 1).getId()));
        // Renewing the alarm for an id with no session schedules nothing, and the call does not
        // throw.
        interactor.renewAlarm(42);
        assertNull(alarmFor(42));
    }

    @Test
    public void missingSessionComesBackEmpty() {
        // An unknown id gives a placeholder session rather than null: id -1, an empty name, and
        // not recurring.
        LockSession session = interactor.getSessionWithId(42);
        assertEquals(-1, session.getId());
        assertEquals("", session.getName());
        assertFalse(session.isRecurring());
    }
}
