/*
 * Shared JSON fields of an auto list item: id, image_url, price, city and datetime, all kept as
 * strings with plain getters. The class is abstract, so only a subclass can be created, and the
 * @JsonAdapter annotation makes Gson use ItemAutoDeserializer for every ItemAuto.
 */
package sakh.com.start.models.auto;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import sakh.com.deserializers.start.ItemAutoDeserializer;
import sakh.com.start.models.StartListItem;

@JsonAdapter(ItemAutoDeserializer.class)
public abstract class ItemAuto extends StartListItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("city")
    private String mCity;

    @SerializedName("datetime")
    private String mDateTime;

    public String getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCity() {
        return mCity;
    }

    public String getDateTime() {
        return mDateTime;
    }
}
