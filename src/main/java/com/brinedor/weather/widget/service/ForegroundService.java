/*
 * Lets another service enter the foreground. The caller stores itself with setForeground and then
 * starts this service, which calls startForeground on that target and stops.
 */
package com.brinedor.weather.widget.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Puts the service handed to setForeground into the foreground, then stops itself.
 */
public class ForegroundService extends Service {
    private static final int NOTIFICATION_ID = 2;

    private static Service foregroundTarget;

    public static void setForeground(Service service) {
        foregroundTarget = service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (foregroundTarget != null) {
            foregroundTarget.startForeground(NOTIFICATION_ID, new Notification());
            // Clearing the target means a later start does nothing until setForeground is called
            // again, and the static field no longer holds on to that service.
            foregroundTarget = null;
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
