/*
 * Checks what the weather widget shows once weather data arrives, either from the app's own
 * request to the local API server or from an UPDATE_WEATHER_ACTION broadcast. Each test saves a
 * config or keeps the default, places one widget through host, drives the data path, then reads
 * the widget's views back by id.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataLoader;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;

import standin.Host;

/** Weather loaded without the main app reaches the widget. */
public class WidgetWeatherTest extends HostTest {

    /**
     * This is the request path. Placing the widget and running the started services makes a
     * weather call first, with language=1. The loaded model fills the widget with day colours and
     * also ends up in WeatherDataLoader's cache.
     */
    @Test
    public void requestWithoutMainAppShowsLoadedWeather() {
        api.serve("weather", weatherJson);
        App.getInstance().saveConfig(new WeatherConfig(0, 1, null));
        int id = host.placeWidget();
        host.runServices();

        assertEquals("weather?language=1", api.requests.get(0));
        assertEquals("Lisbon", widgetText(id, R.id.tv_city));
        assertEquals("23°", widgetText(id, R.id.iv_temp));
        assertEquals("26°/17°", widgetText(id, R.id.tv_min_max));
        assertEquals(View.VISIBLE, widget(id, R.id.re_backgroud).getVisibility());
        assertEquals(View.GONE, widget(id, R.id.loading_error).getVisibility());
        assertEquals(R.mipmap.scatteredclouds, widgetImage(id, R.id.iv_icon));
        assertEquals(R.mipmap.widget_backgroud, createdFrom(widget(id, R.id.re_backgroud).getBackground()));
        assertEquals(host.app.getColor(R.color.color_ligth_day), ((TextView) widget(id, R.id.tv_city)).getCurrentTextColor());
        assertEquals("Lisbon", WeatherDataLoader.getInstance(host.app).getCachedWeather().getWeatherModel().getCity());
    }

    /**
     * Sends the set built from json the way the app's update broadcast carries it. It then idles
     * the main looper so the registered receiver has run before the assertions.
     */
    private void broadcast(String json) {
        host.app.sendBroadcast(new Intent(WidgetActions.UPDATE_WEATHER_ACTION).putExtra("INTENT_KEY_DATA", weather(json)));
        Host.idle();
    }

    /**
     * Config first value 1 shows the Fah fields, cut by truncation: -3.7 gives -3 rather than -4,
     * 5.9 gives 5 and -7.6 gives -7. lightDay false switches the background, the refresh icon and
     * the text colour to their night forms.
     */
    @Test
    public void nightInFahrenheitTruncatesTowardZero() {
        App.getInstance().saveConfig(new WeatherConfig(1, 1, null));
        int id = host.placeWidget();
        broadcast("{weatherModel:{city:'Oslo',lightDay:false,weatherIconID:15,currentTemp:-19.8,currentTempFah:-3.7},"
                + "dailyModel:{weathers:[{tempMax:-15,tempMin:-22,tempMaxFah:5.9,tempMinFah:-7.6}]}}");

        assertEquals("-3°", widgetText(id, R.id.iv_temp));
        assertEquals("5°/-7°", widgetText(id, R.id.tv_min_max));
        assertEquals(R.mipmap.snow, widgetImage(id, R.id.iv_icon));
        assertEquals(R.mipmap.widget_backgroud_night, createdFrom(widget(id, R.id.re_backgroud).getBackground()));
        assertEquals(R.mipmap.refresh_night, widgetImage(id, R.id.iv_refresh));
        assertEquals(host.app.getColor(R.color.color_night_day), ((TextView) widget(id, R.id.tv_min_max)).getCurrentTextColor());
    }

    /**
     * Several ids share one icon, as 6 and 7 both give brokenclouds. Ids outside the table, such
     * as 0, 20 and -1, fall back to clear.
     */
    @Test
    public void iconIdsShareIconsAndUnknownIdsGetClear() {
        int[][] icons = {{1, R.mipmap.nt_clear}, {2, R.mipmap.fewclouds}, {3, R.mipmap.nt_fewclouds},
                {5, R.mipmap.nt_scatteredclouds}, {6, R.mipmap.brokenclouds}, {7, R.mipmap.brokenclouds},
                {8, R.mipmap.fog}, {9, R.mipmap.fog}, {10, R.mipmap.hazy}, {11, R.mipmap.rain}, {14, R.mipmap.rain},
                {19, R.mipmap.rain}, {16, R.mipmap.tstorms}, {17, R.mipmap.snow}, {18, R.mipmap.snow},
                {0, R.mipmap.clear}, {20, R.mipmap.clear}, {-1, R.mipmap.clear}};
        WidgetProvider provider = new WidgetProvider();
        for (int[] icon : icons) {
            assertEquals("id " + icon[0], icon[1], provider.getWeatherIconRes(icon[0]));
        }
    }

    /**
     * A set without weatherModel is ignored: the loading error stays visible and the min/max text
     * stays empty.
     */
    @Test
    public void setWithoutWeatherModelLeavesWidgetAsItWas() {
        int id = host.placeWidget();
        broadcast("{dailyModel:{weathers:[{tempMax:20,tempMin:10}]}}");
        assertEquals(View.VISIBLE, widget(id, R.id.loading_error).getVisibility());
        assertEquals("", widgetText(id, R.id.tv_min_max));
    }

    /**
     * Nothing is served, so ApiServer answers every call with 404. Two calls are recorded, the
     * loading error remains, nothing is cached and the app sends no broadcast.
     */
    @Test
    public void failedRequestEndsWithNoItem() {
        int id = host.placeWidget();
        host.runServices();
        assertEquals(2, api.requests.size());
        assertEquals(View.VISIBLE, widget(id, R.id.loading_error).getVisibility());
        assertNull(WeatherDataLoader.getInstance(host.app).getCachedWeather());
        assertTrue(shadowOf(host.app).getBroadcastIntents().isEmpty());
    }
}
