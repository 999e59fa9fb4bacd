/*
 * Builds a MovieDetailsResponse from the first element of the JSON "content" array, parsed as a
 * MovieItem, together with the top-level error flag and optional message. All of these are written
 * by reflection into private fields of the response and its superclass.
 */
package sakh.com.deserializers.movie;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.main.BaseController;
import sakh.com.movies.MovieDetailsResponse;
import sakh.com.movies.MovieItem;

public class MovieDetailsDeserializer implements JsonDeserializer<MovieDetailsResponse> {

    @Override
    public MovieDetailsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MovieDetailsResponse response = new MovieDetailsResponse();
        try {
            Field mMovieDetails = MovieDetailsResponse.class.getDeclaredField("mMovieDetails");
            mMovieDetails.setAccessible(true);
            // Parsing uses the Gson returned by BaseController.getGson() instead of the supplied
            // context, so only the adapters registered on that instance apply. An empty or missing
            // "content" array is logged and leaves mMovieDetails unset.
            mMovieDetails.set(response, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0),MovieItem.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //Base class deserialization
            Field mIsError = MovieDetailsResponse.class.getSuperclass().getDeclaredField("mIsError");

            mIsError.setAccessible(true);
            // A missing "error" key or a failed field lookup is rethrown as JsonParseException, so
            // the caller gets no response even when the details parsed successfully.
            mIsError.setBoolean(response, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                Field mErrorMessage = MovieDetailsResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                mErrorMessage.setAccessible(true);
                mErrorMessage.set(response, json.getAsJsonObject().get("error_text").getAsString());
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }
}
