/*
 * Shows one forecast point in a modal dialog. newInstance packs the seven values into the
 * fragment's arguments, and onCreateDialog reads them back by the same keys to fill an inflated
 * layout. Keeping the values in the arguments lets them survive the framework recreating the
 * fragment. The fragment keeps no other state, and its one button only dismisses the dialog.
 */
package sakh.com.weather;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

/**
 * Details of one forecast point, titled with its date and time. Icons are drawable ids; a wind
 * direction of -1 hides the arrow and precipitation at or below zero hides its line.
 */
public class ForecastFragmentDialog extends DialogFragment {
    /**
     * Bundle keys shared by newInstance and onCreateDialog; a value stored under one key and read
     * under another comes back as null or 0.
     */
    private static final String DATE_TIME = "date_time";
    private static final String WEATHER_ICON = "weather_icon";
    private static final String DESCRIPTION = "description";
    private static final String TEMPERATURE = "temperature";
    private static final String WIND_SPEED = "wind_speed";
    private static final String WIND_DIRECTION_ICON = "wind_direction_icon";
    private static final String PRECIPITATION = "precipitation";

    /**
     * weatherIcon must be a drawable id, and windDirectionIcon must be a drawable id or -1. The
     * temperature is a whole number that gets the degree suffix appended.
     */
    public static ForecastFragmentDialog newInstance(String dateTime, int weatherIcon, String description, int temperature,
                                                     String windSpeed, int windDirectionIcon, float precipitation) {
        Bundle args = new Bundle();
        args.putString(DATE_TIME, dateTime);
        args.putInt(WEATHER_ICON, weatherIcon);
        args.putString(DESCRIPTION, description);
        args.putInt(TEMPERATURE, temperature);
        args.putString(WIND_SPEED, windSpeed);
        args.putInt(WIND_DIRECTION_ICON, windDirectionIcon);
        args.putFloat(PRECIPITATION, precipitation);
        ForecastFragmentDialog dialog = new ForecastFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Inflated with a null parent because the AlertDialog supplies the container, so the
        // layout root's own layout_ attributes are not applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_weather_forecast, null);

        ((ImageView) view.findViewById(R.id.weatherIcon)).setImageResource(args.getInt(WEATHER_ICON));
        ((TextView) view.findViewById(R.id.weatherDescription)).setText(args.getString(DESCRIPTION));
        ((TextView) view.findViewById(R.id.temperatureValue)).setText(args.getInt(TEMPERATURE) + "°С");
        ((TextView) view.findViewById(R.id.windValue)).setText(String.format("Ветер %s м/с", args.getString(WIND_SPEED)));

        ImageView windDirection = view.findViewById(R.id.windDirection);
        // INVISIBLE keeps the arrow's space in the layout, while the precipitation line below uses
        // GONE and gives its space up.
        if (args.getInt(WIND_DIRECTION_ICON) != -1) {
            windDirection.setImageResource(args.getInt(WIND_DIRECTION_ICON));
            windDirection.setVisibility(View.VISIBLE);
        } else {
            windDirection.setVisibility(View.INVISIBLE);
        }

        TextView precipitationValue = view.findViewById(R.id.precipitationValue);
        // For example, 0.0 or -0.5 hides the line, and 1.5 shows it as "Осадки 1.5", since %s
        // prints the float through Float.toString. The text is set even when the line is hidden.
        precipitationValue.setVisibility(args.getFloat(PRECIPITATION) > 0 ? View.VISIBLE : View.GONE);
        precipitationValue.setText(String.format("Осадки %s", args.getFloat(PRECIPITATION)));

        // The positive button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getContext())
                .setTitle(args.getString(DATE_TIME))
                .setView(view)
                .setPositiveButton("ОК", null)
                .create();
    }
}
