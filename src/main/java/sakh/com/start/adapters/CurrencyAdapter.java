/*
 * Shows currency rows under a header that displays a date. The list constructor calls addHeader
 * before adding the items. The view types HEADER and ITEM then decide which holder is created and
 * what it is bound to: the header gets mDate, and an item row gets the entry at its position.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.currency.CurrencyHeaderItemViewHolder;
import sakh.com.start.adapters.viewholders.currency.CurrencyItemViewHolder;
import sakh.com.start.models.ItemTabSection;
import sakh.com.start.models.currency.ItemCurrency;

public class CurrencyAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Date text for the header holder; it is set in both constructors and only read in
     * onBindItemViewHolder.
     */
    private final String mDate;

    public CurrencyAdapter(Context context, final ArrayList<ItemCurrency> items, String date) {
        super(context);
        addHeader();
        addItems(items);
        mDate = date;
    }

    /**
     * Unlike the list constructor, this one never calls addHeader and only adds the section's
     * items.
     */
    public CurrencyAdapter(Context context, ItemTabSection section, String date) {
        super(context);
        addItems(section.getItems());
        mDate = date;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // header row with the date
            case HEADER:
                return new CurrencyHeaderItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.start_item_currency_header, parent, false));
            // regular currency row
            case ITEM:
                return new CurrencyItemViewHolder(
                        parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_currency,
                                parent, false));
        }
        // Any view type other than HEADER or ITEM yields null here.
        return null;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // Other view types are left unbound.
        switch (viewType) {
            case HEADER:
                ((CurrencyHeaderItemViewHolder) holder).bind(mDate);
                break;
            case ITEM:
                ((CurrencyItemViewHolder) holder).bind(mItems.get(position));
                break;
        }

    }

}
