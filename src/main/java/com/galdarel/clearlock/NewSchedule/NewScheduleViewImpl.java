/*
 * Runs the screen for creating or editing a schedule, as the view side of a view-presenter pair:
 * it binds the widgets, forwards user edits to the presenter, and offers setters the presenter
 * calls to fill the form. onCreate builds the presenter, passes it any session id from the intent,
 * binds views and listeners, and calls presenter.onViewCreate only at the end, once every widget
 * the setters touch exists. The duration is held twice on durationTextView: the formatted text for
 * display and the seek-bar progress in its tag, which saving and the duration dialog read back.
 * Save gathers every field, hands them to the presenter and closes the screen.
 */
package com.galdarel.clearlock.NewSchedule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galdarel.clearlock.DayButton;
import com.galdarel.clearlock.R;
import com.galdarel.clearlock.Utils;

public class NewScheduleViewImpl extends AppCompatActivity implements NewScheduleView {

    private NewSchedulePresenter presenter;

    private EditText nameEditText;
    private Switch recurringSwitch;
    private LinearLayout daysLayout;
    /**
     * Ordered Monday to Sunday; index i in selectDay, setDayLabels and the saved days array all
     * refer to this order.
     */
    private DayButton[] dayButtons;
    private TextView startDateTextView;
    private TextView startTimeTextView;
    private TextView durationTextView;
    private View divider;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_schedule);

        presenter = new NewSchedulePresenterImpl(this, this);

        Intent intent = getIntent();
        // An id is set only when the caller supplied "sessionId"; -1 is just the value getIntExtra
        // falls back to if that extra is not an int.
        if (intent.hasExtra("sessionId")) {
            presenter.setId(intent.getIntExtra("sessionId", -1));
        }

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        recurringSwitch = (Switch) findViewById(R.id.recurringSwitch);
        daysLayout = (LinearLayout) findViewById(R.id.daysLayout);
        DayButton mondayButton = (DayButton) findViewById(R.id.mondayButton);
        DayButton tuesdayButton = (DayButton) findViewById(R.id.tuesdayButton);
        DayButton wednesdayButton = (DayButton) findViewById(R.id.wednesdayButton);
        DayButton thursdayButton = (DayButton) findViewById(R.id.thursdayButton);
        DayButton fridayButton = (DayButton) findViewById(R.id.fridayButton);
        DayButton saturdayButton = (DayButton) findViewById(R.id.saturdayButton);
        DayButton sundayButton = (DayButton) findViewById(R.id.sundayButton);
        dayButtons = new DayButton[] {
                mondayButton,
                tuesdayButton,
                wednesdayButton,
                thursdayButton,
                fridayButton,
                saturdayButton,
                sundayButton
        };

        startDateTextView = (TextView) findViewById(R.id.startDateTextView);
        startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);

        durationTextView = (TextView) findViewById(R.id.durationTextView);
        divider = findViewById(R.id.divider);
        deleteButton = (Button) findViewById(R.id.deleteButton);


        recurringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The day row is visible only while the switch is on. setChecked from setRepeating
                // also fires this listener when the state changes, so a presenter-loaded recurring
                // schedule reveals its days too.
                if (isChecked)
                    daysLayout.setVisibility(View.VISIBLE);
                else
                    daysLayout.setVisibility(View.GONE);
            }
        });
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        presenter.onStartDateSet(year, monthOfYear, dayOfMonth);
                    }
                };

                // The presenter parses the shown date text into year, month and day, so the picker
                // opens on the current value.
                int[] date = presenter.getDate(startDateTextView.getText().toString());
                DatePickerDialog dialog = new DatePickerDialog(NewScheduleViewImpl.this, listener, date[0], date[1], date[2]);
                dialog.show();
            }
        });
        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        presenter.onStartTimeSet(hourOfDay, minute);
                    }
                };

                int[] time = presenter.getTime(startTimeTextView.getText().toString());
                // The picker follows the device's 12- or 24-hour setting.
                TimePickerDialog dialog = new TimePickerDialog(NewScheduleViewImpl.this, listener, time[0], time[1], DateFormat.is24HourFormat(getApplicationContext()));
                dialog.show();
            }
        });
        durationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion and finish happen only on the positive button; cancel has no listener
                // and just dismisses.
                new android.app.AlertDialog.Builder(NewScheduleViewImpl.this)
                        .setTitle("Are you sure you want to delete this session?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("Delete it", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             presenter.deleteSession();
                             NewScheduleViewImpl.this.finish();
                         }
                     }).show();
            }
        });

        // Kept last so the presenter's setters hit widgets that are already bound and listeners
        // that are already attached.
        presenter.onViewCreate();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            String name = nameEditText.getText().toString();
            boolean recurring = recurringSwitch.isChecked();
            // Collected even when recurring is off; days[i] mirrors dayButtons[i], Monday first.
            boolean[] days = new boolean[7];
            for (int i = 0; i < 7; i++)
                days[i] = dayButtons[i].isSelected();
            String startDate = (String) startDateTextView.getText();
            String startTime = (String) startTimeTextView.getText();
            // The tag holds seek-bar progress, not minutes, and must already be an Integer set by
            // setDuration or the duration dialog. Utils turns it into minutes, then *60*1000 gives
            // milliseconds, e.g. 30 minutes becomes 1,800,000.
            int duration = Utils.fromProgressToMinutes((int) durationTextView.getTag()) * 60 * 1000;

            presenter.saveNewSchedule(name, recurring, days, startDate, startTime, duration);
            finish();
        } else if (id == android.R.id.home) {
            // Up navigation leaves without saving.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDate(String date) {
        startDateTextView.setText(date);
    }

    @Override
    public void setName(String name) {
        nameEditText.setText(name);
    }

    @Override
    public void setRepeating(boolean isRepeating) {
        recurringSwitch.setChecked(isRepeating);
    }

    @Override
    public void setTime(String time) {
        startTimeTextView.setText(time);
    }

    /**
     * day is an index 0..6 into the Monday-first array; it only selects, and nothing here clears a
     * selection.
     */
    @Override
    public void selectDay(int day) {
        dayButtons[day].setSelected(true);
    }

    @Override
    public void setDayLabels(String[] labels) {
        // labels needs at least seven entries, in Monday-first order.
        for (int i = 0; i < 7; i++) {
            dayButtons[i].setText(labels[i]);
        }
    }

    @Override
    public void setDuration(String duration, int progress) {
        durationTextView.setText(duration);
        durationTextView.setTag(progress);
    }

    @Override
    public void showDeleteButton() {
        // Divider and delete button are shown together.
        divider.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }


    /**
     * Shows a seek-bar dialog for the duration, starting from the current tag progress, and writes
     * the result back to durationTextView only when the positive button is pressed.
     */
    private void showTimePickerDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_timepicker, null);

        AlertDialog.Builder timePickerBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.time_dialog_title)
                .setView(dialogView)
                .setPositiveButton(R.string.new_schedule_set_duration, null)
                .setNegativeButton(getResources().getString(android.R.string.cancel), null);

        // show() must run before the findViewById and getButton calls below, because the dialog's
        // content and buttons exist only after it is shown.
        final AlertDialog timePickerDialog = timePickerBuilder.create();
        timePickerDialog.show();

        final TextView timeTextView = (TextView) timePickerDialog.findViewById(R.id.timeTextView);
        final SeekBar timeSeekBar = (SeekBar) timePickerDialog.findViewById(R.id.timeSeekBar);
        // The posted runnable runs after this method returns, so it comes after setProgress(5)
        // below. For a stored progress of 12, the label first shows the value for progress 5, and
        // then the seek bar moves to 12.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                timeSeekBar.setProgress((int) durationTextView.getTag());
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label tracks every change, converting progress to minutes before formatting.
                timeTextView.setText(Utils.formatMinutes(getApplicationContext(), Utils.fromProgressToMinutes(progress)));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Fires the listener above so the label has text before the posted restore runs.
        timeSeekBar.setProgress(5);


        // The positive button was created with a null listener; a listener is attached here so the
        // chosen value is stored before the dialog is dismissed.
        Button okButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes text and tag together, the same pair setDuration keeps.
                durationTextView.setText(Utils.formatMinutes(getApplicationContext(), Utils.fromProgressToMinutes(timeSeekBar.getProgress())));
                durationTextView.setTag(timeSeekBar.getProgress());
                timePickerDialog.dismiss();
            }
        });
    }
}
