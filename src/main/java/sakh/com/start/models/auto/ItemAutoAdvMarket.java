/*
 * Concrete auto item whose constructor tags it as ListItemType.MarketItem.
 */
package sakh.com.start.models.auto;

import sakh.com.start.models.ListItemType;

public class ItemAutoAdvMarket extends ItemAuto {

    public ItemAutoAdvMarket() {
        setType(ListItemType.MarketItem);
    }
}
