/*
 * Sends add and remove requests for a listing's favorite state by formatting the listing id into a
 * request path and issuing a GET that parses an EstateFavoritesResponse.
 */
package sakh.com.estate.ads_list;

import sakh.com.main.BaseController;

public class EstateFavoritesController extends BaseController {

    public static final String ESTATE_ADD_FAVORITES_URL = "/dom/note/add/%s";
    public static final String ESTATE_REMOVE_FAVORITES_URL = "/dom/note/del/%s";

    /**
     * Makes a new controller on every call, with nothing cached.
     */
    public static EstateFavoritesController getInstance() {
        return new EstateFavoritesController();
    }

    public void addToFavorites(String id) {
        String url = String.format(ESTATE_ADD_FAVORITES_URL, id);
        getRequest(url, EstateFavoritesResponse.class);
    }

    public void removeFromFavorites(String id) {
        String url = String.format(ESTATE_REMOVE_FAVORITES_URL, id);
        getRequest(url, EstateFavoritesResponse.class);
    }

    @Override
    public void destroy() {

    }
}
