/*
 * Builds an EventItem.Rating from a JSON array of two integers, swapping their order on the way
 * into the constructor.
 */
package sakh.com.deserializers.billboard;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import sakh.com.afisha.EventItem;

/**
 * Десериализатор рейтинга события
 */

public class EventRatingDeserializer implements JsonDeserializer<EventItem.Rating> {
    @Override
    public EventItem.Rating deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray pairRateJsonArray = json.getAsJsonArray();
        // For [3, 5] this calls Rating(5, 3); a non-array or an array shorter than two elements
        // throws.
        return new EventItem.Rating(pairRateJsonArray.get(1).getAsInt(), pairRateJsonArray.get(0).getAsInt());
    }
}
