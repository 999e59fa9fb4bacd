package sakh.com.weather;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * A city with weather: from the server's lists, or a row of the local weather_cities table.
 */
public class City {
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;

    /**
     * The source chosen for the city; only a local row carries it, and null means the server's
     * default source.
     */
    private transient String mSource;

    public static City fromCursor(Cursor cursor) {
        City city = new City();
        city.mId = cursor.getString(cursor.getColumnIndexOrThrow("weather_city_id"));
        city.mName = cursor.getString(cursor.getColumnIndexOrThrow("weather_city_name"));
        city.mSource = cursor.getString(cursor.getColumnIndexOrThrow("weather_city_source"));
        return city;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSource() {
        return mSource;
    }
}
