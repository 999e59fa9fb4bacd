/*
 * Hosts the weather screen by placing a WeatherFragment as the full content view, built from the
 * city code and weather source passed in the launching intent.
 */
package sakh.com.weather.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivario.app.R;

import sakh.com.weather.WeatherFragment;

public class WeatherActivity extends AppCompatActivity
{
    public static final String CITY_CODE = "city_code";
    public static final String WEATHER_SOURCE = "weather_source";
    public static final String WIDGET_ID = "widget_id";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, true);
        super.onCreate(savedInstanceState);
        setTitle("Погода");
        getSupportActionBar().setElevation(0);

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding it again would create a duplicate.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, WeatherFragment.newInstance(getIntent().getStringExtra(CITY_CODE), getIntent().getStringExtra(WEATHER_SOURCE)), "weather_fragment")
                    .commitAllowingStateLoss();
        }
    }
}
