/*
 * Drives periodic weather refreshes. scheduleRefresh requests data immediately, then replaces any
 * existing half-hour inexact alarm with a new one. cancelRefresh removes that alarm by rebuilding
 * the same PendingIntent identity: the same service class, the same action and request code 0.
 * onReceive starts a data request for ACTION_PERIODIC_ALARM, but only when the network is
 * available and AppHelper allows a refresh.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.NetworkChecker;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * Background receiver for requesting/updating weather data
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public final static long MAX_DELAY = 1_000_000;
    public static final int SECOND_MS = 1000;
    public static final int MINUTE_MS = 60000;
    public static final int HOUR_MS = 3600000;

    public static final String ACTION_PERIODIC_ALARM = "com.brinedor.weather.widget.gaming.receiver.action.widget.PERIODIC_ALARM";


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Both gates are checked before the action is read, so without network or refresh
        // permission nothing happens for any action.
        if (!NetworkChecker.isAvailable() || !AppHelper.shouldRefresh(context)) return;

        if(intent != null) {
            String action = intent.getAction();
            if(action != null) {
                switch (action) {
                    case ACTION_PERIODIC_ALARM:
                        WeatherClientService.startWithAction(context, "com.brinedor.weather.widget.gamingservice.REQUEST_WEATHER_DAT");
                        break;
                }

            }
        }

    }

    public static void scheduleRefresh(Context context) {
        // Without network, no request is made and the existing alarm is left as it was.
        if (NetworkChecker.isAvailable()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            WeatherClientService.startWithAction(context, "com.brinedor.weather.widget.gamingservice.REQUEST_WEATHER_DAT");


            PendingIntent operation = PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling the matching PendingIntent first means repeated calls keep a single alarm
            // instead of stacking them.
            alarmManager.cancel(operation);
            // The first firing is half an hour from now on the elapsed-time clock, which can wake
            // the device, and then it repeats about every half hour. Inexact means the system may
            // batch or shift the firings.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, operation);

        }

    }

    public static void cancelRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(operation);

    }


}
