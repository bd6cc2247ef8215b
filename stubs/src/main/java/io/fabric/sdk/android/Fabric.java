/*
 * Stand-in for the Fabric SDK, which no package registry serves. It only records that the kits
 * were started; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Returns nothing here, unlike Fabric, whose with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
