/*
 * Wraps a list of MarketOmonim entries as one recycler item of type Header, keeping the given list
 * reference as is.
 */
package sakh.com.market;

import java.util.ArrayList;

import sakh.com.recyclers.items.Item;

public class MarketOmonimsItem extends Item {

    private ArrayList<MarketOmonim> mOmonims;

    public MarketOmonimsItem(ArrayList<MarketOmonim> omonims) {
        super(ItemType.Header);
        mOmonims = omonims;
    }

    public ArrayList<MarketOmonim> getOmonims() {
        return mOmonims;
    }
}
