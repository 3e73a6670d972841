/*
 * Chooses camera sizes for the legacy Camera API by matching a width/height ratio within
 * ASPECT_TOLERANCE and a target height, and reports the screen's aspect ratio. chooseVideoSize
 * sorts the device's sizes tallest first and scans that order, while chooseClosestSize scans the
 * list in the order given. Both read the shared tolerance and keep no other state.
 */
package ch.dorvovel.discharge.util;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static java.lang.Math.abs;

public final class CameraSizes {
    /**
     * Largest allowed gap between two width/height ratios: 1.78 against 1.7 passes, 1.78 against
     * 1.6 is rejected.
     */
    private static double ASPECT_TOLERANCE = 0.1;

    /**
     * Returns the default display's height over its width in pixels, e.g. 1920 / 1080 = 1.78 on a
     * portrait screen. Both metrics come from the same display.
     */
    public static float getScreenAspectRatio(Activity activity) {
        final DisplayMetrics viewMetrics = new DisplayMetrics();
        final Display viewDisplay = activity.getWindowManager().getDefaultDisplay();
        viewDisplay.getMetrics(viewMetrics);

        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        return (float) viewMetrics.heightPixels / (float) metrics.widthPixels;
    }

    // Sorts by descending height, then by descending width
    private static int compareSizesByHeight(Camera.Size lhs, Camera.Size rhs) {
        if (lhs.height != rhs.height) {
            return rhs.height - lhs.height;
        }

        return rhs.width - lhs.width;
    }

    /**
     * Prefers the first size within tolerance of aspectRatio whose height is exactly maxHeight.
     * Failing that it takes the tallest size not above maxHeight whatever its ratio, or the
     * smallest size if all are taller. For maxHeight 1080 with only 2560x1440 and 1280x720, the
     * result is 1280x720. Unreadable parameters or an empty list yield null.
     */
    public static Camera.Size chooseVideoSize(Camera camera, int maxHeight, float aspectRatio) {
        Camera.Parameters cameraParameters;

        try {
            cameraParameters = camera.getParameters();
        } catch (Exception e) {
            return null;
        }

        List<Camera.Size> sizes = cameraParameters.getSupportedVideoSizes();
        if (sizes == null) { // Video sizes can be null in some devices
            sizes = cameraParameters.getSupportedPreviewSizes();
        }

        // Sorts the list returned by the parameters in place.
        Collections.sort(sizes, CameraSizes::compareSizesByHeight);

        Camera.Size bestSize = null;
        for (Camera.Size size : sizes) {
            if (abs((double) size.width / (double) size.height - (double) aspectRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (size.height == maxHeight) {
                bestSize = size;
                break;
            }
        }

        if (bestSize == null) {
            for (Camera.Size size : sizes) {
                bestSize = size;
                if (size.height <= maxHeight) {
                    break;
                }
            }
        }

        return bestSize;
    }

    /**
     * Among sizes within tolerance of the target ratio, returns the one whose height is nearest to
     * height. Ties keep the earlier size because the comparison is strict. For a 1080x1920 target
     * the ratio is 1.78 and heights are compared against 1920. Null sizes or an empty list yield
     * null.
     */
    public static Camera.Size chooseClosestSize(List<Camera.Size> sizes, int width, int height) {
        // Sizes are landscape, so the long side over the short one, whichever way the target stands.
        double targetRatio = (double) Math.max(height, width) / Math.min(height, width);
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            if (!(abs((double) size.width / (double) size.height - targetRatio) > ASPECT_TOLERANCE) &&
                    abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = abs(size.height - height);
            }
        }

        // No size matches the aspect ratio, so take the one closest in height
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = abs(size.height - height);
                }
            }
        }

        return optimalSize;
    }
}
