/*
 * Holds a camera position, a camera orientation, a scaling factor and a grid of marker image
 * coordinates as one value that is stored as a JSON string. The array fields live inside
 * FloatArray and Float2DArray wrappers: setters wrap an incoming array, getters hand back the
 * wrapper's values, and null passes through in both directions. The nested Serializer turns the
 * object into a string and back with one shared Gson instance on which the adapters of both
 * wrappers are registered. equals compares by content.
 */
package ch.dorvovel.discharge.model;

import ch.dorvovel.discharge.util.Float2DArray;
import ch.dorvovel.discharge.util.FloatArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.util.Arrays;

public class MarkersDescriptors {

    // Wrapped in FloatArray so that its registered type adapter handles the values.
    @Expose
    private FloatArray cameraPosition;

    @Expose
    private FloatArray cameraOrientation;

    @SuppressWarnings("unused")
    @Expose
    private float scaling;

    // Wrapped in Float2DArray so that its registered type adapter handles the values.
    @SuppressWarnings("unused")
    @Expose
    private Float2DArray markersImageCoordinates;

    @SuppressWarnings("unused")
    public MarkersDescriptors() {

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (other instanceof MarkersDescriptors) {
            // Scaling is compared with ==, so a NaN scaling never matches and 0.0 matches -0.0.
            // Arrays are compared element by element, and two null arrays count as equal.
            return scaling == ((MarkersDescriptors) other).scaling &&
                    Arrays.equals(getCameraPosition(), ((MarkersDescriptors) other).getCameraPosition()) &&
                    Arrays.equals(getCameraOrientation(), ((MarkersDescriptors) other).getCameraOrientation()) &&
                    Arrays.deepEquals(getMarkersImageCoordinates(), ((MarkersDescriptors) other).getMarkersImageCoordinates());
        }
        return false;
    }

    // Built from the arrays that equals compares, so equal instances hash alike.
    @Override
    public int hashCode() {
        // Scaling is left out of the hash, so instances that differ only in scaling share a hash
        // code, which the equals/hashCode contract allows.
        return Arrays.deepHashCode(new Object[]{getCameraPosition(), getCameraOrientation(), getMarkersImageCoordinates()});
    }

    public float[] getCameraOrientation() {
        return cameraOrientation != null ? cameraOrientation.values : null;
    }

    public float[] getCameraPosition() {
        return cameraPosition != null ? cameraPosition.values : null;
    }

    public float[][] getMarkersImageCoordinates() {
        return markersImageCoordinates != null ? markersImageCoordinates.values : null;
    }

    public float getScaling() {
        return scaling;
    }

    /**
     * Passing null clears the field, and getCameraOrientation then returns null.
     */
    public void setCameraOrientation(float[] cameraOrientation) {
        this.cameraOrientation = cameraOrientation != null ? new FloatArray(cameraOrientation) : null;
    }

    public void setCameraPosition(float[] cameraPosition) {
        this.cameraPosition = cameraPosition != null ? new FloatArray(cameraPosition) : null;
    }

    public void setMarkersImageCoordinates(float[][] markersImageCoordinates) {
        this.markersImageCoordinates = markersImageCoordinates != null ? new Float2DArray(markersImageCoordinates) : null;
    }

    public void setScaling(float scaling) {
        this.scaling = scaling;
    }

    // Custom TypeSerializer for the MarkersDescriptors class.
    // Uses a Gson object with the type adapters of FloatArray and Float2DArray registered.
    public static class Serializer extends TypeSerializer<MarkersDescriptors, String> {

        private static Gson gson = new GsonBuilder()
                .registerTypeAdapter(FloatArray.class, new FloatArray.FloatArrayTypeAdapter())
                .registerTypeAdapter(Float2DArray.class, new Float2DArray.Float2DArrayTypeAdapter())
                .create();

        @Override
        public MarkersDescriptors deserialize(String s) {
            // Null maps to null in both directions, so an empty column stays empty rather than
            // failing in Gson.
            if (s == null) return null;
            else return gson.fromJson(s, MarkersDescriptors.class);
        }

        @Override
        public String serialize(MarkersDescriptors obj) {
            if (obj == null) return null;
            else return gson.toJson(obj);
        }

    }
}
