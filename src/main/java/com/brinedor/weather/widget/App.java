/*
 * Application subclass that, only in the process whose name matches the literal in isMainProcess,
 * records itself as the shared instance, handles a first-launch flag, builds the Gson used for
 * config storage and starts the Crashlytics and Answers kits. It keeps one WeatherConfig cached in
 * memory and persisted as JSON in preferences, read through getConfig and written through
 * saveConfig, plus a Binder created per instance and a minimum version number set from outside.
 */
package com.brinedor.weather.widget;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

public class App extends Application {
    public static final String FIRST_LAUNCH_KEY = "KEY_FIRST_LAUCHER";

    private static final String CONFIG_KEY = "KEY_CONFIG_SETTING";

    /**
     * Set only in onCreate of the matching process, so it stays null in any other process and
     * before onCreate runs.
     */
    private static App instance;


    /**
     * Created only in onCreate of the matching process; saveConfig and loadSavedConfig rely on it
     * being set.
     */
    private Gson gson;

    private IBinder binder;

    private WeatherConfig config;

    /**
     * The minimum version that the main app's service reports through getSupportMiniVersion, 0
     * until a connection stores it. Nothing in this class reads it.
     */
    private int supportMinVersion = 0;


    public static App getInstance() {
        return instance;
    }

    public App() {
        binder = new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (isMainProcess()) {
            instance = this;
            handleFirstLaunch();
            gson = new GsonBuilder().create();
            initFabric();

        }
    }

    /**
     * Returns true only if the running-process entry with this pid has the literal name; a null
     * process list makes the loop throw, and the catch turns that into false.
     */
    private boolean isMainProcess() {
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        int pid = android.os.Process.myPid();

        try {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.pid == pid) {
                    if ("com.brinedor.weather.widget.gaming".equals(appProcessInfo.processName)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initFabric(){
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics(), new Answers()).debuggable(true).build());
    }


    /**
     * The flag reads true when absent and is cleared before the installed-app check, so the event
     * is logged at most once until preferences are cleared.
     */
    private void handleFirstLaunch() {
        boolean isFirst = PrefsHelper.getBoolean(this, FIRST_LAUNCH_KEY, true);
        if (isFirst) {
            PrefsHelper.putBoolean(this, FIRST_LAUNCH_KEY, false);

            if (AppHelper.isMainAppInstalled(this)) {
                EventLogger.logEvent("下载widget时已安装了主app");
            }
        }
    }


    public IBinder getBinder() {
        return binder;
    }

    public void saveConfig(WeatherConfig config) {
        // Null is ignored. The in-memory copy changes before the write, so a failed serialization
        // still leaves the new config in use.
        if (config != null) {
            this.config = config;
            try {
                PrefsHelper.putString(this, CONFIG_KEY, gson.toJson(config));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries memory, then saved JSON, then the locale default; the default is cached but never
     * persisted here.
     */
    public WeatherConfig getConfig() {
        if (config == null) {
            config = loadSavedConfig();
        }
        if (config == null) {
            config = createDefaultConfig();
        }
        return config;
    }

    private WeatherConfig loadSavedConfig() {
        WeatherConfig config = null;

        String str = PrefsHelper.getString(this, CONFIG_KEY, "");
        // A missing value or malformed JSON yields null, so getConfig falls back to the default.
        if (!TextUtils.isEmpty(str)) {
            try {
                config = gson.fromJson(str, WeatherConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return config;
    }

    public WeatherConfig createDefaultConfig() {
        // Unit is 1 for US, else 0; language is 1 for English, 2 for Russian, else 0. For example
        // en_US gives (1, 1), ru_RU (0, 2), fr_FR (0, 0).
        int temperatureUnit = Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ? 1 : 0;
        boolean isEnglish = Locale.getDefault().getLanguage().startsWith(Locale.ENGLISH.getLanguage());
        int language = 0;
        if (isEnglish) {
            language = 1;
        } else {
            boolean isRussian = "ru".equals(Locale.getDefault().getLanguage());
            if (isRussian) {
                language = 2;
            }
        }

        return new WeatherConfig(temperatureUnit, language, null);
    }

    public int getSupportMinVersion() {
        return supportMinVersion;
    }

    public void setSupportMinVersion(int supportMinVersion) {
        this.supportMinVersion = supportMinVersion;
    }
}
