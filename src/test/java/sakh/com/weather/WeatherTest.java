/*
 * Tests the weather section of MainActivity, the cities screens, the tides page and a forecast's
 * drill-down. Cities are put into and read from the WeatherCities content provider, while
 * forecasts and lists are served as legacy-API files the app requests. Most tests open the section
 * through the navigation drawer and wait on screen text, since answers arrive only as the main
 * looper runs. Two tests add a city after the section is open and expect the screen to follow the
 * provider's data.
 */
package sakh.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.MainActivity;
import sakh.com.recyclers.RecyclerItemTouchHelperAdapter;
import sakh.com.testing.ScreenTest;

public class WeatherTest extends ScreenTest {

    /**
     * The assertions below show rounding: current -3.4 appears as "-3°" and the next day's -5.6 as
     * "-6°С". Wind speed "5" reads "Ветер 5 м/с". availableSources puts "yr" at index 1 for the
     * source-choice test.
     */
    private static final String FORECAST = "{\"error\":false,\"content\":{"
            + "\"city\":{\"id\":\"65\",\"name\":\"Северск\"},"
            + "\"source\":{\"id\":\"gm\",\"name\":\"Метеослужба\",\"url\":\"https://meteo.example\"},"
            + "\"availableSources\":[{\"id\":\"gm\",\"name\":\"Метеослужба\"},{\"id\":\"yr\",\"name\":\"Норвежский\"}],"
            + "\"current\":{\"temperature\":-3.4,\"pressure\":750,\"humidity\":80,\"windDetails\":{\"speed\":\"5\",\"direction\":\"NW\"},"
            + "\"iconCode\":5,\"datetime\":\"2024-01-15 12:00\",\"description\":\"Снег\",\"precipitation\":1.5},"
            + "\"nextForecast\":[{\"time\":\"15:00\",\"date\":\"2024-01-15\",\"temperature\":-4,\"iconCode\":5,\"windDetails\":{\"speed\":\"4\",\"direction\":\"N\"}}],"
            + "\"forecast\":[{\"date\":\"2024-01-16\",\"day\":{\"temperature\":-5.6,\"iconCode\":3},\"night\":{\"temperature\":-10,\"iconCode\":1},"
            + "\"data\":[{\"time\":\"09:00\",\"date\":\"2024-01-16\",\"temperature\":-7,\"iconCode\":3,\"windDetails\":{\"speed\":\"2\"}}]}]}}";

    /**
     * No source column is set, so a city added here reads back as "id/null" in savedCities.
     */
    private static void addCity(String id, String name, int position) {
        ContentValues values = new ContentValues();
        values.put("weather_city_id", id);
        values.put("weather_city_name", name);
        values.put("weather_city_position", position);
        // The city goes in through the resolver, the way the screens get their data; the last two
        // tests do this while the section is open and expect it to show.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DatabaseContract.WeatherCities.CONTENT_URI, values);
    }

    /** The saved cities as "id/source" in their stored order. */
    private static List<String> savedCities() {
        // Reads columns 1 and 4 of DEFAULT_PROJECTION as id and source, for example "65/yr" after
        // a source is chosen.
        List<String> cities = new ArrayList<>();
        // Sorting by position makes the list show the stored order, which is what the drag test
        // checks.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DatabaseContract.WeatherCities.CONTENT_URI,
                DatabaseContract.WeatherCities.DEFAULT_PROJECTION, null, null, "weather_city_position ASC")) {
            while (cursor.moveToNext())
                cities.add(cursor.getString(1) + "/" + cursor.getString(4));
        }
        return cities;
    }

    private static MainActivity openWeather() throws InterruptedException {
        // ACTION_MAIN opens the app's main screen, and the weather item is then selected through
        // the drawer menu as a user would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.weather, 0);
        // Lets the posted work of switching sections run before the test looks at the screen.
        settle(100);
        return activity;
    }

    @Test
    public void savedCityShowsItsForecastFromTheServer() throws Exception {
        addCity("65", "Северск", 0);
        serveLegacy("/weather/2/forecast?city=65", FORECAST);

        MainActivity activity = openWeather();

        // The wind line stands for a rendered forecast; the other checks then read one snapshot of
        // the text.
        assertTrue(waitUntil(() -> screenText(activity).contains("Ветер 5 м/с")));
        String text = screenText(activity);
        assertTrue(text, text.contains("-3°"));
        assertTrue(text, text.contains("Снег"));
        assertTrue(text, text.contains("Влажность 80%"));
        assertTrue(text, text.contains("-6°С"));
        assertTrue(text, text.contains("Метеослужба"));
    }

    @Test
    public void choosingAnotherSourceAsksForItAndRemembersIt() throws Exception {
        addCity("65", "Северск", 0);
        serveLegacy("/weather/2/forecast?city=65", FORECAST);
        MainActivity activity = openWeather();
        assertTrue(waitUntil(() -> screenText(activity).contains("Метеослужба")));

        // The source menu item opens a dialog whose list follows availableSources.
        shadowOf(activity).clickMenuItem(R.id.weather_source);
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is "yr", the second available source.
        sources.performItemClick(null, 1, 1);
        settle(300);

        // The request is looked for in the log, so it counts even though only the plain city=65
        // path is served.
        assertTrue(requests().toString(), requests().contains("GET /android/ghsJKds78dfsdg/weather/2/forecast?city=65&source=yr"));
        // The choice is stored with the city, so the saved row becomes "65/yr".
        assertEquals(List.of("65/yr"), savedCities());
    }

    @Test
    public void withoutCitiesTheAddButtonOpensTheAvailableCities() throws Exception {
        MainActivity activity = openWeather();

        // openWeather has already settled, and with no cities nothing is requested, so the empty
        // text is checked without waiting.
        assertTrue(screenText(activity).contains("Список городов пуст"));
        activity.findViewById(R.id.add_city_button).performClick();

        assertEquals(CitiesAvailableActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void availableCitiesShowTheSavedOnesCheckedAndATapAddsOrRemovesACity() throws Exception {
        addCity("65", "Северск", 0);
        // The server lists both cities but only 65 is saved, which decides which checkbox starts
        // checked.
        serveLegacy("/weather/2/cities", "{\"error\":false,\"content\":[{\"id\":\"65\",\"name\":\"Северск\"},{\"id\":\"7\",\"name\":\"Озёрск\"}]}");
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        // The add-cities menu item starts the available-cities screen, whose intent is then used
        // to build it.
        shadowOf(cities).clickMenuItem(R.id.add_cities);
        Intent intent = shadowOf(cities).getNextStartedActivity();
        CitiesAvailableActivity activity = Robolectric.buildActivity(CitiesAvailableActivity.class, intent).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("Озёрск")));
        RecyclerView list = activity.findViewById(R.id.citiesList);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cityCheck)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.cityCheck)).isChecked());
        // Tapping Озёрск adds city 7, then tapping Северск removes 65, so only "7/null" is left.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();

        assertEquals(List.of("7/null"), savedCities());
    }

    @Test
    public void citiesScreenKeepsADraggedOrderAndDeletesASwipedCity() throws Exception {
        addCity("65", "Северск", 0);
        addCity("7", "Озёрск", 1);
        addCity("9", "Заречный", 2);
        MainActivity main = openWeather();
        shadowOf(main).clickMenuItem(R.id.cities);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CitiesActivity> controller = Robolectric.buildActivity(CitiesActivity.class, intent).setup();
        settle(200);
        assertTrue(screenText(controller.get()).contains("Заречный"));

        RecyclerItemTouchHelperAdapter adapter = (RecyclerItemTouchHelperAdapter)
                ((RecyclerView) controller.get().findViewById(R.id.citiesList)).getAdapter();
        // Removing index 1 (Озёрск) leaves [65, 9]; moving index 1 to 0 then gives [9, 65].
        adapter.onItemDismiss(1);
        adapter.onItemMove(1, 0);
        // The stored order is checked only after the screen has been finished and torn down.
        controller.get().finish();
        controller.pause().stop().destroy();

        assertEquals(List.of("9/null", "65/null"), savedCities());
    }

    @Test
    public void tidesShowTheServersPageInTheWebView() throws Exception {
        // The page's HTML is the first string of the weather array, and it must reach the WebView
        // unchanged.
        serveLegacy("/weather/tides", "{\"error\":false,\"content\":[{\"weather\":[\"<p>Полная вода 06:12, 95% #1</p>\"]}]}");
        MainActivity activity = openWeather();

        shadowOf(activity).clickMenuItem(R.id.tides);
        settle(200);

        WebView webView = activity.findViewById(R.id.webView);
        assertTrue(waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null));
        // loadDataWithBaseURL must receive exactly the served string, with its percent and hash
        // signs intact.
        assertEquals("<p>Полная вода 06:12, 95% #1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("Приливы и отливы", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aDayOpensToItsHoursAndAnHourToItsDetails() throws Exception {
        addCity("65", "Северск", 0);
        serveLegacy("/weather/2/forecast?city=65", FORECAST);
        MainActivity activity = openWeather();
        assertTrue(waitUntil(() -> screenText(activity).contains("-6°С")));
        RecyclerView list = activity.findViewById(R.id.weatherList);

        // Child 1 is the day row; after the tap its hours list shows up in child 2, the row after
        // it.
        list.getChildAt(1).performClick();
        settle(100);
        assertTrue(screenText(activity).contains("09:00"));
        RecyclerView hours = list.getChildAt(2).findViewById(R.id.forecastList);
        hours.getChildAt(0).performClick();
        settle(100);

        // screenTextOf is used because the dialog's views are not part of the activity's window.
        String dialog = screenTextOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Ветер 2 м/с"));
        assertTrue(dialog, dialog.contains("-7°С"));
    }

    @Test
    public void aForecastErrorShowsTheServersTextAndRetryAsksAgain() throws Exception {
        addCity("65", "Северск", 0);
        serveLegacy("/weather/2/forecast?city=65", "{\"error\":true,\"error_text\":\"Город не найден\"}");
        MainActivity activity = openWeather();
        assertTrue(waitUntil(() -> screenText(activity).contains("Город не найден")));
        // Overwriting the served file makes the retry get the full forecast in place of the error.
        serveLegacy("/weather/2/forecast?city=65", FORECAST);

        activity.findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Ветер 5 м/с")));
    }

    @Test
    public void aCityAddedWhileTheSectionIsOpenGetsItsPage() throws Exception {
        serveLegacy("/weather/2/forecast?city=65", FORECAST);
        MainActivity activity = openWeather();
        assertTrue(screenText(activity).contains("Список городов пуст"));

        // The section is already open showing the empty list when the city is inserted.
        addCity("65", "Северск", 0);

        assertTrue(waitUntil(() -> screenText(activity).contains("Ветер 5 м/с")));
    }

    @Test
    public void aCityAddedBesideAShownOneGetsItsTab() throws Exception {
        addCity("65", "Северск", 0);
        serveLegacy("/weather/2/forecast?city=65", FORECAST);
        MainActivity activity = openWeather();
        assertTrue(waitUntil(() -> screenText(activity).contains("Ветер 5 м/с")));

        // A second city at position 1 must get a tab beside Северск without reopening the section.
        addCity("7", "Озёрск", 1);

        assertTrue(waitUntil(() -> screenText(activity).contains("Озёрск")));
    }

    /**
     * Unlike ScreenTest.screenText it does not skip hidden views, so it reads everything under the
     * given view.
     */
    private static String screenTextOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(screenTextOf(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
