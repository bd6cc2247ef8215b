/*
 * Fragment that shows scheduled lock sessions in a vertical list, or a no-sessions message
 * instead. It builds its presenter in onCreateView, and on every onResume asks the presenter to
 * reload. The presenter answers by calling setList or showNoSession, which swap visibility between
 * the list and the message. Each setList installs a fresh adapter that holds the presenter, so row
 * actions go back to it.
 */
package com.galdarel.clearlock.LockScheduler;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarel.clearlock.R;

import java.util.List;

/**
 * Lists the scheduled lock sessions, or says there are none; reloaded each time it resumes.
 */
public class LockSchedulerViewImpl extends Fragment implements LockSchedulerView {

    private LockSchedulerPresenter presenter;
    private RecyclerView sessionsList;
    private TextView noSessionsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_scheduler, container, false);

        // onResume calls this presenter, so it relies on onCreateView having run first, which the
        // fragment lifecycle provides.
        presenter = new LockSchedulerPresenterImpl(getActivity(), this);

        sessionsList = (RecyclerView) view.findViewById(R.id.sessionsList);
        noSessionsTextView = (TextView) view.findViewById(R.id.noSessionsTextView);
        sessionsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    @Override
    public void setList(List<LockSession> list) {
        sessionsList.setAdapter(new LockSchedulerAdapter(getActivity(), list, presenter));
        sessionsList.setVisibility(View.VISIBLE);
        noSessionsTextView.setVisibility(View.GONE);
    }

    @Override
    public void showNoSession() {
        noSessionsTextView.setVisibility(View.VISIBLE);
        sessionsList.setVisibility(View.GONE);
    }
}
