package ch.dorvovel.dischargeprocessing;

/**
 * This is a container class for all information necessary to calibrate the camera.
 */
public class CameraCalibration {

    private float[] markersWorldCoordinates;
    private float[] markersImageCoordinates;
    private float[] deviceOrientation;

    /**
     * Initialize a camera calibration with the given calibration points and the device orientation.
     *
     * @param markersWorldCoordinates Flattened array of the landmarks world coordinates.
     * @param markersImageCoordinates Flattened array of the landmarks image coordinates on the measured frame.
     * @param deviceOrientation Array of device orientation angles.
     */
    public CameraCalibration(float[] markersWorldCoordinates, float[] markersImageCoordinates,
                             float[] deviceOrientation) {
        // The arrays are stored as given, not copied, so later changes by the caller show through
        // the getters. Each getter returns the same array, not a copy.
        this.markersWorldCoordinates = markersWorldCoordinates;
        this.markersImageCoordinates = markersImageCoordinates;
        this.deviceOrientation = deviceOrientation;
    }

    public float[] getDeviceOrientation() {
        return deviceOrientation;
    }

    public float[] getMarkersImageCoordinates() {
        return markersImageCoordinates;
    }

    public float[] getMarkersWorldCoordinates() {
        return markersWorldCoordinates;
    }

}
