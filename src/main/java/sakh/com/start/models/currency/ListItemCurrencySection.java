/*
 * Ties a section of ItemCurrency rows to Section.Currency, and builds its root fragment by calling
 * CurrencyPagesFragment.newInstance(false).
 */
package sakh.com.start.models.currency;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import sakh.com.currency.CurrencyPagesFragment;
import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;

public class ListItemCurrencySection extends StartListItemSection<ItemCurrency, ItemCurrency> {

    /**
     * This is a section-level value read from the JSON key date, and it is the only extra field
     * that any shown section carries.
     */
    @SerializedName("date")
    private String mDate;

    public String getDate() {
        return mDate;
    }

    @Override
    public Section getSection() {
        return Section.Currency;
    }

    @Override
    public Fragment getRootFragment() {
        return CurrencyPagesFragment.newInstance(false);
    }
}
