/*
 * Public seller variant whose constructor marks the type as Business.
 */
package sakh.com.market.sellers;

public class MarketSellerBusiness extends MarketSellerPublic {
    public MarketSellerBusiness() {
        mType = SellerType.Business;
    }
}
