/*
 * Binds invitation items into item_newjob_feedback rows on top of an advert-capable recycler base
 * that holds mItems and footers. Each row shows the company, a composed invitation sentence, the
 * update time and one status badge chosen from the item's status. Clicking a row opens a details
 * dialog for that invitation, and a rejection there switches the row to canceled in place. The
 * base's try-again callback is forwarded to the listener the fragment sets through
 * setOnTryAgainClick.
 */
package sakh.com.job.main.pages.feedback.invitations;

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
import sakh.com.job.main.pages.feedback.EmployerInvitationItem;
import sakh.com.job.notifications.NotificationDetailsDialogFragment;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class JobInvitationListAdapter extends RecyclerAdapterWithAdvert {
    private OnTryAgainClick onTryAgainClick;
    /**
     * Owner fragment, whose fragment manager is used to show the details dialog.
     */
    private final Fragment fragment;

    public JobInvitationListAdapter(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new InvitationItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newjob_feedback, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int type) {
        // Only plain item rows are bound here; other view types such as footers are left to the
        // base class.
        if (viewHolder.getItemViewType() == ITEM) {
            ((InvitationItemViewHolder) viewHolder).bind((EmployerInvitationItem) mItems.get(position));
        }
    }

    public void setOnTryAgainClick(OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }

    /**
     * Forwards the base adapter's retry request to the listener, which the fragment sets right
     * after creating the adapter and before attaching it.
     */
    @Override
    public void onTryAgainClick() {
        onTryAgainClick.onTryAgain();
    }

    @Override
    public void onSubscribeClick() {

    }

    class InvitationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView company;
        private final TextView feedbackMessage;
        private final TextView updateAt;
        private final TextView dotDivider;
        private final LinearLayout additionalMessageLayout;
        private final TextView statusWatched;
        private final TextView statusCanceled;
        private final TextView statusDeleted;
        private final View divider;
        private final LinearLayout employerStatusNewLayout;

        /**
         * Item last bound to this holder; onClick and the rejection callback act on it, so it
         * changes as the holder is recycled.
         */
        EmployerInvitationItem employerInvitationItem;

        /**
         * Every badge view that showEmployerStatuses hides before showing the one that matches the
         * status.
         */
        private final List<View> candidateStatuses = new ArrayList<>();

        public InvitationItemViewHolder(View itemView) {
            super(itemView);
            company = itemView.findViewById(R.id.company);
            feedbackMessage = itemView.findViewById(R.id.feedback_message);
            updateAt = itemView.findViewById(R.id.updateAt);
            dotDivider = itemView.findViewById(R.id.dot);

            additionalMessageLayout = itemView.findViewById(R.id.additional_message_layout);

            statusWatched = itemView.findViewById(R.id.status_watched);
            statusCanceled = itemView.findViewById(R.id.status_canceled);
            statusDeleted = itemView.findViewById(R.id.status_deleted);
            divider = itemView.findViewById(R.id.divider);

            employerStatusNewLayout = itemView.findViewById(R.id.status_new_layout);

            Collections.addAll(candidateStatuses, statusDeleted, statusWatched, statusCanceled, employerStatusNewLayout);

        }

        public void bind(EmployerInvitationItem employerInvitationItem) {
            this.employerInvitationItem = employerInvitationItem;
            // The extra message block appears only for a non-empty invitation text; null and empty
            // both hide it.
            if (this.employerInvitationItem.getInvitationText() == null || this.employerInvitationItem.getInvitationText().isEmpty()) {
                additionalMessageLayout.setVisibility(View.GONE);
            } else {
                additionalMessageLayout.setVisibility(View.VISIBLE);
            }

            // Company "A" and position "B" give "A", the fixed invitation phrase, then "B"; a null
            // getter result is printed as "null" by String.format.
            String text = String.format(
                    "%s приглашает вас на должность %s",
                    this.employerInvitationItem.getCompany(),
                    this.employerInvitationItem.getPosition());

            feedbackMessage.setText(text);
            company.setText(this.employerInvitationItem.getCompany());
            updateAt.setText(this.employerInvitationItem.getUpdatedAt());

            showEmployerStatuses(this.employerInvitationItem.getStatus());

            // The last item in mItems gets no bottom divider, so with three items only index 2
            // hides it. The VISIBLE branch is needed because recycled rows keep their previous
            // visibility.
            if (JobInvitationListAdapter.this.mItems.indexOf(employerInvitationItem) == JobInvitationListAdapter.this.mItems.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(this);
        }

        /**
         * All four badges are hidden first so a recycled row never shows two. A matching status
         * then makes its badge, the dot and the update time visible. A status outside the four
         * constants leaves every badge hidden and the dot and update time as they were.
         */
        private void showEmployerStatuses(int status) {
            for (View view : candidateStatuses) {
                view.setVisibility(View.GONE);
            }

            if (status == EmployerInvitationItem.DELIVERED) {
                //статус новый
                employerStatusNewLayout.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            } else if (status == EmployerInvitationItem.WATCHED) {
                //просмотрено
                statusWatched.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            } else if (status == EmployerInvitationItem.CANCELED) {
                //отклонено
                statusCanceled.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            } else if (status == EmployerInvitationItem.DELETED) {
                //удалено
                statusDeleted.setVisibility(View.VISIBLE);
                dotDivider.setVisibility(View.VISIBLE);
                updateAt.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            NotificationDetailsDialogFragment notificationDetailsDialogFragment =
                    NotificationDetailsDialogFragment.newInstance(employerInvitationItem.getInvitationId(),
                            "invitation");

            notificationDetailsDialogFragment.setCancelable(true);
            // On rejection in the dialog the model is set to CANCELED and the badges are redrawn,
            // so the row updates without reloading the list.
            notificationDetailsDialogFragment.setOnRejectionListener(() -> {
                employerInvitationItem.setStatus(EmployerInvitationItem.CANCELED);
                showEmployerStatuses(EmployerInvitationItem.CANCELED);
            });
            notificationDetailsDialogFragment.show(fragment.getFragmentManager(),
                    "Notification Details Dialog Fragment");

            // Logs the move to invitation details as a nested JSON string event.
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                    "Список приглашений", "Переход",
                    "Детали приглашения"));
        }
    }

    /**
     * Implemented by the fragment to request the next page again after a failed page load.
     */
    public interface OnTryAgainClick {
        void onTryAgain();
    }
}
