/*
 * Shows a tabbed pager of event dates for an area picked in a spinner, and a flipper switches
 * between the waiting, content and error layouts. Each resume asks the areas controller for the
 * area list. Its listener fills the spinner and restores the area id saved in default shared
 * preferences. From then on, each spinner selection saves a changed id and asks the dates
 * controller to load. The fragment itself observes the dates controller and builds one
 * EventsListFragment page per date, passing the current area id. Both observers are registered in
 * onActivityCreated, which runs before onResume starts the first areas request.
 */
package sakh.com.communal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.communal.controllers.EventsAreasListController;
import sakh.com.communal.controllers.EventsDatesController;
import sakh.com.communal.models.EventArea;
import sakh.com.communal.models.EventDate;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.utils.Log;

public class EventsDatesFragment extends BaseFragment implements DataLoadListener
{
	/**
	 * Preference key under which the last chosen area id is kept between launches.
	 */
	private static final String SELECTED_AREA_ID = "SELECTED_AREA_ID";

	/**
	 * Child indexes of the flipper; they must match the order of the children in the inflated
	 * layout.
	 */
	private static final int PLEASE_WAIT_LAYOUT = 0;
	private static final int CONTENT_LAYOUT = 1;
	private static final int ERROR_LAYOUT = 2;

	private ViewFlipper mFlipper;
	private TextView mErrorRequestText;
	private Button mRetryRequestButton;

	private EventsDatesController mEventsDatesController;

	private EventsAreasListController mEventsAreasListController;

	private DataLoadListener mAreasListener;

	private TabLayout mTabLayout;

	private ViewPager mPager;

	private Toolbar mToolbar;

	/**
	 * Latest dates result, which the pager adapter reads directly for titles, pages and count.
	 */
	private ArrayList<EventDate> mEventsDates;

	private Spinner mAreaSpinner;

	/**
	 * Selected area id, read from preferences in onActivityCreated and passed to every date page.
	 */
	private String mAreaId;

	private SharedPreferences mPreferences = null;

	@NonNull
	public static EventsDatesFragment newInstance()
	{
		// Defaults to showing the drawer indicator.
		return newInstance(true);
	}

	@NonNull
	public static EventsDatesFragment newInstance(final boolean showDrawerIndicator)
	{
		final Bundle args = new Bundle();
		// Read back in onActivityCreated to turn the drawer toggle on or off; a missing value
		// counts as true.
		args.putBoolean("show_drawer_indicator", showDrawerIndicator);
		final EventsDatesFragment fragment = new EventsDatesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Analytics.trackEventToYandex("Отключения ЖКУ", "{\"Главная\": \"Просмотр\"}");
		// Preferences are opened here so that onActivityCreated can read the saved area id from
		// them.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		mEventsDatesController = new EventsDatesController();
		mEventsAreasListController = new EventsAreasListController();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading the areas on every resume also rebuilds the spinner, and the spinner's
		// selection callback is what requests the dates.
		mEventsAreasListController.getContent();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_communal_tabs, container, false);

		mToolbar = view.findViewById(R.id.toolbar);

		mFlipper = view.findViewById(R.id.flipper);

		mPager = view.findViewById(R.id.pager);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(final int position)
			{

			}

			@Override
			public void onPageScrollStateChanged(final int state)
			{

			}
		});
		mAreaSpinner = view.findViewById(R.id.area_spinner);
		mTabLayout = view.findViewById(R.id.tabs);

		mErrorRequestText = view.findViewById(R.id.error_text);
		mRetryRequestButton = view.findViewById(R.id.retry_button);
		// Retry starts again from the area list rather than the dates, because the dates are only
		// reached through the spinner after the areas arrive.
		mRetryRequestButton.setOnClickListener(v -> mEventsAreasListController.getContent());

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		((BaseActivity) getActivity()).setToolbar(mToolbar);
		((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.communal_section);
		((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));

		// Empty when nothing was saved yet; then no loaded area matches and the spinner keeps its
		// first item.
		mAreaId = mPreferences.getString(EventsDatesFragment.SELECTED_AREA_ID, "");
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(final TabLayout.Tab tab)
			{
				Analytics.trackEventToYandex("Отключения ЖКУ", String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab)
			{

			}
		});

		// Loading the areas has no waiting state of its own; the flipper changes only on success
		// or failure.
		mAreasListener = new DataLoadListener()
		{
			@Override
			public void onStarted(final BaseController controller)
			{

			}

			@Override
			public void onSucceeded(final BaseController controller)
			{
				if (isAdded())
				{
					// The result is cast to a list of areas, and ArrayAdapter shows each one
					// through its toString.
					final ArrayList<EventArea> areas = (ArrayList<EventArea>) controller.getResult();
					final AreasAdapter areasAdapter = new AreasAdapter(EventsDatesFragment.this.getContext(), android.R.layout.simple_spinner_item, areas);
					areasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mAreaSpinner.setAdapter(areasAdapter);

					// Moves the spinner to the area whose id equals the saved one, if any loaded
					// id matches.
					for (EventArea area : areas)
					{
						if (area.getId().equals(mAreaId))
						{
							mAreaSpinner.setSelection(areas.indexOf(area));
						}
					}

					// The dates controller is only asked for content from this callback, so dates
					// load only after the spinner reports a selection.
					mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
						{
							final String selectedId = areasAdapter.getItem(position).getId();

							// Only a changed id is written to preferences, but dates are requested
							// again even when the same area is reselected.
							if (!mAreaId.equals(selectedId))
							{
								mPreferences.edit()
										.putString(SELECTED_AREA_ID, selectedId)
										.apply();
								mAreaId = areasAdapter.getItem(position).getId();
								Log.i("SELECTED_AREA_ID", mAreaId);
							}

							mEventsDatesController.getContent();
						}

						@Override
						public void onNothingSelected(final AdapterView<?> parent)
						{

						}
					});
					// Shows the content layout with the spinner before any dates arrive; the dates
					// callbacks then switch it again.
					mFlipper.setDisplayedChild(CONTENT_LAYOUT);
				}
			}

			@Override
			public void onFailed(final BaseController controller)
			{
				if (isAdded())
				{
					mErrorRequestText.setText(controller.getErrorMessage());
					mFlipper.setDisplayedChild(ERROR_LAYOUT);
				}
			}
		};
		// This listener lives only as long as the view and is removed in onDestroyView, while the
		// dates observer stays until onDestroy.
		mEventsAreasListController.registerObserver(mAreasListener);

		mEventsDatesController.registerObserver(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mEventsAreasListController.unregisterObserver(mAreasListener);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mEventsDatesController.unregisterObserver(this);
	}

	@Override
	public void onStarted(@NotNull final BaseController controller)
	{
		// isAdded guards each callback because a load can finish after the fragment is detached.
		if (isAdded())
		{
			mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
		}
	}

	@Override
	public void onSucceeded(@NotNull final BaseController controller)
	{
		if (isAdded())
		{
			mEventsDates = (ArrayList<EventDate>) controller.getResult();

			// A null or empty result shows the error layout with its retry button.
			if (mEventsDates != null && !mEventsDates.isEmpty())
			{
				final EventsDatesAdapter eventsDatesAdapter = new EventsDatesAdapter(getChildFragmentManager());

				// Keeps every date page alive so that switching tabs never recreates a list; with
				// 5 dates, all 5 pages stay loaded.
				mPager.setOffscreenPageLimit(mEventsDates.size());
				mPager.setAdapter(eventsDatesAdapter);
				// Tab setup is posted to run after the current pass, and isAdded is checked again
				// because the fragment may be gone by then.
				mTabLayout.post(() -> {
					if (isAdded())
					{
						mTabLayout.setupWithViewPager(mPager);
						ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
					}
				});

				// With three or more dates the pager opens on the second one, index 1; with one or
				// two dates it stays on the first.
				if (mEventsDates.size() > 2)
				{
					mPager.setCurrentItem(1);
				}

				mFlipper.setDisplayedChild(CONTENT_LAYOUT);
			}
			else
			{
				mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
				mFlipper.setDisplayedChild(ERROR_LAYOUT);
			}
		}
	}

	@Override
	public void onFailed(@NotNull final BaseController controller)
	{
		if (isAdded())
		{
			mErrorRequestText.setText(controller.getErrorMessage());
			mFlipper.setDisplayedChild(ERROR_LAYOUT);
		}
	}

	private static class AreasAdapter extends ArrayAdapter<EventArea>
	{
		public AreasAdapter(final Context context, final int resource, final List<EventArea> objects)
		{
			super(context, resource, objects);
		}
	}

	private class EventsDatesAdapter extends FragmentStatePagerAdapter
	{
		public EventsDatesAdapter(final FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(final int position)
		{
			// The tab title and the page arguments both come from the date at the same position.
			return mEventsDates.get(position).getName();
		}

		@Override
		public Fragment getItem(final int position)
		{
			// Each page receives the date id and the area id that is current when the page is
			// created.
			return EventsListFragment.newInstance(mEventsDates.get(position).getId(), mAreaId);
		}

		@Override
		public int getCount()
		{
			return mEventsDates.size();
		}
	}
}
