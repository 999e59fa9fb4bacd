/*
 * Renders a feedback page as a vertical list of collapsible cards, one per JobFeedbackListItem,
 * each holding a nested RecyclerView of invitations, responses or subscriptions. The outer adapter
 * binds each card's title, collapse toggle and "show all" link, which opens the full-list activity
 * for that card's type; the inner FeedbackAdapter picks a row layout by item class. When the first
 * subscription row's view type is asked for, a JobSubscriptionListController is created, observed
 * and asked for a batch of subscriptions kept as a refill cache, and a JobSubscriptionController
 * is created for cancellations. Deleting a subscription from a row's popup swaps in the next
 * cached subscription or removes the row, then flags both pages for refresh.
 */
package sakh.com.job.main.pages.feedback;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.feedback.invitations.JobInvitationListActivity;
import sakh.com.job.main.pages.feedback.responses.JobResponseListActivity;
import sakh.com.job.main.pages.feedback.subscriptions.JobSubscriptionList;
import sakh.com.job.main.pages.feedback.subscriptions.JobSubscriptionListActivity;
import sakh.com.job.main.pages.feedback.subscriptions.JobSubscriptionListController;
import sakh.com.job.main.pages.main.JobMainPageFragment;
import sakh.com.job.main.pages.main.JobSubscriptionController;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.job.notifications.JobNotificationSubscription;
import sakh.com.job.notifications.NotificationDetailsDialogFragment;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.items.Item;
import sakh.com.utils.Log;

public class JobFeedbackPageAdapter extends RecyclerView.Adapter<JobFeedbackPageAdapter.FeedbackListViewHolder> {

    /**
     * Batch size for the first getSubscriptions request; the refill request in
     * SubscriptionViewHolder.onSucceeded passes the literal 5 instead.
     */
    private static final int SUBSCRIPTION_CASH_LIMIT = 5;
    /**
     * The host fragment supplies the Context for inflation, starts activities, provides the
     * FragmentManager for dialogs and is checked with isAdded before list-load callbacks touch the
     * UI.
     */
    private final Fragment fragment;
    /**
     * One entry per card; clear() swaps in a fresh empty list.
     */
    private List<JobFeedbackListItem> items;
    /**
     * Created lazily in FeedbackAdapter.getItemViewType and shared by every subscription row to
     * cancel subscriptions; destroyed in onDetachedFromRecyclerView below.
     */
    private JobSubscriptionController jobSubscriptionController;
    /**
     * Show-all layout of the subscription card, captured in bind so the inner adapter's load and
     * delete callbacks can hide it once no further subscriptions remain.
     */
    private LinearLayout subShowAllLayout;
    /**
     * Number of subscriptions in the subscription card when it was bound; passed as the second
     * argument to getSubscriptions and used as the threshold for refilling and for hiding
     * show-all.
     */
    private int maxSubsCount;
    /**
     * Held on the outer adapter, so every inner adapter sees the same instance; only the inner
     * adapter whose ownsListController flag is set unregisters and destroys it.
     */
    private JobSubscriptionListController jobSubscriptionListController;

    public JobFeedbackPageAdapter(Fragment fragment, List<JobFeedbackListItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public FeedbackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout, so viewType is not consulted.
        return new FeedbackListViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_newjob_feedback_card, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedbackListViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the cancellation controller is released here; the list controller is released by
        // the inner adapter that created it.
        if (jobSubscriptionController != null) {
            jobSubscriptionController.destroy();
        }
    }

    /**
     * Holds one card: a tappable header that collapses or expands the nested list, the nested
     * RecyclerView itself and a show-all link.
     */
    class FeedbackListViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout titleLayout;
        private final TextView feedbackTitle;
        private final ImageView groupIndicator;
        private final RecyclerView feedbackList;
        private final TextView showAllText;
        private final LinearLayout showAllLayout;
        private final View bottomDivider;
        /**
         * Collapse state is kept on the holder, not on the item, so it starts false for a new
         * holder and carries over when the same holder is bound again.
         */
        private boolean isHide;

        public FeedbackListViewHolder(View view) {
            super(view);
            titleLayout = view.findViewById(R.id.title_layout);
            feedbackTitle = view.findViewById(R.id.feedback_title);
            groupIndicator = view.findViewById(R.id.group_indicator);
            feedbackList = view.findViewById(R.id.feedback_list);
            showAllText = view.findViewById(R.id.show_all_text);
            showAllLayout = view.findViewById(R.id.show_all_layout);
            bottomDivider = view.findViewById(R.id.bottom_divider);
        }

        /**
         * Every listener and the nested adapter are rebuilt on each bind, so a reused holder never
         * keeps callbacks for a previous item.
         */
        public void bind(JobFeedbackListItem item) {
            List<Item> items = item.getItems();
            if (items != null && items.size() > 0) {
                // Show-all appears only for an expanded card with at least two entries; a card
                // with one entry never shows it.
                if (items.size() >= 2 && !isHide) showAllLayout.setVisibility(View.VISIBLE);
                else showAllLayout.setVisibility(View.GONE);
                // The subscription card's show-all view and size are stored on the outer adapter
                // for use by the inner adapter's callbacks.
                if (item.getListItemType() == JobFeedbackListItem.FEEDBACK_TYPE.SUBSCRIPTION) {
                    subShowAllLayout = showAllLayout;
                    maxSubsCount = items.size();
                }
                feedbackTitle.setText(item.getTitle());
                showAllText.setText(item.getShowAllText());
                // The click target depends on the card type; the switch has no default, so any
                // other type does nothing.
                showAllText.setOnClickListener(v -> {
                    switch (item.getListItemType()) {
                        case INVITATION:
                            Intent invitationIntent = new Intent(fragment.getContext(), JobInvitationListActivity.class);
                            fragment.startActivity(invitationIntent);
                            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Нажата кнопка", "Список приглашений"));
                            break;
                        case RESPONSE:
                            Intent responseIntent = new Intent(fragment.getContext(), JobResponseListActivity.class);
                            fragment.startActivity(responseIntent);
                            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Нажата кнопка", "Список откликов"));
                            break;
                        case SUBSCRIPTION:
                            Intent subscriptionIntent = new Intent(fragment.getContext(), JobSubscriptionListActivity.class);
                            fragment.startActivity(subscriptionIntent);
                            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Нажата кнопка", "Список подписок"));
                    }
                });
                // The nested adapter receives the item's own list, not a copy, so subscription
                // deletions made by the inner adapter change JobFeedbackListItem's data directly.
                feedbackList.setAdapter(new FeedbackAdapter(items));
                feedbackList.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                // Toggling flips isHide, rotates the indicator to -90 when collapsed and 90 when
                // expanded, and hides or shows the list and divider; on expand, show-all reappears
                // only if the list captured at bind time still holds two or more entries.
                titleLayout.setOnClickListener(v -> {
                    isHide = !isHide;
                    groupIndicator.setRotation(isHide ? -90 : 90);
                    if (isHide) {
                        feedbackList.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.GONE);
                        showAllLayout.setVisibility(View.GONE);
                    } else {
                        feedbackList.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.VISIBLE);
                        if (items.size() >= 2) showAllLayout.setVisibility(View.VISIBLE);
                    }
                    // Every toggle, collapse or expand, sends the same analytics event.
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Нажата кнопка", "Свернуть"));
                });
            } else {
                // For a null or empty list only show-all is hidden; title, listeners and the
                // nested list keep whatever they had from an earlier bind.
                showAllLayout.setVisibility(View.GONE);
            }
        }
    }

    //Адаптер для списка откликов, приглашений и подписок
    class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataLoadListener {

        /**
         * View type codes for the three row kinds; any other Item subclass falls through to
         * super.getItemViewType, for which onCreateViewHolder has no case.
         */
        private final int EMPLOYER_INVITATION = 1, CANDIDATE_RESPONSE = 2, SUBSCRIPTION_LIST = 3;
        private final List<Item> feedbackItems;
        /**
         * Latest batch delivered by the list controller; after a deletion its first element is
         * removed and placed into the visible list.
         */
        private JobSubscriptionList subscriptionsItemCash;
        /**
         * Set only by the inner adapter that created the shared list controller, so detach cleanup
         * runs once and never from an adapter that merely reuses it.
         */
        private boolean ownsListController;

        public FeedbackAdapter(List<Item> feedbackItems) {
            this.feedbackItems = feedbackItems;
        }

        @Override
        public int getItemViewType(int position) {
            if (feedbackItems.get(position) instanceof EmployerInvitationItem) return EMPLOYER_INVITATION;
            if (feedbackItems.get(position) instanceof CandidateResponseItem) return CANDIDATE_RESPONSE;
            // Asking for a subscription row's type has a side effect: the first time, the list
            // controller is created, this adapter registers as its observer and a batch of
            // SUBSCRIPTION_CASH_LIMIT is requested; later inner adapters reuse the controller
            // without observing it.
            if (feedbackItems.get(position) instanceof JobNotificationSubscription) {
                if (jobSubscriptionListController == null) {
                    jobSubscriptionListController = JobSubscriptionListController.getInstance(true);
                    jobSubscriptionListController.registerObserver(this);
                    ownsListController = true;
                    jobSubscriptionListController.getSubscriptions(SUBSCRIPTION_CASH_LIMIT, maxSubsCount);
                }
                // One cancellation controller serves all subscription rows of the outer adapter.
                if (jobSubscriptionController == null)
                    jobSubscriptionController = JobSubscriptionController.getInstance(true);
                return SUBSCRIPTION_LIST;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Invitations and responses share one row layout; subscriptions use their own.
            switch (viewType) {
                case EMPLOYER_INVITATION:
                case CANDIDATE_RESPONSE:
                    return new FeedbackViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_newjob_feedback, parent, false));
                case SUBSCRIPTION_LIST:
                    return new SubscriptionViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_newjob_feedback_subscription, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast to JobNotificationSubscription matches because a SubscriptionViewHolder is
            // only created for positions whose item is of that class.
            if (holder instanceof FeedbackViewHolder) ((FeedbackViewHolder) holder).bind(feedbackItems.get(position));
            else if (holder instanceof SubscriptionViewHolder) ((SubscriptionViewHolder) holder).bind((JobNotificationSubscription) feedbackItems.get(position));
        }

        @Override
        public int getItemCount() {
            return feedbackItems.size();
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            // After the owner releases the controller, the field is nulled so a later inner
            // adapter can create and own a new one.
            if (ownsListController && jobSubscriptionListController != null) {
                jobSubscriptionListController.unregisterObserver(this);
                jobSubscriptionListController.destroy();
                jobSubscriptionListController = null;
                ownsListController = false;
            }
        }

        //RecyclerView.ViewHolder для отображения списка приглашений и списка откликов
        class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * All four status views are hidden together in showStatus before one is shown.
             */
            private final List<View> candidateStatuses = new ArrayList<>();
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
             * Item last bound, read by onClick to pick the dialog kind and id.
             */
            Item jobFeedback;

            public FeedbackViewHolder(View view) {
                super(view);
                company = view.findViewById(R.id.company);
                feedbackMessage = view.findViewById(R.id.feedback_message);
                updateAt = view.findViewById(R.id.updateAt);
                dotDivider = view.findViewById(R.id.dot);
                additionalMessageLayout = view.findViewById(R.id.additional_message_layout);
                statusWatched = view.findViewById(R.id.status_watched);
                statusCanceled = view.findViewById(R.id.status_canceled);
                statusDeleted = view.findViewById(R.id.status_deleted);
                divider = view.findViewById(R.id.divider);
                employerStatusNewLayout = view.findViewById(R.id.status_new_layout);
                Collections.addAll(candidateStatuses, statusDeleted, statusWatched, statusCanceled, employerStatusNewLayout);
            }

            public void bind(Item jobFeedback) {
                this.jobFeedback = jobFeedback;
                if (jobFeedback instanceof CandidateResponseItem) {
                    CandidateResponseItem candidateResponseItem = (CandidateResponseItem) jobFeedback;
                    // The extra-message layout appears only when the response has non-empty text;
                    // invitations use the same rule below.
                    if (candidateResponseItem.getResponseText() != null && !candidateResponseItem.getResponseText().isEmpty())
                        additionalMessageLayout.setVisibility(View.VISIBLE);
                    else additionalMessageLayout.setVisibility(View.GONE);
                    // Response rows build their message from the position only, while invitation
                    // rows below combine company and position.
                    String feedbackMessageText = String.format("Отклик на должность %s", candidateResponseItem.getPosition());
                    feedbackMessage.setText(feedbackMessageText);
                    company.setText(candidateResponseItem.getCompany());
                    updateAt.setText(candidateResponseItem.getUpdatedAt());
                    showStatus(candidateResponseItem.getStatus());
                } else if (jobFeedback instanceof EmployerInvitationItem) {
                    EmployerInvitationItem employerInvitationItem = (EmployerInvitationItem) jobFeedback;
                    if (employerInvitationItem.getInvitationText() != null && !employerInvitationItem.getInvitationText().isEmpty())
                        additionalMessageLayout.setVisibility(View.VISIBLE);
                    else additionalMessageLayout.setVisibility(View.GONE);
                    String feedbackMessageText = String.format("%s приглашает вас на должность %s", employerInvitationItem.getCompany(), employerInvitationItem.getPosition());
                    feedbackMessage.setText(feedbackMessageText);
                    company.setText(employerInvitationItem.getCompany());
                    updateAt.setText(employerInvitationItem.getUpdatedAt());
                    showStatus(employerInvitationItem.getStatus());
                }
                // The divider is hidden under the last row; indexOf matches by equals and returns
                // the first match.
                if (feedbackItems.indexOf(jobFeedback) == feedbackItems.size() - 1)
                    divider.setVisibility(View.GONE);
                else divider.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
            }

            /**
             * Hides all four status views, then shows one by code: 0 the new-status layout, 1
             * watched, 2 canceled, -1 deleted, each also showing the dot and update time. Any
             * other code leaves every status hidden and the dot and time visibility unchanged.
             */
            private void showStatus(int status) {
                for (View v : candidateStatuses) {
                    v.setVisibility(View.GONE);
                }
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
                // Opens a details dialog for the bound item, passing its id and a kind string,
                // "response" or "invitation".
                NotificationDetailsDialogFragment notifyDialog;
                if (jobFeedback instanceof CandidateResponseItem) {
                    notifyDialog = NotificationDetailsDialogFragment.newInstance(((CandidateResponseItem) jobFeedback).getResponseId(), "response");
                    notifyDialog.setCancelable(true);
                    notifyDialog.show(fragment.getFragmentManager(), "Notification Details Dialog Fragment");
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Переход", "Детали отклика"));
                } else if (jobFeedback instanceof EmployerInvitationItem) {
                    notifyDialog = NotificationDetailsDialogFragment.newInstance(((EmployerInvitationItem) jobFeedback).getInvitationId(), "invitation");
                    notifyDialog.setCancelable(true);
                    // When the invitation is rejected in the dialog, the model's status is set to
                    // CANCELED and the row's status views are redrawn in place without notifying
                    // the adapter.
                    notifyDialog.setOnRejectionListener(() -> {
                        ((EmployerInvitationItem) jobFeedback).setStatus(EmployerInvitationItem.CANCELED);
                        showStatus(EmployerInvitationItem.CANCELED);
                    });
                    notifyDialog.show(fragment.getFragmentManager(), "Notification Details Dialog Fragment");
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Переход", "Детали приглашения"));
                }
            }
        }

        //RecyclerView.ViewHolder для отображения списка подписок
        class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DataLoadListener {

            /**
             * Views of one subscription row; plusic, the result count and its noun form appear
             * only when there are new entries.
             */
            private final TextView subscribeTitle, description, plusic, newSubscribeResultCount, newSubscribeCountNames;
            private final ImageButton questionMenu;
            private final View divider;
            private JobNotificationSubscription subscriptionListItem;

            public SubscriptionViewHolder(View view) {
                super(view);
                subscribeTitle = view.findViewById(R.id.subscribe_title);
                description = view.findViewById(R.id.description);
                plusic = view.findViewById(R.id.plusic);
                newSubscribeResultCount = view.findViewById(R.id.new_subscribe_result_count);
                newSubscribeCountNames = view.findViewById(R.id.new_subscribe_count_names);
                questionMenu = view.findViewById(R.id.question_menu);
                // The menu button opens the delete popup, while tapping anywhere else on the row
                // opens search results.
                questionMenu.setOnClickListener(this::showPopup);
                divider = view.findViewById(R.id.divider);
                view.setOnClickListener(this);
            }

            public void bind(JobNotificationSubscription subscriptionListItem) {
                this.subscriptionListItem = subscriptionListItem;
                subscribeTitle.setText(subscriptionListItem.getName());
                description.setText(this.subscriptionListItem.getDescription());
                // The count of new entries, the plus sign and the noun form are shown together
                // only when getNewEntries is above zero; with zero all three are hidden.
                if (subscriptionListItem.getNewEntries() > 0) {
                    newSubscribeResultCount.setVisibility(View.VISIBLE);
                    newSubscribeCountNames.setVisibility(View.VISIBLE);
                    plusic.setVisibility(View.VISIBLE);
                    newSubscribeResultCount.setText(String.valueOf(subscriptionListItem.getNewEntries()));
                    newSubscribeCountNames.setText(getEndingString(subscriptionListItem.getNewEntries()));
                } else {
                    newSubscribeResultCount.setVisibility(View.GONE);
                    newSubscribeCountNames.setVisibility(View.GONE);
                    plusic.setVisibility(View.GONE);
                }
                // The divider is hidden under the last subscription row, found by equals via
                // indexOf.
                if (feedbackItems.indexOf(subscriptionListItem) == feedbackItems.size() - 1)
                    divider.setVisibility(View.GONE);
                else divider.setVisibility(View.VISIBLE);
            }

            /**
             * Choosing delete registers this row as an observer of the shared cancellation
             * controller and cancels by subscription id; the outcome arrives in onSucceeded or
             * onFailed below, each of which unregisters.
             */
            private void showPopup(View v) {
                PopupMenu popup = new PopupMenu(fragment.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.job_subscribe_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.delete) {
                        jobSubscriptionController.registerObserver(this);
                        jobSubscriptionController.cancelSubscription(subscriptionListItem.getId());
                        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Нажата кнопка", "Удалить"));
                        return true;
                    }
                    // Menu items other than delete are not consumed.
                    return false;
                });
                popup.show();
            }

            @Override
            public void onClick(View v) {
                // Opens search results with this subscription's filters and type; the extra flags
                // mark the filters as parcelable and the search as already subscribed.
                Intent intent = new Intent(fragment.getContext(), JobSearchResultActivity.class);
                intent.putParcelableArrayListExtra("filters", subscriptionListItem.getFilters());
                intent.putExtra("HAS_PARCELABLE_FILTERS", true);
                intent.putExtra("vacancy", subscriptionListItem.getSubscriptionType());
                intent.putExtra("ALREADY_SUBSCRIBED", true);
                fragment.startActivity(intent);
                // The analytics label is the title currently shown in the row.
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Отклики", "Переход", subscribeTitle.getText()));
            }

            /**
             * Picks the noun form by the last digits: 11 through 19 by the hundreds remainder give
             * the many-form; otherwise the last digit 1 gives the singular, 2 to 4 the few-form,
             * and the rest the many-form. For example, 21 ends in 1 and gives the singular, 112
             * has remainder 12 and gives the many-form, and 34 ends in 4 and gives the few-form.
             */
            private String getEndingString(int count) {
                int lastDigits = count % 100;
                if (lastDigits >= 11 && lastDigits <= 19) return "новых объявлений";
                else {
                    lastDigits = lastDigits % 10;
                    switch (lastDigits) {
                        case 1:
                            return "новое объявление";
                        case 2:
                        case 3:
                        case 4:
                            return "новых объявления";
                        default:
                            return "новых объявлений";
                    }
                }
            }

            /**
             * The position is read before removal so any replacement lands in the same slot. With
             * rows A, B, C and cache D, E, deleting B puts D at index 1 and notifies a change
             * there, leaving the cache with E; with an empty cache the row is removed and a
             * removal is notified instead.
             */
            @Override
            public void onSucceeded(BaseController controller) {
                int currentPosition = feedbackItems.indexOf(subscriptionListItem);
                feedbackItems.remove(subscriptionListItem);
                if (subscriptionsItemCash != null && subscriptionsItemCash.getSubscriptionListItems().size() > 0) {
                    feedbackItems.add(currentPosition,subscriptionsItemCash.getSubscriptionListItems().remove(0));
                    notifyItemChanged(currentPosition);
                } else {
                    notifyItemRemoved(currentPosition);
                }

                // Static flags tell both the feedback page and the main page to reload.
                JobFeedbackPageFragment.needRefresh = true;
                JobMainPageFragment.needRefresh = true;

                // While the cache holds fewer than maxSubsCount entries, another batch of 5 is
                // requested if the list reports more than 5 and the controller is idle; the result
                // replaces subscriptionsItemCash in the adapter's onSucceeded. If both the cache
                // and the visible list have run short, show-all is hidden.
                if (subscriptionsItemCash != null && subscriptionsItemCash.getSubscriptionListItems().size() < maxSubsCount) {
                    if (subscriptionsItemCash.getCount() > 5 && !jobSubscriptionListController.isWorking()) {
                        jobSubscriptionListController.getSubscriptions(5, maxSubsCount);
                    } else if (subscriptionsItemCash.getSubscriptionListItems().isEmpty() && feedbackItems.size() < maxSubsCount) {
                        if (JobFeedbackPageAdapter.this.subShowAllLayout != null) {
                            JobFeedbackPageAdapter.this.subShowAllLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Unregistering keeps later cancellations started from other rows from reaching
                // this holder.
                jobSubscriptionController.unregisterObserver(this);
            }

            @Override
            public void onFailed(BaseController controller) {
                // On failure the row stays in place; the controller's error message is shown and
                // this row stops observing.
                Toast.makeText(fragment.getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                jobSubscriptionController.unregisterObserver(this);
            }

            @Override
            public void onStarted(BaseController controller) {

            }
        }

        /**
         * A loaded batch is stored only while the fragment is attached. Show-all is hidden when
         * the list's count is below maxSubsCount: with 3 rows shown and a count of 2, nothing more
         * can be listed.
         */
        @Override
        public void onSucceeded(BaseController controller) {
            if (fragment.isAdded()) {
                subscriptionsItemCash = (JobSubscriptionList) jobSubscriptionListController.getResult();
                Log.i("JobFeedbackPageAdapter", "Количество загруженных подписок: " + subscriptionsItemCash.getSubscriptionListItems().size());
                if (subscriptionsItemCash.getCount() < maxSubsCount && subShowAllLayout != null) subShowAllLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailed(BaseController controller) {
            // Errors are logged and shown only while the fragment is attached, so no toast is
            // raised with a missing Context.
            if (fragment.isAdded()) {
                Log.e("JobFeedbackPageAdapter", controller.getErrorMessage());
                Toast.makeText(fragment.getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStarted(BaseController controller) {

        }
    }

    /**
     * Replaces the card list with a new empty one without notifying the RecyclerView, so rows
     * already on screen remain until the next layout pass; the list given to the constructor is
     * left unchanged.
     */
    public void clear() {
        items = new ArrayList<>();
    }

}
