package com.galdarel.clearlock.NewSchedule;

import android.content.Context;
import android.util.Log;

import com.galdarel.clearlock.LockScheduler.LockSession;
import com.galdarel.clearlock.R;
import com.galdarel.clearlock.Utils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * @file NewSchedulePresenterImpl.java
 *
 * An implementation that interacts with the Model and the (View) Activity of the NewSchedule MVP
 */

public class NewSchedulePresenterImpl implements NewSchedulePresenter {

    private Context context;
    private NewScheduleView view;
    private NewScheduleInteractor interactor;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private int id = -1;
    private LockSession session;

    /**
     * Constructor
     *
     * @param context The context
     * @param view    The view
     */
    public NewSchedulePresenterImpl(Context context, NewScheduleView view){
        this.context = context;
        this.view = view;
        interactor = new NewScheduleInteractorImpl(context);
        // Instances of date formatter
        dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    @Override
    public void onViewCreate() {
        // Set the default date
        view.setDate(dateFormat.format(new Date()));
        // Set the default time
        view.setTime(timeFormat.format(new Date()));
        // Get day abbreviations
        String[] dayLabels = new String[7];
        dayLabels[0] = context.getString(R.string.day_initial_monday);
        dayLabels[1] = context.getString(R.string.day_initial_tuesday);
        dayLabels[2] = context.getString(R.string.day_initial_wednesday);
        dayLabels[3] = context.getString(R.string.day_initial_thursday);
        dayLabels[4] = context.getString(R.string.day_initial_friday);
        dayLabels[5] = context.getString(R.string.day_initial_saturday);
        dayLabels[6] = context.getString(R.string.day_initial_sunday);
        // If the first day of week is Sunday, then move Sunday to first position
        if (interactor.isWeekStartingOnSunday()) {
            view.setDayLabels(new String[]{dayLabels[6], dayLabels[0], dayLabels[1],
                    dayLabels[2], dayLabels[3], dayLabels[4], dayLabels[5]});
        } else {
            view.setDayLabels(dayLabels);
        }
        // id stays -1 until setId is called, so -1 means a new schedule and anything else means
        // editing the loaded session.
        if (id == -1) {
            // Empty schedule
            // Today's Monday-first index moves one on where the buttons start on Sunday
            int today = interactor.getDayOfWeek();
            view.selectDay(interactor.isWeekStartingOnSunday() ? (today + 1) % 7 : today);
            // set the time (to 1 hour default)
            view.setDuration(Utils.formatMinutes(context, 60), Utils.fromMinutesToProgress(60));
        } else {
            // Repopulate existing schedule
            view.setName(session.getName());
            view.setRepeating(session.isRecurring());
            boolean[] days = session.getDays();
            // Stored days run Monday to Sunday; the view shows Sunday first when the locale week
            // starts on Sunday, so Sunday moves to index 0. This shifts the session's own array in
            // place.
            if (interactor.isWeekStartingOnSunday()) {
                // Get last day of the week
                boolean last = days[6];
                // Shift all days, so there's a slot empty at the first index
                for (int i = 5; i >= 0; i--) {
                    // Copying from the end backwards keeps each value from being overwritten
                    // before it is moved.
                    days[i + 1] = days[i];
                }
                // Set the last day of the week at the first index
                days[0] = last;
            }
            // Loop through all days, checking which ones this schedule occurs on
            for (int i = 0; i < 7; i++) {
                if (days[i]) {
                    view.selectDay(i);
                }
            }
            view.setDate(dateFormat.format(new Date(session.getStartTime())));
            view.setTime(timeFormat.format(new Date(session.getStartTime())));
            // Duration is stored in milliseconds and shown in minutes; 3,600,000 ms becomes 60.
            view.setDuration(Utils.formatMinutes(context, session.getDuration() / 60 / 1000),
                    Utils.fromMinutesToProgress(session.getDuration() / 60 / 1000));
            view.showDeleteButton();
        }
    }

    @Override
    public void onStartDateSet(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        String date = dateFormat.format(calendar.getTime());
        // Set the text on the startDate button
        view.setDate(date);
    }

    @Override
    public void onStartTimeSet(int hourOfDay, int minute) {
        // Only hour and minute matter here; the date part is a placeholder that timeFormat does
        // not show.
        GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
        String time = timeFormat.format(calendar.getTime());
        // Set the text on the start time button
        view.setTime(time);
    }

    @Override
    public void saveNewSchedule(String name, boolean recurring, boolean[] days, String startDate, String startTime, int duration) {
        // An empty name is replaced by a localized default, so the stored name is never empty; a
        // null name would throw here.
        if (name.isEmpty()) name = context.getString(R.string.new_schedule_no_name);
        // If the first day of week is Sunday, then move Sunday to last position
        if (Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY) {
            // Get first day of the week
            boolean first = days[0];
            // Shift all days, so there's a slot empty at the last index
            for (int i = 0; i < 6; i++) {
                // Copying from the front forwards keeps each value safe before it is overwritten;
                // index 0 is saved first.
                days[i] = days[i + 1];
            }
            // Set the first day of the week at the last index
            days[6] = first;
        }
        // Returns null if either string fails to parse, and the interactor calls getTime on it, so
        // unparseable text throws there.
        Date startTimeDate = joinDayAndTime(startDate, startTime);
        if (id == -1) {
            // Log new lock session event
            Answers.getInstance().logCustom(new CustomEvent("Adding new session"));
            interactor.saveLockSession(name, recurring, days, startTimeDate, duration);
        } else {
            // Log editing a lock session event
            Answers.getInstance().logCustom(new CustomEvent("Editing a session"));
            interactor.updateLockSession(id, name, recurring, days, startTimeDate, duration);
        }
    }

    @Override
    public int[] getDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(date));
            return new int[]{calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)};
        } catch (ParseException e) {
            return new int[0];
        }
    }

    @Override
    public int[] getTime(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeFormat.parse(time));
            return new int[]{calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)};
        } catch (ParseException e) {
            return new int[0];
        }
    }

    @Override
    public void setId(int id) {
        this.id = id;
        // The session is loaded right away so onViewCreate can fill the form; setId must run
        // before onViewCreate when editing.
        session = interactor.getSessionWithId(id);
    }

    @Override
    public void deleteSession() {
        Answers.getInstance().logCustom(new CustomEvent("Deleting a session"));
        interactor.deleteSessionWithId(id);
    }

    private Date joinDayAndTime(String startDate, String startTime) {
        try {
            // Parse date and time
            Date date = dateFormat.parse(startDate);
            Date time = timeFormat.parse(startTime);
            // Want to join both date and time into one datetime
            Calendar startDateCalendar = Calendar.getInstance();
            Calendar startTimeCalendar = Calendar.getInstance();
            startDateCalendar.setTime(date);
            startTimeCalendar.setTime(time);
            // Get numbers for these components of date (we only need the date part, not time)
            int year = startDateCalendar.get(Calendar.YEAR);
            int month = startDateCalendar.get(Calendar.MONTH);
            int day = startDateCalendar.get(Calendar.DAY_OF_MONTH);
            // Get the time part of start time
            int hour = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = startTimeCalendar.get(Calendar.MINUTE);
            // Use the date from start date, and time from start time
            GregorianCalendar startDateTime = new GregorianCalendar(year, month, day, hour, minute);
            return startDateTime.getTime();
        } catch (ParseException e) {
            Log.e("Parsing dates", "We screwed up");
            return null;
        }
    }

}
