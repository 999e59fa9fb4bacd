/*
 * Turns a response envelope into a TidesResponse by writing its fields through reflection. The
 * tide data is the first element of the "weather" array inside the first "content" element, read
 * as a String with the shared Gson from BaseController.getGson(). The "error" flag and optional
 * "error_text" go into fields declared on the direct superclass.
 */
package sakh.com.deserializers.tides;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.main.BaseController;
import sakh.com.weather.tides.TidesResponse;

public class TidesDeserializer implements JsonDeserializer<TidesResponse> {
    @Override
    public TidesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        TidesResponse response = new TidesResponse();
        // Any failure along that path, such as a missing array or a content element that is not an
        // object, is only printed, and mTidesData stays unset.
        try {
            Field tidesDataField = TidesResponse.class.getDeclaredField("mTidesData");
            tidesDataField.setAccessible(true);
            tidesDataField.set(response, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().get("weather").getAsJsonArray().get(0), String.class));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Field field = TidesResponse.class.getSuperclass().getDeclaredField("mIsError");
            field.setAccessible(true);
            // A missing "error" key throws here and is rethrown as JsonParseException.
            field.setBoolean(response, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                field = TidesResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                field.setAccessible(true);
                field.set(response, json.getAsJsonObject().get("error_text").getAsString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
        return response;
    }
}
