/*
 * Shows the subscriptions of one section ("auto", "dom" or "market") in a ViewFlipper that
 * switches between wait, content, empty and error layouts. The section comes from the arguments or
 * from saved state, and onActivityCreated then asks ContentLoader for the list. The loader answers
 * through the OnResponseListener methods, which post each view change to the UI thread with
 * runOnUiThread. Tapping an item opens that section's list screen, and a long press deletes the
 * item. The add actions open SearchFormActivity, and an OK result from it triggers a reload.
 */
package sakh.com.subscribes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.auto.AutoListActivity;
import sakh.com.estate.ads_list.EstateListActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentLoader;
import sakh.com.market.MarketListActivity;
import sakh.com.search.SearchFormActivity;

public class SubscribesFragment extends BaseFragment implements ContentLoader.OnResponseListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Child indexes of mFlipper, so they must match the order of the flipper's children in
	 * fragment_subscribes.
	 */
	private static final int PLEASE_WAIT_LAYOUT = 0;
	private static final int CONTENT_LAYOUT = 1;
	private static final int EMPTY_LAYOUT = 2;
	private static final int ERROR_LAYOUT = 3;

	/**
	 * Set in onActivityCreated and written back in onSaveInstanceState; the click handlers compare
	 * it with "auto", "dom" and "market".
	 */
	private String mSubscribeSection = null;
	private Toolbar mToolbar = null;
	private ViewFlipper mFlipper = null;
	private SwipeRefreshLayout mSwipeToRefresh = null;
	private ListView mSubscribesList = null;
	/**
	 * Replaced by a new adapter on each non-empty list response and null before the first one; the
	 * long-press delete edits its list in place.
	 */
	private SubscribesAdapter mAdapter = null;
	private TextView mErrorRequestText = null;
	private Button mRetryRequestButton = null;
	private Button mSubscribeButton = null;
	/**
	 * The hosting activity, captured in onCreate and used for dialogs, intents and the adapter's
	 * inflater.
	 */
	private Context mContext;

	/**
	 * The section travels in the arguments under SUBSCRIBES_SECTION, the key onActivityCreated
	 * reads it back with.
	 */
	public static SubscribesFragment newInstance(String subscribeSection) {
		SubscribesFragment fragment = new SubscribesFragment();
		Bundle args = new Bundle();
		args.putString(SubscribesActivity.SUBSCRIBES_SECTION, subscribeSection);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_subscribes, container, false);

		mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
		mFlipper = (ViewFlipper) v.findViewById(R.id.flipper);

		mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
		mSwipeToRefresh.setOnRefreshListener(this);

		mSubscribesList = (ListView) v.findViewById(R.id.subscribesList);

		mSubscribeButton = (Button) v.findViewById(R.id.subscribeButton);
		mSubscribeButton.setOnClickListener(view -> showSearchDialog());

		// A long press asks for confirmation and returns true, so the tap listener does not also
		// fire.
		mSubscribesList.setOnItemLongClickListener((parent, view, position, id) -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Внимание");
			builder.setMessage("Удалить подписку?");
			builder.setPositiveButton("Да", (dialog, which) -> {
				// On "yes" ContentLoader is asked to remove the subscription by id, and the same
				// position is dropped from the adapter's list. The empty layout appears once the
				// last item is gone.
				ContentLoader.removeSubscribe(mAdapter.getItem(position).getId());
				mAdapter.getItems().remove(position);
				mAdapter.notifyDataSetChanged();

				if (mAdapter.getItems().size() == 0) {
					mFlipper.setDisplayedChild(EMPTY_LAYOUT);
				}
			});
			builder.setNegativeButton("Нет", null);
			builder.show();
			return true;
		});
		// A tap picks the target screen by section. "auto" and "market" get the subscription URL
		// and an is_subscribes_result flag. "dom" gets the URL, the filter list and an
		// is_search_result flag. Each screen uses its own extra key for the URL.
		mSubscribesList.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = null;
			if (mSubscribeSection.equals("auto")) {
				intent = new Intent(mContext, AutoListActivity.class);
				intent.putExtra("auto_list_page", 0);
				intent.putExtra("is_subscribes_result", true);
				intent.putExtra("auto_list_url", mAdapter.getItem(position).getUrl());
			} else if (mSubscribeSection.equals("dom")) {
				intent = new Intent(mContext, EstateListActivity.class);
				intent.putExtra("is_search_result", true);
				intent.putExtra("filters", mAdapter.getItem(position).getFilters());
				intent.putExtra("estate_list_url", mAdapter.getItem(position).getUrl());
			} else if (mSubscribeSection.equals("market")) {
				intent = new Intent(mContext, MarketListActivity.class);
				intent.putExtra("is_subscribes_result", true);
				intent.putExtra("market_list_url", mAdapter.getItem(position).getUrl());
			}
			startActivity(intent);
		});

		mErrorRequestText = (TextView) v.findViewById(R.id.error_text);
		mRetryRequestButton = (Button) v.findViewById(R.id.retry_button);
		// Retry shows the wait layout first, then refetches; the result arrives in onResponse,
		// onError or onNotConnected.
		mRetryRequestButton.setOnClickListener(view -> {
			mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
			ContentLoader.getSubscribes(mSubscribeSection, SubscribesFragment.this);
		});

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((BaseActivity) getActivity()).setToolbar(mToolbar);
		((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

		// Saved state is preferred on recreation; onSaveInstanceState writes the same key.
		if (savedInstanceState == null) {
			mSubscribeSection = getArguments().getString(SubscribesActivity.SUBSCRIBES_SECTION);
		} else {
			mSubscribeSection = savedInstanceState.getString(SubscribesActivity.SUBSCRIBES_SECTION);
		}

		// The load runs on every activity creation, including after a configuration change.
		ContentLoader.getSubscribes(mSubscribeSection, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SubscribesActivity.SUBSCRIBES_SECTION, mSubscribeSection);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.subscribes_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar add item opens the same form as the subscribe button; the super call still
		// runs and its result is returned.
		if (id == R.id.add_ad) {
			showSearchDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens SearchFormActivity with the section's form URL and the is_add_subscribe flag. All
	 * three sections use REQUEST_FOR_SUBSCRIBE_DIALOG, which onActivityResult checks.
	 */
	private void showSearchDialog() {
		int requestCode = -1;
		Intent intent = null;
		if (mSubscribeSection.equals("auto")) {
			requestCode = SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG;
			intent = new Intent(getActivity(), SearchFormActivity.class)
					.putExtra("search_form_url", SearchFormActivity.AUTO_SEARCH_FORM_URL).putExtra("is_add_subscribe", true);
		} else if (mSubscribeSection.equals("dom")) {
			requestCode = SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG;
			intent = new Intent(getActivity(), SearchFormActivity.class)
					.putExtra("search_form_url", SearchFormActivity.ESTATE_SEARCH_FORM_URL).putExtra("is_add_subscribe", true);
		} else if (mSubscribeSection.equals("market")) {
			requestCode = SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG;
			intent = new Intent(getActivity(), SearchFormActivity.class)
					.putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL).putExtra("is_add_subscribe", true);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for that request code counts; a cancelled form leaves the list as it
		// is.
		if (resultCode == Activity.RESULT_OK && requestCode == SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG) {
			Toast.makeText(getContext(), "Подписка успешно добавлена!", Toast.LENGTH_SHORT).show();
			ContentLoader.getSubscribes(mSubscribeSection, this);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh refetches without switching to the wait layout, so the old list stays
		// visible until the list response replaces it and stops the spinner.
		ContentLoader.getSubscribes(mSubscribeSection, this);
	}

	@Override
	public void onResponse(final Object response) {
		// A non-list response from the loader shows the wait layout and requests the list again.
		// isAdded skips callbacks that arrive after the fragment is detached.
		if (isAdded()) {
			getActivity().runOnUiThread(() -> {
				// Checked again inside the runnable because the fragment can detach between
				// posting and running.
				if (getActivity() == null) {
					return;
				}
				mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
			});

			ContentLoader.getSubscribes(mSubscribeSection, this);
		}
	}

	@Override
	public void onResponse(final ArrayList<?> response) {
		if (isAdded()) {
			getActivity().runOnUiThread(() -> {
				if (getActivity() == null) {
					return;
				}

				// An empty response shows the empty layout and keeps the old adapter. A non-empty
				// one gets a new adapter over the response list itself, so later deletions edit
				// that list. The cast takes the items to be Subscribe objects.
				if (response.size() > 0) {
					mAdapter = new SubscribesAdapter(mContext, (ArrayList<Subscribe>) response);
					mSubscribesList.setAdapter(mAdapter);
					mFlipper.setDisplayedChild(CONTENT_LAYOUT);
				} else {
					mFlipper.setDisplayedChild(EMPTY_LAYOUT);
				}

				// The spinner stops whichever layout was chosen; onError and onNotConnected do the
				// same.
				if (mSwipeToRefresh.isRefreshing()) {
					mSwipeToRefresh.setRefreshing(false);
				}
			});
		}
	}

	@Override
	public void onError(final String errorMessage) {
		// Shows the loader's message on the error layout, whose retry button repeats the request.
		if (isAdded()) {
			getActivity().runOnUiThread(() -> {
				mErrorRequestText.setText(errorMessage);
				mFlipper.setDisplayedChild(ERROR_LAYOUT);

				if (mSwipeToRefresh.isRefreshing()) {
					mSwipeToRefresh.setRefreshing(false);
				}
			});
		}
	}

	@Override
	public void onNotConnected() {
		// Uses the same error layout as onError, but with a fixed message.
		if (isAdded()) {
			getActivity().runOnUiThread(() -> {
				mErrorRequestText.setText("Нет соединения с сервером. Повторите запрос позже.");
				mFlipper.setDisplayedChild(ERROR_LAYOUT);

				if (mSwipeToRefresh.isRefreshing()) {
					mSwipeToRefresh.setRefreshing(false);
				}
			});
		}
	}

	/**
	 * Wraps the list it is given without copying it, so removals made through getItems show after
	 * notifyDataSetChanged. Row ids are simply positions.
	 */
	class SubscribesAdapter extends BaseAdapter {

		private final ArrayList<Subscribe> mItems;
		private final LayoutInflater mInflater;

		public SubscribesAdapter(Context c, ArrayList<Subscribe> items) {
			mItems = items;
			mInflater = LayoutInflater.from(c);
		}

		public ArrayList<Subscribe> getItems() {
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Subscribe getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem holder;

			// A row is inflated only when no recycled view is offered, and its title view is
			// cached in the tag. Recycled rows reuse the cached holder, so findViewById runs once
			// per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_subscribe, null);

				holder = new ViewItem();
				holder.title = (TextView) convertView.findViewById(R.id.subscribe);

				convertView.setTag(holder);
			} else {
				holder = (ViewItem) convertView.getTag();
			}

			holder.title.setText(mItems.get(position).getTitle());

			return convertView;
		}

		/**
		 * Row holder stored in each row view's tag.
		 */
		class ViewItem {
			TextView title;
		}
	}
}
