/*
 * RecyclerView adapter that shows a list of AutoDetailsParams as rows with a name and a value. It
 * keeps the reference to the list passed to its constructor, and both the count and the binding
 * read that list directly. Changes made to the list later appear only after the adapter is
 * notified.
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

public class DiscountsInfoListAdapter extends RecyclerView.Adapter<DiscountsInfoListAdapter.ItemParamViewHolder> {
    /**
     * The caller's list, not a copy; a null list would throw in getItemCount.
     */
    private final ArrayList<AutoDetailsParams> mParams;

    public DiscountsInfoListAdapter(ArrayList<AutoDetailsParams> autoDetailsParams) {
        this.mParams = autoDetailsParams;
    }

    @NonNull
    @Override
    public ItemParamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemParamViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discount_param, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemParamViewHolder holder, int position) {
        holder.bind(mParams.get(position));
    }

    @Override
    public int getItemCount() {
        return mParams.size();
    }

    public class ItemParamViewHolder extends RecyclerView.ViewHolder {
        private final TextView mParamName;
        private final TextView mParamValue;

        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        public ItemParamViewHolder(@NonNull View itemView) {
            super(itemView);
            mParamName = itemView.findViewById(R.id.param_name);
            mParamValue = itemView.findViewById(R.id.param_value);
        }

        /**
         * Each bind overwrites both texts, so a recycled row keeps nothing from its previous item.
         */
        public void bind(AutoDetailsParams autoDetailsParams) {
            mParamName.setText(autoDetailsParams.getName());
            mParamValue.setText(autoDetailsParams.getValue());
        }
    }
}
