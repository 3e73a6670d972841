package ch.dorvovel.discharge.measure;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.model.DischargeCurve;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.process.level.LevelPickingFrameView;
import ch.dorvovel.discharge.util.DischargeLib;
import ch.dorvovel.discharge.util.TestCredits;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the measurement screens: a signed-in user's site and a back camera. */
final class MeasureScreens {
    /** The image coordinates of four markers as picked on the recorded frame. */
    static final float[] PICKED = {27, 27, 81, 81, 48, 144, 48, 144, 50, 50, 50, 50};

    private MeasureScreens() {
    }

    /** A discharge site of the current organization; processable with a profile and four markers. */
    static Site site(boolean processable) throws IOException {
        Backend.signedInUser();
        Site site = new Site(null, new Long[]{App.getCurrentOrganization().getId()}, "Aare Bern", 46.95, 7.44, 1);
        if (processable) {
            site.setProfile(new Profile(Profile.Type.RECTANGULAR, 12f, 2f, 0f, 0.035f));
            site.setMarkersCoordinates(new float[]{0, 6, 6, 0, 0, 0, 4, 4, 0, 0, 0, 0});
        }
        site.save();
        App.setCurrentSite(site);
        return site;
    }

    /** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Draws the screen as the display does. The frame views (subsampling image views) load their
     * image only when they are drawn.
     */
    static void display(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Displays the screen, as until does, until the condition holds. */
    static void until(Activity activity, BooleanSupplier condition) throws InterruptedException {
        until(() -> {
            display(activity);
            return condition.getAsBoolean();
        });
    }

    /** Gives the site the discharge curve Q = 2 h^2. */
    static Site withCurve(Site site) {
        DischargeCurve curve = new DischargeCurve();
        curve.setType(DischargeCurve.CURVE_TYPE_QUADRATIC);
        curve.setParameters(new float[]{2f, 0f, 0f});
        site.setDischargeCurve(curve);
        return site;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Drags the level line from 0 to 0.6 m on the recorded frame with the PICKED markers. The
     * surfaces rise from the lower markers' line (y 81) at 0 m to the upper ones' (y 27) at the
     * channel depth of 2 m: the 0.6 m edge lies at y 64.8, the 0.61 m edge at 64.53.
     */
    static void dragLevelTo60cm(LevelPickingFrameView frame) {
        PointF line = frame.sourceToViewCoord(96, 81);
        PointF target = frame.sourceToViewCoord(96, 64.7f);
        touch(frame, MotionEvent.ACTION_DOWN, line.x, line.y);
        touch(frame, MotionEvent.ACTION_MOVE, target.x, target.y);
        touch(frame, MotionEvent.ACTION_UP, target.x, target.y);
    }

    /** Uploads the site to the server replacement, as the site screen does. */
    static void upload(Site site) throws IOException {
        site.setRemoteId(Backend.api().uploadSite(site).execute().body().get("site_id").getAsLong());
        site.save();
    }

    /**
     * A measurement as MeasureActivity leaves it after recording (against one granted credit):
     * the video, its first frame as a jpg, saved and current.
     */
    static DischargeMeasurement recorded() throws IOException {
        TestCredits.grant(1);
        DischargeMeasurement measurement = DischargeLib.createDischargeMeasurement();
        measurement.setDeviceOrientation(new float[]{1.54f, 0.13f, 1.45f});
        measurement.setScreenOrientation(90);
        measurement.getVideoFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(measurement.getVideoFile())) {
            out.write(new byte[300000]);
        }
        try (FileOutputStream out = new FileOutputStream(measurement.getImageFile())) {
            frame().compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        measurement.save();
        App.setCurrentMeasurement(measurement);
        return measurement;
    }

    static Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(70, 110, 90));
        return frame;
    }

    /** The back camera, its permission and the camcorder profile that the recorder asks for. */
    static void camera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_TIME_LAPSE_HIGH,
                ShadowCamcorderProfile.createProfile(5, CamcorderProfile.QUALITY_TIME_LAPSE_HIGH, 2, 2,
                        8000000, 30, 1920, 1080, 3, 96000, 48000, 1));
    }

    /** Robolectric's camera never calls back from autoFocus: this one focuses, as a device does. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Override
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            super.autoFocus(callback);
            new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, camera));
        }
    }

    /** The accelerometer of a phone held upright, facing the river. */
    static void holdUpright() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0.3f, 9.7f, 1.2f}).build(), accelerometer);
    }

    /**
     * Robolectric's recorder writes no file: on stop this one writes the bytes of a video, as the
     * device's recorder does, and the frame that a retriever reads from it.
     */
    @Implements(MediaRecorder.class)
    public static class FileWritingRecorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[300000]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, frame());
        }
    }
}
