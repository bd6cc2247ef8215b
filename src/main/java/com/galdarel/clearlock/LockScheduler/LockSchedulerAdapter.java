/*
 * Shows each LockSession as a row with its name, a day summary and a from-till time range, with
 * all text formatted by the presenter. The edit button opens NewScheduleViewImpl with the
 * session's id in the extra sessionId. The list is the reference passed to the constructor, and
 * its size gives the row count.
 */
package com.galdarel.clearlock.LockScheduler;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.clearlock.NewSchedule.NewScheduleViewImpl;
import com.galdarel.clearlock.R;

import java.util.List;

public class LockSchedulerAdapter extends RecyclerView.Adapter<LockSchedulerAdapter.ViewHolder> {

    Context context;
    /**
     * Read by position on each bind; not copied.
     */
    List<LockSession> list;
    LockSchedulerPresenter presenter;

    public LockSchedulerAdapter(Context context, List<LockSession> list, LockSchedulerPresenter presenter) {
        this.context = context;
        this.list = list;
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RelativeLayout myRow = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_new_schedule, parent, false);
        return new ViewHolder(myRow);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RelativeLayout myRow = holder.listItemLayout;

        // Set up our listItems views.
        TextView nameTextView = (TextView) myRow.findViewById(R.id.nameTextView);
        TextView startTimeTextView = (TextView) myRow.findViewById(R.id.timeTextView);
        TextView durationTextView = (TextView) myRow.findViewById(R.id.durationTextView);
        // Row views are looked up again on every bind.
        ImageButton editButton = (ImageButton) myRow.findViewById(R.id.editImageButton);

        // Get textual date and time from timestamps.
        String days = presenter.formatDays(list.get(position).isRecurring(), list.get(position).getDays());
        String startTimeStamp = presenter.formatStartTime(list.get(position).getStartTime());
        // The end is the start timestamp plus the duration, shown as a time of day only.
        String endTimeStamp = presenter.formatEndTime(list.get(position).getStartTime(),
                list.get(position).getDuration());



        nameTextView.setText(list.get(position).getName());
        startTimeTextView.setText(days);
        // Words come from string resources, joined by single spaces. With start 09:00 and end
        // 11:00 the text is the from word, 09:00, the till word, then 11:00.
        durationTextView.setText(context.getString(R.string.adapter_from) + " " + startTimeStamp + " "
                + context.getString(R.string.adapter_till) + " " + endTimeStamp);


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editIntent = new Intent(context, NewScheduleViewImpl.class);
                // Uses the position captured at bind time; the session id travels under the extra
                // key sessionId.
                editIntent.putExtra("sessionId", list.get(position).getId());
                context.startActivity(editIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout listItemLayout;

        public ViewHolder(RelativeLayout listItemLayout) {
            super(listItemLayout);
            this.listItemLayout = listItemLayout;
        }
    }
}
