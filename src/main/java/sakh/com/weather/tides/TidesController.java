/*
 * Keeps one shared tides controller: getInstance returns the cached instance or builds a new one
 * when a reset is asked for, getTides requests the tides path, and destroy drops the cached
 * instance.
 */
package sakh.com.weather.tides;

import sakh.com.main.BaseController;

/**
 * Controller for tides data
 */
public class TidesController extends BaseController
{
    protected static String TIDES_URL = "/weather/tides";
    private static TidesController tidesController;

    public static TidesController getInstance(boolean isNeedToReset)
    {
        if (tidesController == null || isNeedToReset)
        {
            tidesController = new TidesController();
        }
        return tidesController;
    }

    public void getTides()
    {
        getRequest(TIDES_URL, TidesResponse.class);
    }

    @Override
    public void destroy()
    {
        tidesController = null;
    }
}
