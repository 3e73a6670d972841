/*
 * Checks the result screen of a measurement made by MeasureScreens.recorded: uploading it,
 * measuring again, reprocessing, deleting it, and how its image is taken from a frame of the
 * video. processed() fills in the result fields directly and saves them, so MeasurementActivity
 * can be tested without running the video processing. The uploads are checked by waiting for the
 * stored sync status to reach 2 and then reading the measurement back from Backend's API.
 */
package ch.dorvovel.discharge.measure;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.util.TestCredits;

import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A recorded measurement: its result screen, upload and deletion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {
    /**
     * Credits go back to zero after every test, so none carry into another test.
     */
    @After
    public void tearDown() {
        TestCredits.grant(0);
    }

    /**
     * Gives a fresh recording a level of 0.42, a velocity of 0.8, a discharge of 3.25 and a
     * processed date, then saves it so that loads by id see these values.
     */
    private static DischargeMeasurement processed() throws Exception {
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setLevel(0.42f);
        measurement.setVelocity(0.8f);
        measurement.setDischarge(3.25f);
        measurement.setProcessedDate(new Date());
        measurement.save();
        return measurement;
    }

    @Test
    public void uploadsAProcessedMeasurementWithItsImage() throws Exception {
        Site site = MeasureScreens.site(true);
        // The site is uploaded before the measurement; RulesTest shows that a measurement of a
        // site without this step is refused.
        MeasureScreens.upload(site);
        DischargeMeasurement measurement = processed();
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();

        activity.findViewById(R.id.fab).performClick();
        String success = activity.getString(R.string.msg_measurement_upload_success);
        // The activity's copy is not checked; the row is reloaded on each poll until its sync
        // status becomes 2, the value these tests wait for after a successful upload.
        MeasureScreens.until(() -> DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId()).getSyncStatus() == 2);
        assertTrue(Screens.texts(activity).contains(success));
        DischargeMeasurement saved = DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId());
        // The measurement is read back from the backend by the site's remote id and the saved
        // row's remote id, to check what the server stored.
        DischargeMeasurement stored = Backend.api().getMeasurement(site.getRemoteId(), saved.getRemoteId()).execute().body();
        assertEquals(3.25f, stored.getDischarge(), 0f);
        assertTrue(stored.getImageUrl() != null);
        assertNull(App.getCurrentUser().getUserToken());
    }

    @Test
    public void showsTheResultAndMeasuresAgainOrReprocesses() throws Exception {
        MeasureScreens.site(true);
        processed();
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.screenshot(activity, "measurement");

        // getNextStartedActivity removes the Intent it returns, so the second assertion sees the
        // Intent started by the reprocess menu item, not the first one again.
        activity.findViewById(R.id.fab_measure).performClick();
        assertEquals(MeasureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_reprocess);
        assertEquals(MarkersPickingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoWithoutAFrameLeavesNoImageUntilItHasOne() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        // With the image file gone and no frame known to the shadow retriever, the characteristic
        // frame is null and no image file is written.
        measurement.getImageFile().delete();
        assertNull(measurement.getCharacteristicFrame());
        assertFalse(measurement.getImageFile().exists());
        // Once a frame is registered at time 0 for the video's path, the same call returns a frame
        // and leaves a non-empty image file.
        ShadowMediaMetadataRetriever.addFrame(measurement.getVideoFile().getPath(), 0, MeasureScreens.frame());
        assertTrue(measurement.getCharacteristicFrame() != null && measurement.getImageFile().length() > 0);
    }

    @Test
    public void deletesTheMeasurementAndItsFiles() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();

        // Deleting asks for confirmation; only after the positive button and an idle loop are the
        // files, the row and the current measurement gone, and the MEASUREMENTS action started.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(measurement.getVideoFile().exists());
        assertFalse(measurement.getImageFile().exists());
        assertNull(DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId()));
        assertNull(App.getCurrentMeasurement());
        assertEquals("ch.dorvovel.discharge.MEASUREMENTS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
