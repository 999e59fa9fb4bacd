/*
 * Fills the 2x1 weather widget with a city's name, current temperature, wind and weather icon,
 * using the city and source ids stored for the widget. It follows the same steps as the 4x2
 * provider: fresh remote views and a tap target that opens WeatherActivity. It also registers a
 * one-shot listener on the city's weather controller, removed once the load succeeds or fails.
 * Unlike the larger widget, it sets no refresh-button intent and draws no daily forecast rows.
 */
package sakh.com.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.mivario.app.R;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.weather.CityWeather;
import sakh.com.weather.CurrentWeather;
import sakh.com.weather.WeatherController;
import sakh.com.weather.WeatherIcons;

public class WeatherWidgetSmallProvider extends BaseWeatherWidget {

    @Override
    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final SharedPreferences preferences, final int widgetId) {

        // Reads the same per-widget keys that WeatherSourcesFragment writes when a source is
        // tapped.
        final String cityId = preferences.getString("weather_widget_city_id_" + widgetId, null);
        final String sourceId = preferences.getString("weather_widget_source_id_" + widgetId, null);

        // An unconfigured widget, one with no stored city, is left as it is.
        if(cityId == null) {
            return;
        }

        final RemoteViews rootView = new RemoteViews(context.getPackageName(), R.layout.weather_widget_2x1);

        Intent changeSourceIntent = new Intent(context, WeatherActivity.class);
        changeSourceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        changeSourceIntent.putExtra("city_code", cityId);
        changeSourceIntent.putExtra("weather_source", sourceId);
        changeSourceIntent.putExtra("widget_id", widgetId);
        // The widget id as request code keeps each widget's pending intent and extras separate
        // under FLAG_UPDATE_CURRENT.
        PendingIntent changeSourcePendingIntent = PendingIntent.getActivity(context, widgetId, changeSourceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rootView.setOnClickPendingIntent(R.id.rootLayout, changeSourcePendingIntent);

        final WeatherController weatherModel = WeatherController.getInstance(cityId);
        // While a load for this city is running, no second listener or request is added and the
        // widget is not redrawn.
        if(!weatherModel.isWorking()) {
            weatherModel.registerObserver(new DataLoadListener() {
                @Override
                public void onStarted(BaseController controller) {
                    // The listener stays registered after onStarted; success or failure removes
                    // it.
                    rootView.setViewVisibility(R.id.updateProgress, View.VISIBLE);
                    rootView.setViewVisibility(R.id.refreshButton, View.GONE);
                    appWidgetManager.updateAppWidget(widgetId, rootView);
                }
                @Override
                public void onSucceeded(BaseController controller) {
                    weatherModel.unregisterObserver(this);
                    CityWeather cityWeather = (CityWeather) controller.getResult();
                    CurrentWeather currentWeather = cityWeather.getCurrentWeather();

                    rootView.setTextViewText(R.id.cityName, cityWeather.getCity().getName());
                    rootView.setTextViewText(R.id.degrees, currentWeather.getTemperatureRound() + "°");
                    rootView.setTextViewText(R.id.windValue, String.format("Ветер %s м/с", currentWeather.getWindDetails().getWindSpeed()));
                    int windDirection = currentWeather.getWindDetails().getWindDirectionWhiteIcon();
                    // A value of -1 means there is no direction icon; INVISIBLE hides the arrow
                    // but keeps its space.
                    if(windDirection != -1) {
                        rootView.setImageViewResource(R.id.windDirection, windDirection);
                        rootView.setViewVisibility(R.id.windDirection, View.VISIBLE);
                    } else {
                        rootView.setViewVisibility(R.id.windDirection, View.INVISIBLE);
                    }
                    rootView.setImageViewResource(R.id.currentWeatherIcon, WeatherIcons.getWeatherIcon(currentWeather.getIconCode(), currentWeather.isNight()));

                    rootView.setViewVisibility(R.id.updateProgress, View.GONE);
                    rootView.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                    // The content child is shown only on success; a failed load leaves the flipper
                    // as it was.
                    rootView.setDisplayedChild(R.id.flipper, CONTENT_LAYOUT);
                    appWidgetManager.updateAppWidget(widgetId, rootView);

                    // The update time is recorded only after a successful load.
                    mLastUpdateTime = System.currentTimeMillis();
                }
                @Override
                public void onFailed(BaseController controller) {
                    weatherModel.unregisterObserver(this);
                    rootView.setViewVisibility(R.id.updateProgress, View.GONE);
                    rootView.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                    appWidgetManager.updateAppWidget(widgetId, rootView);
                }
            });
            // The request starts after registration so the listener is already in place for the
            // load's callbacks.
            weatherModel.getWeather(cityId, sourceId);
        }
    }
}
