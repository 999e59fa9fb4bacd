/*
 * A concrete StartListItem that adds nothing to the inherited type and title, so it can be
 * instantiated where the abstract base cannot.
 */
package sakh.com.start.models;

public class StartListItemWithAdvert extends StartListItem {

    public StartListItemWithAdvert() {
    }
}
