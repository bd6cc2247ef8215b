package com.galdarel.clearlock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.InAppBilling;

/**
 * Asks the store whether the Pro purchase is owned and hands the answer to the listener on the
 * main thread, after the caller's current work has returned.
 */
public class IsUserProManager {

    /**
     * Product id checked for ownership here and bought by the purchase screen.
     */
    public static final String SKU_PRO = "pro";

    public interface isUserProListener {
        void onUserIsProLoaded(boolean isUserPro);
    }

    public IsUserProManager(Context context, final isUserProListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // isOwned runs on the main thread when the posted task runs, not while the
                // constructor runs.
                listener.onUserIsProLoaded(InAppBilling.isOwned(SKU_PRO));
            }
        });
    }
}
