/*
 * Ties a section of ItemMarket items to Section.Market, and builds its root fragment by calling
 * MarketPagesFragment.newInstance(false) each time it is asked.
 */
package sakh.com.start.models.market;

import androidx.fragment.app.Fragment;

import sakh.com.main.Section;
import sakh.com.market.MarketPagesFragment;
import sakh.com.start.models.StartListItemSection;

public class ListItemMarketSection extends StartListItemSection<ItemMarket, ItemMarket> {

    @Override
    public Section getSection() {
        return Section.Market;
    }

    @Override
    public Fragment getRootFragment() {
        return MarketPagesFragment.newInstance(false);
    }
}
