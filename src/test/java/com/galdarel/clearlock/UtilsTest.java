/*
 * Pins down Utils' wording of minute counts and the slider scale. It checks that the
 * progress-to-minutes mapping works in both directions at each step boundary.
 */
package com.galdarel.clearlock;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatMinutesInWords() {
        Context context = RuntimeEnvironment.getApplication();
        // Zero minutes is worded as less than a minute, whole hours drop the minutes part, and the
        // plural is used from 2 on.
        assertEquals("less than a minute", Utils.formatMinutes(context, 0));
        assertEquals("1 minute", Utils.formatMinutes(context, 1));
        assertEquals("59 minutes", Utils.formatMinutes(context, 59));
        assertEquals("1 hour", Utils.formatMinutes(context, 60));
        assertEquals("1 hour and 5 minutes", Utils.formatMinutes(context, 65));
        assertEquals("3 hours", Utils.formatMinutes(context, 180));
        assertEquals("2 hours and 30 minutes", Utils.formatMinutes(context, 150));
    }

    @Test
    public void sliderPositionsAndMinutesMapBothWaysAtStepBoundaries() {
        // The step size changes at these pairs: 10 minutes from 10 to 60, then 15 up to 120, 30 up
        // to 240, 60 up to 480, then 120 (progress 18 is 600).
        int[][] progressToMinutes = {{0, 10}, {5, 60}, {6, 75}, {9, 120}, {10, 150}, {13, 240}, {14, 300}, {17, 480}, {18, 600}};
        for (int[] pair : progressToMinutes) {
            assertEquals(pair[1], Utils.fromProgressToMinutes(pair[0]));
            assertEquals(pair[0], Utils.fromMinutesToProgress(pair[1]));
        }
        // Inside a step it rounds down.
        assertEquals(6, Utils.fromMinutesToProgress(89));
    }
}
