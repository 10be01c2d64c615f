/*
 * Carries a list of days between processes, each day a Parcelable of four temperatures. The outer
 * model writes the list as a typed list and reads it back through the day type's CREATOR, so both
 * sides agree on one element type without writing class names.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily forecast, the first entry being today.
 */
public class WeatherDailyModel implements Parcelable {
    private List<WeatherDailyInfo> weathers;

    protected WeatherDailyModel(Parcel in) {
        // readTypedList fills a list that already exists rather than creating one, so the empty
        // list has to be made first.
        weathers = new ArrayList<>();
        in.readTypedList(weathers, WeatherDailyInfo.CREATOR);
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then each day in list order, so index 0 is still
        // today after the round trip.
        dest.writeTypedList(weathers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherDailyModel> CREATOR = new Creator<WeatherDailyModel>() {
        @Override
        public WeatherDailyModel createFromParcel(Parcel in) {
            return new WeatherDailyModel(in);
        }

        @Override
        public WeatherDailyModel[] newArray(int size) {
            return new WeatherDailyModel[size];
        }
    };

    /**
     * One day's highest and lowest temperature, in Celsius and Fahrenheit.
     */
    public static class WeatherDailyInfo implements Parcelable {
        private double tempMax;
        private double tempMin;
        private double tempMaxFah;
        private double tempMinFah;

        /**
         * Reads the four doubles in the order writeToParcel writes them. Because all four share
         * one type, a mismatched order would silently swap values, for example the Celsius maximum
         * with the minimum, rather than fail.
         */
        protected WeatherDailyInfo(Parcel in) {
            tempMax = in.readDouble();
            tempMin = in.readDouble();
            tempMaxFah = in.readDouble();
            tempMinFah = in.readDouble();
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return tempMaxFah;
        }

        public double getTempMinFah() {
            return tempMinFah;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(tempMax);
            dest.writeDouble(tempMin);
            dest.writeDouble(tempMaxFah);
            dest.writeDouble(tempMinFah);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The CREATOR is static on a static nested class, as the Parcelable contract requires, so
         * readTypedList can reach it without an outer instance.
         */
        public static final Creator<WeatherDailyInfo> CREATOR = new Creator<WeatherDailyInfo>() {
            @Override
            public WeatherDailyInfo createFromParcel(Parcel in) {
                return new WeatherDailyInfo(in);
            }

            @Override
            public WeatherDailyInfo[] newArray(int size) {
                return new WeatherDailyInfo[size];
            }
        };
    }
}
