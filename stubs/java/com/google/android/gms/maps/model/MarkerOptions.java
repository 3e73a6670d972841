/*
 * Stand-in for MarkerOptions of Google Maps (com.google.android.gms:play-services-maps), which
 * Maven Central does not serve: the position and title a new marker gets.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
