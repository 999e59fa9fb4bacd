/*
 * Builds a MoviesListResponse by parsing the first element of the JSON "content" array as
 * MovieListItems and by reading the top-level error flag and optional message. Each value is
 * written by reflection into a private field of the response or of its superclass.
 */
package sakh.com.deserializers.movie;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.main.BaseController;
import sakh.com.movies.MovieListItems;
import sakh.com.movies.MoviesListResponse;

public class MovieListDeserializer implements JsonDeserializer<MoviesListResponse> {

    @Override
    public MoviesListResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MoviesListResponse response = new MoviesListResponse();
        try {
            Field mMoviesListItems = MoviesListResponse.class.getDeclaredField("mMoviesListItems");
            mMoviesListItems.setAccessible(true);
            // Only content[0] is read, and any further elements are ignored. Parsing goes through
            // BaseController.getGson() rather than the context, and a failure is logged and leaves
            // mMoviesListItems unset.
            mMoviesListItems.set(response, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0),MovieListItems.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //Base class deserialization
            Field mIsError = MoviesListResponse.class.getSuperclass().getDeclaredField("mIsError");

            mIsError.setAccessible(true);
            // A missing "error" key or a failed field lookup is wrapped in JsonParseException,
            // which discards the list even if it parsed; "error_text" is applied only when it is
            // present.
            mIsError.setBoolean(response, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                Field mErrorMessage = MoviesListResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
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
