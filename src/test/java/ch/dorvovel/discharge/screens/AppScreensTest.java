/*
 * Checks entries of the main screen's menu and drawer under Robolectric: settings that allow sync
 * over mobile data and export the database, the help link, the feedback screen and the about
 * dialog's links. Before each test a user is signed in and MainActivity is opened with the sites
 * action. Robolectric only records started intents, so each test reads the recorded intent and,
 * where needed, builds the next activity from it. Preferences are changed by clicking their title
 * text, which climbs to the nearest clickable parent the way a tap would land.
 */
package ch.dorvovel.discharge.screens;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.jobs.MeasurementUploadJob;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.SettingsActivity;
import ch.dorvovel.discharge.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, help, feedback and about, opened from the main screen's menu and drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreensTest {
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        Backend.signedInUser();
        main = Robolectric.buildActivity(MainActivity.class, new Intent("ch.dorvovel.discharge.SITES")).setup().get();
        // Runs the work posted during setup before any test clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows the text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        // The first view in depth-first order whose text equals the string; climbing to a
        // clickable parent lets a title inside a row click the whole row.
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Only an exact, whole-text match counts; a TextView that merely contains the string is
        // passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private SettingsActivity openSettings() {
        // clickMenuItem returns true only when the item was handled, and the recorded intent must
        // name SettingsActivity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void settingsTurnOnSyncOverMobileData() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile data, sync is refused while the setting is still off.
        assertFalse(NetworkUtil.isSyncAllowed(App.getAppContext()));

        SettingsActivity settings = openSettings();
        Screens.screenshot(settings, "settings");
        // One click on the title turns the setting on, and sync is then allowed on the same mobile
        // network.
        click(settings.getWindow().getDecorView(), settings.getString(R.string.preferences_sync_mobile_title));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("preferences_sync_mobile", false));
        assertTrue(NetworkUtil.isSyncAllowed(App.getAppContext()));
    }

    @Test
    public void theSyncSettingDecidesTheNetworkTheUploadJobWaitsFor() {
        SettingsActivity settings = openSettings();
        String title = settings.getString(R.string.preferences_sync_mobile_title);
        click(settings.getWindow().getDecorView(), title);
        // The first click turns sync over mobile data on, so the upload job no longer needs an
        // unmetered network; the second turns it off again.
        assertFalse(new MeasurementUploadJob(settings, 1L).requiresUnmeteredNetwork());
        click(settings.getWindow().getDecorView(), title);
        assertTrue(new MeasurementUploadJob(settings, 1L).requiresUnmeteredNetwork());
    }

    @Test
    public void settingsExportTheDatabase() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings.getWindow().getDecorView(), settings.getString(R.string.preferences_db_export_title));
        // The export shows the path of its copy in an on-screen text, and the path after the
        // prefix is used to check the copy.
        String saved = Screens.texts(settings).stream().filter(t -> t.startsWith("Database saved to ")).findFirst().get();
        File copy = new File(saved.substring("Database saved to ".length()));
        assertEquals("discharge.db", copy.getName());
        assertTrue(copy.length() > 0);
    }

    @Test
    public void helpOpensTheHelpPageAndFeedbackTheFeedbackScreen() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        // Help is an ACTION_VIEW intent on the help page from the string resources.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.discharge_help_page), help.getDataString());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_feedback));
        // The feedback activity is not recorded at once, so the test waits until an intent appears
        // before reading it.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void aboutFromTheDrawerLinksToFourPages() throws Exception {
        click(main.getWindow().getDecorView(), main.getString(R.string.action_about));
        // The about dialog is looked up by its fragment tag.
        android.support.v4.app.DialogFragment about = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AboutDialog");
        assertNotNull(about);
        View content = about.getDialog().getWindow().getDecorView();
        List<String> pages = new ArrayList<>();
        // Each link is clicked in turn and the page of the intent it starts is recorded, so the
        // expected list must follow the same order as these ids.
        for (int id : new int[]{R.id.about_discharge_link, R.id.about_dorvovel_link, R.id.about_encode_link, R.id.about_hydrosolutions_link}) {
            content.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            pages.add(shadowOf(main).getNextStartedActivity().getDataString());
        }
        assertEquals(List.of(main.getString(R.string.about_discharge_page), main.getString(R.string.about_dorvovel_page),
                main.getString(R.string.about_encode_page), main.getString(R.string.about_hydrosolutions_page)), pages);
    }
}
