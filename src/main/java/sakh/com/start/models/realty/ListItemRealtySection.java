/*
 * Ties a section of ItemRealty items to Section.Realty, and builds its root fragment by calling
 * EstatePagesFragment.newInstance(false) whenever it is asked.
 */
package sakh.com.start.models.realty;

import androidx.fragment.app.Fragment;

import sakh.com.estate.main.EstatePagesFragment;
import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;

public class ListItemRealtySection extends StartListItemSection<ItemRealty, ItemRealty> {

    @Override
    public Section getSection() {
        return Section.Realty;
    }

    @Override
    public Fragment getRootFragment() {
        return EstatePagesFragment.newInstance(false);
    }
}
