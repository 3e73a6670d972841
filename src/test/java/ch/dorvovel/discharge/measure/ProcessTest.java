package ch.dorvovel.discharge.measure;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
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
    @After
    public void tearDown() {
        TestCredits.grant(0);
    }

    private static DischargeMeasurement load(DischargeMeasurement measurement) {
        return DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void picksTheFourMarkersAndGoesOnToTheLevel() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        MarkersPickingActivity activity = Robolectric.buildActivity(MarkersPickingActivity.class).setup().get();
        View frame = activity.findViewById(R.id.frame_view);
        MeasureScreens.until(activity, () -> ((com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) frame).isReady());
        shadowOf(Looper.getMainLooper()).idle();

        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        touch(frame, MotionEvent.ACTION_MOVE, 30, 25);
        touch(frame, MotionEvent.ACTION_UP, 30, 25);
        for (int step = 2; step <= 6; step++) {
            activity.findViewById(R.id.fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.screenshot(activity, "markers");

        assertEquals(LevelPickingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        float[] markers = load(measurement).getMarkersCoordinates();
        assertEquals(12, markers.length);
        assertTrue("the dragged marker moved right and down", markers[4] > 48 && markers[0] > 27);
        assertEquals(50f, markers[9], 0f);
    }

    @Test
    public void withoutWaterSurfacesTheLevelScreenOffersTheDisplacement() throws Exception {
        MeasureScreens.site(true);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        measurement.setMarkersCoordinates(new float[]{27, 27, 81, 81, 48, 144, 48, 144, 50, 50, 50, 50});
        measurement.save();
        LevelPickingActivity activity = Robolectric.buildActivity(LevelPickingActivity.class).setup().get();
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
        measurement.setMarkersCoordinates(new float[]{27, 27, 81, 81, 48, 144, 48, 144, 50, 50, 50, 50});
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

    @Test
    public void processesOnlyTheDisplacementWhenTheSiteCannotBeProcessed() throws Exception {
        MeasureScreens.site(false);
        DischargeMeasurement measurement = MeasureScreens.recorded();
        DischargeProcessingActivity activity = Robolectric.buildActivity(DischargeProcessingActivity.class).setup().get();
        MeasureScreens.until(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);

        DischargeMeasurement saved = load(measurement);
        assertNotNull(saved.getProcessedDate());
        assertNull(saved.getLevel());
    }
}
