package sakh.com.weather.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivario.app.R;

/**
 * The widgets' configuration screen, started by the launcher when a widget is placed: a city, then
 * a source for it (WeatherSourcesFragment saves both and finishes with RESULT_OK).
 */
public class WeatherWidgetConfigureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, true);
        super.onCreate(savedInstanceState);
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Leaving before a source is chosen tells the host to drop the widget.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WeatherCitiesFragment.newInstance(widgetId), "cities")
                    .commitAllowingStateLoss();
        }
    }
}
