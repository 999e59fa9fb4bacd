/*
 * Public seller variant that adds the "filter", "data" and "sharing" JSON fields, and its
 * constructor sets the type to Public. The list fragment passes the filter value to subscribe
 * calls and to the seller profile screens.
 */
package sakh.com.market.sellers;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.ShareData;
import sakh.com.market.sellers.users.MarketSellerUserData;

public class MarketSellerPublic extends MarketSeller {

    @SerializedName("filter")
    private String mFilter;
    public String getFilter() { return mFilter; }

    @SerializedName("data")
    private MarketSellerUserData mMarketSellerUserData;
    public MarketSellerUserData getSellerData() { return mMarketSellerUserData; }

    @SerializedName("sharing")
    private ShareData mShareData;
    public ShareData getShareItem() { return mShareData; }

    public MarketSellerPublic() {
        mType = SellerType.Public;
    }
}
