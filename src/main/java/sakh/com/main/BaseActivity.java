/*
 * Base activity shared by the app's screens. It owns the navigation drawer, the account header
 * inside it and the current section, and it routes every section change through changeSection. In
 * MainActivity a section swaps a tagged fragment into the content frame; in any other subclass the
 * request is forwarded to MainActivity as a CHANGE_SECTION intent. Section, notification flag and
 * title travel through saved state and the up intent, so returning or recreating restores them.
 * onCreate must run before setToolbar, which uses the drawer layout it finds.
 */
package sakh.com.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import sakh.com.afisha.EventsPagesFragment;
import sakh.com.airport.AirportPagesFragment;
import sakh.com.analytics.Analytics;
import sakh.com.authenticate.LoginActivity;
import sakh.com.auto.AutoPagesFragment;
import sakh.com.auto.autoparts.AutoPartsCategoriesFragment;
import sakh.com.business.BusinessPagesFragment;
import sakh.com.communal.EventsDatesFragment;
import sakh.com.currency.CurrencyPagesFragment;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.estate.main.EstatePagesFragment;
import sakh.com.forum.ForumFragment;
import sakh.com.horoscope.HoroscopePagesFragment;
import sakh.com.job.main.JobMainFragment;
import sakh.com.location.LocationCitiesDialog;
import sakh.com.location.LocationCityListener;
import sakh.com.map.MapsFragment;
import sakh.com.market.MarketPagesFragment;
import sakh.com.messenger.MessengerFragment;
import sakh.com.movies.MoviesPagesFragment;
import sakh.com.profile.my.AccountActivity;
import sakh.com.radio.RadioFragment;
import sakh.com.schedules.SchedulesPagesFragment;
import sakh.com.settings.SettingsActivity;
import sakh.com.start.StartPageContainer;
import sakh.com.utils.Log;
import sakh.com.views.CircularImageView;
import sakh.com.weather.WeatherPagesFragment;

/**
 * Implements the drawer item callback and the city callback, so the drawer header reflects both
 * account data and the chosen city.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationCityListener {

	/**
	 * Constants below serve as intent actions, intent extras, saved-state keys and preference keys
	 * shared with other screens.
	 */
	public static final String IS_SUBSCRIBES_RESULT = "is_subscribes_result";
	/**
	 * Preference flag; when true, a launch restores the section stored under LAST_APP_SECTION
	 * instead of opening Main.
	 */
	public static final String IS_SAVE_LAST_APP_SECTION = "is_save_last_app_section";
	/**
	 * Holds a Section enum name, so it must match a constant exactly for valueOf to succeed.
	 */
	public static final String LAST_APP_SECTION = "last_app_section";
	public static final String STATE_SELECTED_SECTION = "selected_navigation_drawer_section";
	public static final String SELECTED_SECTION = "selected_drawer_section";
	public static final String FROM_NOTIFY = "from_notify";
	public static final String FAVORITES_ADS = "favorites_ads";
	public static final String IS_SEARCH_RESULT = "is_search_result";
	public static final String IS_SELLER_ADS_LIST = "is_seller_ads_list";
	public static final String IS_MY_ADS = "is_my_ads";
	public static final String IS_FROM_NOTIFICATION = "is_from_notification";
	/**
	 * Intent action that makes MainActivity show the section named in the SELECTED_SECTION extra.
	 */
	public static final String CHANGE_SECTION = "change_section";
	/**
	 * Used both as an intent action and as the local broadcast filter; either way the extras must
	 * carry "text" and "title".
	 */
	public static final String SHOW_NOTIFY_IN_DIALOG = "show_notify_in_dialog";
	/**
	 * Action put on the Up intent so the parent can restore the section the child was showing.
	 */
	public static final String UP_NAVIGATE = "up_navigate";
	public static final int CHANGE_SECTION_REQUEST_CODE = 1;
	public static final String TITLE = "title_activity";

	/**
	 * Child indices of the header ViewFlipper: 0 is the sign-in prompt, 1 is the signed-in
	 * profile.
	 */
	private static final int ACCOUNT_DRAWER_SIGN_IN_LAYOUT = 0;
	private static final int ACCOUNT_DRAWER_LAYOUT = 1;
	private View mNavigationHeaderView;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set by the first Back press in MainActivity; cleared only when changeSection runs there.
	 */
	private boolean mClose = false;
	/**
	 * Stack iterates in insertion order, so the listener added first is asked first, not the most
	 * recent one.
	 */
	private final Stack<BackPressListener> backPressListeners = new Stack<>();
	private final Stack<UpPressListener> upPressListeners = new Stack<>();
	private DrawerLayout mDrawerLayout;
	private NavigationView mNavigationView;
	private Button mSignInButton;
	private CircularImageView mSignInLogo;
	/**
	 * Drives the checked drawer item, the Up intent extra and the saved state.
	 */
	private Section mCurrentAppSection = Section.Main;
	public static final int ROWS_LOAD_COUNT = 31;
    /**
     * When true, Up always rebuilds the task stack, since a screen opened from a notification may
     * have no parent behind it.
     */
    private boolean mFromNotification = false;
	/**
	 * Assigned in onCreate; null before that.
	 */
	protected SharedPreferences mPreferences = null;

	/**
	 * The same listener added twice is asked twice; removal drops only the first equal entry.
	 */
	public void addBackPressListener(BackPressListener listener) {
		backPressListeners.add(listener);
	}

	public void removeBackPressListener(BackPressListener listener) {
		backPressListeners.remove(listener);
	}

	public void addUpPressListener(UpPressListener listener) {
		upPressListeners.add(listener);
	}

	public void removeUpPressListener(UpPressListener listener) {
		upPressListeners.remove(listener);
	}

	/**
	 * Reached when an intent with CLEAR_TOP or SINGLE_TOP lands on a running instance instead of
	 * creating a new one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getAction() != null) {
			switch (intent.getAction()) {
				case CHANGE_SECTION:
					Log.i(Global.DEBUG_TAG, "Навигация \"Изменение раздела\"");
					// Section.valueOf throws if the extra is missing or is not an enum name, so
					// senders must pass a valid name.
					changeSection(Section.valueOf(intent.getStringExtra(SELECTED_SECTION)), true);
					break;
				case UP_NAVIGATE:
					Log.i(Global.DEBUG_TAG, "Навигация \"Вверх\"");
					String selectedSection = intent.getStringExtra(SELECTED_SECTION);
					// A sub-screen that set no section of its own sends the default Main, and the
					// section already shown stays.
					if (selectedSection != null && !Section.Main.toString().equals(selectedSection)) {
						changeSection(Section.valueOf(selectedSection), true);
					}
					break;
				case SHOW_NOTIFY_IN_DIALOG:
					// Expects extras to be present; the same dialog path is used by the broadcast
					// receiver and by onCreate.
					showAlert(intent.getExtras().getString("text"),
							intent.getExtras().getString("title"), this);
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The drawer toggle gets the first chance at the item, so while its indicator is shown the
	 * home button opens the drawer instead of navigating up.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getDrawerToggle() != null)
			if (getDrawerToggle().onOptionsItemSelected(item))
				return true;

		if (item.getItemId() == android.R.id.home) {
			// The first listener returning true consumes Up; otherwise navigation falls through to
			// the declared parent activity.
			for (UpPressListener listener : upPressListeners) {
				if (listener.onUpKeyPressed())
					return true;
			}

			Intent upIntent = NavUtils.getParentActivityIntent(this);
			if (upIntent != null) {
				// CLEAR_TOP with SINGLE_TOP reuses an existing parent instance, which then
				// receives the intent in onNewIntent.
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				upIntent.putExtra(SELECTED_SECTION, mCurrentAppSection.toString());
				upIntent.setAction(UP_NAVIGATE);
				// A new task stack is built when this screen is outside the app's task or came
				// from a notification; otherwise the existing parent is brought back.
				if (NavUtils.shouldUpRecreateTask(this, upIntent) || mFromNotification) {
					TaskStackBuilder.create(this)
							.addNextIntentWithParentStack(upIntent)
							.startActivities();
				} else {
					NavUtils.navigateUpTo(this, upIntent);
				}
			}
			// Home is consumed even when no parent is declared, so nothing else handles it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Restored in onCreate; without the section the drawer would fall back to Main after rotation.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString(STATE_SELECTED_SECTION, mCurrentAppSection.toString());
		bundle.putBoolean(IS_FROM_NOTIFICATION, mFromNotification);

		// The title is stored only when non-empty, so onCreate may receive null and set a null
		// title.
		if (getSupportActionBar() != null && !TextUtils.isEmpty(getSupportActionBar().getTitle()))
			bundle.putString(TITLE, getSupportActionBar().getTitle().toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}

	/**
	 * Requires mDrawerLayout from onCreate; a null toolbar leaves the action bar and drawer toggle
	 * unset.
	 */
	public void setToolbar(Toolbar toolbar) {
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getTitle());

			mDrawerToggle = new ActionBarDrawerToggle(
					this,
					mDrawerLayout,
					R.string.navigation_drawer_open,
					R.string.navigation_drawer_close
			);
			mDrawerToggle.setDrawerIndicatorEnabled(true);

			mDrawerLayout.addDrawerListener(mDrawerToggle);

			// Aligns the hamburger indicator with whether the drawer is currently open.
			mDrawerToggle.syncState();
		}
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the style is in the theme before any view is inflated.
		getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, true);
		super.onCreate(savedInstanceState);
		// The layout must provide drawer_layout and nav_view, and the header must hold signIn,
		// signInLogo and flipper.
		setContentView(R.layout.app_activity_with_left_panel);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		mNavigationView.setNavigationItemSelectedListener(this);
		mNavigationHeaderView =  mNavigationView.getHeaderView(0);
		mSignInButton = (Button) mNavigationHeaderView.findViewById(R.id.signIn);
		// Starts account creation only when no account exists; with one present the button does
		// nothing.
		mSignInButton.setOnClickListener(view -> {
			if (!SakhApp.isAccountExists())
				addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
		});
		mSignInLogo = (CircularImageView) mNavigationHeaderView.findViewById(R.id.signInLogo);
		mSignInLogo.setOnClickListener(view -> {
			// The avatar shares the button's behaviour by triggering its click.
			mSignInButton.callOnClick();
		});
		
		if (savedInstanceState != null) {
			try {
				// valueOf throws on a null or unknown name, so any such value falls back to Main.
				mCurrentAppSection = Section.valueOf(savedInstanceState.getString(STATE_SELECTED_SECTION));
			} catch (Exception ex) {
				mCurrentAppSection = Section.Main;
			}

            mFromNotification = savedInstanceState.getBoolean(IS_FROM_NOTIFICATION);
			setTitle(savedInstanceState.getString(TITLE));
		} else {
            // Only a fresh start reads launch extras; a recreated activity relies on saved state
            // instead.
            mFromNotification = (getIntent().getBooleanExtra(IS_FROM_NOTIFICATION, false));

            if (mFromNotification && getIntent().getStringExtra(SELECTED_SECTION) != null)
                mCurrentAppSection = Section.valueOf(getIntent().getStringExtra(SELECTED_SECTION));

			if (getIntent().getAction() != null)
				switch (getIntent().getAction()) {
					case Intent.ACTION_MAIN:
						// Example: with the flag true and "Weather" stored, the launcher opens
						// Weather; passing false keeps the launch from rewriting that preference.
						if (mPreferences.getBoolean(IS_SAVE_LAST_APP_SECTION, false)) {
							Section saveSection;
							try {
								saveSection = Section.valueOf(mPreferences.getString(LAST_APP_SECTION, Section.Main.toString()));
							} catch (Exception ex) {
								saveSection = Section.Main;
							}
							changeSection(saveSection, false);
						} else
							changeSection(Section.Main, false);
						break;
					case CHANGE_SECTION:
						Log.i(Global.DEBUG_TAG, "Навигация \"Изменение раздела\"");
						changeSection(Section.valueOf(getIntent().getStringExtra(SELECTED_SECTION)), false);
						break;
					case SHOW_NOTIFY_IN_DIALOG:
						if (mPreferences.getBoolean(IS_SAVE_LAST_APP_SECTION, false))
							changeSection(Section.valueOf(mPreferences.getString(LAST_APP_SECTION,
									Section.Main.toString())), false);
						else
							changeSection(Section.Main, false);
						// The section switch happens first so the dialog appears over the restored
						// screen.
						showAlert(getIntent().getExtras().getString("text"),
								getIntent().getExtras().getString("title"), this);
						break;
					case UP_NAVIGATE:
						// Unlike a launch, arriving via Up records the section as the last one
						// used.
						changeSection(Section.valueOf(getIntent().getStringExtra(SELECTED_SECTION)), true);
						break;
				}
		}
	}

	/**
	 * Builds a key-to-name map from two parallel resource arrays by index, so citiesKeys must be
	 * at least as long as citiesArray. A key missing from the arrays gives null from the map.
	 */
	@Override
	public void onCityLocation(String cityKey) {
		View locationView = mNavigationHeaderView.findViewById(R.id.cityLocation);
		final TextView cityNameView = (TextView) mNavigationHeaderView.findViewById(R.id.cityName);
		String[] cityListDisplay = getResources().getStringArray(R.array.citiesArray);
		String[] cityListSite = getResources().getStringArray(R.array.citiesKeys);
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < cityListDisplay.length; i++) {
			map.put(cityListSite[i], cityListDisplay[i]);
		}
		cityNameView.setText(map.get(cityKey));
		// Tapping the city row opens the city picker, which reports back through this same
		// callback.
		locationView.setOnClickListener(view -> LocationCitiesDialog.newInstance().show(getSupportFragmentManager(), LocationCitiesDialog.TAG));
	}

	/**
	 * Fills the header from the first row of the account URI; with no row it flips to the sign-in
	 * layout. It also refreshes the city line in both cases.
	 */
	private void initDrawerHeader(Uri uri) {
		TextView userName = (TextView) mNavigationHeaderView.findViewById(R.id.userName);
		TextView ratingBar = (TextView) mNavigationHeaderView.findViewById(R.id.rating);
		TextView reputation = (TextView) mNavigationHeaderView.findViewById(R.id.reputation);
		CircularImageView userPhoto = (CircularImageView) mNavigationHeaderView.findViewById(R.id.userPhoto);
		TextView balance = (TextView) mNavigationHeaderView.findViewById(R.id.balance);

		// A null cursor or an empty result both lead to the sign-in layout below.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			String _userName = cursor.getString(cursor.getColumnIndex("account_user_name"));
			String _rating = cursor.getString(cursor.getColumnIndex("account_user_rating"));
			String _reputation = cursor.getString(cursor.getColumnIndex("account_user_reputation"));
			String _photo = cursor.getString(cursor.getColumnIndex("account_user_photo"));
			String _balance = cursor .getString(cursor.getColumnIndex("account_balance"));

			userName.setText(_userName);
			ratingBar.setText(_rating);
			reputation.setText(_reputation);
			// The balance text is shown with a ruble suffix appended to the raw column value.
			balance.setText(_balance + " р.");
			userPhoto.setOnClickListener(view -> startActivity(new Intent(BaseActivity.this, AccountActivity.class)));

			// Skipping the memory cache lets a changed photo at the same URL reload instead of
			// showing a stale bitmap.
			if (!TextUtils.isEmpty(_photo))
				GlideApp.with(getBaseContext())
						.load(_photo)
						.skipMemoryCache(true)
						.placeholder(R.drawable.app_logo_gray)
						.into(userPhoto);
			else
				userPhoto.setImageResource(R.drawable.ic_launcher);

			cursor.close();
			ViewFlipper userProfileFlipper = (ViewFlipper) mNavigationHeaderView.findViewById(R.id.flipper);
			userProfileFlipper.setDisplayedChild(ACCOUNT_DRAWER_LAYOUT);
		} else {
			ViewFlipper userProfileFlipper = (ViewFlipper) mNavigationHeaderView.findViewById(R.id.flipper);
			userProfileFlipper.setDisplayedChild(ACCOUNT_DRAWER_SIGN_IN_LAYOUT);
			if (cursor != null)
				cursor.close();
		}
		// The city defaults to the key "all" when none has been chosen.
		onCityLocation(PreferenceManager.getDefaultSharedPreferences(this).getString("cityKey", "all"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The account observer is registered only when an account exists. onPause always
		// unregisters it, which is harmless when it was not registered.
		if (SakhApp.isAccountExists()) {
			// The URI is the account table path plus the current account name, so each account
			// maps to its own row.
			Uri uri = Uri.withAppendedPath(DatabaseContract.Accounts.CONTENT_URI, SakhApp.getCurrentAccount().name);
			// notifyForDescendants is false, so only changes to this exact URI trigger a header
			// refresh.
			getContentResolver().registerContentObserver(uri, false, accountObserver);
			initDrawerHeader(uri);
		} else {
			ViewFlipper userProfileFlipper = (ViewFlipper) mNavigationHeaderView.findViewById(R.id.flipper);
			userProfileFlipper.setDisplayedChild(ACCOUNT_DRAWER_SIGN_IN_LAYOUT);
		}

		// The messages item is visible only while an account exists.
		mNavigationView.getMenu().findItem(R.id.messages).setVisible(SakhApp.isAccountExists());
		// Registered here and unregistered in onPause, so notification dialogs appear only while
		// this screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(notifyBroadcastReceiver,
				new IntentFilter(SHOW_NOTIFY_IN_DIALOG));
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(accountObserver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyBroadcastReceiver);
	}

	/**
	 * Assumes the broadcast carries extras with "text" and "title".
	 */
	private final BroadcastReceiver notifyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null)
				showAlert(intent.getExtras().getString("text"),
						intent.getExtras().getString("title"), BaseActivity.this);
		}
	};

	/**
	 * The Handler is created while the activity is being constructed on the main thread, so
	 * onChange runs there and may touch views.
	 */
	private final ContentObserver accountObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, final Uri uri) {
			Log.i(Global.DEBUG_TAG, "Данные пользователя изменились. Обновляем данные в боковой панели!");
			initDrawerHeader(uri);
		}
	};

	/**
	 * Lets a caller learn whether adding an account finished or failed.
	 */
	public interface AddAccountResultListener {
		void onSuccess();

		void onFailed();
	}

	/**
	 * Launches the authenticator UI from this activity; the callback runs on the main thread
	 * through the Handler. A cancelled or failed add makes getResult throw, which is logged and
	 * skips sync, menu refresh and token upload.
	 */
	public void addNewAccount(String acountType, String authTokenType) {
		AccountManager.get(BaseActivity.this)
				.addAccount(acountType, authTokenType, null, null, BaseActivity.this, callback -> {
					try {
						Bundle bnd = callback.getResult();
						SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());

						invalidateOptionsMenu();
						SakhApp.sendFirebaseToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}, new Handler());
	}

	/**
	 * Same flow as the two-argument overload; any exception inside the try, including from sync or
	 * token upload, reports onFailed. The listener must be non-null.
	 */
	public void addNewAccount(String acountType, String authTokenType, final AddAccountResultListener listener) {
		AccountManager.get(BaseActivity.this)
				.addAccount(acountType, authTokenType, null, null, BaseActivity.this, callback -> {
					try {
						Bundle bnd = callback.getResult();
						SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());

						invalidateOptionsMenu();
						SakhApp.sendFirebaseToken();
						listener.onSuccess();
					} catch (Exception e) {
						e.printStackTrace();
						listener.onFailed();
					}
				}, new Handler());
	}

	/**
	 * Shows a progress dialog tagged "exit_progress_dialog"; the callback finds it by that tag and
	 * dismisses it after every handled outcome.
	 */
	public void removeAccount(Account account) {
		ProgressDialogFragment.newInstance(
				"Выполняется выход...", "Пожалуйста подождите", false).show(getSupportFragmentManager(), "exit_progress_dialog");
		AccountManager.get(BaseActivity.this)
				.removeAccount(account, this, callback -> {
					try {
						Bundle bnd = callback.getResult();
						// The platform reports removal success under the key "booleanResult".
						if (bnd.getBoolean("booleanResult")) {
							final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.setAction(CHANGE_SECTION);
							intent.putExtra(SELECTED_SECTION, Section.Main.toString());
							// Starts MainActivity fresh at Main in a new task and clears screens
							// above it, so signed-in screens do not remain.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "Не удалось выйти из аккаунта. Для выхода требуется подключение к сети.",
									Toast.LENGTH_SHORT).show();
						}
					} catch (OperationCanceledException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AuthenticatorException e) {
						e.printStackTrace();
					}
					DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag("exit_progress_dialog");
					df.dismiss();
				}, new Handler());
	}

	/**
	 * Maps drawer items to sections, closes the drawer and switches with saving enabled. Items
	 * that launch another app or a store page return early, leaving the current section unchanged.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		Section appSection;

		switch (menuItem.getItemId()) {
			case R.id.main:
				appSection = Section.Main;
				break;
			case R.id.weather:
				appSection = Section.Weather;
				break;
			case R.id.сurrency:
				appSection = Section.Currency;
				break;
			case R.id.market:
				appSection = Section.Market;
				break;
			case R.id.auto:
				appSection = Section.Auto;
				break;
			case R.id.automarket:
				appSection = Section.AutoMarket;
				break;
			case R.id.estate:
				appSection = Section.Realty;
				break;
			case R.id.job:
				appSection = Section.Job;
				break;
			case R.id.communal:
				appSection = Section.Communal;
				break;
			case R.id.horoscope:
				appSection = Section.Horoscope;
				break;
			case R.id.map:
				appSection = Section.Map;
				break;
			case R.id.airport:
				appSection = Section.Airport;
				break;
			case R.id.schedules:
				appSection = Section.Schedule;
				break;
			case R.id.business:
				// The business item opens the separate app when installed; otherwise it falls back
				// to the in-app Business section.
				if (ContentHelper.isPackageInstalled("com.mivario.app.business", this)) {
					startActivity(getPackageManager().getLaunchIntentForPackage("com.mivario.app.business"));
					Analytics.trackEventToYandex("Боковая панель",
							String.format("{\"Выбор раздела\": \"%s\"}", Section.Business.toTitle()));
					return true;
				} else
					appSection = Section.Business;
				break;
			case R.id.radio:
				appSection = Section.Radio;
				break;
			case R.id.afisha:
				appSection = Section.Afisha;
				break;
			case R.id.eat:
				Analytics.trackEventToYandex("Боковая панель",
						String.format("{\"Выбор раздела\": \"%s\"}", Section.Eat.toTitle()));
				if (ContentHelper.isPackageInstalled("com.mivario.app.eda", this)) {
					startActivity(getPackageManager().getLaunchIntentForPackage("com.mivario.app.eda"));
				} else {
					try {
						// Opening the store page throws when no activity handles market: URIs,
						// which the catch turns into a toast.
						Uri marketUri = Uri.parse("market://details?id=com.mivario.app.eda");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						startActivity(marketIntent);
					} catch (Exception ex) {
						Toast.makeText(this, "На устройстве отсутсвует \"Google Play\".", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case R.id.tickets:
				Analytics.trackEventToYandex("Боковая панель",
						String.format("{\"Выбор раздела\": \"%s\"}", Section.Ticket.toTitle()));

				if (ContentHelper.isPackageInstalled("com.mivario.app.bilet", this)) {
					startActivity(getPackageManager().getLaunchIntentForPackage("com.mivario.app.bilet"));
				} else {
					try {
						Uri marketUri = Uri.parse("market://details?id=com.mivario.app.bilet");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						startActivity(marketIntent);
					} catch (Exception ex) {
						Toast.makeText(this, "На устройстве отсутсвует \"Google Play\".", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case R.id.video:
				appSection = Section.Movies;
				break;
			case R.id.messages:
				appSection = Section.Messages;
				break;
			case R.id.forum:
				appSection = Section.Forum;
				break;
			case R.id.about:
				appSection = Section.About;
				break;
			case R.id.settings:
				appSection = Section.Settings;
				break;
			// Unknown item ids fall back to Main.
			default:
				appSection = Section.Main;
		}

		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		changeSection(appSection, true);
		return true;
	}

	/**
	 * Changes only the recorded section, with no fragment or drawer update; it affects the Up
	 * intent and saved state.
	 */
	protected void setCurrentSection(Section section) {
		mCurrentAppSection = section;
	}

	/**
	 * Records and checks the section first, then in MainActivity reuses or creates the fragment
	 * tagged with the section name. Any other subclass forwards the request to MainActivity and
	 * finishes. Example: choosing Weather with no fragment tagged "Weather" replaces the content
	 * frame, sets the Weather title and, when saveLastSection is true, stores "Weather" as the
	 * last section.
	 */
	public void changeSection(Section appSection, boolean saveLastSection) {
		Analytics.trackEventToYandex("Боковая панель",
				String.format("{\"Выбор раздела\": \"%s\"}", appSection.toTitle()));

		mCurrentAppSection = appSection;
		mNavigationView.setCheckedItem(appSection.getMenuId());
		if (getClass().equals(MainActivity.class)) {
			mClose = false;
			FragmentManager fragmentManager = getSupportFragmentManager();
			// An existing fragment with this tag is kept as is, with no replace and no title
			// change.
			Fragment fragment = fragmentManager.findFragmentByTag(appSection.toString());

			if (fragment == null) {
				switch (appSection) {
					case Main:
						fragment = StartPageContainer.newInstance();
						break;
					case Weather:
						fragment = WeatherPagesFragment.newInstance();
						break;
					case Currency:
						fragment = CurrencyPagesFragment.newInstance();
						break;
					case Market:
						fragment = MarketPagesFragment.newInstance();
						break;
					// SignIn, Profile and Settings open activities and return early, after the
					// section is already recorded but before the preference is written.
					case SignIn:
						startActivity(new Intent(BaseActivity.this, LoginActivity.class));
						return;
					case Profile:
						startActivity(new Intent(BaseActivity.this, AccountActivity.class));
						return;
					case Auto:
						fragment = AutoPagesFragment.newInstance();
						break;
					case AutoMarket:
						fragment = AutoPartsCategoriesFragment.newInstance();
						break;
					case Realty:
						fragment = EstatePagesFragment.newInstance();
						break;
					case Job:
						fragment = JobMainFragment.newInstance();
						break;
					case Communal:
						fragment = EventsDatesFragment.newInstance();
						break;
					case Horoscope:
						fragment = HoroscopePagesFragment.newInstance();
						break;
					case Map:
						fragment = MapsFragment.newInstance("https://maps.citymap.example", true);
						break;
					case Airport:
						fragment = AirportPagesFragment.newInstance();
						break;
					case Schedule:
						fragment = SchedulesPagesFragment.newInstance();
						break;
					case Business:
						fragment = BusinessPagesFragment.newInstance();
						break;
					case Radio:
						fragment = RadioFragment.newInstance();
						break;
					case Afisha:
						fragment = EventsPagesFragment.newInstance();
						break;
					case Messages:
						fragment = MessengerFragment.newInstance("https://chat.portal.example");
						break;
					case Movies:
						fragment = MoviesPagesFragment.newInstance();
						break;
					case Forum:
						fragment = ForumFragment.newInstance("https://forum.example/webview");
						break;
					case About:
						fragment = AboutFragment.newInstance();
						break;
					case Settings:
						startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
						return;
					default:
						fragment = StartPageContainer.newInstance();
						appSection = Section.Main;
						break;
				}
				// commitAllowingStateLoss permits the switch after onSaveInstanceState, such as
				// from onNewIntent, at the cost of that change possibly not being saved.
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, appSection.toString()).commitAllowingStateLoss();
				setTitle(appSection.toTitle());
			}
			// Lets the new section's fragment contribute its own menu items.
			invalidateOptionsMenu();

			if (fragment != null && saveLastSection)
				mPreferences.edit().putString(LAST_APP_SECTION, appSection.toString()).commit();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// Delivers to a running MainActivity through onNewIntent rather than stacking a second
			// instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction(CHANGE_SECTION);
			intent.putExtra(SELECTED_SECTION, appSection.toString());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Back listeners run first; if none consumes the key, MainActivity needs two presses to exit,
	 * while other screens handle Back normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			for (BackPressListener listener : backPressListeners) {
				if (listener.onBackKeyPressed())
					return true;
			}

			if (getClass().equals(MainActivity.class)) {
				if (mClose)
					return super.onKeyDown(keyCode, event);

				// The first press only arms mClose; the next press passes to the default handling,
				// which closes the activity.
				Toast.makeText(this, "Для выхода нажмите еще раз...", Toast.LENGTH_SHORT).show();
				mClose = true;
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public interface BackPressListener {
		boolean onBackKeyPressed();
	}

	public interface UpPressListener {
		boolean onUpKeyPressed();
	}

	/**
	 * Renders the message as HTML and makes its links clickable; the OK button only dismisses.
	 */
	public static void showAlert(String message, String title, Context context) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(Html.fromHtml(message))
				.setPositiveButton("OK", null)
				.create();
		// The message view is looked up after show(), which is when the dialog's content views
		// exist.
		ad.show();

		((TextView) ad.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Same as the other overload, but runs the given listener when OK is pressed; the dialog still
	 * dismisses itself.
	 */
	public static void showAlert(String message, String title, DialogInterface.OnClickListener listener, Context context) {
		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(Html.fromHtml(message))
				.setPositiveButton("OK", listener)
				.create();
		ad.show();

		((TextView) ad.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
