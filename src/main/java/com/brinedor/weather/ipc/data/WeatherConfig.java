/*
 * Carries the widget's weather settings between processes as a Parcelable: three values, written
 * and read back in a fixed order.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Weather settings shared with the main app: temperature unit (0 Celsius, else Fahrenheit),
 * language (0 other, 1 English, 2 Russian) and city (null for the device's own place).
 */
public class WeatherConfig implements Parcelable {
    private int temperatureUnit;
    private int language;
    private String city;

    public WeatherConfig(int temperatureUnit, int language, String city) {
        this.temperatureUnit = temperatureUnit;
        this.language = language;
        this.city = city;
    }

    /**
     * Reads in the order writeToParcel writes: unit, language, then city. For (1, 2, "Oslo") the
     * parcel holds 1, 2, "Oslo", and reading the two ints in reverse order would swap unit and
     * language without any error.
     */
    protected WeatherConfig(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString());
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public int getLanguage() {
        return language;
    }

    public String getCity() {
        return city;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(temperatureUnit);
        dest.writeInt(language);
        // writeString accepts null, so a config with no city crosses the process boundary with its
        // city still null.
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            return new WeatherConfig(in);
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
