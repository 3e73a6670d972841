package ch.dorvovel.discharge.sites;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v4.widget.SwipeRefreshLayout;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.collect.CollectActivity;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import com.google.gson.JsonObject;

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
        return Robolectric.buildActivity(MainActivity.class, new Intent("ch.dorvovel.discharge.SITES")).setup().get();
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
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(helper.get(list.getAdapter()));

        swipe.onSwiped(row, ItemTouchHelper.RIGHT);
        assertEquals(MeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        assertEquals(CollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(site.getRemoteId(), App.getCurrentSite().getRemoteId());
    }
}
