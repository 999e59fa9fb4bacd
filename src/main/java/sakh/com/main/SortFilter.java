package sakh.com.main;

/**
 * A sort choice: its title and the URL part that asks the server for that order.
 */
public class SortFilter {

    private final String mTitle;
    private final String mKey;

    public SortFilter(String title, String key) {
        mTitle = title;
        mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Spinners show the title.
     */
    @Override
    public String toString() {
        return mTitle;
    }
}
