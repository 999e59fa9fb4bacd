/*
 * Turns one seller JSON object into a concrete MarketSeller by reading its "type" field. It then
 * hands the same object back to Gson with the chosen subclass, so that subclass's own fields are
 * filled by Gson's normal reflection.
 */
package sakh.com.deserializers.market;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import sakh.com.market.sellers.MarketSeller;
import sakh.com.market.sellers.MarketSellerBusiness;
import sakh.com.market.sellers.MarketSellerHidden;
import sakh.com.market.sellers.MarketSellerPublic;

/**
 * Chooses the concrete MarketSeller subclass from the "type" field; a missing or unknown type is a
 * hidden seller.
 */
public class MarketSellerDeserializer implements JsonDeserializer<MarketSeller> {

    @Override
    public MarketSeller deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get("type");
        // Mapping an absent or JSON null type to the empty string lets the switch run without a
        // null check, since switching on a null String throws; the empty string then lands in the
        // default branch.
        String name = type == null || type.isJsonNull() ? "" : type.getAsString();
        switch (name) {
            case "public":
                return context.deserialize(json, MarketSellerPublic.class);
            case "business":
                return context.deserialize(json, MarketSellerBusiness.class);
            default:
                return context.deserialize(json, MarketSellerHidden.class);
        }
    }
}
