/*
 * Reports RESULT_OK to its caller and closes only when an asynchronous check finds the user has
 * Pro. Otherwise it keeps the canceled result, shows a toast and opens the purchase screen.
 */
package com.galdarel.clearlock.Widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galdarel.clearlock.GoProActivity;
import com.galdarel.clearlock.IsUserProManager;
import com.galdarel.clearlock.R;

public class WidgetProCheckerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Canceled is the default, so any exit before a positive check, including the non-Pro
        // path, reports failure.
        setResult(RESULT_CANCELED);

        // Check if user has ClearLock Pro
        new IsUserProManager(this, new IsUserProManager.isUserProListener() {
            @Override
            public void onUserIsProLoaded(boolean isUserPro) {
                if (isUserPro) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Show pro message
                    Toast.makeText(getApplicationContext(), R.string.widget_checker_user_not_pro, Toast.LENGTH_LONG).show();

                    // This activity is not finished here; the purchase screen opens on top of it.
                    Intent intent = new Intent(getApplicationContext(), GoProActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
