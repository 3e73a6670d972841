/*
 * Stand-in for Marker of Google Maps (com.google.android.gms:play-services-maps), which
 * Maven Central does not serve: a marker that keeps its position and title.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
