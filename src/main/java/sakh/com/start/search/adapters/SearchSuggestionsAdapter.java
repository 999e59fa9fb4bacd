/*
 * Shows suggestion strings one per row and tells a listener which string was tapped. The fragment
 * replaces the list with setItems and then calls notifyDataSetChanged. Each row's holder handles
 * its own click and looks up the string by the row's current adapter position.
 */
package sakh.com.start.search.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

public class SearchSuggestionsAdapter extends RecyclerView.Adapter<SearchSuggestionsAdapter.SuggestionItemViewHolder> {

    private ArrayList<String> mItems = new ArrayList<>();
    private OnItemSuggestionClickListener mOnItemSuggestionClickListener;

    public void setSuggestionClickListener(OnItemSuggestionClickListener onItemSuggestionClickListener) {
        this.mOnItemSuggestionClickListener = onItemSuggestionClickListener;
    }

    public ArrayList<String> getItems() {
        return mItems;
    }

    /**
     * Swaps the list reference without notifying RecyclerView, so the caller must refresh. A null
     * list would make getItemCount throw NullPointerException.
     */
    public void setItems(ArrayList<String> mItems) {
        this.mItems = mItems;
    }

    @NonNull
    @Override
    public SuggestionItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestionItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionItemViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface OnItemSuggestionClickListener {
        void onClick(String suggestion);
    }

    /**
     * Not static, so each holder reads the adapter's current list and listener at the moment of
     * the click.
     */
    public class SuggestionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mSuggestion;

        public SuggestionItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mSuggestion = itemView.findViewById(R.id.suggestion);
        }

        public void bind(String item) {
            mSuggestion.setText(item);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while a row is being removed or not yet laid out. The
            // click is ignored then, and also when no listener is set.
            int position = getAdapterPosition();
            if (mOnItemSuggestionClickListener != null && position != RecyclerView.NO_POSITION)
                mOnItemSuggestionClickListener.onClick(mItems.get(position));
        }
    }

}
