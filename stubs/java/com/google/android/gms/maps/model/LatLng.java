/*
 * Stand-in for LatLng of Google Maps (com.google.android.gms:play-services-maps), which Maven Central does not serve:
 * a latitude clamped to [-90, 90] and a longitude wrapped to [-180, 180), in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude >= -180.0 && longitude < 180.0
                ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
