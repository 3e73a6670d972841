package ch.dorvovel.discharge.measure;

import android.content.Intent;
import android.os.Looper;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.ui.sites.SiteDetailsActivity;
import ch.dorvovel.discharge.util.TestCredits;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a measurement video at a site. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MeasureScreens.FileWritingRecorder.class, MeasureScreens.FocusingCamera.class})
public class MeasureTest {
    @Before
    public void setUp() {
        MeasureScreens.camera();
    }

    @After
    public void tearDown() {
        TestCredits.grant(0);
    }

    private MeasureActivity recordAtSite() throws Exception {
        SiteDetailsActivity details = Robolectric.buildActivity(SiteDetailsActivity.class).setup().get();
        details.findViewById(R.id.fab_measure).performClick();
        Intent measure = shadowOf(details).getNextStartedActivity();
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class, measure).setup().get();
        MeasureScreens.holdUpright();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        return activity;
    }

    @Test
    public void withoutACreditTheScreenSaysNoMoreMeasurements() throws Exception {
        MeasureScreens.site(true);
        MeasureActivity activity = recordAtSite();
        String message = activity.getString(R.string.msg_measure_no_more_measurements);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(activity).contains(message));
        assertEquals(null, App.getCurrentMeasurement());
    }

    @Test
    public void recordsAVideoAndGoesOnToTheMarkers() throws Exception {
        MeasureScreens.site(true);
        TestCredits.grant(1);
        MeasureActivity activity = recordAtSite();
        Screens.screenshot(activity, "measure-recording");
        Thread.sleep(5000);
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MarkersPickingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DischargeMeasurement measurement = App.getCurrentMeasurement();
        assertTrue(measurement.getVideoFile().isFile());
        assertTrue(measurement.getImageFile().isFile());
        assertEquals(1, measurement.getSite().dischargeMeasurements().size());
    }
}
