/*
 * Binds each App in the given list to a row showing its icon, name, lock checkbox and locked
 * label, with the presenter as the source and sink of lock state. Icons load asynchronously
 * through the shared ImageLoader from one JPEG per package in the private thumbnails directory,
 * and are desaturated to 40% when the app is locked. Toggling a checkbox restyles the row and
 * reports the package to the presenter. Binding attaches the listener first and then sets the
 * checkbox from the presenter, so a change from the recycled row's state restyles the row.
 */
package com.galdarel.clearlock.AppSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.clearlock.App;
import com.galdarel.clearlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * This Adapter controls the app list which the user can scroll through.
 */

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Backing list read by position; the adapter keeps the reference it was given rather than a
     * copy.
     */
    private List<App> appsList;
    private Context context;
    private AppSelectorPresenter presenter;
    private String thumbnailsDir;

    public AppListAdapter(AppSelectorPresenter presenter, Context context, List<App> appsList) {
        this.presenter = presenter;
        this.context = context;
        this.appsList = appsList;

        File f = context.getDir("thumbnails", Context.MODE_PRIVATE);
        thumbnailsDir = "file://" + f.getAbsolutePath() + "/";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout myRow = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_app, parent, false);
        return new ViewHolder(myRow);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        RelativeLayout myRow = holder.listItemLayout;

        // Set up our listItems views.
        final ImageView appIconImageView = (ImageView) myRow.findViewById(R.id.appIconImageView);
        final TextView appNameTextView = (TextView) myRow.findViewById(R.id.appNameTextView);
        final TextView blockedTextView = (TextView) myRow.findViewById(R.id.blockedTextView);
        final CheckBox lockCheckbox = (CheckBox) myRow.findViewById(R.id.lockedCheckbox);

        // Position is fixed at bind time and reused by both listeners below.
        String appName = appsList.get(position).getLabel();
        final String appPackage = appsList.get(position).getPackageName();

        //Set items that need to be set before icon loading is complete.
        appIconImageView.setImageDrawable(null);
        // Marks the app whose icon this row waits for
        appIconImageView.setTag(appPackage);
        appNameTextView.setText(appName);

        // Only onLoadingComplete acts; on failure or cancel the icon stays empty because it was
        // cleared above.
        ImageLoader.getInstance().loadImage(thumbnailsDir + appPackage + ".jpg", new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The load is asynchronous; a row rebound to another app before it completes
                // keeps its own icon.
                if (!appPackage.equals(appIconImageView.getTag())) return;
                Drawable appImageDrawable = new BitmapDrawable(context.getResources(), bitmap);
                // Lock state is read again at completion, so a checkbox toggled while the icon was
                // loading still gets the matching saturation.
                if (presenter.isItemChecked(appsList.get(position).getPackageName())) {
                    setSaturation(appImageDrawable, 0.4f);
                } else {
                    setSaturation(appImageDrawable, 1);
                }
                appIconImageView.setImageDrawable(appImageDrawable);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        /**
         * Be notified when the checkbox have been changed by the user.
         */
        lockCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Both branches touch the icon only once it has loaded; if it has not,
                // onLoadingComplete applies the saturation when the icon arrives.
                if (check) {
                    // Set icon to 40% saturation. Done here if the image loading lags.
                    if (appIconImageView.getDrawable() != null) {
                        appIconImageView.setImageDrawable(setSaturation(appIconImageView.getDrawable(), 0.4f));
                    }
                    // Strikethrough app name
                    appNameTextView.setEnabled(false);
                    // OR adds the strike-through flag while keeping the text's other paint flags.
                    appNameTextView.setPaintFlags(appNameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Turn on locked text.
                    blockedTextView.setVisibility(View.VISIBLE);

                    presenter.onItemChecked(appsList.get(position).getPackageName());


                } else {
                    if (appIconImageView.getDrawable() != null) {
                        appIconImageView.setImageDrawable(setSaturation(appIconImageView.getDrawable(), 1f));
                    }
                    appNameTextView.setEnabled(true);
                    // AND with the inverted flag clears only the strike-through bit.
                    appNameTextView.setPaintFlags(appNameTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    blockedTextView.setVisibility(View.GONE);

                    presenter.onItemUnchecked(appsList.get(position).getPackageName());

                }
            }
        });

        // The listener was replaced just above, so the previous binding's listener, with its old
        // position, cannot fire here. setChecked notifies only when the state differs from the
        // recycled row's, which restyles the row and reports to the presenter.
        lockCheckbox.setChecked(presenter.isItemChecked(appsList.get(position).getPackageName()));
    }

    /**
     * Sets the filter on the given drawable in place and returns that same drawable; saturation 1
     * leaves colours unchanged and 0.4 keeps 40% of it.
     */
    private Drawable setSaturation(Drawable drawable, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);
        return drawable;
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root row layout; onBindViewHolder finds the child views from it.
         */
        public RelativeLayout listItemLayout;

        public ViewHolder(RelativeLayout listItemLayout) {
            super(listItemLayout);
            this.listItemLayout = listItemLayout;
        }
    }
}
