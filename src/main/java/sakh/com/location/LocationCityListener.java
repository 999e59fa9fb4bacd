package sakh.com.location;

/**
 * Told the key (one of R.array.citiesKeys) of the city the user has chosen.
 */
public interface LocationCityListener {
    void onCityLocation(String cityKey);
}
