/*
 * Shared base for the weather widget provider; broadcasts lead to a per-widget refresh that
 * subclasses implement in updateWidget. A refresh-button intent updates only the widget named in
 * its extras. A connectivity change refreshes every WeatherWidgetProvider instance, but only when
 * the network is connected and at least 30 minutes have passed since the last update. Per-widget
 * settings live in the private weather_widget_preferences file under keys built from the widget
 * id, and they are removed when widgets are deleted.
 */
package sakh.com.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseWeatherWidget extends AppWidgetProvider
{
    // layouts
    protected static final int PLEASE_WAIT_LAYOUT = 0;
    protected static final int CONTENT_LAYOUT = 1;

    // intent actions
    protected static final String WIDGET_UPDATE_BUTTON_ACTION = "WIDGET_UPDATE_BUTTON_ACTION";

    /**
     * Static, so the value lasts only as long as the process; starting at 0 makes the first
     * updatePeriod check pass.
     */
    protected static long mLastUpdateTime = 0;

    /**
     * The first formatter uses the default locale to produce a short weekday name; the second is
     * fixed to US so the numeric year-month-day text does not depend on the device language.
     */
    protected static SimpleDateFormat mDateReadableFormat = new SimpleDateFormat("EE");
    protected static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // если нажали на кнопку обновления
        if (intent.getAction().equals(WIDGET_UPDATE_BUTTON_ACTION))
        {
            // INVALID_APPWIDGET_ID is the fallback when the intent carries no widget id.
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            updateWidget(context, AppWidgetManager.getInstance(context),
                    context.getSharedPreferences("weather_widget_preferences", Context.MODE_PRIVATE), appWidgetId);
        }

        // если изменилось состояние подключения к интернет, то пробуем обновить виджет
        // при выполнении двух условий - прошло не менее 30 минут, когда виджет обновлялся последний раз,
        // имеется подключение к интернету
        else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && isNetworkAvailable(context) && updatePeriod())
        {
            // All widget ids of WeatherWidgetProvider are looked up, so every placed widget
            // refreshes, not only the one tied to the broadcast.
            onUpdate(context,  AppWidgetManager.getInstance(context),
                    AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class)));
        }
    }

    public boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            // Network is present and connected
            isAvailable = true;
        }
        return isAvailable;
    }

    // прошло ли достаточно времени, чтобы обновить виджет
    protected boolean updatePeriod()
    {
        // обновлять не чаще, чем раз в 30 минут
        return ((System.currentTimeMillis() - mLastUpdateTime) >= 60 * 30 * 1000);
    }

    @Override
    public void onDeleted(Context context, int[] ids)
    {
        super.onDeleted(context, ids);
        SharedPreferences.Editor editor = context.getSharedPreferences("weather_widget_preferences", Context.MODE_PRIVATE).edit();
        for (int id : ids)
        {
            // Keys have the form weather_widget_city_id_ plus the id, so deleting widget 12
            // removes weather_widget_city_id_12.
            editor.remove("weather_widget_city_id_" + id);
        }
        // commit writes synchronously, so the removals are saved before the method returns.
        editor.commit();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        SharedPreferences preferences = context.getSharedPreferences("weather_widget_preferences", Context.MODE_PRIVATE);
        for (int id : appWidgetIds) {
            // Every widget refreshed in this pass shares the same preferences object.
            updateWidget(context, appWidgetManager, preferences, id);
        }
    }

    protected abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, SharedPreferences sharedPreferences, int appWidgetId);
}
