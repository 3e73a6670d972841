/*
 * Tests the screens after a recording: picking markers by dragging and in the review, picking or
 * typing a level, and processing the video. Each test makes a recorded measurement through
 * MeasureScreens and sets the fields the screen under test needs, such as MeasureScreens.PICKED
 * markers or a level. Then it builds that activity directly and waits with MeasureScreens.until
 * for its frame or dialog to be ready. Results are checked by reloading the row through load and
 * by the Intent of the next screen. input and text are small helpers that read the level dialog
 * and the level screen's fields.
 */
package ch.dorvovel.discharge.measure;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingFrameView;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingFrameView;
import ch.dorvovel.discharge.util.TestCredits;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking the markers and the level of a recorded measurement, and processing its video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessTest {
    /**
     * Credits go back to zero after every test, so none carry into another test.
     */
    @After
    public void tearDown() {
        TestCredits.grant(0);
    }

    /**
     * Reads the row again by id, so assertions see what the activities saved rather than the
     * fields of the test's in-memory object.
     */
    private static DischargeMeasurement load(DischargeMeasurement measurement) {
        return DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId());
    }

    @Test
    public void picksTheFourMarkersAndGoesOnToTheLevel() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        MarkersPickingActivity activity = Robolectric.buildActivity(MarkersPickingActivity.class).setup().get();
        View frame = activity.findViewById(R.id.frame_view);
        // Touches are only handled once the image view is ready, so the test polls for that and
        // idles once more.
        MeasureScreens.until(activity, () -> ((com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) frame).isReady());
        shadowOf(Looper.getMainLooper()).idle();

        // A drag in view coordinates from (10, 10) to (30, 25) moves a marker right and down
        // before the steps are confirmed.
        MeasureScreens.touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        MeasureScreens.touch(frame, MotionEvent.ACTION_MOVE, 30, 25);
        MeasureScreens.touch(frame, MotionEvent.ACTION_UP, 30, 25);
        // Five taps, steps 2 to 6, confirm the markers; after the last one the screen has saved
        // them and started the level screen.
        for (int step = 2; step <= 6; step++) {
            activity.findViewById(R.id.fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.screenshot(activity, "markers");

        assertEquals(LevelPickingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Twelve floats are stored; the drag shows in indices 0 and 4, and index 9 is expected to
        // be exactly 50.
        float[] markers = load(measurement).getMarkersCoordinates();
        assertEquals(12, markers.length);
        assertTrue("the dragged marker moved right and down", markers[4] > 48 && markers[0] > 27);
        assertEquals(50f, markers[9], 0f);
    }

    @Test
    public void inTheReviewATouchMovesTheMarkerOfItsQuadrant() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        MarkersPickingActivity activity = Robolectric.buildActivity(MarkersPickingActivity.class).setup().get();
        MarkersPickingFrameView frame = activity.findViewById(R.id.frame_view);
        MeasureScreens.until(activity, frame::isReady);
        // Only four taps, steps 2 to 5, leave the screen in its review before the last step, so
        // the tap below the touch is the one that saves.
        for (int step = 2; step <= 5; step++) {
            activity.findViewById(R.id.fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(600);
        MeasureScreens.display(activity);
        MeasureScreens.display(activity);
        // Just above the centre line (y 54) of the image, which is drawn centred in the view.
        PointF touch = frame.sourceToViewCoord(40, 50);
        MeasureScreens.touch(frame, MotionEvent.ACTION_DOWN, touch.x, touch.y);
        // The drag goes 20 pixels up; the assertions expect index 0 of the top-left marker to drop
        // below 27, while index 2 stays at 81.
        MeasureScreens.touch(frame, MotionEvent.ACTION_MOVE, touch.x, touch.y - 20);
        activity.findViewById(R.id.fab).performClick();

        float[] markers = load(measurement).getMarkersCoordinates();
        assertTrue("the top left marker moved up", markers[0] < 27);
        assertEquals(81f, markers[2], 0f);
    }

    @Test
    public void withoutWaterSurfacesTheLevelScreenOffersTheDisplacement() throws Exception {
        MeasureScreens.site(true);
        // Without picked markers the camera calibration fails: processing finds no water surfaces.
        MeasureScreens.recorded();
        LevelPickingActivity activity = Robolectric.buildActivity(LevelPickingActivity.class).setup().get();
        // The screen shows a dialog once it finds no water surfaces; its positive button goes on
        // to processing without a level.
        MeasureScreens.until(activity, () -> ShadowDialog.getLatestDialog() != null);
        Screens.screenshot(activity, "level");

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DischargeProcessingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getCurrentMeasurement().getLevel());
    }

    @Test
    public void processesTheVideoAndSavesTheResult() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        // Markers and a level of 0.42 are saved before the screen opens, so processing starts on
        // its own. The test expects the processed date to be set and the level to be kept.
        measurement.setMarkersCoordinates(MeasureScreens.PICKED);
        measurement.setLevel(0.42f);
        measurement.save();
        DischargeProcessingActivity activity = Robolectric.buildActivity(DischargeProcessingActivity.class).setup().get();
        MeasureScreens.until(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Screens.screenshot(activity, "processing");

        assertEquals(MeasurementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DischargeMeasurement saved = load(measurement);
        assertNotNull(saved.getProcessedDate());
        assertEquals(0.42f, saved.getLevel(), 0f);
    }

    /**
     * Depth-first search that returns the first EditText in the tree under view, or null when
     * there is none. A view that is neither an EditText nor a ViewGroup fails the loop condition
     * at once and yields null.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the shown text of an EditText by id; a view of any other type would throw a
     * ClassCastException.
     */
    private static String text(LevelPickingActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTypedLevelShowsTheCurvesEstimateAndIsUploaded() throws Exception {
        // The site gets a curve through withCurve and is uploaded, so a typed level of 1.5 shows
        // the estimate 4.50 m³/s, and the upload can succeed and keep the level and the estimated
        // discharge.
        Site site = MeasureScreens.withCurve(MeasureScreens.site(true));
        MeasureScreens.upload(site);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setMarkersCoordinates(MeasureScreens.PICKED);
        measurement.save();
        LevelPickingActivity activity = Robolectric.buildActivity(LevelPickingActivity.class).setup().get();
        MeasureScreens.until(activity, ((LevelPickingFrameView) activity.findViewById(R.id.frame_view))::isReady);

        activity.findViewById(R.id.img_edit_level).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by searching its decor view, since the test does not look it
        // up by id.
        input(dialog.getWindow().getDecorView()).setText("1.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.screenshot(activity, "level-typed");
        assertEquals("1.50 m", text(activity, R.id.water_level));
        assertEquals("4.50 m\u00b3/s", text(activity, R.id.discharge));
        // The discharge field's hint is "Discharge", while after a drag the level field's hint
        // reads "Level".
        assertEquals("Discharge", ((EditText) activity.findViewById(R.id.discharge)).getHint().toString());

        activity.findViewById(R.id.fab_upload).performClick();
        MeasureScreens.until(() -> load(measurement).getSyncStatus() == 2);
        DischargeMeasurement stored = Backend.api().getMeasurement(site.getRemoteId(), load(measurement).getRemoteId()).execute().body();
        assertEquals(1.5f, stored.getLevel(), 0f);
        assertEquals(4.5f, stored.getEstimatedDischarge(), 0f);
    }

    @Test
    public void aRecreatedLevelScreenStillTakesTheReadyFrame() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setMarkersCoordinates(MeasureScreens.PICKED);
        measurement.save();
        // As on rotation: the screen's saved state, with its fragments, starts a new one.
        Bundle state = new Bundle();
        // The first activity only fills the bundle; the second is set up from that state, with its
        // restored fragments, as after a rotation.
        Robolectric.buildActivity(LevelPickingActivity.class).setup().saveInstanceState(state);
        LevelPickingActivity activity = Robolectric.buildActivity(LevelPickingActivity.class).setup(state).get();
        // Being ready here means the loading view is gone; the level starts at 0.
        MeasureScreens.until(activity, () -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0f, App.getCurrentMeasurement().getLevel(), 0f);
    }

    @Test
    public void draggingTheLevelLinePicksALevelAndProcessesTheVideo() throws Exception {
        // The site with the curve is saved, not uploaded, because this test never uploads the
        // measurement.
        MeasureScreens.withCurve(MeasureScreens.site(true)).save();
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setMarkersCoordinates(MeasureScreens.PICKED);
        measurement.save();
        LevelPickingActivity activity = Robolectric.buildActivity(LevelPickingActivity.class).setup().get();
        LevelPickingFrameView frame = activity.findViewById(R.id.frame_view);
        MeasureScreens.until(activity, frame::isReady);
        shadowOf(Looper.getMainLooper()).idle();
        // At the level of 0 that the ready screen starts with, the channel is dry: no processing.
        activity.findViewById(R.id.fab_process).performClick();
        // At level 0 the process button goes straight to the result screen and saves a discharge
        // of 0, so no DischargeProcessingActivity is started.
        assertEquals(MeasurementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0f, load(measurement).getDischarge(), 0f);
        shadowOf(Looper.getMainLooper()).idle();

        // Dragging to 0.6 m shows the level in cm and the curve's discharge as 720.00 L/s, where
        // the typed 1.5 m above was shown in m and m³/s.
        MeasureScreens.dragLevelTo60cm(frame);
        Screens.screenshot(activity, "level-dragged");
        assertEquals("60.00 cm", text(activity, R.id.water_level));
        assertEquals("720.00 L/s", text(activity, R.id.discharge));
        assertEquals("Level", ((EditText) activity.findViewById(R.id.water_level)).getHint().toString());

        // Now a non-zero level starts DischargeProcessingActivity and saves the level, along with
        // the line's geometry.
        activity.findViewById(R.id.fab_process).performClick();
        assertEquals(DischargeProcessingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DischargeMeasurement saved = load(measurement);
        assertEquals(0.6f, saved.getLevel(), 0f);
        float[] geometry = saved.getLevelGeometry();
        assertTrue("the line lies between the 0.6 and 0.61 m edges", geometry[1] > 64.53 && geometry[1] <= 64.8);
    }
}
