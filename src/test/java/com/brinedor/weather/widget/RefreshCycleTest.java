/*
 * Tests the widget's refresh cycle: placing widgets, the repeating alarm, refresh taps, screen-on
 * broadcasts, the foreground client service and removal of the last widget. Each test drives the
 * app with broadcasts and clicks and runs the started services. It then reads the API's request
 * log, the alarm shadow or the rendered widget views.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Host;
import standin.MainAppService;

/** Placing, refreshing and removing the widget. */
public class RefreshCycleTest extends HostTest {

    private ShadowAlarmManager alarms() {
        return shadowOf(host.app.getSystemService(AlarmManager.class));
    }

    @Test
    public void refreshTapShowsProgressForFiveSeconds() throws Exception {
        api.serve("weather", weatherJson);
        int id = host.placeWidget();
        host.runServices();

        // After a first load the server answers with an empty object, so the tap shows the
        // progress bar in place of the refresh icon while the city stays Lisbon.
        api.serve("weather", "{}");
        widget(id, R.id.iv_refresh).performClick();
        host.runServices();
        assertEquals(View.GONE, widget(id, R.id.iv_refresh).getVisibility());
        assertEquals(View.VISIBLE, widget(id, R.id.progressbar).getVisibility());
        assertEquals("Lisbon", widgetText(id, R.id.tv_city));

        // The progress period runs on real time, five seconds by the test's name, so the loop
        // polls every 100 ms for up to 8000 ms before checking that the refresh icon is back.
        long end = System.currentTimeMillis() + 8000;
        while (widget(id, R.id.iv_refresh).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, widget(id, R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, widget(id, R.id.progressbar).getVisibility());
        assertEquals("Lisbon", widgetText(id, R.id.tv_city));
    }

    @Test
    public void placingWidgetSchedulesRefreshAndFillsFromCache() {
        api.serve("weather", weatherJson);
        host.placeWidget();
        // Placing a widget starts the client service with the request action and schedules an
        // alarm that wakes the device on elapsed time and repeats every half hour.
        assertEquals(WeatherClientService.ACTION_REQUEST_WEATHER_DATA, shadowOf(host.app).peekNextStartedService().getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        host.runServices();

        // The second widget shows Lisbon without services being run again, so it is filled from
        // what the first load cached.
        int second = host.placeWidget();
        assertEquals("Lisbon", widgetText(second, R.id.tv_city));
    }

    @Test
    public void alarmAsksForWeatherOnlyWithNetworkAndPlacedWidget() throws Exception {
        api.serve("weather", weatherJson);
        PeriodicRefreshReceiver.scheduleRefresh(host.app);
        host.runServices();
        PendingIntent alarm = alarms().peekNextScheduledAlarm().operation;
        alarm.send();
        host.runServices();
        // With no widget placed, the alarm adds no request and the count stays at 1. Placing a
        // widget adds two, one for onEnabled and one for onUpdate, and each alarm then adds one, 3
        // to 4, until the network is cleared.
        assertEquals("no widget placed", 1, api.requests.size());

        host.placeWidget();
        host.runServices();
        assertEquals("onEnabled and onUpdate", 3, api.requests.size());
        alarm.send();
        host.runServices();
        assertEquals(4, api.requests.size());

        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        alarm.send();
        host.runServices();
        assertEquals("network down", 4, api.requests.size());

        PeriodicRefreshReceiver.cancelRefresh(host.app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private long widgetRefreshes() {
        // Counts the refresh-click broadcasts sent so far in the test.
        return shadowOf(host.app).getBroadcastIntents().stream()
                .filter(intent -> WidgetActions.CLICK_REFRESH_ACTION.equals(intent.getAction())).count();
    }

    @Test
    public void screenOnRefreshesWidgetAtMostOnceInTenMinutes() {
        host.placeWidget();
        host.runServices();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Two screen-on broadcasts in a row give only one refresh, because the second falls inside
        // the ten-minute limit.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.runServices();
        assertEquals(1, widgetRefreshes());

        // Setting "screen_on" to 0 lets the next screen-on pass the limit. The count then staying
        // at 1 shows that, with the main app present, the widget starts the request service
        // instead of broadcasting a refresh.
        PrefsHelper.putLong(host.app, "screen_on", 0L);
        host.installMainApp(new MainAppService(new WeatherConfig(0, 1, null), 1, null));
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertEquals("with the main app", 1, widgetRefreshes());
        assertEquals(WeatherClientService.ACTION_REQUEST_WEATHER_DATA, shadowOf(host.app).getNextStartedService().getAction());
    }

    @Test
    public void clientServiceRunsInForeground() {
        host.placeWidget();
        host.runServices();
        // The started client service must have called startForeground with a notification.
        Service service = host.services.get(WeatherClientService.class.getName()).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void removingLastWidgetStopsServiceAndCancelsAlarm() {
        host.placeWidget();
        host.runServices();
        // Delivering the disabled broadcast straight to the provider, as happens when the last
        // widget goes, stops the client service and removes every scheduled alarm.
        new WidgetProvider().onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WeatherClientService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
