/*
 * Checks the city chooser in the drawer header of the main activity for a signed-in user. signIn
 * must run before the activity is built, and the legacy city_location answer must be served before
 * the choice is made. Picking a city updates the header text and stores the choice in default
 * preferences. It also posts the city's key and closes the dialog.
 */
package sakh.com.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.authenticate.LoginActivity;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class LocationCitiesDialogTest extends ScreenTest {

    /** Signs in through the app's own sign-in screen: the header shows the city line only then. */
    private static void signIn(String name) throws Exception {
        // The account name in the answer matches the login that is typed in.
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"" + name
                + "\",\"balance\":150,\"token\":\"t0k3n\"}}]}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // Waits until SakhApp reports an account, that is, until the login answer has been taken
        // in.
        assertTrue(waitUntil(SakhApp::isAccountExists));
    }

    @Test
    public void cityChosenInTheHeaderIsKeptShownAndSent() throws Exception {
        signIn("ivanov");
        serveLegacy("/city_location", "{\"error\":false}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView cityName = header.findViewById(R.id.cityName);
        // 'Вся область' is the header's city text before any choice.
        assertEquals("Вся область", cityName.getText().toString());

        header.findViewById(R.id.cityLocation).performClick();
        settle(100);
        LocationCitiesDialog dialog = (LocationCitiesDialog) activity.getSupportFragmentManager().findFragmentByTag(LocationCitiesDialog.TAG);
        ListView cities = ((AlertDialog) dialog.getDialog()).getListView();
        // The dialog opens with position 0 checked, matching the initial header text.
        assertEquals(0, cities.getCheckedItemPosition());
        // Position 2 is 'Корсаков', whose stored key is 'ks'.
        cities.performItemClick(cities.getChildAt(2), 2, 2);

        assertEquals("Корсаков", cityName.getText().toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("ks", preferences.getString("cityKey", null));
        // The manual-choice flag is set alongside the key.
        assertTrue(preferences.getBoolean("city_manual_selected", false));
        // The choice is posted as the form body city=ks.
        assertTrue(waitUntil(() -> requests().contains("POST /android/ghsJKds78dfsdg/city_location city=ks")));
        settle(100);
        // After the post, the dialog's fragment is no longer attached under its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LocationCitiesDialog.TAG) == null);
    }
}
