package sakh.com.auto;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SimpleResponse;

public class AutoFavoritesController extends BaseController {

    private static final String AUTO_FAVORITES_URL = "/auto/100/favorites/%s";

    /**
     * Returns a new controller on every call, so each tap has its own request and listener.
     */
    public static AutoFavoritesController getInstance() {
        return new AutoFavoritesController();
    }

    public AutoFavoritesController registerListener(DataLoadListener listener) {
        super.registerObserver(listener);
        return this;
    }

    /**
     * action is "add" or "remove"; for example "add" posts id=42 to "/auto/100/favorites/add".
     */
    public void setFavorites(String adsId, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("id", adsId);
        postRequestNewAPI(String.format(AUTO_FAVORITES_URL, action), params, SimpleResponse.class);
    }
}
