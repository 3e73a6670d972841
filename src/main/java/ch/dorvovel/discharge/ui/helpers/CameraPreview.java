/*
 * Sizes a SurfaceView from the chosen video size and runs the camera preview on it. The
 * constructor picks the video size and registers for surface callbacks. onMeasure sets the height
 * from that size and picks the nearest supported preview size. surfaceChanged stops the preview,
 * applies that size, a 90-degree display orientation and the best available focus, scene and
 * stabilization settings, then restarts it. The screen is kept on from surfaceCreated until
 * surfaceDestroyed.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.util.CameraSizes;

import java.io.IOException;
import java.util.List;

/**
 * Properly resize the camera preview to fill the whole screen while keeping the correct aspect ratio.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();
    private SurfaceHolder holder;
    private android.hardware.Camera camera;
    private Camera.Size videoSize;
    private Camera.Size previewSize;
    private List<Camera.Size> supportedPreviewSizes;
    public CameraPreview(Activity activity, android.hardware.Camera camera) {
        super(activity);
        this.camera = camera;
        // Read once here; onMeasure picks from this list on every measure pass.
        supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

        // compute camera preview size from video dimensions and aspect ratio
        float displayAspectRatio = CameraSizes.getScreenAspectRatio(activity);
        this.videoSize = CameraSizes.chooseVideoSize(camera, App.getCurrentSite().getVideoResolution(), displayAspectRatio);

        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get frame size
        float ratio = (float) videoSize.width / (float) videoSize.height;
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height is width times video width over height, because the preview is turned 90 degrees;
        // for example, 1280x720 at width 720 gives height 1280.
        int height = (int) (width * ratio);

        setMeasuredDimension(width, height);

        // choose the supported preview size closest to the measured size
        previewSize = CameraSizes.chooseClosestSize(supportedPreviewSizes, width, height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() == null) {
            return;
        }

        // stop preview before making changes
        try {
            // Any exception while stopping is ignored, so the new parameters are still applied.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore
        }

        Camera.Parameters params = camera.getParameters();

        // previewSize is only set in onMeasure, so this relies on a measure pass having run before
        // the surface changes.
        params.setPreviewSize(previewSize.width, previewSize.height);

        // set preview rotation (90° from landscape)
        camera.setDisplayOrientation(90);

        // set camera properties
        List<String> focusModes = params.getSupportedFocusModes();
        // Priority is extended depth of field, then continuous video, then auto; if none is
        // supported, the camera keeps its current mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // set <scene mode> according to features available
        List<String> sceneModes = params.getSupportedSceneModes();
        // Null here means the camera has no scene modes; beach wins over landscape, and otherwise
        // the scene mode is left as it is.
        if (sceneModes != null) {
            // get available scene modes
            if (sceneModes.contains(Camera.Parameters.SCENE_MODE_BEACH)) {
                // optimize for beach
                params.setSceneMode(Camera.Parameters.SCENE_MODE_BEACH);
            } else if (sceneModes.contains(Camera.Parameters.SCENE_MODE_LANDSCAPE)) {
                // optimize for landscape
                params.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE);
            }
        }

        if (params.isVideoStabilizationSupported()) {
            // stabilize video if available
            params.setVideoStabilization(true);
        }

        new StringBuilder("Camera preview size is ").append(params.getPreviewSize().width).append("x").append(params.getPreviewSize().height);
        new StringBuilder("Camera scene mode is ").append(params.getSceneMode());
        new StringBuilder("Camera focus mode is ").append(params.getFocusMode());
        new StringBuilder("Camera video stabilization is ").append(params.getVideoStabilization() ? "enabled" : "disabled");

        // Every setting above is applied in this one call, before the preview restarts.
        camera.setParameters(params);

        // start preview
        try {
            // The preview restarts on the same holder; a failure is caught so the callback still
            // returns normally.
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
        } catch (Exception e) {
            new StringBuilder("Error starting camera preview: ").append(e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // camera preview
        try {
            camera.setPreviewDisplay(holder);
            // Starts the preview as soon as the surface exists; surfaceChanged, which follows,
            // stops it and restarts it with the chosen settings.
            camera.startPreview();

            // prevent screen dimming during preview
            setKeepScreenOn(true);
        } catch (IOException e) {
            new StringBuilder("Error setting camera preview: ").append(e.getMessage());
        }
    }

    /**
     * Only the keep-screen-on flag is undone here; the preview itself is not stopped.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // allow screen power save
        setKeepScreenOn(false);
    }
}
