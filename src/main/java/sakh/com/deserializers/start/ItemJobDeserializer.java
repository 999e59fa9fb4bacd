/*
 * Picks the ItemJob subclass for one JSON entry from its "type" string and passes the entry back
 * to Gson through the context to fill that subclass. Any other kind returns null rather than
 * throwing, so a list of entries may hold null elements where an unknown kind appeared.
 */
package sakh.com.deserializers.start;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import sakh.com.start.models.job.ItemJob;
import sakh.com.start.models.job.ItemJobCompany;
import sakh.com.start.models.job.ItemJobResume;
import sakh.com.start.models.job.ItemJobVacancy;

/**
 * Registered for ItemJob in BaseController's Gson: builds the subclass the entry's "type" names.
 * Another or no type gives null, as in StartItemsDeserializer.
 */
public class ItemJobDeserializer implements JsonDeserializer<ItemJob> {
    @Override
    public ItemJob deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get("type");
        // This check has to come before the switch, because switching on a null String would throw
        // a NullPointerException instead of giving null.
        if (type == null || type.isJsonNull()) {
            return null;
        }
        switch (type.getAsString()) {
            case "VacancyItem":
                return context.deserialize(json, ItemJobVacancy.class);
            case "ResumeItem":
                return context.deserialize(json, ItemJobResume.class);
            case "CompanyItem":
                return context.deserialize(json, ItemJobCompany.class);
            default:
                return null;
        }
    }
}
