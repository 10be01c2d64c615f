/*
 * Listens for screen-on events and, no more than once per ten minutes, either schedules periodic
 * refresh (when the main app is installed) or sends the widget a CLICK_REFRESH broadcast. The time
 * of the last accepted screen-on is kept in preferences under "screen_on".
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.PrefsHelper;

public class ScreenListenerReceiver extends BroadcastReceiver{
    private static final String TAG = "ScreenListenerReceiver";

    private static final long THROTTLE_MS = DateUtils.MINUTE_IN_MILLIS * 10;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    handleScreenOn(context);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    break;
            }
        }
    }

    private void handleScreenOn(final Context context) {
        // The default of 0 lets the first screen-on always pass the throttle.
        long lastOnTime = PrefsHelper.getLong(context, "screen_on", 0L);
        long currentTime = System.currentTimeMillis();

        // For example, with a last time of 1,000,000 ms and a current time of 1,300,000 ms, the
        // gap of 300,000 is below 600,000, so the event is ignored. The stored time changes only
        // when an event is accepted.
        if(currentTime - lastOnTime >= THROTTLE_MS){
            PrefsHelper.putLong(context, "screen_on", currentTime);
        } else {
            return;
        }
        if (AppHelper.isMainAppInstalled(context)){
            PeriodicRefreshReceiver.scheduleRefresh(context);
        }else{
            WidgetProvider.sendActionBroadcast(context, "com.brinedor.weather.widget.gaming.CLICK_REFRESH");
        }


    }
}
