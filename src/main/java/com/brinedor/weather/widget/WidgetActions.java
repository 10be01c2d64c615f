package com.brinedor.weather.widget;

public class WidgetActions {

    /**
     * Each action string is this prefix plus a suffix, so changing it renames every action. For
     * example, CLICK_REFRESH_ACTION becomes com.brinedor.weather.widget.gaming.CLICK_REFRESH.
     */
    private static final String PACKAGE_NAME = "com.brinedor.weather.widget.gaming";
    /**
     * for widget
     */
    public static final String CLICK_REFRESH_ACTION = PACKAGE_NAME + ".CLICK_REFRESH";
    public static final String CLICK_WIDGET_ACTION = PACKAGE_NAME + ".CLICK_WIDGET";
    public static final String CLICK_SETTING_ACTION = PACKAGE_NAME + ".CLICK_SETTING";
    public static final String INSTALLED_MAINAPP_ACTION = PACKAGE_NAME + ".INSTALLED_MAINAPP";
    public static final String REMOVE_MAINAPP_ACTION = PACKAGE_NAME + ".REMOVE_MAINAPP";
    public static final String UPTIME_ACTION = PACKAGE_NAME + ".UPTIME";
    public static final String UPDATE_WEATHER_ACTION = PACKAGE_NAME + ".ACTION_UPDATE_WEATHER";
    public static final String CLOCK_WIDGET_BACKGROUND_ACTION = PACKAGE_NAME + ".CLOCK_WIDGET_BACKGROUD";
}
