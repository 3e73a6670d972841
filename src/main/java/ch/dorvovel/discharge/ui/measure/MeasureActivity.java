/*
 * Shows a camera preview with exposure and torch controls and records a short discharge video. A
 * fab tap starts a three-second RecordCountdown, which calls startRecording; that may autofocus
 * first and then runs RecordTask, which creates the measurement, prepares a MediaRecorder, records
 * for five seconds, stores the first frame as an image, saves the measurement and, back on the
 * main thread, opens the next screen. The camera is opened in onStart through setupCamera and
 * released in onStop, and the recorder holds it only between prepareRecorder and stopRecording.
 * The camera, recorder, task, measurement and recording flag are shared by the activity, its task
 * and the listener classes, which reach the package-private fields directly.
 */
package ch.dorvovel.discharge.ui.measure;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.helpers.CameraFocusView;
import ch.dorvovel.discharge.ui.helpers.CameraPreview;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.util.CameraSizes;
import ch.dorvovel.discharge.util.DeviceOrientationSensor;
import ch.dorvovel.discharge.util.DischargeLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class MeasureActivity extends DrawerActivity
        implements SeekBar.OnSeekBarChangeListener, MediaRecorder.OnInfoListener {

    private static final String TAG = MeasureActivity.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult to resume setupCamera after the camera
     * permission prompt.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 7001;
    @BindView(R.id.layout_main)
    ViewGroup layoutMain;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.layout_camera)
    ViewGroup layoutCamera;
    @BindView(R.id.camera_holder)
    FrameLayout cameraHolder;
    @BindView(R.id.camera_unavailable)
    ViewGroup cameraUnavailable;
    @BindView(R.id.txt_countdown)
    TextView txtCountdown;
    @BindView(R.id.info_text)
    TextView infoText;
    @BindView(R.id.info_window)
    LinearLayout infoWindow;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.layout_exposure)
    ViewGroup layoutExposure;
    @BindView(R.id.seek_exposure)
    SeekBar seekExposure;

    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Null before setupCamera opens it and after onStop releases it; onProgressChanged and
     * updateMenuItems check for null, while the recording path expects it open.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private CameraFocusView cameraOverlay;
    private DischargeMeasurement measurement;
    /**
     * Replaced on each startRecording and cleared by stopRecording; onAutoFocus executes it only
     * while it is still PENDING.
     */
    private MeasureActivity.RecordTask recordTask;
    /**
     * Non-null only from prepareRecorder until stopRecording; during that time the camera is
     * unlocked for the recorder.
     */
    private MediaRecorder recorder;
    private MediaActionSound startSound;
    private MediaActionSound stopSound;
    private DeviceOrientationSensor orientationSensor;
    private OrientationEventListener orientationListener;
    private Menu menu;
    /**
     * True from RecordTask.onPreExecute until onPostExecute or onCancelled; it makes start ignore
     * taps and makes back cancel the recording.
     */
    private boolean recording;
    /**
     * Set by FabRotationListener to 0, -90, 180 or 90; start allows recording only at 0.
     */
    int deviceRotation = 0;

    private static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns null instead of throwing when Camera.open fails; setupCamera then leaves the camera
     * layout hidden.
     */
    private static Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception ignored) {
        }
        return camera;
    }

    /**
     * Called by RecordCountdown when it finishes, with the camera open. Both branches end in
     * recordTask.execute, directly or through onAutoFocus.
     */
    final void startRecording() {

        final Camera.Parameters parameters = camera.getParameters();
        recordTask = new MeasureActivity.RecordTask();

        List<Camera.Area> focusAreas = null;
        // An exception from getFocusAreas is treated the same as having no focus areas.
        try {
            focusAreas = parameters.getFocusAreas();
        } catch (Exception ignored) {
        }

        // Autofocus runs first only in continuous-video or auto focus mode with no focus areas
        // set; any other mode, or focus areas already present, starts the task at once.
        if ((parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
                parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) &&
                focusAreas == null) {
            // The parameters read above are handed to onAutoFocus so a failed continuous focus can
            // be retried in auto mode.
            camera.autoFocus((success, cam) -> onAutoFocus(parameters, success, cam));
        } else {
            recordTask.execute(null, null, null);
        }
    }

    /**
     * Can be called more than once, since each step checks for null. Reset comes before release,
     * and lock takes the camera back after prepareRecorder unlocked it, so the camera must still
     * be open here; onStop calls this before releasing the camera.
     */
    private void stopRecording() {
        if (recordTask != null) {
            recordTask.cancel(true);
            recordTask = null;
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /**
     * Runs on the RecordTask thread. MediaRecorder needs this order: unlock and attach the camera,
     * set the source, then profile, output file and preview surface, then prepare. Any failure
     * shows an error and calls stopRecording, which releases the recorder and relocks the camera.
     */
    private boolean prepareRecorder() {

        final float aspectRatio = CameraSizes.getScreenAspectRatio(this);
        final int size = App.getCurrentSite().getVideoResolution();
        // The site's resolution setting and the screen aspect ratio choose the frame size that
        // replaces the profile's own.
        final Camera.Size videoSize = CameraSizes.chooseVideoSize(camera, size, aspectRatio);

        try {
            recorder = new MediaRecorder();
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Tells players to rotate the video by 90 degrees, matching the screen orientation
            // stored in createMeasurement.
            recorder.setOrientationHint(90);
            final CamcorderProfile profile =
                    CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
            profile.videoFrameWidth = videoSize.width;
            profile.videoFrameHeight = videoSize.height;
            recorder.setProfile(profile);
            recorder.setOutputFile(measurement.getVideoFile().getPath());
            recorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
            recorder.prepare();
        } catch (IllegalStateException e) {
            Notifier.showError(layoutMain, R.string.msg_record_video_failed);
            stopRecording();
            return false;
        } catch (IOException e) {
            Notifier.showError(layoutMain, R.string.msg_record_video_cannot_create_file);
            stopRecording();
            return false;
        }
        return true;
    }

    /**
     * Also runs on the RecordTask thread. The tilt angles fill a three-element array that starts
     * as zeros. Because RuntimeException is caught first, every unchecked failure, including one
     * from createDischargeMeasurement, shows the no-more-measurements message; only checked
     * exceptions reach the generic error.
     */
    private boolean createMeasurement() {
        try {
            final float[] oris = {0, 0, 0};
            orientationSensor.getTiltAngles(oris);
            measurement = DischargeLib.createDischargeMeasurement();
            measurement.setDeviceOrientation(oris);
            measurement.setScreenOrientation(90);
            measurement.setCameraParameters(camera.getParameters().flatten());
        } catch (RuntimeException e) {
            Notifier.showInfo(layoutMain, R.string.msg_measure_no_more_measurements);
            return false;
        } catch (Exception e) {
            Notifier.showError(layoutMain, R.string.msg_measure_error);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While recording, back cancels the task instead of leaving; onCancelled then resets the
        // UI and deletes the measurement's files.
        if (this.recording) {
            recordTask.cancel(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);
        ButterKnife.bind(this);

        toolbar.setTitle(App.getCurrentSite().getName());
        setSupportActionBar(toolbar);

        progressBar.getProgressDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekExposure.setOnSeekBarChangeListener(this);

        // Both sounds are loaded here so RecordTask only has to play them; onDestroy releases
        // them.
        startSound = new MediaActionSound();
        startSound.load(MediaActionSound.START_VIDEO_RECORDING);
        stopSound = new MediaActionSound();
        stopSound.load(MediaActionSound.STOP_VIDEO_RECORDING);

        orientationSensor = new DeviceOrientationSensor(this);

        final Toast toast = Toast.makeText(this, R.string.msg_measure_tap_to_focus, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // The activity is passed both as the owner of fab and deviceRotation and as the Context;
        // onStart enables the listener and onStop disables it.
        orientationListener = new FabRotationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for updateMenuItems, which needs both this menu and an open camera and may run from
        // here or from setupCamera.
        this.menu = menu;
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_measure, menu);
        updateMenuItems();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startSound.release();
        stopSound.release();
        orientationSensor.release();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Any recorder info event, whatever its code, cancels the current recording.
        recordTask.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Camera.Parameters parameters;

        final int id = item.getItemId();
        switch (id) {
            case R.id.action_exposure:
                // The exposure item toggles the seek bar panel; its icon is drawn at alpha 255
                // when checked and 138 otherwise, the same values updateMenuItems applies.
                item.setChecked(!item.isChecked());
                layoutExposure.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                item.getIcon().setAlpha(item.isChecked() ? 255 : 138);
                return true;
            case R.id.action_flash:
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ?
                        R.drawable.ic_flash_on_white_24dp : R.drawable.ic_flash_off_white_24dp);

                // The torch mode changes only when the camera lists FLASH_MODE_TORCH; the item's
                // checked state and icon flip either way.
                final boolean torch = item.isChecked();
                parameters = camera.getParameters();
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The 0-based progress is offset by the minimum compensation: with a range of -12 to 12,
        // progress 12 sets compensation 0. The setProgress call in setupCamera also lands here,
        // and a closed camera is skipped.
        if (camera == null) {
            return;
        }
        final Camera.Parameters params = camera.getParameters();
        params.setExposureCompensation(params.getMinExposureCompensation() + progress);
        camera.setParameters(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Only the first result is checked because only the camera permission is requested; on
            // denial the camera stays closed until the next onStart asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupCamera();
            }
        }
    }

    /**
     * setupCamera opens the camera on every start, and onStop releases it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Where orientation cannot be detected the listener stays off and deviceRotation is never
        // updated.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        setupCamera();
    }

    /**
     * Each step can stop early: missing permission starts an asynchronous request whose grant
     * calls this again, and a missing camera feature or a failed open leaves the camera layout
     * hidden.
     */
    private void setupCamera() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CAMERA);
            return;
        }

        if (!hasCamera(this)) {
            return;
        }

        camera = openCamera();
        if (camera == null) {
            return;
        }

        layoutCamera.setVisibility(View.VISIBLE);
        cameraPreview = new CameraPreview(this, camera);
        cameraOverlay = new CameraFocusView(this, camera);
        // The overlay is added after the preview so the FrameLayout draws it on top.
        cameraHolder.addView(cameraPreview);
        cameraHolder.addView(cameraOverlay);
        // Registered only once the camera is open; onStop unregisters it.
        orientationSensor.register();

        final Camera.Parameters parameters = camera.getParameters();
        // The seek range is max minus min compensation: -12 to 12 gives max 24, and a current
        // compensation of 0 gives progress 12.
        seekExposure.setMax(parameters.getMaxExposureCompensation() - parameters.getMinExposureCompensation());
        seekExposure.setProgress(parameters.getExposureCompensation() - parameters.getMinExposureCompensation());

        // The menu may already exist, so its items are updated now that the camera is open.
        updateMenuItems();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();

        orientationListener.disable();

        // Recording stops before the camera is released, since stopRecording relocks it;
        // cancelling the task also leads onCancelled to discard the measurement.
        stopRecording();
        if (camera != null) {
            try {
                // Errors from cancelAutoFocus are ignored so the camera is still released.
                camera.cancelAutoFocus();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
        // The views are removed so the next onStart adds new ones for the newly opened camera.
        cameraHolder.removeView(cameraPreview);
        cameraHolder.removeView(cameraOverlay);
        layoutCamera.setVisibility(View.GONE);
        orientationSensor.unregister();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @OnClick(R.id.fab)
    public void start() {

        // Taps during a recording, or while the device is not upright, start no countdown.
        if (recording == true) {
            return;
        }

        if (deviceRotation != 0) {
            Notifier.showInfo(layoutMain, R.string.msg_measure_orientation_not_supported);
            return;
        }

        // The first digit is set before the timer starts; RecordCountdown updates it each second
        // and calls startRecording when it finishes.
        txtCountdown.setText("3");
        txtCountdown.setVisibility(View.VISIBLE);

        final RecordCountdown countdown = new RecordCountdown(this, 3100, 1000);
        countdown.start();
    }

    /**
     * Called from both onCreateOptionsMenu and setupCamera, since either may run first. It does
     * nothing until both the menu and the camera exist.
     */
    private void updateMenuItems() {

        if (menu == null || camera == null) {
            return;
        }

        final Camera.Parameters parameters = camera.getParameters();
        final MenuItem exposure = menu.findItem(R.id.action_exposure);
        final MenuItem flash = menu.findItem(R.id.action_flash);

        // Exposure is offered only if compensation can go below or above zero; a camera reporting
        // 0 and 0 offers none.
        final boolean exposable = parameters.getMinExposureCompensation() < 0 ||
                parameters.getMaxExposureCompensation() > 0;
        exposure.setVisible(exposable);
        // Reapplies the item's checked state to its icon and to the panel, so both match after the
        // camera is reopened.
        exposure.getIcon().setAlpha(exposure.isChecked() ? 255 : 138);
        layoutExposure.setVisibility(exposure.isChecked() ? View.VISIBLE : View.GONE);

        final List<String> flashModes = parameters.getSupportedFlashModes();
        // A null list of flash modes hides the torch item.
        flash.setVisible(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    private void onAutoFocus(Camera.Parameters parameters, boolean success, Camera cam) {


        // Returns when stopRecording has cleared the task or the task has already started, so a
        // late focus callback never starts a second recording.
        if (recordTask == null ||
                recordTask.getStatus() != AsyncTask.Status.PENDING) {
            return;
        }

        // when continuous focus failed, retry once with auto focus
        if (!success && parameters.getFocusMode()
                .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // startRecording builds a new RecordTask and reads the parameters again; with the mode
            // now auto, a second failure takes the else branch and records. If switching modes
            // throws, recording starts with the current focus.
            try {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                cam.setParameters(parameters);
                startRecording();
                return;
            } catch (Exception e) {
                recordTask.execute(null, null, null);
            }
        } else {
            recordTask.execute(null, null, null);
        }
    }

    /**
     * Carries out one recording: recordVideo runs in the background, the other callbacks on the
     * main thread, and its Boolean result says whether a measurement was saved.
     */
    final class RecordTask extends AsyncTask {

        private MeasureActivity activity;

        RecordTask() {
            activity = MeasureActivity.this;
        }

        /**
         * Each failure shows its own message and returns false, after which onPostExecute only
         * resets the UI.
         */
        private Boolean recordVideo() {

            if (!activity.createMeasurement()) {
                return false;
            }

            final File videoFile = activity.measurement.getVideoFile();
            final File folder = videoFile.getParentFile();
            // mkdirs returns false when the folder already exists, so isDirectory accepts an
            // existing folder.
            final boolean created = folder.mkdirs() || folder.isDirectory();
            if (!created) {
                Notifier.showError(activity.layoutMain, R.string.msg_record_video_cannot_create_folder);
                return false;
            }

            if (!activity.prepareRecorder()) {
                return false;
            }

            try {
                activity.recorder.start();
                activity.startSound.play(MediaActionSound.START_VIDEO_RECORDING);
            } catch (IllegalStateException e) {
                Notifier.showError(activity.layoutMain, R.string.msg_record_video_failed);
                stopRecording();
                return false;
            }

            // Polls every 20 ms for five seconds, publishing the elapsed percentage: 1250 ms in,
            // 3750 ms are left and progress is 100 * 1250 / 5000 = 25. cancel(true) interrupts the
            // sleep, which also ends the loop with false.
            final long start = 5000; // milliseconds to record
            Date dt = new Date();
            final Date then = new Date(dt.getTime() + start);

            while (dt.before(then)) {
                if (isCancelled()) {
                    return false;
                }
                final long left = then.getTime() - dt.getTime();
                final long progress = 100 * (start - left) / start;
                publishProgress(new Integer[]{(int) progress});
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return false;
                }
                dt = new Date();
            }

            // A cancel arriving just as the loop ends still skips stopping and saving; onCancelled
            // does the cleanup.
            if (isCancelled()) {
                return false;
            }

            // stop finishes the file; the recorder itself is released later by stopRecording in
            // onPostExecute.
            activity.recorder.stop();
            activity.stopSound.play(MediaActionSound.STOP_VIDEO_RECORDING);

            try {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(activity.measurement.getVideoFile().getPath());
                // The frame at time 0 is stored as a JPEG at quality 70 for the measurement's
                // image. An image file that cannot be created or written is handled: the video is
                // deleted and nothing is saved.
                final Bitmap bitmap = retriever.getFrameAtTime(0);
                retriever.release();
                final FileOutputStream os = new FileOutputStream(activity.measurement.getImageFile());
                final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                final int quality = 70; // 70%
                final boolean written = bitmap.compress(format, quality, os);
                os.close();
                if (!written) throw new IOException("JPEG compression failed");
            } catch (IOException e) {
                activity.measurement.getVideoFile().delete();
                Notifier.showError(activity.layoutMain, R.string.msg_measure_discharge_video_save_failed);
                return false;
            }

            // The measurement is saved before it becomes current and before its date is stored as
            // the user's last measurement.
            activity.measurement.save();
            App.setCurrentMeasurement(activity.measurement);
            App.getCurrentUser().setLastMeasurement(activity.measurement.getDate());
            App.getCurrentUser().save();

            return true;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return recordVideo();
        }

        @Override
        protected final void onCancelled() {

            // Returns if the task never left PENDING, leaving the UI and files untouched.
            if (getStatus() == Status.PENDING) {
                return;
            }

            activity.recording = false;
            activity.progressBar.setProgress(0);
            activity.infoWindow.setVisibility(View.GONE);

            activity.stopRecording();
            final Toast toast = Toast.makeText(activity, R.string.msg_measure_recording_canceled, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Files are always removed; the stored record is deleted only when it has an id.
            activity.measurement.deleteFiles();
            if (activity.measurement.getId() != null) {
                activity.measurement.delete();
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean from recordVideo; the UI and recorder are reset whether or
            // not it succeeded.
            boolean success = (Boolean) result;
            activity.recording = false;
            activity.progressBar.setProgress(0);
            activity.infoWindow.setVisibility(View.GONE);

            activity.stopRecording();
            if (success) {

                android.support.util.DischargeUtils.logEvent(activity, "measurement_taken");

                // Success leads to the measurements list when the measurement cannot be processed,
                // to marker picking when its site can, and otherwise to a dialog explaining why
                // the site cannot.
                if (!activity.measurement.canBeProcessed()) {
                    final Intent intent = new Intent(activity, MeasurementActivity.class);
                    activity.startActivity(intent);
                    return;
                }

                if (activity.measurement.getSite().canBeProcessed()) {
                    final Intent intent = new Intent(activity, MarkersPickingActivity.class);
                    activity.startActivity(intent);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_displacement_black_24dp)
                            .setTitle(R.string.msg_site_title)
                            .setPositiveButton(R.string.action_process_displacement, (dialogInterface, i) -> {
                                startProcessing(dialogInterface, i);
                            })
                            .setNegativeButton(R.string.action_cancel, (dialogInterface, i) -> {
                                openMeasurements(dialogInterface, i);
                            })
                            .create();
                    // The reason is chosen in order: invalid profile first, then no marker
                    // coordinates, otherwise processing unavailable; a valid profile with zero
                    // markers shows the not-calibrated message.
                    final int invalid = !activity.measurement.getSite().isProfileValid() ?
                            R.string.msg_site_profile_invalid :
                            activity.measurement.getSite().getMarkersCoordinates().length == 0 ?
                                    R.string.msg_site_not_calibrated :
                                    R.string.msg_site_processing_unavailable;
                    final String message = activity.getString(invalid) + "\n\n" +
                            activity.getString(R.string.msg_site_processing_options);
                    dialog.setMessage(message);
                    dialog.show();
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            activity.recording = true;
            activity.infoWindow.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // The cast holds because recordVideo publishes Integer arrays.
            Integer[] vals = (Integer[]) values;
            activity.progressBar.setProgress(vals[0]);
        }
    }

    private void openMeasurements(DialogInterface dialogInterface, int i) {
        final Intent intent = new Intent(this, MeasurementActivity.class);
        startActivity(intent);
    }

    private void startProcessing(DialogInterface dialogInterface, int i) {

        // Earlier processing results and sync statuses are cleared before the processing screen
        // opens.
        measurement.clearProcessingResults();
        measurement.resetSyncStatuses();
        final Intent intent = new Intent(this, DischargeProcessingActivity.class);
        startActivity(intent);
    }
}
