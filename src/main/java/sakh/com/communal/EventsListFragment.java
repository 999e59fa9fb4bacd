/*
 * Lists the events for one date and area given as arguments and loads them through a controller
 * that this fragment observes. A flipper switches between the waiting, list, empty and error
 * layouts. Swipe-to-refresh and the retry button repeat the same load with the same arguments.
 * After each successful load the options menu is rebuilt, so the search and info items appear only
 * when there is data for them. Search text filters the loaded list in place, and the notification
 * item opens the subscription screen, first asking for an account when none exists.
 */
package sakh.com.communal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

import sakh.com.analytics.Analytics;
import sakh.com.communal.adapters.EventsListAdapter;
import sakh.com.communal.controllers.EventsListController;
import sakh.com.communal.models.EventItem;
import sakh.com.communal.models.Events;
import sakh.com.communal.notification.AddNotificationActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.items.Item;

public class EventsListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener,
																SearchView.OnQueryTextListener
{
	/**
	 * Argument keys for the date and area ids, which are passed to the controller on every load.
	 */
	public static final String DATE = "date";
	public static final String AREA = "area";

	/**
	 * Flipper child indexes, which must match the child order of the layout.
	 */
	private static final int PLEASE_WAIT_LAYOUT = 0;
	private static final int CONTENT_LAYOUT = 1;
	private static final int EMPTY_LIST_LAYOUT = 2;
	private static final int ERROR_LAYOUT = 3;

	private ViewFlipper mFlipper;
	private SwipeRefreshLayout mSwipeToRefresh;
	private RecyclerView mEventsList;
	private TextView mEmptyResultText;
	private TextView mErrorRequestText;
	private Button mRetryRequestButton;

	private EventsListController mEventsListController;
	/**
	 * Last loaded result; it is null until the first success, which the menu and search code check
	 * before using it.
	 */
	private Events mEvents;

	private EventsListAdapter mEventsListAdapter;

	@NonNull
	public static EventsListFragment newInstance(final String date, final String area)
	{
		final Bundle args = new Bundle();
		args.putString(DATE, date);
		args.putString(AREA, area);
		final EventsListFragment fragment = new EventsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroyOptionsMenu()
	{
		super.onDestroyOptionsMenu();
		if (mEvents != null && mEvents.getEventsList() != null && mFlipper.getDisplayedChild() != ERROR_LAYOUT)
		{
			// Resets any search filter to the full list. This is skipped before the first load or
			// without an event list, because searchEvents dereferences both, and while an error is shown.
			onQueryTextChange("");
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.communal_menu, menu);
		final MenuItem searchItem = menu.findItem(R.id.search);
		final MenuItem infoItem = menu.findItem(R.id.info);
		// Visibility is worked out again from the last result each time the menu is rebuilt, and
		// onSucceeded forces that rebuild.
		searchItem.setVisible(mEvents != null && mEvents.getEventsList() != null && !mEvents.getEventsList().isEmpty());
		infoItem.setVisible(mEvents != null && mEvents.getEventsHelp() != null && !mEvents.getEventsHelp().isEmpty());

		((SearchView) searchItem.getActionView()).setOnQueryTextListener(this);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.info:
			{
				// The info item is visible only when help entries exist, so a loaded result is
				// available here.
				EventsHelpDialog helpDialog = EventsHelpDialog.newInstance(mEvents.getEventsHelp());
				helpDialog.show(getChildFragmentManager(), "help_dialog");
				break;
			}
			case R.id.notification:
			{
				// Subscribing needs an account. Without one, the activity is asked to add it and
				// the subscription goes on only on success; a failure does nothing.
				if (SakhApp.isAccountExists())
				{
					onSubscribe();
				}
				else
				{
					((BaseActivity) getActivity()).addNewAccount("com.mivario.account",
																 "com.mivario.account.TOKEN_FULL_ACCESS",
																 new BaseActivity.AddAccountResultListener()
																 {
																	 @Override
																	 public void onSuccess()
																	 {
																		 onSubscribe();
																	 }

																	 @Override
																	 public void onFailed()
																	 {

																	 }
																 });
				}
				break;
			}
		}


		// Handled items still fall through to the superclass, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	private void onSubscribe()
	{
		startActivity(new Intent(getActivity(), AddNotificationActivity.class).putExtra("title_activity",
																						"Подписаться на уведомления"));
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Analytics.trackEventToYandex("Отключения ЖКУ", "{\"Отключения ЖКУ\": \"Просмотр\"}");
		mEventsListController = new EventsListController();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Registered before the first request so that the start callback of that request is
		// observed.
		mEventsListController.registerObserver(this);

		mEventsListController.getContent(getArguments().getString(DATE), getArguments().getString(AREA));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		mEventsListController.unregisterObserver(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater,
							 @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_communal_events, container, false);

		mSwipeToRefresh = view.findViewById(R.id.refresh);
		mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
		mSwipeToRefresh.setOnRefreshListener(this);

		mFlipper = view.findViewById(R.id.flipper);
		mEventsList = view.findViewById(R.id.events_list);
		mEventsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		mEmptyResultText = view.findViewById(R.id.empty_result_text);
		mErrorRequestText = view.findViewById(R.id.error_text);
		mRetryRequestButton = view.findViewById(R.id.retry_button);
		// Retry repeats the original request, reading the arguments at click time.
		mRetryRequestButton.setOnClickListener(v -> mEventsListController.getContent(getArguments().getString(DATE), getArguments().getString(AREA)));

		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onStarted(@NotNull final BaseController controller)
	{
		// During a swipe refresh the list stays visible under the refresh indicator instead of
		// switching to the waiting layout.
		if (isAdded() && !mSwipeToRefresh.isRefreshing())
		{
			mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
		}
	}

	@Override
	public void onSucceeded(@NotNull final BaseController controller)
	{
		if (isAdded())
		{
			// The refresh indicator is stopped on both success and failure.
			mSwipeToRefresh.setRefreshing(false);
			mEvents = (Events) controller.getResult();

			// A missing result and an empty list both lead to the empty layout with a fixed
			// message.
			if (mEvents != null && (mEvents.getEventsList() != null && !mEvents.getEventsList().isEmpty()))
			{
				mEventsListAdapter = new EventsListAdapter(getContext(), mEvents.getEventsList());
				mEventsList.setAdapter(mEventsListAdapter);
				mFlipper.setDisplayedChild(CONTENT_LAYOUT);
			}
			else
			{
				mEmptyResultText.setText("Нет данных");
				mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
			}

			// Rebuilds the menu so that the search and info visibility follow the new result.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onFailed(@NotNull final BaseController controller)
	{
		if (isAdded())
		{
			mSwipeToRefresh.setRefreshing(false);
			mErrorRequestText.setText(controller.getErrorMessage());
			mFlipper.setDisplayedChild(ERROR_LAYOUT);
		}
	}

	@Override
	public void onRefresh()
	{
		mEventsListController.getContent(getArguments().getString(DATE), getArguments().getString(AREA));
	}

	@Override
	public boolean onQueryTextSubmit(final String query)
	{
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String query)
	{
		// Filtering always starts from the full loaded list, so both narrowing and widening the
		// query work.
		final List<EventItem> filteredEvents = searchEvents(query);

		if (filteredEvents.isEmpty())
		{
			// No matches shows the empty layout. Its text is whatever the last load set, and the
			// adapter keeps its previous items.
			mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
		}
		else
		{
			mFlipper.setDisplayedChild(CONTENT_LAYOUT);
			// The adapter receives the filtered list; for an empty query this is the full loaded
			// list.
			mEventsListAdapter.animateTo(filteredEvents);
			mEventsList.scrollToPosition(0);
		}

		return true;
	}

	private List<EventItem> searchEvents(final String query)
	{
		// An empty query returns the loaded list itself rather than a new list.
		if (TextUtils.isEmpty(query))
		{
			return mEvents.getEventsList();
		}

		// Matching is a case-insensitive substring search using default-locale lower case; for
		// example, the query "Water" matches an item whose text contains "water".
		final String queryLC = query.toLowerCase();

		final List<EventItem> filteredModelList = new ArrayList<>();

		for (final EventItem model : mEvents.getEventsList())
		{
			// Only entries of type Item are searched, so entries of any other type drop out of
			// every filtered result.
			if (model.getItemType() == Item.ItemType.Item)
			{
				final String text = model.getText().toLowerCase();
				if (text.contains(queryLC))
				{
					filteredModelList.add(model);
				}
			}
		}

		return filteredModelList;
	}
}
