/*
 * Builds the subscription settings screen from R.xml.subscribes_preference. Three entries open
 * SubscribesActivity with a section key and a title. Entries that need an account are removed when
 * there is none. The server-backed switches follow the same flow as in SettingsFragment: accept at
 * once, disable while the request runs, apply the reply, and undo on failure. Here, though, the
 * lookups are checked with instanceof before being cast, and the undo is computed from newValue.
 * When an account exists, SettingsFragment.loadRemoteSettings fills the switches from the server.
 */
package sakh.com.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.mivario.app.R;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Global;
import sakh.com.main.SakhApp;
import sakh.com.subscribes.SubscribesActivity;
import sakh.com.utils.Log;

@SuppressWarnings({"CanBeFinal"})
public class SettingsSubscribesFragment extends PreferenceFragment {

    private PreferenceScreen mPreferenceScreen;
    private SharedPreferences mPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.subscribes_preference);
        mPreferenceScreen = getPreferenceScreen();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Each of the three entries passes the section key in "subscribes_section" and the screen
        // title in "title_activity". It returns false, so default click handling still runs.
        Preference autoPreference = (Preference) findPreference("auto_subscribes");
        autoPreference.setOnPreferenceClickListener(preference -> {
            Log.i(Global.DEBUG_TAG, "AUTO");
            Intent intent = new Intent(getActivity(), SubscribesActivity.class);
            intent.putExtra("subscribes_section", "auto");
            intent.putExtra("title_activity", "Подписки: Авто");
            startActivity(intent);
            return false;
        });

        Preference marketPreference = (Preference) findPreference("market_subscribes");
        marketPreference.setOnPreferenceClickListener(preference -> {
            Log.i(Global.DEBUG_TAG, "MARKET");
            Intent intent = new Intent(getActivity(), SubscribesActivity.class);
            intent.putExtra("subscribes_section", "market");
            intent.putExtra("title_activity", "Подписки: Объявления");
            startActivity(intent);
            return false;
        });

        Preference domPreference = (Preference) findPreference("dom_subscribes");
        domPreference.setOnPreferenceClickListener(preference -> {
            Log.i(Global.DEBUG_TAG, "DOM");
            Intent intent = new Intent(getActivity(), SubscribesActivity.class);
            intent.putExtra("subscribes_section", "dom");
            intent.putExtra("title_activity", "Подписки: Недвижимость");
            startActivity(intent);
            return false;
        });

        // Remove account-only preferences if user is not logged in
        if (!SakhApp.isAccountExists()) {
            mPreferenceScreen.removePreference(findPreference("privatki"));
            mPreferenceScreen.removePreference(findPreference("auto_preference"));
            mPreferenceScreen.removePreference(findPreference("dom_preference"));
            mPreferenceScreen.removePreference(findPreference("market_preference"));
            mPreferenceScreen.removePreference(findPreference("job_preference"));
        }

        for (final String key : RemotePreferencesController.PREFERENCES) {
            Preference preference = findPreference(key);

            if (preference != null) {
                // Returning true from this listener lets the switch show newValue before the
                // server confirms it.
                preference.setOnPreferenceChangeListener((preference1, newValue) -> {
                    if (SakhApp.isNetworkAvailable(getContext())) {
                        RemotePreferencesController controller = new RemotePreferencesController();
                        controller.registerObserver(new DataLoadListener() {
                            @Override
                            public void onStarted(BaseController sender) {
                                // Disabling the switch blocks a second change while the request is
                                // pending.
                                if (isAdded())
                                    findPreference(key).setEnabled(false);
                            }

                            @Override
                            public void onSucceeded(BaseController sender) {
                                // Each reply arrives once, so the observer removes itself before
                                // handling it.
                                sender.unregisterObserver(this);

                                if (isAdded() && sender.getResult() != null) {
                                    RemotePreference result = ((RemotePreference) sender.getResult());
                                    // The reply is stored under the key the server returns, and
                                    // the widget for that key is updated from it.
                                    mPreferences.edit().putBoolean(result.getSettingsKey(), Boolean.parseBoolean(result.getSettingsValue())).apply();
                                    Preference updated = findPreference(result.getSettingsKey());
                                    // The instanceof check leaves a non-switch preference
                                    // unchanged apart from re-enabling it.
                                    if (updated instanceof TwoStatePreference)
                                        ((TwoStatePreference) updated).setChecked(Boolean.parseBoolean(result.getSettingsValue()));
                                    updated.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailed(BaseController sender) {
                                sender.unregisterObserver(this);

                                // On failure the switch is re-enabled and the locally accepted
                                // value is reverted.
                                if (isAdded()) {
                                    Preference failed = findPreference(key);
                                    if (failed instanceof TwoStatePreference)
                                        ((TwoStatePreference) failed).setChecked(!Boolean.parseBoolean(newValue.toString()));
                                    failed.setEnabled(true);
                                }
                            }
                        });

                        // The request path is "/settings/" + key + "/" + newValue, for example
                        // "/settings/market/false".
                        controller.setSettings(key, newValue.toString());

                        return true;
                    }

                    // Without a network the change is refused, so the switch keeps its current
                    // state.
                    Toast.makeText(getContext(), "Для изменения данной настройки необходимо интернет соединение", Toast.LENGTH_SHORT).show();

                    return false;
                });
            }
        }

        // Remote values are loaded only for a signed-in account, which is also the only case where
        // the account-only entries remain.
        if (SakhApp.isAccountExists())
            SettingsFragment.loadRemoteSettings(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Unlike SettingsFragment, this fragment registers no shared-preference listener, so nothing
    // needs undoing here.
    @Override
    public void onPause() {
        super.onPause();
    }
}
