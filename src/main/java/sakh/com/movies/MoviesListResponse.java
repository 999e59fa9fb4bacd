/*
 * Gson maps the JSON "content" object into MovieListItems, which getContent returns.
 */
package sakh.com.movies;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MoviesListResponse extends BaseResponse {

    @SerializedName("content")
    private MovieListItems mMoviesListItems;

    @Override
    public MovieListItems getContent() {
        return mMoviesListItems;
    }
}
