/*
 * Keeps one discharge measurement recorded as a video: its database row, its processing results
 * and the local files it owns. The video and thumbnail paths are recomputed on each call from the
 * organization, site and recording date rather than stored, and deleteFiles and
 * getCharacteristicFrame both depend on them. initProcessing and initDisplacementCalculation first
 * reset the shared DischargeProcessing instance and then configure it, using the site profile, the
 * marker coordinates and the device orientation. Result fields are set one by one through the
 * setters, and clearProcessingResults nulls them so that isProcessed reports false again.
 * Array-valued fields are wrapped in FloatArray, IntArray or Float2DArray so they can be stored as
 * columns.
 */
package ch.dorvovel.discharge.model;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.util.DischargeUtils;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.DischargeDatabase;
import ch.dorvovel.discharge.util.Float2DArray;
import ch.dorvovel.discharge.util.FloatArray;
import ch.dorvovel.discharge.util.IntArray;
import ch.dorvovel.dischargeprocessing.CameraCalibration;
import ch.dorvovel.dischargeprocessing.ChannelGeometry;
import ch.dorvovel.dischargeprocessing.DischargeProcessing;
import ch.dorvovel.dischargeprocessing.ParabolicGeometry;
import ch.dorvovel.dischargeprocessing.PointsGeometry;
import ch.dorvovel.dischargeprocessing.RectangularGeometry;
import ch.dorvovel.dischargeprocessing.TrapezoidalGeometry;
import ch.dorvovel.dischargeprocessing.VideoData;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.IndexGroup;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Table(database = DischargeDatabase.class, name = "discharge_measurement", indexGroups = {
        @IndexGroup(groupNumber = 4, name = "remote_id"),
        @IndexGroup(groupNumber = 5, name = "username"),
        @IndexGroup(groupNumber = 6, name = "organization_id"),
        @IndexGroup(groupNumber = 7, name = "date"),
        @IndexGroup(groupNumber = 8, name = "synced"),
        @IndexGroup(groupNumber = 9, name = "Site")
})
public class DischargeMeasurement extends Measurement {
    @PrimaryKey(name = "Id")
    private Long id;
    @Column(name = "file_name")
    @Expose
    private String fileName;
    @Column(name = "level")
    @Expose
    private Float level;
    @Column(name = "level_error")
    @Expose
    private Float levelError;
    @Column(name = "velocity")
    @Expose
    private Float velocity;
    @Column(name = "velocity_error")
    @Expose
    private Float velocityError;
    @Column(name = "discharge")
    @Expose
    private Float discharge;
    @Column(name = "estimated_discharge")
    @Expose
    private Float estimatedDischarge;
    @Column(name = "discharge_error")
    @Expose
    private Float dischargeError;
    @Column(name = "mean_surface_velocity")
    @Expose
    private Float meanSurfaceVelocity;
    @Column(name = "mean_surface_velocity_error")
    @Expose
    private Float meanSurfaceVelocityError;
    @Column(name = "bulk_velocity")
    @Expose
    private Float bulkVelocity;
    @Column(name = "bulk_velocity_error")
    @Expose
    private Float bulkVelocityError;
    @Column(name = "wet_cross_sectional_area")
    @Expose
    private Float wetCrossSectionalArea;
    @Column(name = "wet_cross_sectional_area_error")
    @Expose
    private Float wetCrossSectionalAreaError;
    @Column(name = "displacement")
    @Expose
    private Float displacement;
    // Passed with the video path into VideoData by both init methods, and not reset by
    // clearProcessingResults.
    @Column(name = "screen_orientation")
    @Expose
    private int screenOrientation;
    @Column(name = "camera_parameters")
    @Expose
    private String cameraParameters;
    @Column(name = "video_url")
    @Expose
    private String videoUrl;
    @Column(name = "debug_data_url")
    @Expose
    private String debugDataUrl;
    // Stored in the image_url column but read and written in JSON under the name "image".
    @Column(name = "image_url")
    @SerializedName("image")
    @Expose
    private String imageUrl;
    // Read back as twelve zeros when unset, and paired with the site's marker coordinates in
    // initProcessing.
    @Column(name = "markers_coordinates")
    @Expose
    private FloatArray markersCoordinates;
    @Column(name = "device_orientation")
    @Expose
    private FloatArray deviceOrientation;
    @Column(name = "level_geometry")
    @Expose
    private FloatArray levelGeometry;
    @Column(name = "image_displacement_field")
    @Expose
    private Float2DArray imageDisplacementField;
    @Column(name = "piv_window_size")
    @Expose
    private IntArray pivWindowSize;
    @Column(name = "piv_window_offset")
    @Expose
    private IntArray pivWindowOffset;
    @Column(name = "surface_velocity_profile")
    @Expose
    private Float2DArray surfaceVelocityProfile;
    @Column(name = "time_step")
    @Expose
    private Float timeStep;
    // Column processed_date, JSON name processed_date_time. A non-null value on its own is enough
    // for isProcessed to return true.
    @SerializedName("processed_date_time")
    @Column(name = "processed_date")
    @Expose
    protected Date processedDate;

    // True only when the displacement field has exactly four rows and the PIV window size has
    // exactly two values. clearProcessingResults nulls both, so a cleared measurement cannot be
    // displayed.
    public boolean canBeDisplayed() {
        return imageDisplacementField != null && getImageDisplacementField().length == 4
                && pivWindowSize != null && getPivWindowSize().length == 2;
    }

    // Needs the current organization's permission to create measurements, a measurement that is
    // not a cloud measurement, and the video at its derived local path. A missing video file makes
    // this false even when results are stored.
    public boolean canBeProcessed() {
        return App.getCurrentOrganization().getPermissions().canCreateMeasurements() &&
                !isCloudMeasurement() && getVideoFile().exists();
    }

    // Nulls every processing output, including the markers, level geometry, PIV data and
    // processedDate, so isProcessed returns false afterwards. Inputs such as screen and device
    // orientation, camera parameters and the remote URLs are kept.
    public void clearProcessingResults() {
        setLevel(null);
        setLevelError(null);
        setVelocity(null);
        setVelocityError(null);
        setDischarge(null);
        setDischargeError(null);
        setMeanSurfaceVelocity(null);
        setMeanSurfaceVelocityError(null);
        setBulkVelocity(null);
        setBulkVelocityError(null);
        setWetCrossSectionalArea(null);
        setWetCrossSectionalAreaError(null);
        setEstimatedDischarge(null);
        setMarkersCoordinates(null);
        setLevelGeometry(null);
        setImageDisplacementField(null);
        setDisplacement(null);
        setPivWindowSize(null);
        setPivWindowOffset(null);
        setSurfaceVelocityProfile(null);
        setTimeStep(null);
        setProcessedDate(null);
    }

    // The files are deleted before the folders so that the folders can be empty when their
    // deletion is tried. Each path is recomputed from the organization, site and date, so this
    // must run before any of those change, or it targets the wrong place.
    public void deleteFiles() {
        getVideoFile().delete();
        getImageFile().delete();
        // delete the parent folder (site) and grandparent folder (organization) if they are empty
        getVideoFile().getParentFile().delete();
        getVideoFile().getParentFile().getParentFile().delete();
    }

    public Float getBulkVelocity() {
        return bulkVelocity;
    }

    public Float getBulkVelocityError() {
        return bulkVelocityError;
    }

    public String getCameraParameters() {
        return cameraParameters;
    }

    // Creates the JPEG thumbnail next to the video from the frame at time 0, at quality 70, and
    // reuses it on later calls. Returns null when neither the image nor the video exists, or when
    // extraction throws. A null frame from the retriever or a failed compression also ends here,
    // and the partial image is deleted so that a later call tries again.
    public ImageSource getCharacteristicFrame() {
        if (!getImageFile().exists()) {
            if (getVideoFile().exists()) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getVideoFile().getPath());
                    Bitmap bitmap = retriever.getFrameAtTime(0);
                    retriever.release();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(getImageFile())) {
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream)) {
                            throw new IOException("JPEG compression failed");
                        }
                    }
                } catch(Exception e) {
                    getImageFile().delete();
                    return null;
                }
            } else {
                return null;
            }
        }
        return ImageSource.uri(getImageFile().getPath());
    }

    public String getDebugDataUrl() {
        return debugDataUrl;
    }

    public float[] getDeviceOrientation() {
        return deviceOrientation != null ? deviceOrientation.values : new float[0];
    }

    public Float getDischarge() {
        return discharge;
    }

    public Float getDischargeError() {
        return dischargeError;
    }

    public Float getDisplacement() {
        return displacement;
    }

    public Float getEstimatedDischarge() {
        return estimatedDischarge;
    }

    // No file path is built from this field; getVideoFile takes the name from the date instead.
    @Deprecated
    public String getFileName() {
        return fileName;
    }

    @Override
    public Long getId() {
        return id;
    }

    public float[][] getImageDisplacementField() {
        return imageDisplacementField != null ? imageDisplacementField.values : null;
    }

    // Uses the video's folder and name with .mp4 swapped for .jpg. The video name is a formatted
    // date plus a single .mp4 suffix, so only the extension changes.
    public File getImageFile() {
        File videoFile = getVideoFile();
        return new File(videoFile.getParent(), videoFile.getName().replace(".mp4", ".jpg"));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Float getLevel() {
        return level;
    }

    public Float getLevelError() {
        return levelError;
    }

    // Returns null when unset, like the PIV and velocity profile getters, unlike the markers and
    // device orientation getters, which return arrays.
    public float[] getLevelGeometry() {
        return levelGeometry != null ? levelGeometry.values : null;
    }

    // Falls back to twelve zeros rather than null, so initProcessing can still build a calibration
    // when markers were never set or were cleared.
    public float[] getMarkersCoordinates() {
        return markersCoordinates != null ? markersCoordinates.values : new float[12];
    }

    public Float getMeanSurfaceVelocity() {
        return meanSurfaceVelocity;
    }

    public Float getMeanSurfaceVelocityError() {
        return meanSurfaceVelocityError;
    }

    public int[] getPivWindowOffset() {
        return pivWindowOffset != null ? pivWindowOffset.values : null;
    }

    public int[] getPivWindowSize() {
        return pivWindowSize != null ? pivWindowSize.values : null;
    }

    public Date getProcessedDate() {
        return processedDate;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public float[][] getSurfaceVelocityProfile() {
        return surfaceVelocityProfile != null ? surfaceVelocityProfile.values : null;
    }

    public Float getTimeStep() {
        return timeStep;
    }

    public Float getVelocity() {
        return velocity;
    }

    public Float getVelocityError() {
        return velocityError;
    }

    // The path is derived, not stored: the measurements folder, "ORG_" plus the organization id,
    // the site name passed through DischargeUtils.sanitizeFileName, and the date formatted in the
    // measurement's own time zone. Changing the organization, site name, date or time zone points
    // to a different file, so the existing video and thumbnail are no longer found. Locale.US
    // keeps the digits ASCII under any device locale. "kk" is the hour from 1 to 24, so a
    // recording at 00:05:09 gets "24-05-09" in its name.
    public File getVideoFile() {
        SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd_kk-mm-ss", Locale.US);
        fileDateFormat.setTimeZone(getTimeZone());
        return new File(App.getMeasurementsFolder(), "ORG_" + organizationId + File.separator +
                DischargeUtils.sanitizeFileName(getSite().getName()) + File.separator +
                fileDateFormat.format(date) + ".mp4");
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Float getWetCrossSectionalArea() {
        return wetCrossSectionalArea;
    }

    public Float getWetCrossSectionalAreaError() {
        return wetCrossSectionalAreaError;
    }

    // Sets up the shared processor for displacement only: after the reset it gets the video and
    // screen orientation, with no channel geometry and no camera calibration. Calling either init
    // method discards whatever the other one set up.
    public void initDisplacementCalculation() {
        DischargeProcessing.getInstance().reset();
        VideoData videoData = new VideoData(getVideoFile().getPath(), getScreenOrientation());
        DischargeProcessing.getInstance().setDisplacementMeasurement(videoData);
    }

    // Returns false when the site cannot be processed, when the profile type is NO_TYPE or
    // unrecognised, or when calibration fails. The reset comes before the type check, so a NO_TYPE
    // profile still leaves the processor cleared. The measurement and geometry are set on the
    // fresh instance before calibrateCamera runs, and its result is returned.
    public boolean initProcessing() {
        if (!getSite().canBeProcessed()) {
            return false;
        }
        ChannelGeometry channelGeometry = null;
        DischargeProcessing.getInstance().reset();
        VideoData videoData = new VideoData(getVideoFile().getPath(), getScreenOrientation());
        Profile profile = getSite().getProfile();
        // The profile's single roughness value goes in as a one-element array, the form that all
        // four geometry constructors here take.
        float[] roughnessParams = new float[]{profile.getRoughness()};
        switch(profile.getType()) {
            case NO_TYPE:
                return false;
            case RECTANGULAR:
                channelGeometry = new RectangularGeometry(profile.getWidth(), profile.getDepth(),
                        roughnessParams);
                break;
            case PARABOLIC:
                channelGeometry = new ParabolicGeometry(profile.getWidth(), profile.getDepth(),
                        roughnessParams);
                break;
            case TRAPEZOIDAL:
                channelGeometry = new TrapezoidalGeometry(profile.getWidth(), profile.getDepth(),
                        profile.getBottomWidth(), roughnessParams);
                break;
            case FREE:
                // FREE profiles pass the profile's free parameters unchanged to PointsGeometry.
                channelGeometry = new PointsGeometry(profile.getFreeParams(), roughnessParams);
                break;
            default:
                return false;
        }
        CameraCalibration cameraCalibration;
        DischargeProcessing.getInstance().setMeasurement(videoData, channelGeometry);
        // Unset markers arrive here as twelve zeros and an unset orientation as an empty array,
        // never as null.
        cameraCalibration = new CameraCalibration(getSite().getMarkersCoordinates(),
                getMarkersCoordinates(), getDeviceOrientation());
        return DischargeProcessing.getInstance().calibrateCamera(cameraCalibration);
    }

    public boolean isProcessed() {
        // Any one of discharge, estimated discharge or processed date marks the measurement as
        // processed, so a run that stored only an estimate still counts.
        return discharge != null || estimatedDischarge != null || processedDate != null;
    }

    public void setBulkVelocity(Float bulkVelocity) {
        this.bulkVelocity = bulkVelocity;
    }

    public void setBulkVelocityError(Float bulkVelocityError) {
        this.bulkVelocityError = bulkVelocityError;
    }

    public void setCameraParameters(String cameraParameters) {
        this.cameraParameters = cameraParameters;
    }

    public void setDebugDataUrl(String debugDataUrl) {
        this.debugDataUrl = debugDataUrl;
    }

    // Null clears the field, after which getDeviceOrientation returns an empty array.
    public void setDeviceOrientation(float[] deviceOrientation) {
        this.deviceOrientation = deviceOrientation != null ? new FloatArray(deviceOrientation) :
                null;
    }

    public void setDischarge(Float discharge) {
        this.discharge = discharge;
    }

    public void setDischargeError(Float dischargeError) {
        this.dischargeError = dischargeError;
    }

    public void setDisplacement(Float displacement) {
        this.displacement = displacement;
    }

    public void setEstimatedDischarge(Float estimatedDischarge) {
        this.estimatedDischarge = estimatedDischarge;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // Sets the two-dimensional image displacement field. The scalar displacement is a separate
    // field, set by setDisplacement.
    public void setImageDisplacementField(float[][] displacement) {
        this.imageDisplacementField = displacement != null ? new Float2DArray(displacement) :
                null;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLevel(Float level) {
        this.level = level;
    }

    public void setLevelError(Float levelError) {
        this.levelError = levelError;
    }

    public void setLevelGeometry(float[] levelGeometry) {
        this.levelGeometry = levelGeometry != null ? new FloatArray(levelGeometry) : null;
    }

    // Null clears the markers, after which getMarkersCoordinates reports twelve zeros.
    public void setMarkersCoordinates(float[] markersCoordinates) {
        this.markersCoordinates = markersCoordinates != null ?
                new FloatArray(markersCoordinates) : null;
    }

    public void setMeanSurfaceVelocity(Float meanSurfaceVelocity) {
        this.meanSurfaceVelocity = meanSurfaceVelocity;
    }

    public void setMeanSurfaceVelocityError(Float meanSurfaceVelocityError) {
        this.meanSurfaceVelocityError = meanSurfaceVelocityError;
    }

    public void setPivWindowOffset(int[] pivWindowOffset) {
        this.pivWindowOffset = pivWindowOffset != null ? new IntArray(pivWindowOffset) : null;
    }

    public void setPivWindowSize(int[] pivWindowSize) {
        this.pivWindowSize = pivWindowSize != null ? new IntArray(pivWindowSize) : null;
    }

    public void setProcessedDate(Date processedDate) {
        this.processedDate = processedDate;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setSurfaceVelocityProfile(float[][] surfaceVelocityProfile) {
        this.surfaceVelocityProfile = surfaceVelocityProfile != null ?
                new Float2DArray(surfaceVelocityProfile) : null;
    }

    public void setTimeStep(Float timeStep) {
        this.timeStep = timeStep;
    }

    public void setVelocity(Float velocity) {
        this.velocity = velocity;
    }

    public void setVelocityError(Float velocityError) {
        this.velocityError = velocityError;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWetCrossSectionalArea(Float wetCrossSectionalArea) {
        this.wetCrossSectionalArea = wetCrossSectionalArea;
    }

    public void setWetCrossSectionalAreaError(Float wetCrossSectionalAreaError) {
        this.wetCrossSectionalAreaError = wetCrossSectionalAreaError;
    }
}
