/*
 * Builds the about screen by reading this package's version name from the package manager and
 * filling the about text template with the app name and that version.
 */
package com.galdarel.clearlock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Stays empty if the package lookup throws, so the text still shows, only with a blank
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.aboutTextView)).setText(getString(R.string.about_text, getString(R.string.app_name), version));
    }
}
