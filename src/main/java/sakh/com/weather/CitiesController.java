/*
 * Issues the city-list GET, parsed as CitiesResponse, through BaseController. A single static
 * instance survives fragment recreation; destroy clears it.
 */
package sakh.com.weather;

import sakh.com.main.BaseController;

public class CitiesController extends BaseController{
    private static final String GET_CITIES_URL = "/weather/2/cities";
    private static CitiesController citiesController;

    public static CitiesController getInstance(boolean isNew) {
        // isNew forces a fresh instance even if one exists; with false a new one is made only when
        // none is held.
        if(citiesController==null || isNew) {
            citiesController = new CitiesController();
        }
        return citiesController;
    }

    public CitiesController() {
    }

    public void getCities() {
        getRequest(GET_CITIES_URL, CitiesResponse.class);
    }

    @Override
    public void destroy() {
        citiesController = null;
    }
}
