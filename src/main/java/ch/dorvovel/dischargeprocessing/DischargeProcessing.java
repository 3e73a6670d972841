package ch.dorvovel.dischargeprocessing;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DischargeProcessing {

    private static final String LOG_TAG = DischargeProcessing.class.getSimpleName();
    private static volatile DischargeProcessing instance = null;
    public static final Date BUILD_DATE = BuildInfo.BUILD_DATE;

    /** The callback receiving the processing events. */
    private ProcessingCallback callback;
    /** The handler to execute actions on the main thread. */
    private Handler mainHandler;
    /** The list of registered {@link ProcessingStatusListener}. */
    private List<ProcessingStatusListener> statusListeners;
    /** The pointer to the native object. */
    private static int nativeAddress = 0;

    static {
        String dateString = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(BuildInfo.BUILD_DATE);
        Log.i(LOG_TAG, String.format("Version: %s (%d) built on %s", "1.1.0", 32, dateString));

        // Libraries load in this order so each is present before the libraries loaded after it;
        // keep dischargeprocessing last.
        System.loadLibrary("c++_shared");

        // FFmpeg
        System.loadLibrary("avutil-54");
        System.loadLibrary("swscale-3");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");

        // libjpeg
        System.loadLibrary("jpeg");

        // libffts
        System.loadLibrary("ffts-0");

        // project library
        System.loadLibrary("dischargeprocessing");

    }

    private DischargeProcessing() {
        // Do nothing
    }

    /**
     * @return The {@link DischargeProcessing} instance.
     */
    public static DischargeProcessing getInstance() {
        // Double-checked locking; the volatile instance keeps another thread from seeing a
        // half-built object.
        if (instance == null) {

            synchronized (DischargeProcessing.class) {
                if (instance == null) {
                    instance = new DischargeProcessing();
                    // Native state is reset and initialized once for each new instance, including
                    // after release().
                    nativeAddress = 0;
                    jniInitNative();
                }
            }
        }

        return instance;
    }

    /**
     * @param progress The progress sent by a {@link DischargeProcessing.ProcessingTask}.
     */
    private void notifyProgress(float progress) {
        // Runs on the main thread; callback was checked as non-null before the post.
        callback.onProgress(progress);
    }

    /**
     * @param state The new processing status.
     */
    private void notifyStatus(int state) {
        // Runs on the main thread and notifies every registered listener.
        for (ProcessingStatusListener statusListener : statusListeners) {
            statusListener.onStatus(state);
        }
    }

    /**
     * Clean up the native object and drop the instance.
     */
    public static void release() {
        // Frees native state; the next getInstance() creates a new instance and calls
        // jniInitNative again.
        if (instance != null) {
            jniCleanNative();

            instance = null;
        }
    }

    /**
     * @return The main Handler to run on the main thread.
     */
    private Handler getMainHandler() {
        // Created lazily on first use and bound to the main looper, so progress and status events
        // reach callers on the UI thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * @param calibration The object containing all the camera calibration data.
     * @return {@code true} if the camera was successfully calibrated.
     */
    private native boolean jniCalibrateCamera(CameraCalibration calibration);

    /**
     * Ask to cancel all computations.
     */
    private native void jniCancel();

    /**
     * Free the native object.
     */
    private static native void jniCleanNative();

    /**
     * @return The computed data.
     */
    private native ProcessingResult jniComputeDisplacement();

    /**
     * @return The computed data.
     */
    private native ProcessingResult jniComputeFlowData(float density);

    /**
     * @return The current {@link ProcessingStatus}.
     */
    private native int jniGetStatus();

    /**
     * @return A map associating time to a list of water surfaces.
     */
    private native WaterSurfaceMap jniGetWaterLevelMap();

    /**
     * Initialize the native fields of the class.
     */
    private static native void jniInitNative();

    /**
     * Reset the state of the native processing.
     */
    private native void jniReset();

    /**
     * Set the video to be used for displacement.
     *
     * @param videoPath The path of the video.
     * @param videoRotation The rotation factor of the video, see {@link VideoData#getRotation()}.
     */
    private native void jniSetDisplacementMeasurement(String videoPath, int videoRotation);

    /**
     * Set the video to be used for the flow computation.
     *
     * @param videoPath The path of the video.
     * @param videoRotation The rotation factor of the video, see {@link VideoData#getRotation()}.
     * @param channelGeometry Object holding all the information related to the geometry of the channel.
     *
     */
    private native void jniSetMeasurement(String videoPath, int videoRotation,
                                          ChannelGeometry channelGeometry);

    /**
     * @param progress The current progress by a {@link DischargeProcessing.ProcessingTask}.
     */
    private void onProgressUpdate(final float progress) {
        // Progress is dropped when no callback is set.
        if (callback == null) {
            return;
        }

        getMainHandler().post(() -> notifyProgress(progress));
    }

    /**
     * @param state The new state of the flow measurement.
     */
    private void onStatusChanged(final int state) {
        // Status changes are dropped until a listener is added.
        if (statusListeners == null) {
            return;
        }

        getMainHandler().post(() -> notifyStatus(state));
    }

    /**
     * Run the flow computation using the given callback.
     *
     * @param filterWidth The value passed to the native flow computation.
     * @param callback A callback receiving the process status and returned data.
     */
    public final void startFlowComputation(float filterWidth, ProcessingCallback callback) {
        // The task reads this field when it reports, so a later start sends events for a running
        // task to the newer callback.
        this.callback = callback;

        onProgressUpdate(0);
        // A non-null parameter array selects the flow computation; only its first element is used.
        new ProcessingTask().execute(filterWidth);
    }

    /**
     * Set the video to be used for displacement.
     * @param videoData object holding the video information.
     */
    public final void setDisplacementMeasurement(VideoData videoData) {
        jniSetDisplacementMeasurement(videoData.getPath(), videoData.getRotation());
    }

    /**
     * Set geometry of channel and video path.
     *
     * @param videoData object holding rotation and path of the video information.
     * @param channelGeometry Object holding all the information related to the geometry of the channel.
     */
    public final void setMeasurement(VideoData videoData,
                                     ChannelGeometry channelGeometry) {
        jniSetMeasurement(videoData.getPath(), videoData.getRotation(), channelGeometry);
    }

    /**
     * Add the given {@link ProcessingStatusListener} to the list of listeners.
     *
     * @param statusListener The new {@link ProcessingStatusListener} to be notified of changes.
     */
    public final void addStatusListener(ProcessingStatusListener statusListener) {
        if (statusListeners == null) {
            statusListeners = new ArrayList<>();
        }

        statusListeners.add(statusListener);

        // The current status is posted right away, so the new listener starts with it. Every other
        // listener gets that status again.
        onStatusChanged(jniGetStatus());
    }

    /**
     * Run the displacement process using the given callback.
     *
     * @param callback A callback receiving the displacement process status and returned data.
     */
    public final void startDisplacementComputation(ProcessingCallback callback) {
        this.callback = callback;

        onProgressUpdate(0);
        // A null parameter array selects the displacement computation
        new ProcessingTask().execute((Float[]) null);
    }

    /**
     * @param calibration The camera calibration data.
     * @return {@code True} if the camera was successfully calibrated.
     */
    public final boolean calibrateCamera(CameraCalibration calibration) {
        return jniCalibrateCamera(calibration);
    }

    /**
     * Reset the flow estimation data.
     */
    public final void reset() {
        jniReset();
    }

    /**
     * @return A map associating time to a list of water surfaces.
     */
    public final WaterSurfaceMap getWaterSurfaceMap() {
        return jniGetWaterLevelMap();
    }

    /**
     * Ask to cancel all computations.
     */
    public final void cancel() {
        jniCancel();
    }

    /**
     * @return The current {@link ProcessingStatus}.
     */
    public final int getStatus() {
        return jniGetStatus();
    }

    final class ProcessingTask extends AsyncTask<Float, Float, ProcessingResult> {

        private Exception error;

        /**
         * @param filterWidth The optional flow computation parameter.
         * @return The computed data.
         */
        private ProcessingResult compute(Float... filterWidth) {
            try {
                // Null selects jniComputeDisplacement; a non-null array runs jniComputeFlowData
                // with element 0.
                if (filterWidth != null) {
                    return jniComputeFlowData(filterWidth[0]);
                } else {
                    return jniComputeDisplacement();
                }
            } catch (Exception exception) {
                // The error is kept for onPostExecute, which reports it through onError instead of
                // throwing.
                error = exception;

                return null;
            }
        }

        @Override
        protected final ProcessingResult doInBackground(Float... filterWidth) {
            return compute(filterWidth);
        }

        @Override
        protected final void onCancelled() {
            // A cancelled task is reported the same way as the native CANCELLED status.
            callback.onCancelled();
        }

        @Override
        protected final void onPostExecute(ProcessingResult data) {
            // A thrown exception takes precedence over the native status.
            if (error != null) {
                callback.onError();

                return;
            }

            // On success the native status decides: only FINISHED delivers data, CANCELLED calls
            // onCancelled, and ERROR or any other value calls onError.
            int status = DischargeProcessing.this.getStatus();
            switch (status) {
                case ProcessingStatus.ERROR: {
                    callback.onError();

                    break;
                }

                case ProcessingStatus.READY:
                case ProcessingStatus.PREPARING:
                case ProcessingStatus.PROCESSING:
                case ProcessingStatus.CANCELLING:
                default: {
                    callback.onError();

                    break;
                }

                case ProcessingStatus.CANCELLED: {
                    callback.onCancelled();
                    break;
                }

                case ProcessingStatus.FINISHED: {
                    callback.onFinished(data);

                    break;
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the main thread before doInBackground, so callback must already be set by a
            // start method.
            callback.onStart();
        }

        @Override
        protected final void onProgressUpdate(Float... progress) {
        }

    }

}
