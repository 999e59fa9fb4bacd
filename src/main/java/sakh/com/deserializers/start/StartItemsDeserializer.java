/*
 * Chooses the concrete StartListItem subclass for a JSON object and hands its parsing to the Gson
 * context. The "type" key is checked first and mapped through ListItemType to a section or item
 * class. Only when "type" is absent is "item_type" read, and there only the Adv value of
 * Item.ItemType maps to a class. Most other inputs yield null rather than an exception, but an
 * unknown "item_type" value is not caught.
 */
package sakh.com.deserializers.start;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import sakh.com.recyclers.items.Item;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.StartListItem;
import sakh.com.start.models.StartListItemWithAdvert;
import sakh.com.start.models.afisha.ListItemAfishaSection;
import sakh.com.start.models.auto.ItemAuto;
import sakh.com.start.models.auto.ListItemAutoSection;
import sakh.com.start.models.business.ItemBusiness;
import sakh.com.start.models.currency.ListItemCurrencySection;
import sakh.com.start.models.job.ItemJob;
import sakh.com.start.models.job.ListItemJobSection;
import sakh.com.start.models.market.ItemMarket;
import sakh.com.start.models.market.ListItemMarketSection;
import sakh.com.start.models.other.ItemContextAdv;
import sakh.com.start.models.other.ItemWebLink;
import sakh.com.start.models.realty.ItemRealty;
import sakh.com.start.models.realty.ListItemRealtySection;
import sakh.com.start.models.video.ItemVideo;
import sakh.com.start.models.video.ListItemVideoSection;
import sakh.com.start.models.weather.ListItemWeatherSection;

public class StartItemsDeserializer implements JsonDeserializer<StartListItem> {
    @Override
    public StartListItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // An object with both keys is dispatched by "type" alone. getAsJsonObject throws
        // IllegalStateException if the element is not a JSON object.
        if (json.getAsJsonObject().get("type") != null) {
            // valueOf needs an exact, case-sensitive constant name. An unknown value throws
            // IllegalArgumentException, which is caught here and yields null. A JSON null "type"
            // also throws, because get returns JsonNull, not null.
            ListItemType type;
            try {
                type = ListItemType.valueOf(json.getAsJsonObject().get("type").getAsString());
            } catch (IllegalArgumentException e) {
                return null;
            }
            // Constants of ListItemType without a case here leave the switch and reach the final
            // return null.
            switch (type) {
                case WeatherSection:
                    // context.deserialize fills the chosen class from this same JSON object with
                    // the calling Gson's configuration.
                    return context.deserialize(json, ListItemWeatherSection.class);
                case AfishaSection:
                    return context.deserialize(json, ListItemAfishaSection.class);
                case AutoSection:
                    return context.deserialize(json, ListItemAutoSection.class);
                case AutoItem:
                    return context.deserialize(json, ItemAuto.class);
                case MarketSection:
                    return context.deserialize(json, ListItemMarketSection.class);
                case MarketItem:
                    return context.deserialize(json, ItemMarket.class);
                case JobSection:
                    return context.deserialize(json, ListItemJobSection.class);
                // The three job-related kinds share one class, so "type": "VacancyItem" and
                // "type": "ResumeItem" both produce an ItemJob.
                case CompanyItem:
                case VacancyItem:
                case ResumeItem:
                    return context.deserialize(json, ItemJob.class);
                case RealtySection:
                    return context.deserialize(json, ListItemRealtySection.class);
                case RealtyItem:
                    return context.deserialize(json, ItemRealty.class);
                case CurrencySection:
                    return context.deserialize(json, ListItemCurrencySection.class);
                case BizCompanyItem:
                    return context.deserialize(json, ItemBusiness.class);
                case VideoSection:
                    return context.deserialize(json, ListItemVideoSection.class);
                case VideoItem:
                    return context.deserialize(json, ItemVideo.class);
                case WebLinkItem:
                    return context.deserialize(json, ItemWebLink.class);
                case ContextAdvItem:
                    return context.deserialize(json, ItemContextAdv.class);
            }
        } else if (json.getAsJsonObject().get("item_type") != null) {
            // Unlike the "type" branch, an unrecognised or differently cased value throws
            // IllegalArgumentException out of this method.
            Item.ItemType type = Item.ItemType.valueOf(json.getAsJsonObject().get("item_type").getAsString());
            // Only Adv is handled; any other ItemType value skips the switch and returns null.
            switch (type) {
                case Adv:
                    return context.deserialize(json, StartListItemWithAdvert.class);
            }
        }
        // Reached when neither key is present, when "type" names a constant without a case, or
        // when "item_type" is not Adv.
        return null;
    }
}
