/*
 * getInstance(true) always replaces the shared instance with a new one, and destroy clears the
 * field, so the next getInstance call builds another. getWeatherSources puts the city id into the
 * request path and has BaseController parse the reply as a WeatherSourcesResponse.
 */
package sakh.com.weather;

import sakh.com.main.BaseController;

/**
 * Fetches the weather sources available for a city. One instance is shared through a static field.
 */
public class WeatherSourcesController extends BaseController {
    private static final String GET_WEATHER_SOURCES_URL = "/weather/2/sources?city=%s";
    private static WeatherSourcesController weatherSourcesController;

    public static WeatherSourcesController getInstance(boolean isNew) {
        if (weatherSourcesController == null || isNew) {
            weatherSourcesController = new WeatherSourcesController();
        }
        return weatherSourcesController;
    }

    public void getWeatherSources(String cityId) {
        getRequest(String.format(GET_WEATHER_SOURCES_URL, cityId), WeatherSourcesResponse.class);
    }

    @Override
    public void destroy() {
        weatherSourcesController = null;
    }
}
