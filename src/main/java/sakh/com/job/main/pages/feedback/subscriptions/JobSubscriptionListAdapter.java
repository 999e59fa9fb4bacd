/*
 * RecyclerView adapter for the saved job-search subscriptions, built on an adapter base that
 * supplies the item list, footers and item types. Each row shows a subscription's name,
 * description and new-entry count. Tapping a row opens the search results with that subscription's
 * filters. The row menu cancels the subscription through a shared controller and removes the row
 * once the controller reports success. Retry taps from the error footer are passed to the callback
 * given through setOnTryAgainClick.
 */
package sakh.com.job.main.pages.feedback.subscriptions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.feedback.JobFeedbackPageFragment;
import sakh.com.job.main.pages.main.JobMainPageFragment;
import sakh.com.job.main.pages.main.JobSubscriptionController;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.job.notifications.JobNotificationSubscription;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class JobSubscriptionListAdapter extends RecyclerAdapterWithAdvert {
	private JobSubscriptionController jobSubscriptionController;
	private JobSubscriptionListAdapter.OnTryAgainClick onTryAgainClick;

	public JobSubscriptionListAdapter(@NonNull Context context) {
		super(context);

		if (jobSubscriptionController == null) {
			// The subscription controller comes from getInstance(true) and is destroyed when the
			// adapter is detached from its RecyclerView.
			jobSubscriptionController = JobSubscriptionController.getInstance(true);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return new JobSubscriptionItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newjob_feedback_subscription, parent, false));

	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
		// Only ITEM rows hold subscriptions, so the cast to JobNotificationSubscription happens
		// only for that view type.
		if (holder.getItemViewType() == ITEM) {
			((JobSubscriptionItemHolder) holder).bind((JobNotificationSubscription) mItems.get(position));
		}
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);

		if (jobSubscriptionController != null) {
			jobSubscriptionController.destroy();
		}
	}

	@Override
	public void onTryAgainClick() {
		// Forwards the error footer's retry tap to the callback set through setOnTryAgainClick;
		// the list fragment uses it to request the next page.
		onTryAgainClick.onTryAgain();
	}

	public void setOnTryAgainClick(JobSubscriptionListAdapter.OnTryAgainClick onTryAgainClick) {
		this.onTryAgainClick = onTryAgainClick;
	}

	@Override
	public void onSubscribeClick() { }

	public interface OnTryAgainClick {
		void onTryAgain();
	}

	/**
	 * Row holder that also acts as the controller's listener while one of its cancel requests is
	 * running.
	 */
	class JobSubscriptionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DataLoadListener {
		private final TextView subscribeTitle, description, plusic, newSubscribeResultCount, newSubscribeCountNames;
		private final ImageButton questionMenu;
		private final View divider;
		private JobNotificationSubscription subscriptionListItem;
		/**
		 * Holds the subscription that was chosen for deletion. It is kept apart from
		 * subscriptionListItem because a recycled holder may be rebound to another row before the
		 * request finishes.
		 */
		private JobNotificationSubscription pendingDeleteItem;

		public JobSubscriptionItemHolder(View itemView) {
			super(itemView);
			subscribeTitle = itemView.findViewById(R.id.subscribe_title);
			description = itemView.findViewById(R.id.description);
			plusic = itemView.findViewById(R.id.plusic);
			newSubscribeResultCount = itemView.findViewById(R.id.new_subscribe_result_count);
			newSubscribeCountNames = itemView.findViewById(R.id.new_subscribe_count_names);
			questionMenu = itemView.findViewById(R.id.question_menu);
			questionMenu.setOnClickListener(this::showPopup);
			divider = itemView.findViewById(R.id.divider);

			itemView.setOnClickListener(this);
		}

		public void bind(JobNotificationSubscription subscriptionListItem) {
			this.subscriptionListItem = subscriptionListItem;

			subscribeTitle.setText(subscriptionListItem.getName());
			description.setText(this.subscriptionListItem.getDescription());

			// The count, the plus sign and the count label are shown together when there are new
			// entries and hidden together when there are none.
			if (this.subscriptionListItem.getNewEntries() > 0) {
				newSubscribeResultCount.setVisibility(View.VISIBLE);
				newSubscribeCountNames.setVisibility(View.VISIBLE);
				plusic.setVisibility(View.VISIBLE);

				newSubscribeResultCount.setText(String.valueOf(this.subscriptionListItem.getNewEntries()));
				newSubscribeCountNames.setText(getEndingString(this.subscriptionListItem.getNewEntries()));
			} else {
				newSubscribeResultCount.setVisibility(View.GONE);
				newSubscribeCountNames.setVisibility(View.GONE);
				plusic.setVisibility(View.GONE);
			}

			// Hides the divider on the last row. The row's position comes from indexOf, which
			// finds the first item equal to this one.
			if (mItems.indexOf(subscriptionListItem) == mItems.size() - 1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
		}

		private void showPopup(View v) {
			PopupMenu popup = new PopupMenu(mContext, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.job_subscribe_popup, popup.getMenu());
			popup.setOnMenuItemClickListener(menuItem -> {
				switch (menuItem.getItemId()) {
					// Delete order matters: the target is saved and the holder registers as an
					// observer before the request starts, so the success or failure callback can
					// reach this holder.
					case R.id.delete:
						pendingDeleteItem = subscriptionListItem;
						jobSubscriptionController.registerObserver(this);
						jobSubscriptionController.cancelSubscription(subscriptionListItem.getId());
						Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список подписок", "Нажата кнопка", "Удалить"));
						return true;
					default:
						return false;
				}
			});

			popup.show();
		}

		@Override
		public void onClick(View view) {
			// Opens the search results with the subscription's filters and type.
			// ALREADY_SUBSCRIBED marks the search as one that is already saved.
			Intent intent = new Intent(mContext, JobSearchResultActivity.class);
			intent.putExtra("HAS_PARCELABLE_FILTERS", true);
			intent.putParcelableArrayListExtra("filters", subscriptionListItem.getFilters());
			intent.putExtra("vacancy", subscriptionListItem.getSubscriptionType());
			intent.putExtra("ALREADY_SUBSCRIBED", true);
			mContext.startActivity(intent);

			Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список подписок", "Переход", subscribeTitle.getText()));
		}

		/**
		 * Chooses the Russian plural form for the new-entry count from its last two digits. For
		 * example, 112 gives 12, which falls in 11–19 and takes the many form. 21 gives a last
		 * digit of 1 and takes the singular form. 23 gives 3 and takes the few form. 0 and 25 take
		 * the many form.
		 */
		private String getEndingString(int number) {
			int last_two_digits = number % 100;
			if (last_two_digits >= 11 && last_two_digits <= 19) {
				return "новых объявлений";
			} else {
				int i = last_two_digits % 10;
				switch (i) {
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

		@Override
		public void onStarted(BaseController controller) { }

		@Override
		public void onSucceeded(BaseController controller) {
			// The tapped subscription is looked up when the request completes, so its row is
			// removed at its current index.
			int position = mItems.indexOf(pendingDeleteItem);
			if (position >= 0) {
				mItems.remove(position);
				notifyItemRemoved(position);
			}

			// Raises the static refresh flags so the feedback page and the main page reload their
			// data.
			JobFeedbackPageFragment.needRefresh = true;
			JobMainPageFragment.needRefresh = true;

			// Unregisters after each outcome so that a later delete from this holder registers it
			// only once.
			jobSubscriptionController.unregisterObserver(this);
		}

		@Override
		public void onFailed(BaseController controller) {
			Toast.makeText(mContext, controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
			jobSubscriptionController.unregisterObserver(this);
		}
	}
}
