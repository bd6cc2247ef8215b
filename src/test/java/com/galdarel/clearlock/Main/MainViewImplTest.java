package com.galdarel.clearlock.Main;

import android.widget.TextView;

import com.galdarel.clearlock.AppSelector.AppSelectorViewImpl;
import com.galdarel.clearlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainViewImplTest {

    @Test
    public void launchShowsAppSelectorSection() {
        MainViewImpl activity = Robolectric.setupActivity(MainViewImpl.class);

        assertEquals(activity.getString(R.string.main_subtitle),
                ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentByTag("appSelector") instanceof AppSelectorViewImpl);
        assertTrue(activity.getFragmentManager().findFragmentByTag("appSelector").isAdded());
    }
}
