/*
 * Carries a block's title, fixed at construction, and a listener to call when the full list is
 * opened.
 */
package sakh.com.main;

/**
 * A list row that opens the full list of a block.
 */
public class ShowAllItem extends sakh.com.recyclers.items.Item {

    public interface ShowAllListener {
        void showAll();
    }

    private final String mTitle;
    /**
     * Null until setShowAllListener is called, so callers must check it before use.
     */
    private ShowAllListener mShowAllListener;

    public ShowAllItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public ShowAllListener getShowAllListener() {
        return mShowAllListener;
    }

    public void setShowAllListener(ShowAllListener listener) {
        mShowAllListener = listener;
    }
}
