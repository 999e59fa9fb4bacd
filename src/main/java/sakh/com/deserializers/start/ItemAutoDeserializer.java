package sakh.com.deserializers.start;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import sakh.com.start.models.auto.ItemAuto;
import sakh.com.start.models.auto.ItemAutoAdv;
import sakh.com.start.models.auto.ItemAutoAdvMarket;

/**
 * Registered for the abstract ItemAuto in BaseController's Gson, since Gson cannot build an abstract class:
 * a MarketItem entry becomes an ItemAutoAdvMarket and any other an ItemAutoAdv (AutoItem).
 */
public class ItemAutoDeserializer implements JsonDeserializer<ItemAuto> {
    @Override
    public ItemAuto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get("type");
        if (type != null && !type.isJsonNull() && "MarketItem".equals(type.getAsString())) {
            return context.deserialize(json, ItemAutoAdvMarket.class);
        }
        return context.deserialize(json, ItemAutoAdv.class);
    }
}
