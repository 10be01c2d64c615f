/*
 * Draws the weather home-screen widget and reacts to the broadcasts that drive it.
 * WeatherClientService sends ACTION_UPDATE_WEATHER with a WeatherSetModel. updateWeatherWidget
 * turns that into a full redraw, followed by partial updates for the click targets and the daily
 * high/low. While hasWeatherData is false, onUpdate redraws from WeatherDataLoader's cache
 * instead. Each click PendingIntent starts WeatherClientService with an action, and the service
 * answers some of them by broadcasting back here; CLICK_REFRESH, for example, shows the progress
 * bar for five seconds. onEnabled, onUpdate and showRefreshProgress schedule the periodic refresh,
 * and onDisabled cancels it and stops the service.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataLoader;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home-screen widget provider. Every change builds a fresh RemoteViews from
 * R.layout.weather_widget and pushes it to the ids placed for this class's ComponentName, so each
 * update reaches every placed instance of the widget at once. Only a weather update replaces the
 * whole widget; the other changes are partial updates that keep what it shows.
 */
public class WidgetProvider extends AppWidgetProvider {

    //是否已经显示过天气数据
    private boolean hasWeatherData = false;

    /**
     * Sends an implicit broadcast that carries only the action. Any exception from sendBroadcast
     * is printed and not rethrown, so callers never see a failure.
     */
    public static void sendActionBroadcast(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled. The switch then handles this app's own actions, and any other
        // action falls through untouched.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case "com.brinedor.weather.widget.gaming.ACTION_UPDATE_WEATHER": {
                // The model is read from the extra that broadcastWeatherData puts under
                // INTENT_KEY_DATA. A missing extra gives null, which updateWeatherWidget ignores.
                WeatherSetModel dataBean = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWeatherWidget(context, -1, dataBean);
            }
            break;
            // Arrives when WeatherClientService re-sends the widget's refresh click as a
            // broadcast. Here the click only swaps the refresh icon for the progress bar and
            // schedules the periodic refresh.
            case "com.brinedor.weather.widget.gaming.CLICK_REFRESH": {
                EventLogger.logEvent("点击刷新按钮");
                //在本地显示动画
                showRefreshProgress(context);
            }
            break;
            //已安装主app
            case "com.brinedor.weather.widget.gaming.INSTALLED_MAINAPP": {
                // Both calls push partial updates, so the shown weather stays while the button
                // becomes the setting gear. The null model makes showSettingButton pick the day
                // icon, whatever the time of day.
                showSettingButton(context, null);
                bindBackgroundClick(context);
            }
            break;
            //移除主app
            case "com.brinedor.weather.widget.gaming.REMOVE_MAINAPP": {
                // Puts the logo back on the button, whose click then sends CLICK_WIDGET just as
                // the background does.
                showLogoButton(context);
                bindBackgroundClickSafe(context);
            }
            break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The periodic refresh is scheduled on every host update. The cache is drawn only while
        // this instance has not yet drawn a weather model, and a null cache leaves the widget as
        // it is.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        if (!hasWeatherData) {
            WeatherDataLoader loader = WeatherDataLoader.getInstance(context);
            WeatherSetModel data = loader.getCachedWeather();
            if (data != null) {
                updateWeatherWidget(context, 0, data);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this widget is placed; besides logging, it schedules the
        // periodic refresh as onUpdate does.
        EventLogger.logEvent("添加桌面小部件");
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed: the service is stopped and the periodic refresh
        // cancelled before the base call.
        EventLogger.logEvent("移除桌面小部件");
        WeatherClientService.stopClientService(context);

        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Hides the refresh icon and shows the progress bar on every placed widget, then restores both
     * after 5000 ms. Both pushes are partial updates, so the weather content is left untouched.
     */
    private void showRefreshProgress(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        //刷新按钮消失显示下进度
        updateViews.setViewVisibility(R.id.iv_refresh, View.GONE);
        updateViews.setViewVisibility(R.id.progressbar, View.VISIBLE);

        // A manual refresh also schedules the periodic refresh, as onEnabled does.
        PeriodicRefreshReceiver.scheduleRefresh(context);

        final Timer timer = new Timer();
        // Runs on the Timer's own thread 5000 ms after scheduling, then ends that thread. It
        // rebuilds its own RemoteViews rather than reusing the one sent below.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RemoteViews restoreViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                //刷新按钮显示下进度消失
                restoreViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                restoreViews.setViewVisibility(R.id.progressbar, View.GONE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), restoreViews);
                timer.cancel();
            }
        };
        //5秒后取消动画
        timer.schedule(task, 5000);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each click starts its own Timer, and every timer restores the icon 5 s after its own
        // click. With clicks at 0 s and 3 s, for example, the progress bar disappears at 5 s,
        // before the second click's 5 s are up.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), updateViews);
    }


    /**
     * Returns without drawing when the set, its WeatherModel or the app config is null; otherwise
     * it redraws every placed widget. isLightDay picks day or night styling for the city colour,
     * background, refresh icon and min/max colour.
     */
    public void updateWeatherWidget(Context context, int type, WeatherSetModel weatherSetModel) {

        if (weatherSetModel == null) {
            return;
        }
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }

        // Set once a non-null model arrives and before the config check, so onUpdate stops reading
        // the cache even if this call returns at that check.
        hasWeatherData = true;
        WeatherConfig appConfig = App.getInstance().getConfig();
        if (appConfig == null) {
            return;
        }


        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The full update starts from a fresh layout, so the background is shown and the
        // loading-error view hidden explicitly here.
        updateViews.setViewVisibility(R.id.re_backgroud, View.VISIBLE);
        updateViews.setViewVisibility(R.id.loading_error, View.GONE);

        //cityname
        updateViews.setTextViewText(R.id.tv_city, weatherModel.getCity());
        updateViews.setTextColor(R.id.tv_city, ContextCompat.getColor(context, weatherModel.isLightDay() ? R.color.color_ligth_day : R.color.color_night_day));

        // The weather id goes through getWeatherIconRes, where unknown ids give the clear icon.
        updateViews.setImageViewResource(R.id.iv_icon, getWeatherIconRes(weatherModel.getWeatherIconID()));
        updateViews.setInt(R.id.re_backgroud, "setBackgroundResource", weatherModel.isLightDay() ? R.mipmap.widget_backgroud : R.mipmap.widget_backgroud_night);
        updateViews.setImageViewResource(R.id.iv_refresh, weatherModel.isLightDay() ? R.mipmap.refresh_morning : R.mipmap.refresh_night);
        //最大最小温度颜色
        updateViews.setTextColor(R.id.tv_min_max, ContextCompat.getColor(context, weatherModel.isLightDay() ? R.color.color_ligth_day : R.color.color_night_day));


        // Unit 0 uses getCurrentTemp and any other value uses getCurrentTempFah. The int cast
        // truncates toward zero, so 21.7 shows as 21° and -3.6 as -3°. Locale.ENGLISH keeps ASCII
        // digits whatever the device locale.
        if (appConfig.getTemperatureUnit() == 0) {
            //当前温度 温度可能带小数点,将他转成整数
            updateViews.setTextViewText(R.id.iv_temp, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()));
        } else {
            //当前温度
            updateViews.setTextViewText(R.id.iv_temp, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()));
        }

        // The full update goes first: bindClickIntents pushes its own partial updates for the
        // setting and background clicks, which a later full update would replace. Only the refresh
        // PendingIntent is placed into updateViews.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, updateViews);
        bindClickIntents(context, updateViews, weatherModel);

        // The daily high/low comes from the first entry of the daily list. When the daily model or
        // its list is missing or empty, tv_min_max keeps the layout's own text from the full
        // update.
        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> dailyInfos = weatherDailyModel.getWeathers();
            if (dailyInfos != null && !dailyInfos.isEmpty()) {
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = dailyInfos.get(0);
                // Same unit rule as the current temperature, with max first and then min: 25.9 and
                // 14.2 give 25°/14°.
                if (appConfig.getTemperatureUnit() == 0) {
                    //最高/最低温度
                    updateViews.setTextViewText(R.id.tv_min_max, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                } else {
                    //最高/最低温度
                    updateViews.setTextViewText(R.id.tv_min_max, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                }
            }
        }
        // Sends everything now held in updateViews: the refresh PendingIntent placed by
        // bindClickIntents and the high/low text. The setting and background clicks pushed earlier
        // survive because this update is partial.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), updateViews);
    }


    /**
     * Ids 1 to 19 each have a case, and several share a drawable: 6 and 7 give brokenclouds; 11 to
     * 14 and 19 give rain; 15, 17 and 18 give snow. Every other id, including 0 and negatives,
     * gives clear.
     */
    public int getWeatherIconRes(int weatherId) {
        int icon = 0;
        switch (weatherId) {
            case 1:
                icon = R.mipmap.nt_clear;
                break;
            case 2:
                icon = R.mipmap.fewclouds;
                break;
            case 3:
                icon = R.mipmap.nt_fewclouds;
                break;
            case 4:
                icon = R.mipmap.scatteredclouds;
                break;
            case 5:
                icon = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                icon = R.mipmap.brokenclouds;
                break;
            case 7:
                icon = R.mipmap.brokenclouds;
                break;
            case 8:
                icon = R.mipmap.fog;
                break;
            case 9:
                icon = R.mipmap.fog;
                break;
            case 10:
                icon = R.mipmap.hazy;
                break;
            case 11:
                icon = R.mipmap.rain;
                break;
            case 12:
                icon = R.mipmap.rain;
                break;
            case 13:
                icon = R.mipmap.rain;
                break;
            case 14:
                icon = R.mipmap.rain;
                break;
            case 15:
                icon = R.mipmap.snow;
                break;
            case 16:
                icon = R.mipmap.tstorms;
                break;
            case 17:
                icon = R.mipmap.snow;
                break;
            case 18:
                icon = R.mipmap.snow;
                break;
            case 19:
                icon = R.mipmap.rain;
                break;
            default:
                icon = R.mipmap.clear;
                break;
        }
        return icon;
    }

    /**
     * Puts the logo on the setting button and makes its click send CLICK_WIDGET to
     * WeatherClientService. The service opens the main app if it is installed, or its store
     * listing otherwise. A failure while building the PendingIntent is printed, and the image
     * change is still pushed.
     */
    public void showLogoButton(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        updateViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        //设置按钮  点击
        Intent clickSetting = null;
        try {
            clickSetting = new Intent(context, WeatherClientService.class);
            clickSetting.setAction("com.brinedor.weather.widget.gaming.CLICK_WIDGET");
            // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. They stay
            // distinct because their actions differ. The logo and background clicks share one
            // PendingIntent, since both carry CLICK_WIDGET to the same service.
            updateViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, clickSetting, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), updateViews);
    }

    /**
     * @param weatherModel 为空或白天时显示白天样式,否则显示夜间样式
     */
    public void showSettingButton(Context context, WeatherModel weatherModel) {
        // A null model counts as day, so the morning gear is shown. The click sends CLICK_SETTING,
        // which the service turns into opening the main app's settings activity.
        boolean isLightDay = weatherModel == null ? true : weatherModel.isLightDay();
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        updateViews.setImageViewResource(R.id.iv_setting, isLightDay ? R.mipmap.setting_morning : R.mipmap.setting_night);
        //设置按钮  点击
        Intent clickSetting = new Intent(context, WeatherClientService.class);
        clickSetting.setAction("com.brinedor.weather.widget.gaming.CLICK_SETTING");
        updateViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, clickSetting, PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), updateViews);
    }

    /**
     * Binds the background to CLICK_WIDGET like bindBackgroundClick, but inside a try that prints
     * any exception. The partial update is pushed either way; this variant is chosen when the main
     * app is absent.
     */
    public void bindBackgroundClickSafe(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //背景点击
        try {
            Intent clickWidget = new Intent(context, WeatherClientService.class);
            clickWidget.setAction("com.brinedor.weather.widget.gaming.CLICK_WIDGET");
            updateViews.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0, clickWidget, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), updateViews);
    }

    /**
     * The same background binding without the try, chosen when the main app is installed. Any
     * exception here propagates to the caller.
     */
    public void bindBackgroundClick(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        //背景点击

        Intent clickWidget = new Intent(context, WeatherClientService.class);
        clickWidget.setAction("com.brinedor.weather.widget.gaming.CLICK_WIDGET");
        updateViews.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0, clickWidget, PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), updateViews);
    }

    /**
     * Whether the main app is installed picks the button and the background binding. Each of those
     * calls pushes its own partial update at once. The refresh intent is only placed into
     * updateViews and reaches the widget with the caller's later partial update.
     */
    private void bindClickIntents(Context context, RemoteViews updateViews, WeatherModel weatherModel) {
        if (!AppHelper.isMainAppInstalled(context)) {
            //空白logo按钮 点击
            showLogoButton(context);
        } else {
            //设置按钮  点击
            showSettingButton(context, weatherModel);
        }
        if (!AppHelper.isMainAppInstalled(context)) {
            bindBackgroundClickSafe(context);
        } else {
            bindBackgroundClick(context);
        }
        Intent clickRefresh = new Intent(context, WeatherClientService.class);
        clickRefresh.setAction("com.brinedor.weather.widget.gaming.CLICK_REFRESH");
        updateViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, clickRefresh, PendingIntent.FLAG_UPDATE_CURRENT));

    }


}
