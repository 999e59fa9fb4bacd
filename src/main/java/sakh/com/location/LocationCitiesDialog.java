/*
 * Shows the cities as a single-choice dialog with the saved city checked. Tapping one saves its
 * key along with a manual-selection flag, posts the key to the portal through
 * SendLocationController, tells the hosting activity if it implements LocationCityListener, and
 * closes the dialog. Names and keys come from two parallel resource arrays, so both must keep the
 * same order and length.
 */
package sakh.com.location;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.mivario.app.R;

import java.util.Arrays;

/**
 * The city choice of the drawer header. The choice is kept under "cityKey" as the settings screen
 * keeps it, sent to the portal, and passed to the activity when it is a LocationCityListener.
 */
public class LocationCitiesDialog extends DialogFragment {

    public static final String TAG = "location_cities_dialog";

    public static LocationCitiesDialog newInstance() {
        return new LocationCitiesDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] cityNames = getResources().getStringArray(R.array.citiesArray);
        final String[] cityKeys = getResources().getStringArray(R.array.citiesKeys);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When the saved key (default "all") is not among the keys, indexOf gives -1 and no item
        // is shown checked.
        int checked = Arrays.asList(cityKeys).indexOf(preferences.getString("cityKey", "all"));

        return new AlertDialog.Builder(getActivity())
                .setTitle("Выберите город")
                .setSingleChoiceItems(cityNames, checked, (dialog, which) -> {
                    // which is the tapped position in cityNames, so the key at the same position
                    // in cityKeys is the chosen one.
                    String cityKey = cityKeys[which];
                    // commit writes synchronously; city_manual_selected records that the user
                    // picked the city rather than it being set some other way.
                    preferences.edit()
                            .putString("cityKey", cityKey)
                            .putBoolean("city_manual_selected", true)
                            .commit();
                    SendLocationController.getInstance(getContext()).sendCityLocation(cityKey);
                    if (getActivity() instanceof LocationCityListener)
                        ((LocationCityListener) getActivity()).onCityLocation(cityKey);
                    dismiss();
                })
                .setNegativeButton("Отмена", null)
                .create();
    }
}
