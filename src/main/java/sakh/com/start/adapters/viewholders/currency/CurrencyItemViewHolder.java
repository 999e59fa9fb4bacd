/*
 * Binds one currency row of a list: the currency name, a trend arrow chosen from the sign of the
 * item's dynamics, and the cbr, sell and buy texts. Tapping the row replaces the activity's
 * content frame with a currency pages fragment and puts the previous screen on the back stack.
 */
package sakh.com.start.adapters.viewholders.currency;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivario.app.R;

import sakh.com.currency.CurrencyPagesFragment;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.currency.ItemCurrency;

public class CurrencyItemViewHolder extends StartItemViewHolder<ItemCurrency> {

    private TextView mName;

    private ImageView mCurrencyDynamics;

    private TextView mCbr;

    private TextView mSell;

    private TextView mBuy;

    public CurrencyItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        mName = itemView.findViewById(R.id.name);

        mCurrencyDynamics = itemView.findViewById(R.id.currency_dynamics);

        mCbr = itemView.findViewById(R.id.cbr);

        mSell = itemView.findViewById(R.id.sell);

        mBuy = itemView.findViewById(R.id.buy);
    }

    @Override
    public void bindView(ItemCurrency item) {
        if (!TextUtils.isEmpty(item.getCurrency())) {
            mName.setVisibility(View.VISIBLE);
            mName.setText(item.getCurrency());
        } else {
            mName.setVisibility(View.GONE);
        }

        // The sign of getDynamics picks the state. A positive value shows an up arrow and the
        // darker orange cbr colour, a negative value shows a down arrow, and zero hides the arrow.
        // Both non-positive cases set the plain orange colour, so a recycled row never keeps the
        // darker tint.
        if (item.getDynamics() > 0) {
            mCurrencyDynamics.setVisibility(View.VISIBLE);
            mCurrencyDynamics.setImageResource(R.drawable.ic_arrow_up);
            mCbr.setTextColor(getContext().getResources().getColor(R.color.darker_orange));
        } else if (item.getDynamics() < 0) {
            mCurrencyDynamics.setVisibility(View.VISIBLE);
            mCurrencyDynamics.setImageResource(R.drawable.ic_arrow_down);
            mCbr.setTextColor(getContext().getResources().getColor(R.color.orange));
        } else {
            mCurrencyDynamics.setVisibility(View.GONE);
            mCbr.setTextColor(getContext().getResources().getColor(R.color.orange));
        }

        mCbr.setText(item.getCbr());

        mSell.setText(item.getSell());

        mBuy.setText(item.getBuy());

        // The listener is replaced on every bind, so it always captures the item currently shown.
        // The view's context is cast to AppCompatActivity, so the row has to be inflated within
        // such an activity.
        itemView.setOnClickListener(view ->
        {
            AppCompatActivity appCompatActivity = (AppCompatActivity) view.getContext();

            appCompatActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, CurrencyPagesFragment.newInstance(false, item.getCurrency().toLowerCase()))
                    .addToBackStack(null)
                    .commit();
        });
    }
}
