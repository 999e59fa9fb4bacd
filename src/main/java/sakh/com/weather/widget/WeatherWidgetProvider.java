/*
 * Fills a 4x2 home-screen weather widget from the city and source ids the configuration screen
 * stored for it. Each update builds fresh remote views and wires the refresh button and the whole
 * widget to pending intents. It then registers a one-shot listener on the city's weather
 * controller and starts a load. The listener shows a progress indicator when loading starts and
 * restores the refresh button on failure. On success it writes current conditions and daily rows,
 * stopping after list index 6. In each case it pushes the views to the widget manager.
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

import java.text.ParseException;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.weather.CityWeather;
import sakh.com.weather.CurrentWeather;
import sakh.com.weather.DayForecast;
import sakh.com.weather.WeatherController;
import sakh.com.weather.WeatherData;
import sakh.com.weather.WeatherIcons;

public class WeatherWidgetProvider extends BaseWeatherWidget {

    @Override
    public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final SharedPreferences preferences, final int widgetId) {

        // These keys are written by WeatherSourcesFragment when a source is tapped; sourceId may
        // be null and is passed on as it is.
        final String cityId = preferences.getString("weather_widget_city_id_" + widgetId, null);
        final String sourceId = preferences.getString("weather_widget_source_id_" + widgetId, null);

        // Without a stored city the widget is not configured yet, so nothing is drawn.
        if(cityId == null) {
            return;
        }

        final RemoteViews rootView = new RemoteViews(context.getPackageName(), R.layout.weather_widget_4x2);

        Intent updateIntent = new Intent(context, WeatherWidgetProvider.class);
        updateIntent.setAction("WIDGET_UPDATE_BUTTON_ACTION");
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Using widgetId as the request code keeps a separate pending intent per widget. These
        // intents differ only in extras, which PendingIntent matching ignores, so a shared code
        // with FLAG_UPDATE_CURRENT would overwrite another widget's id.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, widgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rootView.setOnClickPendingIntent(R.id.refreshButton, updatePendingIntent);

        // A tap anywhere on the root layout opens WeatherActivity with this widget's stored city,
        // source and id.
        Intent changeSourceIntent = new Intent(context, WeatherActivity.class);
        changeSourceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        changeSourceIntent.putExtra("city_code", cityId);
        changeSourceIntent.putExtra("weather_source", sourceId);
        changeSourceIntent.putExtra("widget_id", widgetId);
        PendingIntent changeSourcePendingIntent = PendingIntent.getActivity(context, widgetId, changeSourceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rootView.setOnClickPendingIntent(R.id.rootLayout, changeSourcePendingIntent);

        final WeatherController weatherModel = WeatherController.getInstance(cityId);
        // If the controller for this city is already loading, this call does nothing and the
        // widget keeps the views it already shows.
        if(!weatherModel.isWorking()) {
            weatherModel.registerObserver(new DataLoadListener() {
                @Override
                public void onStarted(BaseController controller) {
                    // onStarted keeps the listener registered; only success or failure removes it,
                    // so each listener serves exactly one load.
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
                    rootView.setImageViewResource(R.id.currentWeatherIcon, WeatherIcons.getWeatherIcon(currentWeather.getIconCode(), currentWeather.isNight()));
                    rootView.setTextViewText(R.id.weatherDescription, currentWeather.getDescription());
                    rootView.setTextViewText(R.id.windValue, String.format("Ветер %s м/с", currentWeather.getWindDetails().getWindSpeed()));
                    int windDirection = currentWeather.getWindDetails().getWindDirectionWhiteIcon();
                    // A value of -1 means there is no direction icon; INVISIBLE keeps the arrow's
                    // space so the rest of the row does not shift.
                    if(windDirection != -1) {
                        rootView.setImageViewResource(R.id.windDirection, windDirection);
                        rootView.setViewVisibility(R.id.windDirection, View.VISIBLE);
                    } else {
                        rootView.setViewVisibility(R.id.windDirection, View.INVISIBLE);
                    }
                    rootView.setTextViewText(R.id.pressureValue, String.format("Давление %s мм. рт. ст.", currentWeather.getPressure()));

                    // Clears the container before rows are appended, so only this load's days are
                    // shown.
                    rootView.removeAllViews(R.id.weather_week_layout);

                    for(DayForecast dayForecast : cityWeather.getNextDaysForecast()) {
                        RemoteViews dayWeatherItem = new RemoteViews(context.getPackageName(),
                                R.layout.weather_widget_day_forecast);

                        // Day data is preferred and night data is the fallback. A day with neither
                        // gets no row but still counts toward the stop below.
                        WeatherData data = dayForecast.getDayWeather() != null ? dayForecast.getDayWeather() : dayForecast.getNightWeather();
                        if(data != null) {
                            dayWeatherItem.setTextViewText(R.id.degrees, data.getTemperatureRound() + "°");
                            dayWeatherItem.setImageViewResource(R.id.weatherIcon, WeatherIcons.
                                    getWeatherIcon(data.getIconCode(), false));
                            try {
                                // If the date cannot be parsed, the row is still added and keeps
                                // the layout's default day-name text.
                                dayWeatherItem.setTextViewText(R.id.dayName, mDateReadableFormat.format(mDateFormat.parse(dayForecast.getDate())));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            rootView.addView(R.id.weather_week_layout, dayWeatherItem);
                        }
                        // indexOf returns the first equal entry, so with distinct entries the loop
                        // stops after index 6: a ten-day list yields rows for indexes 0 to 6 only.
                        if(cityWeather.getNextDaysForecast().indexOf(dayForecast) == 6) {
                            break;
                        }
                    }

                    rootView.setViewVisibility(R.id.updateProgress, View.GONE);
                    rootView.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                    // The flipper switches to content only here, on success; failure leaves
                    // whichever child was shown before.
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
            // The listener is registered first so it is in place when the load begins.
            weatherModel.getWeather(cityId, sourceId);
        }
    }
}
