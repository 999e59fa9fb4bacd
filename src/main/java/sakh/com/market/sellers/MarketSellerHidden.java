/*
 * Seller with no extra fields, marked as type Hidden when constructed.
 */
package sakh.com.market.sellers;

public class MarketSellerHidden extends MarketSeller {
    public MarketSellerHidden() {
        mType = SellerType.Hidden;
    }
}
