/*
 * Builds a MovieCategoriesResponse from the "cats" array inside the first element of the JSON
 * "content" array, together with the top-level error flag and optional message. These are stored
 * by reflection in private fields of the response and its superclass.
 */
package sakh.com.deserializers.movie;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.movies.MovieCategoriesResponse;
import sakh.com.movies.MovieCategory;

public class MoviesCategoriesDeserializer implements JsonDeserializer<MovieCategoriesResponse> {

    @Override
    public MovieCategoriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MovieCategoriesResponse response = new MovieCategoriesResponse();
        try {
            Field mMovieCategories = MovieCategoriesResponse.class.getDeclaredField("mMovieCategories");
            mMovieCategories.setAccessible(true);
            // The TypeToken keeps ArrayList<MovieCategory> as the target type, which a plain class
            // literal would lose to erasure; for example, {"content":[{"cats":[{…},{…}]}]} yields
            // a two-item list. Any break along that path is logged and leaves mMovieCategories
            // unset.
            mMovieCategories.set(response, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonArray("cats"),new TypeToken<ArrayList<MovieCategory>>(){}.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //Base class deserialization
            Field mIsError = MovieCategoriesResponse.class.getSuperclass().getDeclaredField("mIsError");

            mIsError.setAccessible(true);
            // A missing "error" key or a failed field lookup is rethrown as JsonParseException, so
            // the categories are discarded. "error_text" is copied only when the key exists.
            mIsError.setBoolean(response, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                Field mErrorMessage = MovieCategoriesResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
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
