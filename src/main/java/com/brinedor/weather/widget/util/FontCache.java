/*
 * Loads typefaces from the application's assets, caching each by path under a lock so a font file
 * is created once per process.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

import com.brinedor.weather.widget.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Font cache.
 */
public class FontCache {
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    private static Typeface loadTypeface(final String fontPath) {

        Typeface typeface = null;
        try {
            synchronized (typefaceCache) {
                if (!typefaceCache.containsKey(fontPath)) {
                    // If creation throws, for example with no App instance, nothing is cached and
                    // null is returned, so later calls retry.
                    typefaceCache.put(fontPath, Typeface.createFromAsset(App.getInstance().getAssets(), fontPath));
                }
                typeface = typefaceCache.get(fontPath);
            }
        } catch (Exception ignored) {
        }
        return typeface;
    }

    public static Typeface getRobotoMedium() {
        return loadTypeface("fonts/Roboto-Medium.ttf");
    }
}
