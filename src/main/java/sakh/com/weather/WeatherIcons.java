package sakh.com.weather;

import com.mivario.app.R;

/**
 * Maps the server's icon codes to pictures: 1 clear, 2 partly cloudy, 3 cloudy, 4 rain, 5 snow,
 * 6 thunderstorm, 7 fog. Clear and partly cloudy have night variants; an unknown code gets the
 * cloudy picture.
 */
public class WeatherIcons {

    public static int getWeatherIcon(int iconCode, boolean isNight) {
        switch (iconCode) {
            case 1:
                return isNight ? R.drawable.weather_clear_night : R.drawable.weather_clear_day;
            case 2:
                return isNight ? R.drawable.weather_partly_cloudy_night : R.drawable.weather_partly_cloudy_day;
            case 4:
                return R.drawable.weather_rain;
            case 5:
                return R.drawable.weather_snow;
            case 6:
                return R.drawable.weather_thunderstorm;
            case 7:
                return R.drawable.weather_fog;
            case 3:
            default:
                return R.drawable.weather_cloudy;
        }
    }
}
