package sakh.com.weather;

import java.util.HashMap;

import sakh.com.main.BaseController;

/**
 * Fetches one city's weather. There is one shared instance per city code, so a screen and the
 * widgets showing the same city share its request and result.
 */
public class WeatherController extends BaseController {
    private static final String GET_WEATHER_URL = "/weather/2/forecast?city=%s";
    private static final String GET_WEATHER_SOURCE_URL = "/weather/2/forecast?city=%s&source=%s";
    private static final HashMap<String, WeatherController> weatherControllers = new HashMap<>();

    private final String mCityCode;

    public static WeatherController getInstance(String cityCode) {
        WeatherController controller = weatherControllers.get(cityCode);
        if (controller == null) {
            controller = new WeatherController(cityCode);
            weatherControllers.put(cityCode, controller);
        }
        return controller;
    }

    private WeatherController(String cityCode) {
        mCityCode = cityCode;
    }

    /**
     * A null source asks for the server's default source for the city.
     */
    public void getWeather(String cityCode, String weatherSource) {
        if (weatherSource == null) {
            getRequest(String.format(GET_WEATHER_URL, cityCode), CityWeatherResponse.class);
        } else {
            getRequest(String.format(GET_WEATHER_SOURCE_URL, cityCode, weatherSource), CityWeatherResponse.class);
        }
    }

    @Override
    public void destroy() {
        // Only this city's instance is dropped, and only if it is still the shared one.
        if (weatherControllers.get(mCityCode) == this) {
            weatherControllers.remove(mCityCode);
        }
    }
}
