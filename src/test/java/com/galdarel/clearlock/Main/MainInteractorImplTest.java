/*
 * Checks how MainInteractorImpl decides whether a lock is running. Each check writes a
 * lockLastTime value into the default shared preferences and then asks a fresh interactor's
 * isLockTime.
 */
package com.galdarel.clearlock.Main;

import com.galdarel.clearlock.TestSupport;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainInteractorImplTest {

    /**
     * commit() writes synchronously, so the value is stored before the interactor reads it. A new
     * interactor per call keeps any state from carrying over between checks.
     */
    private boolean isLockTimeWithLastTick(String lockLastTime) {
        TestSupport.prefs().edit().putString("lockLastTime", lockLastTime).commit();
        return new MainInteractorImpl(RuntimeEnvironment.getApplication(), null).isLockTime();
    }

    @Test
    public void lockTimeLastsFiveSecondsAfterTheServicesLastTick() {
        // An empty value reads as not locked. A Gson-encoded date 3 s old falls inside the
        // five-second window, and one 7 s old falls past it.
        assertFalse(isLockTimeWithLastTick(""));
        assertTrue(isLockTimeWithLastTick(new Gson().toJson(new Date(System.currentTimeMillis() - 3000))));
        assertFalse(isLockTimeWithLastTick(new Gson().toJson(new Date(System.currentTimeMillis() - 7000))));
    }
}
