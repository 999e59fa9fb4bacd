/*
 * Binds a fixed list of AutoDetailsParams, one row per entry, with each row showing the entry's
 * name and value in item_market_param. The list is kept by reference, not copied, so a caller that
 * changes it must notify the adapter itself.
 */
package sakh.com.auto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

/**
 * Shows the ad's parameter or info rows as name and value.
 */
public class AdsInfoListAdapter extends RecyclerView.Adapter<AdsInfoListAdapter.ItemParamViewHolder> {

    /**
     * Its size and order decide the rows; it must not be null, since getItemCount reads its size.
     */
    private final ArrayList<AutoDetailsParams> mParams;

    public AdsInfoListAdapter(ArrayList<AutoDetailsParams> params) {
        mParams = params;
    }

    @NonNull
    @Override
    public ItemParamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemParamViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_param, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemParamViewHolder holder, int position) {
        holder.bind(mParams.get(position));
    }

    @Override
    public int getItemCount() {
        return mParams.size();
    }

    class ItemParamViewHolder extends RecyclerView.ViewHolder {
        private final TextView mParamName;
        private final TextView mParamValue;

        /**
         * The two views are looked up once per holder and reused on every bind.
         */
        ItemParamViewHolder(View view) {
            super(view);
            mParamName = view.findViewById(R.id.param_name);
            mParamValue = view.findViewById(R.id.param_value);
        }

        void bind(AutoDetailsParams params) {
            mParamName.setText(params.getName());
            mParamValue.setText(params.getValue());
        }
    }
}
