package com.galdarel.clearlock;

import java.util.Comparator;

/**
 * One launchable app shown in the app selector: its package name and label.
 */
public class App {

    private String packageName;
    private String label;

    public App(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Orders apps by label, ignoring case, for the list.
     */
    public static class LabelComp implements Comparator<App> {
        @Override
        public int compare(App app1, App app2) {
            // Case is ignored, so "notes" sorts before "WhatsApp". A null label on either app
            // throws a NullPointerException here.
            return app1.getLabel().compareToIgnoreCase(app2.getLabel());
        }
    }
}
