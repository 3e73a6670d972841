/*
 * Checks the rules under the measurement jobs rather than the screens: whether initProcessing
 * accepts a site profile and markers, how measurements compare for equality, and how an upload's
 * sync status moves. Upload tests tap the result screen's FAB and poll the saved row through
 * status until it reaches the value expected. The sync status is -1 after a refused upload, 0
 * after the status dialog cancels it, 1 while a network error keeps it pending and 2 once it is
 * stored. answerStatusDialog answers the dialog that a second tap on a failed upload shows.
 */
package ch.dorvovel.discharge.measure;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.util.TestCredits;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the measurement jobs: what processing is handed, and the upload's failure paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    /**
     * Credits go back to zero after every test, so none carry into another test.
     */
    @After
    public void tearDown() {
        TestCredits.grant(0);
    }

    @Test
    public void processingGetsTheChannelOfTheSiteProfileAndThePickedMarkers() throws Exception {
        Site site = MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setMarkersCoordinates(MeasureScreens.PICKED);
        for (Profile.Type type : new Profile.Type[]{Profile.Type.RECTANGULAR, Profile.Type.PARABOLIC, Profile.Type.TRAPEZOIDAL}) {
            site.setProfile(new Profile(type, 12f, 2f, 6f, 0.035f));
            assertTrue(type.name(), measurement.initProcessing());
        }
        site.setProfile(new Profile(Profile.Type.NO_TYPE, 12f, 2f, 6f, 0.035f));
        assertFalse(measurement.initProcessing());

        site.setProfile(new Profile(Profile.Type.RECTANGULAR, 12f, 2f, 0f, 0.035f));
        measurement.setMarkersCoordinates(null);
        assertFalse("markers not picked", measurement.initProcessing());
        site.setMarkersCoordinates(null);
        assertFalse("site not calibrated", site.canBeProcessed());
    }

    @Test
    public void aCloudMeasurementEqualsOnlyItselfAndAStoredOneItsRow() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement recorded = MeasureScreens.recorded();
        DischargeMeasurement cloud = new DischargeMeasurement();
        assertFalse(cloud.equals(recorded));
        assertTrue(new HashSet<>(List.of(recorded, cloud)).contains(DischargeMeasurement.load(DischargeMeasurement.class, recorded.getId())));
    }

    /**
     * Reloads the row, so the status written by the upload job is seen rather than the test's
     * stale object.
     */
    private static int status(DischargeMeasurement measurement) {
        return DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId()).getSyncStatus();
    }

    /**
     * Idles first so the dialog is shown, clicks the given button, then idles again so the click's
     * effects run before the caller asserts.
     */
    private static void answerStatusDialog(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefusedUploadFailsAndTheStatusDialogCancelsOrRetriesIt() throws Exception {
        Site site = MeasureScreens.site(true);
        // The site gets a remote id but is never uploaded; the test expects the first upload to be
        // refused and end at status -1.
        site.setRemoteId(424242L);
        site.save();
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setDischarge(3.25f);
        measurement.setProcessedDate(new Date());
        measurement.save();
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();

        activity.findViewById(R.id.fab).performClick();
        MeasureScreens.until(() -> status(measurement) == -1);
        // A tap on a failed upload opens the status dialog; its negative button cancels the upload
        // and sets the status to 0.
        activity.findViewById(R.id.fab).performClick();
        answerStatusDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, status(measurement));

        activity.findViewById(R.id.fab).performClick();
        MeasureScreens.until(() -> status(measurement) == -1);
        // After the site is uploaded, the positive button retries the upload, which now reaches 2.
        MeasureScreens.upload(site);
        activity.findViewById(R.id.fab).performClick();
        answerStatusDialog(DialogInterface.BUTTON_POSITIVE);
        MeasureScreens.until(() -> status(measurement) == 2);
    }

    @Test
    public void anUploadThatMeetsAnUnreachableServerIsRetriedUntilItGoesThrough() throws Exception {
        Site site = MeasureScreens.site(true);
        MeasureScreens.upload(site);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setDischarge(3.25f);
        measurement.setProcessedDate(new Date());
        measurement.save();
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();

        // With the backend server stopped, the upload stays at status 1; even after 600 ms and an
        // idle it has not been marked failed.
        Backend.server().stop();
        activity.findViewById(R.id.fab).performClick();
        MeasureScreens.until(() -> status(measurement) == 1);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a network error keeps the upload pending", 1, status(measurement));

        Backend.server().start();
        // No further tap is made: once the server runs again, the pending upload is expected to
        // reach 2 on its own, with the discharge of 3.25 stored.
        MeasureScreens.until(() -> status(measurement) == 2);
        DischargeMeasurement saved = DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId());
        assertEquals(3.25f, Backend.api().getMeasurement(site.getRemoteId(), saved.getRemoteId()).execute().body().getDischarge(), 0f);
    }
}
