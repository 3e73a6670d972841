package ch.dorvovel.discharge.measurements;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.util.DischargeLib;
import ch.dorvovel.discharge.util.TestCredits;

import java.io.IOException;

/** Sites and measurements of the signed-in user, made as the app makes them. */
final class Fixtures {
    private Fixtures() {
    }

    /** A site stored on the server and in the local database, made current. */
    static Site site(String name) throws IOException {
        Site site = new Site(null, new Long[]{App.getCurrentOrganization().getId()}, name, 46.9, 7.4, 1);
        long remoteId = Backend.api().uploadSite(site).execute().body().get("site_id").getAsLong();
        site = Backend.api().getSite(remoteId).execute().body();
        site.save();
        App.setCurrentSite(site);
        return site;
    }

    /** A local measurement of the current site made against a granted credit, level 1.25 m. */
    static DischargeMeasurement measurement() {
        TestCredits.grant(1);
        DischargeMeasurement measurement = DischargeLib.createDischargeMeasurement();
        measurement.setLevel(1.25f);
        measurement.setEstimatedDischarge(3.5f);
        measurement.save();
        return measurement;
    }

    /** Uploads a measurement of the site through the API, as the upload job does; returns its remote id. */
    static long uploaded(Site site) throws IOException {
        TestCredits.grant(1);
        DischargeMeasurement measurement = DischargeLib.createDischargeMeasurement();
        measurement.setLevel(0.5f);
        measurement.setEstimatedDischarge(2f);
        return Backend.api().uploadMeasurement("bm9uY2U=", 0, site.getRemoteId(), measurement)
                .execute().body().get("measurement_id").getAsLong();
    }

    /** Clicks the list row whose time line ends with the given site name; a long click if asked. */
    static void clickRow(android.app.Activity activity, String siteName, boolean longClick) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView time = row.findViewById(R.id.measurement_time);
            if (time != null && time.getText().toString().endsWith("@ " + siteName)) {
                if (longClick) row.performLongClick(); else row.performClick();
                return;
            }
        }
        throw new AssertionError("no row of " + siteName);
    }
}
