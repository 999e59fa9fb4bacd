/*
 * Shows the mixed job notification list on top of RecyclerAdapterWithAdvert. getItemViewType
 * narrows the base ITEM type to one of three row kinds by the item's class, onCreateItemViewHolder
 * inflates the matching layout, and onBindItemViewHolder casts the item back for that holder's
 * bind. Invitation and response rows open a details dialog in the host fragment's child fragment
 * manager. Subscription rows open a filtered search; from their popup menu they can instead send a
 * removal through a fresh JobSubscriptionController, grey the row while it runs, and on success
 * drop the item from mItems and flag both job pages to reload.
 */
package sakh.com.job.notifications;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.feedback.JobFeedbackPageFragment;
import sakh.com.job.main.pages.main.JobMainPageFragment;
import sakh.com.job.main.pages.main.JobSubscriptionController;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;

/**
 * All job notifications in time order: subscriptions, invitations and responses, each with the row
 * layout of the main page.
 */
public class JobAllNotificationsAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Non-zero and above the base adapter's own types, like the ids of JobMainPageAdapter.
     */
    private static final int ITEM_SUBSCRIPTION = 8;
    /**
     * The three values must differ from each other and from the base types, because the view type
     * alone decides which holder onCreateItemViewHolder builds.
     */
    private static final int ITEM_INVITATION = 15;
    private static final int ITEM_RESPONSE = 16;

    /**
     * Used only for its child fragment manager, which owns the details dialogs opened from rows.
     */
    private final Fragment fragment;
    /**
     * Both callbacks are optional, and every use checks them for null first.
     */
    private OnTryAgainClick onTryAgainClick;
    private OnViewRequest onViewRequest;

    public JobAllNotificationsAdapter(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    public void setOnTryAgainClick(OnTryAgainClick onTryAgainClick) {
        this.onTryAgainClick = onTryAgainClick;
    }

    /**
     * The list's current view for an adapter position; used to lock a subscription row while its
     * removal is sent.
     */
    public void setOnViewRequest(OnViewRequest onViewRequest) {
        this.onViewRequest = onViewRequest;
    }

    @Override
    public void onTryAgainClick() {
        // Without a listener set, a tap on the base adapter's retry control has no effect.
        if (onTryAgainClick != null) {
            onTryAgainClick.onTryAgain();
        }
    }

    /**
     * Left empty, so the base adapter's subscribe callback does nothing in this list.
     */
    @Override
    public void onSubscribeClick() {
    }

    @Override
    public int getItemViewType(int position) {
        // Only rows the base adapter reports as ITEM are narrowed, and only for the three
        // notification classes; every other row keeps the base adapter's type.
        if (super.getItemViewType(position) == ITEM) {
            Item item = mItems.get(position);
            if (item instanceof JobNotificationSubscription) {
                return ITEM_SUBSCRIPTION;
            } else if (item instanceof JobNotificationInvitation) {
                return ITEM_INVITATION;
            } else if (item instanceof JobNotificationResponse) {
                return ITEM_RESPONSE;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case ITEM_SUBSCRIPTION:
                return new SubscriptionHolder(inflater.inflate(R.layout.item_newjob_subscribe, parent, false));
            case ITEM_INVITATION:
                return new InvitationHolder(inflater.inflate(R.layout.item_newjob_invite, parent, false));
            case ITEM_RESPONSE:
                return new ResponseHolder(inflater.inflate(R.layout.item_newjob_response, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        // The holder class is matched instead of the type argument. The casts line up because
        // getItemViewType chose the holder kind from the class of the same item.
        if (holder instanceof SubscriptionHolder) {
            ((SubscriptionHolder) holder).bind((JobNotificationSubscription) mItems.get(position));
        } else if (holder instanceof InvitationHolder) {
            ((InvitationHolder) holder).bind((JobNotificationInvitation) mItems.get(position));
        } else if (holder instanceof ResponseHolder) {
            ((ResponseHolder) holder).bind((JobNotificationResponse) mItems.get(position));
        }
    }

    private void showDetails(int id, String type) {
        // The id together with the kind constant tells the shared dialog which invitation or
        // response to show.
        NotificationDetailsDialogFragment dialogFragment = NotificationDetailsDialogFragment.newInstance(id, type);
        dialogFragment.setCancelable(true);
        dialogFragment.show(fragment.getChildFragmentManager(), "Notification Details Dialog Fragment");
    }

    /**
     * A saved search. Tapping it opens the search results with its filters; its menu removes it.
     */
    class SubscriptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DataLoadListener {
        private final TextView subscribeTitle;
        private final TextView subscribeParams;
        private final TextView plusic;
        private final TextView newSubscribeResultCount;
        private final TextView newSubscribeCountNames;
        private final ImageButton questionMenu;
        /**
         * subscription is the item bound right now; pendingDeletion is the item whose removal
         * request is in flight, and bind compares the two by reference.
         */
        private JobNotificationSubscription subscription;
        private JobNotificationSubscription pendingDeletion;
        /**
         * Kept so that the result callbacks unregister from the same instance that sent the
         * request, and destroy that same instance.
         */
        private JobSubscriptionController jobSubscriptionController;

        SubscriptionHolder(@NonNull View itemView) {
            super(itemView);
            subscribeTitle = itemView.findViewById(R.id.subscribe_title);
            subscribeParams = itemView.findViewById(R.id.subscribe_params);
            plusic = itemView.findViewById(R.id.plusic);
            newSubscribeResultCount = itemView.findViewById(R.id.new_subscribe_result_count);
            newSubscribeCountNames = itemView.findViewById(R.id.new_subscribe_count_names);
            questionMenu = itemView.findViewById(R.id.question_menu);
            questionMenu.setOnClickListener(this::showPopup);
            itemView.setOnClickListener(this);
        }

        void bind(JobNotificationSubscription subscription) {
            this.subscription = subscription;
            // Holders are recycled, so the greyed state is worked out again on every bind. A
            // holder bound to the item it is deleting stays disabled at half alpha, and any other
            // bind restores full alpha and enables the row.
            boolean pending = subscription == pendingDeletion;
            itemView.setEnabled(!pending);
            itemView.setAlpha(pending ? 0.5f : 1f);
            subscribeTitle.setText(subscription.getName());
            subscribeParams.setText(subscription.getDescription());
            int newEntries = subscription.getNewEntries();
            // A single visibility value drives the plus sign, the count and the word, so they show
            // or hide together. For a count of zero or less, all three are gone and their old text
            // is left in place.
            int visibility = newEntries > 0 ? View.VISIBLE : View.GONE;
            plusic.setVisibility(visibility);
            newSubscribeResultCount.setVisibility(visibility);
            newSubscribeCountNames.setVisibility(visibility);
            if (newEntries > 0) {
                newSubscribeResultCount.setText(String.valueOf(newEntries));
                newSubscribeCountNames.setText(getEndingString(newEntries));
            }
        }

        /**
         * Russian plural form of "new ad" for the count: 1 and 21 "новое объявление", 2–4
         * "новых объявления", 5–20 and 11–19 endings "новых объявлений".
         */
        private String getEndingString(int number) {
            // Worked values: 21 gives last two digits 21, which is outside 11–19, and its last
            // digit 1 gives the singular form. 112 gives 12, inside 11–19, so the final plural.
            // 104 gives 4, the "объявления" form. 25 gives 5, which matches no case and falls
            // through to the final return.
            int lastTwoDigits = number % 100;
            if (lastTwoDigits < 11 || lastTwoDigits > 19) {
                switch (lastTwoDigits % 10) {
                    case 1:
                        return "новое объявление";
                    case 2:
                    case 3:
                    case 4:
                        return "новых объявления";
                }
            }
            return "новых объявлений";
        }

        private void showPopup(View v) {
            PopupMenu popup = new PopupMenu(mContext, v);
            popup.getMenuInflater().inflate(R.menu.job_subscribe_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItem -> {
                // Only the delete entry is handled here; returning false leaves any other entry
                // unconsumed.
                if (menuItem.getItemId() == R.id.delete) {
                    // The row is greyed before the request goes out, so it cannot be tapped again
                    // while the removal is running.
                    setRowEnabled(false);
                    pendingDeletion = subscription;
                    // Passing true builds a new controller for each removal instead of reusing the
                    // shared instance; it is then registered before the request is sent so the
                    // result reaches this holder.
                    jobSubscriptionController = JobSubscriptionController.getInstance(true);
                    jobSubscriptionController.registerObserver(this);
                    jobSubscriptionController.cancelSubscription(subscription.getId());
                    // The event body is a small JSON string that maps the screen name to an action
                    // and the button label.
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список уведомлений", "Нажата кнопка", "Удалить"));
                    return true;
                }
                return false;
            });
            popup.show();
        }

        private void setRowEnabled(boolean enabled) {
            // getAdapterPosition gives the row's place at this moment, and the view found through
            // onViewRequest is used over itemView whenever a listener is set. If that lookup
            // returns null, for example for a row off screen, nothing is changed.
            View row = onViewRequest != null ? onViewRequest.getView(getAdapterPosition()) : itemView;
            if (row != null) {
                row.setEnabled(enabled);
                row.setAlpha(enabled ? 1f : 0.5f);
            }
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, JobSearchResultActivity.class);
            intent.putParcelableArrayListExtra("filters", subscription.getFilters());
            intent.putExtra("HAS_PARCELABLE_FILTERS", true);
            intent.putExtra("vacancy", subscription.getSubscriptionType());
            intent.putExtra("ALREADY_SUBSCRIBED", true);
            mContext.startActivity(intent);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список уведомлений", "Переход", subscribeTitle.getText()));
        }

        @Override
        public void onStarted(BaseController controller) {
        }

        @Override
        public void onSucceeded(BaseController controller) {
            setRowEnabled(true);
            // The item is looked up again in mItems instead of using the holder's position, since
            // the list may have shifted or the holder been rebound while the request ran. A result
            // of -1 means the item is already gone, so nothing is removed.
            int position = mItems.indexOf(pendingDeletion);
            pendingDeletion = null;
            if (position != -1) {
                mItems.remove(position);
                notifyItemRemoved(position);
            }
            // These static flags tell the feedback page and the main page that their lists are out
            // of date.
            JobFeedbackPageFragment.needRefresh = true;
            JobMainPageFragment.needRefresh = true;
            // Unregistering before destroy stops this holder from hearing about any later request
            // on that controller.
            jobSubscriptionController.unregisterObserver(this);
            jobSubscriptionController.destroy();
        }

        @Override
        public void onFailed(BaseController controller) {
            // On failure the item stays in the list; the row is enabled again so the user can
            // retry, and the controller's error message is shown.
            setRowEnabled(true);
            pendingDeletion = null;
            Toast.makeText(mContext, controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
            jobSubscriptionController.unregisterObserver(this);
            jobSubscriptionController.destroy();
        }
    }

    class InvitationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView invitationParams;
        private JobNotificationInvitation invitation;

        InvitationHolder(@NonNull View itemView) {
            super(itemView);
            invitationParams = itemView.findViewById(R.id.invite_params);
            itemView.setOnClickListener(this);
        }

        void bind(JobNotificationInvitation invitation) {
            this.invitation = invitation;
            invitationParams.setText(invitation.getInvitationTitle());
        }

        @Override
        public void onClick(View v) {
            // INVITATION_TYPE tells the shared details dialog that the id belongs to an
            // invitation.
            showDetails(invitation.getInvitationId(), NotificationDetailsDialogFragment.INVITATION_TYPE);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список уведомлений", "Переход", "Детали приглашения"));
        }
    }

    class ResponseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView responseTitle;
        private JobNotificationResponse response;

        ResponseHolder(@NonNull View itemView) {
            super(itemView);
            responseTitle = itemView.findViewById(R.id.response_title);
            itemView.setOnClickListener(this);
        }

        void bind(JobNotificationResponse response) {
            this.response = response;
            responseTitle.setText(response.getResponseTitle());
        }

        @Override
        public void onClick(View v) {
            // RESPONSE_TYPE tells the same dialog to treat the id as a response id.
            showDetails(response.getResponseId(), NotificationDetailsDialogFragment.RESPONSE_TYPE);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список уведомлений", "Переход", "Детали отклика"));
        }
    }

    public interface OnTryAgainClick {
        void onTryAgain();
    }

    /**
     * Supplied by the host list so setRowEnabled can reach the view that currently sits at an
     * adapter position.
     */
    public interface OnViewRequest {
        View getView(int position);
    }
}
