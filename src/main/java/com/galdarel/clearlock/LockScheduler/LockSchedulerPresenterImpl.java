/*
 * Loads lock sessions through NewScheduleInteractor on resume and turns their fields into display
 * text using the device's date and time formats. The interactor calls back onListLoaded, which
 * hands the view either the list or its empty state. formatDays reads seven day flags, Monday
 * first, and collapses common patterns into single phrases before falling back to an every list.
 */
package com.galdarel.clearlock.LockScheduler;

import android.content.Context;

import com.galdarel.clearlock.NewSchedule.NewScheduleInteractor;
import com.galdarel.clearlock.NewSchedule.NewScheduleInteractorImpl;
import com.galdarel.clearlock.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LockSchedulerPresenterImpl implements LockSchedulerPresenter, OnListLoadedListener {

    LockSchedulerView view;
    NewScheduleInteractor interactor;
    Context context;

    public LockSchedulerPresenterImpl(Context context, LockSchedulerView view) {
        this.view = view;
        this.context = context;
        interactor = new NewScheduleInteractorImpl(context);
    }


    @Override
    public boolean isUserPro() {
        // Returns true regardless of any state.
        return true;
    }

    @Override
    public void onViewResume() {
        interactor.loadLockSessionsList(this);
    }

    @Override
    public String formatDate(long dateLong) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        return dateFormat.format(new Date(dateLong));
    }

    @Override
    public String formatStartTime(long dateLong) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        return timeFormat.format(new Date(dateLong));
    }

    @Override
    public String formatEndTime(long startTime, int duration) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(startTime));
        // Duration is in milliseconds, so start 09:00 plus 7,200,000 gives 11:00. Only the time is
        // shown, so 23:00 plus two hours reads 01:00.
        calendar.add(Calendar.MILLISECOND, duration);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        return timeFormat.format(calendar.getTime());
    }

    @Override
    public String formatDays(boolean recurring, boolean[] days) {
        // Index 0 is Monday through 6 Sunday, matching the days array, which must hold at least
        // seven flags.
        String[] daysName = new String[]{
                context.getString(R.string.day_monday),
                context.getString(R.string.day_tuesday),
                context.getString(R.string.day_wednesday),
                context.getString(R.string.day_thursday),
                context.getString(R.string.day_friday),
                context.getString(R.string.day_saturday),
                context.getString(R.string.day_sunday)};
        String result = "";

        // A one-off session shows the first flagged day, or an empty string when none is set.
        if (!recurring) {
            for (int i = 0; i < 7; i++) {
                if (days[i]) {
                    result = daysName[i];
                    break;
                }
            }
        } else {
            int numberOfDays = 0;
            for (int i = 0; i < 7; i++) {
                if (days[i]) numberOfDays++;
            }
            // The weekend and weekday phrases apply only when exactly those days are set, for
            // example Saturday and Sunday with nothing else.
            if (numberOfDays == 7) result = context.getString(R.string.day_every_day);
            else if (numberOfDays == 2 && days[5] && days[6])
                result = context.getString(R.string.day_every_weekend);
            else if (numberOfDays == 5 && days[0] && days[1] && days[2] && days[3] && days[4])
                result = context.getString(R.string.day_every_weekday);
            else {
                // Abbreviate day names when more than two days are listed.
                int daySplit = 3;
                // With three-letter abbreviation each name must be at least three characters long
                // or substring throws; -1 makes the loop use each full name.
                if (numberOfDays <= 2) daySplit = -1;
                StringBuilder res = new StringBuilder(context.getString(R.string.day_every) + " ");
                for (int i = 0, splitLength = daySplit; i < 7; i++) {
                    if (daySplit == -1) splitLength = daysName[i].length();
                    if (days[i]) {
                        // The count left picks the joiner. With English names, Mon, Wed and Fri
                        // append "Mon, " at 2 left, "Wed and " at 1 and "Fri, " at 0, ending "Mon,
                        // Wed and Fri" after trimming. A single recurring Monday gives every
                        // Monday.
                        numberOfDays--;
                        if (numberOfDays == 1)
                            res.append(daysName[i].substring(0, splitLength) + " " + context.getString(R.string.day_and) + " ");
                        else
                            res.append(daysName[i].substring(0, splitLength) + ", ");
                    }
                }
                // Drops the trailing ", " after the last day, or with no days the space after the
                // "every" prefix.
                result = res.toString().replaceFirst(",? $", "");
            }
        }
        return result;
    }

    @Override
    public void onListLoaded(List<LockSession> list) {
        // An empty list shows the no-session state instead of rows.
        if (list.size() == 0) view.showNoSession();
        else view.setList(list);
    }
}
