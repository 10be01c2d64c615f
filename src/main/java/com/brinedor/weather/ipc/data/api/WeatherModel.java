/*
 * Carries one city's current conditions between processes as a Parcelable holding five values in a
 * fixed order.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Current weather of one city: whether it is day there, the icon id (1 to 19) and the temperature
 * in Celsius and Fahrenheit.
 */
public class WeatherModel implements Parcelable {
    private String city;
    private boolean lightDay;
    private int weatherIconID;
    private double currentTemp;
    private double currentTempFah;

    /**
     * Reads the city, the day flag, the icon id, then the Celsius and Fahrenheit temperatures,
     * exactly as writeToParcel writes them; reading one double too early would take the Celsius
     * value as Fahrenheit.
     */
    protected WeatherModel(Parcel in) {
        city = in.readString();
        // lightDay travels as an int: writeToParcel puts 1 for true and 0 for false, and any
        // non-zero value reads back as true.
        lightDay = in.readInt() != 0;
        weatherIconID = in.readInt();
        currentTemp = in.readDouble();
        currentTempFah = in.readDouble();
    }

    public String getCity() {
        return city;
    }

    public boolean isLightDay() {
        return lightDay;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return currentTempFah;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeInt(lightDay ? 1 : 0);
        dest.writeInt(weatherIconID);
        dest.writeDouble(currentTemp);
        dest.writeDouble(currentTempFah);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherModel> CREATOR = new Creator<WeatherModel>() {
        @Override
        public WeatherModel createFromParcel(Parcel in) {
            return new WeatherModel(in);
        }

        @Override
        public WeatherModel[] newArray(int size) {
            return new WeatherModel[size];
        }
    };
}
