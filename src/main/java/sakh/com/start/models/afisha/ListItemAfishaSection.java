/*
 * Ties a start-list section of ItemAfisha items to Section.Afisha, and builds its root fragment by
 * calling EventsPagesFragment.newInstance(false) each time it is asked.
 */
package sakh.com.start.models.afisha;

import androidx.fragment.app.Fragment;

import sakh.com.afisha.EventsPagesFragment;
import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;

public class ListItemAfishaSection extends StartListItemSection<ItemAfisha, ItemAfisha> {

    @Override
    public Section getSection() {
        return Section.Afisha;
    }

    @Override
    public Fragment getRootFragment() {
        return EventsPagesFragment.newInstance(false);
    }
}
