/*
 * Chooses the concrete Section subclass for a JSON object by matching its "type" string against
 * the names of the SectionType constants. The actual parsing of that subclass is handed to the
 * Gson context.
 */
package sakh.com.deserializers.market;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import sakh.com.market.sellers.business.models.Section;
import sakh.com.market.sellers.business.models.SectionExamples;
import sakh.com.market.sellers.business.models.SectionProducts;
import sakh.com.market.sellers.business.models.SectionType;

public class BusinessProfileItemsDeserializer implements JsonDeserializer<Section> {

    @Override
    public Section deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Returns null when "type" is missing or names a constant other than Examples or Ads. A
        // string that matches no constant makes valueOf throw IllegalArgumentException, which
        // propagates to the caller.
        if(json.getAsJsonObject().get("type") != null)
        switch(SectionType.valueOf(json.getAsJsonObject().get("type").getAsString())) {
            case Examples: {
                return context.deserialize(json, SectionExamples.class);
            }
            case Ads: {
                return context.deserialize(json, SectionProducts.class);
            }
            default:break;
        }

        return null;
    }

}
