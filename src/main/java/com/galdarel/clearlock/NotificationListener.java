/*
 * Holds back notifications from other apps: each one posted by another package is cancelled and
 * kept in a list. A SHOW_NOTIFICATIONS broadcast reposts every kept notification under this app
 * and empties the list. The set-up in onListenerConnected must run before any notification
 * arrives, since it creates the list and the manager. showNotifications and onNotificationPosted
 * synchronize on the service, so the receiver and the listener callback never change the list at
 * the same time.
 */
package com.galdarel.clearlock;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

    NotificationManager notificationManager;
    List<StatusBarNotification> notificationList;

    private synchronized void showNotifications(){
        Log.d("Notification", "Show all: " + notificationList.size());
        for (StatusBarNotification sbn: notificationList){
            Notification n = sbn.getNotification();
            n.icon = 0;
            // Posts under this app with the id plus one, using the original tag.
            notificationManager.notify(sbn.getTag(), sbn.getId() + 1, n);
        }
        // Each kept notification is posted again once
        notificationList.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onListenerConnected comes with API 21; before it the service is set up when created
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) onListenerConnected();
    }

    @Override
    public void onListenerConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) super.onListenerConnected();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each connection creates a new list, so notifications kept from an earlier connection are
        // dropped.
        notificationList = new ArrayList<StatusBarNotification>();

        Log.d("Notification", "Connected");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showNotifications();
            }
        };

        // The receiver is registered on the service context and calls showNotifications on the
        // main thread.
        registerReceiver(receiver, new IntentFilter("com.galdarel.clearlock.SHOW_NOTIFICATIONS"));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public synchronized void onNotificationPosted(StatusBarNotification sbn) {
        // Abstract before API 21, like onNotificationRemoved
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) super.onNotificationPosted(sbn);
        Log.d("Notification", "Posted: "+sbn.toString());
        // This app's own notifications are let through, so the ones reposted by showNotifications
        // are not cancelled and queued again.
        if (!sbn.getPackageName().equals(this.getPackageName())) {
            // getKey needs API 21; before it the notification is cancelled by package, tag and id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cancelNotification(sbn.getKey());
            else cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            notificationList.add(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) super.onNotificationRemoved(sbn);

        Log.d("Notification", "removed");
    }
}
