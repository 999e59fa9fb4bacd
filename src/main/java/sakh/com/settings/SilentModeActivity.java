/*
 * Shows and edits the silent mode settings: a start time, an end time, three boxes for sound,
 * vibration and light, and four boxes for where silent mode applies. Every value is read from the
 * default shared preferences in onCreate, and each change is written back at once with a
 * synchronous commit. Tapping a time field parses its current text, opens a 24-hour time picker at
 * that time, and stores the picked time. All seven boxes share one change listener, which maps
 * each box's view id to its preference key.
 */
package sakh.com.settings;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.mivario.app.R;

public class SilentModeActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText mTimeFrom;
    private EditText mTimeTo;
    private CheckBox mSoundOff;
    private CheckBox mVibrationOff;
    private CheckBox mLedOff;
    private CheckBox mAutoApply;
    private CheckBox mEstateApply;
    private CheckBox mAdsApply;
    private CheckBox mMessagesApply;

    private SharedPreferences mPreferences = null;

    /**
     * Preference keys for the stored values; both times are kept as strings of the form
     * hours:minutes.
     */
    public static final String SILENT_TIME_FROM = "silent_time_from";
    public static final String SILENT_TIME_TO = "silent_time_to";

    public static final String SILENT_SOUND_OFF = "silent_sound_off";
    public static final String SILENT_VIBRATION_OFF = "silent_vibration_off";
    public static final String SILENT_LED_OFF = "silent_led_off";

    public static final String SILENT_AUTO_ON = "silent_auto_on";
    public static final String SILENT_ESTATE_ON = "silent_estate_on";
    public static final String SILENT_ADS_ON = "silent_ads_on";
    public static final String SILENT_MESSAGES_ON = "silent_messages_on";

    public static final String SILENT_NEWS_ON = "silent_news_on";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so it is already part of the theme when the
        // window and layout are created.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, true);
        super.onCreate(savedInstanceState);
        setTitle("Режим тишины");
        setContentView(R.layout.silent_hours);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTimeFrom = (EditText) findViewById(R.id.timeFrom);
        // The "00:00" default matters because the click handler splits this text on the colon and
        // parses both halves as integers.
        mTimeFrom.setText(mPreferences.getString(SILENT_TIME_FROM, "00:00"));
        mTimeTo = (EditText) findViewById(R.id.timeTo);
        mTimeTo.setText(mPreferences.getString(SILENT_TIME_TO, "00:00"));
        mSoundOff = findViewById(R.id.soundOff);
        // Every box reads as checked when its key has never been stored.
        mSoundOff.setChecked(mPreferences.getBoolean(SILENT_SOUND_OFF, true));
        mVibrationOff = findViewById(R.id.vibrationOff);
        mVibrationOff.setChecked(mPreferences.getBoolean(SILENT_VIBRATION_OFF, true));
        mLedOff = findViewById(R.id.ledOff);
        mLedOff.setChecked(mPreferences.getBoolean(SILENT_LED_OFF, true));
        mAutoApply = findViewById(R.id.autoApply);
        mAutoApply.setChecked(mPreferences.getBoolean(SILENT_AUTO_ON, true));
        mEstateApply = findViewById(R.id.estateApply);
        mEstateApply.setChecked(mPreferences.getBoolean(SILENT_ESTATE_ON, true));
        mAdsApply = findViewById(R.id.adsApply);
        mAdsApply.setChecked(mPreferences.getBoolean(SILENT_ADS_ON, true));
        mMessagesApply = findViewById(R.id.messagesApply);
        mMessagesApply.setChecked(mPreferences.getBoolean(SILENT_MESSAGES_ON, true));

        mTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For stored text "7:05" this gives hours 7 and minutes 5, which open the picker
                // at that time.
                String[] timeFrom = mTimeFrom.getText().toString().split(":");
                int hours = Integer.parseInt(timeFrom[0]);
                int minutes = Integer.parseInt(timeFrom[1]);
                TimePickerDialog timePicker = new TimePickerDialog(SilentModeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Minutes are padded to two digits but hours are not, so picking 7 and 5
                        // writes "7:05" and picking 14 and 30 writes "14:30"; both parse back in
                        // onClick.
                        mTimeFrom.setText(hourOfDay + ":" + (minute < 10 ? "0" + minute : minute));
                        // commit writes synchronously, so the picked time is stored before the
                        // dialog goes away.
                        mPreferences.edit().putString(SILENT_TIME_FROM, mTimeFrom.getText().toString()).commit();
                    }
                }, hours, minutes, true);
                timePicker.setTitle("Установка времени");
                timePicker.show();
            }
        });

        // Same flow as the start time, but it reads and writes the end time key.
        mTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] timeTo = mTimeTo.getText().toString().split(":");
                int hours = Integer.parseInt(timeTo[0]);
                int minutes = Integer.parseInt(timeTo[1]);
                TimePickerDialog timePicker = new TimePickerDialog(SilentModeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mTimeTo.setText(hourOfDay + ":" + (minute < 10 ? "0" + minute : minute));
                        mPreferences.edit().putString(SILENT_TIME_TO, mTimeTo.getText().toString()).commit();
                    }
                }, hours, minutes, true);
                timePicker.setTitle("Установка времени");
                timePicker.show();
            }
        });

        // The listeners are attached only after every box has been set from preferences, so
        // restoring the stored states does not fire onCheckedChanged and commit the same values
        // back.
        mSoundOff.setOnCheckedChangeListener(this);
        mVibrationOff.setOnCheckedChangeListener(this);
        mLedOff.setOnCheckedChangeListener(this);
        mAutoApply.setOnCheckedChangeListener(this);
        mEstateApply.setOnCheckedChangeListener(this);
        mAdsApply.setOnCheckedChangeListener(this);
        mMessagesApply.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home/up action closes this screen.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // One listener serves all seven boxes, so the view id picks which key gets the new state;
        // an id not listed here writes nothing.
        switch (view.getId()) {
            case R.id.soundOff:
                mPreferences.edit().putBoolean(SILENT_SOUND_OFF, isChecked).commit();
                break;
            case R.id.vibrationOff:
                mPreferences.edit().putBoolean(SILENT_VIBRATION_OFF, isChecked).commit();
                break;
            case R.id.ledOff:
                mPreferences.edit().putBoolean(SILENT_LED_OFF, isChecked).commit();
                break;
            case R.id.autoApply:
                mPreferences.edit().putBoolean(SILENT_AUTO_ON, isChecked).commit();
                break;
            case R.id.estateApply:
                mPreferences.edit().putBoolean(SILENT_ESTATE_ON, isChecked).commit();
                break;
            case R.id.adsApply:
                mPreferences.edit().putBoolean(SILENT_ADS_ON, isChecked).commit();
                break;
            case R.id.messagesApply:
                mPreferences.edit().putBoolean(SILENT_MESSAGES_ON, isChecked).commit();
                break;
        }
    }
}
