/*
 * Checks the rules under the sites screens with Robolectric, the local database and the Backend
 * server replacement. It covers marker coordinates fitted from tape measurements, and the equality
 * of a site and its curve across a save and reload. It also covers the distance and bearing text,
 * and the order, filter and unit headers of SitesListManager. Last, it checks how SitesSyncJob
 * merges server and local sites. Tests that need an organization call Backend.signedInUser()
 * first, because the Sites helpers read the current organization's id.
 */
package ch.dorvovel.discharge.sites;

import android.location.Location;
import android.os.Looper;
import android.support.util.DischargeUtils;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.jobs.SitesSyncJob;
import ch.dorvovel.discharge.model.DischargeCurve;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.sites.SiteItem;
import ch.dorvovel.discharge.ui.sites.SitesHeaderItem;
import ch.dorvovel.discharge.ui.sites.SitesListManager;

import com.google.gson.Gson;
import com.reactiveandroid.query.Select;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the site jobs rest on: markers calibration, distance and bearing, list order and filter, sync merge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteRulesTest {

    /**
     * Builds a Location from its coordinates alone, enough for distanceTo, bearingTo and the
     * list's setLocation.
     */
    static Location at(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void fourMarkersAreFittedToTheMeasuredDistances() {
        Site site = new Site(1L, new Long[]{1L}, "Aare", 0, 0, 1);
        site.setProfile(new ch.dorvovel.discharge.model.Profile(ch.dorvovel.discharge.model.Profile.Type.RECTANGULAR));
        site.getProfile().setWidth(4);
        // sqrt(25 + 16) ≈ 6.403 m, the length both diagonals of a 5 x 4 rectangle must have for
        // the fit to close.
        float diagonal = (float) Math.sqrt(5 * 5 + 4 * 4);
        // markers 1-2 and 3-4 on each bank 5 m apart, the banks 4 m apart: a 5 x 4 rectangle
        site.setMarkersMeasurements(new float[]{5, 5, diagonal, diagonal, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The result groups coordinates by axis: four x, then four y, then four heights. Markers 1
        // and 2 sit at x -2.5 and 2.5 on the bank at y 2, and markers 3 and 4 on the bank at y -2,
        // so the rectangle is centred on the origin.
        assertArrayEquals(new float[]{-2.5f, 2.5f, -2.5f, 2.5f, 2, 2, -2, -2, 0, 0, 0, 0}, site.getMarkersCoordinates(), 1e-4f);

        // two more markers 1.5 m across from markers 1 and 2, 0.8 m high
        site.setMarkersMeasurements(new float[]{5, 5, diagonal, diagonal, 0, 0, 0, 0, 1.5f, 0.8f, 0, 0, 0, 0});
        // With six markers each group holds six values. Markers 5 and 6 share x with markers 1 and
        // 2, sit at y 2 + 1.5 = 3.5, and have height 0.8.
        assertArrayEquals(new float[]{-2.5f, 2.5f, -2.5f, 2.5f, -2.5f, 2.5f, 2, 2, -2, -2, 3.5f, 3.5f, 0, 0, 0, 0, 0.8f, 0.8f},
                site.getMarkersCoordinates(), 1e-4f);

        // With only the four first measurements no coordinates are expected at all, not even the
        // rectangle.
        site.setMarkersMeasurements(new float[]{5, 5, diagonal, diagonal});
        assertEquals(0, site.getMarkersCoordinates().length);
    }

    @Test
    public void aSiteAndItsCurveReadBackAreFoundInAHashSet() {
        Site site = new Site(-1L, new Long[]{1L}, "Draft", 46.95, 7.44, 1);
        DischargeCurve curve = new DischargeCurve();
        curve.setType(DischargeCurve.CURVE_TYPE_QUADRATIC);
        curve.setParameters(new float[]{2f, 0f, 0f});
        site.setDischargeCurve(curve);
        // The set is filled before save(), so the site and its curve must keep their equality and
        // hash codes through the save and a fresh load.
        Set<Object> seen = new HashSet<>(List.of(site, curve));
        site.save();
        Site stored = Site.load(Site.class, site.getId());
        assertTrue(seen.contains(stored));
        assertTrue(seen.contains(stored.getDischargeCurve()));
    }

    @Test
    public void distanceAndBearingAreShownInMetresKilometresAndCompassPoints() {
        Location bern = at(46.95, 7.45);
        Location basel = at(47.56, 7.59);
        // Bern to Basel is about 69 km, so it is expected in kilometres; its bearing only has to
        // start with the north point.
        assertEquals("69 km", DischargeUtils.formatDistance(bern.distanceTo(basel)));
        assertTrue(DischargeUtils.formatBearing(bern.bearingTo(basel)).startsWith("N ("));
        // 999.4 m rounds to 999 and stays in metres, while 1500 m switches to kilometres, 1.5
        // rounding up to 2.
        assertEquals("999 m", DischargeUtils.formatDistance(999.4));
        assertEquals("2 km", DischargeUtils.formatDistance(1500));
        // -90° is expected as 270°, so negative bearings are brought into a full turn. 22.5° falls
        // on NNE, and 400° gives Unknown.
        assertEquals("W (270.00\u00b0)", DischargeUtils.formatBearing(-90));
        assertEquals("NNE (22.50\u00b0)", DischargeUtils.formatBearing(22.5));
        assertEquals("Unknown", DischargeUtils.formatBearing(400));
    }

    /**
     * Walks the adapter items and keeps only SiteItem names, skipping header items, so orders
     * compare as plain lists.
     */
    static List<String> names(SitesListManager list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SiteItem) {
                names.add(((SiteItem) item).getSite().getName());
            }
        }
        return names;
    }

    @Test
    public void sitesAreSortedByNameOrDistanceAndFilteredByName() throws Exception {
        Backend.signedInUser();
        Sites.site(1L, "rhone Genf", 46.20, 6.14).save();
        Sites.site(2L, "Aare Bern", 46.95, 7.45).save();
        Sites.site(3L, "Rhein Basel", 47.56, 7.59).save();
        // The unit id belongs to another organization, so this site must not appear in any list
        // below.
        Site other = new Site(4L, new Long[]{App.getCurrentOrganization().getId() + 1000}, "Elsewhere", 0, 0, 1);
        other.save();
        SitesListManager list = new SitesListManager(null);
        list.populate();
        // Sorting by name puts Aare first, and Rhein before rhone.
        assertEquals(List.of("Aare Bern", "Rhein Basel", "rhone Genf"), names(list));

        list.setSortByDistance(true);
        // From 47.50, 7.60 Basel is a few kilometres away, Bern about 60 and Geneva the farthest,
        // hence the new order.
        list.setLocation(at(47.50, 7.60));
        list.populate();
        assertEquals(List.of("Rhein Basel", "Aare Bern", "rhone Genf"), names(list));

        // The query is upper case and has a trailing space, yet both Rhein and rhone must match.
        list.filter("RH ");
        // The filtered result is only read after the main looper has run 300 ms of its delayed
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("Rhein Basel", "rhone Genf"), names(list));
    }

    @Test
    public void theUnitHeadersFollowTheOrganizationsUnits() throws Exception {
        Backend.signedInUser();
        Organization organization = App.getCurrentOrganization();
        Site site = Sites.site(1L, "Aare Bern", 46.95, 7.45);
        site.setUnitIds(new Long[]{987654L});
        site.save();
        // Gson reads this lenient JSON with unquoted keys and single quotes into an organization
        // that keeps the same id but has the unit 987654.
        App.setCurrentOrganization(new Gson().fromJson("{id: " + organization.getId() + ", name: 'Office', permissions: {isUnitMember: true},"
                + " units: [{id: 987654, name: 'Aare', permissions: {isUnitMember: true}}]}", Organization.class));
        SitesListManager list = new SitesListManager(null);
        list.populate();
        // The first adapter item must be the unit's header, compared by SitesHeaderItem equality.
        assertEquals(new SitesHeaderItem(987654L, "Aare"), list.getAdapter().getItem(0));

        // back in an organization without the unit, the site is under the organization, also when
        // the list is populated again without clear(), as the sites screen does when it starts
        App.setCurrentOrganization(organization);
        list.populate();
        assertEquals(new SitesHeaderItem(organization.getId(), "Office"), list.getAdapter().getItem(0));
    }

    @Test
    public void syncMergesTheServerSitesIntoTheLocalOnes() throws Throwable {
        Backend.signedInUser();
        // Changed locally after its sync and marked unsynced, so the local name must win over the
        // server's.
        Site edited = Sites.synced("Aare Bern", 46.95, 7.45);
        edited.setName("Aare Thun");
        edited.setSynced(false);
        edited.save();
        Site renamed = Sites.synced("Emme", 47.05, 7.62);
        // Renamed only on the server, so the server name must replace the local one.
        Backend.api().updateSite(renamed.getRemoteId(), Sites.site(null, "Emme Burgdorf", 47.05, 7.62)).execute();
        Site gone = Sites.synced("Reuss Luzern", 47.05, 8.30);
        Backend.api().deleteSite(gone.getRemoteId()).execute();
        Site draft = Sites.site(-1L, "Draft", 0, 0);
        draft.save();
        long added = Sites.onServer("Rhein Basel", 47.56, 7.59);
        // Sites.synced made each new site current; this makes the deleted one current, so the sync
        // must clear it.
        App.setCurrentSite(gone);

        new SitesSyncJob().onRun();

        assertEquals("Aare Thun", Select.from(Site.class).where("remote_id = ?", edited.getRemoteId()).fetchSingle().getName());
        assertEquals("Emme Burgdorf", Select.from(Site.class).where("remote_id = ?", renamed.getRemoteId()).fetchSingle().getName());
        assertNull(Select.from(Site.class).where("remote_id = ?", gone.getRemoteId()).fetchSingle());
        assertNull(App.getCurrentSite());
        assertTrue(Select.from(Site.class).where("remote_id = ?", added).fetchSingle().isSynced());
        // The draft, with remote id -1, must stay local and unsynced, while the site that existed
        // only on the server arrives synced.
        assertFalse(Select.from(Site.class).where("remote_id = ?", -1L).fetchSingle().isSynced());
    }
}
