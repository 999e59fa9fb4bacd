/*
 * Turns a response envelope into a SakhAccountResponse by writing its fields through reflection.
 * The account is the "UserDetails" member of the first "content" element, parsed with the shared
 * Gson from BaseController.getGson(). The "error" flag and optional "error_text" go into fields
 * declared on the direct superclass.
 */
package sakh.com.deserializers.profile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.authenticate.SakhAccount;
import sakh.com.authenticate.SakhAccountResponse;
import sakh.com.main.BaseController;

public class SakhAccountDeserializer implements JsonDeserializer<SakhAccountResponse> {
    @Override
    public SakhAccountResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        SakhAccountResponse response = new SakhAccountResponse();
        try {
            Field accountField = SakhAccountResponse.class.getDeclaredField("mSakhAccount");
            accountField.setAccessible(true);
            // The cast fails if content[0] is not a JSON object, and an absent or empty "content"
            // array also throws; both are only printed, leaving mSakhAccount unset. If
            // "UserDetails" is absent, fromJson receives null and stores null.
            accountField.set(response, BaseController.getGson().fromJson(((JsonObject) json.getAsJsonObject().getAsJsonArray("content").get(0)).get("UserDetails"), SakhAccount.class));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Field field = SakhAccountResponse.class.getSuperclass().getDeclaredField("mIsError");
            field.setAccessible(true);
            field.setBoolean(response, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                field = SakhAccountResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                field.setAccessible(true);
                field.set(response, json.getAsJsonObject().get("error_text").getAsString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the account block, failures in the status fields are fatal, so a missing
            // "error" key ends the parse with a JsonParseException.
            throw new JsonParseException(e);
        }
        return response;
    }
}
