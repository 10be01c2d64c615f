/*
 * Checks how the App sets up its weather config: a saved config must survive a restart, and with
 * nothing saved the default must come from the JVM locale.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Captured once per test instance and restored after each test, because the locale cases
     * change the JVM-wide default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** A second start of the app, as after a process restart. */
    private static App restart() {
        // The App is built by hand, and since attach is not public it is attached to the base
        // context by reflection. onCreate then runs, so the new instance reads its config from
        // preferences as it would at a real start.
        App app = new App();
        ReflectionHelpers.callInstanceMethod(app, "attach",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void startClearsFirstLaunchAndReadsSavedConfig() {
        App app = App.getInstance();
        assertFalse(PrefsHelper.getBoolean(app, App.FIRST_LAUNCH_KEY, true));

        app.saveConfig(new WeatherConfig(1, 2, "Oslo"));
        WeatherConfig saved = restart().getConfig();
        assertEquals(1, saved.getTemperatureUnit());
        assertEquals(2, saved.getLanguage());
        assertEquals("Oslo", saved.getCity());
    }

    @Test
    public void defaultConfigFollowsLocale() {
        Object[][] cases = {
                {Locale.US, 1, 1}, {Locale.UK, 0, 1}, {new Locale("ru", "RU"), 0, 2}, {Locale.GERMANY, 0, 0}};
        for (Object[] c : cases) {
            Locale.setDefault((Locale) c[0]);
            WeatherConfig config = restart().getConfig();
            assertEquals(c[0] + " unit", c[1], config.getTemperatureUnit());
            assertEquals(c[0] + " language", c[2], config.getLanguage());
            assertNull(config.getCity());
        }
    }
}
