/*
 * Builds a BusinessCategoriesResponse from a server envelope in two steps: first the categories
 * payload, then the error flag and optional error text, each written into private fields by
 * reflection. A failure in either step is printed and rethrown as JsonParseException, so callers
 * never get a half-filled object from this method.
 */
package sakh.com.deserializers.business;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.business.BusinessCategories;
import sakh.com.business.BusinessCategoriesResponse;
import sakh.com.main.BaseController;

public class BusinessCategoriesDeserializer implements JsonDeserializer<BusinessCategoriesResponse> {
    @Override
    public BusinessCategoriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BusinessCategoriesResponse businessCategoriesResponse = new BusinessCategoriesResponse();
        try {
            Field categoriesField = BusinessCategoriesResponse.class.getDeclaredField("mBusinessCategories");
            categoriesField.setAccessible(true);
            // Reads content[0].DirsList[0] and maps it with the shared Gson from BaseController,
            // not the context; an empty content or DirsList array throws here, before the error
            // fields are read.
            categoriesField.set(businessCategoriesResponse, BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().get("DirsList").getAsJsonArray().get(0), BusinessCategories.class)
            );
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }

        try {
            Field isError = BusinessCategoriesResponse.class.getSuperclass().getDeclaredField("mIsError");
            isError.setAccessible(true);
            // The "error" key is required: if it is absent, get returns null and this call throws.
            isError.setBoolean(businessCategoriesResponse, json.getAsJsonObject().get("error").getAsBoolean());

            if (json.getAsJsonObject().has("error_text")) {
                Field errorMessage = BusinessCategoriesResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                errorMessage.setAccessible(true);
                errorMessage.set(businessCategoriesResponse, json.getAsJsonObject().get("error_text").getAsString());
            }

            return businessCategoriesResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }

}
