/*
 * Builds an EstateMainPageResponse from a list of typed sections. The error flag and text are read
 * first. Then each element of content is dispatched on its "type" string to the context, which
 * deserializes it as a category, ads or agencies section. The collected list is stored in
 * mEstateSections by reflection. Failures are only printed and never rethrown, so a response is
 * returned even when parsing fails, possibly without its sections.
 */
package sakh.com.deserializers.estate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import sakh.com.estate.main.EstateMainPageResponse;
import sakh.com.estate.sections.EstateAdsSection;
import sakh.com.estate.sections.EstateAgenciesSection;
import sakh.com.estate.sections.EstateCategorySection;
import sakh.com.estate.sections.EstateSection;

public class EstateMainPageDeserializer implements JsonDeserializer<EstateMainPageResponse> {
    @Override
    public EstateMainPageResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final EstateMainPageResponse estateMainPageResponse = new EstateMainPageResponse();
        try {
            // The error flag and text are copied as in the other deserializers, so a server error
            // reaches onFailed.
            final Field isError = EstateMainPageResponse.class.getSuperclass().getDeclaredField("mIsError");
            isError.setAccessible(true);
            // Unlike the other deserializers, a missing "error" key counts as false instead of
            // throwing.
            isError.setBoolean(estateMainPageResponse, json.getAsJsonObject().has("error") && json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                final Field errorMessage = EstateMainPageResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                errorMessage.setAccessible(true);
                errorMessage.set(estateMainPageResponse, json.getAsJsonObject().get("error_text").getAsString());
            }
            ArrayList<EstateSection> sections = new ArrayList<>();
            // A missing or non-array content makes this throw into the outer catch, which skips
            // the section list entirely.
            for (final JsonElement sectionItem : json.getAsJsonObject().getAsJsonArray("content")) {
                // Each section has its own try, so one bad or unknown section is dropped while the
                // rest are kept; for the types Ads, Foo, Categories the list holds two sections.
                try {
                    switch (sectionItem.getAsJsonObject().get("type").getAsString()) {
                        case "Categories":
                            sections.add(context.deserialize(sectionItem, EstateCategorySection.class));
                            break;
                        case "Ads":
                            sections.add(context.deserialize(sectionItem, EstateAdsSection.class));
                            break;
                        case "Agencies":
                            sections.add(context.deserialize(sectionItem, EstateAgenciesSection.class));
                            break;
                        default:
                            throw new Exception("Unknown notification type: " + sectionItem.getAsJsonObject().get("type").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
           final Field estateSections = EstateMainPageResponse.class.getDeclaredField("mEstateSections");
            estateSections.setAccessible(true);
            // Sections are assigned only after the loop, so mEstateSections is set only if every
            // earlier step in the outer try succeeded.
            estateSections.set(estateMainPageResponse,  sections);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return estateMainPageResponse;
    }
}
