/*
 * Gson maps the JSON "content" array onto a list of movie categories, which getContent returns as
 * the response payload.
 */
package sakh.com.movies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class MovieCategoriesResponse extends BaseResponse {
    @SerializedName("content")
    private ArrayList<MovieCategory> mMovieCategories;

    @Override
    public ArrayList<MovieCategory> getContent() {
        return mMovieCategories;
    }

}
