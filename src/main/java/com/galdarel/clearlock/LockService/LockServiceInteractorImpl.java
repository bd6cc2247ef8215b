/*
 * Storage and reporting helpers for the lock service. They save the remaining lock time under
 * timeLeft in default shared preferences, turn a set of strings into a JSON array with Gson, and
 * log such JSON as an analytics custom event.
 */
package com.galdarel.clearlock.LockService;

import android.content.Context;
import android.preference.PreferenceManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import java.util.Set;

class LockServiceInteractorImpl implements LockServiceInteractor {

    private Context context;

    LockServiceInteractorImpl(Context context) {
        this.context = context;
    }

    @Override
    public void saveTimeLeft(int timeLeft) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("timeLeft", timeLeft).apply();
    }

    /**
     * No server is named, so the JSON goes to the analytics service as a custom event.
     */
    @Override
    public void sendJsonToServer(String jsonGroups) {
        Answers.getInstance().logCustom(new CustomEvent("Blocked apps").putCustomAttribute("apps", jsonGroups));
    }

    @Override
    public String generateJson(Set<String> setToPrint) {
        return new Gson().toJson(setToPrint);
    }
}
