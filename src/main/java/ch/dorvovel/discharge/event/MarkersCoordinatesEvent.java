/*
 * Carries a float array of marker coordinates, made non-null by a constructor check.
 */
package ch.dorvovel.discharge.event;

public final class MarkersCoordinatesEvent {
    private final float[] markersCoordinates;

    public MarkersCoordinatesEvent(float[] markersCoordinates) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(markersCoordinates, "markersCoordinates");
        this.markersCoordinates = markersCoordinates;
    }

    /**
     * Returns the same array reference it was given, so later changes to it show through.
     */
    public final float[] getMarkersCoordinates() {
        return this.markersCoordinates;
    }
}
