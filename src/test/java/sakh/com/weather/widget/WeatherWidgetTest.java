/*
 * Tests the home-screen weather widgets through Robolectric's widget manager. A widget is created
 * for a provider and layout, then configured either through its configure screen or by writing its
 * preferences. It is updated through the provider and its views are read back. forecast(n) builds
 * a reply with n days, so the widget's day strip can be counted.
 */
package sakh.com.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sakh.com.testing.ScreenTest;

/**
 * Each test uses its own city, since the weather controllers are shared per city for the life of
 * the process and a screen of an earlier test may still hold one.
 */
public class WeatherWidgetTest extends ScreenTest {

    /**
     * %s takes the day list. The current 2.5 is asserted to show as "3°", and speed "3" as "Ветер
     * 3 м/с".
     */
    private static final String FORECAST = "{\"error\":false,\"content\":{"
            + "\"city\":{\"id\":\"65\",\"name\":\"Северск\"},\"source\":{\"id\":\"yr\",\"name\":\"Норвежский\"},"
            + "\"current\":{\"temperature\":2.5,\"pressure\":748,\"windDetails\":{\"speed\":\"3\",\"direction\":\"S\"},\"iconCode\":1,\"datetime\":\"2024-01-15 12:00\"},\"nextForecast\":[],"
            + "\"forecast\":[%s]}}";
    /**
     * %d is the day's index, so day 0 is dated 2024-01-10 and day 8 is 2024-01-18.
     */
    private static final String DAY = "{\"date\":\"2024-01-1%d\",\"day\":{\"temperature\":1,\"iconCode\":2},\"data\":[]}";

    private static String forecast(int days) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < days; i++)
            list.append(i == 0 ? "" : ",").append(String.format(DAY, i));
        return String.format(FORECAST, list);
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String widgetText(int widgetId, int viewId) {
        // Until the forecast arrives the widget shows its loading layout, which lacks these views.
        TextView view = widgets().getViewFor(widgetId).findViewById(viewId);
        // An empty string lets waitUntil keep polling until the loaded layout replaces the loading
        // one.
        return view == null ? "" : view.getText().toString();
    }

    /**
     * The city and source are kept per widget under keys ending in its id; commit writes them
     * before the update reads them.
     */
    private static void configure(int widgetId, String cityId, String sourceId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("weather_widget_preferences", Context.MODE_PRIVATE).edit()
                .putString("weather_widget_city_id_" + widgetId, cityId)
                .putString("weather_widget_source_id_" + widgetId, sourceId).commit();
    }

    @Test
    public void configureScreenSavesCityAndSourceThenTheLargeWidgetShowsTheWeather() throws Exception {
        serveLegacy("/weather/2/cities", "{\"error\":false,\"content\":[{\"id\":\"71\",\"name\":\"Северск\"}]}");
        // The source list is asked for by city, so it is served for city 71, the one tapped below.
        serveLegacy("/weather/2/sources?city=71", "{\"error\":false,\"content\":[{\"id\":\"gm\",\"name\":\"Метеослужба\"},{\"id\":\"yr\",\"name\":\"Норвежский\"}]}");
        serveLegacy("/weather/2/forecast?city=71&source=yr", forecast(2));
        // The manager has no provider info for a created widget, so info with the large layout is
        // put in by hand.
        int widgetId = widgets().createWidget(WeatherWidgetProvider.class, R.layout.weather_widget_4x2);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.initialLayout = R.layout.weather_widget_4x2;
        widgets().putWidgetInfo(widgetId, info);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), WeatherWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WeatherWidgetConfigureActivity activity = Robolectric.buildActivity(WeatherWidgetConfigureActivity.class, intent).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("Северск")));
        ((RecyclerView) activity.findViewById(R.id.citiesList)).getChildAt(0).performClick();
        assertTrue(waitUntil(() -> screenText(activity).contains("Норвежский")));
        ((RecyclerView) activity.findViewById(R.id.sourcesList)).getChildAt(1).performClick();

        // Choosing a source ends configuration with RESULT_OK, as a widget host expects.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(waitUntil(() -> "3°".equals(widgetText(widgetId, R.id.degrees))));
        assertEquals("Северск", widgetText(widgetId, R.id.cityName));
        assertEquals("Ветер 3 м/с", widgetText(widgetId, R.id.windValue));
        // The two served days give two children in the week strip.
        assertEquals(2, weekDays(widgetId));
    }

    @Test
    public void smallWidgetShowsTheWeatherAndATapOpensItsCityPage() throws Exception {
        serveLegacy("/weather/2/forecast?city=72&source=yr", forecast(1));
        int widgetId = widgets().createWidget(WeatherWidgetSmallProvider.class, R.layout.weather_widget_2x1);
        configure(widgetId, "72", "yr");

        // No configure screen runs here, so the provider's update is called directly after the
        // preferences are written.
        widgets().getAppWidgetProviderFor(widgetId).onUpdate(RuntimeEnvironment.getApplication(),
                AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), new int[]{widgetId});
        assertTrue(waitUntil(() -> "3°".equals(widgetText(widgetId, R.id.degrees))));
        // The tap goes to the root layout, which starts the city's page from the application
        // context.
        widgets().getViewFor(widgetId).findViewById(R.id.rootLayout).performClick();

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), page.getComponent().getClassName());
        // The page is built from the widget's intent and must show the same city and source.
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, page).setup().get();
        assertTrue(waitUntil(() -> screenText(activity).contains("Ветер 3 м/с")));
        assertTrue(screenText(activity).contains("Норвежский"));
    }

    @Test
    public void largeWidgetRefreshesOnItsButtonAndListsAtMostSevenDays() throws Exception {
        serveLegacy("/weather/2/forecast?city=73&source=yr", forecast(1));
        int widgetId = widgets().createWidget(WeatherWidgetProvider.class, R.layout.weather_widget_4x2);
        configure(widgetId, "73", "yr");
        AppWidgetProvider provider = widgets().getAppWidgetProviderFor(widgetId);
        provider.onUpdate(RuntimeEnvironment.getApplication(), AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), new int[]{widgetId});
        assertTrue(waitUntil(() -> weekDays(widgetId) == 1));
        // The file is overwritten with nine days before the refresh, so only the refresh can bring
        // them.
        serveLegacy("/weather/2/forecast?city=73&source=yr", forecast(9));

        widgets().getViewFor(widgetId).findViewById(R.id.refreshButton).performClick();
        // Robolectric hands a manifest receiver only the actions of its intent filter, so the
        // button's explicit broadcast is delivered here as the system would.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The refresh button's broadcast is the last one sent.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("WIDGET_UPDATE_BUTTON_ACTION", refresh.getAction());
        assertEquals(widgetId, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        provider.onReceive(RuntimeEnvironment.getApplication(), refresh);

        // Nine days are served but the strip stops at seven.
        assertTrue(waitUntil(() -> weekDays(widgetId) == 7));
    }

    /**
     * Counts the days as the children of the widget's week layout.
     */
    private static int weekDays(int widgetId) {
        return ((ViewGroup) widgets().getViewFor(widgetId).findViewById(R.id.weather_week_layout)).getChildCount();
    }
}
