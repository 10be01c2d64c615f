package com.brinedor.weather.ipc.service;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/** Called by the main app's weather service on a client that registered it. */
interface IWeatherDataListener {
    void onWeatherConfigSettingChanged(in WeatherConfig weatherConfig, int type);
    void onLoadWeatherPager(in WeatherPager weatherPager);
    void onLoadWeatherData(in WeatherSetModel weatherSetModel);
    void onRequestError(int code);
    void onLoadedData(int type, String data);
}
