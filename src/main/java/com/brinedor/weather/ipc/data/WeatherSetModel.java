/*
 * Holds the current conditions and the daily forecast together, so both travel as one Parcelable,
 * each nested as its own Parcelable in a fixed order.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * One place's weather: the current model and the daily forecast. It crosses processes as a
 * Parcelable and is cached as JSON.
 */
public class WeatherSetModel implements Parcelable {
    private WeatherModel weatherModel;
    private WeatherDailyModel dailyModel;

    protected WeatherSetModel(Parcel in) {
        // Each read passes the nested class's own loader because the parcel names the class and
        // the default loader may not find app classes. The order, current model first, must match
        // writeToParcel.
        weatherModel = in.readParcelable(WeatherModel.class.getClassLoader());
        dailyModel = in.readParcelable(WeatherDailyModel.class.getClassLoader());
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a null marker for a missing model, so a set with either model
        // null reads back with that model null.
        dest.writeParcelable(weatherModel, flags);
        dest.writeParcelable(dailyModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            return new WeatherSetModel(in);
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
