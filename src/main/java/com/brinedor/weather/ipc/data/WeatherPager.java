/*
 * Parcelable type with no data: nothing is written, and createFromParcel always returns a new
 * empty instance, so only its type is carried.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of weather that the main app's listener may hand on; the widget does not read it.
 */
public class WeatherPager implements Parcelable {

    public WeatherPager() {
    }

    /**
     * Writes nothing, matching createFromParcel, which reads nothing; any field added later must
     * be written and read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherPager> CREATOR = new Creator<WeatherPager>() {
        @Override
        public WeatherPager createFromParcel(Parcel in) {
            return new WeatherPager();
        }

        @Override
        public WeatherPager[] newArray(int size) {
            return new WeatherPager[size];
        }
    };
}
