/*
 * Builds a CompaniesItemsResponse from a server envelope by mapping content[0] to
 * CompaniesListItems and then copying the error flag and optional error text. Every field is
 * written through reflection with setAccessible, so renaming mCompaniesListItems, mIsError or
 * mErrorMessage breaks this at run time rather than at compile time.
 */
package sakh.com.deserializers.business;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.business.CompaniesItemsResponse;
import sakh.com.business.CompaniesListItems;
import sakh.com.main.BaseController;

public class BusinessCompaniesListDeserializer implements JsonDeserializer<CompaniesItemsResponse> {
    @Override
    public CompaniesItemsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        CompaniesItemsResponse companiesItemsResponse = new CompaniesItemsResponse();
        try {
            Field companiesListField = CompaniesItemsResponse.class.getDeclaredField("mCompaniesListItems");
            companiesListField.setAccessible(true);
            // Uses the Gson held by BaseController, so any adapters registered there apply to the
            // nested CompaniesListItems mapping, while the passed context is ignored.
            companiesListField.set(companiesItemsResponse, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0),
                            CompaniesListItems.class)
            );
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }

        try {
            Field isError = CompaniesItemsResponse.class.getSuperclass().getDeclaredField("mIsError");
            isError.setAccessible(true);
            isError.setBoolean(companiesItemsResponse, json.getAsJsonObject().get("error").getAsBoolean());

            // error_text is optional; when it is absent, mErrorMessage keeps whatever value the
            // response's constructor gave it.
            if (json.getAsJsonObject().has("error_text")) {
                Field errorMessage = CompaniesItemsResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                errorMessage.setAccessible(true);
                errorMessage.set(companiesItemsResponse, json.getAsJsonObject().get("error_text").getAsString());
            }

            return companiesItemsResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }
}
