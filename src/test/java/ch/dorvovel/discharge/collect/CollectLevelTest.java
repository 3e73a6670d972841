/*
 * Opens CollectActivity for a site that is saved locally and made current, with one credit granted
 * first, and checks what its tabs do. The level tab turns a typed level into an estimated
 * discharge through the site's curve. Once the entry is confirmed, it saves a measurement and
 * uploads it. The other two tabs only answer with a placeholder. Results are read from the view
 * tree, the local database or the server's list of measurements.
 */
package ch.dorvovel.discharge.collect;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeCurve;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.collect.CollectActivity;
import ch.dorvovel.discharge.util.TestCredits;

import com.reactiveandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collecting at a site: a gauge level at a site with a discharge curve, saved and uploaded like a measurement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectLevelTest {
    @Test
    public void theWeatherAndSoilTabsAnswerComingSoon() throws Exception {
        Backend.signedInUser();
        Site site = new Site(null, new Long[]{App.getCurrentOrganization().getId()}, "Aare Bern", 46.9, 7.4, 1);
        site.save();
        App.setCurrentSite(site);
        TestCredits.grant(1);
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = collect.findViewById(R.id.tabs);
        // The first loop below covers the two tabs after the level tab, which sits at index zero.
        assertEquals(3, tabs.getTabCount());
        ViewGroup root = (ViewGroup) collect.getSupportFragmentManager().findFragmentById(R.id.collect_fragment).getView();
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            // The button is looked up among the direct children of the collect fragment's view and
            // clicked on each of those tabs.
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i).getId() == R.id.fab) root.getChildAt(i).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Screens.texts(collect).contains("Coming soon..."));
        }
    }

    @Test
    public void aLevelShowsTheCurvesEstimateAndIsUploaded() throws Exception {
        Backend.signedInUser();
        Site site = new Site(null, new Long[]{App.getCurrentOrganization().getId()}, "Aare Bern", 46.9, 7.4, 1);
        DischargeCurve curve = new DischargeCurve();
        curve.setType(DischargeCurve.CURVE_TYPE_QUADRATIC);
        // A quadratic curve with parameters 2, 0, 0, which MeasureScreens gives as Q = 2 h^2: a
        // level of 1.5 m gives 2 × 2.25 = 4.50 m³/s.
        curve.setParameters(new float[]{2f, 0f, 0f});
        site.setDischargeCurve(curve);
        site.setProfile(new Profile(Profile.Type.RECTANGULAR, 10f, 2f, 10f, 0.03f));
        // The site is uploaded, then fetched back and saved, so the site on the device is the
        // server's copy under remoteId, which the upload check queries.
        long remoteId = Backend.api().uploadSite(site).execute().body().get("site_id").getAsLong();
        site = Backend.api().getSite(remoteId).execute().body();
        site.save();
        App.setCurrentSite(site);

        TestCredits.grant(1);
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText level = collect.findViewById(R.id.txt_level_value);
        level.setText("1.5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.50 m\u00b3/s", ((EditText) collect.findViewById(R.id.txt_discharge_value)).getText().toString());

        // Confirming the entry with the keyboard's done action saves the level and starts its
        // upload.
        level.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.waitFor(() -> uploaded(remoteId) != null);
        DischargeMeasurement uploaded = uploaded(remoteId);
        // Zero tolerance: the level and the 4.5 estimate must arrive exactly.
        assertEquals(1.5f, uploaded.getLevel(), 0f);
        assertEquals(4.5f, uploaded.getEstimatedDischarge(), 0f);
        Screens.screenshot(collect, "collect_level");
    }

    @Test
    public void theLevelTabsOwnButtonSavesTheLevel() throws Exception {
        Backend.signedInUser();
        Site site = new Site(-1L, new Long[]{App.getCurrentOrganization().getId()}, "Aare Bern", 46.9, 7.4, 1);
        site.save();
        App.setCurrentSite(site);
        TestCredits.grant(1);
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) collect.findViewById(R.id.txt_level_value)).setText("0.85");
        // a finger on the middle of the level tab's button
        View save = collect.findViewById(R.id.main_layout).findViewById(R.id.fab);
        // The touches go through the decor view at the button's centre in window coordinates, so
        // they reach whichever view the layout puts there.
        int[] at = new int[2];
        save.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + save.getWidth() / 2f, at[1] + save.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The clause "1=?" with 1 matches every row, so fetchSingle reads the saved measurement.
        assertEquals(0.85f, Select.from(DischargeMeasurement.class).where("1=?", 1).fetchSingle().getLevel(), 0f);
    }

    /**
     * Returns the first measurement the server lists for the site, or null while there is none, so
     * waitFor keeps trying; the IOException is rethrown unchecked so the method can serve as that
     * condition.
     */
    private static DischargeMeasurement uploaded(long siteId) {
        try {
            java.util.Iterator<DischargeMeasurement> results = Backend.api().getMeasurements(siteId, 1).execute().body().results.iterator();
            return results.hasNext() ? results.next() : null;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
