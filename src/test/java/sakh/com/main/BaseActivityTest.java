/*
 * Tests behaviour shared by the app's activities, through the main activity and the weather city
 * screen. It covers notification dialogs that arrive by launch intent, local broadcast or new
 * intent, and reopening the last section depending on a preference. It also covers Up navigation
 * from a sub-screen and the about page. launch builds and settles the main activity, and the
 * preference helpers read or write the last-section values directly. dialogText picks the newest
 * dialog that belongs to a given activity and flattens its views to text through collect.
 */
package sakh.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import sakh.com.testing.ScreenTest;
import sakh.com.weather.CitiesActivity;
import sakh.com.weather.WeatherPagesFragment;

public class BaseActivityTest extends ScreenTest {

    /**
     * Unlike a plain build, this settles after setup, so drawer sections and dialogs opened at
     * launch are in place before the asserts.
     */
    private static MainActivity launch(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(100);
        return activity;
    }

    /**
     * Builds the SHOW_NOTIFY_IN_DIALOG intent with title and text extras; the text may carry HTML
     * markup.
     */
    private static Intent notification(String title, String text) {
        return new Intent(BaseActivity.SHOW_NOTIFY_IN_DIALOG).putExtra("title", title).putExtra("text", text);
    }

    private static void rememberLastSection(boolean on) {
        // commit writes synchronously, so the value is stored before the next launch.
        PreferenceManager.getDefaultSharedPreferences(SakhApp.getContext()).edit()
                .putBoolean(BaseActivity.IS_SAVE_LAST_APP_SECTION, on).commit();
    }

    private static String lastSection() {
        return PreferenceManager.getDefaultSharedPreferences(SakhApp.getContext()).getString(BaseActivity.LAST_APP_SECTION, null);
    }

    private static void openFromDrawer(MainActivity activity, int item) throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // A longer settle than launch's, so the section's fragment has been added before its tag
        // or the title is checked.
        settle(200);
    }

    /**
     * The text of the last dialog this activity showed, one TextView a line; activities of earlier
     * tests stay registered with the app-wide broadcast manager and show their own.
     */
    private static String dialogText(Activity activity) {
        // Each shown dialog's context is unwrapped through its ContextWrapper layers until it is
        // the activity itself or no longer a wrapper. Scanning from the end makes the first match
        // the most recent dialog of that activity, and '' comes back when none belongs to it.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != activity)
                context = ((ContextWrapper) context).getBaseContext();
            if (context == activity)
                return dialogText(dialogs.get(i));
        }
        return "";
    }

    /** The text of a shown dialog, one TextView a line. */
    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Buttons and EditTexts are TextViews too, so their text is included.
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void notificationLaunchShowsItsDialogOverTheMainSection() throws Exception {
        MainActivity activity = launch(notification("Новости", "<b>Свет</b> дадут в 18:00"));

        String text = dialogText(activity);
        assertTrue(text, text.contains("Новости"));
        // The <b> tags of the text extra must not show: '<b>Свет</b> дадут в 18:00' is read as
        // 'Свет дадут в 18:00'.
        assertTrue(text, text.contains("Свет дадут в 18:00"));
        // The dialog opens over the main section, whose title stays 'Главная'.
        assertEquals("Главная", activity.getTitle().toString());
    }

    @Test
    public void notificationLaunchReopensTheRememberedSectionWhenAsked() throws Exception {
        rememberLastSection(true);
        PreferenceManager.getDefaultSharedPreferences(SakhApp.getContext()).edit()
                .putString(BaseActivity.LAST_APP_SECTION, "Weather").commit();

        MainActivity activity = launch(notification("Погода", "Шторм"));

        // With the setting on and 'Weather' saved, a notification launch opens the weather
        // fragment under its tag and still shows the dialog.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Weather") instanceof WeatherPagesFragment);
        assertTrue(dialogText(activity).contains("Шторм"));
    }

    @Test
    public void notificationWhileOpenIsShownOnlyWhileTheScreenIsInFront() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());

        broadcasts.sendBroadcast(notification("Барахолка", "Новый ответ на вопрос"));
        settle(100);
        // Broadcasts go through the app-wide LocalBroadcastManager, so dialogText filters for this
        // activity's dialogs.
        assertTrue(dialogText(controller.get()).contains("Новый ответ на вопрос"));

        controller.pause();
        broadcasts.sendBroadcast(notification("Барахолка", "Ещё один ответ"));
        settle(100);
        // While paused, a broadcast notification produces no dialog for this activity.
        assertFalse(dialogText(controller.get()).contains("Ещё один ответ"));

        // After resuming, the notification arrives as a new intent instead of a broadcast and is
        // shown.
        controller.resume().newIntent(notification("Работа", "Приглашение на собеседование"));
        settle(100);
        assertTrue(dialogText(controller.get()).contains("Приглашение на собеседование"));
    }

    @Test
    public void lastSectionIsReopenedOnlyWhenTheSettingIsOn() throws Exception {
        MainActivity first = launch(new Intent(Intent.ACTION_MAIN));
        openFromDrawer(first, R.id.horoscope);
        // Opening a section from the drawer saves its name even while the remember setting is off.
        assertEquals("Horoscope", lastSection());

        // With the setting off, a fresh launch ignores the saved 'Horoscope'.
        assertEquals("Главная", launch(new Intent(Intent.ACTION_MAIN)).getTitle().toString());

        rememberLastSection(true);
        assertEquals("Гороскоп", launch(new Intent(Intent.ACTION_MAIN)).getTitle().toString());
    }

    @Test
    public void lastSectionRuleSkipsUnknownNamesAndSectionsOpenedByIntent() throws Exception {
        rememberLastSection(true);
        PreferenceManager.getDefaultSharedPreferences(SakhApp.getContext()).edit()
                .putString(BaseActivity.LAST_APP_SECTION, "Gone").commit();
        // An unknown saved name such as 'Gone' falls back to the main page.
        assertEquals("Главная", launch(new Intent(Intent.ACTION_MAIN)).getTitle().toString());

        launch(new Intent(BaseActivity.CHANGE_SECTION).putExtra(BaseActivity.SELECTED_SECTION, "Weather"));
        // A section opened by a CHANGE_SECTION intent does not overwrite the saved name.
        assertEquals("Gone", lastSection());
    }

    @Test
    public void upFromASubScreenGoesBackToItsParent() throws Exception {
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        settle(100);

        // android.R.id.home is the Up button of the action bar.
        shadowOf(cities).clickMenuItem(android.R.id.home);

        assertTrue(cities.isFinishing());
        Intent up = shadowOf(cities).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Up starts the main activity with the UP_NAVIGATE action and finishes the sub-screen.
        assertEquals(BaseActivity.UP_NAVIGATE, up.getAction());
    }

    @Test
    public void upFromASubScreenOpenedByANotificationRebuildsTheParentAtItsSection() throws Exception {
        Intent fromNotification = new Intent(SakhApp.getContext(), CitiesActivity.class)
                .putExtra(BaseActivity.IS_FROM_NOTIFICATION, true)
                .putExtra(BaseActivity.SELECTED_SECTION, "Weather");
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, fromNotification).setup().get();
        settle(100);

        shadowOf(cities).clickMenuItem(android.R.id.home);

        Intent up = shadowOf(cities).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(BaseActivity.UP_NAVIGATE, up.getAction());
        assertEquals("Weather", up.getStringExtra(BaseActivity.SELECTED_SECTION));
        MainActivity main = launch(up);
        // Launching that Up intent opens the weather section under its tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Weather") instanceof WeatherPagesFragment);
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        openFromDrawer(activity, R.id.about);

        assertEquals("О программе", activity.getTitle().toString());
        // The version text is matched literally.
        assertTrue(screenText(activity).contains("Версия 3.6.3"));
    }
}
