package sakh.com.movies;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MovieDetailsResponse extends BaseResponse {

    /**
     * MovieDetailsDeserializer sets this field by name from the first element of "content".
     */
    @SerializedName("content")
    private MovieItem mMovieDetails;

    @Override
    public MovieItem getContent() {
        return mMovieDetails;
    }
}
