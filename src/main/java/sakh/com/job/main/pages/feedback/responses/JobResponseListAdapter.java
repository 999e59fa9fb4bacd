/*
 * Binds candidate responses to rows of an adapter whose item storage, footers and view types come
 * from RecyclerAdapterWithAdvert. The fragment feeds batches in through the base adapter and
 * supplies, via setOnTryAgainClick, the callback the try-again footer relays to. Each row holder
 * fills in the company, position text, date and one status badge, and hides the bottom divider on
 * the last item. Tapping a row opens a details dialog for that response through the owning
 * fragment and logs an analytics event.
 */
package sakh.com.job.main.pages.feedback.responses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.feedback.CandidateResponseItem;
import sakh.com.job.notifications.NotificationDetailsDialogFragment;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class JobResponseListAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Owning fragment; its fragment manager shows the details dialog when a row is clicked.
     */
    private final Fragment fragment;
    /**
     * Must be set before the try-again footer is tapped, since onTryAgainClick calls it directly.
     */
    private JobResponseListAdapter.OnTryAgainClick onTryAgainClick;

    public JobResponseListAdapter(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    public interface OnTryAgainClick {
        void onTryAgain();

    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type that reaches this method inflates the same feedback item layout.
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        return new JobResponseListAdapter.ResponseItemViewHolder(
                inflater.inflate(R.layout.item_newjob_feedback, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        final int itemViewType = holder.getItemViewType();
        // Only ITEM rows are bound here, and the adapter position indexes mItems directly, so
        // mItems must line up with adapter positions.
        switch (itemViewType) {
            case ITEM:
                CandidateResponseItem candidateResponseItem = (CandidateResponseItem) mItems.get(position);
                ResponseItemViewHolder bindHolder = (ResponseItemViewHolder) holder;
                bindHolder.bind(candidateResponseItem);
                break;
        }
    }

    public void setOnTryAgainClick(JobResponseListAdapter.OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }

    @Override
    public void onTryAgainClick() {
        onTryAgainClick.onTryAgain();
    }

    @Override
    public void onSubscribeClick() {

    }

    /**
     * Holds one row's views and the item it last bound, which the click handler reads to pick the
     * response to open.
     */
    class ResponseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView company;
        private final TextView feedbackMessage;
        private final TextView updateAt;
        private final TextView dotDivider;
        private final LinearLayout additionalMessageLayout;
        private final TextView statusWatched;
        private final TextView statusCanceled;
        private final TextView statusDeleted;
        private final LinearLayout employerStatusNewLayout;
        private final View divider;
        /**
         * All four status badges, so showCandidateStatus can hide every one before showing one;
         * dotDivider and updateAt are kept out of this list.
         */
        private final List<View> candidateStatuses = new ArrayList<>();
        CandidateResponseItem candidateResponseItem;

        public ResponseItemViewHolder(View itemView) {
            super(itemView);
            company = (TextView) itemView.findViewById(R.id.company);
            feedbackMessage = (TextView) itemView.findViewById(R.id.feedback_message);
            updateAt = (TextView) itemView.findViewById(R.id.updateAt);
            dotDivider = (TextView) itemView.findViewById(R.id.dot);
            additionalMessageLayout = (LinearLayout) itemView.findViewById(R.id.additional_message_layout);
            statusWatched = (TextView) itemView.findViewById(R.id.status_watched);
            statusCanceled = (TextView) itemView.findViewById(R.id.status_canceled);
            statusDeleted = (TextView) itemView.findViewById(R.id.status_deleted);
            employerStatusNewLayout = (LinearLayout) itemView.findViewById(R.id.status_new_layout);
            divider = itemView.findViewById(R.id.divider);
            Collections.addAll(candidateStatuses,
                    statusDeleted, statusWatched, statusCanceled, employerStatusNewLayout);
        }

        public void bind(CandidateResponseItem candidateResponseItem) {
            this.candidateResponseItem = candidateResponseItem;

            if (candidateResponseItem.getResponseText() == null || candidateResponseItem.getResponseText().isEmpty()) {
                additionalMessageLayout.setVisibility(View.GONE);
            } else {
                additionalMessageLayout.setVisibility(View.VISIBLE);
            }

            // The position is inserted into a fixed phrase; String.format prints a null position
            // as "null".
            String positionMessage = String.format("Отклик на должность %s", candidateResponseItem.getPosition());
            feedbackMessage.setText(positionMessage);
            company.setText(candidateResponseItem.getCompany());
            updateAt.setText(candidateResponseItem.getUpdatedAt());

            showCandidateStatus(candidateResponseItem.getStatus());

            // Compares the item's index in mItems with the last index: with three items, only the
            // item at index 2 hides its divider.
            if (mItems.indexOf(candidateResponseItem) == mItems.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // The holder itself is the listener, and onClick reads the candidateResponseItem
            // stored above, so a recycled row opens its newly bound response.
            itemView.setOnClickListener(this);
        }

        // Status codes: 0 new, 1 watched, 2 canceled, -1 deleted
        private void showCandidateStatus(int status) {

            // Rows are recycled, so every badge is hidden first or a badge from the previous item
            // would linger; an unknown status leaves all badges hidden and keeps the dot and date
            // as they were last set.
            for (View view : candidateStatuses)
                view.setVisibility(View.GONE);

            if (status == 0) {
                employerStatusNewLayout.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                statusWatched.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                statusCanceled.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            } else if (status == -1) {
                statusDeleted.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            final NotificationDetailsDialogFragment dialogFragment =
                    NotificationDetailsDialogFragment
                            .newInstance(candidateResponseItem.getResponseId(), "response");
            dialogFragment.setCancelable(true);
            // Uses the owning fragment's getFragmentManager, so the fragment must be attached when
            // a row is tapped.
            dialogFragment.show(fragment.getFragmentManager(),
                    "Notification Details Dialog Fragment");

            // Logs a JSON-shaped string that nests the list screen, a transition action and its
            // target.
            Analytics.trackEventToYandex("Работа",
                    String.format("{\"%s\": {\"%s\":\"%s\"}}",
                            "Список откликов",
                            "Переход",
                            "Детали отклика"));
        }
    }

}
