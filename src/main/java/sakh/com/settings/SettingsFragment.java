/*
 * Builds the main settings screen from R.xml.preferences. It wires navigation to the subscription
 * and silent-hours screens, plus a cache-clear confirmation. Each switch whose key appears in
 * PREFERENCES is tied to the server: a change is accepted locally at once and then sent through
 * setSettings. The observer disables the switch while the request runs, applies the server's
 * answer on success, and restores the old value on failure. When an account exists,
 * loadRemoteSettings pulls all values on creation, and onSharedPreferenceChanged reports a changed
 * city.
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
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.location.SendLocationController;
import sakh.com.main.BaseController;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;

@SuppressWarnings({"deprecation", "CanBeFinal"})
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private PreferenceScreen mPreferenceScreen;
    // The default shared preferences; the remote-switch observers write server answers and
    // reverted values into them.
    private SharedPreferences mPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        mPreferenceScreen = getPreferenceScreen();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The keys "subscribes", "silentHours" and "clearCache" must exist in R.xml.preferences,
        // because the lookups are used without a null check.
        Preference subscribes = (Preference) findPreference("subscribes");
        subscribes.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), SettingsSubscribesActivity.class);
            startActivity(intent);
            // Returning false reports that the click was not handled here, so default handling
            // still runs.
            return false;
        });

        Preference silentHoursPreference = (Preference) findPreference("silentHours");
        silentHoursPreference.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(getActivity(), SilentModeActivity.class);
            startActivity(intent);
            return false;
        });

        final Preference clearCacheDialogPreference = findPreference("clearCache");
        clearCacheDialogPreference.setOnPreferenceClickListener(preference -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Внимание");
            builder.setMessage("Очистить кэш приложения?");
            // The cache is deleted only on "Да"; "Нет" has no listener and just closes the dialog.
            builder.setPositiveButton("Да", (dialog, i) -> ContentHelper.deleteCache(getContext()));
            builder.setNegativeButton("Нет", null);
            builder.show();
            return false;
        });

        // Keys from PREFERENCES that this screen lacks return null and get no listener.
        for (final String key : RemotePreferencesController.PREFERENCES) {
            Preference preference = findPreference(key);

            if (preference != null) {
                // Returning true accepts newValue at once, before the server replies; the observer
                // corrects it afterwards.
                preference.setOnPreferenceChangeListener((preference1, newValue) -> {
                    if (SakhApp.isNetworkAvailable(getContext())) {
                        // Inside the change listener, isChecked still holds the value from before
                        // this change, which is the value onFailed restores.
                        final boolean oldValue = ((TwoStatePreference) preference1).isChecked();
                        // A new controller for each change keeps each request's observer separate.
                        RemotePreferencesController controller = new RemotePreferencesController();
                        controller.registerObserver(new DataLoadListener() {
                            @Override
                            public void onStarted(BaseController sender) {
                                // Disabling the switch blocks a second toggle while the request is
                                // in flight.
                                if (isAdded())
                                    findPreference(key).setEnabled(false);
                            }

                            @Override
                            public void onSucceeded(BaseController sender) {
                                // Unregistering first means the controller no longer holds this
                                // observer after its single reply.
                                sender.unregisterObserver(this);

                                if (isAdded() && sender.getResult() != null) {
                                    RemotePreference result = ((RemotePreference) sender.getResult());
                                    // The server's answer wins. parseBoolean is true only for
                                    // "true" in any letter case, so a reply of "false" unchecks
                                    // the switch even if the user turned it on.
                                    mPreferences.edit().putBoolean(result.getSettingsKey(), Boolean.parseBoolean(result.getSettingsValue())).apply();
                                    ((TwoStatePreference) findPreference(result.getSettingsKey())).setChecked(Boolean.parseBoolean(result.getSettingsValue()));
                                    findPreference(result.getSettingsKey()).setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailed(BaseController sender) {
                                sender.unregisterObserver(this);

                                // On failure the value accepted locally is reverted and the
                                // switch is re-enabled.
                                mPreferences.edit().putBoolean(key, oldValue).apply();
                                // The stored value above is reverted even when the fragment is
                                // detached; only the widget update needs it to be attached.
                                if (isAdded()) {
                                    ((TwoStatePreference) findPreference(key)).setChecked(oldValue);
                                    findPreference(key).setEnabled(true);
                                }
                            }
                        });

                        // All PREFERENCES keys are treated as TwoStatePreference, so newValue is a
                        // Boolean and the path ends in true or false.
                        controller.setSettings(key, newValue.toString());

                        return true;
                    }

                    // Without a network the change is rejected, so the switch keeps its old state.
                    Toast.makeText(getContext(), "Для изменения данной настройки необходимо интернет соединение", Toast.LENGTH_SHORT).show();

                    return false;
                });
            }
        }

        // Server values are pulled only for a signed-in account; otherwise the screen shows what
        // is stored locally.
        if (SakhApp.isAccountExists())
            loadRemoteSettings(this);
    }

    /**
     * Asks the server for the account's settings and sets the switches of the screen from the
     * answer.
     */
    static void loadRemoteSettings(PreferenceFragment fragment) {
        RemotePreferencesController controller = new RemotePreferencesController();
        controller.registerObserver(new DataLoadListener() {
            @Override
            public void onStarted(BaseController sender) {
            }

            @Override
            public void onSucceeded(BaseController sender) {
                sender.unregisterObserver(this);

                // The method is static and takes any PreferenceFragment so
                // SettingsSubscribesFragment can reuse it. The cast relies on getSettings parsing
                // into RemotePreferencesResponse, whose content is a list.
                if (fragment.isAdded() && sender.getResult() != null)
                    for (RemotePreference setting : (ArrayList<RemotePreference>) sender.getResult()) {
                        // Keys of the other settings screen are not found on this one.
                        Preference preference = fragment.findPreference(setting.getSettingsKey());
                        // Every key that is found is assumed to be a TwoStatePreference.
                        if (preference != null)
                            ((TwoStatePreference) preference).setChecked(Boolean.parseBoolean(setting.getSettingsValue()));
                    }
            }

            @Override
            public void onFailed(BaseController sender) {
                // A failed load is ignored, so the switches keep their local values.
                sender.unregisterObserver(this);
            }
        });
        controller.getSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the city key reacts. The chosen city is sent, falling back to "ys" if none is
        // stored, and city_manual_selected is then written synchronously with commit.
        if (key.equals("cityKey")) {
            SendLocationController.getInstance(getContext()).sendCityLocation(sharedPreferences.getString(key, "ys"));
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("city_manual_selected", true).commit();
        }
    }
}
