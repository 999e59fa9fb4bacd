/*
 * Builds a HoroscopeResponse by mapping content[0].horo to a Horoscope with the Gson from
 * BaseController, then copying the error flag and optional error text into the inherited fields. A
 * failure in the payload step is only printed, while a failure in the error step is rethrown as
 * JsonParseException.
 */
package sakh.com.deserializers.horoscopes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.horoscope.Horoscope;
import sakh.com.horoscope.HoroscopeResponse;
import sakh.com.main.BaseController;

public class HoroscopeDeserializer implements JsonDeserializer<HoroscopeResponse> {
    @Override
    public HoroscopeResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        HoroscopeResponse horoscopeResponse = new HoroscopeResponse();
        try {
            final Field horoscope = HoroscopeResponse.class.getDeclaredField("mHoroscope");
            horoscope.setAccessible(true);
            // An empty content array throws here, leaving mHoroscope as the constructor set it,
            // and parsing still continues to the error fields.
            horoscope.set(horoscopeResponse ,  BaseController.getGson().fromJson(
                    json.getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().get("horo"),
                    Horoscope.class)
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final Field isError = HoroscopeResponse.class.getSuperclass().getDeclaredField("mIsError");
            isError.setAccessible(true);
            // Here "error" must be present; without it this call throws and the whole
            // deserialization fails.
            isError.setBoolean(horoscopeResponse, json.getAsJsonObject().get("error").getAsBoolean());

            if (json.getAsJsonObject().has("error_text")) {
                final Field errorMessage = HoroscopeResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                errorMessage.setAccessible(true);
                errorMessage.set(horoscopeResponse, json.getAsJsonObject().get("error_text").getAsString());
            }
            return horoscopeResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }
}
