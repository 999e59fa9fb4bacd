/*
 * Base row model for lists. Gson fills its type from the "item_type" JSON key, and it stays Item
 * when that key is absent. Subclasses fix their own type through the second constructor.
 */
package sakh.com.recyclers.items;

import com.google.gson.annotations.SerializedName;

public class Item {

    public enum ItemType {
        Header, Divider, Item, Adv, FooterLoad, FooterError, FooterSubscribe
    }

    @SerializedName("item_type")
    private ItemType mItemType = ItemType.Item;

    public Item() {
    }

    public Item(ItemType type) {
        mItemType = type;
    }

    public ItemType getItemType() {
        return mItemType;
    }

}
