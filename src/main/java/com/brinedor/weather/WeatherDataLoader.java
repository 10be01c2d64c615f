/*
 * Fetches weather and the list of recommended widgets over HTTP as RxJava observables, and keeps
 * the last fetched weather set as JSON in the default preferences. Both loads build a URL from the
 * base URL string resource and pass it to get. That method opens the connection, demands status
 * 200 and lets Gson turn the body into the requested type. loadWeather writes the cache before it
 * emits, so getCachedWeather can return that set later, even with no network.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import rx.Observable;

/**
 * Loads weather and the recommended widgets from the app's own API (R.string.api_base_url) when
 * the main app does not supply them. The last weather set is cached as JSON in the preferences.
 */
public class WeatherDataLoader {
    private static final String CACHE_KEY = "KEY_CACHED_WEATHER";

    private final Context context;
    private final Gson gson = new Gson();

    private WeatherDataLoader(Context context) {
        // The application context outlives any Activity or Service that calls getInstance, so the
        // loader never keeps a shorter-lived context alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The loader keeps no state of its own (the cache lives in the preferences), so each caller
     * gets a fresh one.
     */
    public static WeatherDataLoader getInstance(Context context) {
        return new WeatherDataLoader(context);
    }

    /**
     * GET &lt;base&gt;widgets. A failed request ends in onError.
     */
    public Observable<List<WidgetsBean>> loadList() {
        // fromCallable holds the request until subscription, so the subscriber's scheduler decides
        // the thread; the anonymous TypeToken subclass keeps the generic List<WidgetsBean> type
        // that erasure would otherwise lose.
        return Observable.fromCallable(() -> get(Uri.parse(baseUrl() + "widgets"),
                new TypeToken<List<WidgetsBean>>() {
                }.getType()));
    }

    /**
     * GET &lt;base&gt;weather with the config's city and language. The set is cached before it is
     * emitted; a failed request completes with no item.
     */
    public Observable<WeatherSetModel> loadWeather(WeatherConfig config) {
        // defer rebuilds the URL and repeats the request on every subscription. For language 1 and
        // city Lisbon the path becomes weather?language=1&city=Lisbon; a null or empty city leaves
        // only the language parameter.
        return Observable.defer(() -> {
            Uri.Builder uri = Uri.parse(baseUrl() + "weather").buildUpon()
                    .appendQueryParameter("language", String.valueOf(config.getLanguage()));
            if (!TextUtils.isEmpty(config.getCity())) {
                uri.appendQueryParameter("city", config.getCity());
            }
            try {
                WeatherSetModel set = get(uri.build(), WeatherSetModel.class);
                // A body of JSON null, or an empty body, makes Gson return null, which completes
                // with no item and leaves the previously cached set in place.
                if (set == null) {
                    return Observable.empty();
                }
                PrefsHelper.putString(context, CACHE_KEY, gson.toJson(set));
                return Observable.just(set);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return Observable.empty();
            }
        });
    }

    /**
     * The set the last successful loadWeather cached, or null.
     */
    public WeatherSetModel getCachedWeather() {
        String json = PrefsHelper.getString(context, CACHE_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, WeatherSetModel.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private String baseUrl() {
        return context.getString(R.string.api_base_url);
    }

    private <T> T get(Uri uri, Type type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // Each timeout is 10000 ms, so a stalled connect or read fails with an IOException after
        // ten seconds instead of blocking the subscribing thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, type);
            }
        } finally {
            connection.disconnect();
        }
    }
}
