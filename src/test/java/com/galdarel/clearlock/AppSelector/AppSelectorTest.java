/*
 * End-to-end Robolectric tests of the app selector on the main screen. Two launchable apps are
 * installed before each test, launch starts MainViewImpl and waits until both rows are bound, and
 * row finds a row by its shown label. The tests check several behaviours: checking a box blocks
 * the package in the blockedPackages set and strikes through its name, first run blocks defaults
 * with an undo snackbar, a late icon load skips a reused row, and the select-all menu item
 * toggles. Tests other than the first-run one set isFirstTime to false first, so first-run
 * blocking leaves their blocked set alone.
 */
package com.galdarel.clearlock.AppSelector;

import android.content.Context;
import android.graphics.Paint;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarel.clearlock.Main.MainViewImpl;
import com.galdarel.clearlock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.galdarel.clearlock.TestSupport.installApp;
import static com.galdarel.clearlock.TestSupport.launcher;
import static com.galdarel.clearlock.TestSupport.prefs;
import static com.galdarel.clearlock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSelectorTest {

    @Before
    public void installApps() throws Exception {
        // The two labels differ in case, so the sort order shows whether case is ignored.
        installApp("com.whatsapp", "WhatsApp", launcher());
        installApp("com.example.notes", "notes", launcher());
    }

    private MainViewImpl launch() throws Exception {
        final MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.appsList);
        // The list loads asynchronously; two children means both installed apps are bound and this
        // app itself is not listed.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        return activity;
    }

    private View row(MainViewImpl activity, String label) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.appsList);
        // Only attached children are searched, which is all of them once launch has seen two.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.appNameTextView)).getText().toString().equals(label)) return row;
        }
        throw new AssertionError("No row for " + label);
    }

    private Set<String> blocked() {
        // The empty default makes a missing key read as nothing blocked.
        return prefs().getStringSet("blockedPackages", new HashSet<String>());
    }

    @Test
    public void checkingAnAppBlocksItAndUncheckingFreesIt() throws Exception {
        // Marks first run as done so default blocking does not alter the set this test checks.
        prefs().edit().putBoolean("isFirstTime", false).commit();
        MainViewImpl activity = launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.appsList);
        // Sorted by label, whatever the case.
        assertEquals("notes", ((TextView) list.getChildAt(0).findViewById(R.id.appNameTextView)).getText().toString());

        View row = row(activity, "WhatsApp");
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.lockedCheckbox);
        TextView name = (TextView) row.findViewById(R.id.appNameTextView);
        // performClick toggles the box and runs its listener as a user tap would.
        checkBox.performClick();
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.blockedTextView).getVisibility());
        assertEquals(Collections.singleton("com.whatsapp"), blocked());

        checkBox.performClick();
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, row.findViewById(R.id.blockedTextView).getVisibility());
        assertTrue(blocked().isEmpty());

        // Blocks the app again, then relaunches to check that the choice persisted and is restored
        // on the boxes.
        checkBox.performClick();
        MainViewImpl reopened = launch();
        assertTrue(((CheckBox) row(reopened, "WhatsApp").findViewById(R.id.lockedCheckbox)).isChecked());
        assertFalse(((CheckBox) row(reopened, "notes").findViewById(R.id.lockedCheckbox)).isChecked());
    }

    @Test
    public void firstRunBlocksInstalledDefaultsWithUndo() throws Exception {
        // No isFirstTime flag is set, so this launch is a first run. Of the two installed apps,
        // only the first is expected in the default blocked set.
        MainViewImpl activity = launch();
        waitFor(() -> blocked().equals(Collections.singleton("com.whatsapp")));
        final Snackbar.SnackbarLayout[] snackbar = new Snackbar.SnackbarLayout[1];
        // The snackbar is found by walking the window's view tree; the one-element array lets the
        // lambda keep what it found.
        waitFor(() -> (snackbar[0] = findSnackbar(activity.getWindow().getDecorView())) != null);

        snackbar[0].findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Runs the main-thread work queued by the undo click before the result is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(blocked().isEmpty());
        assertFalse(((CheckBox) row(activity, "WhatsApp").findViewById(R.id.lockedCheckbox)).isChecked());

        // Relaunching is expected not to block the defaults again, so first run counts as over
        // once handled.
        launch();
        assertTrue(blocked().isEmpty());
    }

    /**
     * Checks that a slow icon load does not paint one app's icon onto a row already rebound to
     * another app.
     */
    @Test
    public void lateIconStaysOffARowReboundToAnotherApp() throws Exception {
        prefs().edit().putBoolean("isFirstTime", false).commit();
        MainViewImpl activity = launch();
        // Icon loads wait in a queue until the test runs them.
        final List<Runnable> loads = new CopyOnWriteArrayList<>();
        // The shared ImageLoader is torn down and rebuilt with executors that only queue tasks, so
        // the test decides when each load runs.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity)
                .taskExecutor(loads::add).taskExecutorForCachedImages(loads::add).build());
        try {
            // Removes the cached thumbnail file for the second app, so its row has no icon to
            // show.
            new File(activity.getDir("thumbnails", Context.MODE_PRIVATE), "com.whatsapp.jpg").delete();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.appsList);
            AppListAdapter adapter = (AppListAdapter) list.getAdapter();
            // A holder created directly and then bound twice behaves like one row being recycled.
            AppListAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            // The row shows notes, then WhatsApp (which has no icon) before notes' icon is loaded.
            adapter.onBindViewHolder(holder, 0);
            // Position 1 is the second app, since index 0 holds notes in sorted order.
            adapter.onBindViewHolder(holder, 1);
            // One queued task is expected per bind, so two must be waiting before either runs.
            waitFor(() -> loads.size() == 2);
            // The notes load finishes after the row was rebound, which is the race under test.
            for (Runnable load : loads) load.run();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // No drawable means the late notes icon was discarded and the row kept its own missing
            // icon.
            assertNull(((ImageView) holder.itemView.findViewById(R.id.appIconImageView)).getDrawable());
        } finally {
            // Destroys the queue-only loader so later tests do not inherit it.
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Depth-first search of the view tree that returns null when no snackbar is attached.
     */
    private static Snackbar.SnackbarLayout findSnackbar(View view) {
        if (view instanceof Snackbar.SnackbarLayout) return (Snackbar.SnackbarLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Snackbar.SnackbarLayout found = findSnackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void selectAllBlocksEveryListedAppThenClearsThem() throws Exception {
        prefs().edit().putBoolean("isFirstTime", false).commit();
        MainViewImpl activity = launch();

        // The same item selects all while some apps are unselected and deselects all afterwards,
        // and its title follows the state.
        shadowOf(activity).clickMenuItem(R.id.action_selectAll);
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.example.notes")), blocked());
        assertEquals(activity.getString(R.string.menu_deselect_all),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_selectAll).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_selectAll);
        assertTrue(blocked().isEmpty());
        assertEquals(activity.getString(R.string.menu_select_all),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_selectAll).getTitle().toString());
    }
}
