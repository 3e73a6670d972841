/*
 * Opens MainActivity with the measurements action under Robolectric and drives its measurements
 * list. The tests cover which local measurements are listed per site, paging in the cloud view,
 * pull-to-refresh on mobile data, opening a row, and deleting by multi-select or left swipe with a
 * snackbar undo. Fixtures makes sites and measurements through the API and the local database
 * before the list is opened. Rows are counted as the adapter's MeasurementItem entries only.
 * Deletions are checked after advancing the main looper six seconds, past the undo window.
 */
package ch.dorvovel.discharge.measurements;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementItem;
import ch.dorvovel.discharge.ui.measurements.MeasurementsFragment;

import com.reactiveandroid.query.Select;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flipview.FlipView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The measurements list: local and cloud views, the site picker, opening, deleting with undo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementsListTest {
    @Before
    public void signIn() throws Exception {
        // Every test starts signed in and then makes its own sites and measurements.
        Backend.signedInUser();
    }

    private static MainActivity openList() {
        // MainActivity is started with the measurements action, restricted to this app's package.
        Intent intent = new Intent("ch.dorvovel.discharge.MEASUREMENTS").setPackage(App.getAppContext().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the posted work so the list is filled before the test reads it.
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FlexibleAdapter<?> adapter(MainActivity main) {
        return (FlexibleAdapter<?>) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * Counts only MeasurementItem entries; e.g. an adapter with 3 items of which 2 are
     * MeasurementItem gives 2.
     */
    private static long rows(MainActivity main) {
        FlexibleAdapter<?> adapter = adapter(main);
        long n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MeasurementItem) n++;
        }
        return n;
    }

    private static int stored() {
        // The condition 1=? with argument 1 matches every row, so this is the total number of
        // stored measurements.
        return Select.from(DischargeMeasurement.class).where("1=?", 1).count();
    }

    @Test
    public void localMeasurementsNotYetSyncedAreListed() throws Exception {
        Fixtures.site("Aare Bern");
        DischargeMeasurement measurement = Fixtures.measurement();
        MainActivity main = openList();
        Screens.screenshot(main, "measurements_local");
        List<String> texts = Screens.texts(main);
        // A row's time line ends with "@ " and the site name; on failure the message lists every
        // text on screen.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("@ Aare Bern")));
        // the round icon shows the day of the month
        TextView day = ((FlipView) main.findViewById(R.id.measurement_icon)).getFrontTextView();
        // The expected day is formatted in the measurement's own time zone, the zone the icon is
        // compared against, so a measurement made just after midnight there still gives that day.
        SimpleDateFormat dayOfMonth = new SimpleDateFormat("d");
        dayOfMonth.setTimeZone(measurement.getTimeZone());
        assertTrue(day.isShown());
        assertEquals(dayOfMonth.format(measurement.getDate()), day.getText().toString());
    }

    @Test
    public void sitePickerShowsOnlyThatSiteAndSyncedOnesAreLeftOut() throws Exception {
        Site aare = Fixtures.site("Aare Bern");
        Fixtures.measurement();
        // Setting both sync statuses to 2 makes this one of the synced measurements that the local
        // view leaves out.
        DischargeMeasurement synced = Fixtures.measurement();
        synced.setSyncStatusNetwork(2);
        synced.setSyncStatusPhoto(2);
        synced.save();
        Fixtures.site("Emme Burgdorf");
        Fixtures.measurement();
        // With no current site, the two unsynced measurements, one per site, give 2 rows.
        App.setCurrentSite(null);
        MainActivity main = openList();
        assertEquals(2, rows(main));

        Spinner spinner = main.findViewById(R.id.sites_spinner);
        // Choosing spinner entry 1 must make Aare Bern current and narrow the list to its single
        // unsynced measurement.
        spinner.setSelection(1);
        idle();
        assertEquals(aare, App.getCurrentSite());
        assertEquals(1, rows(main));
        assertFalse(Screens.texts(main).stream().anyMatch(t -> t.endsWith("@ Emme Burgdorf")));
    }

    @Test
    public void cloudViewPagesThroughTheNextLinks() throws Exception {
        Site site = Fixtures.site("Aare Bern");
        // Twelve measurements on the server, more than the 10 rows the cloud view shows first.
        for (int i = 0; i < 12; i++) Fixtures.uploaded(site);
        MainActivity main = openList();
        ((Spinner) main.findViewById(R.id.sites_spinner)).setSelection(1);
        idle();
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the menu handled the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_show_cloud_measurements, 0));
        Backend.waitFor(() -> rows(main) == 10);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Scrolling to the last item on each check lets the list ask for the next page until all
        // 12 rows are there.
        Backend.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows(main) == 12;
        });
        Screens.screenshot(main, "measurements_cloud");
    }

    @Test
    public void afterTheCloudViewTheIconOfALocalRowSelectsIt() throws Exception {
        Site site = Fixtures.site("Aare Bern");
        Fixtures.uploaded(site);
        Fixtures.measurement();
        // The cloud view is switched on before the list opens, so it starts by loading the one
        // uploaded measurement.
        App.getSettings().edit().putBoolean("showCloudMeasurements", true).apply();
        MainActivity main = openList();
        // The first measurement row sits at adapter index 1; waiting until it is a cloud item
        // means the cloud list has loaded.
        Backend.waitFor(() -> rows(main) == 1 && ((MeasurementItem) adapter(main).getItem(1)).isCloud());
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_show_cloud_measurements, 0);
        // Switching back puts the local measurement at the same index.
        idle();
        assertFalse(((MeasurementItem) adapter(main).getItem(1)).isCloud());
        // The local row reuses the row that the cloud item built.
        main.findViewById(R.id.measurement_icon).performClick();
        idle();
        // Clicking the icon selects the row, so exactly one item is selected afterwards.
        assertEquals(1, adapter(main).getSelectedItemCount());
    }

    @Test
    public void pullToRefreshOverMobileDataNeedsTheSetting() throws Exception {
        Fixtures.site("Aare Bern");
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile-data connection while the sync-over-mobile setting is still off.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = openList();
        ((Spinner) main.findViewById(R.id.sites_spinner)).setSelection(1);
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_show_cloud_measurements, 0);
        idle();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        // Pulling stays enabled here; the setting only decides what a refresh then does.
        assertTrue(refresh.isEnabled());
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MeasurementsFragment)
                .map(f -> (MeasurementsFragment) f).findFirst().get().onRefresh();
        idle();
        // Without the setting no refresh starts, and the no-connection message shows instead.
        assertFalse(refresh.isRefreshing());
        assertTrue(Screens.texts(main).contains(main.getString(R.string.msg_sites_sync_no_connection)));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("preferences_sync_mobile", true).apply();
        // With the setting on, the same call starts refreshing.
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MeasurementsFragment)
                .map(f -> (MeasurementsFragment) f).findFirst().get().onRefresh();
        assertTrue(refresh.isRefreshing());
    }

    @Test
    public void tappingOneOpensIt() throws Exception {
        Fixtures.site("Aare Bern");
        DischargeMeasurement measurement = Fixtures.measurement();
        MainActivity main = openList();
        Fixtures.clickRow(main, "Aare Bern", false);
        // Tapping starts MeasurementActivity and makes the tapped measurement current before the
        // screen opens.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeasurementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(measurement.getId(), App.getCurrentMeasurement().getId());
        // Robolectric only records the started intent, so the next screen is built from it here.
        MeasurementActivity screen = Robolectric.buildActivity(MeasurementActivity.class, next).setup().get();
        idle();
        Screens.screenshot(screen, "measurement");
        assertTrue(Screens.texts(screen).contains("Aare Bern"));
    }

    @Test
    public void multiSelectDeleteRemovesThemAfterTheUndoWindow() throws Exception {
        Fixtures.site("Aare Bern");
        Fixtures.measurement();
        Fixtures.measurement();
        MainActivity main = openList();
        // A long click starts selection on the first matching row; select-all then takes both
        // measurements.
        Fixtures.clickRow(main, "Aare Bern", true);
        idle();
        main.findViewById(R.id.action_select_all).performClick();
        main.findViewById(R.id.action_delete).performClick();
        idle();
        // The rows go at once while the undo window is still open.
        assertEquals(0, rows(main));
        // Advancing six seconds lets the undo window pass, after which the database holds no
        // measurement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, stored());
    }

    @Test
    public void undoAfterMultiSelectDeleteKeepsThem() throws Exception {
        Fixtures.site("Aare Bern");
        Fixtures.measurement();
        MainActivity main = openList();
        Fixtures.clickRow(main, "Aare Bern", true);
        idle();
        main.findViewById(R.id.action_delete).performClick();
        idle();
        // The snackbar's undo action brings the row back and keeps it stored after the window
        // passes.
        main.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, rows(main));
        assertEquals(1, stored());
    }

    @Test
    public void swipeLeftDeletesTheVideoUnlessUndone() throws Exception {
        Fixtures.site("Aare Bern");
        DischargeMeasurement measurement = Fixtures.measurement();
        File video = measurement.getVideoFile();
        video.getParentFile().mkdirs();
        // 2048 bytes is shown on the row as 2 KB.
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        MainActivity main = openList();
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).stream().anyMatch(t -> t.contains("2 KB")));
        // The first swipe is undone, so the video survives; the second is not, and only the video
        // goes while the measurement stays stored.
        swipeLeft(main);
        main.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(video.exists());

        swipeLeft(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(video.exists());
        assertEquals(1, stored());
    }

    /** What the list's ItemTouchHelper reports for a row swiped to the left. */
    private static void swipeLeft(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MeasurementItem) {
                // Calls the fragment's swipe handler with LEFT for the first MeasurementItem
                // position, runs posted work, and stops after that one row.
                main.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof MeasurementsFragment).map(f -> (MeasurementsFragment) f).findFirst().get()
                        .onItemSwipe(i, android.support.v7.widget.helper.ItemTouchHelper.LEFT);
                idle();
                return;
            }
        }
    }
}
