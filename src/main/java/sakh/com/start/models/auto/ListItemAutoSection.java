/*
 * Ties a section of ItemAuto items to Section.Auto, and builds its root fragment by calling
 * AutoPagesFragment.newInstance(false) each time it is asked.
 */
package sakh.com.start.models.auto;

import androidx.fragment.app.Fragment;

import sakh.com.auto.AutoPagesFragment;
import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;

public class ListItemAutoSection extends StartListItemSection<ItemAuto, ItemAuto> {

    @Override
    public Section getSection() {
        return Section.Auto;
    }

    @Override
    public Fragment getRootFragment() {
        return AutoPagesFragment.newInstance(false);
    }
}
