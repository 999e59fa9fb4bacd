package sakh.com.horoscope;

import sakh.com.main.BaseController;

/**
 * Fetches the horoscope of one zodiac sign. One instance is shared through a static field.
 */
public class HoroscopeController extends BaseController {
    private static final String GET_HOROSCOPE_URL = "/horoscope/%d";
    private static HoroscopeController horoscopeController;

    public static HoroscopeController getInstance(boolean isNew) {
        if (horoscopeController == null || isNew) {
            horoscopeController = new HoroscopeController();
        }
        return horoscopeController;
    }

    /**
     * The sign is its index in ZodiacList, 0 (aries) to 11 (pisces).
     */
    public void getHoroscope(int zodiac) {
        getRequest(String.format(GET_HOROSCOPE_URL, zodiac), HoroscopeResponse.class);
    }

    @Override
    public void destroy() {
        horoscopeController = null;
    }
}
