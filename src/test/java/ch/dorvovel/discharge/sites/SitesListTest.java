/*
 * Drives the sites list of MainActivity under Robolectric from first launch to swipe. Sites are
 * put on the server replacement or stored as synced, then the screen is built through the SITES
 * intent and read back as the texts it shows. Reflection on SwipeRefreshLayout, FlexibleAdapter
 * and ItemTouchHelper fires a pull-to-refresh and swipes without touch events. Backend.waitFor
 * polls wherever the result arrives later. The static SitesFragment.needsSync is set before each
 * screen is built and decides whether the launch itself syncs.
 */
package ch.dorvovel.discharge.sites;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.FusedLocation;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.collect.CollectActivity;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sites list on the main screen: sync, search, sort, swipe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitesListTest {

    static MainActivity sites() {
        // setup() takes the activity through create, start and resume, so the sites fragment is
        // showing when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent("ch.dorvovel.discharge.SITES")).setup().get();
    }

    @Test
    public void launchAndPullToRefreshShowWhatTheServerHolds() throws Exception {
        Backend.signedInUser();
        long aare = Sites.onServer("Aare Bern", 46.95, 7.45);
        Sites.onWifi();
        // With needsSync set and Wi-Fi up, building the screen must sync on its own and show the
        // server's site.
        SitesFragment.needsSync = true;
        MainActivity main = sites();
        Backend.waitFor(() -> Screens.texts(main).contains("Aare Bern"));

        Backend.api().deleteSite(aare).execute();
        Sites.onServer("Reuss Luzern", 47.05, 8.30);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // mListener is private, so the refresh listener is read by reflection and called as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.waitFor(() -> Screens.texts(main).contains("Reuss Luzern"));
        assertFalse(Screens.texts(main).contains("Aare Bern"));
        // After the refresh the spinner must be off again.
        assertFalse(swipe.isRefreshing());
        Screens.screenshot(main, "sites_synced");
    }

    static int row(MainActivity main, String name) {
        // The position of a text among the screen's texts, or -1 when it is not shown, so
        // comparing rows compares list order.
        return Screens.texts(main).indexOf(name);
    }

    @Test
    public void searchAndSortTheSites() throws Exception {
        Backend.signedInUser();
        Sites.synced("rhone Genf", 46.20, 6.14);
        Sites.synced("Aare Bern", 46.95, 7.45);
        Sites.synced("Rhein Basel", 47.56, 7.59);
        // No sync at launch, so the list holds only the sites stored above.
        SitesFragment.needsSync = false;
        MainActivity main = sites();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(row(main, "Aare Bern") < row(main, "Rhein Basel"));
        assertTrue(row(main, "Rhein Basel") < row(main, "rhone Genf"));

        FusedLocation.allow();
        shadowOf(main).clickMenuItem(R.id.action_sort_by_distance);
        // play-services-location has no Play services to connect to here: the code says so and keeps the names order
        Backend.waitFor(() -> Screens.texts(main).contains(main.getString(R.string.msg_location_no_google_play_services)));
        assertTrue(row(main, "Aare Bern") < row(main, "Rhein Basel"));
        // Failing to get a location must also leave the stored setting on name order.
        assertFalse(App.getSettings().getBoolean("sortByDistance", true));
        // with Play services the client would connect and a fix follow: near Basel, the list goes by distance
        FusedLocation.connectAt((SitesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container), 47.55, 7.60);
        assertTrue(row(main, "Rhein Basel") < row(main, "Aare Bern"));
        assertTrue(row(main, "Aare Bern") < row(main, "rhone Genf"));
        assertTrue(App.getSettings().getBoolean("sortByDistance", false));
        // each row's round icon shows the distance
        View icon = ((View) Sites.withText(main, "Rhein Basel").getParent().getParent()).findViewById(R.id.site_icon);
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        // A pixel left of the centre must not be transparent, so the icon has drawn something
        // there.
        assertTrue(Color.alpha(drawn.getPixel(icon.getWidth() / 4, icon.getHeight() / 2)) > 0);
        shadowOf(main).clickMenuItem(R.id.action_sort_by_name);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(row(main, "Aare Bern") < row(main, "Rhein Basel"));
        // Switching back to name order must store the setting as false again.
        assertFalse(App.getSettings().getBoolean("sortByDistance", true));

        SearchView search = (SearchView) main.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("RH", false);
        Backend.waitFor(() -> row(main, "Aare Bern") < 0);
        assertTrue(row(main, "Rhein Basel") >= 0 && row(main, "rhone Genf") >= 0);
        // While a search is shown, pull-to-refresh must be disabled.
        assertFalse(main.findViewById(R.id.swipe_refresh).isEnabled());
        Screens.screenshot(main, "sites_search");
    }

    @Test
    public void swipingASiteOpensMeasureOrCollect() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        SitesFragment.needsSync = false;
        MainActivity main = sites();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.sites_recycler_view);
        RecyclerView.ViewHolder row = list.findContainingViewHolder(Sites.withText(main, "Aare Bern"));
        Field helper = FlexibleAdapter.class.getDeclaredField("mTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The swipe callback is read from the adapter's private ItemTouchHelper, so onSwiped can
        // be called with a row and a direction.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(helper.get(list.getAdapter()));

        // A swipe to the right must start MeasureActivity, and one to the left CollectActivity.
        swipe.onSwiped(row, ItemTouchHelper.RIGHT);
        assertEquals(MeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        assertEquals(CollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Swiping must leave the swiped site as the current site.
        assertEquals(site.getRemoteId(), App.getCurrentSite().getRemoteId());
    }
}
