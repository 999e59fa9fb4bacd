/*
 * Concrete auto item whose constructor tags it as ListItemType.AutoItem.
 */
package sakh.com.start.models.auto;

import sakh.com.start.models.ListItemType;

public class ItemAutoAdv extends ItemAuto {

    public ItemAutoAdv() {
        setType(ListItemType.AutoItem);
    }
}
