/*
 * Checks that a WeatherSetModel built by Gson from the stored fixture reads back from a Parcel
 * with equal contents.
 */
package com.brinedor.weather.ipc.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A set crosses processes as a Parcel: every value must come back in its place. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSetModelTest {

    @Test
    public void setSurvivesParcel() throws Exception {
        WeatherSetModel sent = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/data/weather.json")), "UTF-8"), WeatherSetModel.class);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start; writing leaves the position after the data, and reading from there
        // would find nothing.
        parcel.setDataPosition(0);
        WeatherSetModel received = WeatherSetModel.CREATOR.createFromParcel(parcel);

        // Compares the JSON forms because the models define no equals.
        assertEquals(new Gson().toJson(sent), new Gson().toJson(received));
    }
}
