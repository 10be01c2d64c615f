/*
 * Tests the widget while the main app is installed. It covers binding to the main app, taking
 * weather and config from it, reacting to its config changes and to a lost connection, and the
 * taps and package broadcasts whose result depends on the install.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import standin.Host;
import standin.MainAppService;

/** The widget with the main app beside it. */
public class MainAppTest extends HostTest {

    private MainAppService installMainApp() {
        // The main app reports Celsius, English and Lisbon, version 7 and the fixture set, and the
        // expected values below follow from these arguments.
        MainAppService main = new MainAppService(new WeatherConfig(0, 1, "Lisbon"), 7, weather(weatherJson));
        host.installMainApp(main);
        return main;
    }

    private Intent nextActivity() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void weatherFromMainAppFollowsItsConfigAndConnection() throws Exception {
        MainAppService main = installMainApp();
        int id = host.placeWidget();
        host.runServices();
        // After a widget is placed and services run, the main app holds the App's binder as a
        // client and supplies the version and the config. The API call carries language 1 and city
        // Lisbon, the query loadWeather builds.
        IBinder token = App.getInstance().getBinder();
        assertTrue(main.clients.contains(token));
        assertEquals(7, App.getInstance().getSupportMinVersion());
        assertEquals("Lisbon", App.getInstance().getConfig().getCity());
        assertEquals("23°", widgetText(id, R.id.iv_temp));
        assertTrue(api.requests.contains("weather?language=1&city=Lisbon"));

        int requests = main.requests;
        // Switching the unit to 1 with type 0 redraws the cached set in Fahrenheit, so 23° becomes
        // 74°, and no further request reaches the main app.
        main.changeConfig(new WeatherConfig(1, 1, "Lisbon"), null, 0);
        Host.idle();
        assertEquals("type 0 re-sends the cached set", "74°", widgetText(id, R.id.iv_temp));
        assertEquals(requests, main.requests);
        // Type 2 carries a new set for Porto and costs exactly one more request, after which the
        // city view shows Porto.
        main.changeConfig(new WeatherConfig(0, 1, "Porto"), weather(weatherJson.replace("Lisbon", "Porto")), 2);
        Host.idle();
        assertEquals(requests + 1, main.requests);
        assertEquals("Porto", widgetText(id, R.id.tv_city));

        ShadowApplication application = shadowOf(host.app);
        ServiceConnection connection = application.getBoundServiceConnections().get(0);
        // A lost connection removes the binder from the clients at once, and idling the looper
        // binds it again.
        connection.onServiceDisconnected(new ComponentName(Host.MAIN_APP, "WeatherRemoteService"));
        assertFalse(main.clients.contains(token));
        Host.idle();
        assertTrue("bound again", main.clients.contains(token));

        // Destroying the client service removes its listener and client registrations and unbinds
        // the same connection that was bound.
        host.services.get(WeatherClientService.class.getName()).destroy();
        assertTrue(main.listeners.isEmpty());
        assertTrue(main.clients.isEmpty());
        assertTrue(application.getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void settingTapOpensMainAppSettingsOnlyWhenInstalled() {
        // With no main app installed, the setting action starts no activity; once the main app is
        // installed, tapping the setting view opens its settings screen.
        WeatherClientService.startWithAction(host.app, WidgetActions.CLICK_SETTING_ACTION);
        host.runServices();
        assertNull(nextActivity());

        installMainApp();
        int id = host.placeWidget();
        host.runServices();
        widget(id, R.id.iv_setting).performClick();
        host.runServices();
        assertEquals(Host.MAIN_APP_SETTINGS, nextActivity().getComponent());
    }

    @Test
    public void widgetTapLaunchesMainAppElseItsStorePage() {
        api.serve("weather", weatherJson);
        int id = host.placeWidget();
        host.runServices();
        // Without the main app, the background tap opens a VIEW intent at the store page for the
        // main app's package; after the install, the same tap opens the main app's launcher.
        widget(id, R.id.re_backgroud).performClick();
        host.runServices();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + Host.MAIN_APP, store.getDataString());

        installMainApp();
        widget(id, R.id.re_backgroud).performClick();
        host.runServices();
        assertEquals(Host.MAIN_APP_LAUNCHER, nextActivity().getComponent());
    }

    @Test
    public void installAndRemovalOfMainAppReachTheWidget() {
        api.serve("weather", weatherJson);
        int id = host.placeWidget();
        host.runServices();
        shadowOf(host.app).clearBroadcastIntents();
        // A package broadcast for another app sends nothing further. The main app's arrival opens
        // its launcher, asks for weather and swaps the setting icon and the city, and its removal
        // brings back the logo.
        host.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        assertTrue(shadowOf(host.app).getBroadcastIntents().isEmpty());

        installMainApp();
        host.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, Host.MAIN_APP);
        assertEquals(Host.MAIN_APP_LAUNCHER, nextActivity().getComponent());
        assertEquals(WeatherClientService.ACTION_REQUEST_WEATHER_DATA, shadowOf(host.app).getNextStartedService().getAction());
        assertEquals(R.mipmap.setting_morning, widgetImage(id, R.id.iv_setting));
        assertEquals("Lisbon", widgetText(id, R.id.tv_city));

        host.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, Host.MAIN_APP);
        assertEquals(R.mipmap.weather_logo, widgetImage(id, R.id.iv_setting));
    }
}
