package sakh.com.weather;

import com.google.gson.annotations.SerializedName;
import com.mivario.app.R;

/**
 * Wind speed in m/s, kept as sent, and the compass direction the wind blows from: one of N, NE,
 * E, SE, S, SW, W, NW.
 */
public class WindDetails {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final int[] DIRECTION_ICONS = {
            R.drawable.ic_wind_n, R.drawable.ic_wind_ne, R.drawable.ic_wind_e, R.drawable.ic_wind_se,
            R.drawable.ic_wind_s, R.drawable.ic_wind_sw, R.drawable.ic_wind_w, R.drawable.ic_wind_nw};
    private static final int[] DIRECTION_WHITE_ICONS = {
            R.drawable.ic_wind_n_white, R.drawable.ic_wind_ne_white, R.drawable.ic_wind_e_white, R.drawable.ic_wind_se_white,
            R.drawable.ic_wind_s_white, R.drawable.ic_wind_sw_white, R.drawable.ic_wind_w_white, R.drawable.ic_wind_nw_white};

    @SerializedName("speed")
    private String mWindSpeed;
    @SerializedName("direction")
    private String mWindDirection;

    public String getWindSpeed() {
        return mWindSpeed;
    }

    /**
     * The arrow for light backgrounds, or -1 when the direction is missing or calm.
     */
    public int getWindDirectionIcon() {
        int index = directionIndex();
        return index < 0 ? -1 : DIRECTION_ICONS[index];
    }

    /**
     * The arrow for the widgets' dark background, or -1 as above.
     */
    public int getWindDirectionWhiteIcon() {
        int index = directionIndex();
        return index < 0 ? -1 : DIRECTION_WHITE_ICONS[index];
    }

    private int directionIndex() {
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i].equalsIgnoreCase(mWindDirection)) {
                return i;
            }
        }
        return -1;
    }
}
