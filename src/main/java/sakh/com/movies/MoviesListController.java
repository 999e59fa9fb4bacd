package sakh.com.movies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

/**
 * Pages through the videos of one category. One controller is kept per category, and the pages it
 * has loaded add up in getResult until a refresh or destroy.
 */
public class MoviesListController extends BaseController {

    private static HashMap<String, MoviesListController> mCachedControllers = new HashMap<>();

    /**
     * For example, category "new", position 31 and 31 rows give "/video/new/pos/31/rows/31".
     */
    protected static final String MOVIES_LIST_URL = "/video/%s/pos/%s/rows/%s";

    private final ArrayList<MovieItem> mMovieItems = new ArrayList<>();

    private int mTotalItemsCount = 0;

    private final MovieDetailsController mFavoritesController = new MovieDetailsController();

    public static MoviesListController getInstance(String category, boolean refresh) {
        if (!mCachedControllers.containsKey(category) || refresh)
            mCachedControllers.put(category, new MoviesListController());
        return mCachedControllers.get(category);
    }

    @Override
    public void destroy() {
        for (Map.Entry<String, MoviesListController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }

    @Override
    protected void onLoadDataSucceeded() {
        MovieListItems items = (MovieListItems) super.getResult();
        if (items != null) {
            mTotalItemsCount = items.getListTotalCount();
            mMovieItems.addAll(items.getList());
        }
    }

    @Override
    public MoviesListResponse getLastResponse() {
        return (MoviesListResponse) super.getLastResponse();
    }

    /**
     * The live list of every video loaded so far.
     */
    @Override
    public ArrayList<MovieItem> getResult() {
        return mMovieItems;
    }

    public int getTotalCount() {
        return mTotalItemsCount;
    }

    public void getMoviesList(int skipFrom, int skipCount, String category) {
        getRequest(String.format(MOVIES_LIST_URL, category, skipFrom, skipCount), MoviesListResponse.class);
    }

    public void removeMovieFromFavorites(String movieId) {
        mFavoritesController.removeMovieFromFavorites(movieId);
    }
}
