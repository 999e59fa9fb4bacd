/*
 * Sends movie requests through the shared HTTP client. Details go through the base getRequest with
 * a relative path, parsed as MovieDetailsResponse. Adding or removing a favorite builds a request
 * carrying the session cookie to the legacy API and enqueues it asynchronously, ignoring failures
 * and results. One static instance is handed out by getInstance and cleared by destroy, so the
 * next call builds a fresh one.
 */
package sakh.com.movies;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sakh.com.main.BaseController;

/**
 * Controller for Movies
 */
public class MovieDetailsController extends BaseController {

    private static MovieDetailsController movieDetailsController;

    /**
     * Passing true replaces any held instance with a new one.
     */
    public static MovieDetailsController getInstance(boolean reset_instance) {
        if (movieDetailsController == null || reset_instance)
            movieDetailsController = new MovieDetailsController();
        return movieDetailsController;
    }

    /**
     * Unlike the favorites URLs this path has no LEGACY_API_URL prefix; the movie id replaces %s.
     */
    private static final String VIDEO_DETAILS_URL = "/video/id/%s";
    private static final String VIDEO_ADD_FAVORITES_URL = LEGACY_API_URL + "/video/favorites_add/%s";
    private static final String VIDEO_REMOVE_FAVORITES_URL = LEGACY_API_URL + "/video/favorites_remove/%s";

    @Override
    public void destroy() {
        movieDetailsController = null;
    }

    public void getMoviesDetails(String id) {
        getRequest(String.format(VIDEO_DETAILS_URL, id), MovieDetailsResponse.class);
    }

    public void addMovieToFavorites(String movieId) {
        Request request = new Request.Builder()
                .url(String.format(VIDEO_ADD_FAVORITES_URL, movieId))
                .addHeader("User-Agent", "AndroidApp")
                .addHeader("Cookie", BaseController.getCookieString())
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, so closing the response frees its connection.
                response.close();
            }
        });
    }

    public void removeMovieFromFavorites(String movieId) {
        Request request = new Request.Builder()
                .url(String.format(VIDEO_REMOVE_FAVORITES_URL, movieId))
                .addHeader("User-Agent", "AndroidApp")
                .addHeader("Cookie", BaseController.getCookieString())
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed for the same reason as in addMovieToFavorites.
                response.close();
            }
        });
    }
}
