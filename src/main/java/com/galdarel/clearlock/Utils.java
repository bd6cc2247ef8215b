/*
 * Holds static helpers: an API-level check, readable text for a number of minutes, and a pair of
 * conversions between a slider position and a lock length in minutes.
 */
package com.galdarel.clearlock;

import android.content.Context;
import android.os.Build;

public class Utils {

    /**
     * True on API 21 and later.
     */
    public static boolean shouldUseNewMethod(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Builds the text from string resources: 135 gives hours 2 and leftMinutes 15, so "2 <hours>
     * <and> 15 <minutes>"; exactly 60 uses the one-hour string alone.
     */
    public static String formatMinutes(Context context, int minutes) {
        String formattedText;

        if (minutes < 60) {

            if (minutes == 0) {
                formattedText = context.getString(R.string.time_less_than_one_minute);
            } else if (minutes == 1) {
                formattedText = context.getString(R.string.time_one_minute);
            } else {
                formattedText = minutes + " " + context.getString(R.string.time_minutes);
            }

        } else {

            int hours = minutes / 60;
            int leftMinutes = minutes - hours * 60;

            if (leftMinutes == 0) {
                if (hours == 1) {
                    formattedText = context.getString(R.string.time_one_hour);
                } else {
                    formattedText = hours + " " + context.getString(R.string.time_hours);
                }
            } else {
                if (hours == 1) {
                    formattedText = context.getString(R.string.time_one_hour) + " " +
                            context.getString(R.string.time_and) + " " + leftMinutes +
                            " " + context.getString(R.string.time_minutes);
                } else {
                    formattedText = hours + " " + context.getString(R.string.time_hours) + " " +
                            context.getString(R.string.time_and) + " " + leftMinutes +
                            " " + context.getString(R.string.time_minutes);
                }
            }
        }

        return formattedText;
    }

    public static int fromProgressToMinutes(int progress) {

        // Position 0 maps to 10 minutes, not 0, and the steps grow with the range. Position 12
        // becomes 13, then (13 - 10) * 30 + 120 = 210; position 20 gives (21 - 18) * 120 + 480 =
        // 840.
        progress++;
        int result;

        if (progress <= 6) {
            //0 minutes to 60 minutes
            result = progress * 10;
        } else if (progress <= 10) {
            //60 minutes to 120 minutes
            result = (progress - 6) * 15 + 60;
        } else if (progress <= 14) {
            //120 minutes to 240 minutes
            result = (progress - 10) * 30 + 120;
        } else if (progress <= 18) {
            //240 minutes to 480 minutes (8 hours)
            result = (progress - 14) * 60 + 240;
        } else {
            //over 480 minutes, in 120 minute steps
            result = (progress - 18) * 120 + 480;
        }
        return result;
    }

    /**
     * Inverts fromProgressToMinutes on its step values: 210 gives 90 / 30 + 9 = 12. Values between
     * steps round down, so 100 gives 40 / 15 + 5 = 7, the 90-minute position. Anything under 10
     * minutes gives -1.
     */
    public static int fromMinutesToProgress(int minutes) {
        int result;
        if (minutes <= 60) {
            //0 minutes to 60 minutes
            result = minutes / 10 - 1;
        } else if (minutes <= 120) {
            //60 minutes to 120 minutes
            result = (minutes - 60) / 15 + 6 - 1;
        } else if (minutes <= 240) {
            //120 minutes to 240 minutes
            result = (minutes - 120) / 30 + 10 - 1;
        } else if (minutes <= 480) {
            //240 minutes to 480 minutes (8 hours)
            result = (minutes - 240) / 60 + 14 - 1;
        } else {
            //over 480 minutes, in 120 minute steps
            result = (minutes - 480) / 120 + 18 - 1;
        }
        return result;
    }
}
