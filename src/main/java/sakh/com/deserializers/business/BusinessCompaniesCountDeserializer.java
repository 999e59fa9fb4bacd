/*
 * Builds a CompanyCountsResponse from a server envelope: the first content element becomes the
 * counts payload, then the error flag and optional error text are copied into the inherited
 * fields. Fields are set by reflection, and a failure in either step is printed and rethrown as
 * JsonParseException.
 */
package sakh.com.deserializers.business;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import sakh.com.business.CompanyCounts;
import sakh.com.business.CompanyCountsResponse;
import sakh.com.main.BaseController;

public class BusinessCompaniesCountDeserializer implements JsonDeserializer<CompanyCountsResponse> {
    @Override
    public CompanyCountsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        CompanyCountsResponse companyCountsResponse = new CompanyCountsResponse();
        try {
            Field companyCountsField = CompanyCountsResponse.class.getDeclaredField("mCompanyCounts");
            companyCountsField.setAccessible(true);
            // Maps content[0] whole, unlike the categories deserializer, which descends into
            // DirsList; an empty content array throws before the error flag is read.
            companyCountsField.set(companyCountsResponse,  BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0),
                    CompanyCounts.class));
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }

        try {
            // getSuperclass looks only one level up, so mIsError and mErrorMessage must be
            // declared on the direct parent of CompanyCountsResponse.
            Field isError = CompanyCountsResponse.class.getSuperclass().getDeclaredField("mIsError");
            isError.setAccessible(true);
            isError.setBoolean(companyCountsResponse, json.getAsJsonObject().get("error").getAsBoolean());

            if (json.getAsJsonObject().has("error_text")) {
                Field errorMessage = CompanyCountsResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                errorMessage.setAccessible(true);
                errorMessage.set(companyCountsResponse, json.getAsJsonObject().get("error_text").getAsString());
            }

            return companyCountsResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }
}
