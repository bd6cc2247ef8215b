/*
 * Home-screen widget provider. Every update, whether from the system through onUpdate or from
 * enableWidget and disableWidget, replaces the whole widget with views from buildViews. The
 * enabled form reads the saved lock length when built and wires a tap to a broadcast for
 * StartServiceReceiver. The disabled form shows the locked text and colour and drops the tap
 * handler. The widget only matches the lock state if disableWidget and enableWidget are called as
 * a lock starts and ends.
 */
package com.galdarel.clearlock.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.galdarel.clearlock.LockService.StartServiceReceiver;
import com.galdarel.clearlock.R;

/**
 * Home-screen widget: a tap starts a lock of the saved length. While a lock it started runs, the
 * widget shows its locked look and takes no taps.
 */
public class WidgetManager extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A system-driven update always draws the enabled form, even while a lock is running.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, true));
    }

    public static void enableWidget(Context context) {
        updateAll(context, buildViews(context, true));
    }

    public static void disableWidget(Context context) {
        updateAll(context, buildViews(context, false));
    }

    private static void updateAll(Context context, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Fetches every placed instance of this provider, so all copies of the widget change
        // together.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetManager.class)), views);
    }

    private static RemoteViews buildViews(Context context, boolean enabled) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        if (enabled) {
            Intent intent = new Intent(context, StartServiceReceiver.class);
            intent.putExtra("isWidget", true);
            // The length is read when the views are built, so a length changed later reaches the
            // widget only at its next update; 60 is used when none is saved.
            intent.putExtra("lockLength", PreferenceManager.getDefaultSharedPreferences(context).getInt("lockLength", 60));
            views.setTextViewText(R.id.widgetTextView, context.getString(R.string.widget_start));
            views.setInt(R.id.widgetTextView, "setBackgroundColor", context.getResources().getColor(R.color.colorPrimary));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras with the current length.
            views.setOnClickPendingIntent(R.id.widgetTextView,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views.setTextViewText(R.id.widgetTextView, context.getString(R.string.widget_locked));
            views.setInt(R.id.widgetTextView, "setBackgroundColor", context.getResources().getColor(R.color.widgetLocked));
            // Clearing the pending intent is what makes the locked widget ignore taps.
            views.setOnClickPendingIntent(R.id.widgetTextView, null);
        }
        return views;
    }
}
