/*
 * Shows the weather for one city. onCreate reads the city code and weather source, gets a
 * controller from WeatherController.getInstance and keeps it for the fragment's lifetime. The
 * fragment registers as that controller's DataLoadListener, and its onStarted, onSucceeded and
 * onFailed callbacks switch a ViewFlipper between a waiting pane, a content pane and an error
 * pane. On success, WeatherAdapter flattens the CityWeather into list rows: a current-weather
 * header, expandable day rows, a source footer and an ad row. Swipe-to-refresh, the retry button
 * and the source dialog all request data through the same controller call, and the dialog also
 * stores the chosen source through the content resolver.
 */
package sakh.com.weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sakh.com.adverse.views.AdverseView;
import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerExpandableAdapter;

public class WeatherFragment extends Fragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * These indexes are passed to setDisplayedChild, so they must match the order of the flipper's
	 * children in fragment_weather_city_page.
	 */
	private static final int PLEASE_WAIT_LAYOUT = 0;
	private static final int CONTENT_LAYOUT = 1;
	private static final int ERROR_LAYOUT = 2;
	
	/**
	 * The same keys are used in the arguments bundle written by newInstance and in the saved-state
	 * bundle written by onSaveInstanceState.
	 */
	private static String CITY_CODE = "city_code";
	private static String WEATHER_SOURCE = "weather_source";
	
	private String mCityCode;
	/**
	 * Starts from the arguments, but the source dialog can replace it, so the current value can
	 * differ from the one the fragment was created with.
	 */
	private String mWeatherSource;
	/**
	 * Holds the last successful result and is null until one arrives. The menu's source item and
	 * the source dialog both depend on it being non-null.
	 */
	private CityWeather mCityWeather;
	private WeatherAdapter mWeatherAdapter;
	
	/**
	 * The machine formats use Locale.US so numeric dates parse the same way everywhere. The
	 * readable formats use the device locale, so weekday and month names follow the device
	 * language.
	 */
	private final SimpleDateFormat mDateReadableFormat = new SimpleDateFormat("EEEE, d MMMM");
	/**
	 * Together with mDateReadableFormat, turns a "yyyy-MM-dd" string into a weekday name, a day
	 * number and a month name.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final SimpleDateFormat mDateTimeReadableFormat = new SimpleDateFormat("EEEE, d MMMM HH:mm");
	/**
	 * Parses current-weather timestamps, which mDateTimeReadableFormat then shows with the hour
	 * and minute added.
	 */
	private final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
	
	private RecyclerView mWeatherList;
	private ViewFlipper mFlipper;
	private TextView mErrorRequestText;
	private Button mRetryRequestButton;
	private LinearLayoutManager mLayoutManager;
	
	private WeatherController mWeatherModel;
	
	/**
	 * Stays null until onCreateView runs; the load callbacks use it only after isAdded has passed.
	 */
	private SwipeRefreshLayout mSwipeToRefresh = null;

	/**
	 * Puts both values into the arguments so that onCreate can read them on first creation, when
	 * there is no saved state.
	 */
	public static WeatherFragment newInstance(String cityCode, String weatherSource) {
		WeatherFragment fragment = new WeatherFragment();

		Bundle args = new Bundle();
		args.putString(CITY_CODE, cityCode);
		args.putString(WEATHER_SOURCE, weatherSource);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated fragment takes its values from saved state rather than the arguments, which
		// keeps a source picked in the dialog instead of the original one.
		if(savedInstanceState == null) {
			mCityCode = getArguments().getString(CITY_CODE);
			mWeatherSource = getArguments().getString(WEATHER_SOURCE);
		} else {
			mCityCode = savedInstanceState.getString(CITY_CODE);
			mWeatherSource = savedInstanceState.getString(WEATHER_SOURCE);
		}
		
		// The controller is obtained before any views exist, so every load callback must tolerate
		// being called while the fragment is not attached.
		mWeatherModel = WeatherController.getInstance(mCityCode);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving mWeatherSource here is what lets a dialog choice survive recreation.
		outState.putString(CITY_CODE, mCityCode);
		outState.putString(WEATHER_SOURCE, mWeatherSource);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers before starting a request, so callbacks from this request reach the fragment.
		// onActivityCreated runs after onCreateView, so the views used by the callbacks already
		// exist.
		mWeatherModel.registerObserver(this);
		
		// On restore, if the controller still holds a result, it is shown by calling onSucceeded
		// directly and no new network request is made. Any other case starts a fresh load.
		if(savedInstanceState != null && mWeatherModel.getResult() != null) {
			onSucceeded(mWeatherModel);
		} else {
			mWeatherModel.getWeather(mCityCode, mWeatherSource);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters first, so nothing calls back into this fragment while the controller is
		// being destroyed.
		mWeatherModel.unregisterObserver(this);
		mWeatherModel.destroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_weather_city_page, container, false);
		
		mSwipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
		mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
		// Pulling the list down calls onRefresh, and the spinner keeps running until onSucceeded
		// or onFailed stops it.
		mSwipeToRefresh.setOnRefreshListener(this);
		
		mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
		
		mWeatherList = (RecyclerView) rootView.findViewById(R.id.weatherList);
		mLayoutManager = new LinearLayoutManager(getContext());
		mWeatherList.setLayoutManager(mLayoutManager);
		
		mErrorRequestText = (TextView) rootView.findViewById(R.id.error_text);
		mRetryRequestButton = (Button) rootView.findViewById(R.id.retry_button);
		mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the waiting pane at once, even before the controller reports onStarted.
				mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
				mWeatherModel.getWeather(mCityCode, mWeatherSource);
			}
		});
		
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected would never be called
		// for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.weather_page_menu, menu);
		
		// The source item is hidden until data exists, because showWeatherSources reads the list
		// of sources from mCityWeather. onSucceeded calls invalidateOptionsMenu so that this check
		// runs again.
		menu.findItem(R.id.weather_source).setVisible(mCityWeather != null);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.weather_source) {
			showWeatherSources();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The dialog lists names from getAvailableWeatherSourcesNames, and the tapped position indexes
	 * getAvailableWeatherSources, so both lists must be in the same order. For example, tapping
	 * the second name selects the id of element 1.
	 */
	private void showWeatherSources() {
		Analytics.trackEventToYandex("Погода", "{\"Прогноз\":  {\"Нажата кнопка\":\"Выбор источника\"}}");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Выберите источник");
		builder.setItems(mCityWeather.getAvailableWeatherSourcesNames(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();

				mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
				// Updating the field means later refreshes, retries and saved state all use the
				// new source.
				mWeatherSource = mCityWeather.getAvailableWeatherSources().get(position).getId();
				
				// Remember the chosen source for this city
				ContentValues values = new ContentValues();
				values.put("weather_city_source", mWeatherSource);
				// Stores the source in the weather_city_source column of the WeatherCities rows
				// whose weather_city_id matches the city's id, so the choice can be read back for
				// this city.
				getContext().getContentResolver().update(
						DatabaseContract.WeatherCities.CONTENT_URI,
						values,
						"weather_city_id LIKE ?",
						new String[]{mCityWeather.getCity().getId()});
				
				// Reloads with the new source; its result arrives through onSucceeded or onFailed
				// like any other load.
				mWeatherModel.getWeather(mCityCode, mWeatherSource);
			}
		});
		
		builder.show();
	}

	@Override
	public void onStarted(BaseController controller) {
		// A callback can arrive after the fragment has been detached, and touching views or the
		// context at that point could fail.
		if(!isAdded()) return;
		
		mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
	}

	@Override
	public void onSucceeded(BaseController controller) {
		if(!isAdded()) return;
		
		// The swipe spinner is stopped on success and on failure alike, whichever way the load
		// ended.
		if(mSwipeToRefresh.isRefreshing()) {
			mSwipeToRefresh.setRefreshing(false);
		}
		
		// A success callback can still carry a null result, and that case is shown on the error
		// pane with a fixed message.
		mCityWeather = (CityWeather) mWeatherModel.getResult();

		if(mCityWeather != null) {
			// A new adapter is built on every success, so the expand state of the day rows starts
			// over after each reload.
			mWeatherAdapter = new WeatherAdapter(getContext(), mCityWeather);
			mWeatherAdapter.setMode(RecyclerExpandableAdapter.MODE_ACCORDION);
			mWeatherList.setAdapter(mWeatherAdapter);
			
			mFlipper.setDisplayedChild(CONTENT_LAYOUT);
		} else {
			mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
			mFlipper.setDisplayedChild(ERROR_LAYOUT);
		}
		
		// Rebuilds the menu so that the source item's visibility follows the new mCityWeather. On
		// failure the menu and mCityWeather keep their previous state.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onFailed(BaseController controller) {
		if(!isAdded()) return;
		
		if(mSwipeToRefresh.isRefreshing()) {
			mSwipeToRefresh.setRefreshing(false);
		}
		
		// Unlike a null result, a failure shows the message supplied by the controller.
		mErrorRequestText.setText(controller.getErrorMessage());
		mFlipper.setDisplayedChild(ERROR_LAYOUT);
	}

	@Override
	public void onRefresh() {
		// Unlike the retry button, a refresh does not switch the flipper itself; the swipe spinner
		// shows the progress.
		mWeatherModel.getWeather(mCityCode, mWeatherSource);
	}

	/**
	 * Flattens a CityWeather into one list of rows. View type 1002 is the header, ListItem.HEADER
	 * is a day row, ListItem.CHILD is a day's forecast strip, 1003 is the footer and 1004 is the
	 * ad. These codes must match across the item classes, onCreateViewHolder and onBindViewHolder.
	 */
	private class WeatherAdapter extends RecyclerExpandableAdapter<RecyclerExpandableAdapter.ListItem> {
		/**
		 * Keeps the weather this adapter was built from, so the holders read that data rather than
		 * the fragment's field.
		 */
		private CityWeather mCityWeather;
		private List<RecyclerExpandableAdapter.ListItem> mItems = new ArrayList<>();

		public WeatherAdapter(Context context, CityWeather cityWeather) {
			super(context);
			mCityWeather = cityWeather;

			// A date that fails to parse is only printed; the exception is not passed on to the
			// caller.
			try {
				prepareItems(mCityWeather.getNextDaysForecast());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		private void prepareItems(ArrayList<DayForecast> nextDaysForecast) throws ParseException {
		    // Row order is: header, then each day's row followed by its strip if it has one, then
		    // footer, then ad. For three days where the second has no forecasts, the list is
		    // header, g1, c1, g2, g3, c3, footer, ad, which is eight rows.
		    mItems.add(new WeatherHeaderItem(1002));
		    
		    for(DayForecast dayForecast:nextDaysForecast) {		    	
		    	String date = mDateReadableFormat.format(mDateFormat.parse(dayForecast.getDate()));
		    	int icon;
		    	// When a day has no day-time weather, both the icon and the temperature come from
		    	// the night weather, and the icon is requested with the night flag set to true.
		    	if(dayForecast.getDayWeather() != null) {
		    		icon = WeatherIcons.getWeatherIcon(dayForecast.getDayWeather().getIconCode(), false);
		    	} else {
		    		icon = WeatherIcons.getWeatherIcon(dayForecast.getNightWeather().getIconCode(), true);
		    	}
		    	
		    	int temperature = dayForecast.getDayWeather() != null ? dayForecast.getDayWeather().getTemperatureRound() : dayForecast.getNightWeather().getTemperatureRound();
		    	
		    	DayForecastGroupItem groupItem = new DayForecastGroupItem(
		    			RecyclerExpandableAdapter.ListItem.HEADER,
		    			date,
		    			icon,
		    			temperature);
		    	mItems.add(groupItem);
		    	
		    	// A day with no forecasts gets a row but no strip beneath it.
		    	if(!dayForecast.getForecasts().isEmpty()) {
					DayForecastChildItem childItem = new DayForecastChildItem(groupItem, dayForecast.getForecasts());
					mItems.add(childItem);
		    	}
		    }
		    
		    mItems.add(new WeatherFooterItem(1003));
			mItems.add(new AdverseItem());

			// Hands the finished list to the base adapter, which tracks which rows are shown and
			// which are expanded.
			this.setItems(mItems);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		    // Any view type not listed here, in practice ListItem.CHILD, gets the forecast-strip
		    // holder. onBindViewHolder casts using the same codes.
		    switch (viewType) {
		        case RecyclerExpandableAdapter.ListItem.HEADER:
		            return new DayForecastGroupItemHolder(inflate(R.layout.weather_next_day_forecast_group, parent));
		        case 1002:
		            return new HeaderItemHolder(inflate(R.layout.weather_header, parent));
			
					case 1003:
						return new FooterItemHolder(inflate(R.layout.weather_footer, parent));

					case 1004:
						return new AdNativeItemHolder(inflate(R.layout.item_advert_native_embedded, parent));
		            
		        default:
		            return new DayForecastChildItemHolder(inflate(R.layout.weather_next_day_forecast_child, parent));
		    }
		}

		class AdNativeItemHolder extends RecyclerView.ViewHolder {
			private final AdverseView mAdverseView;

			public AdNativeItemHolder(View rootView) {
				super(rootView);
				mAdverseView = (AdverseView) rootView.findViewById(R.id.adv_native_banner);
			}

			public void bind() {
				// The ad view is given the "weather" key each time the row is bound.
				mAdverseView.setAdvKey("weather");
			}
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		    // Each cast below relies on onCreateViewHolder having built the matching holder class
		    // for the same view type.
		    switch (getItemViewType(position)) {
		        case RecyclerExpandableAdapter.ListItem.HEADER:
		            ((DayForecastGroupItemHolder) holder).bind();
		            break;
		            
		        case 1002:
		        	((HeaderItemHolder) holder).bind();
		            break;
		            
		        case 1003:
		        	((FooterItemHolder) holder).bind();
		        	break;

					case 1004:
						((AdNativeItemHolder) holder).bind();
						break;
		            
		        default:
		            ((DayForecastChildItemHolder) holder).bind();
		            break;
		    }
		}

		class FooterItemHolder extends RecyclerView.ViewHolder {
			
			/**
			 * The field initializer runs after super(itemView) returns, so itemView is already set
			 * when this lookup runs.
			 */
			TextView weatherSource = (TextView) itemView.findViewById(R.id.weatherSource);

			public FooterItemHolder(View itemView) {
				super(itemView);
			}

			/**
			 * Shows the name of the source and opens its URL with ACTION_VIEW when tapped.
			 */
			public void bind() {
				weatherSource.setText(mCityWeather.getWeatherSource().getName());
				weatherSource.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(mCityWeather.getWeatherSource().getUrl()));
						startActivity(intent);
					}
				});
			}
		}
		
		class HeaderItemHolder extends RecyclerView.ViewHolder {
			
			TextView cityName;
			TextView lastUpdate;
			ImageView weatherIcon;
			TextView temperatureValue;
			TextView weatherDescription;
			TextView windValue;
			TextView pressureValue;
			TextView humidityValue;
			ImageView windDirection;
			TextView precipitationValue;
			RecyclerView nextForecast;

			public HeaderItemHolder(View itemView) {
				super(itemView);
				
				cityName = (TextView) itemView.findViewById(R.id.cityName);
				lastUpdate = (TextView) itemView.findViewById(R.id.lastUpdate);
				weatherIcon = (ImageView) itemView.findViewById(R.id.weatherIcon);
				weatherDescription = (TextView) itemView.findViewById(R.id.weatherDescription);
				windValue = (TextView) itemView.findViewById(R.id.windValue);
				windDirection = (ImageView) itemView.findViewById(R.id.windDirection);
				temperatureValue = (TextView) itemView.findViewById(R.id.temperatureValue);
				pressureValue = (TextView) itemView.findViewById(R.id.pressureValue);
				humidityValue = (TextView) itemView.findViewById(R.id.humidityValue);
				precipitationValue = (TextView) itemView.findViewById(R.id.precipitationValue);
				nextForecast = (RecyclerView) itemView.findViewById(R.id.nextForecast);
				
				// The strip scrolls sideways, and nested scrolling is turned off so that vertical
				// scrolling stays with the outer list.
				nextForecast.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
				nextForecast.setNestedScrollingEnabled(false);
				
			}

			public void bind() {
				try {
					// The update timestamp goes from the "yyyy-MM-dd HH:mm" format to the readable
					// one with weekday, date and time.
					lastUpdate.setText(mDateTimeReadableFormat.format(mDateTimeFormat.parse(mCityWeather.getCurrentWeather().getDateTime())));
					nextForecast.setAdapter(new WeatherNextForecastAdapter(mCityWeather.getNextForecasts()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				cityName.setText(mCityWeather.getCity().getName());

				// Only a rounded temperature above zero gets the above-zero color. For example, 0
				// and -3 both use temp_below_zero.
				if(mCityWeather.getCurrentWeather().getTemperatureRound() > 0) {
					temperatureValue.setTextColor(ContextCompat.getColor(getContext(), R.color.temp_above_zero));
				} else {
					temperatureValue.setTextColor(ContextCompat.getColor(getContext(), R.color.temp_below_zero));
				}

				temperatureValue.setText(mCityWeather.getCurrentWeather().getTemperatureRound() + "°");

				weatherDescription.setText(mCityWeather.getCurrentWeather().getDescription());
				windValue.setText(String.format("Ветер %s м/с", mCityWeather.getCurrentWeather().getWindDetails().getWindSpeed()));
				int windDirectionIcon = mCityWeather.getCurrentWeather().getWindDetails().getWindDirectionIcon();
				// An icon value of -1 means there is no direction. INVISIBLE, unlike GONE, keeps
				// the arrow's space so the layout does not shift.
				if(windDirectionIcon != -1) {
					windDirection.setImageResource(windDirectionIcon);
					windDirection.setVisibility(View.VISIBLE);
				} else {
					windDirection.setVisibility(View.INVISIBLE);
				}
				// The doubled percent sign in the format prints a literal percent sign after the
				// humidity value.
				humidityValue.setText(String.format("Влажность %s%%", mCityWeather.getCurrentWeather().getHumidity()));
				pressureValue.setText(String.format("Давление %s мм рт. ст.", mCityWeather.getCurrentWeather().getPressure()));
				// The precipitation line is hidden when the value is zero or below, but its text
				// is still set.
				precipitationValue.setVisibility(mCityWeather.getCurrentWeather().getPrecipitation() > 0 ? View.VISIBLE : View.GONE);
				precipitationValue.setText(String.format("Осадки за 12 часов %s", mCityWeather.getCurrentWeather().getPrecipitation()));
				weatherIcon.setImageResource(WeatherIcons.getWeatherIcon(mCityWeather.getCurrentWeather().getIconCode(), mCityWeather.getCurrentWeather().isNight()));
			}
			
		}
		
		/**
		 * Stores a day's label, icon resource and temperature, all worked out once in prepareItems
		 * so that bind only copies them.
		 */
		class DayForecastGroupItem extends RecyclerExpandableAdapter.ListItem {
			
			private final String mText;
			private final int mWeatherIcon;
			private final int mTemperature;
			
			public DayForecastGroupItem(int itemType, String text, int weatherIcon, int temperature) {
				super(itemType);
				
				mText = text;
				mWeatherIcon = weatherIcon;
				mTemperature = temperature;
			}

			public String getText() {
				return mText;
			}
			
			public int getWeatherIcon() {
				return mWeatherIcon;
			}
			
			public int getTemperature() {
				return mTemperature;
			}
			
		}
		
		/**
		 * Links a forecast strip to the row of its day and holds the forecasts shown in that
		 * strip.
		 */
		class DayForecastChildItem extends RecyclerExpandableAdapter.ListItem {
			
			private final DayForecastGroupItem mGroupItem;
			private final ArrayList<Forecast> mDayForecasts;

			public DayForecastChildItem(DayForecastGroupItem groupItem, ArrayList<Forecast> dayForecasts) {
				super(RecyclerExpandableAdapter.ListItem.CHILD);
				
				mGroupItem = groupItem;
				mDayForecasts = dayForecasts;
			}
			
			public ArrayList<Forecast> getForecast() {
				return mDayForecasts;
			}

			public DayForecastGroupItem getGroupItem() {
				return mGroupItem;
			}
			
		}
		
		/**
		 * The header, footer and ad items carry only their view type; their holders read
		 * everything else from mCityWeather or set it themselves.
		 */
		class WeatherHeaderItem extends RecyclerExpandableAdapter.ListItem {
			
			public WeatherHeaderItem(int itemType) {
				super(itemType);
			}
		}
		
		class WeatherFooterItem extends RecyclerExpandableAdapter.ListItem {
			
			public WeatherFooterItem(int itemType) {
				super(itemType);
			}
		}


		class AdverseItem extends RecyclerExpandableAdapter.ListItem {

			public AdverseItem() {
				super(1004);
			}
		}
		
		/**
		 * Holder for a day's horizontal strip of forecasts.
		 */
		class DayForecastChildItemHolder extends RecyclerView.ViewHolder {
			
			LinearLayout rootLayout;
			RecyclerView forecastList;

			public DayForecastChildItemHolder(View itemView) {
				super(itemView);
				
				rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
				forecastList = (RecyclerView) itemView.findViewById(R.id.forecastList);
				forecastList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
				forecastList.setNestedScrollingEnabled(false);
			}

			public void bind() {
				rootLayout.setGravity(Gravity.CENTER);
				// Wrap-content width combined with the centered root layout places a short strip
				// in the middle of the row instead of at the left.
				forecastList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Reads the item at this holder's adapter position from the base adapter's
				// visibleItems and casts it to DayForecastChildItem.
				DayForecastChildItem item = (DayForecastChildItem) visibleItems.get(getAdapterPosition());
				forecastList.setAdapter(new WeatherNextForecastAdapter(item.getForecast()));
			}
		}

		/**
		 * Tapping a day row calls toggleExpandedItems to expand or collapse it; bold text marks an
		 * expanded day.
		 */
		class DayForecastGroupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			ImageView groupIndicator;
			ImageView weatherIcon;
			TextView temperatureValue;
			TextView dayOfWeek;
			
			public DayForecastGroupItemHolder(View itemView) {
				super(itemView);

				itemView.setOnClickListener(this);
				groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator);
				weatherIcon = (ImageView) itemView.findViewById(R.id.weatherIcon);
				temperatureValue = (TextView) itemView.findViewById(R.id.temperatureValue);
				dayOfWeek = (TextView) itemView.findViewById(R.id.dayOfWeek);
			}

			public void bind() {
				DayForecastGroupItem item = (DayForecastGroupItem) visibleItems.get(getAdapterPosition());
				dayOfWeek.setText(item.getText());
				// Bold type follows isExpanded for this position, so a recycled holder shows the
				// state of the row it is now bound to.
				dayOfWeek.setTypeface(isExpanded(getAdapterPosition()) ? Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
				temperatureValue.setText(item.getTemperature() + "°С");
				weatherIcon.setImageResource(item.getWeatherIcon());
			}

			@Override
			public void onClick(View v) {
				// A true result from toggleExpandedItems is treated as "now expanded": the arrow
				// opens and the label turns bold. Otherwise the arrow closes and the label goes
				// back to normal.
				if(toggleExpandedItems(getAdapterPosition(), false)) {
					openArrow(groupIndicator);
					dayOfWeek.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					closeArrow(groupIndicator);
					dayOfWeek.setTypeface(Typeface.DEFAULT);
				}
			}
		}
	}
	
	/**
	 * Fills both the header's strip of upcoming forecasts and each day's strip, one cell for each
	 * Forecast in the given list.
	 */
	private class WeatherNextForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ArrayList<Forecast> mForecasts;

		public WeatherNextForecastAdapter(ArrayList<Forecast> forecasts) {
			mForecasts = forecasts;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new NextForecastHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.weather_next_forecast, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((NextForecastHolder) holder).bind();
		}

		@Override
		public int getItemCount() {
			return mForecasts.size();
		}
		
		class NextForecastHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			TextView time;
			ImageView weatherIcon;
			TextView temperatureValue;
			TextView windValue;
			ImageView windDirection;

			public NextForecastHolder(View itemView) {
				super(itemView);
				
				itemView.setOnClickListener(this);
				
				time = (TextView) itemView.findViewById(R.id.time);
				weatherIcon = (ImageView) itemView.findViewById(R.id.weatherIcon);
				temperatureValue = (TextView) itemView.findViewById(R.id.temperatureValue);
				windValue = (TextView) itemView.findViewById(R.id.windValue);
				windDirection = (ImageView) itemView.findViewById(R.id.windDirection);
			}

			public void bind() {
				// The layout position is used as the index into mForecasts for both binding and
				// clicks.
				Forecast forecast = mForecasts.get(getLayoutPosition());
				time.setText(forecast.getTime());
				weatherIcon.setImageResource(WeatherIcons.getWeatherIcon(forecast.getIconCode(), forecast.isNight()));
				temperatureValue.setText(forecast.getTemperatureRound() + "°С");
				// Wind speed is formatted with %s, so it appears exactly as the wind details
				// return it.
				windValue.setText(String.format("%s м/с", forecast.getWindDetails().getWindSpeed()));
				
				if(forecast.getWindDetails().getWindDirectionIcon() != -1) {
					windDirection.setImageResource(forecast.getWindDetails().getWindDirectionIcon());
					windDirection.setVisibility(View.VISIBLE);
				} else {
					windDirection.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onClick(View v) {
				// Records an analytics event, then opens ForecastFragmentDialog with the details
				// of the tapped forecast.
				Analytics.trackEventToYandex("Погода", "{\"Прогноз\":  \"Просмотр деталей\"}");
				Forecast forecast = mForecasts.get(getLayoutPosition());
				
				// This raw "date, time" label is kept only when the date cannot be parsed.
				// Otherwise the next line replaces the date part with the readable weekday and
				// date.
				String dateTime = forecast.getDate() + ", " + forecast.getTime();
				try {
					dateTime = mDateReadableFormat.format(mDateFormat.parse(forecast.getDate())) + ", " + forecast.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The dialog is shown through the child fragment manager under a fixed tag, so it
				// belongs to this fragment rather than to the activity.
				ForecastFragmentDialog.newInstance(
						dateTime,
						WeatherIcons.getWeatherIcon(forecast.getIconCode(), forecast.isNight()),
						forecast.getDescription(),
						forecast.getTemperatureRound(),
						forecast.getWindDetails().getWindSpeed(),
						forecast.getWindDetails().getWindDirectionIcon(),
						forecast.getPrecipitation())
				.show(getChildFragmentManager(), "forecast_dialog_fragment");
			}

		}

	}
	
}
