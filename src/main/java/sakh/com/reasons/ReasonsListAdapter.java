/*
 * RecyclerView adapter that shows each reason's label. On a tap it replaces the list in
 * content_frame with a ReasonsFormFragment for that reason and adds the step to the back stack, so
 * Back returns to the list. The form gets the reason's id, comment rule and hint, while the offer
 * id and post URL come from the hosting activity's intent.
 */
package sakh.com.reasons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

public class ReasonsListAdapter extends RecyclerView.Adapter<ReasonsListAdapter.ReasonItemViewHolder> {

    private ArrayList<Reason> mReasons;
    /**
     * Must be a ReasonsListActivity: onClick casts it to reach the fragment manager and the intent
     * extras, and any other context throws ClassCastException.
     */
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public ReasonsListAdapter(Context context, ArrayList<Reason> reasons) {
        mReasons = reasons;
        mContext = context;
    }

    @Override
    public ReasonsListAdapter.ReasonItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View reasonView = inflater.inflate(R.layout.item_reason, parent, false);

        return new ReasonsListAdapter.ReasonItemViewHolder(reasonView);
    }

    @Override
    public void onBindViewHolder(ReasonsListAdapter.ReasonItemViewHolder holder, int position) {
        Reason reason = mReasons.get(position);
        holder.bind(reason);
    }

    @Override
    public int getItemCount() {
        return mReasons.size();
    }

    /**
     * Non-static, so the holder can read the adapter's list and context.
     */
    public class ReasonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView reason_name;

        public ReasonItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            reason_name = (TextView) itemView.findViewById(R.id.reason_name);

        }

        public void bind(Reason reason) {
            reason_name.setText(reason.getTitle());
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, so the reason taken
            // matches the row that was tapped.
            Reason currentItem = mReasons.get(getAdapterPosition());
            FragmentActivity activity = ((ReasonsListActivity) getContext());
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, ReasonsFormFragment.newInstance(((ReasonsListActivity) getContext()).getIntent().getStringExtra(ReasonsListActivity.OFFER_ID)
                    , currentItem.getId(), currentItem.isCommentRequired(), currentItem.getCommentHint(), ((ReasonsListActivity) getContext()).getIntent().getStringExtra(ReasonsListActivity.URL_POST_REASONS)));
            // This named back-stack entry is what ReasonsListActivity pops on Back or Up.
            ft.addToBackStack("reasons_steps_stack");

            ft.commit();
        }
    }
}
