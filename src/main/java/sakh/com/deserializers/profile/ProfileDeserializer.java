/*
 * Turns a response envelope into a ProfileResponse by writing its fields through reflection. The
 * profile is parsed from the first element of "content" with the shared Gson from
 * BaseController.getGson(). The top-level "error" and "error_text" values go into fields declared
 * on ProfileResponse's direct superclass.
 */
package sakh.com.deserializers.profile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.main.BaseController;
import sakh.com.profile.Profile;
import sakh.com.profile.ProfileResponse;

public class ProfileDeserializer implements JsonDeserializer<ProfileResponse> {
    @Override
    public ProfileResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        ProfileResponse response = new ProfileResponse();
        // Any failure here, such as an absent or empty "content" array, is only printed, so the
        // response still comes back with mProfile unset.
        try {
            Field profileField = ProfileResponse.class.getDeclaredField("mProfile");
            profileField.setAccessible(true);
            profileField.set(response, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0), Profile.class));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Field field = ProfileResponse.class.getSuperclass().getDeclaredField("mIsError");
            field.setAccessible(true);
            // A missing "error" key makes get return null and throw here, which ends the parse
            // with JsonParseException.
            field.setBoolean(response, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                field = ProfileResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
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
