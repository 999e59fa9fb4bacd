/*
 * Pairs a profile section kind with its data; the constructor always overwrites the Contacts
 * default.
 */
package sakh.com.profile;

public class ProfileItemData {

    private ItemType mItemType = ItemType.Contacts;

    public ItemType getItemType() {
        return mItemType;
    }

    public ProfileItemData(ItemType itemType) {
        mItemType = itemType;
    }

    public enum ItemType {
        Contacts,
        Info,
        Photos,
        Achievements,
        Balance
    }
}
