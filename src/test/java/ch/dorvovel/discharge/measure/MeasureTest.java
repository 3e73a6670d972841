/*
 * Drives the recording screen under Robolectric, using the recorder and camera shadows named in
 * @Config. Each test walks from the site details button through a recording, and some go on into
 * the markers, level, processing and result screens. A test picks a site through
 * MeasureScreens.site and sets the credit count through TestCredits, then calls recordAtSite to
 * get an activity that has started recording. Robolectric only records the Intent an activity
 * starts, so each following screen is built by hand from that Intent. Waiting mixes real sleeps,
 * main-looper idling and the polling helpers Backend.waitFor and MeasureScreens.until.
 */
package ch.dorvovel.discharge.measure;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingFrameView;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.ui.sites.SiteDetailsActivity;
import ch.dorvovel.discharge.util.TestCredits;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a measurement video at a site. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeasureScreens.FileWritingRecorder.class, MeasureScreens.FocusingCamera.class})
public class MeasureTest {
    // Runs before every test, so each recording starts from the camera setup in MeasureScreens.
    @Before
    public void setUp() {
        MeasureScreens.camera();
    }

    // Credits go back to zero after every test, so a credit granted in one test cannot let a later
    // test record.
    @After
    public void tearDown() {
        TestCredits.grant(0);
    }

    // Builds MeasureActivity from the Intent that the site details' measure button started, so it
    // gets the same extras as in the app. The device is held upright before the record button is
    // tapped. The main looper's clock is then moved on by 3200 ms, so runnables posted with delays
    // up to that time have run when the activity is returned. Callers still have to wait for
    // whatever the recording posts later.
    private MeasureActivity recordAtSite() throws Exception {
        SiteDetailsActivity details = Robolectric.buildActivity(SiteDetailsActivity.class).setup().get();
        details.findViewById(R.id.fab_measure).performClick();
        Intent measure = shadowOf(details).getNextStartedActivity();
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class, measure).setup().get();
        MeasureScreens.holdUpright();
        activity.findViewById(R.id.fab).performClick();
        // Robolectric's main looper is paused, so without this the delayed steps of the recording
        // would never run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        return activity;
    }

    @Test
    public void withoutACreditTheScreenSaysNoMoreMeasurements() throws Exception {
        // site(true) gives the site used for the full flow; the last test passes false for a site
        // that cannot be processed.
        MeasureScreens.site(true);
        MeasureActivity activity = recordAtSite();
        String message = activity.getString(R.string.msg_measure_no_more_measurements);
        // Real time passes first, so that whatever has reached the main looper by then is run by
        // idle().
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(activity).contains(message));
        // With no credit, no recording becomes the current measurement.
        assertEquals(null, App.getCurrentMeasurement());
    }

    @Test
    public void recordsAVideoAndGoesOnToTheMarkers() throws Exception {
        MeasureScreens.site(true);
        TestCredits.grant(1);
        MeasureActivity activity = recordAtSite();
        Screens.screenshot(activity, "measure-recording");
        // After the sleep, the test polls with peek, which leaves the Intent in place for
        // getNextStartedActivity to take.
        Thread.sleep(5000);
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MarkersPickingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DischargeMeasurement measurement = App.getCurrentMeasurement();
        assertTrue(measurement.getVideoFile().isFile());
        assertTrue(measurement.getImageFile().isFile());
        // The new recording is attached to its site, which then holds exactly one measurement.
        assertEquals(1, measurement.getSite().dischargeMeasurements().size());
    }

    @Test
    public void aRecordingGoesThroughMarkersLevelAndProcessingToTheResult() throws Exception {
        MeasureScreens.site(true);
        TestCredits.grant(1);
        MeasureActivity measure = recordAtSite();
        Thread.sleep(5000);
        Backend.waitFor(() -> shadowOf(measure).peekNextStartedActivity() != null);
        MarkersPickingActivity markers = Robolectric.buildActivity(MarkersPickingActivity.class,
                shadowOf(measure).getNextStartedActivity()).setup().get();
        // The frame view must report ready before the FAB taps, or the taps would not move the
        // screen through its steps.
        MeasureScreens.until(markers, ((SubsamplingScaleImageView) markers.findViewById(R.id.frame_view))::isReady);
        // Steps 2 to 6 are five taps; after the last one the markers screen has started the level
        // screen.
        for (int step = 2; step <= 6; step++) {
            markers.findViewById(R.id.fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        LevelPickingActivity level = Robolectric.buildActivity(LevelPickingActivity.class,
                shadowOf(markers).getNextStartedActivity()).setup().get();
        LevelPickingFrameView frame = level.findViewById(R.id.frame_view);
        MeasureScreens.until(level, frame::isReady);
        shadowOf(Looper.getMainLooper()).idle();
        // The level comes from dragging the level line, not from typing; the test expects 0.6 m,
        // shown as "60.00 cm".
        MeasureScreens.dragLevelTo60cm(frame);
        level.findViewById(R.id.fab_process).performClick();

        DischargeProcessingActivity processing = Robolectric.buildActivity(DischargeProcessingActivity.class,
                shadowOf(level).getNextStartedActivity()).setup().get();
        MeasureScreens.until(processing, () -> shadowOf(processing).peekNextStartedActivity() != null);
        MeasurementActivity result = Robolectric.buildActivity(MeasurementActivity.class,
                shadowOf(processing).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.screenshot(result, "measurement-processed");
        assertEquals(0.6f, App.getCurrentMeasurement().getLevel(), 0f);
        assertTrue(Screens.texts(result).toString(), Screens.texts(result).contains("60.00 cm"));
    }

    @Test
    public void atASiteThatCannotBeProcessedTheRecordingIsProcessedForTheDisplacementOnly() throws Exception {
        // With a site that cannot be processed, no markers screen follows the recording; a dialog
        // appears instead, and its positive button leads straight to processing.
        MeasureScreens.site(false);
        TestCredits.grant(1);
        MeasureActivity measure = recordAtSite();
        Thread.sleep(5000);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DischargeProcessingActivity processing = Robolectric.buildActivity(DischargeProcessingActivity.class,
                shadowOf(measure).getNextStartedActivity()).setup().get();
        MeasureScreens.until(processing, () -> shadowOf(processing).peekNextStartedActivity() != null);
        assertEquals(MeasurementActivity.class.getName(),
                shadowOf(processing).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(App.getCurrentMeasurement().getProcessedDate());
        // The processed date is set but the level stays null, so only the displacement was worked
        // out.
        assertNull(App.getCurrentMeasurement().getLevel());
    }
}
