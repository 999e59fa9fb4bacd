/*
 * Divider row that carries only a title; its constructor always sets the type to Divider.
 */
package sakh.com.recyclers.items;

public class ItemTitleDivider extends Item {

    private String mTitle;

    public ItemTitleDivider(String title) {
        super(ItemType.Divider);
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

}
