/*
 * Base for adapters that show products in one fixed list view type. It passes the products to the
 * RecyclerAdapterWithAdvert base and keeps the type, so subclasses can choose a row layout from
 * getListViewType.
 */
package sakh.com.market.sellers.business.adapters;

import android.content.Context;

import java.util.ArrayList;

import sakh.com.market.sellers.business.models.ItemProduct;
import sakh.com.market.sellers.business.models.ListViewType;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public abstract class MainPageItemsAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Set once at construction, so every row of one adapter uses the same layout choice.
     */
    private final ListViewType mListViewType;

    public MainPageItemsAdapter(Context context, ArrayList<ItemProduct> list, ListViewType listViewType) {
        super(context);
        mListViewType = listViewType;
        addItems(list);
    }

    public ListViewType getListViewType() {
        return mListViewType;
    }
}
