/*
 * Purchase screen whose buy button asks the billing library to buy the Pro item. A true result
 * closes the screen. Any other result keeps the screen open and shows a long toast saying the
 * purchase was not completed.
 */
package com.galdarel.clearlock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import billing.InAppBilling;

/**
 * Purchase screen: says what Pro unlocks and buys it through the store.
 */
public class GoProActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);

        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean return of purchase alone decides whether the screen closes.
                if (InAppBilling.purchase(IsUserProManager.SKU_PRO)) {
                    finish();
                } else {
                    Toast.makeText(GoProActivity.this, R.string.go_pro_not_completed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
