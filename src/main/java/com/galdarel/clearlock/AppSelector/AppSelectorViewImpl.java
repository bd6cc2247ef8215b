/*
 * Fragment that shows a loading indicator until the presenter delivers the app list, then swaps in
 * a RecyclerView backed by AppListAdapter. It builds the presenter in onCreateView with the
 * current first-run flag, so setIsFirstTime must be called before the view is created to take
 * effect. It also initialises the shared ImageLoader, which the adapter needs before binding rows.
 * List and visibility updates are posted to the UI thread and dropped when no activity is
 * attached. Select-all and snackbar undo are forwarded to the presenter.
 */
package com.galdarel.clearlock.AppSelector;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarel.clearlock.App;
import com.galdarel.clearlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * This is the view of the app selection MVP.
 * It handles the user interaction and the views.
 */

public class AppSelectorViewImpl extends Fragment implements AppSelectorView {

    /**
     * Read only in onCreateView, when the presenter is built.
     */
    private boolean isFirstTime = false;

    private AppSelectorPresenter presenter;
    private ProgressBar loadingBar;
    private TextView loadingTextView;
    private RecyclerView appList;
    private AppListAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_selector, container, false);

        // Initiate presenter, pass through activity and init flag.
        presenter = new AppSelectorPresenterImpl(getActivity(), this, isFirstTime);

        // Configure ImageLoader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Find views
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
        loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);
        appList = (RecyclerView) view.findViewById(R.id.appsList);

        // Initiate the list.
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        // Row changes do not alter the RecyclerView's own size, which lets it skip relayout on
        // adapter updates.
        appList.setHasFixedSize(true);
        appList.setLayoutManager(lm);

        // Runs after the RecyclerView and loading views are found, since setList and showList use
        // them.
        presenter.onViewCreate();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onViewStart();
    }

    @Override
    public void setList(final List<App> appsList) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each delivered list gets a new adapter, replacing any earlier one.
                    adapter = new AppListAdapter(presenter, getActivity(), appsList);
                    appList.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    public void showList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadingBar.setVisibility(View.GONE);
                    loadingTextView.setVisibility(View.GONE);
                    appList.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void showSnackbar() {
        // getString and getView need the fragment attached to an activity with a view; otherwise
        // the snackbar is skipped.
        if ((isAdded() && !isDetached() && !isRemoving())) {
            Snackbar snackbar = Snackbar
                    .make(getView(), getString(R.string.app_selector_snackbar_text), Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.app_selector_snackbar_undo, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.undoBlockDefaults();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void invalidateAdapter() {
        // Before the first list arrives there is no adapter, and this does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectAllSelected() {
        presenter.selectAllPressed();
    }

    @Override
    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
