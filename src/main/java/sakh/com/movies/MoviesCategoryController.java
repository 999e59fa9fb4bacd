package sakh.com.movies;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

/**
 * Loads the video categories. One controller is kept per key ("" for the tabs, "cats" for the
 * categories page) until destroy removes it.
 */
public class MoviesCategoryController extends BaseController {

    private static HashMap<String, MoviesCategoryController> mCachedControllers = new HashMap<>();

    /**
     * For example, key "cats" gives "/video/cats" and the empty key gives "/video/".
     */
    protected static final String MOVIES_CATEGORIES_URL = "/video/%s";

    public static MoviesCategoryController getInstance(String key, boolean refresh) {
        if (!mCachedControllers.containsKey(key) || refresh)
            mCachedControllers.put(key, new MoviesCategoryController());
        return mCachedControllers.get(key);
    }

    public void getMoviesCategories(String key) {
        getRequest(String.format(MOVIES_CATEGORIES_URL, key), MovieCategoriesResponse.class);
    }

    @Override
    public void destroy() {
        for (Map.Entry<String, MoviesCategoryController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
