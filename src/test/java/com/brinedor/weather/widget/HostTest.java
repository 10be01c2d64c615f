/*
 * Base class for widget tests. Before each test it starts a Host and an ApiServer on the app's
 * base URL and reads the weather fixture, and after each test it closes the server. Its helpers
 * reach the widget's rendered views through the shadowed AppWidgetManager.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standin.ApiServer;
import standin.Host;
import standin.WidgetHostShadow;

/**
 * The device and the API stand-in around each test; io work runs at once, results still reach
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Host host;
    protected ApiServer api;
    protected String weatherJson;

    @Before
    public void startHost() throws IOException {
        // Swapping the io scheduler for immediate runs loader work on the calling thread, while
        // observeOn still posts results to the main looper, so results appear only once that
        // looper runs.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        host = new Host();
        api = new ApiServer(host.app.getString(R.string.api_base_url));
        weatherJson = new String(Files.readAllBytes(Paths.get("stubs/data/weather.json")), "UTF-8");
    }

    @After
    public void stopHost() {
        api.close();
        // Resetting the hooks gives later tests the real io scheduler again.
        RxJavaHooks.reset();
    }

    protected WeatherSetModel weather(String json) {
        return new Gson().fromJson(json, WeatherSetModel.class);
    }

    protected View widget(int widgetId, int viewId) {
        WidgetHostShadow widgets = Shadow.extract(AppWidgetManager.getInstance(host.app));
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    protected String widgetText(int widgetId, int viewId) {
        return ((TextView) widget(widgetId, viewId)).getText().toString();
    }

    protected int createdFrom(android.graphics.drawable.Drawable drawable) {
        // shadowOf(drawable) reports the resource id the drawable was loaded from, which lets
        // tests compare an image with an R.mipmap value.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The resource an image view of the widget shows. */
    protected int widgetImage(int widgetId, int viewId) {
        return createdFrom(((ImageView) widget(widgetId, viewId)).getDrawable());
    }
}
