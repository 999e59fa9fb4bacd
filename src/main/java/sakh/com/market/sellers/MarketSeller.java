/*
 * Gson model for a market seller holding the JSON "type" and "urn" values. The type defaults to
 * Hidden until a subclass constructor or the JSON value sets it.
 */
package sakh.com.market.sellers;

import com.google.gson.annotations.SerializedName;

/**
 * Data model of market seller
 */

abstract public class MarketSeller {

    public enum SellerType {
        @SerializedName("public") Public,
        @SerializedName("hidden") Hidden,
        @SerializedName("business") Business

    }

    @SerializedName("type")
    protected SellerType mType = SellerType.Hidden;
    public SellerType getType() { return mType; }

    @SerializedName("urn")
    private String mUrn;
    public String getUrn() { return mUrn; }
}
