/*
 * Holds the arrays and scalars returned by a flow or displacement computation. Getters are public
 * while setters are protected, so code outside this package or a subclass can only read a result.
 * Getters and setters pass the array references themselves without copying, so a caller that edits
 * a returned array changes it for every holder of the same result.
 */
package ch.dorvovel.dischargeprocessing;

import java.util.Arrays;

/**
 * A data container class that holds all data processed by the {@link DischargeProcessing} class.
 */
public class ProcessingResult {

    /**
     * Array fields that are never set stay null, and callers must check for that before reading
     * them.
     */
    private float[] bulkVelocity;
    private float[] discharge;
    private float[][] imageDisplacementField;
    private float[] maxSurfaceVelocity;
    private float[] meanSurfaceVelocity;
    /**
     * The float scalars default to 0, so an unset value cannot be told apart from a real zero.
     */
    private float medianDisplacement;
    private int[] pivWindowOffset;
    private int[] pivWindowSize;
    private float[][] surfaceVelocityProfile;
    private float timeStep;
    private float[] waterColumn;
    private float[] waterSurfaceCoordinate;
    private float[] wetCrossSectionalArea;

    /**
     * Builds an empty result with every field at its default, so that it can be filled afterwards
     * through the protected setters.
     */
    public ProcessingResult() {

    }
    public float[] getBulkVelocity() {
        return bulkVelocity;
    }

    public float[] getDischarge() {
        return discharge;
    }
    public float[][] getImageDisplacementField() {
        return imageDisplacementField;
    }
    public float[] getMaxSurfaceVelocity() {
        return maxSurfaceVelocity;
    }
    public float[] getMeanSurfaceVelocity() {
        return meanSurfaceVelocity;
    }
    public float getMedianDisplacement() {
        return medianDisplacement;
    }
    public int[] getPivWindowOffset() {
        return pivWindowOffset;
    }
    public int[] getPivWindowSize() {
        return pivWindowSize;
    }
    public float[][] getSurfaceVelocityProfile() { return surfaceVelocityProfile; }
    public float getTimeStep() {
        return timeStep;
    }


    public float[] getWaterColumn() {
        return waterColumn;
    }
    public float[] getWaterSurfaceCoordinate() {
        return waterSurfaceCoordinate;
    }
    public float[] getWetCrossSectionalArea() {
        return wetCrossSectionalArea;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through
     * getBulkVelocity.
     */
    protected void setBulkVelocity(float[] bulkVelocity) {
        this.bulkVelocity = bulkVelocity;
    }

    protected void setDischarge(float[] discharge) {
        this.discharge = discharge;
    }

    protected void setImageDisplacementField(float[][] imageDisplacementField) {
        this.imageDisplacementField = imageDisplacementField;
    }

    protected void setMaxSurfaceVelocity(float[] maxSurfaceVelocity) {
        this.maxSurfaceVelocity = maxSurfaceVelocity;
    }

    protected void setMeanSurfaceVelocity(float[] meanSurfaceVelocity) {
        this.meanSurfaceVelocity = meanSurfaceVelocity;
    }

    protected void setMedianDisplacement(float medianDisplacement) {
        this.medianDisplacement = medianDisplacement;
    }

    protected void setPivWindowOffset(int[] pivWindowOffset) {
        this.pivWindowOffset = pivWindowOffset;
    }

    protected void setPivWindowSize(int[] pivWindowSize) {
        this.pivWindowSize = pivWindowSize;
    }

    protected void setSurfaceVelocityProfile(float[][] surfaceVelocityProfile) {
        this.surfaceVelocityProfile = surfaceVelocityProfile;
    }

    protected void setTimeStep(float timeStep) {
        this.timeStep = timeStep;
    }

    protected void setWaterColumn(float[] waterColumn) {
        this.waterColumn = waterColumn;
    }

    protected void setWaterSurfaceCoordinate(float[] waterSurfaceCoordinate) {
        this.waterSurfaceCoordinate = waterSurfaceCoordinate;
    }

    protected void setWetCrossSectionalArea(float[] wetCrossSectionalArea) {
        this.wetCrossSectionalArea = wetCrossSectionalArea;
    }

    @Override
    public String toString() {
        // Only the discharge appears; Arrays.toString prints "null" when it is unset, giving
        // "discharge = null", or for example "discharge = [1.5, 2.0]".
        return "discharge = " + Arrays.toString(getDischarge());
    }
}
