/*
 * Ties a section of ItemBusiness items to Section.Business; unlike the other sections shown,
 * getRootFragment hands back no fragment.
 */
package sakh.com.start.models.business;

import androidx.fragment.app.Fragment;

import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;

public class ItemBusinessSection extends StartListItemSection<ItemBusiness, ItemBusiness> {

    @Override
    public Section getSection() {
        return Section.Business;
    }

    @Override
    public Fragment getRootFragment() {
        return null;
    }
}
