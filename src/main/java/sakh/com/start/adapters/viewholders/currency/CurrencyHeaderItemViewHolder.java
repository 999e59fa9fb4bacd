/*
 * Holds the header row of a currency list and puts the single date string passed to bind into its
 * date text view.
 */
package sakh.com.start.adapters.viewholders.currency;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

public class CurrencyHeaderItemViewHolder extends RecyclerView.ViewHolder {

    private TextView mDate;

    public CurrencyHeaderItemViewHolder(View itemView) {
        super(itemView);

        mDate = (TextView) itemView.findViewById(R.id.date);
    }

    public void bind(String date) {
        mDate.setText(date);
    }
}
